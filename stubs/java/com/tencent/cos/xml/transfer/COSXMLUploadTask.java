// Stand-in for the object storage upload task: PUTs the file, reports bytes sent and the outcome on the
// network thread; a listener set after the end still gets the outcome.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Sends the file with a single PUT and reports progress and one outcome. Unlike the SDK's task, it
 * has no pause, resume, cancel or task state.
 */
public class COSXMLUploadTask {
    private final PutObjectRequest mRequest;
    private volatile CosXmlProgressListener mProgressListener;
    private CosXmlResultListener mResultListener;
    private boolean mDone;
    private CosXmlClientException mClientException;
    private CosXmlServiceException mServiceException;

    COSXMLUploadTask(PutObjectRequest request) {
        mRequest = request;
    }

    void start(CosXmlService service) {
        File file = mRequest.getSrcPath() == null ? null : new File(mRequest.getSrcPath());
        if (file == null || !file.isFile()) {
            finish(new CosXmlClientException("文件不存在：" + mRequest.getSrcPath()), null);
            return;
        }
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long max = file.length();
                long sent = 0;
                try (Source source = Okio.source(file)) {
                    long read;
                    while ((read = source.read(sink.buffer(), 8192)) != -1) {
                        sink.flush();
                        sent += read;
                        CosXmlProgressListener listener = mProgressListener;
                        if (listener != null) {
                            listener.onProgress(sent, max);
                        }
                    }
                }
            }
        };
        Call call;
        try {
            call = service.newPutCall(mRequest, body);
        } catch (CosXmlClientException e) {
            finish(e, null);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(new CosXmlClientException(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                response.close();
                finish(null, response.isSuccessful() ? null : new CosXmlServiceException("HTTP " + response.code()));
            }
        });
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        mProgressListener = listener;
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        mResultListener = listener;
        deliver();
    }

    private synchronized void finish(CosXmlClientException clientException, CosXmlServiceException serviceException) {
        mDone = true;
        mClientException = clientException;
        mServiceException = serviceException;
        deliver();
    }

    private void deliver() {
        if (!mDone || mResultListener == null) {
            return;
        }
        CosXmlResultListener listener = mResultListener;
        mResultListener = null;
        if (mClientException == null && mServiceException == null) {
            // The result is an empty CosXmlResult, whereas the SDK passes an upload result that
            // carries fields such as the ETag and the access URL.
            listener.onSuccess(mRequest, new CosXmlResult());
        } else {
            listener.onFail(mRequest, mClientException, mServiceException);
        }
    }
}
