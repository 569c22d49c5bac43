package com.raltarix.meiyu.littledance.my.love;

import static com.raltarix.meiyu.littledance.my.MyServer.click;
import static com.raltarix.meiyu.littledance.my.MyServer.texts;
import static com.raltarix.meiyu.littledance.my.MyServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.raltarix.meiyu.littledance.my.MyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MyLoveTest {
    private AppServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void cancelAFavourite() throws Exception {
        mServer = MyServer.startSignedIn(1001);
        MyLoveActivity love = Robolectric.buildActivity(MyLoveActivity.class).setup().get();
        waitFor(() -> Collections.frequency(texts(love), "取消收藏") == 2);
        click(love, "取消收藏");
        waitFor(() -> mServer.table("collects").stream().filter(c -> c.get("user_id").equals(1001)).count() == 1);
        assertEquals(1, Collections.frequency(texts(love), "取消收藏"));
    }

    @Test
    public void cancelAReservation() throws Exception {
        mServer = MyServer.startSignedIn(1001);
        MyReserveActivity reserve = Robolectric.buildActivity(MyReserveActivity.class).setup().get();
        waitFor(() -> texts(reserve).contains("线上陪练·芭蕾基础"));
        click(reserve, "取消预约");
        waitFor(() -> texts(reserve).contains("预约"));
        assertEquals(0, mServer.table("reservations").size());
    }
}
