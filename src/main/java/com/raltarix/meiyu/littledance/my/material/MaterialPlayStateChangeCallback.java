/*
 * Receives a material id and its new play state code.
 */
package com.raltarix.meiyu.littledance.my.material;

public interface MaterialPlayStateChangeCallback {
    public void onMaterialPlayStateChanged(String id, int playState);
}
