package com.symerex.platform.identity.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of the auth manager: a code such as "IDM4015", a message and details. Fields start
 * as "" so that an empty body reads as no error.
 */
public class ErrorWrapper {
    @SerializedName("code")
    private String code = "";
    @SerializedName("message")
    private String message = "";
    @SerializedName("details")
    private String details = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorCode() {
        return code;
    }

    public void setErrorCode(String errorCode) {
        this.code = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    @Override
    public String toString() {
        return "class ErrorWrapper {\n    code: " + code + "\n    message: " + message + "\n    details: " + details + "\n}";
    }
}
