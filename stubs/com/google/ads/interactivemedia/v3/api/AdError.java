// Stand-in for Google IMA SDK (not served): an ad error, with its type (load or play) and code.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    public enum AdErrorType {
        LOAD,
        PLAY
    }

    /**
     * Only six error codes are defined here, unlike the IMA SDK, whose AdErrorCode enum has many
     * more.
     */
    public enum AdErrorCode {
        INTERNAL_ERROR(-1),
        VAST_LOAD_TIMEOUT(301),
        UNKNOWN_ERROR(900),
        FAILED_TO_REQUEST_ADS(1005),
        VAST_EMPTY_RESPONSE(1009),
        INVALID_ARGUMENTS(1101);

        private final int errorNumber;

        AdErrorCode(int errorNumber) {
            this.errorNumber = errorNumber;
        }

        public int getErrorNumber() {
            return errorNumber;
        }
    }

    private final AdErrorType errorType;
    private final AdErrorCode errorCode;

    public AdError(AdErrorType errorType, AdErrorCode errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public AdErrorType getErrorType() {
        return errorType;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "AdError [errorType: " + errorType + ", errorCode: " + errorCode + ", message: " + getMessage() + "]";
    }
}
