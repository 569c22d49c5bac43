/*
 * Shows a user card built from the info returned by getMyselfInfo: the nickname, a student or
 * teacher label, a round avatar and a QR code. The QR code is built from the qrcode URL and has
 * the avatar drawn in its middle. The user info is read once in onCreate and then used by initView
 * and showQRcode. The QR code is only built after the avatar load finishes, from the Glide
 * listener, using either the loaded image or the follow drawable as the logo. The share icon opens
 * a dialog; the choice made there snapshots the card view into a bitmap and passes it to
 * ShareUtil.
 */
package com.raltarix.meiyu.littledance.my.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.utils.ShareUtil;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.ShareDialog;

import java.util.Hashtable;

/**
 * 个人中心页面的我的名片页面
 */
public class MyNamecardActivity extends BaseActivity implements View.OnClickListener {

    private MySelfInfo mSelfInfo;
    private ImageView iv_User;
    /**
     * Thumbnail size of 120 by 180, passed along with the bitmap to the first two share options.
     */
    public static final int THUMB_WIDTH = 120;
    public static final int THUMB_HEIGHT = 180;
    private ShareDialog mShareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_my_namecard);
        // initView reads from mSelfInfo right away, so mSelfInfo has to be set first.
        mSelfInfo = getMyselfInfo();
        initView();
    }

    private void initView() {
        findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_namecard);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_username)).setText(mSelfInfo.getNickname());
        iv_User = findViewById(R.id.iv_User);
        ((TextView) findViewById(R.id.tv_desc)).setText(mSelfInfo.isStudent() ? R.string.i_am_student : R.string.i_am_teacher);
        ImageView rightIv = findViewById(R.id.iv_right);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.drawable.share);
        rightIv.setOnClickListener(this);
        //显示用户头像
        String url = mSelfInfo.getAvatar();
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(url);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_def)
                .dontAnimate()
                .error(R.drawable.ic_def);
        // The avatar is loaded with a placeholder and an error image and is cropped to a circle.
        // Both listener branches return false, so Glide still puts the result or the error image
        // into iv_User.
        requestBuilder.apply(requestOptions).apply(RequestOptions.circleCropTransform()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the follow drawable becomes the QR logo, so the code is still shown
                // without an avatar.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.follow);
                showQRcode(bitmap);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The circle-cropped drawable is read as a BitmapDrawable so that its bitmap can
                // serve as the logo.
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                showQRcode(bitmap);
                return false;
            }
        }).into(iv_User);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                showShareDialog();
                break;
        }
    }

    private void showQRcode(Bitmap headImg) {
        String qrCodeUrl = mSelfInfo.getQrcode_url();
        // If there is no qrcode URL, iv_myqrcode is left unchanged.
        if (qrCodeUrl == null) {
            return;
        }
        // The code is 400 by 400 pixels, UTF-8 text, error correction level H, margin 1, black on
        // white, with the logo covering 20% of each side.
        Bitmap QRcode = createQRCodeBitmap(qrCodeUrl, 400, 400, "UTF-8",
                "H", "1", Color.BLACK, Color.WHITE, headImg, 0.2F);
        ((ImageView) findViewById(R.id.iv_myqrcode)).setImageBitmap(QRcode);
    }

    /**
     * 生成带logo的二维码图片
     *
     * @param content             二维码信息
     * @param width               二维码宽度要求
     * @param height              二维码高度要求
     * @param character_set       编码方式 UTF-8
     * @param error_correction    容错率 H: 30%
     * @param margin              空白边距
     * @param color_black         黑色色块
     * @param color_white         白色色块
     * @param src                 logo图片
     * @param logoPercent         logo所占的百分比
     * @return 二维码图片
     */
    public Bitmap createQRCodeBitmap(String content,
                                     int width,
                                     int height,
                                     String character_set,
                                     String error_correction,
                                     String margin,
                                     int color_black,
                                     int color_white,
                                     Bitmap src,
                                     float logoPercent) {

        // Returns null for content that is blank after trimming, or for a negative size. In that
        // case showQRcode sets a null bitmap.
        if (TextUtils.isEmpty(content.trim())) {
            return null;
        }
        if (width < 0 || height < 0) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hs = new Hashtable<EncodeHintType, String>();
            // Only non-empty hints are added, so any hint left out falls back to ZXing's own
            // default.
            if (!TextUtils.isEmpty(character_set)) {
                hs.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hs.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                hs.put(EncodeHintType.MARGIN, margin);
            }
            QRCodeWriter qrCodeWriter = new QRCodeWriter();//new一个二维码
            BitMatrix encode = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hs);//生成矩阵
            // Each matrix cell becomes one pixel in row-major order, at index y * width + x. For
            // width 400, cell (3, 2) goes to index 803.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (encode.get(x, y)) {
                        pixels[y * width + x] = color_black;
                    } else {
                        pixels[y * width + x] = color_white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // With a logo, the returned bitmap is the new one made by addLogo, not this one.
            if (src != null) {
                Bitmap qrCodeBitmap = addLogo(bitmap, src, logoPercent);
                return qrCodeBitmap;
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 二维码图片添加logo
     *
     * @param QRcode     二维码图片
     * @param src        logo图片
     * @param logoPercent  logo所占的百分比
     * @return 带logo的二维码图片
     */
    private Bitmap addLogo(Bitmap QRcode, Bitmap src, float logoPercent) {
        if (QRcode == null) {
            return null;
        }
        if (src == null) {
            return QRcode;
        }
        // A logo share outside the range 0 to 1 falls back to 20%.
        if (logoPercent < 0F || logoPercent > 1F) {
            logoPercent = 0.2F;
        }

        int QRcodeWidth = QRcode.getWidth();
        int QRcodeHeight = QRcode.getHeight();
        int logoWidth = src.getWidth();
        int logoHeight = src.getHeight();
        // Draws onto a fresh ARGB bitmap so that the passed QR bitmap is not drawn over.
        Bitmap logo = Bitmap.createBitmap(QRcodeWidth, QRcodeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(logo);
        canvas.drawBitmap(QRcode, 0, 0, null);
        int w = QRcodeWidth/2;
        int h = QRcodeHeight/2;
        // Scaling about the centre and then drawing the logo centred at its own size leaves it
        // scaled and centred. Example: a 400 by 400 QR code, a 100 by 100 logo and a share of 0.2
        // give a scale of 0.8. The logo drawn from 150 to 250 then ends up from 160 to 240, which
        // is 80 pixels, or 20% of the side.
        canvas.scale(QRcodeWidth * logoPercent / logoWidth, QRcodeHeight * logoPercent / logoHeight, w, h);
        canvas.drawBitmap(src, w-logoWidth/2, h-logoHeight/2, null);
        return logo;
    }

    private void showShareDialog() {
        // A new dialog is made on each tap and kept in mShareDialog so that hideShareDialog can
        // close it.
        mShareDialog = new ShareDialog(this);
        mShareDialog.setCallback(new ShareDialog.SelectCallback() {
            @Override
            public void select(int position) {
                // The dialog is dismissed before the snapshot is taken.
                hideShareDialog();
                CardView cardView = findViewById(R.id.card_share);
                // Snapshots card_share at its current laid-out size in RGB_565, so the shared
                // image has no alpha channel.
                Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(),   cardView.getHeight(),
                        Bitmap.Config.RGB_565);
                Canvas canvas=new Canvas(bitmap);
                cardView.draw(canvas);

                if (bitmap == null) {
                    Tips.show("分享失败");
                    return;
                }
                ShareUtil shareUtil = new ShareUtil(MyNamecardActivity.this);
                // Positions 1 and 2 use the share calls that take the 120 by 180 thumbnail size.
                // Any other position shares the bitmap alone.
                if (position == 1) {
                    shareUtil.shareImage2Wxfriend(bitmap, new Size(THUMB_WIDTH, THUMB_HEIGHT));
                } else if (position == 2) {
                    shareUtil.shareImage2Wxcommunity(bitmap, new Size(THUMB_WIDTH, THUMB_HEIGHT));
                } else {
                    shareUtil.shareImage2QQfriend(bitmap);
                }
            }
        });
        mShareDialog.show();
    }

    private void hideShareDialog() {
        // Clearing the field makes a second call do nothing.
        if (mShareDialog != null) {
            mShareDialog.dismiss();
            mShareDialog = null;
        }
    }
}
