/*
 * Drives password login in Robolectric. The SMS login screen's 密码登录 link opens the password
 * screen. logIn fills in phone and password, ticks the agreement box and taps confirm.
 * assertSignedInAs checks that MainActivity was started, that the login screen finished and that
 * the stored profile holds the expected nickname. The tests cover a plain account, an account with
 * two identities that first passes through UserIdentityActivity, and the screen's input checks, a
 * refused password, the visibility toggle and the link back to SMS login.
 */
package com.raltarix.meiyu.littledance.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.home.MainActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest extends AppTestBase {

    /** The password screen, reached from the SMS login screen's 密码登录. */
    private static PasswordLoginActivity openPasswordLogin() {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        NotPasswordLoginActivity sms = Robolectric.buildActivity(NotPasswordLoginActivity.class).setup().get();
        sms.findViewById(R.id.tv_to_pwd_login).performClick();
        // The switch to password login finishes the SMS screen instead of stacking the new screen
        // on top of it.
        assertTrue(sms.isFinishing());
        return next(sms, PasswordLoginActivity.class);
    }

    private static PasswordLoginActivity logIn(String phone, String password) {
        PasswordLoginActivity pwd = openPasswordLogin();
        ((EditText) pwd.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) pwd.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) pwd.findViewById(R.id.tv_protocol)).setChecked(true);
        // The agreement box is ticked before the click. Without it the click only shows the
        // agreement reminder, as the third test checks.
        pwd.findViewById(R.id.btn_sure).performClick();
        return pwd;
    }

    private static void assertSignedInAs(PasswordLoginActivity pwd, String nickname) {
        Intent main = nextStarted(pwd);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(pwd.isFinishing());
        // The signed-in profile is stored under key_myself_info, so a nickname match shows which
        // account or identity was saved.
        assertTrue(SPUtils.getInstance().getString("key_myself_info").contains(nickname));
    }

    @Test
    public void passwordLogsInToTheMainScreen() {
        assertSignedInAs(logIn("13800000005", "a123456"), "赵小舟");
    }

    @Test
    public void accountWithBothIdentitiesSignsInAsTheChosenOne() {
        // This number holds both identities, so the login screen starts the identity picker first
        // instead of the main screen.
        PasswordLoginActivity pwd = logIn("13800000004", "a123456");
        Intent identityIntent = nextStarted(pwd);
        UserIdentityActivity identity = start(UserIdentityActivity.class, identityIntent);
        identity.findViewById(R.id.rb_teacher).performClick();
        identity.findViewById(R.id.btn_next).performClick();
        // A child activity's result is not passed back on its own here, so the picker's result
        // code and intent are handed to the login screen by hand.
        shadowOf(pwd).receiveResult(identityIntent, shadowOf(identity).getResultCode(), shadowOf(identity).getResultIntent());
        // The teacher button was chosen, so the saved profile must be the teacher one.
        assertSignedInAs(pwd, "陈老师");
    }

    @Test
    public void passwordScreenChecksInputTogglesTheEyeAndSwitchesBack() {
        PasswordLoginActivity pwd = openPasswordLogin();
        EditText phone = pwd.findViewById(R.id.et_phone);
        EditText password = pwd.findViewById(R.id.et_password);
        phone.setText("13800000002");
        // A password made only of spaces counts as empty, so the button stays disabled.
        password.setText("   ");
        assertFalse(pwd.findViewById(R.id.btn_sure).isEnabled());
        password.setText("a123456");
        assertTrue(pwd.findViewById(R.id.btn_sure).isEnabled());
        // Ten digits are one short of the eleven-digit number, so the button turns off again.
        phone.setText("1380000000");
        assertFalse(pwd.findViewById(R.id.btn_sure).isEnabled());
        phone.setText("13800000002");
        // With valid input but the agreement box unticked, the click only toasts the reminder and
        // sends nothing.
        pwd.findViewById(R.id.btn_sure).performClick();
        assertEquals("请阅读《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());

        // a wrong password: the server's refusal, and the loading view is gone
        password.setText("b123456");
        ((CheckBox) pwd.findViewById(R.id.tv_protocol)).setChecked(true);
        pwd.findViewById(R.id.btn_sure).performClick();
        // A loading dialog is shown while the login request is out.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The refusal arrives later than the click, so the test waits for its toast before
        // checking the dialog and the screen.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(pwd.isFinishing());
        // A failed login saves no token. The empty default makes a missing key read the same as an
        // empty value.
        assertEquals("", SPUtils.getInstance().getString("key_access_token", ""));

        pwd.findViewById(R.id.iv_eyes).performClick();
        // The eye switches the field to plain text, and a second tap restores the masked password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        pwd.findViewById(R.id.iv_eyes).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // Going back to SMS login finishes this screen and starts the SMS screen again.
        pwd.findViewById(R.id.tv_to_sms_login).performClick();
        assertTrue(pwd.isFinishing());
        assertEquals(NotPasswordLoginActivity.class.getName(), nextStarted(pwd).getComponent().getClassName());
    }
}
