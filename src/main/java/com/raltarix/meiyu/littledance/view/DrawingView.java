/*
 * Keeps a list of Shape records in picture coordinates and maps between them and view coordinates
 * with mMatrix and its inverse mInverse. A touch is mapped back to the picture, grown into
 * mCurrent while dragging, and moved into mShapes on release if it covered any distance; onDraw
 * and getImageBitmap both replay mShapes through drawShape. Paster entries sit in the same list
 * but drawShape skips them, and undo hands them back through onGraphRemoved. Every change to the
 * list's size is reported with onShapesChanged.
 */
package com.raltarix.meiyu.littledance.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raltarix.meiyu.littledance.homework.viewer.ZxwPaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture and lets the user draw over it with the current pen: 0 free pen, 1 line,
 * 2 arrow, 3 rectangle, 4 circle. Strokes are kept in picture coordinates, so getImageBitmap
 * renders them at the picture's own size. Pasters added with addGraph join the undo order.
 */
public class DrawingView extends View {

    /**
     * onShapesChanged receives the new list size; onGraphRemoved has an empty default, so callers
     * need not implement it.
     */
    public interface DrawingCallback {
        void onShapesChanged(int count);

        default void onGraphRemoved(ZxwPaster paster) {
        }
    }

    /**
     * One stroke or one paster slot. The free pen draws path; the other pens use only the first
     * point x0,y0 and the latest point x1,y1. width is in picture pixels.
     */
    private static class Shape {
        int action;
        int color;
        float width;
        final Path path = new Path();
        float x0, y0, x1, y1;
        ZxwPaster paster;
    }

