/*
 * Tests CosUtility's upload of media with temporary object-storage keys. uploader builds an
 * instance whose callback logs file-count and completion events into mEvents, so the tests can
 * assert on the events and their order. The success case uploads a small PNG as user 2001 and
 * fetches the object and its cover from mServer's storage endpoint to compare them. It then checks
 * that getPresignedUrl returns a link unchanged until ApplicationImpl holds keys, and signs it
 * after that. The failure case plants an unusable token and expects a key error toast and no
 * callback events.
 */
package com.raltarix.meiyu.littledance.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.homework.model.MediaFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CosUtilityTest extends AppTestBase {
    /**
     * Filled by the callback and read by the assertions. JUnit creates a fresh test instance per
     * method, so events do not carry across tests.
     */
    private final List<String> mEvents = new ArrayList<>();

    private CosUtility uploader(Context context) {
        CosUtility cos = new CosUtility(context);
        cos.setCallback(new CosUtility.FileTransferCallback() {
            @Override
            public void onFileTransferred(boolean success) {
                mEvents.add("done " + success);
            }

            @Override
            public void onFileTransferNumChanged(int size) {
                mEvents.add("files " + size);
            }

            @Override
            public void onFileTransferrProgress(long progress) {
            }
        });
        return cos;
    }

    /**
     * Reads a whole object body over a plain URL connection, so uploaded bytes can be compared.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mediaIsUploadedWithTemporaryKeys() throws Exception {
        signIn(2001);
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "stage.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaFileInfo image = new MediaFileInfo(MediaFileInfo.MediaItemType.MEDIATYPE_IMAGE, photo.getPath());
        ArrayList<MediaFileInfo> files = new ArrayList<>();
        files.add(image);
        uploader(context).uploadMediaObjects(files);
        assertTrue(waitFor(() -> mEvents.contains("done true")));
        // The count event must come first, before the completion event.
        assertEquals("files 1", mEvents.get(0));
        // A successfully uploaded item is left in state 1.
        assertEquals(1, image.getState());
        String bucket = mServer.getCosEndpoint() + "/app-media";
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(bucket + image.getFull_path()));
        // The cover path may start with a slash. Stripping one avoids a double slash after the
        // bucket, so /c.jpg becomes bucket/c.jpg.
        assertTrue(get(bucket + "/" + image.getCover_path().replaceFirst("^/", "")).length > 0);

        // a link is signed once the app holds temporary keys
        String url = "https://app-media.cos.local.myqcloud.com" + image.getFull_path();
        // Before the keys are held, the URL comes back unchanged.
        assertEquals(url, CosUtility.getPresignedUrl(context, url));
        waitFor(() -> ApplicationImpl.getCosSecret() != null);
        String signed = CosUtility.getPresignedUrl(context, url);
        assertTrue(signed.contains("sign="));
        // The signed URL must actually fetch the same bytes as the upload.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(signed));
    }

    @Test
    public void uploadWithoutSessionShowsTheKeyError() {
        // A token the server does not accept makes the key request fail.
        SPUtils.getInstance().put("key_access_token", "expired");
        uploader(RuntimeEnvironment.getApplication()).uploadMediaObjects(new ArrayList<>());
        assertTrue(waitFor(() -> "获取COS凭证失败！".equals(ShadowToast.getTextOfLatestToast())));
        // With no keys no callback fires, not even the file count for the empty list.
        assertTrue(mEvents.isEmpty());
    }
}
