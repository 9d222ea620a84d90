package com.cymevo.m.cthttp.response;

/**
 * What the server answered: the HTTP status code and the body as text.
 */
public class BaseResponse {
    private final int statusCode;
    private final String body;

    public BaseResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
