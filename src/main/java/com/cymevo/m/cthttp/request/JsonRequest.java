/*
 * Sends the JSON object's text as UTF-8 bytes, serialized again on each getBody call, under the
 * JSON content type set at construction. Without setRequestData the body is null, so
 * RequestManager sends no body and no Content-Type.
 */
package com.cymevo.m.cthttp.request;

import com.cymevo.m.cthttp.listener.BaseListener;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * A request whose body is a JSON object.
 */
public class JsonRequest<T> extends BaseRequest<T> {
    private JSONObject requestData;

    public JsonRequest(String url, BaseListener<T> listener) {
        super(url, listener, "application/json; charset=utf-8");
    }

    public void setRequestData(JSONObject requestData) {
        this.requestData = requestData;
    }

    @Override
    public byte[] getBody() {
        return requestData == null ? null : requestData.toString().getBytes(Charset.forName("UTF-8"));
    }
}
