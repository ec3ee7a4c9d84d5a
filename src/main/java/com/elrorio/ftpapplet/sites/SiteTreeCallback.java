package com.elrorio.ftpapplet.sites;

/** The owner of the site tree, which the site form is given when it is made. */
public interface SiteTreeCallback {
}
