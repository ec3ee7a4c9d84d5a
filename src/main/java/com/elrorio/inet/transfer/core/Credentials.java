/*
 * Holds a user name and a password as one pair of final public fields.
 */
package com.elrorio.inet.transfer.core;

public class Credentials {
    public final String user;
    public final String password;

    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }
}
