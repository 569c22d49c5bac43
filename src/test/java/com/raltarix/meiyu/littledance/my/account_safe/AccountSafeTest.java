/*
 * Covers the account and security screens for user 2001, opened from Settings. Each flow asks the
 * test server for an SMS code, reads it back with lastSmsCode and types it in. Changing the
 * password updates the users row, clears the saved token and starts LauncherActivity. Deleting the
 * account first fails with a wrong code and leaves the row unchanged, then succeeds with the right
 * code. Changing the phone verifies the old number, then a code sent to the new number, and stores
 * that number.
 */
package com.raltarix.meiyu.littledance.my.account_safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.launcher.LauncherActivity;
import com.raltarix.meiyu.littledance.setting.SettingsActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest extends AppTestBase {
    /**
     * User 2001's phone number, which the account screen shows and which receives its codes.
     */
    private static final String PHONE = "13800000002";
    @Before
    public void setUp() {
        signIn(2001);
    }

    /** Settings → 账户与安全, the way a user reaches the account screens. */
    private static AccountSafeActivity openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "账户与安全");
        return next(settings, AccountSafeActivity.class);
    }

    @Test
    public void changePasswordWithAnSmsCode() throws Exception {
        AccountSafeActivity safe = openFromSettings();
        assertTrue(shownTexts(safe).contains(PHONE));
        click(safe, "修改密码");
        AlterPwdActivity alter = next(safe, AlterPwdActivity.class);
        // Submit stays disabled until the code and both password fields are filled in.
        assertFalse(alter.findViewById(R.id.bottom_btn).isEnabled());
        click(alter, "获取验证码");
        // The code arrives after the tap, so the test waits until the server has recorded one for
        // this phone.
        waitFor(() -> mServer.lastSmsCode(PHONE) != null);
        ((EditText) alter.findViewById(R.id.et_verify_code)).setText(mServer.lastSmsCode(PHONE));
        ((EditText) alter.findViewById(R.id.et_pwd)).setText("dance2026");
        ((EditText) alter.findViewById(R.id.et_pwd_twice)).setText("dance2026");
        assertTrue(alter.findViewById(R.id.bottom_btn).isEnabled());
        alter.findViewById(R.id.bottom_btn).performClick();
        waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The users row now holds the new password.
        assertEquals("dance2026", row("users", 2001).get("password"));
        // A password change signs the user out: the token is cleared and the launcher is started.
        assertEquals("", SPUtils.getInstance().getString("key_access_token"));
        assertEquals(LauncherActivity.class.getName(), nextStarted(alter).getComponent().getClassName());
    }

    @Test
    public void logoffAfterAWrongCode() throws Exception {
        AccountSafeActivity safe = openFromSettings();
        click(safe, "注销账号");
        LogoffAccountActivity logoff = next(safe, LogoffAccountActivity.class);
        click(logoff, "获取验证码");
        waitFor(() -> mServer.lastSmsCode(PHONE) != null);
        // The wrong code always differs from the real one: if the real code is 0000 the test types
        // 1111, and otherwise it types 0000.
        String wrong = mServer.lastSmsCode(PHONE).equals("0000") ? "1111" : "0000";
        ((EditText) logoff.findViewById(R.id.et_verify_code)).setText(wrong);
        logoff.findViewById(R.id.bottom_btn).performClick();
        // Confirming takes a second step in a dialog, whose button is found by its text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认注销");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the dialog closes and the screen stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(logoff.isFinishing());
        // The nickname is unchanged, so nothing was deleted on the server.
        assertEquals("张老师", row("users", 2001).get("nickname"));

        ((EditText) logoff.findViewById(R.id.et_verify_code)).setText(mServer.lastSmsCode(PHONE));
        logoff.findViewById(R.id.bottom_btn).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认注销");
        waitFor(() -> "注销账号成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful deletion renames the user to 已注销用户 instead of removing the row, and it
        // clears the token.
        assertEquals("已注销用户", row("users", 2001).get("nickname"));
        assertEquals("", SPUtils.getInstance().getString("key_access_token"));
    }

    @Test
    public void changeThePhoneNumber() throws Exception {
        AccountSafeActivity safe = openFromSettings();
        click(safe, "更换");
        AlterPhoneActivity verify = next(safe, AlterPhoneActivity.class);
        click(verify, "获取验证码");
        waitFor(() -> mServer.lastSmsCode(PHONE) != null);
        ((EditText) verify.findViewById(R.id.et_verify_code)).setText(mServer.lastSmsCode(PHONE));
        // The old number is verified first, and only then does the new-number screen open.
        click(verify, "下一步");

        NewPhoneActivity newPhone = next(verify, NewPhoneActivity.class);
        ((EditText) newPhone.findViewById(R.id.et_phone)).setText("13900000009");
        click(newPhone, "获取验证码");
        waitFor(() -> mServer.lastSmsCode("13900000009") != null);
        ((EditText) newPhone.findViewById(R.id.et_verify_code)).setText(mServer.lastSmsCode("13900000009"));
        // The code sent to the new number must be entered before the change is accepted.
        click(newPhone, "确定");
        waitFor(() -> "修改手机号成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13900000009", row("users", 2001).get("mobile"));
    }
}
