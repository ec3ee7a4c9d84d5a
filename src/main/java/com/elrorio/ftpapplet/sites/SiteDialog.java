/*
 * Shows the saved sites as a tree beside a settings form and turns the dialog's five buttons into
 * edits of that list. The constructor makes sure the controller holds one SiteRepository, reading
 * it from the user's preferences only the first time, and builds the tree model over the
 * repository's root, so the tree, the form and the saved list share the same nodes. Choosing a
 * node in the tree hands it to the form. actionPerformed then moves data between form, tree model
 * and repository, and writes to preferences after each save or delete.
 */
package com.elrorio.ftpapplet.sites;

import com.elrorio.ftpapplet.ConnectTask;
import com.elrorio.ftpapplet.ConnectionSettingsPanel;
import com.elrorio.ftpapplet.ErrorDialogs;
import com.elrorio.ftpapplet.FtpAppletController;
import com.elrorio.ftpapplet.settings.ConnectionSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The site list: the tree of the saved sites beside the form of the chosen one. The buttons, left
 * to right (their texts are hidden): add a site, save the form into the site and the list, close
 * without saving, delete the site, connect to it (as the connect button does).
 */
public class SiteDialog extends JDialog implements SiteTreeCallback, ActionListener {

    /**
     * The form and the tree pane are both given this height, so the two sides line up.
     */
    private static final int FORM_HEIGHT = 420;
    private static final int TREE_WIDTH = 160;

    private final FtpAppletController controller;
    private final SiteRepository repository;
    private final ConnectionSettingsPanel form;
    private final DefaultTreeModel model;
    private final JTree tree;
    /**
     * actionPerformed tells the buttons apart by identity, so a button's position in this array is
     * both its meaning and its place from left to right.
     */
    private final JButton[] buttons = {new JButton(), new JButton(), new JButton(), new JButton(), new JButton()};

    /** Opens on the controller's site list; the first time, it reads the list saved for the user. */
    public SiteDialog(FtpAppletController controller) throws Exception {
        super(controller.getOwnerFrame());
        this.controller = controller;
        // The repository is kept on the controller and reused, so opening the dialog again shows
        // the same nodes, including additions not yet saved, without rereading preferences.
        if (controller.getConnectionTask() == null) {
            controller.setConnectionTask(new SiteRepository(Preferences.userNodeForPackage(SiteRepository.class)));
        }
        repository = (SiteRepository) controller.getConnectionTask();
        // The model wraps the repository's own root, so nodes inserted through it are the ones
        // save() writes.
        model = new DefaultTreeModel(repository.getRoot());
        tree = new JTree(model);
        form = new ConnectionSettingsPanel(controller, true, this, FORM_HEIGHT);
        form.setSiteRepository(repository);
        // The form learns the chosen node through this listener; form.getSelectedNode() in
        // actionPerformed depends on it.
        tree.addTreeSelectionListener(form.getTreeSelectionListener());
        JPanel buttonPanel = new JPanel();
        for (JButton button : buttons) {
            button.addActionListener(this);
            buttonPanel.add(button);
        }
        JScrollPane treePane = new JScrollPane(tree);
        treePane.setPreferredSize(new Dimension(TREE_WIDTH, FORM_HEIGHT));
        getContentPane().add(treePane, BorderLayout.WEST);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(controller.getLocationAnchor());
    }

    public void actionPerformed(ActionEvent event) {
        ConnectionSettings root = repository.getRoot();
        ConnectionSettings site = form.getSelectedNode();
        try {
            if (event.getSource() == buttons[0]) {
                // a new site starts with the cleared form
                site = new ConnectionSettings();
                form.setSelectedNode(site);
                form.resetForm();
                form.storeSettings();
                model.insertNodeInto(site, root, root.getChildCount());
                tree.setSelectionPath(new TreePath(site.getPath()));
            } else if (event.getSource() == buttons[1]) {
                form.storeSettings();
                // A node that was selected but never inserted is appended first, so save also
                // works for a site not yet in the list.
                if (site.getParent() == null) {
                    model.insertNodeInto(site, root, root.getChildCount());
                }
                // Makes the tree redraw the node, whose label may have changed with the stored
                // settings.
                model.nodeChanged(site);
                repository.save();
            } else if (event.getSource() == buttons[2]) {
                form.resetForm();
                dispose();
            } else if (event.getSource() == buttons[3] && site.getParent() == root) {
                // The index is read before removal because nodesWereRemoved must be told the
                // position the node had.
                int index = root.getIndex(site);
                form.getNodeSelectionHandler().nodeRemoved(site);
                // DefaultTreeModel.nodesWereRemoved only notifies the tree's listeners and removes
                // nothing itself.
                model.nodesWereRemoved(root, new int[] {index}, new Object[] {site});
                repository.save();
            } else if (event.getSource() == buttons[4]) {
                controller.setConnectionSettings(site);
                new ConnectTask(controller).start();
                dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorDialogs.showError(controller);
        }
    }
}
