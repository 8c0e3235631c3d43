/*
 * Plays a video full-screen, scaled to fit the screen. onCreate builds one MediaPlayer and a 1x1
 * centred SurfaceView, or a TextureView when useTextureView is set. Once the surface exists, play
 * resets the player, attaches the surface, prepares asynchronously and installs its listeners.
 * onPrepared starts playback and a 500 ms polling timer, onVideoSizeChanged resizes the view, and
 * completion or error stop the poller. The position is saved when the surface goes away so a
 * recreated surface resumes there, and onDestroy releases the player under the lock the poller
 * also takes.
 */
package cn.jalvonex.yunjusdk.ad;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.jalvonex.yunjusdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class YJVideoAdActivity extends AppCompatActivity {
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private SurfaceView surfaceView;

    private boolean useTextureView;

    private Surface surface;
    /**
     * Milliseconds saved in surfaceDestroyed. onPrepared seeks here only when the value is above
     * 0, so a fresh start from 0 skips the seek.
     */
    private int position = 0;

    private String path;

    /**
     * Poller started in onPrepared. It runs on its own thread, so it and onDestroy synchronize on
     * the activity.
     */
    private Timer timer;

    private RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjvideo_ad);
        rootView = findViewById(R.id.root_view);
        getWindow().addFlags(1024);

        //视频播放地址
        path = "https://media.w3.org/2010/05/sintel/trailer.mp4";

        //创建MediaPlayer的实例
        mediaPlayer = new MediaPlayer();
        //设置左右声道音量
        mediaPlayer.setVolume(1, 1);
        // Fixed to false, so onCreate takes the SurfaceView branch.
        useTextureView = false;
        if (useTextureView) {
            textureView = new TextureView(this);
            textureView.setKeepScreenOn(true);
            // Starts at 1x1 pixels. onVideoSizeChanged replaces these params with the fitted size
            // once the video dimensions are known.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            rootView.addView(textureView , lp);


            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                    // The TextureView path wraps the texture in its own Surface, which play passes
                    // to setSurface.
                    surface = new Surface(surfaceTexture);
                    play();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                }

                /**
                 * 当video播放TextureView窗口被销毁时，安全地停止播放
                 */
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    surface = null;
                    //把MediaPlayer内存回收
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });
        } else {
            surfaceView = new SurfaceView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            rootView.addView(surfaceView , lp);
            surfaceView.getHolder().setKeepScreenOn(true);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    // play runs on every surface creation. After the surface is destroyed and
                    // recreated, this restarts playback from the saved position.
                    play();
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                }

                /**
                 * 当video播放SurfaceView窗口被销毁时，安全地停止播放
                 */
                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    // Only a playing player has its position saved; otherwise position keeps its
                    // earlier value.
                    if (mediaPlayer.isPlaying()) {
                        position = mediaPlayer.getCurrentPosition();
                        mediaPlayer.stop();
                    }
                }
            });
        }
    }
        /**
         * 播放视频
         */
        private void play() {
            try {
                // The poller must not query the player while it is prepared again; onPrepared
                // starts a new one.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Returns the player to the idle state so a stopped player can take a data source again.
                mediaPlayer.reset();
                if (useTextureView) {
                    mediaPlayer.setSurface(surface);
                } else {
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                }
                //设置要播放视频的路径
                mediaPlayer.setDataSource(YJVideoAdActivity.this, Uri.parse(path));
                //异步准备播放视频
                mediaPlayer.prepareAsync();
                //当视频准备好播放时监听
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        //开始播放视频
                        mediaPlayer.start();
                        //跳到指定位置
                        if (position > 0) {
                            mediaPlayer.seekTo(position);
                        }

                        if (timer != null) {
                            timer.cancel();
                        }

                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Holds the activity lock so onDestroy cannot release the player
                                // between the null check and the queries below.
                                synchronized (YJVideoAdActivity.this) {
                                    if (mediaPlayer == null) {
                                        return;
                                    }
                                    int duration = mediaPlayer.getDuration();
                                    // Fraction played: 60000 ms into a 120000 ms video gives 0.5,
                                    // which logs the halfway message on that tick and every later
                                    // one.
                                    float rate = (float) mediaPlayer.getCurrentPosition() / duration;
                                    if (rate >= 0.5) {
                                        Log.i("video", "播放一半了");
                                    }
                                    System.out.println("time:" + mediaPlayer.getCurrentPosition());
                                }
                            }
                        }, 0, 500);

                    }
                });
                //视频缓冲的监听
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        Log.v("", "buffer:" + percent);
                    }
                });
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                    @Override
                    public void onVideoSizeChanged(MediaPlayer arg0, int arg1, int arg2) {
                        //获取视频宽度
                        int videoWidth = mediaPlayer.getVideoWidth();
                        int videoHeight = mediaPlayer.getVideoHeight();

                        //获取屏幕尺寸
                        DisplayMetrics dm = YJVideoAdActivity.this.getResources().getDisplayMetrics();
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;

                        //获取全屏时视频的宽度和高度
                        if (YJVideoAdActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            float widthP = (float) videoWidth / screenWidth;
                            float heightP = (float) videoHeight / screenHeight;
                            float pro1 = Math.max(widthP, heightP);

                            // Divides both sides by the larger ratio, so the video fits inside the
                            // screen with its aspect ratio kept. For example, 1280x720 on a
                            // 1080x1920 portrait screen gives ratios 1.185 and 0.375, and dividing
                            // by 1.185 yields 1080x608. A smaller video is scaled up the same way.
                            videoWidth = (int) Math.ceil((float) videoWidth / pro1);
                            videoHeight = (int) Math.ceil((float) videoHeight / pro1);

                        } else {
                            // Same computation as the portrait branch, since the display metrics
                            // already reflect the current orientation.
                            float widthP = (float) videoWidth / screenWidth;
                            float heightP = (float) videoHeight / screenHeight;
                            float pro2 = Math.max(widthP, heightP);

                            videoWidth = (int) Math.ceil((float) videoWidth / pro2);
                            videoHeight = (int) Math.ceil((float) videoHeight / pro2);

                        }
                        //设置视频的宽度和高度
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                        if(useTextureView){
                            textureView.setLayoutParams(lp);
                        }else{
                            surfaceView.setLayoutParams(lp);
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // Returning false makes MediaPlayer also call the completion listener,
                        // which clears the timer again.
                        return false;
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("video", "play failed", e);
            }
        }

        @Override
        protected void onDestroy() {
            try {
                synchronized (this) {
                    if (mediaPlayer != null) {
                        // Detaches the completion and prepared listeners before reset and release.
                        mediaPlayer.setOnCompletionListener(null);
                        mediaPlayer.setOnPreparedListener(null);
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        // Nulling the field inside the lock is what the poller checks, so any
                        // later tick returns at once.
                        mediaPlayer = null;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
            } catch (Exception e) {

            }
            super.onDestroy();
        }
}
