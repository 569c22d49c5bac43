/*
 * Checks the exercise page of the main screen as user 1005. Tapping 考级 and 基本功 moves the inner
 * ViewPager to pages 1 and 0, and styles the selected label bold in the title color and the other
 * in the normal color. Once the banner holds as many items as the server's banners table,
 * tapBanner taps items 1, 2 and 3. Each must open its target: an activity page with id 1, video
 * lesson 4, and a web page whose URL ends with the follow-us page.
 */
package com.raltarix.meiyu.littledance.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.exercise.details.video.VideoDetailActivity;
import com.raltarix.meiyu.littledance.live.ActiveActivity;
import com.raltarix.meiyu.littledance.web_page.WebActivity;
import com.youth.banner.Banner;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends AppTestBase {

    /** Swipes the banner to the given item and taps it; returns the screen it asks for. */
    private static Intent tapBanner(MainActivity main, Banner<?, ?> banner, int item) {
        // Passing false skips the scroll animation so the new position is current at once; the
        // position passed is the item index plus one.
        banner.setCurrentItem(item + 1, false);
        View page = waitFor(() -> {
            layout(main.getWindow().getDecorView());
            // ViewPager2 keeps its pages in an inner RecyclerView as its first child; the holder
            // at the current position is the shown page, and it is null until layout has bound it.
            RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
            RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(banner.getCurrentItem());
            return holder == null ? null : holder.itemView;
        });
        page.performClick();
        // The tap only records the started intent, so the next started intent from main is what
        // the banner asked for.
        return nextStarted(main);
    }

    @Test
    public void exerciseTabSwitchesPagesAndBannersOpenTheirTargets() {
        signIn(1005);
        MainActivity main = start(MainActivity.class, new Intent());
        TextView basics = main.findViewById(R.id.tv_jbgong);
        TextView grading = main.findViewById(R.id.tv_kaoji);
        // The activity's own R.id.view_pager is the main tab pager, so the search starts from the
        // labels' grandparent to reach the exercise page's pager.
        ViewPager pages = ((View) basics.getParent().getParent()).findViewById(R.id.view_pager);
        grading.performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(Typeface.BOLD, grading.getTypeface().getStyle());
        assertEquals(main.getColor(R.color.titleNormalTextColor), grading.getCurrentTextColor());
        assertEquals(main.getColor(R.color.normalTextColor), basics.getCurrentTextColor());
        basics.performClick();
        assertEquals(0, pages.getCurrentItem());
        assertEquals(main.getColor(R.color.titleNormalTextColor), basics.getCurrentTextColor());

        List<Map<String, Object>> banners = mServer.table("banners");
        Banner<?, ?> banner = waitFor(() -> {
            Banner<?, ?> b = main.findViewById(R.id.banner);
            // Waits until the banner has loaded every server entry, so items 1 to 3 exist before
            // they are tapped.
            return b != null && b.getRealCount() == banners.size() ? b : null;
        });
        Intent contest = tapBanner(main, banner, 1);
        assertEquals(ActiveActivity.class.getName(), contest.getComponent().getClassName());
        assertEquals(1, contest.getIntExtra("id", 0));
        Intent video = tapBanner(main, banner, 2);
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(4, video.getIntExtra("lessonId", 0));
        Intent link = tapBanner(main, banner, 3);
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("url").endsWith("/h5/app/follow_us.html"));
    }
}
