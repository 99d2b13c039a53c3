/*
 * Plays the video at the url extra in a VideoView with standard media controls. onPause saves the
 * position and stops playback. onResume reopens the same source, seeks back and starts, so
 * playback continues after leaving and returning.
 */
package com.ixtebex.alat.activity.learn;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.ixtebex.alat.R;

public class PlayVideoActivity extends Activity {


    private VideoView mVideoView;
    private String path = Environment.getExternalStorageDirectory()
            + "/video.mp4";
    private String path2;
    /**
     * Playback position in milliseconds, saved by onPause; 0 means start from the beginning, and
     * the value is cleared after use. If paused at 12500 ms, resume seeks to 12500.
     */
    private long mprogress = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        path2 = getIntent().getStringExtra("url");
        mVideoView = (VideoView) this.findViewById(R.id.surface_view);
        mVideoView.setVideoPath(path2);
        MediaController mc = new MediaController(this);
        mVideoView.setMediaController(mc);
        mVideoView.requestFocus();

        //打开媒体文件
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer arg0) {
            }
        });

    }

    @Override
    protected void onPause() {
        //获取视频进度
        mprogress = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        StatService.onPause(this);  //统计时长
        super.onPause();
    }

    protected void onResume() {
        //进入程序时
        // onPause's stopPlayback released the source: open it again and go back to where it was.
        mVideoView.setVideoPath(path2);
        if (mprogress > 0) { //当大于第一桢时
            mVideoView.seekTo((int) mprogress);
            mprogress = 0;
        }
        super.onResume();
        StatService.onResume(this);  //统计时长

        // Starting after super also covers the first launch: the path from onCreate is set again
        // and playback begins at 0.
        mVideoView.start();
    }
}
