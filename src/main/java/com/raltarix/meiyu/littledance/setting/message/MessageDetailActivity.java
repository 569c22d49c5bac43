/*
 * Shows one notice: it reads the id and batch id from the launching intent, asks
 * MessageDetailViewModel to fetch that notice, and renders the result when it arrives through
 * LiveData. The steps in onCreate must run in order, because the ids have to be read before the
 * request is sent and the views have to be found before the observer fills them. The content text
 * gets a tappable tail that hands the notice's custom content to NotificationHandler. The back
 * button just finishes the activity.
 */
package com.raltarix.meiyu.littledance.setting.message;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.setting.model.MessageInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息详情
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mUserIv;
    private TextView mTimeTv;
    private TextView mUnameTv;
    private TextView mContentTv;

    private MessageDetailViewModel mViewModel;
    /**
     * Set only by the observer, and only from a non-null server result. showMessage and
     * handleMessageClick read it, and the link that calls handleMessageClick exists only after
     * showMessage has run.
     */
    private MessageInfo mMessage;
    /**
     * Replaced by a new NotificationHandler each time the content link is tapped.
     */
    private NotificationHandler mNotification;
    /**
     * Zero means the extra was absent. MessageDetailViewModel sends zero as an empty parameter.
     */
    private int mId = 0;
    private int mBatchId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_message_detail);
        // initData must run before initViewModel, which sends mId and mBatchId in the request.
        // initView must also come first, because a delivered value calls showMessage, which writes
        // to the views.
        initData();
        initView();
        initViewModel();
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MessageDetailViewModel.class);
        mViewModel.getDetailData().observe(this, new Observer<MessageInfo>() {
            @Override
            public void onChanged(MessageInfo messageInfo) {
                // A failed request posts null, which leaves the page as laid out with no message
                // filled in.
                if (null == messageInfo) {
                    return;
                }
                mMessage = messageInfo;
                showMessage();
            }
        });
        mViewModel.requestData(mId, mBatchId);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            mId = bundle.getInt("id", 0);
            mBatchId = bundle.getInt("batch_id", 0);
        }
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(R.string.title_message_detail);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mUserIv = findViewById(R.id.iv_user);
        mTimeTv = findViewById(R.id.tv_time);
        mUnameTv = findViewById(R.id.tv_username);
        mContentTv = findViewById(R.id.tv_content);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    private void handleMessageClick() {
        String custom_content = mMessage.getCustom_content();
        // A fresh handler is built on each tap and bound to this activity.
        mNotification = new NotificationHandler(this);
        mNotification.handleNotification(custom_content, true);
    }

    private void showMessage() {
        if (!TextUtils.isEmpty(mMessage.getCtime())) {
            // ctime holds seconds since the epoch as decimal text. Multiplying by 1000L turns it
            // into milliseconds for Date, so 1600000000 becomes 1600000000000.
            long timeStamp = Integer.parseInt(mMessage.getCtime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String time = sdf.format(new Date(timeStamp * 1000L));
            mTimeTv.setText(time);
        }
        if (!TextUtils.isEmpty(mMessage.getNickname())) {
            mUnameTv.setText(mMessage.getNickname());
        }
        String content = mMessage.getContent();
        if (!TextUtils.isEmpty(content)) {
            String str = content + "，点击进入。";
            // 可点击部分为末尾的“点击进入”四个字
            int end = str.length() - 1;
            // For content 你好, str is 你好，点击进入。 with length 8, so end is 7 and start is 3. The span
            // covers indexes 3 to 6, the four characters before the final full stop.
            int start = end - 4;
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文字颜色
                    ds.setColor(Color.parseColor("#E427A5"));
                    //将下划线去掉
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    // Only this tail reacts to taps; the rest of the content is plain text.
                    handleMessageClick();
                }
            }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // LinkMovementMethod routes touches on the TextView to the ClickableSpan. Without it,
            // onClick never fires.
            mContentTv.setMovementMethod(LinkMovementMethod.getInstance());//此处设置点击事件
            mContentTv.setHighlightColor(getResources().getColor(android.R.color.transparent));//设置点击后的颜色为透明
            mContentTv.setText(builder);
        } else {
            // Empty or null content is shown as is, with no link tail.
            mContentTv.setText(content);
        }

        String imgUrl = mMessage.getAvatar();
        // A null avatar is swapped for an empty string before it is handed to GlideUtils.
        if (null == imgUrl) {
            imgUrl = "";
        }
        GlideUtils.getInstance().loadRoundImage(getApplicationContext(), imgUrl, mUserIv);
    }
}
