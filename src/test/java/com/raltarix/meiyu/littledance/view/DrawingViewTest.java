/*
 * Drives the image editor end to end under Robolectric with native graphics, so the edited bitmap
 * has real pixels to read back. A 200x100 white PNG is written to app storage and its path is
 * passed as the "url" extra to ImageEditorActivity. The test then picks blue from the colour
 * popup, drags a horizontal stroke across the drawing view, checks the pixels, and undoes the
 * stroke.
 */
package com.raltarix.meiyu.littledance.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.homework.ImageEditorActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewTest {

    /**
     * Builds a single-pointer event with equal down and event times and zero meta state, and sends
     * it through the normal dispatch path before returning it to the pool. A gesture therefore
     * needs separate DOWN, MOVE and UP calls in that order.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void drawsAStrokeInThePickedColourAndUndoesIt() throws Exception {
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File src = new File(RuntimeEnvironment.getApplication().getFilesDir(), "src.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("url", src.getPath());
        ImageEditorActivity activity = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
        DrawingView drawing = activity.findViewById(R.id.drawingView);
        View undo = activity.findViewById(R.id.btnUndo);

        // The colour button shows a PopupWindow, and the application shadow returns the latest one
        // so a swatch inside it can be clicked. Picking a swatch must both set the pen colour and
        // dismiss the popup.
        activity.findViewById(R.id.btnColor).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.clrBlue).performClick();
        assertEquals(Color.BLUE, drawing.getPenColor());
        assertFalse(popup.isShowing());

        // the picture is fitted into the middle of the view (1:1 before the view has a size)
        int w = drawing.getWidth(), h = drawing.getHeight();
        // With no layout yet (w is 0), scale is 1 and the offsets are 0, so view points equal
        // bitmap points. For a 400x400 view, scale = min(2, 4) = 2, the picture is drawn at
        // 400x200 and dy = (400 - 200) / 2 = 100.
        float scale = w == 0 ? 1 : Math.min(w / 200f, h / 100f);
        float dx = w == 0 ? 0 : (w - 200 * scale) / 2, dy = w == 0 ? 0 : (h - 100 * scale) / 2;
        // The stroke runs along bitmap row 50 from x=20 to x=180, mapped into view coordinates
        // with the same scale and offsets.
        touch(drawing, MotionEvent.ACTION_DOWN, dx + 20 * scale, dy + 50 * scale);
        touch(drawing, MotionEvent.ACTION_MOVE, dx + 100 * scale, dy + 50 * scale);
        touch(drawing, MotionEvent.ACTION_UP, dx + 180 * scale, dy + 50 * scale);
        assertTrue(drawing.canUndo());
        assertTrue(undo.isEnabled());

        // The result keeps the picture's own 200 px width rather than the view's size. Pixel
        // (60,50) lies on the stroke, and (60,10) is 40 rows above it, so it must stay white.
        Bitmap result = drawing.getImageBitmap();
        assertEquals(200, result.getWidth());
        assertEquals(Color.BLUE, result.getPixel(60, 50));
        assertEquals(Color.WHITE, result.getPixel(60, 10));

        // Undoing the only stroke empties the history, so canUndo and the button's enabled state
        // both turn false and the stroked pixel is white again.
        undo.performClick();
        assertFalse(drawing.canUndo());
        assertFalse(undo.isEnabled());
        assertEquals(Color.WHITE, drawing.getImageBitmap().getPixel(60, 50));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
