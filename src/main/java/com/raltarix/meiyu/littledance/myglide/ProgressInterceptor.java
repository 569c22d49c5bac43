/*
 * Reports image download progress to listeners kept in a static map keyed by URL. intercept lets
 * the request run, looks up a listener by the exact request URL, and if one exists wraps the body.
 * Each read then adds to a byte count and calls the listener when the percentage changes. A
 * listener stays registered until removeListener, and adding another for the same URL replaces it.
 */
package com.raltarix.meiyu.littledance.myglide;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 按 url 把图片下载进度报给登记的监听
 */
public class ProgressInterceptor implements Interceptor {

    /**
     * Concurrent because listeners are added from callers' threads while OkHttp threads read the
     * map.
     */
    private static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    public static void removeListener(String url) {
        LISTENERS.remove(url);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Exact string match, query included, against the URL given to addListener.
        String url = chain.request().url().toString();
        ProgressListener listener = LISTENERS.get(url);
        if (listener == null || response.body() == null) {
            return response;
        }
        // Only responses with a listener get wrapped; all others pass through unchanged.
        return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private final ProgressListener mListener;
        private BufferedSource mSource;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once, so repeated source() calls share one buffer and one byte count.
            if (mSource == null) {
                mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                    private long mRead;
                    private int mLastProgress = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        long total = contentLength();
                        if (read > 0) {
                            mRead += read;
                        }
                        // With 2000 bytes total, 500 read gives 25. With an unknown length (-1) it
                        // stays 0 until end of stream, where read returns -1 and it reports 100.
                        int progress = total > 0 ? (int) (mRead * 100 / total) : (read == -1 ? 100 : 0);
                        // Starts at -1 so the first read always reports; later calls happen only
                        // on a change, on the thread reading the body.
                        if (progress != mLastProgress) {
                            mLastProgress = progress;
                            mListener.onProgress(progress);
                        }
                        return read;
                    }
                });
            }
            return mSource;
        }
    }
}
