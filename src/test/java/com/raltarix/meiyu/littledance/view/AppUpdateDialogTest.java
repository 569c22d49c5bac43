/*
 * Walks the update path from the settings screen. With version 1.1.0 registered on mServer,
 * tapping the update row shows AppUpdateDialog. Tapping install disables the button and downloads
 * the package to 100%, after which it fails verification. The rejection must close the dialog,
 * leave no meiyu.apk in the public downloads directory and start no further activity.
 */
package com.raltarix.meiyu.littledance.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.setting.SettingsActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateDialogTest extends AppTestBase {

    @Test
    public void newerVersionIsDownloadedAndAnUnsignedPackageRefused() {
        signIn(1001);
        // the stand-in can't sign a package with the app's release key
        mServer.addVersion("1.1.0", new byte[4096]);
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // Row 12 is the update check, as in SettingsActivityTest.
        row(settings, R.id.recycler_view, 12).performClick();

        // Here waitFor returns the lambda's non-null value, so the test gets the dialog only once
        // an AppUpdateDialog is the latest dialog.
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals("发现新版本：V1.1.0， 通过“点击安装”进行版本更新后才能正常使用！",
                ((TextView) dialog.findViewById(R.id.newVersion)).getText().toString());
        TextView install = dialog.findViewById(R.id.install);
        install.performClick();
        // The button is relabelled and disabled at once, so a second tap cannot start another
        // download.
        assertEquals("正在下载", install.getText().toString());
        assertFalse(install.isEnabled());

        waitFor(() -> "安装包校验失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
        // Progress reaches 100% before the rejection, which places the failure in the check rather
        // than the download.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.mTextView)).getText().toString());
        assertFalse(dialog.isShowing());
        // The rejected file must not remain in the downloads directory.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "meiyu.apk").exists());
        assertNull(shadowOf(settings.getApplication()).getNextStartedActivity());
    }
}
