/*
 * Lets the user mark up a homework image and return the result. The image comes from a local path,
 * a URL downloaded through Glide with a percentage readout, or both, in which case the download
 * replaces the local one. Pen strokes go to a DrawingView and shapes from GraphicsDialog go to
 * both the ZxwGraphicsLayout and the DrawingView. Saving renders the graphics layout to a bitmap
 * file and returns its path as the result. On a configuration change the layout is rebuilt from
 * the original bitmap only, so drawings are lost, which is why rotating and leaving ask first
 * while undo is possible.
 */
package com.raltarix.meiyu.littledance.homework;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.homework.viewer.GraphicsDialog;
import com.raltarix.meiyu.littledance.homework.viewer.ZxwGraphicsLayout;
import com.raltarix.meiyu.littledance.homework.viewer.ZxwPaster;
import com.raltarix.meiyu.littledance.myglide.GlideApp;
import com.raltarix.meiyu.littledance.myglide.ProgressInterceptor;
import com.raltarix.meiyu.littledance.myglide.ProgressListener;
import com.raltarix.meiyu.littledance.utils.BitmapUtil;
import com.raltarix.meiyu.littledance.utils.FileUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.DrawingView;
import com.raltarix.meiyu.littledance.view.HintDialog;

import java.io.File;

public class ImageCutActivity extends BaseActivity implements View.OnClickListener, DrawingView.DrawingCallback, GraphicsDialog.AddShapeListener {

   /**
    * Passed to setResult as the result code, with the saved file path in the "ImagePath" extra.
    */
   public static final int ACTIVITY_EDIT_IMAGE_RESULT = 0x1001;

   private DrawingView mDrawingView;
   private ZxwGraphicsLayout mGraphLayout;
   private Button btnPen, btnGraphics, btnUndo, btnSave;
   private LinearLayout toolbarLayout;
   private int orientation = Configuration.ORIENTATION_PORTRAIT;

   private String imageUrl;
   private String localPath;

   private TextView m_tvDownload;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setStatusBar(false, true, android.R.color.white);
      setContentView(R.layout.activity_image_cut);

