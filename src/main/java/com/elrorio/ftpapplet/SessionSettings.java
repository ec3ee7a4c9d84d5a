/*
 * Read-only view over a parameter table. Most getters look up the decimal string of a fixed
 * position number and turn the value into text, a flag or a number; the start path is looked up
 * under its own name instead. Missing text becomes an empty string, missing flags false and
 * unusable numbers 0.
 */
package com.elrorio.ftpapplet;

import java.util.Hashtable;

/**
 * The parameters of a session (the start site), a table with typed getters.
 */
public class SessionSettings {

    // the parameter names are hidden: the start path is under the
    // emptied name AppFrame writes it with, the other parameters are told apart by position
    private static final String START_PATH = "";

    /**
     * Keys and values are untyped, so any non-null value is read through its toString.
     */
    private final Hashtable table;

    public SessionSettings(Hashtable table) {
        this.table = table;
    }

    public String getParameter(String name) {
        Object value = table.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so null, "yes" or "1" all
     * read as false.
     */
    private boolean flag(int position) {
        return Boolean.valueOf(getParameter(String.valueOf(position))).booleanValue();
    }

    /**
     * A missing key makes trim throw NullPointerException and bad text throws
     * NumberFormatException; both are caught and give 0, while " 21 " gives 21.
     */
    private int number(int position) {
        try {
            return Integer.parseInt(getParameter(String.valueOf(position)).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private String text(String name) {
        String value = getParameter(name);
        return value == null ? "" : value;
    }

    private String text(int position) {
        return text(String.valueOf(position));
    }

    /**
     * Unlike the text getters, this and getNatAddress return null when the parameter is missing.
     */
    public String getRegexFilter() {
        return getParameter(String.valueOf(1));
    }

    public String getProtocolName() {
        return text(2);
    }

    public String getProtocol() {
        return text(3);
    }

    public boolean isProtectionEnabled() {
        return flag(4);
    }

    public String getProtectionLevel() {
        return text(5);
    }

    public String getNatAddress() {
        return getParameter(String.valueOf(6));
    }

    public boolean isIgnorePasvAddress() {
        return flag(7);
    }

    public boolean isUseEpsv() {
        return flag(8);
    }

    public boolean isCompression() {
        return flag(9);
    }

    public boolean isKeepAlive() {
        return flag(10);
    }

    public boolean isStartSubsystemReplyNeeded() {
        return flag(11);
    }

    public String getDirList() {
        return text(12);
    }

    public int getMaxEntries() {
        return number(13);
    }

    public String getPassword() {
        return text(14);
    }

    public String getProxyAuthUser() {
        return text(15);
    }

    public String getProxyAuthPassword() {
        return text(16);
    }

    public String getRemotePath() {
        return text(17);
    }

    public String getSecurityKeyFile() {
        return text(18);
    }

    public String getSecurityProxyHost() {
        return text(19);
    }

    public String getSecurityProxyPassword() {
        return text(20);
    }

    public int getSecurityProxyPort() {
        return number(21);
    }

    public String getSecurityProxyUser() {
        return text(22);
    }

    public String getSecurityType() {
        return text(23);
    }

    public String getStartPath() {
        return text(START_PATH);
    }

    public String getUser() {
        return text(25);
    }

    public String getUserSuffix() {
        return text(26);
    }

    public boolean isPassiveMode() {
        return flag(27);
    }

    /**
     * Positions 28 and 29 are read out of order: the SOCKS proxy text is at 29, the security proxy
     * flag at 28.
     */
    public String getSocksProxy() {
        return text(29);
    }

    public boolean isSecurityProxyEnabled() {
        return flag(28);
    }
}
