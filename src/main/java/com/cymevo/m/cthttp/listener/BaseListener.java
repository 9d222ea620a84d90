package com.cymevo.m.cthttp.listener;

import com.cymevo.m.cthttp.response.BaseResponse;

/**
 * Turns a response into a result of type T and hands it to the caller's Listener.
 */
public abstract class BaseListener<T> {

    public interface Listener<T> {
        void onSuccess(T result, BaseResponse response);

        void onError(int code, Exception exception, BaseResponse response);
    }

    private final Listener<T> listener;

    public BaseListener(Listener<T> listener) {
        this.listener = listener;
    }

    /**
     * The result the body stands for; throws when the body can not be read as one.
     */
    public abstract T parseResponse(BaseResponse response) throws Exception;

    public void onSuccess(T result, BaseResponse response) {
        listener.onSuccess(result, response);
    }

    public void onError(int code, Exception exception, BaseResponse response) {
        listener.onError(code, exception, response);
    }
}
