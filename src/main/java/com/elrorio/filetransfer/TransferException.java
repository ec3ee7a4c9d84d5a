package com.elrorio.filetransfer;

/**
 * <em>Purpose:</em>
 * <p> Class that represents a Transfer Exception.
 */
public class TransferException extends Exception {
    /**
     * Returns the given Throwable if it already is a TransferException,
     * otherwise wraps it in a new one.
     */
    public static TransferException wrap(Throwable throwable) {
        return !(throwable instanceof TransferException) ? (throwable.getMessage() != null ? new TransferException(throwable.getMessage(), throwable) : new TransferException(throwable)) : (TransferException) throwable;
    }

    /**
     * Default Constructor
     */
    public TransferException() {
    }

    /**
     * Constructor
     * pass it a string to be used as the detail message for this exception.
     *
     * @param message the detail message for this exception.
     */
    public TransferException(String message) {
        super(message);
    }

    /**
     * Constructor
     * Pass it a String and a Throwable.
     *
     * @param message the detail message for this exception.
     * @param cause   the Throwable
     */
    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     * Pass it a Throwable.
     *
     * @param cause the Throwable
     */
    public TransferException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns the actual cause of this exception.
     *
     * @return if a cause was defined for the throwable,
     *         then a Throwable is returned, otherwise null
     */
    public Throwable getWrappedCause() {
        return this.getCause();
    }
}
