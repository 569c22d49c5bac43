// Stand-in for the object storage transfer manager: each upload is one PUT started at once.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {
    private final CosXmlService mService;

    public TransferManager(CosXmlService service, TransferConfig config) {
        mService = service;
    }

    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(request);
        task.start(mService);
        return task;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return upload(new PutObjectRequest(bucket, cosPath, srcPath), uploadId);
    }
}
