/*
 * Checks two cancellations for user 1001. In MyLoveActivity, one of two favourites is removed
 * until the collects table holds one row for the user and the screen shows one cancel button. In
 * MyReserveActivity, a reservation is cancelled until the plain booking label returns and the
 * reservations table is empty.
 */
package com.raltarix.meiyu.littledance.my.love;

import static org.junit.Assert.assertEquals;

import com.raltarix.meiyu.littledance.AppTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyLoveTest extends AppTestBase {
    @Test
    public void cancelAFavourite() throws Exception {
        signIn(1001);
        MyLoveActivity love = Robolectric.buildActivity(MyLoveActivity.class).setup().get();
        // Waits until both favourites show their cancel buttons before one is clicked.
        waitFor(() -> Collections.frequency(shownTexts(love), "取消收藏") == 2);
        click(love, "取消收藏");
        waitFor(() -> mServer.table("collects").stream().filter(c -> c.get("user_id").equals(1001)).count() == 1);
        assertEquals(1, Collections.frequency(shownTexts(love), "取消收藏"));
    }

    @Test
    public void cancelAReservation() throws Exception {
        signIn(1001);
        MyReserveActivity reserve = Robolectric.buildActivity(MyReserveActivity.class).setup().get();
        waitFor(() -> shownTexts(reserve).contains("线上陪练·芭蕾基础"));
        click(reserve, "取消预约");
        // contains matches whole texts, so this waits for a label that reads exactly 预约, not 取消预约.
        waitFor(() -> shownTexts(reserve).contains("预约"));
        assertEquals(0, mServer.table("reservations").size());
    }
}
