/*
 * Eagerly created singleton that owns one daemon worker thread and an unbounded priority queue.
 * sendAsyncRequest tags each request with a sequence number and queues it from any thread. The
 * worker takes one entry at a time, runs the HttpURLConnection exchange synchronously, and posts
 * onSuccess for a 2xx answer, or onError otherwise, to the main thread. Requests therefore never
 * run at the same time, and a slow one delays the rest. Priority is read from the request whenever
 * entries are compared, so set it before sending.
 */
package com.cymevo.m.cthttp;

import android.os.Handler;
import android.util.Log;

import com.cymevo.m.cthttp.request.BaseRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.ctthread.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends requests one by one on a background thread, higher priority first (in arrival order
 * among equals), and answers on the main thread.
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    /** The request could not be sent or its answer not read. */
    public static final int ERROR_NETWORK = -1001;
    /** The answer's body is not what the listener reads. */
    public static final int ERROR_PARSE = -1002;
    /**
     * Milliseconds, applied to connect and, separately, to each blocking read, so an answer that
     * trickles in slowly can hold the single worker well past 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private static RequestManager instance = new RequestManager();
    /**
     * Breaks ties between equal priorities, so such requests go out in the order sendAsyncRequest
     * received them.
     */
    private final AtomicLong sequence = new AtomicLong();
    private final PriorityBlockingQueue<Entry> queue = new PriorityBlockingQueue<>(11, new Comparator<Entry>() {
        @Override
        public int compare(Entry a, Entry b) {
            if (a.request.getPriority() != b.request.getPriority()) {
                // The higher priority sorts first: priorities 5 and 0 put 5 ahead, whatever their
                // arrival order.
                return b.request.getPriority() > a.request.getPriority() ? 1 : -1;
            }
            // Each Entry gets a distinct order, so 0 is returned only when an entry is compared
            // with itself.
            return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
        }
    });

    private RequestManager() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // take blocks while the queue is empty; perform catches Exception itself,
                        // so a failed request does not end the loop.
                        perform(queue.take().request);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "cthttp");
        // As a daemon thread it does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    public static RequestManager getInstance() {
        return instance;
    }

    public void sendAsyncRequest(BaseRequest<?> request) {
        // Returns at once: the queue is unbounded, so add never blocks.
        queue.add(new Entry(request, sequence.getAndIncrement()));
    }

    private void perform(final BaseRequest<?> request) {
        // Builds a new main-looper Handler for each request; every callback below runs on the main
        // thread, never on the worker.
        Handler handler = ThreadManager.getInstance().getMainThreadHandler();
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, request.getRequestMethod() + " " + request.getUrl());
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(request.getRequestMethod());
            for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            // Only a request with a body gets output enabled and a Content-Type. A JsonRequest
            // without data goes out with neither. A Content-Type added through addRequestHeader is
            // replaced here.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getContentType());
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            final int code = connection.getResponseCode();
            // For codes 400 and above the body comes from the error stream, which may be null;
            // read turns null into an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            final BaseResponse response = new BaseResponse(code, read(in));
            // Only 2xx counts as success; a 3xx that HttpURLConnection did not follow reaches
            // onError with its status.
            if (code >= 200 && code < 300) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.onSuccess(response);
                    }
                });
            } else {
                Log.w(TAG, "HTTP " + code + " " + request.getUrl());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Here code is the HTTP status, and the response carries whatever error
                        // body was read.
                        request.onError(code, new IOException("HTTP " + code), response);
                    }
                });
            }
        } catch (final Exception e) {
            Log.w(TAG, "request failed: " + request.getUrl(), e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.onError(ERROR_NETWORK, e, null);
                }
            });
        } finally {
            if (connection != null) {
                // Runs after the callback is posted, not after it runs; the body has already been
                // read into memory by then.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads to end of stream and decodes the whole body as UTF-8, whatever charset the server
        // declared.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static class Entry {
        final BaseRequest<?> request;
        final long order;

        Entry(BaseRequest<?> request, long order) {
            this.request = request;
            this.order = order;
        }
    }
}
