package com.elrorio.ftpapplet.sites;

import com.elrorio.ftpapplet.settings.ConnectionSettings;

/** Told by the site tree's owner when a site leaves the tree. */
public interface NodeSelectionListener {

    void nodeRemoved(ConnectionSettings site);
}
