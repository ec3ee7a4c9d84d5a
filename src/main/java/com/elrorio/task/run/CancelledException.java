/*
 * Checked exception that carries no message or cause of its own.
 */
package com.elrorio.task.run;

public class CancelledException extends Exception {
}
