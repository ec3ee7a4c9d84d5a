/*
 * Holds the "/" path separator as a public static, non-final field.
 */
package com.elrorio.ftpapplet;

public class PathConstants {
	
	public static String separator = "/";

}
