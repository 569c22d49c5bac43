/*
 * Signs in as user 1005 and switches the main screen to the discover tab. It finds the article
 * list inside FoundFragment's child ArticleFragment and checks that the list holds every row of
 * the server's articles table with no further page. Opening the first article must show its view
 * count and like count. Liking raises the count on screen and on the server; favoriting twice
 * returns collect_count to where it started. With the token set to "expired", a like shows 点赞失败
 * and leaves the count and the article layout as they were.
 */
package com.raltarix.meiyu.littledance.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.raltarix.meiyu.littledance.AppTestBase;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.home.MainActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends AppTestBase {

    @Test
    public void discoverTabListsArticlesAndOpensOne() {
        signIn(1005);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_found).performClick();
        // The search is repeated inside waitFor, with a fresh layout each time, because the
        // fragment and its rows appear only after the tab click; it yields the list once at least
        // three rows are attached.
        RecyclerView list = waitFor(() -> {
            layout(main.getWindow().getDecorView());
            // The article list is two managers deep: a FoundFragment in the activity's manager,
            // and an ArticleFragment in that fragment's child manager.
            Fragment articles = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof FoundFragment).flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                    .filter(f -> f instanceof ArticleFragment).findFirst().orElse(null);
            RecyclerView v = articles == null ? null : articles.getView().findViewById(R.id.recycler_view);
            return v != null && v.getChildCount() >= 3 ? v : null;
        });
        int articles = mServer.table("articles").size();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(articles, adapter.getData().size());
        // one page holds them all, so loading more ends the list
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());
        View first = list.getChildAt(0);
        String title = text(first, R.id.tv_title);
        // getChildAt(articles - 1) needs every row attached at once; the last row must hide its
        // separator line.
        assertEquals(View.GONE, list.getChildAt(articles - 1).findViewById(R.id.line_separator).getVisibility());

        first.performClick();
        Intent read = nextStarted(main);
        // Robolectric only records the intent, so the test starts the article screen itself from
        // it.
        ReadArticleActivity article = start(ReadArticleActivity.class, read);
        int id = read.getIntExtra("articleId", 0);
        Map<String, Object> before = row("articles", id);
        assertEquals(before.get("title"), title);
        // The server's view_count is read again on each poll, so any increase caused by opening
        // the article is included in the expected text.
        waitFor(() -> text(article, R.id.tv_reading).equals(String.valueOf(row("articles", id).get("view_count"))));
        int likes = ((Number) before.get("like_count")).intValue();
        assertEquals(String.valueOf(likes), text(article, R.id.tv_zan));

        article.findViewById(R.id.tv_zan).performClick();
        waitFor(() -> text(article, R.id.tv_zan).equals(String.valueOf(likes + 1)));
        assertEquals(likes + 1, ((Number) row("articles", id).get("like_count")).intValue());
        int favs = ((Number) before.get("collect_count")).intValue();
        article.findViewById(R.id.tv_favorite).performClick();
        waitFor(() -> text(article, R.id.tv_favorite).equals(String.valueOf(favs + 1)));
        article.findViewById(R.id.tv_favorite).performClick();
        waitFor(() -> text(article, R.id.tv_favorite).equals(String.valueOf(favs)));
        // Favoriting then unfavoriting must leave the server count unchanged, not only the label.
        assertEquals(favs, ((Number) row("articles", id).get("collect_count")).intValue());

        // a refused request leaves the count as it was
        SPUtils.getInstance().put("key_access_token", "expired");
        article.findViewById(R.id.tv_zan).performClick();
        waitFor(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(likes + 1), text(article, R.id.tv_zan));
        // The article layout must stay on screen after the refused request.
        assertTrue(article.findViewById(R.id.linearLayout).isShown());
    }
}
