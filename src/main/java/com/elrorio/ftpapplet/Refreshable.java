/*
 * Declares one no-argument refresh() method that implementers supply for callers to invoke.
 */
package com.elrorio.ftpapplet;

public interface Refreshable
{
    public void refresh();
}
