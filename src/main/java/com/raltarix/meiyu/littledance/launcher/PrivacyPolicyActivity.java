/*
 * Shows the privacy consent screen and returns the user's choice to the activity that started it.
 * The explanatory text has two clickable title spans, and each opens either the user agreement
 * page or the privacy policy page in WebActivity. The accept and reject controls both finish the
 * activity through goback.
 */
package com.raltarix.meiyu.littledance.launcher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.web_page.WebActivity;

/**
 * 隐私政策页面
 *
 */
public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener{
    private TextView mProtocolTv;
    /**
     * Used as the result code for both accept and reject, so the caller must read the is_accept
     * extra to tell them apart.
     */
    public static final int ACTIVITY_PRIVACY_RESULT = 0x1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false,true, android.R.color.white);
        setContentView(R.layout.activity_privacy_policy);
        initView();
    }

    private void initView(){
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.tv_reject).setOnClickListener(this);
        mProtocolTv = findViewById(R.id.tv_protocol);
        SpannableStringBuilder protocolStringBuilder
                = new SpannableStringBuilder("请仔细阅读我们的《用户协议》和《隐私政策》文档，如您同意本政策内容，请点击“同意“按钮开始使用我们的产品与服务，我们尽全力保护您的个人信息安全。");
        // Offsets are character indices into the text above. The span from 8 to 14 covers the
        // first bracketed title (indices 8 to 13) and opens type 0. The span from 15 to 21 covers
        // the second title (15 to 20) and opens type 1. Editing the text means recomputing these
        // offsets.
        protocolStringBuilder.setSpan(new TextProtocolClick(0),
                8, 14, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        protocolStringBuilder.setSpan(new TextProtocolClick(1),
                15, 21, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps; the transparent
        // highlight hides the background shown on a tap.
        mProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mProtocolTv.setText(protocolStringBuilder);
    }

    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        if (view_id == R.id.btn_accept){
            // Only acceptance is stored; rejecting writes nothing, so the saved flag keeps
            // whatever value it had before.
            SPUtils.getInstance().put("key_privacy_agree", true);
            goback(true);
        } else if (view_id == R.id.tv_reject){
            goback(false);
        }
    }

    private void goback(boolean accept) {
        Intent intent = new Intent();
        intent.putExtra("is_accept", accept);
        setResult(ACTIVITY_PRIVACY_RESULT, intent);
        finish();
    }

    /**
     * Any type other than 0 opens the privacy page. It starts WebActivity from the application
     * context, so it does not depend on the activity that shows the text.
     */
    static class TextProtocolClick extends ClickableSpan{
        private int m_text_type = 0;

        public TextProtocolClick(int type){
            m_text_type = type;
        }

        /**
         * Replaces the default link look with a fixed colour and no underline.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#FFC26E"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            Bundle bundle = new Bundle();
            if (m_text_type == 0){
                bundle.putString("url", Api.getServer() + "/h5/app/user_agreement.html");
                bundle.putString("title", ApplicationImpl.getApp().getString(R.string.user_protocol));
            } else {
                bundle.putString("url", Api.getServer() + "/h5/app/user_privacy.html");
                bundle.putString("title", ApplicationImpl.getApp().getString(R.string.user_privacy));
            }
            ActivityTool.startActivity(ApplicationImpl.getApp(), WebActivity.class, bundle);
        }
    }
}
