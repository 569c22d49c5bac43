/*
 * Binds one MessageInfo to each item_rv_msg_list row. Title, content and time are drawn grey when
 * msg_state is 1 and near-black otherwise, with a round avatar, and the check icon shows only
 * while the list is in edit mode. The check state is read from each MessageInfo, so changing a
 * selection means changing the item and then notifying the adapter.
 */
package com.raltarix.meiyu.littledance.setting.message;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.setting.model.MessageInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageListAdapter extends BaseQuickAdapter<MessageInfo, BaseViewHolder> {
    /**
     * Opaque grey used for read rows.
     */
    private int readColor = 0xffacacac;
    /**
     * Black at alpha 0xd9 (217 of 255, about 85 percent) used for unread rows.
     */
    private int unreadColor = 0xd9000000;
    /**
     * Set by setCheckable. It takes effect on the next bind, not at once.
     */
    private boolean mIsCheckable = false;

    public MessageListAdapter() {
        super(R.layout.item_rv_msg_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, MessageInfo info) {
        if (null == holder) {
            return;
        }
        TextView titleTv = holder.getView(R.id.tv_title);
        titleTv.setText(info.getTitle());
        titleTv.setTextColor(info.getMsg_state() == 1 ? readColor : unreadColor);
        TextView contentTv = holder.getView(R.id.tv_content);
        contentTv.setText(info.getContent());
        contentTv.setTextColor(info.getMsg_state() == 1 ? readColor : unreadColor);

        // ctime is seconds as decimal text, and multiplying by 1000L gives milliseconds for Date.
        // The year is left out here, unlike on the detail page.
        long timeStamp = Integer.parseInt(info.getCtime());
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String time = sdf.format(new Date(timeStamp * 1000L));
        TextView timeTv = holder.getView(R.id.tv_time);
        timeTv.setText(time);
        timeTv.setTextColor(info.getMsg_state() == 1 ? readColor : unreadColor);

        String imgUrl = info.getAvatar();
        if (null == imgUrl) {
            imgUrl = "";
        }
        GlideUtils.getInstance().loadRoundImage(getContext(), imgUrl, (ImageView) holder.getView(R.id.iv_user));

        // Passing true hides the icon, so it shows only when rows are checkable.
        holder.setGone(R.id.iv_check, !mIsCheckable);
        holder.setImageResource(R.id.iv_check, info.isChecked() ? R.drawable.select : R.drawable.unselect);
    }

    public void setCheckable(boolean checkable) {
        mIsCheckable = checkable;
    }
}
