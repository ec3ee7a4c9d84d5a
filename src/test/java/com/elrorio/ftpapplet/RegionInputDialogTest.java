/*
 * Checks the region dialog on an S3 site and the mapping from region names to regions. The first
 * test connects a controller to an in-process LocalS3 store, fills the dialog's name field and
 * region combo, fires OK straight at the dialog and then lists the remote root to see the one new
 * bucket. The second checks the resolver for two regions.
 */
package com.elrorio.ftpapplet;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.amazonaws.services.s3.model.Region;
import com.elrorio.filetransfer.FileEntry;
import com.elrorio.ftpapplet.transfer.AppState;
import com.elrorio.inet.s3.LocalS3;

public class RegionInputDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth first in tree order, a component is matched before its children are searched; the
     * first match wins and null means none.
     */
    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** At the root of an S3 site the dialog offers the regions, and OK makes the bucket. */
    @Test(timeout = 60000)
    public void okMakesBucketInChosenRegion() throws Exception {
        // try-with-resources closes the local store even when an assertion fails.
        try (LocalS3 s3 = new LocalS3()) {
            FtpAppletController controller = new FtpAppletController();
            // The static controller field is pointed at this controller before anything is built.
            AppState.controller = controller;
            controller.setParentContainer(new JFrame());
            controller.setRemoteStatusBar(new StatusBar(false, controller));
            File texts = tmp.newFile();
            Files.write(texts.toPath(), "a\n".getBytes());
            TextResources resources = new TextResources(texts.toURI().toURL(), controller, true);
            controller.setTextResources(resources);
            new DirectoryView(controller, resources);
            controller.setConnectionSettings(s3.site(LocalS3.SECRET, AppState.HTTP));
            controller.connect();
            // The dialog is never shown; its fields are reached through find.
            RegionInputDialog dialog = new RegionInputDialog(controller, true, null, "");
            find(dialog.getContentPane(), JTextField.class).setText("made");
            find(dialog.getContentPane(), JComboBox.class).setSelectedItem(Region.US_Standard.name());
            // actionPerformed is called on the test thread with the OK button as source, so the
            // bucket is made before the next line runs.
            dialog.actionPerformed(new ActionEvent(find(dialog.getContentPane(), OkButton.class), ActionEvent.ACTION_PERFORMED, ""));
            List<String> names = new ArrayList<String>();
            // The remote entries come as an Enumeration, turned into a list to collect the names.
            for (Object entry : Collections.list(controller.getTransfer().listRemoteEntries())) {
                names.add(((FileEntry) entry).getName());
            }
            // The store starts empty, so "made" must be the only bucket at the root.
            assertEquals(List.of("made"), names);
        }
    }

    /** The combo's region names map to their regions. */
    @Test
    public void resolverMapsRegionNames() {
        assertEquals(Region.EU_Ireland, RegionResolver.toRegion(Region.EU_Ireland.name()));
        assertEquals(Region.AP_Tokyo, RegionResolver.toRegion(Region.AP_Tokyo.name()));
    }
}
