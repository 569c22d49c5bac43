// Stand-in for the player SDK's live player: only its snapshot listener is used.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePlayer {

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }
}
