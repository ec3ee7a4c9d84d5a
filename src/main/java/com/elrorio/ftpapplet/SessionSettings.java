package com.elrorio.ftpapplet;

import java.util.Hashtable;

/**
 * The parameters of a session (the start site), a table with typed getters.
 */
public class SessionSettings {

    // the parameter names are hidden (shared/hidden-strings.md): the typed getters read under this emptied name
    private static final String KEY = "";

    private final Hashtable table;

    public SessionSettings(Hashtable table) {
        this.table = table;
    }

    public String getParameter(String name) {
        Object value = table.get(name);
        return value == null ? null : value.toString();
    }

    private boolean flag(String name) {
        return Boolean.valueOf(getParameter(name)).booleanValue();
    }

    private int number(String name) {
        try {
            return Integer.parseInt(getParameter(name).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private String text(String name) {
        String value = getParameter(name);
        return value == null ? "" : value;
    }

    public String getRegexFilter() {
        return getParameter(KEY);
    }

    public String getProtocolName() {
        return text(KEY);
    }

    public String getProtocol() {
        return text(KEY);
    }

    public boolean isProtectionEnabled() {
        return flag(KEY);
    }

    public String getProtectionLevel() {
        return text(KEY);
    }

    public String getNatAddress() {
        return getParameter(KEY);
    }

    public boolean isIgnorePasvAddress() {
        return flag(KEY);
    }

    public boolean isUseEpsv() {
        return flag(KEY);
    }

    public boolean isCompression() {
        return flag(KEY);
    }

    public boolean isKeepAlive() {
        return flag(KEY);
    }

    public boolean isStartSubsystemReplyNeeded() {
        return flag(KEY);
    }

    public String getDirList() {
        return text(KEY);
    }

    public int getMaxEntries() {
        return number(KEY);
    }

    public String getPassword() {
        return text(KEY);
    }

    public String getProxyAuthUser() {
        return text(KEY);
    }

    public String getProxyAuthPassword() {
        return text(KEY);
    }

    public String getRemotePath() {
        return text(KEY);
    }

    public String getSecurityKeyFile() {
        return text(KEY);
    }

    public String getSecurityProxyHost() {
        return text(KEY);
    }

    public String getSecurityProxyPassword() {
        return text(KEY);
    }

    public int getSecurityProxyPort() {
        return number(KEY);
    }

    public String getSecurityProxyUser() {
        return text(KEY);
    }

    public String getSecurityType() {
        return text(KEY);
    }

    public String getStartPath() {
        return text(KEY);
    }

    public String getUser() {
        return text(KEY);
    }

    public String getUserSuffix() {
        return text(KEY);
    }

    public boolean isPassiveMode() {
        return flag(KEY);
    }

    public boolean isSecurityProxyEnabled() {
        return flag(KEY);
    }
}
