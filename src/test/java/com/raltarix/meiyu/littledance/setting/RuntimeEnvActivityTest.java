/*
 * Exercises RuntimeEnvActivity, which edits the server host kept in SPUtils under run_environment.
 * The field starts at the production host, and a radio button swaps in the staging host. Blank
 * input is refused with a toast and leaves the stored value empty. A saved host is stored with its
 * surrounding spaces trimmed.
 */
package com.raltarix.meiyu.littledance.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RuntimeEnvActivityTest {

    @Test
    public void refusesEmptyInputAndSavesAHost() {
        RuntimeEnvActivity activity = Robolectric.buildActivity(RuntimeEnvActivity.class).setup().get();
        EditText server = activity.findViewById(R.id.et_server);
        assertEquals("api.production.example", server.getText().toString());

        // Input of only spaces counts as empty, so nothing may be written.
        server.setText("   ");
        activity.findViewById(R.id.btn_save).performClick();
        // Idling runs posted work such as the toast before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入服务器IP或域名", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtils.getInstance().getString("run_environment"));

        ((RadioButton) activity.findViewById(R.id.rb_test)).performClick();
        assertEquals("api.staging.example", server.getText().toString());

        // The spaces around the value must be dropped: the stored result is localhost:8080.
        server.setText(" localhost:8080 ");
        activity.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功，请重启APP", ShadowToast.getTextOfLatestToast());
        assertEquals("localhost:8080", SPUtils.getInstance().getString("run_environment"));
    }
}
