/*
 * Drives the material screens as user 2001. MaterialTopActivity leads to the image viewer, to
 * SystemMaterialActivity for a type, and to the favourites tab. Favouriting and unfavouriting are
 * checked against res_collects and the toasts. The selection flow checks that a choice made in
 * SelectSysMaterialActivity comes back out of SelectMyMaterialActivity as a materialList result.
 * The helpers row, hasText and lists search the view tree by exact text, because recycled rows are
 * found by their content, not by position.
 */
package com.raltarix.meiyu.littledance.my.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.view.CustomSwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MaterialJobsTest extends AppTestBase {
    @Before
    public void setUp() {
        signIn(2001);
    }

    /** The row of a list that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Only children that are currently laid out are searched, so the row must be on screen.
        // Otherwise the AssertionError names the missing text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) return child;
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Matches the whole text of any TextView in the subtree, depth-first, and stops at the first
     * hit.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void favouriteASystemImageAndSeeItInMyMaterials() throws Exception {
        ActivityController<MaterialTopActivity> controller = Robolectric.buildActivity(MaterialTopActivity.class).setup();
        MaterialTopActivity top = controller.get();
        waitFor(() -> shownTexts(top).contains("芭蕾五个脚位"));
        assertTrue(shownTexts(top).containsAll(java.util.Arrays.asList("图片素材", "音乐素材", "视频素材", "考级音乐", "芭蕾小跳示范")));

        ((ViewGroup) top.findViewById(R.id.grid_view)).getChildAt(0).findViewById(R.id.iv_cover).performClick();
        Intent viewer = shadowOf(top).getNextStartedActivity();
        assertEquals(com.raltarix.meiyu.littledance.homework.ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("image_url").endsWith("/media/ballet_feet.png"));

        top.findViewById(R.id.tv_more).performClick();
        Intent more = shadowOf(top).getNextStartedActivity();
        // The image section's more link passes type 1.
        assertEquals(1, more.getIntExtra("type", 0));
        ActivityController<SystemMaterialActivity> imagesController = Robolectric.buildActivity(SystemMaterialActivity.class, more).setup();
        SystemMaterialActivity images = imagesController.get();
        waitFor(() -> shownTexts(images).contains("芭蕾五个脚位"));
        // turning the phone keeps the screen and its pages
        imagesController.configurationChange(landscape(images));
        // assertSame shows the controller kept the same activity instead of recreating it.
        assertSame(images, imagesController.get());
        assertTrue(shownTexts(images).containsAll(java.util.Arrays.asList("图片", "舞姿图片", "民族舞手位")));

        row(images.findViewById(R.id.rv_material), "芭蕾五个脚位").findViewById(R.id.iv_love).performClick();
        waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite must be stored as res_id 4 for user 2001.
        assertTrue(mServer.table("res_collects").stream()
                .anyMatch(c -> c.get("user_id").equals(2001) && c.get("res_id").equals(4)));
        // The list screen is finished before the test returns to the top screen.
        images.finish();

        click(top, "我的收藏");
        waitFor(() -> shownTexts(top).contains("芭蕾五个脚位"));
        // Here the activity may be recreated, so controller.get() is read again for the check.
        controller.configurationChange(landscape(top));
        assertTrue(shownTexts(controller.get()).contains("芭蕾五个脚位"));
        controller.destroy();
    }

    @Test
    public void pickerReturnsTheChosenMaterialsToItsCaller() throws Exception {
        SelectMyMaterialActivity mine = Robolectric.buildActivity(SelectMyMaterialActivity.class).setup().get();
        // The music tab is opened first, and its list must offer a 查看更多 link.
        click(mine, "音乐");
        waitFor(() -> shownTexts(mine).contains("一级考级曲·小天鹅"));
        assertTrue(shownTexts(mine).contains("查看更多"));

        click(mine, "图片");
        click(mine, "查看更多");
        // The system picker is started for a result with type 1, after the tab switches to images.
        Intent more = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(1, more.getIntExtra("type", 0));
        SelectSysMaterialActivity system = Robolectric.buildActivity(SelectSysMaterialActivity.class, more).setup().get();
        waitFor(() -> shownTexts(system).contains("芭蕾五个脚位"));
        // The confirm button stays disabled until at least one item is selected.
        assertTrue(!system.findViewById(R.id.tv_btn_right).isEnabled());
        row(system.findViewById(R.id.rv_material), "芭蕾五个脚位").findViewById(R.id.iv_select).performClick();
        assertTrue(system.findViewById(R.id.tv_btn_right).isEnabled());
        click(system, "确认");
        assertTrue(system.isFinishing());

        // The picker's result is delivered as RESULT_CANCELED with no intent. mine still finishes
        // with RESULT_OK and the chosen material, so the choice reaches it by another route than
        // that result intent.
        shadowOf(mine).receiveResult(more, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(mine.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(mine).getResultCode());
        // materialList holds the chosen MaterialInfo objects as a Serializable list.
        java.util.List<?> list = (java.util.List<?>) shadowOf(mine).getResultIntent().getSerializableExtra("materialList");
        assertEquals(1, list.size());
        assertEquals("芭蕾五个脚位", ((com.raltarix.meiyu.littledance.my.model.MaterialInfo) list.get(0)).getOrigin_name());
    }

    @Test
    public void browsesMusicByCategoryPlaysAndUnfavourites() throws Exception {
        ActivityController<MaterialTopActivity> controller = Robolectric.buildActivity(MaterialTopActivity.class).setup();
        MaterialTopActivity top = controller.get();
        waitFor(() -> shownTexts(top).contains("基本功音乐"));
        click(top, "基本功音乐");
        Intent music = shadowOf(top).getNextStartedActivity();
        // The top screen is destroyed once the music intent is captured. The list screen is then
        // built on its own.
        controller.destroy();
        assertEquals(3, music.getIntExtra("type", 0));
        // The category's musicTypeId, 2, travels with type 3.
        assertEquals(2, music.getIntExtra("musicTypeId", -1));

        SystemMaterialActivity activity = Robolectric.buildActivity(SystemMaterialActivity.class, music).setup().get();
        CustomSwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // Each wait also requires the swipe layout to stop refreshing, so the list is final for
        // the selected tab.
        waitFor(() -> shownTexts(activity).contains("把杆练习曲") && !swipe.isRefreshing());
        assertTrue(shownTexts(activity).containsAll(java.util.Arrays.asList("音乐", "考级音乐", "基本功音乐")));
        // The level tabs only appear after 考级音乐 is chosen.
        assertTrue(!shownTexts(activity).contains("二级"));

        click(activity, "考级音乐");
        waitFor(() -> shownTexts(activity).contains("一级考级曲·小天鹅") && !swipe.isRefreshing());
        assertTrue(shownTexts(activity).containsAll(java.util.Arrays.asList("一级", "二级")));
        click(activity, "二级");
        waitFor(() -> shownTexts(activity).contains("二级考级曲·春晓") && !swipe.isRefreshing());
        click(activity, "一级");
        waitFor(() -> shownTexts(activity).contains("一级考级曲·小天鹅") && !swipe.isRefreshing());

        RecyclerView list = activity.findViewById(R.id.rv_material);
        row(list, "一级考级曲·小天鹅").findViewById(R.id.iv_play).performClick();
        // Idling runs the transaction that adds the musicPlay fragment, which is then looked up by
        // tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("musicPlay").isAdded());

        row(list, "一级考级曲·小天鹅").findViewById(R.id.iv_love).performClick();
        waitFor(() -> "已取消收藏！".equals(ShadowToast.getTextOfLatestToast()));
        // Unfavouriting the last remaining entry must leave res_collects empty.
        assertTrue(mServer.table("res_collects").isEmpty());
    }

    @Test
    public void myMusicRowFollowsThePlayerBroadcasts() throws Exception {
        ActivityController<MaterialTopActivity> controller = Robolectric.buildActivity(MaterialTopActivity.class).setup();
        MaterialTopActivity top = controller.get();
        click(top, "我的收藏");
        click(top, "音乐");
        waitFor(() -> shownTexts(top).contains("一级考级曲·小天鹅"));
        // The page holding tag_audio is two parents up. Every RecyclerView in it is searched for
        // the row.
        ViewGroup page = (ViewGroup) top.findViewById(R.id.tag_audio).getParent().getParent();
        android.widget.ImageView play = null;
        for (RecyclerView list : lists(page)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), "一级考级曲·小天鹅")) play = list.getChildAt(i).findViewById(R.id.iv_play);
            }
        }
        final android.widget.ImageView icon = play;
        // The play icon starts as material_play, identified by the resource id its drawable was
        // created from.
        assertEquals(R.drawable.material_play, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Broadcasts carrying resId 1 switch the row's icon away from material_play and back
        // again, with no player running.
        top.sendBroadcast(new Intent("com_raltarix_meiyu_littledance_media_play_start").putExtra("resId", 1));
        waitFor(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.material_play);
        top.sendBroadcast(new Intent("com_raltarix_meiyu_littledance_media_pause").putExtra("resId", 1));
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.material_play);
        controller.destroy();
    }

    /**
     * Collects every RecyclerView in the subtree, including v itself, depth-first.
     */
    private static java.util.List<RecyclerView> lists(View v) {
        java.util.List<RecyclerView> out = new java.util.ArrayList<>();
        if (v instanceof RecyclerView) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(lists(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
