/*
 * Binds index header rows in a node-based list from the BaseRecyclerViewAdapterHelper library. It
 * inflates header_title and writes the node's title into tv_header.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.FriendIndex;

public class FriendIndexProvider extends BaseNodeProvider {

    @Override
    public void convert(BaseViewHolder baseViewHolder, BaseNode baseNode) {
        // The cast assumes the adapter routes only FriendIndex nodes to this provider; any other
        // node type throws ClassCastException.
        FriendIndex index = (FriendIndex) baseNode;
        String title = index.getTitle() == null ? "" : index.getTitle();
        baseViewHolder.setText(R.id.tv_header, title);
    }

    @Override
    public int getItemViewType() {
        // View type 0 is the key the node adapter uses to pick this provider, so header nodes must
        // map to 0.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.header_title;
    }
}
