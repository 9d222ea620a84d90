/*
 * Parses the whole body as one JSON object; an empty or non-object body throws, which BaseRequest
 * reports as ERROR_PARSE.
 */
package com.cymevo.m.cthttp.listener;

import com.cymevo.m.cthttp.response.BaseResponse;

import org.json.JSONObject;

/**
 * Reads the body as a JSON object.
 */
public class JsonListener extends BaseListener<JSONObject> {

    public JsonListener(Listener<JSONObject> listener) {
        super(listener);
    }

    @Override
    public JSONObject parseResponse(BaseResponse response) throws Exception {
        return new JSONObject(response.getBody());
    }
}
