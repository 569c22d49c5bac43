/*
 * Lists material categories as tabs and highlights one by position; the first row is selected by
 * default.
 */
package com.raltarix.meiyu.littledance.my.material;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.MaterialClassificationInfo;

public class MaterialClassificationAdapter extends BaseQuickAdapter<MaterialClassificationInfo, BaseViewHolder> {

    private int selectIndex = 0;

    public MaterialClassificationAdapter() {
        super(R.layout.item_material_level);
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old highlight is cleared too; the position is
     * not range-checked, and an index with no row leaves nothing highlighted.
     */
    public void selectItem(int position) {
        selectIndex = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MaterialClassificationInfo materialClassificationInfo) {
        if (baseViewHolder == null) {
            return;
        }

        // Compared by adapter position, so after inserts or removals selectIndex may point at a
        // different item.
        if (baseViewHolder.getAdapterPosition() == selectIndex) {
            baseViewHolder.setTextColorRes(R.id.tv_level, R.color.goldenTextColor);
            baseViewHolder.setBackgroundResource(R.id.tv_level, R.drawable.shape_level_bg);
        } else {
            baseViewHolder.setTextColorRes(R.id.tv_level, R.color.normalTextColor);
            // Resource 0 removes the background from unselected rows, since holders are reused.
            baseViewHolder.setBackgroundResource(R.id.tv_level, 0);
        }
        baseViewHolder.setText(R.id.tv_level, materialClassificationInfo.getName());
    }
}