      // Order matters: the extras must be read before loadImage, and the views must exist before
      // the pen setup and image loading use them.
      preload();
      initView();
      initPaintMode();
      loadImage();
   }

   @Override
   protected void onDestroy() {
      // The progress listener is registered under the URL and refers to this activity's TextView,
      // so it is removed before the activity is gone.
      if (!TextUtils.isEmpty(imageUrl)) {
         ProgressInterceptor.removeListener(imageUrl);
      }
      super.onDestroy();
   }

   private void preload() {
      imageUrl = getIntent().getStringExtra("image_url");
      localPath = getIntent().getStringExtra("local_path");
   }

   private void initView() {
      m_tvDownload=findViewById(R.id.tv_download);

      findViewById(R.id.iv_back).setOnClickListener(this);
      btnPen = findViewById(R.id.btnPen);
      btnPen.setOnClickListener(this);
      btnGraphics = findViewById(R.id.btnGraphics);
      btnGraphics.setOnClickListener(this);
      btnUndo = findViewById(R.id.btnUndo);
      btnUndo.setOnClickListener(this);
      btnSave = findViewById(R.id.btnSave);
      btnSave.setOnClickListener(this);
      findViewById(R.id.btnRotate).setOnClickListener(this);

      toolbarLayout = findViewById(R.id.toolbar);
      mDrawingView = findViewById(R.id.drawingView);
      mGraphLayout = findViewById(R.id.graphicsLayout);

      // The graphics layout handles clicks on itself, on the drawing view and on the surrounding
      // frame.
      mGraphLayout.setOnClickListener(mGraphLayout);
      mDrawingView.setOnClickListener(mGraphLayout);
      findViewById(R.id.frameLayout1).setOnClickListener(mGraphLayout);
   }

   private void initPaintMode() {
      mDrawingView.initializePen();
      mDrawingView.setDrawAction(0);
      mDrawingView.setPenSize(15);
      // The activity registers as the drawing callback, so onShapesChanged keeps the undo and save
      // buttons in step with the drawing.
      mDrawingView.setPenColor(0xffFE3122);
      mDrawingView.setDrawingCallback(this);
   }

   public void loadImage() {

      // A local file is shown at once; if a URL is also given, the downloaded image later replaces
      // it.
      if (FileUtils.isFile(localPath)) {
         Bitmap bm = BitmapFactory.decodeFile(localPath);

         mDrawingView.loadImage(bm);
      }

      if (TextUtils.isEmpty(imageUrl)) {
         return;
      }

      //加载图片太慢时，显示进度
      ProgressInterceptor.addListener(imageUrl, new ProgressListener() {
         @Override
         public void onProgress(int progress) {
            // Progress updates are posted to the UI thread so the TextView is only changed there.
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  m_tvDownload.setText(progress+"%");
               }
            });

         }
      });

      // downloadOnly with preload fetches the file without a target view; the listener then
      // decodes the file and hands the bitmap to the drawing view. Returning false in both
      // callbacks leaves Glide's normal handling in place.
      GlideApp.with(ImageCutActivity.this).downloadOnly().load(imageUrl)
         .listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
               m_tvDownload.setVisibility(View.GONE);
               return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {

               m_tvDownload.setVisibility(View.GONE);

               Bitmap bm = BitmapFactory.decodeFile(resource.getAbsolutePath());

               mDrawingView.loadImage(bm);

               return false;
            }
         })
         .preload();
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.iv_back) {
         alertExit();
      } else if (id == R.id.btnUndo) {
         mDrawingView.undo();
      } else if (id == R.id.btnSave) {
         // The bitmap matches the graphics layout's current size, and drawing the layout into it
         // captures the layout and its children; RGB_565 has no alpha channel.
         Bitmap bm = Bitmap.createBitmap(mGraphLayout.getWidth(), mGraphLayout.getHeight(), Bitmap.Config.RGB_565);
         Canvas c = new Canvas(bm);
         mGraphLayout.draw(c);

         String path = BitmapUtil.saveBitmapFile(bm);
         if (path == null) {
            Tips.show("保存图片失败！");
         } else {
            // The result reuses the launching intent, so its original extras are returned along
            // with the new path.
            Intent it = getIntent();
            it.putExtra("ImagePath", path);
            setResult(ACTIVITY_EDIT_IMAGE_RESULT, it);
            finish();
         }
      } else if (id == R.id.btnRotate) {
         alertOrientationChange();
      } else if (id == R.id.btnPen || id == R.id.btnGraphics) {
         int toolbarWidth = 0, toolbarHeight = 0;
         // In portrait the toolbar's height is passed and in landscape its width, and the other
         // value stays 0.
         if (orientation == Configuration.ORIENTATION_PORTRAIT) toolbarHeight = toolbarLayout.getHeight();
         else toolbarWidth = toolbarLayout.getWidth();
         // The dialog is created once per layout and reused. Page 0 is the pen page and page 1 is
         // the graphics page.
         if (graphicsDialog == null) {
            graphicsDialog = new GraphicsDialog(mDrawingView);
            graphicsDialog.setOnAddShapeListener(this);
         }
         graphicsDialog.showAt(getSupportFragmentManager(), orientation, toolbarWidth, toolbarHeight);
         graphicsDialog.setCurrentPage(id == R.id.btnPen ? 0 : 1);
      }
   }

   @Override
   public void onShapesChanged(int shapesCount) {
      // With a count of 0 both buttons turn grey and are disabled; with 1 or more they turn white
      // and are enabled.
      btnUndo.setBackgroundResource(shapesCount > 0 ? R.drawable.undo_white : R.drawable.undo_gray);
      btnUndo.setEnabled(shapesCount > 0);
      btnSave.setBackgroundResource(shapesCount > 0 ? R.drawable.save_white : R.drawable.save_gray);
      btnSave.setEnabled(shapesCount > 0);
   }

   @Override
   public void onGraphRemoved(ZxwPaster paster) {
      mGraphLayout.removeView(paster);
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      orientation = newConfig.orientation;
      // setContentView replaces every view, so the original bitmap is taken from the old drawing
      // view first, before initView rebinds the field to the new one. Only that bitmap is carried
      // over, not the strokes or shapes.
      setContentView(R.layout.activity_image_cut);

      Bitmap bmp = mDrawingView.getOriginBitmap();

      initView();
      initPaintMode();

      mDrawingView.loadImage(bmp);
      // The old dialog holds the replaced drawing view, so it is dropped and rebuilt on the next
      // pen or graphics click.
      graphicsDialog = null;
   }

   private void switchScreenOrientation() {
      // Any requested orientation other than landscape, including unspecified, switches to
      // landscape.
      if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
   }

   private void alertOrientationChange() {
      // With nothing to undo there are no drawings to lose, so the switch happens without a
      // prompt.
      if (!mDrawingView.canUndo()) {
         switchScreenOrientation();
         return;
      }

      HintDialog dialog = new HintDialog(this);
      dialog.setText("切屏提醒", "切换屏幕会丢失涂鸦数据，是否继续？", "切换", "取消");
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
      // Exits at once when there is nothing to undo; otherwise it asks first, because unsaved
      // drawings would be lost.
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

   // 图形相关接口
   private GraphicsDialog graphicsDialog;

   @Override
   public void onNewGraph(ZxwPaster p) {
      // Each new shape is given to both the graphics layout and the drawing view.
      mGraphLayout.addGraph(p);
      mDrawingView.addGraph(p);
   }

   @Override
   public void onPenTypeChanged(int penType) {
      // The pen type value is used directly as the pen button's background resource id.
      btnPen.setBackgroundResource(penType);
   }
}
