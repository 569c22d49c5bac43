/*
 * Checks ShareActivity for user 1001. The header must show the profile line and today's stats.
 * Switching to the month tab must show exactly what the shareLearnData endpoint returns for type
 * month, which monthData fetches directly to get the expected values. Sharing to QQ must end in an
 * error toast.
 */
package com.raltarix.meiyu.littledance.my.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends AppTestBase {
    @Before
    public void setUp() {
        signIn(1001);
    }

    private JsonObject monthData() {
        // Uses the token stored by sign-in, so the reply is for the same account the screen shows.
        // Only the data object of the JSON reply is returned.
        String answer = call(SPUtils.getInstance().getString("key_access_token"), "/app/user/shareLearnData", "{\"type\":\"month\"}");
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
    }

    @Test
    public void showsTheMonthStatsAndSharesTheCard() throws Exception {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertTrue(shownTexts(activity).containsAll(java.util.Arrays.asList("分享练习", "林小雨",
                "2026-03-01 10:00:00加入@卓小舞", "今日练习")));
        TextView time = activity.findViewById(R.id.tv_exercise_info_time);
        // Waits for the first time range to be filled, so the initial load is done before the tab
        // changes.
        waitFor(() -> time.getText().length() > 0);

        activity.findViewById(R.id.rb_month).performClick();
        JsonObject month = monthData();
        // Matching between_time shows that the month reply, not the earlier one, is now bound to
        // the views. Only after that are minutes and class_count compared.
        waitFor(() -> month.get("between_time").getAsString().equals(time.getText().toString()));
        assertEquals("本月练习", ((TextView) activity.findViewById(R.id.tv_exercise_info_title)).getText().toString());
        assertEquals(month.get("minutes").getAsString(),
                ((TextView) activity.findViewById(R.id.tv_exercise_minute)).getText().toString());
        assertEquals(month.get("class_count").getAsString(),
                ((TextView) activity.findViewById(R.id.tv_subscribe_lesson)).getText().toString());

        click(activity, "QQ好友");
        // QQ is not installed under Robolectric, so the share path must end in this error toast.
        waitFor(() -> "分享出错了：未安装QQ".equals(ShadowToast.getTextOfLatestToast()));
    }
}
