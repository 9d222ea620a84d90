/*
 * Sends the stored string as UTF-8 bytes under a plain-text type, which subclasses such as
 * UrlEncodingRequest replace; with no data set, the request carries no body.
 */
package com.cymevo.m.cthttp.request;

import com.cymevo.m.cthttp.listener.BaseListener;

import java.nio.charset.Charset;

/**
 * A request whose body is a string.
 */
public class StringRequest<T> extends BaseRequest<T> {
    private String requestData;

    public StringRequest(String url, BaseListener<T> listener) {
        super(url, listener, "text/plain; charset=utf-8");
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    @Override
    public byte[] getBody() {
        return requestData == null ? null : requestData.getBytes(Charset.forName("UTF-8"));
    }
}
