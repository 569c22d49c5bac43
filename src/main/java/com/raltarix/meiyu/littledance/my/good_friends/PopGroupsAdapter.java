/*
 * Binds each GroupInfo's tag_name to the single text view of an item_simple_group row; this
 * adapter has no load-more module and no click handling of its own.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.GroupInfo;

public class PopGroupsAdapter extends BaseQuickAdapter<GroupInfo, BaseViewHolder> {

    public PopGroupsAdapter () {
        super(R.layout.item_simple_group);
    }
    @Override
    protected void convert(BaseViewHolder helper, GroupInfo item) {
        if (helper == null) return;
        helper.setText(R.id.tv_item, item.getTag_name());
    }
}
