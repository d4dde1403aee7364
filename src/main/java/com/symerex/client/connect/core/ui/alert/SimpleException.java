package com.symerex.client.connect.core.ui.alert;

/**
 * A failure that carries the {@link ErrorType} its alert shows; a bare message is a generic error.
 */
public class SimpleException extends RuntimeException {

    private final ErrorType errorType;

    public SimpleException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public SimpleException(ErrorType errorType) {
        this(errorType, String.valueOf(errorType));
    }

    public SimpleException(String message) {
        this(ErrorType.GENERIC_ERROR, message);
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public ErrorType getType() {
        return errorType;
    }
}
