package com.raltarix.meiyu.littledance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.raltarix.meiyu.littledance.homework.student.DoHomeworkActivity;
import com.raltarix.meiyu.littledance.homework.student.StuHomeworkListActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.view.MediaSelectDialog;
import com.zhouyou.http.request.PostRequest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import server.AppServer;

/** Starts the server stand-in with the app pointed at it, signs users in the way the app stores it and drives screens. */
public abstract class AppTestBase {
    protected AppServer mServer;

    @Before
    public void startServer() {
        mServer = AppServer.start();
        System.setProperty("cos.endpoint", mServer.getCosEndpoint());
        SPUtils.getInstance().put("run_environment", mServer.getHostPort());
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Signs the user in the way the login stores it: the token and the profile the server gives. */
    protected void signIn(int userId) {
        String token = mServer.tokenFor(userId);
        SPUtils.getInstance().put("key_access_token", token);
        String info = JsonParser.parseString(call(token, "/app/my/info", "{}")).getAsJsonObject().get("data").toString();
        SPUtils.getInstance().put("key_myself_info", info);
    }

    /** Calls the server stand-in with this token and a JSON body, as another device would; returns its answer. */
    protected String call(String token, String path, String json) {
        Request request = new Request.Builder().url("http://" + mServer.getHostPort() + path).header("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected Map<String, Object> row(String table, int id) {
        for (Map<String, Object> r : mServer.table(table)) {
            if (((Number) r.get("id")).intValue() == id) {
                return r;
            }
        }
        return null;
    }

    /** Runs the main looper (and its delayed messages) until the value appears (not null, not false); fails after 15 s. */
    public static <T> T waitFor(Supplier<T> value) {
        long deadline = System.currentTimeMillis() + 15_000;
        T result = value.get();
        while (result == null || Boolean.FALSE.equals(result)) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            result = value.get();
        }
        return result;
    }

    /** Waits until the server stand-in has answered this path so many times and the app has taken in every answer. */
    protected void waitForAnswers(String path, int times) {
        waitFor(() -> mServer.answered(path) >= times);
        waitFor(() -> appCallsInFlight() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int appCallsInFlight() {
        try {
            Field client = PostRequest.class.getDeclaredField("sClient");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen the activity (or the app's context on its behalf) starts. */
    public static Intent nextStarted(Activity activity) {
        return waitFor(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        });
    }

    /** Starts the screen the given activity asked for last, with the extras it passed. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    /** The activity's configuration with the phone turned to landscape. */
    protected static Configuration landscape(Activity activity) {
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return turned;
    }

    /** Lays the screen out at phone size, so lists make their rows. */
    public static void layout(View root) {
        layout(root, 1920);
    }

    private static void layout(View root, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    public static View row(Activity activity, int listId, int position) {
        layout(activity.getWindow().getDecorView());
        RecyclerView rv = activity.findViewById(listId);
        RecyclerView.ViewHolder holder = rv == null ? null : rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Every visible text under the view, in order, each followed by "|". */
    protected static String texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v != null) collect(v, texts, null);
        StringBuilder sb = new StringBuilder();
        for (String t : texts) sb.append(t).append('|');
        return sb.toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts of the shown TextViews, after a layout of the whole screen. */
    public static List<String> shownTexts(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    public static List<String> shownTexts(View root) {
        layout(root, 2400);
        List<String> texts = new ArrayList<>();
        collect(root, texts, null);
        return texts;
    }

    /** Clicks the shown view with this text, or the row around it that takes the click. */
    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static void click(View root, String text) {
        shownTexts(root);
        List<View> found = new ArrayList<>();
        collect(root, new ArrayList<>(), v -> {
            if (text.equals(((TextView) v).getText().toString())) found.add(v);
        });
        assertTrue("no view shows " + text, !found.isEmpty());
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void collect(View v, List<String> texts, Consumer<View> onText) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
            if (onText != null) onText.accept(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, onText);
            }
        }
    }

    /** 手机的前后摄像头和后摄像头的高清录制参数 */
    public static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamcorderProfile.addProfile(0, 5,
                ShadowCamcorderProfile.createProfile(0, 5, 2, 2, 3000000, 30, 1280, 720, 3, 96000, 44100, 2));
    }

    /** Runs a program (ffmpeg, ffprobe) to its end and returns what it printed; fails when it fails. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    protected static File photo(String dir, String name, int rgb) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), dir + "/" + name);
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, rgb);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Signs in as the student 赵小舟 and opens the homework list, its first row 练习芭蕾基本手位. */
    protected StuHomeworkListActivity studentHomeworkList() {
        signIn(1005);
        StuHomeworkListActivity list = start(StuHomeworkListActivity.class, new Intent());
        waitFor(() -> texts(row(list, R.id.recycler_view, 0)).contains("练习芭蕾基本手位"));
        return list;
    }

    /** Taps the add tile and the dialog's menu row; returns the screen the row asked for. */
    protected static Intent menu(DoHomeworkActivity activity, int item) {
        int tiles = ((RecyclerView) activity.findViewById(R.id.rv_medialist)).getAdapter().getItemCount();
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void pick(DoHomeworkActivity activity, File file) {
        pick(activity, 0, file);
    }
}
