/*
 * Checks where the controller reads parameters and text. With a JFrame as parent, parameters come
 * from the applied session settings and getSetting returns null; with an Applet as parent, the
 * applet's stub answers both getParameter and getSetting and wins over the settings table. The
 * last test checks that lookups with an empty key give an empty string, both with and without a
 * loaded text file.
 */
package com.elrorio.ftpapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.JFrame;

import org.junit.Test;

public class FtpAppletControllerTest {

    @Test
    public void parameterComesFromTheSettingsOnTheDesktop() {
        FtpAppletController c = new FtpAppletController();
        c.setParentContainer(new JFrame());
        // No settings applied yet, so the parameter is null.
        assertNull(c.getParameter("p"));
        Hashtable table = new Hashtable();
        table.put("p", "v");
        c.applySettings(new SessionSettings(table));
        assertEquals("v", c.getParameter("p"));
        // On the desktop getSetting gives null even though getParameter finds the value.
        assertNull(c.getSetting("p"));
    }

    @Test
    public void parameterComesFromTheAppletWhenItIsTheOwner() {
        Applet applet = new Applet();
        // A minimal stub where only getParameter matters; it answers "p" alone.
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }
            public URL getDocumentBase() {
                return null;
            }
            public URL getCodeBase() {
                return null;
            }
            public String getParameter(String name) {
                return name.equals("p") ? "applet" : null;
            }
            public AppletContext getAppletContext() {
                return null;
            }
            public void appletResize(int width, int height) {
            }
        });
        FtpAppletController c = new FtpAppletController();
        c.setParentContainer(applet);
        Hashtable table = new Hashtable();
        table.put("p", "table");
        c.applySettings(new SessionSettings(table));
        // The applet's "applet" wins over the table's "table".
        assertEquals("applet", c.getParameter("p"));
        assertEquals("applet", c.getSetting("p"));
        assertTrue(c.getApplet() == applet);
    }

    @Test
    public void textLookupWithAnEmptyKey() throws Exception {
        FtpAppletController c = new FtpAppletController();
        // Checked before any text resources are set.
        assertEquals("", c.getString(""));
        File f = File.createTempFile("texts", ".txt");
        f.deleteOnExit();
        // A one-line file, so the later lookups run against loaded but unrelated text.
        Files.write(f.toPath(), "a\n".getBytes());
        c.setTextResources(new TextResources(f.toURI().toURL(), c, true));
        assertEquals("", c.getString(""));
        assertEquals("", c.localize(""));
        // A key not in the file also gives an empty string here.
        assertEquals("", c.connecting("missing"));
    }
}
