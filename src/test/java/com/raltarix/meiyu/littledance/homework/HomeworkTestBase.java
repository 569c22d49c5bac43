package com.raltarix.meiyu.littledance.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.ListView;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.student.DoHomeworkActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.view.MediaSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.AppServer;

/** Starts the server stand-in, signs users in the way the app stores it and drives screens. */
public abstract class HomeworkTestBase {
    protected AppServer server;

    @Before
    public void startServer() {
        server = AppServer.start();
        System.setProperty("cos.endpoint", server.getCosEndpoint());
        SPUtils.getInstance().put("run_environment", server.getHostPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void signIn(int userId) {
        SPUtils.getInstance().put("key_access_token", server.tokenFor(userId));
        for (Map<String, Object> u : server.table("users")) {
            if (((Number) u.get("id")).intValue() == userId) {
                SPUtils.getInstance().put("key_myself_info", new Gson().toJson(u));
            }
        }
    }

    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    /** Starts the screen the given activity asked for last, with the extras it passed. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return start(cls, intent);
    }

    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    protected static View row(Activity activity, int listId, int position) {
        layout(activity.getWindow().getDecorView());
        RecyclerView rv = activity.findViewById(listId);
        RecyclerView.ViewHolder holder = rv == null ? null : rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Every visible text under the view, in order. */
    protected static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static File photo(String dir, String name, int rgb) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), dir + "/" + name);
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, rgb);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Taps the add tile and the dialog's menu row; returns the screen the row asked for. */
    protected static Intent menu(DoHomeworkActivity activity, int item) {
        int tiles = ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.rv_medialist)).getAdapter().getItemCount();
        row(activity, R.id.rv_medialist, tiles - 1).performClick();
        MediaSelectDialog[] dialog = new MediaSelectDialog[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MediaSelectDialog && f.getView() != null) dialog[0] = (MediaSelectDialog) f;
            }
            return dialog[0] != null;
        });
        ((ListView) dialog[0].getView().findViewById(R.id.list_view)).performItemClick(null, item, 0);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Picks "from album" (row 0, images; row 1, videos) and returns the chosen file the way the gallery does. */
    protected static void pick(DoHomeworkActivity activity, int item, File file) {
        Intent picker = menu(activity, item);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void pick(DoHomeworkActivity activity, File file) {
        pick(activity, 0, file);
    }
}
