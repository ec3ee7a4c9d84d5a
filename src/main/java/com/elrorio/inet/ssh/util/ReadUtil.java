/*
 * One mutable static boolean, false until set, shared by every caller.
 */
package com.elrorio.inet.ssh.util;

public class ReadUtil {
    public static boolean flag;
}
