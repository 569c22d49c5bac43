/*
 * Lets the user draw over an image and returns the saved result. onCreate wires the toolbar,
 * applies DrawingPopup's default pen type, size and color to the DrawingView, and loads the image
 * named by the "url" extra, from a local file or by Glide download. The pen, color and size popups
 * report choices through PenStyleCallback, which updates the view and the matching button icon,
 * while DrawingCallback reports the shape count that enables undo and save. Save writes the bitmap
 * through BitmapUtil and returns the path under "ImagePath" with ACTIVITY_EDIT_IMAGE_RESULT.
 * Rotating rebuilds the layout and reloads only the origin bitmap, so strokes are lost, which is
 * why rotate and exit ask first when undo is possible.
 */
package com.raltarix.meiyu.littledance.homework;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.utils.BitmapUtil;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.raltarix.meiyu.littledance.view.DrawingPopup;
import com.raltarix.meiyu.littledance.view.DrawingView;
import com.raltarix.meiyu.littledance.view.HintDialog;

import java.io.File;

public class ImageEditorActivity extends BaseActivity implements View.OnClickListener, DrawingPopup.PenStyleCallback, DrawingView.DrawingCallback {

    /**
     * Result code HmwkPlayerActivity checks before it reads "ImagePath".
     */
    public static final int ACTIVITY_EDIT_IMAGE_RESULT = 0x1001;

    private DrawingView mDrawingView;

    private Button btnUndo;
    private Button btnPen;
    private Button btnBorder;
    private Button btnColor;
    private Button btnSave;
    private LinearLayout toolbarLayout;




    private DrawingPopup penPopup;
    private DrawingPopup colorPopup;
    private DrawingPopup borderPopup;

