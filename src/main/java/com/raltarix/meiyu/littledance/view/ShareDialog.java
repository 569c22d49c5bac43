/*
 * Full-width dialog anchored at the bottom of the screen, offering three share choices, each
 * reported to an optional callback as a number.
 */
package com.raltarix.meiyu.littledance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.raltarix.meiyu.littledance.R;

public class ShareDialog extends Dialog {

    private SelectCallback callback;

    public ShareDialog(@NonNull Context context) {
        super(context, R.style.Dialog);

        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        // getWindow can return null, so the width, slide animation and bottom gravity are applied
        // only when a window exists.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            window.setWindowAnimations(R.style.picker_view_slide_anim);
            window.setGravity(Gravity.BOTTOM);
        }

        // Each of the three entries passes its own code, 1, 2 or 3, to select; with no callback
        // set, taps do nothing.
        findViewById(R.id.tv_wecaht_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.select(1);
                }
            }
        });

        findViewById(R.id.tv_wecaht_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.select(2);
                }
            }
        });

        findViewById(R.id.tv_qq_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.select(3);
                }
            }
        });
    }

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives 1, 2 or 3 for the tapped entry; the dialog does not dismiss itself, so closing it
     * is up to the caller.
     */
    public interface SelectCallback {
        void select(int selectType);
    }
}
