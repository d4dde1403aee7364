/*
 * Holds the details of one ad error as strings. Gson writes each one under the snake_case key its
 * SerializedName gives. Callers fill the object only through the setters, and any field they never
 * set stays null.
 */
package com.symerex.client.connect.core.log.event.hpt;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** An ad (HPT) error: its code, message, detail, diagnostic code and HTTP response code. */
public class HPTErrorInfo extends BaseLogInfo {
    @SerializedName("error_code")
    private String errorCode;

    @SerializedName("error_message")
    private String errorMessage;

    @SerializedName("error_detail")
    private String errorDetail;

    @SerializedName("diagnostic_code")
    private String diagnosticCode;

    /**
     * The HTTP response code is stored as a string, so a caller turns a numeric status into text
     * before setting it.
     */
    @SerializedName("response_code")
    private String responseCode;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setDiagnosticCode(String diagnosticCode) {
        this.diagnosticCode = diagnosticCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
