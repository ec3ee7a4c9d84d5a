package com.elrorio.ftpapplet.sites;

import com.elrorio.ftpapplet.settings.ConnectionSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.prefs.Preferences;

/**
 * The saved sites: the children of a tree root, kept between runs in a
 * java.util.prefs node, one serialized site under each position.
 */
public class SiteRepository {

    private final Preferences store;
    private final ConnectionSettings root = new ConnectionSettings();

    /** Reads the sites kept in the store. */
    public SiteRepository(Preferences store) throws Exception {
        this.store = store;
        for (int i = 0; store.getByteArray(String.valueOf(i), null) != null; i++) {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(store.getByteArray(String.valueOf(i), null)));
            root.add((ConnectionSettings) in.readObject());
        }
    }

    public ConnectionSettings getRoot() {
        return root;
    }

    /** The site that the form gave this key (host and port), or null. */
    public ConnectionSettings findByKey(String key) {
        for (Enumeration e = root.children(); e.hasMoreElements();) {
            ConnectionSettings site = (ConnectionSettings) e.nextElement();
            if (key.equals(site.getKey())) {
                return site;
            }
        }
        return null;
    }

    /** Adds the site unless it is in the list already. */
    public void update(ConnectionSettings site) {
        if (!root.isNodeChild(site)) {
            root.add(site);
        }
    }

    public void remove(ConnectionSettings site) {
        root.remove(site);
    }

    /** Writes the list into the store, in its order. */
    public void save() throws Exception {
        store.clear();
        for (int i = 0; i < root.getChildCount(); i++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new ConnectionSettings((ConnectionSettings) root.getChildAt(i)));
            out.close();
            store.putByteArray(String.valueOf(i), bytes.toByteArray());
        }
        store.flush();
    }
}