    /**
     * Shared by every drawShape call, which sets colour and width for each shape before drawing.
     */
    private final Paint mPaint = new Paint();
    private final Matrix mMatrix = new Matrix();
    /**
     * Maps view touch points back into picture coordinates; updateMatrix keeps it in step with
     * mMatrix.
     */
    private final Matrix mInverse = new Matrix();
    private final List<Shape> mShapes = new ArrayList<>();
    /**
     * The stroke being dragged; null between gestures and after a cancel.
     */
    private Shape mCurrent;
    private Bitmap mOriginBitmap;
    private int mDrawAction;
    /**
     * In view pixels; each stroke converts it to picture pixels when it starts, so a later change
     * leaves earlier strokes as they were.
     */
    private int mPenSize = 12;
    private int mPenColor = Color.RED;
    private DrawingCallback mCallback;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializePen();
    }

    /**
     * reset also clears colour and width, which drawShape sets again per shape; only anti-alias,
     * style, cap and join persist.
     */
    public void initializePen() {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Takes effect at the next touch-down; a stroke in progress keeps the pen it started with.
     */
    public void setDrawAction(int action) {
        mDrawAction = action;
    }

    public int getDrawAction() {
        return mDrawAction;
    }

    public void setPenSize(int size) {
        mPenSize = size;
    }

    public int getPenSize() {
        return mPenSize;
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void setDrawingCallback(DrawingCallback callback) {
        mCallback = callback;
    }

    public void loadImage(Bitmap bitmap) {
        // mShapes is not cleared here, so strokes already made are replayed over the new picture.
        mOriginBitmap = bitmap;
        updateMatrix();
        invalidate();
    }

    public Bitmap getOriginBitmap() {
        return mOriginBitmap;
    }

    /**
     * @return the picture with every stroke drawn on it, at the picture's size
     */
    public Bitmap getImageBitmap() {
        if (mOriginBitmap == null) {
            return null;
        }
        // Drawing onto a mutable ARGB_8888 copy leaves mOriginBitmap untouched; this canvas has no
        // matrix, so strokes land at their stored picture coordinates.
        Bitmap result = mOriginBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Shape shape : mShapes) {
            drawShape(canvas, shape);
        }
        return result;
    }

    /**
     * drawShape draws nothing for this entry; it only reserves the paster's place, so undo removes
     * strokes and pasters newest first.
     */
    public void addGraph(ZxwPaster paster) {
        Shape shape = new Shape();
        shape.paster = paster;
        mShapes.add(shape);
        notifyShapes();
    }

    public boolean canUndo() {
        return !mShapes.isEmpty();
    }

    public void undo() {
        if (mShapes.isEmpty()) {
            return;
        }
        // Removes the newest entry, stroke or paster; a paster is handed to the callback so the
        // caller can remove it.
        Shape last = mShapes.remove(mShapes.size() - 1);
        if (last.paster != null && mCallback != null) {
            mCallback.onGraphRemoved(last.paster);
        }
        invalidate();
        notifyShapes();
    }

    private void notifyShapes() {
        if (mCallback != null) {
            mCallback.onShapesChanged(mShapes.size());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Fits the picture in the middle of the view; strokes map through the same matrix.
     */
    private void updateMatrix() {
        mMatrix.reset();
        // Before layout the width and height are 0, so the matrix stays identity; onSizeChanged
        // calls this again once the size is known.
        if (mOriginBitmap != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales uniformly to fit and centres: a 1000x500 picture in a 500x500 view is
            // scaled by 0.5 to 500x250 and moved 125 px down.
            mMatrix.setRectToRect(new RectF(0, 0, mOriginBitmap.getWidth(), mOriginBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // Identity inverts to identity, so with no picture, touches map one to one.
        mMatrix.invert(mInverse);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] p = {event.getX(), event.getY()};
        // Converts the touch from view pixels into picture pixels, the coordinates every Shape is
        // stored in.
        mInverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrent = new Shape();
                mCurrent.action = mDrawAction;
                mCurrent.color = mPenColor;
                // mapRadius turns the view-pixel pen size into picture pixels: at a 0.5 scale a 12
                // px pen becomes a 24 px stroke in the picture and still draws 12 px wide on
                // screen.
                mCurrent.width = mInverse.mapRadius(mPenSize);
                mCurrent.x0 = mCurrent.x1 = p[0];
                mCurrent.y0 = mCurrent.y1 = p[1];
                // The path is started for every pen; non-free pens ignore it and draw from the two
                // stored points.
                mCurrent.path.moveTo(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    mCurrent.x1 = p[0];
                    mCurrent.y1 = p[1];
                    mCurrent.path.lineTo(p[0], p[1]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrent != null) {
                    // A gesture whose last point equals its first adds nothing and counts as a
                    // click, so a tap never creates an empty undo entry.
                    boolean moved = Math.hypot(mCurrent.x1 - mCurrent.x0, mCurrent.y1 - mCurrent.y0) > 0;
                    if (moved) {
                        mShapes.add(mCurrent);
                        notifyShapes();
                    } else {
                        performClick();
                    }
                    mCurrent = null;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Drops the unfinished stroke without recording it or notifying.
                mCurrent = null;
                invalidate();
                break;
        }
        // Consuming every event, DOWN included, is what brings the following MOVE and UP events to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // With mMatrix applied, the picture and all strokes draw in picture coordinates; restore
        // removes it again.
        canvas.concat(mMatrix);
        if (mOriginBitmap != null) {
            canvas.drawBitmap(mOriginBitmap, 0, 0, null);
        }
        for (Shape shape : mShapes) {
            drawShape(canvas, shape);
        }
        if (mCurrent != null) {
            drawShape(canvas, mCurrent);
        }
        canvas.restore();
    }

    private void drawShape(Canvas canvas, Shape s) {
        // Paster entries have nothing to draw here; they only hold a place in the list.
        if (s.paster != null) {
            return;
        }
        mPaint.setColor(s.color);
        mPaint.setStrokeWidth(s.width);
        switch (s.action) {
            // 1 draws a straight line from the first to the latest touch point.
            case 1:
                canvas.drawLine(s.x0, s.y0, s.x1, s.y1, mPaint);
                break;
            // 2 adds an arrowhead, two lines from the tip going back 30 degrees to each side of
            // the shaft; their length grows with width, so width 12 gives 46.
            case 2:
                canvas.drawLine(s.x0, s.y0, s.x1, s.y1, mPaint);
                double angle = Math.atan2(s.y1 - s.y0, s.x1 - s.x0);
                float len = s.width * 3 + 10;
                for (double side : new double[]{Math.PI / 6, -Math.PI / 6}) {
                    canvas.drawLine(s.x1, s.y1, (float) (s.x1 - len * Math.cos(angle + side)),
                            (float) (s.y1 - len * Math.sin(angle + side)), mPaint);
                }
                break;
            // Rectangle and oval take min and max, so dragging in any direction gives the same
            // box.
            case 3:
                canvas.drawRect(Math.min(s.x0, s.x1), Math.min(s.y0, s.y1), Math.max(s.x0, s.x1), Math.max(s.y0, s.y1), mPaint);
                break;
            case 4:
                canvas.drawOval(Math.min(s.x0, s.x1), Math.min(s.y0, s.y1), Math.max(s.x0, s.x1), Math.max(s.y0, s.y1), mPaint);
                break;
            // 0 and any unknown action draw the free path.
            default:
                canvas.drawPath(s.path, mPaint);
                break;
        }
    }
}
