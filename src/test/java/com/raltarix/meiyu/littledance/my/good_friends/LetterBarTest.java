/*
 * Checks LetterBar's touch callback on a bar measured and laid out by hand at 40 x 270 px. The
 * listener receives a pressed flag and the letter under the finger, but only when the letter
 * changes during a move. On release it is called once more with false.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterBarTest {
    @Test
    public void reportsTheLetterUnderTheFinger() {
        LetterBar bar = new LetterBar(RuntimeEnvironment.getApplication(), null);
        // The bar is not attached to a window, so measure and layout are called directly to give
        // it a size before touches.
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 40, 270);
        List<String> letters = new ArrayList<>();
        bar.setOnTouchLetterChangeListenner((running, letter) -> letters.add(running + letter));
        long t = SystemClock.uptimeMillis();
        // y 25 and y 28 both fall on C, so the move adds no call. y 265, near the bottom, falls on
        // #. UP repeats the last letter with false, giving the three entries asserted.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 28, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 265, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 265, 0));
        assertEquals("[trueC, true#, false#]", letters.toString());
    }
}
