package com.ct108.sdk.payment;

import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.request.StringRequest;

import org.json.JSONObject;

/**
 * A form (key=value&...) posted as application/x-www-form-urlencoded; the answer is JSON.
 */
public class UrlEncodingRequest extends StringRequest<JSONObject> {

    public UrlEncodingRequest(String url, JsonListener listener) {
        super(url, listener);
        setContentType("application/x-www-form-urlencoded");
    }
}
