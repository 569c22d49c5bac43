/*
 * Binds menu rows for the personal page, each showing a label and a round icon from a drawable
 * resource, and separately shows or hides a per-row unread count on a row currently on screen.
 */
package com.raltarix.meiyu.littledance.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.MySettingsInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;

public class MySelfAdapter extends BaseQuickAdapter<MySettingsInfo, BaseViewHolder> {
    public MySelfAdapter() {
        super(R.layout.item_rv_myself);
    }

    @Override
    protected void convert(BaseViewHolder helper, MySettingsInfo item) {
        if (helper == null) return;

        helper.setText(R.id.tv_item, item.getItem());
        GlideUtils.getInstance().loadRoundImage(getContext(), item.getDrawableRes(), (ImageView) helper.getView(R.id.iv_item));
    }

    /**
     * Changes only a row view that is currently bound; when getViewByPosition gives null, the
     * count is not stored, and convert never sets the badge. A count of 0 or below hides the
     * badge.
     */
    void updateUnReadMsg(int pos, int unReadMsgNum){
        TextView tvMsgUnRead = (TextView) getViewByPosition(pos, R.id.tv_msgUnRead);

        if (tvMsgUnRead != null){
            if (unReadMsgNum > 0){
                tvMsgUnRead.setText(String.valueOf(unReadMsgNum));
                tvMsgUnRead.setVisibility(View.VISIBLE);
            }else{
                tvMsgUnRead.setVisibility(View.GONE);
            }
        }
    }
}
