package com.raltarix.meiyu.littledance.homework.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.HomeworkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoHomeworkMediaTest extends HomeworkTestBase {

    @Test
    public void studentAnswersWithTwoPhotosOnly() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(1005);
        StuHomeworkListActivity list = start(StuHomeworkListActivity.class, new Intent());
        waitFor(() -> texts(row(list, R.id.recycler_view, 0)).contains("练习芭蕾基本手位"));
        row(list, R.id.recycler_view, 0).findViewById(R.id.tv_do_hmwk).performClick();
        DoHomeworkActivity doHmwk = next(list, DoHomeworkActivity.class);

        pick(doHmwk, photo("b", "21.png", 0xff3366));
        pick(doHmwk, photo("a", "1.png", 0x33ff66));
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) doHmwk.findViewById(R.id.rv_medialist)).getAdapter().getItemCount() == 3);

        doHmwk.findViewById(R.id.btn_sure).performClick();
        waitFor(doHmwk::isFinishing);
        List<Map<String, Object>> submits = server.table("zy_submits");
        Map<String, Object> added = submits.get(submits.size() - 1);
        assertEquals("", added.get("content"));
        assertEquals(2, ((List<?>) added.get("files")).size());
    }
}
