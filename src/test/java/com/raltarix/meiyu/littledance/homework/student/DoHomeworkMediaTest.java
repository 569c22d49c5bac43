package com.raltarix.meiyu.littledance.homework.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.HomeworkTestBase;
import com.raltarix.meiyu.littledance.view.MediaSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoHomeworkMediaTest extends HomeworkTestBase {

    private static File photo(String dir, String name, int rgb) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), dir + "/" + name);
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, rgb);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Taps the add tile, picks "from album" and returns the chosen file the way the gallery does. */
    private static void pick(DoHomeworkActivity activity, File file) {
        int tiles = ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.rv_medialist)).getAdapter().getItemCount();
        row(activity, R.id.rv_medialist, tiles - 1).performClick();
        MediaSelectDialog[] dialog = new MediaSelectDialog[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MediaSelectDialog && f.getView() != null) dialog[0] = (MediaSelectDialog) f;
            }
            return dialog[0] != null;
        });
        ((ListView) dialog[0].getView().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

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
