package com.cymevo.m.cthttp.request;

import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: where it goes, how, with which headers and body, and who hears the answer.
 * RequestManager calls onSuccess / onError on the main thread.
 */
public abstract class BaseRequest<T> {
    private final String url;
    private final BaseListener<T> listener;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String requestMethod = "GET";
    private String contentType;
    private int priority = 0;

    public BaseRequest(String url, BaseListener<T> listener, String contentType) {
        this.url = url;
        this.listener = listener;
        this.contentType = contentType;
    }

    /**
     * The body to send, or null for none.
     */
    public abstract byte[] getBody();

    public String getUrl() {
        return url;
    }

    public void addRequestHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getRequestHeaders() {
        return headers;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Requests with a higher priority are sent first.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * A 2xx answer: the listener reads the body; a body it can not read is an error.
     */
    public void onSuccess(BaseResponse response) {
        T result;
        try {
            result = listener.parseResponse(response);
        } catch (Exception e) {
            onError(RequestManager.ERROR_PARSE, e, response);
            return;
        }
        listener.onSuccess(result, response);
    }

    /**
     * code is the HTTP status, or RequestManager.ERROR_NETWORK / ERROR_PARSE.
     */
    public void onError(int code, Exception exception, BaseResponse response) {
        listener.onError(code, exception, response);
    }
}
