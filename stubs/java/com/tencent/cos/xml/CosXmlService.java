// Stand-in for the object storage client: objects live at <cos.endpoint>/<bucket>/<key> when the system
// property cos.endpoint is set, else at the bucket's own host in the configured region.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.PresignedUrlRequest;
import com.tencent.cos.xml.model.object.GetObjectACLRequest;
import com.tencent.cos.xml.model.object.GetObjectACLResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Turns each request into one OkHttp call on the object URL, signed over /bucket/key in the
 * Authorization header. Unlike the SDK, newPutCall hands the upload task a bare call, and the ACL
 * read keeps only each grantee's URI.
 */
public class CosXmlService {
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Pattern GRANT = Pattern.compile("<Grant>(.*?)</Grant>", Pattern.DOTALL);
    private static final Pattern URI = Pattern.compile("<URI>(.*?)</URI>", Pattern.DOTALL);

    private final CosXmlServiceConfig mConfig;
    private final QCloudCredentialProvider mProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider provider) {
        mConfig = config;
        mProvider = provider;
    }

    private static String key(CosXmlRequest request) {
        return request.getCosPath().replaceFirst("^/+", "");
    }

    private HttpUrl objectUrl(CosXmlRequest request) {
        String endpoint = System.getProperty("cos.endpoint");
        HttpUrl.Builder url;
        if (endpoint != null && !endpoint.isEmpty()) {
            url = HttpUrl.get(endpoint).newBuilder().addPathSegment(request.getBucket());
        } else {
            url = HttpUrl.get((mConfig.isHttps() ? "https://" : "http://") + request.getBucket()
                    + ".cos." + mConfig.getRegion() + ".myqcloud.com").newBuilder();
        }
        return url.addPathSegments(key(request)).build();
    }

    private String sign(String method, CosXmlRequest request) throws CosXmlClientException {
        try {
            return mProvider.getCredentials().sign(method, "/" + request.getBucket() + "/" + key(request));
        } catch (QCloudClientException e) {
            throw new CosXmlClientException(e.getMessage());
        }
    }

    private Call newCall(CosXmlRequest request, HttpUrl url, String method, RequestBody body) throws CosXmlClientException {
        return sClient.newCall(new Request.Builder().url(url).header("Authorization", sign(method, request))
                .method(method, body).build());
    }

    public Call newPutCall(PutObjectRequest request, RequestBody body) throws CosXmlClientException {
        return newCall(request, objectUrl(request), "PUT", body);
    }

    /**
     * The whole signature goes into a single sign query parameter, unlike the SDK's presigned
     * URLs, which carry it as separate q-sign-* parameters.
     */
    public String getPresignedURL(PresignedUrlRequest request) throws CosXmlClientException {
        return objectUrl(request).newBuilder()
                .addQueryParameter("sign", sign(request.getRequestMethod(), request)).build().toString();
    }

    public void getObjectACLAsync(GetObjectACLRequest request, CosXmlResultListener listener) {
        Call call;
        try {
            call = newCall(request, objectUrl(request).newBuilder().addQueryParameter("acl", null).build(), "GET", null);
        } catch (CosXmlClientException e) {
            listener.onFail(request, e, null);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                listener.onFail(request, new CosXmlClientException(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body;
                try {
                    body = response.body().string();
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // The SDK builds this error from the service's XML error body; here it carries
                    // only the HTTP status.
                    listener.onFail(request, null, new CosXmlServiceException("HTTP " + response.code()));
                    return;
                }
                GetObjectACLResult result = new GetObjectACLResult();
                result.accessControlPolicy = new AccessControlPolicy();
                Matcher grant = GRANT.matcher(body);
                while (grant.find()) {
                    AccessControlPolicy.Grant g = new AccessControlPolicy.Grant();
                    g.grantee = new AccessControlPolicy.Grantee();
                    Matcher uri = URI.matcher(grant.group(1));
                    if (uri.find()) {
                        g.grantee.uri = uri.group(1).trim();
                    }
                    result.accessControlPolicy.accessControlList.grants.add(g);
                }
                listener.onSuccess(request, result);
            }
        });
    }
}