    /**
     * Starts as portrait and is updated in onConfigurationChanged; showPopup uses it to choose
     * which toolbar dimension offsets a popup.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_image_editor);
        // initView must run first, since initPaintMode and loadImage both use the mDrawingView it
        // looks up.
        initView();
        initPaintMode();
        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissPopups();
    }

    /**
     * Also re-run after onConfigurationChanged inflates the layout again, because the old view
     * references belong to the discarded layout.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        btnBorder = findViewById(R.id.btnBorder);
        btnBorder.setOnClickListener(this);
        btnColor = findViewById(R.id.btnColor);
        btnColor.setOnClickListener(this);
        btnPen = findViewById(R.id.btnPen);
        btnPen.setOnClickListener(this);
        btnUndo = findViewById(R.id.btnUndo);
        btnUndo.setOnClickListener(this);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        findViewById(R.id.btnRotate).setOnClickListener(this);


        toolbarLayout = findViewById(R.id.toolbar);
        mDrawingView = findViewById(R.id.drawingView);
    }

    private void initPaintMode() {
        mDrawingView.initializePen();
        mDrawingView.setDrawAction(DrawingPopup.defaultPenType);
        mDrawingView.setPenSize(DrawingPopup.defaultPenSize);
        mDrawingView.setPenColor(DrawingPopup.defaultColor);
        mDrawingView.setDrawingCallback(this);
    }

    public void loadImage() {
        String url = getIntent().getStringExtra("url");
        XLog.d(url);
        // A path to an existing file is decoded directly; anything else is treated as a URL for
        // Glide.
        boolean res = FileUtils.isFile(url);
        if (res) {
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            mDrawingView.loadImage(bitmap);
        } else {
            // downloadOnly fetches the file into Glide's cache and preload starts the request
            // without a view target; the listener decodes the downloaded file itself. Both
            // callbacks return false so Glide goes on with its normal handling, and on failure no
            // image is loaded and no message is shown.
            Glide.with(this).downloadOnly().load(url).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                    mDrawingView.loadImage(bitmap);
                    return false;
                }
            }).preload();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            alertExit();
        } else if (id == R.id.btnBorder) {
            // Each popup is built once with its type and reused until dismissPopups clears the
            // reference.
            if (borderPopup == null) {
                // popup type 2: pen size list
                borderPopup = new DrawingPopup(this, 2);
                borderPopup.setDrawingCallback(this);

            }
            showPopup(v, borderPopup);
        } else if (id == R.id.btnColor) {
            if (colorPopup == null) {
                // popup type 1: color list
                colorPopup = new DrawingPopup(this, 1);
                colorPopup.setDrawingCallback(this);
            }
            showPopup(v, colorPopup);
        } else if (id == R.id.btnPen) {
            if (penPopup == null) {
                // popup type 0: pen type list
                penPopup = new DrawingPopup(this, 0);
                penPopup.setDrawingCallback(this);
            }
            showPopup(v, penPopup);
        } else if (id == R.id.btnUndo) {
            mDrawingView.undo();
        } else if (id == R.id.btnSave) {
            // onShapesChanged enables this button only while at least one shape exists.
            Bitmap bitmap = mDrawingView.getImageBitmap();
            String path   = BitmapUtil.saveBitmapFile(bitmap);
            // A null path means the bitmap could not be written; a toast is shown and the editor
            // stays open.
            if (path == null) {
                Tips.show("保存图片失败！");
            } else {
                Intent intent = getIntent();
                intent.putExtra("ImagePath", path);
                setResult(ACTIVITY_EDIT_IMAGE_RESULT, intent);
                finish();
            }
        } else if (id == R.id.btnRotate) {
            alertOrientationChange();
        }

    }

    @Override
    public void onColorChanged(int color, int background) {
        mDrawingView.setPenColor(color);
        btnColor.setBackgroundResource(background);
    }

    @Override
    public void onPenTypeChanged(int penType, int background) {
        mDrawingView.setDrawAction(penType);
        btnPen.setBackgroundResource(background);
    }

    @Override
    public void onBorderChanged(int pen_size, int background) {
        mDrawingView.setPenSize(pen_size);
        btnBorder.setBackgroundResource(background);
    }

    /**
     * A count of zero grays out and disables both undo and save, so an unedited image cannot be
     * saved from these buttons.
     */
    @Override
    public void onShapesChanged(int shapes) {
        if (shapes > 0) {
            btnUndo.setBackgroundResource(R.drawable.undo_white);
            btnUndo.setEnabled(true);
            btnSave.setBackgroundResource(R.drawable.save_white);
            btnSave.setEnabled(true);
        } else {
            btnUndo.setBackgroundResource(R.drawable.undo_gray);
            btnUndo.setEnabled(false);
            btnSave.setBackgroundResource(R.drawable.save_gray);
            btnSave.setEnabled(false);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        orientation = newConfig.orientation;
        setContentView(R.layout.activity_image_editor);
        // The origin bitmap is read from the old view before initView replaces mDrawingView; it is
        // then set on the new view, which has default pen settings and no strokes.
        Bitmap bitmap = mDrawingView.getOriginBitmap();

        initView();
        initPaintMode();
        mDrawingView.loadImage(bitmap);

        // The popups belong to the old layout, so they are closed and cleared; the next tap builds
        // new ones for the new orientation.
        dismissPopups();
    }

    /**
     * Offsets the popup past the toolbar: in portrait by its height, otherwise by its width.
     * Example: a 120 px toolbar in portrait gives deltaX 0 and deltaY 120.
     */
    private void showPopup(View v, DrawingPopup popup) {
        int deltaX = 0;
        int deltaY = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            deltaY = toolbarLayout.getHeight();
        } else {
            deltaX = toolbarLayout.getWidth();
        }
        popup.showPopup(v, orientation, deltaX, deltaY);
    }

    private void dismissPopups() {
        if (penPopup != null) {
            penPopup.dismiss();
            penPopup = null;
        }

        if (colorPopup != null) {
            colorPopup.dismiss();
            colorPopup = null;
        }

        if (borderPopup != null) {
            borderPopup.dismiss();
            borderPopup = null;
        }
    }

    /**
     * Only an already requested landscape switches to portrait; any other value, including the
     * unspecified state before the first switch, switches to landscape.
     */
    private void switchScreenOrientation() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void alertOrientationChange() {
        // When nothing can be undone there is no drawing to lose, so the switch happens without
        // asking.
        if (!mDrawingView.canUndo()) {
            switchScreenOrientation();
            return;
        }
        HintDialog dialog = new HintDialog(this);
        dialog.setText("切换屏幕会丢失涂鸦数据，是否继续？", "切换", "取消");
        dialog.setCallback(new HintDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onDo() {
                switchScreenOrientation();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void alertExit() {
        // Same test as rotation: with nothing drawn the editor closes at once without a result.
        if (!mDrawingView.canUndo()) {
            finish();
            return;
        }
        HintDialog dialog = new HintDialog(this);
        dialog.setText("保存提醒", "当前涂鸦数据未保存，是否退出？", "退出", "取消");
        dialog.setCallback(new HintDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onDo() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

}
