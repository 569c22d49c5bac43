/*
 * Draws ClassMemberTypeItem header nodes with the header_title layout, putting the type name into
 * tv_header.
 */
package com.raltarix.meiyu.littledance.my.my_class;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;

public class ClassMemberTypeProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        // 0 matches MyClassMemberAdapter.MEMBER_TYPE, the type the adapter returns for
        // ClassMemberTypeItem nodes. Changing one without the other breaks that routing.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.header_title;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, BaseNode item) {
        // The cast relies on the adapter sending only ClassMemberTypeItem nodes here. A null name
        // is shown as empty text.
        ClassMemberTypeItem data = (ClassMemberTypeItem) item;
        helper.setText(R.id.tv_header, data.getType_name() == null ? "" : data.getType_name());
    }
}
