/*
 * Holds the three string fields of a MOBI error body, filled in by Gson from the snake_case keys
 * in the annotations. Because the alias accessors share fields with the primary ones, a value set
 * through either name is seen through the other.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of the MOBI REST services: error code, message and detail. message and details are
 * the same values under the names the auth errors use.
 */
public class ErrorWrapper {
    /**
     * A missing JSON key leaves its field null; unlike the identity ErrorWrapper, these fields
     * have no "" defaults.
     */
    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("error_message")
    private String errorMessage;
    @SerializedName("error_detail")
    private String errorDetail;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /**
     * Returns the same field as getErrorMessage.
     */
    public String getMessage() {
        return errorMessage;
    }

    public void setMessage(String message) {
        this.errorMessage = message;
    }

    public String getDetails() {
        return errorDetail;
    }

    public void setDetails(String details) {
        this.errorDetail = details;
    }

    @Override
    public String toString() {
        // A null field appears as the text "null" in this output.
        return "class ErrorWrapper {\n    errorCode: " + errorCode + "\n    errorMessage: " + errorMessage
                + "\n    errorDetail: " + errorDetail + "\n}";
    }
}
