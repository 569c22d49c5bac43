/*
 * Binds the settings list rows for a RecyclerView using two layouts, one for separator entries and
 * one for named rows. Separator rows are left exactly as inflated. Named rows show their name,
 * plus either a text value or, in video-setting mode, a right-side selection marker.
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

public class SettingsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_LINE = 2;
    public static final int TYPE_VIDEO_SETTING = 10;
    /**
     * Defaults to 0, which selects the text-value branch in convert; only the constructor that
     * takes a type can switch to TYPE_VIDEO_SETTING.
     */
    private int mType = 0;
    public SettingsAdapter() {
        addItemType(TYPE_NORMAL, R.layout.item_rv_settings);
        addItemType(TYPE_LINE, R.layout.item_line);
    }

    public SettingsAdapter(int type) {
        addItemType(TYPE_NORMAL, R.layout.item_rv_settings);
        addItemType(TYPE_LINE, R.layout.item_line);
        this.mType = type;
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Separator rows return here before the ItemInfo cast below, so the cast only ever sees
        // rows registered as TYPE_NORMAL.
        if (helper == null || helper.getItemViewType() == TYPE_LINE) {
            return;
        }
        ItemInfo info = (ItemInfo) item;
        helper.setText(R.id.tv_item, info.getName());
        if (mType == TYPE_VIDEO_SETTING) {
            RadioButton rightView = helper.getView(R.id.tv_right);
            // Only rows whose select flag is set show the marker. Every other row is GONE, so in
            // video mode no value text is written.
            rightView.setVisibility(info.isSelect() ? View.VISIBLE : View.GONE);
            ViewUtil.setDrawableRight(getContext(), rightView, R.drawable.select);
        } else {
            helper.setText(R.id.tv_right, info.getValue());
        }
    }


}
