package com.raltarix.meiyu.littledance.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.widget.EditText;

import com.raltarix.meiyu.littledance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    @Test
    public void passwordScreenChecksInputTogglesTheEyeAndSwitchesBack() {
        NotPasswordLoginActivity sms = Robolectric.buildActivity(NotPasswordLoginActivity.class).setup().get();
        sms.findViewById(R.id.tv_to_pwd_login).performClick();
        assertTrue(sms.isFinishing());
        PasswordLoginActivity pwd = Robolectric.buildActivity(PasswordLoginActivity.class,
                shadowOf(sms).getNextStartedActivity()).setup().get();

        EditText phone = pwd.findViewById(R.id.et_phone);
        EditText password = pwd.findViewById(R.id.et_password);
        phone.setText("13800000002");
        password.setText("   ");
        assertFalse(pwd.findViewById(R.id.btn_sure).isEnabled());
        password.setText("a123456");
        assertTrue(pwd.findViewById(R.id.btn_sure).isEnabled());
        phone.setText("1380000000");
        assertFalse(pwd.findViewById(R.id.btn_sure).isEnabled());
        phone.setText("13800000002");
        pwd.findViewById(R.id.btn_sure).performClick();
        assertEquals("请阅读《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());

        pwd.findViewById(R.id.iv_eyes).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        pwd.findViewById(R.id.iv_eyes).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        pwd.findViewById(R.id.tv_to_sms_login).performClick();
        assertTrue(pwd.isFinishing());
        assertEquals(NotPasswordLoginActivity.class.getName(),
                shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
    }
}
