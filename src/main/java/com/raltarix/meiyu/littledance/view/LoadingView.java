/*
 * A loading dialog the user cannot cancel. A frame animation on loading_iv starts when the dialog
 * is shown and stops when it is dismissed.
 */
package com.raltarix.meiyu.littledance.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;

public class LoadingView extends Dialog {
    private TextView textView;
    private ImageView imageView;

    public LoadingView(Context context) {
        super(context, R.style.Dialog);
        setCancelable(false);
        setContentView(R.layout.dialog_loading);
        initView();
    }

    /**
     * loading_iv's background must be an AnimationDrawable, or the cast throws ClassCastException.
     * The animation starts in onShow so that it runs once the window is visible.
     */
    protected void initView() {
        textView = findViewById(R.id.loading_tv);
        imageView = findViewById(R.id.loading_iv);
        final AnimationDrawable ad = (AnimationDrawable) imageView.getBackground();
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ad.start();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ad.stop();
            }
        });
    }

    public void setText(String content) {
        textView.setText(content);
    }

    /**
     * type is a View visibility constant such as View.GONE.
     */
    public void setTextViewVisibility(int type) {
        if (textView != null) {
            textView.setVisibility(type);
        }
    }
}
