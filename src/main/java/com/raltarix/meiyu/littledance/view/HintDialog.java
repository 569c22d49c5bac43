/*
 * A modal dialog that cannot be cancelled, with a title, a description and confirm and cancel
 * buttons. The layout is bound in the constructor. Button taps are passed to DialogCallback, and
 * the dialog does not close itself, so the callback decides when to dismiss.
 */
package com.raltarix.meiyu.littledance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;

/**
 * 提示弹窗
 */
public class HintDialog extends Dialog {
    private TextView tv_title, tv_desc, tv_ok, tv_cancel;
    private DialogCallback mCallback;

    public HintDialog(Context context) {
        super(context, R.style.Dialog);
        // Back presses and outside taps cannot close it; only code reacting to the buttons can.
        this.setCancelable(false);
        setContentView(R.layout.dialog_hint);
        initView();
    }

    public void setCallback(DialogCallback callback) {
        mCallback = callback;
    }

    /**
     * Gravity applies to the description text only.
     */
    public void setContentGravity(int gravity) {
        if (tv_desc != null) {
            tv_desc.setGravity(gravity);
        }
    }

    public void hideCancelBtn() {
        if (tv_cancel != null) {
            tv_cancel.setVisibility(View.GONE);
        }
    }

    protected void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_desc = findViewById(R.id.tv_description);
        tv_ok = findViewById(R.id.tv_yes);
        tv_cancel = findViewById(R.id.tv_cancel);
        // Neither handler dismisses the dialog, and taps do nothing when no callback is set.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onDo();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }
        });
    }

    /**
     * This overload leaves the title as the layout defines it.
     */
    public void setText(String desc, String buttonDo, String buttonCancel) {
        tv_desc.setText(desc);
        tv_ok.setText(buttonDo);
        tv_cancel.setText(buttonCancel);

    }

    public void setText(String title, String desc, String buttonDo, String buttonCancel) {
        tv_title.setText(title);
        tv_desc.setText(desc);
        tv_ok.setText(buttonDo);
        tv_cancel.setText(buttonCancel);
    }

    public interface DialogCallback {
        void onDo();

        void onCancel();
    }
}
