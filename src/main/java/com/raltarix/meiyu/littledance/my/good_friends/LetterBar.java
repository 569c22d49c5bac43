/*
 * Draws 27 index labels in equal vertical cells and maps the touch's Y position to a cell.
 * onTouchEvent stores the chosen cell in mChoose and repaints so onDraw shows it white and bold.
 * It calls the listener with running true only when the cell changes during a press or drag.
 * Lifting or cancelling clears the choice, restores a transparent background and reports once with
 * running false.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A–Z and # index down the side of the contact list. Touching or sliding over it reports the
 * letter under the finger; the bar takes the choose colour while touched.
 */
public class LetterBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mChooseBgColor = Color.LTGRAY;
    /**
     * -1 means nothing is chosen, so onDraw highlights no label.
     */
    private int mChoose = -1;
    private OnTouchLetterChangeListenner mListener;

    public LetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12 sp converted to pixels with scaledDensity, so the user's font scale applies.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setChooseBacegroundColor(int color) {
        mChooseBgColor = color;
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 540 px tall bar gives 20 px per cell.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.WHITE : Color.DKGRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // Centres the text vertically in its cell: ascent is negative, so subtracting half of
            // ascent plus descent moves the baseline below the cell's centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At height 540, y = 205 gives 205 / 540 * 27 = 10.25, so cell 10 ("K"); the clamp handles
        // a drag above or below the bar.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(mChooseBgColor);
                // Moves inside the same cell neither notify again nor repaint.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchLetterChange(true, LETTERS[index]);
                    }
                    invalidate();
                }
                // Consuming the down event keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                mChoose = -1;
                if (mListener != null) {
                    // Reports the clamped cell under the finger at release, so the letter is
                    // always one of the 27.
                    mListener.onTouchLetterChange(false, LETTERS[index]);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(boolean running, String letter);
    }
}
