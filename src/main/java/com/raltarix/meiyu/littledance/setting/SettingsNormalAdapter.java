/*
 * Binds settings rows the same way as the plain settings adapter, and also decides per row whether
 * its bottom divider is visible. The divider rule depends on fixed positions in the data list, so
 * this adapter only lines up with a list built in that exact order.
 */
package com.raltarix.meiyu.littledance.setting;

import android.view.View;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.setting.model.ItemInfo;
import com.raltarix.meiyu.littledance.utils.ViewUtil;

public class SettingsNormalAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_LINE = 2;
    public static final int TYPE_VIDEO_SETTING = 10;
    /**
     * Zero keeps the text-value branch; only TYPE_VIDEO_SETTING passed to the second constructor
     * changes it.
     */
    private int mType = 0;
    public SettingsNormalAdapter() {
        addItemType(TYPE_NORMAL, R.layout.item_rv_settings);
        addItemType(TYPE_LINE, R.layout.item_line);
    }

    public SettingsNormalAdapter(int type) {
        addItemType(TYPE_NORMAL, R.layout.item_rv_settings);
        addItemType(TYPE_LINE, R.layout.item_line);
        this.mType = type;
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Returning for separators keeps the ItemInfo cast below from running on them.
        if (helper == null || helper.getItemViewType() == TYPE_LINE) {
            return;
        }
        ItemInfo info = (ItemInfo) item;
        helper.setText(R.id.tv_item, info.getName());
        if (mType == TYPE_VIDEO_SETTING) {
            RadioButton rightView = helper.getView(R.id.tv_right);
            rightView.setVisibility(info.isSelect() ? View.VISIBLE : View.GONE);
            ViewUtil.setDrawableRight(getContext(), rightView, R.drawable.select);
        } else {
            helper.setText(R.id.tv_right, info.getValue());
        }
        View bottom_line = helper.getView(R.id.line_bot);
        // Positions 1, 5 and 9 are the rows directly before the separators at 2, 6 and 10 in
        // SettingsViewModel.requestData. For example, index 5 is the video-play row and index 6 is
        // a separator, so hiding 5's line avoids a double divider. Inserting a row shifts these
        // numbers.
        if (getItemPosition(item) == 1 || getItemPosition(item) == 5 || getItemPosition(item) == 9) {
            bottom_line.setVisibility(View.INVISIBLE);
        } else {
            bottom_line.setVisibility(View.VISIBLE);
        }
    }


}
