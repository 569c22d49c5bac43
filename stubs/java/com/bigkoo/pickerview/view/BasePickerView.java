// Stand-in for the picker library's dialog frame: a title bar with cancel/confirm over a row of wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mOptions;
    protected final LinearLayout mWheels;
    private final Dialog mDialog;
    private final LinearLayout mContainer;

    protected BasePickerView(PickerOptions options) {
        mOptions = options;
        Context context = options.context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(options.bgColorTitle);
        Button cancel = textButton(context, options.textContentCancel, options.textColorCancel);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(options.textContentTitle);
        title.setTextSize(options.textSizeTitle);
        title.setTextColor(options.textColorTitle);
        Button submit = textButton(context, options.textContentConfirm, options.textColorConfirm);
        submit.setOnClickListener(v -> {
            returnData(v);
            dismiss();
        });
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit);

        mWheels = new LinearLayout(context);
        mWheels.setGravity(Gravity.CENTER);
        mWheels.setBackgroundColor(options.bgColorWheel);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.addView(titleBar);
        mContainer.addView(mWheels);
        FrameLayout root = new FrameLayout(context);
        root.addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(options.cancelable);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!options.isDialog) {
                window.setGravity(Gravity.BOTTOM);
            }
        }
    }

    private static Button textButton(Context context, String text, int color) {
        Button button = new Button(context);
        button.setBackgroundColor(0);
        button.setText(text);
        button.setTextColor(color);
        return button;
    }

    /** Adds one wheel (with its label when given) to the row. */
    protected NumberPicker addWheel(String label) {
        Context context = mOptions.context;
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Below API 29 NumberPicker has no text colour or size setters, so there the wheels keep
        // the platform's default look and ignore textColorCenter and textSizeContent. The
        // library's own wheels apply both settings on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(mOptions.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mOptions.textSizeContent,
                    context.getResources().getDisplayMetrics()));
        }
        mWheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (label != null && !label.isEmpty()) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextSize(mOptions.textSizeContent);
            labelView.setTextColor(mOptions.textColorCenter);
            mWheels.addView(labelView);
            wheel.setTag(labelView);
        }
        return wheel;
    }

    /** Shows or hides a wheel together with its label. */
    protected static void setWheelVisible(NumberPicker wheel, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        wheel.setVisibility(visibility);
        if (wheel.getTag() instanceof View) {
            ((View) wheel.getTag()).setVisibility(visibility);
        }
    }

    /** Puts new texts on a wheel, keeping the index within them. */
    protected void setWheelTexts(NumberPicker wheel, String[] texts, int index) {
        if (texts.length == 0) {
            texts = new String[]{""};
        }
        wheel.setDisplayedValues(null);
        setWheelRange(wheel, 0, texts.length - 1, index);
        wheel.setDisplayedValues(texts);
    }

    /** Sets a numeric wheel's range and value, the value kept within the range. */
    protected void setWheelRange(NumberPicker wheel, int min, int max, int value) {
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(value, max)));
        wheel.setWrapSelectorWheel(mOptions.cyclic);
    }

    protected abstract void returnData(View submit);

    /** Called right before the dialog shows, to fill the wheels from the current data. */
    protected abstract void onShow();

    public void show() {
        onShow();
        mDialog.show();
    }

    private void dismiss() {
        mDialog.dismiss();
    }

    public Dialog getDialog() {
        return mOptions.isDialog ? mDialog : null;
    }

    public ViewGroup getDialogContainerLayout() {
        return mContainer;
    }
}
