/*
 * Called with the MaterialInfo the user picked from a list.
 */
package com.raltarix.meiyu.littledance.my.material;

import com.raltarix.meiyu.littledance.my.model.MaterialInfo;

public interface MaterialSelectCallback {
    public void onMaterialItemSelect( MaterialInfo itemInfo);
}
