/*
 * A popup picker for one drawing setting: popupType selects the pen-tool, color or border-width
 * radio layout. showPopup places it on screen. A checked button is mapped through parallel lists
 * to a value and an icon resource. These are passed to the PenStyleCallback, and then the window
 * closes. The constructor builds the window, and showPopup builds it again only after dismiss()
 * has cleared it. A callback must be set before the user picks, or the choice is dropped.
 */
package com.raltarix.meiyu.littledance.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.raltarix.meiyu.littledance.R;

import java.util.Arrays;
import java.util.List;

public class DrawingPopup {
    /**
     * Public statics start at pen type 0, red and size 12.
     */
    public static int defaultPenType;
    public static int defaultColor = Color.RED;
    public static int defaultPenSize = 12;

    private Context context;
    private int layoutResId;
    private PopupWindow popup;
    private RadioGroup radiogroup;

    private int popupType = 0;      // 0: pen type ; 1: color; 2: border;
    private PenStyleCallback mCallback;

    /**
     * Each value list is index-aligned with its button and icon lists; for example, R.id.border24
     * at index 3 yields width 12 and icon border24.
     */
    private List<Integer> borders = Arrays.asList(3, 6, 9, 12, 15, 18);
    private List<Integer> borderBtns = Arrays.asList(
            R.id.border06, R.id.border12, R.id.border18, R.id.border24, R.id.border30, R.id.border36);
    private List<Integer> colors = Arrays.asList(
            Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, 0xFFFFA500);
    private List<Integer> colorBtns = Arrays.asList(
            R.id.clrBlack, R.id.clrWhite, R.id.clrRed, R.id.clrGreen, R.id.clrBlue, R.id.clrYellow, R.id.clrOrange);
    /**
     * The order differs from the buttons: toolCircle at index 3 yields type 4 and toolRect at
     * index 4 yields 3, so reordering either list changes the reported types.
     */
    private List<Integer> pentypes = Arrays.asList(0, 1, 2, 4, 3);
    private List<Integer> pentypeBtns = Arrays.asList(
            R.id.toolPen, R.id.toolLine, R.id.toolArrow, R.id.toolCircle, R.id.toolRect);
    private List<Integer> penIcons = Arrays.asList(
            R.drawable.pen_white, R.drawable.tool_line, R.drawable.tool_arrow, R.drawable.tool_circle, R.drawable.tool_rect);
    private List<Integer> borderIcons = Arrays.asList(
            R.drawable.border06, R.drawable.border12, R.drawable.border18, R.drawable.border24, R.drawable.border30, R.drawable.border36);
    private List<Integer> colorIcons = Arrays.asList(
            R.drawable.color_black, R.drawable.color_white, R.drawable.color_red, R.drawable.color_green, R.drawable.color_blue,
            R.drawable.color_yellow, R.drawable.color_orange);

    public DrawingPopup(Context context, int popupType) {
        this.context = context;
        this.popupType = popupType;
        initPopup();
    }

    //type: 1 from bottom; otherwise from right
    public void showPopup(View anchorView, int type, int toolX, int toolY) {
        if (popup == null) {
            initPopup();
        }

        if (type == 1) {
            popup.setAnimationStyle(R.style.AnimationBottomFade);
            // With BOTTOM gravity the y offset is measured up from the bottom edge, so the window
            // sits above toolY by the value getHeight() returns plus a 10 pixel gap.
            int x = toolY + popup.getHeight() + 10;
            popup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, toolX, x);
        } else {
            // With RIGHT gravity the x offset is measured in from the right edge.
            int x = toolX + popup.getWidth() + 10;
            popup.setAnimationStyle(R.style.AnimationRightFade);
            popup.showAtLocation(anchorView, Gravity.RIGHT, x, toolY);
        }
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            // Clearing the field makes the next showPopup inflate a fresh layout, which restores
            // the default selection.
            popup = null;
        }
    }

    public void setDrawingCallback(PenStyleCallback penStyleCallback) {
        this.mCallback = penStyleCallback;
    }

    private void initPopup() {

        if (popupType == 0) {
            layoutResId = R.layout.dialog_line_type;
        } else if (popupType == 1) {
            layoutResId = R.layout.dialog_line_color;
        } else {
            layoutResId = R.layout.dialog_line_border;
        }
        View popupView = LayoutInflater.from(context).inflate(layoutResId, null);
        // The last argument makes the window focusable, so it takes key and touch focus while
        // shown.
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's own views.
                return false;
            }
        });
        // A non-null background lets touches outside the window close it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // An inflated view with no parent is its own root, so the layout's root element must be a
        // RadioGroup or this cast throws.
        radiogroup = (RadioGroup)popupView.getRootView();
        // Checked before the listener is set, so a popup rebuilt after dismiss() does not report
        // this default to the callback.
        if (popupType == 0) {
            radiogroup.check(R.id.toolPen);     // default type is pen
        } else if (popupType == 1) {
            radiogroup.check(R.id.clrRed);      // default color is red
        } else {
            radiogroup.check(R.id.border12);    // default border is 12
        }
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any popupType other than 0, 1 or 2 gets the border layout but reports nothing.
                if (popupType == 0) {
                    onPenChanged(group, checkedId);
                } else if (popupType == 1) {
                    onColorChanged(group, checkedId);
                } else if (popupType == 2) {
                    onBorderChanged(group, checkedId);
                }
            }
        });
    }

    private void onPenChanged(RadioGroup group, int checkedId) {

        // indexOf gives -1 for an unknown id, so the callback is skipped but the window still
        // closes.
        int index = pentypeBtns.indexOf(checkedId);
        if (index >= 0 && index < pentypes.size()) {
            int penType = pentypes.get(index);
            if (mCallback != null) {
                mCallback.onPenTypeChanged(penType, penIcons.get(index));
            }
        }
        // The field is not cleared here, so the next showPopup reuses this window with the last
        // choice still checked.
        popup.dismiss();

    }

    private void onColorChanged(RadioGroup group, int checkedId) {

        int index = colorBtns.indexOf(checkedId);
        if (index >= 0 && index < colors.size()) {
            int colorValue = colors.get(index);
            if (mCallback != null) {
                mCallback.onColorChanged(colorValue, colorIcons.get(index));
            }
        }
        popup.dismiss();
    }

    private void onBorderChanged(RadioGroup group, int checkedId) {

        int index = borderBtns.indexOf(checkedId);
        if (index >= 0 && index < borders.size()) {
            int border = borders.get(index);
            if (mCallback != null) {
                mCallback.onBorderChanged(border, borderIcons.get(index));
            }
        }
        popup.dismiss();
    }

    /**
     * Each method receives the chosen value and the drawable resource of its icon.
     */
    public interface PenStyleCallback{
        void onPenTypeChanged(int type, int imgRid);
        void onColorChanged(int color, int imgRid);
        void onBorderChanged(int border, int imgRid);
    }
}
