package com.quanelix.rastermaster.exceptions;

/**
 * Base of the exceptions thrown by the SnowDoc API. It carries the SDK's numeric error code
 * (negative, as returned by the Snowbnd methods) when one applies, and 0 otherwise.
 */
public class SnowException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The SDK error code, for example -3 for a read error.
     */
    private final int errorCode;

    public SnowException() {
        super();
        // Constructors without a code keep errorCode at 0, which getErrorCode reports as no SDK
        // code.
        errorCode = 0;
    }

    public SnowException(String message) {
        super(message);
        errorCode = 0;
    }

    /**
     * @param errorCode SDK error code
     */
    public SnowException(int errorCode) {
        // The message holds only the code, e.g. -3 gives "Error code -3".
        super("Error code " + errorCode);
        this.errorCode = errorCode;
    }

    /**
     * @param errorCode SDK error code
     * @param message description of the failure
     */
    public SnowException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Wraps another failure.
     *
     * @param cause the original exception
     */
    public SnowException(Throwable cause) {
        super(cause);
        // A wrapped SnowException's own code is not carried over; this one reports 0.
        errorCode = 0;
    }

    /**
     * @return the SDK error code, or 0 when none applies
     */
    public int getErrorCode() {
        return errorCode;
    }
}
