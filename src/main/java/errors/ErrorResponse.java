package errors;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * A failed request as the callers of RequestManager see it: the server's {"error":{...}} object,
 * a transport failure, or an internal problem described by a message and a code.
 */
public class ErrorResponse {
    /** Who reported the error: "system" for the device's own connection, or the server's source. */
    public String source = null;
    /** HTTP status or internal code. */
    public int code = 0;
    /** The backend's own error code (for source "idmanagement" the codes 100001 to 100027). */
    public int errorCode = 0;
    public int errorType = 0;
    public String message = null;
    public String description = null;
    public String details = null;
    /** Set when the startup chain gives up on this error. */
    public boolean fatal = false;
    /** The request may succeed when sent again (see VertigoUI.retryAfterRestError). */
    public boolean retryable = false;

    /** A transport failure without a usable body; sending the request again may succeed. */
    public ErrorResponse() {
        retryable = true;
    }

    /** The "error" object of a server's error body; null when the body could not be parsed. */
    public ErrorResponse(JSONObject error) {
        if (error != null) {
            source = error.optString("source", null);
            code = error.optInt("code", 0);
            errorCode = error.optInt("error_code", code);
            errorType = error.optInt("type", 0);
            message = error.optString("message", null);
            description = error.optString("description", null);
            details = error.optString("details", null);
            retryable = error.optBoolean("retryable", code >= 500);
        }
    }

    public ErrorResponse(String message, int code) {
        this.message = message;
        this.code = code;
    }

    /** The error shown when the device has no connection. */
    public static ErrorResponse noConnection() {
        ErrorResponse response = new ErrorResponse();
        response.source = "system";
        response.code = HttpURLConnection.HTTP_NO_CONTENT;
        return response;
    }

    @Override
    public String toString() {
        return "ErrorResponse[" + source + " " + code + "/" + errorCode + ": " + message + "]";
    }
}
