package com.symerex.client.connect.core.media.authorization;

/**
 * Playback was refused. The error code picks the alert text; code 19 carries the server's own
 * reason, with its extended error code and diagnostic response.
 */
public class PlaybackException extends Exception {

    public static final int SERVER_REASON = 19;

    private final int errorCode;
    private final Long extendedErrorCode;
    private final String diagnosticCode;

    public PlaybackException(int errorCode) {
        super("Playback error " + errorCode);
        this.errorCode = errorCode;
        this.extendedErrorCode = null;
        this.diagnosticCode = null;
    }

    public PlaybackException(String reason, long extendedErrorCode, String diagnosticCode) {
        super(reason);
        this.errorCode = SERVER_REASON;
        this.extendedErrorCode = extendedErrorCode;
        this.diagnosticCode = diagnosticCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The server's error code, or null when the refusal came from the client. */
    public Long getExtendedErrorCode() {
        return extendedErrorCode;
    }

    public String getDiagnosticCode() {
        return diagnosticCode;
    }

    public String getReason() {
        return getMessage();
    }
}
