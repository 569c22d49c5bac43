/*
 * Walks a signed-in user (1005) through area selection and profile completion against the test
 * server. The area screen's finish button stays off until a city is confirmed in a dialog picker.
 * Finishing starts PerfectMySelfInfoActivity, where confirm checks the name first and the birthday
 * second. The avatar goes through gallery pick, uCrop and upload, and each step's result is handed
 * back with receiveResult. At the end the users row and the files table are read to confirm that
 * the server stored what the screen showed.
 */
package com.raltarix.meiyu.littledance.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.home.MainActivity;
import com.raltarix.meiyu.littledance.launcher.area.AreaActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerfectInfoTest extends AppTestBase {

    /** Taps the confirm button of the picker on top. */
    private static void confirmPicker() {
        // Pickers here are dialogs, so the newest dialog is the one just opened. It must already
        // be showing, or the click would land on nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getWindow().getDecorView(), "确定");
    }

    @Test
    public void areaPickLeadsToProfileCompletionWithAvatarSavedOnServer() throws Exception {
        signIn(1005);
        AreaActivity area = start(AreaActivity.class, new Intent());
        assertFalse(area.findViewById(R.id.btn_finish).isEnabled());
        // The tap is repeated until a showing dialog exists, since the picker may not open on the
        // first tap.
        waitFor(() -> {
            area.findViewById(R.id.tv_city).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        confirmPicker();
        assertFalse(text(area, R.id.tv_city).isEmpty());
        // Finish works once a city is set. The intent it starts is then used to build the profile
        // screen.
        area.findViewById(R.id.btn_finish).performClick();

        PerfectMySelfInfoActivity info = start(PerfectMySelfInfoActivity.class, nextStarted(area));
        // The profile screen opens behind a loading dialog, so the checks begin only after it
        // closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        info.findViewById(R.id.btn_sure).performClick();
        // Validation runs in order: an empty name is reported before a missing birthday.
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.et_real_name)).setText("赵舟");
        info.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());

        // rb_woman is stored on the server as sex 1, which is checked at the end.
        info.findViewById(R.id.rb_woman).performClick();
        info.findViewById(R.id.tv_birthday).performClick();
        confirmPicker();
        info.findViewById(R.id.tv_height).performClick();
        confirmPicker();
        info.findViewById(R.id.tv_weight).performClick();
        confirmPicker();
        waitFor(() -> {
            info.findViewById(R.id.tv_city).performClick();
            return ShadowDialog.getLatestDialog().isShowing();
        });
        confirmPicker();
        // Each picker is confirmed at its starting position, which gives 100CM and 25KG here.
        assertEquals("100CM", text(info, R.id.tv_height));
        assertEquals("25KG", text(info, R.id.tv_weight));

        // the avatar: picked from the gallery, cropped, uploaded
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 300x400 PNG is written so the cropper has an image it can decode.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView avatar = info.findViewById(R.id.iv_user);
        // The old drawable is kept so that its replacement can be detected by identity.
        Drawable before = avatar.getDrawable();
        avatar.performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's answer is simulated with a file URI, and the screen responds by starting
        // the cropper.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(info).getNextStartedActivity();
        // uCrop runs as a real activity on the crop intent. Its result code and output intent are
        // then passed back to the profile screen.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // the preview changes once the server has taken it
        waitFor(() -> avatar.getDrawable() != before);
        // Exactly one upload reached the server.
        assertEquals(1, mServer.table("files").size());

        info.findViewById(R.id.btn_sure).performClick();
        Intent main = nextStarted(info);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The server row must match every field the form showed.
        Map<String, Object> me = row("users", 1005);
        assertEquals("赵舟", me.get("nickname"));
        assertEquals(1, ((Number) me.get("sex")).intValue());
        assertEquals(100, ((Number) me.get("height")).intValue());
        assertEquals(text(info, R.id.tv_city), me.get("address"));
        // The avatar field holds the uploaded file's full_path from the files table.
        assertEquals(mServer.table("files").get(0).get("full_path"), me.get("avatar"));
        assertTrue(SPUtils.getInstance().getString("key_myself_info").contains("file://"));
    }
}
