package com.elrorio.ftpapplet;

/**
 * Holds the host, user name, directory and password of a connection.
 */

public class ConnectionInfo {
    private String host = null,
            username = null,
            directory = null,
            password = null;

    final ChildFrame owner;

    public ConnectionInfo(ChildFrame owner) {
        this.owner = owner;
    }

    public ConnectionInfo(ChildFrame owner, String host, String user, String path, String pswd) {
        this.owner = owner;
        this.host = host;
        this.username = user;
        this.directory = path;
        this.password = pswd;

    }

    public void setHost(String string) {
        host = string;
    }

    /**
     * @return the host, or an empty string if none is set
     */
    public String getHost() {

        if (host == null) {
            return "";
        } else {
            return host;
        }
    }

    public void setUsername(String string) {
        username = string;
    }

    public String getUsername() {
        return username;
    }

    public void setDirectory(String string) {
        directory = string;
    }

    public String getDirectory() {
        return directory;
    }

    public void setPassword(String string) {
        password = string;
    }

    /**
     * @return the password, or an empty string if none is set
     */
    public String getPassword() {
        return (password != null) ? password : "";
    }

}
