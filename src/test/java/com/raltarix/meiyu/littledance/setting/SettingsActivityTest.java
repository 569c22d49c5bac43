/*
 * Checks the SettingsActivity menu for user 1001 by row position, and checks the logout flow. Rows
 * 3, 13 and 12 serve as the message settings, about and update check entries, so reordering the
 * menu breaks these tests. Logout is checked locally, by the emptied token and the started login
 * screen. It is also checked on the server, where the old token must stop working.
 */
package com.raltarix.meiyu.littledance.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.launcher.NotPasswordLoginActivity;
import com.raltarix.meiyu.littledance.setting.message.MessageSettingsActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestBase {
    @Before
    public void setUp() {
        signIn(1001);
    }

    @Test
    public void menuRowsOpenTheirScreensAndCheckForUpdates() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // row fetches the view at an adapter position. The label check confirms position 3 is
        // still the message row before it is clicked.
        View notify = row(activity, R.id.recycler_view, 3);
        assertEquals("消息提醒", ((TextView) notify.findViewById(R.id.tv_item)).getText().toString());
        notify.performClick();
        // getNextStartedActivity removes the queued Intent as it reads it, so each click is
        // followed by exactly one read.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MessageSettingsActivity.class.getName(), started.getComponent().getClassName());

        row(activity, R.id.recycler_view, 13).performClick();
        started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        // the server's latest version is the app's own
        row(activity, R.id.recycler_view, 12).performClick();
        // The update check is asynchronous, and the toast appears only after the server replies.
        waitFor(() -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutEndsTheSessionAndGoesToLogin() throws Exception {
        String token = SPUtils.getInstance().getString("key_access_token");
        // Confirms the token works before logout, so a later failure can only come from logout.
        assertTrue(tokenWorks(token));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.bottom_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出当前登录帐号？", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
        // Only the yes button of the confirm dialog logs out. The local token is cleared at once,
        // since the next assertion does not wait.
        dialog.findViewById(R.id.tv_yes).performClick();

        assertEquals("", SPUtils.getInstance().getString("key_access_token"));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(NotPasswordLoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The server may reject the old token later than the local clear, hence the wait.
        waitFor(() -> !tokenWorks(token));
    }

    private boolean tokenWorks(String token) {
        // A working token gets a reply whose JSON carries code 200. Any other reply counts as a
        // token that no longer works.
        return call(token, "/app/my/info", "{}").contains("\"code\":200");
    }
}
