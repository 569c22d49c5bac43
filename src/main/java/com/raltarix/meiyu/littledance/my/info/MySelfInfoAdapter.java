/*
 * Binds the rows of a personal-info list by choosing a layout from each item's view type and
 * filling it from the matching model class. The row kinds are an avatar row, an editable field,
 * read-only text rows and a row with an action label. Rows come from MySelfInfoViewModel, and its
 * ItemType ids decide here which text rows show a right arrow. View type 0x2 is a separator row
 * that gets a layout but no binding.
 */
package com.raltarix.meiyu.littledance.my.info;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.ItemEditInfo;
import com.raltarix.meiyu.littledance.my.model.ItemIconInfo;
import com.raltarix.meiyu.littledance.my.model.ItemOpInfo;
import com.raltarix.meiyu.littledance.my.model.ItemTextInfo;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.ViewUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class MySelfInfoAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * View-type ids must match the value each item's getItemType returns, because the base adapter
     * looks up the layout registered for that id in the constructor.
     */
    public static final int TYPE_ICON = 0x1;
    public static final int TYPE_EDIT = 0x5;
    public static final int TYPE_OP = 0x3;
    public static final int TYPE_TEXT = 0x4;

    public MySelfInfoAdapter() {
        super();
        addItemType(TYPE_ICON, R.layout.item_layout_icon);
        addItemType(TYPE_EDIT, R.layout.item_layout_edit);
        addItemType(TYPE_TEXT, R.layout.item_layout_text);
        addItemType(TYPE_OP, R.layout.item_layout_op);
        // Type 0x2 has no named constant; it maps to the separator layout and is skipped in
        // convert.
        addItemType(0x2, R.layout.item_line);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (helper == null) {
            return;
        }
        // Separator rows carry nothing to bind, so they return before the switch and its casts.
        if (helper.getItemViewType() == 0x2) {
            return;
        }
        switch (helper.getItemViewType()) {
            case TYPE_ICON: {
                TextView tvTitle = helper.getView(R.id.tv);
                // The cast relies on the item's type id matching its class; an item reporting
                // TYPE_ICON with any other class would throw ClassCastException here.
                ItemIconInfo iconInfo = (ItemIconInfo) item;
                tvTitle.setText(iconInfo.getValue());
                CircleImageView imageViews = helper.getView(R.id.iv);
                GlideUtils.getInstance().loadRoundImage(getContext(), iconInfo.getIcon(), imageViews);
                break;
            }
            case TYPE_EDIT: {
                TextView tvTitle = helper.getView(R.id.tv_title);
                ItemEditInfo editInfo = (ItemEditInfo) item;
                tvTitle.setText(editInfo.getKey());
                EditText editText = helper.getView(R.id.text_box1);
                editText.setText(editInfo.getValue());
                break;
            }
            case TYPE_TEXT: {
                TextView tvTitle = helper.getView(R.id.tv_title);
                ItemTextInfo textInfo = (ItemTextInfo) item;
                tvTitle.setText(textInfo.getKey());
                RadioButton tvRight = helper.getView(R.id.tv_value);
                tvRight.setText(textInfo.getValue());
                // Register time, sex and birthday rows get no arrow drawable, while every other
                // text row, such as height or address, gets the right-enter arrow. Both branches
                // set the drawable, so a recycled view never keeps the previous row's icon.
                if (textInfo.getId() == MySelfInfoViewModel.ItemType.REGISTER_TIME
                    || textInfo.getId() == MySelfInfoViewModel.ItemType.SIX
                    || textInfo.getId() == MySelfInfoViewModel.ItemType.BIRTHDAY) {
                    ViewUtil.setNullDrawable(tvRight);
                } else {
                    ViewUtil.setDrawableRight(getContext(), tvRight, R.drawable.right_enter);
                }
                break;
            }
            case TYPE_OP: {
                TextView tvTitle = helper.getView(R.id.tv_title);
                ItemOpInfo opInfo = (ItemOpInfo) item;
                tvTitle.setText(opInfo.getKey());
                TextView tvValue = helper.getView(R.id.tv_value);
                tvValue.setText(opInfo.getValue());
                TextView tvOp = helper.getView(R.id.tv_op);
                tvOp.setText(opInfo.getOp());
                break;
            }
        }
    }
}
