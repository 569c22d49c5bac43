/*
 * Checks that in the media picker, shown for a teacher profile, the voice row asks for the
 * microphone first and starts AudioRecordActivity only once that permission is held. The profile
 * is stored through SPUtils before the host activity is built. Storage and camera are granted in
 * advance, so the microphone is the only missing permission.
 */
package com.raltarix.meiyu.littledance.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.media.AudioRecordActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MediaSelectDialogTest {

    /**
     * An empty BaseActivity subclass that gives the dialog a fragment manager and an activity to
     * request permissions from.
     */
    public static class Host extends BaseActivity {
    }

    @Test
    public void teacherVoiceRowAsksForTheMicrophoneBeforeRecording() {
        // Stored before the host is built, so the dialog reads a teacher profile when it fills its
        // rows.
        SPUtils.getInstance().put("key_myself_info", "{\"id\":7,\"app_user_type\":\"teacher\"}");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MediaSelectDialog dialog = new MediaSelectDialog();
        dialog.show(host.getSupportFragmentManager(), "media");
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = dialog.getView().findViewById(R.id.list_view);
        assertEquals(6, rows.getAdapter().getCount());
        // Clicks the last of the six rows (position and id both 5) with a null view.
        rows.performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // only the system's permission screen opens, not the recorder
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host).getNextStartedActivity().getAction());
        // The second read returns null, which shows nothing else, such as the recorder, was
        // started after the permission screen.
        assertNull(shadowOf(host).getNextStartedActivity());

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // After the grant, the same row launches the recorder, and it is recorded as started for a
        // result.
        rows.performItemClick(null, 5, 5);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AudioRecordActivity.class.getName(), started.getComponent().getClassName());
    }
}
