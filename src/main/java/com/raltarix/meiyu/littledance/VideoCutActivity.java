/*
 * Shows the cut screen and at once plays a fixed local video file in its player view under a
 * placeholder title; nothing from the launching intent is read.
 */
package com.raltarix.meiyu.littledance;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

public class VideoCutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);


        // Runs after setContentView because the player view is looked up in that layout.
        play();
    }

    private void play() {
        SuperPlayerView superPlayerView = findViewById(R.id.player_view);
        SuperPlayerModel model = new SuperPlayerModel();
        model.title = "videoTitle";
        model.url = "/sdcard/DCIM/pipixia/48fa16d960374e088267463ab1438326.mp4";
        superPlayerView.playWithModel(model);
    }
}
