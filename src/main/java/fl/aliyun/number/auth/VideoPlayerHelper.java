/*
 * Plays a muted, looping video from the APK assets on a SurfaceView that fills a FrameLayout, and
 * ties the player to the LoginAuthActivity lifecycle. playVideo clears any earlier playback,
 * registers Application-wide activity callbacks and adds the surface. The MediaPlayer is created
 * only once the surface exists, and it starts itself when asynchronous preparation finishes.
 * Destroying the surface releases the player, and a new one is built if the surface is created
 * again. Pausing or resuming a LoginAuthActivity pauses or restarts the video, tracked through
 * isPausedByLifecycle, and destroying one releases everything.
 */
package fl.aliyun.number.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.mobile.auth.gatewayauth.LoginAuthActivity;

import java.io.IOException;

/**
 * 视频播放助手类
 */
public class VideoPlayerHelper {
    
    private static final String TAG = "VideoPlayerHelper";
    /**
     * Its application context must be an Application, because registration casts
     * getApplicationContext to that type.
     */
    private Context context;
    private SurfaceView surfaceView;
    /**
     * Null until surfaceCreated builds it, and null again after surfaceDestroyed or release; every
     * use outside its creation checks for null first.
     */
    private MediaPlayer mediaPlayer;
    private FrameLayout container;
    /**
     * Asset path read by initMediaPlayer when the surface appears; release sets it to null.
     */
    private String videoUrl;
    /**
     * Non-null only while registered, which lets registration skip a second listener and lets
     * unregistration run only once.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Set only when the activity-pause callback paused a playing video, so activity resume
     * restarts only that case. pause() does not set it, so a video paused through pause() stays
     * paused across an activity resume.
     */
    private boolean isPausedByLifecycle = false;
    
    public VideoPlayerHelper(Context context) {
        this.context = context;
    }
    
    /**
     * 播放视频
     * @param container 容器
     * @param videoUrl 视频asset路径
     */
    public void playVideo(FrameLayout container, String videoUrl) {
        // 确保释放之前的资源
        release();
        
        // release() above also unregisters the listener and sets lifecycleCallbacks to null, so
        // the registration below installs a fresh listener on each call.
        this.container = container;
        this.videoUrl = videoUrl;
        
        // 注册生命周期监听器
        registerLifecycleCallbacks();
        
        // 创建SurfaceView
        surfaceView = new SurfaceView(context);
        FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, 
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        surfaceView.setLayoutParams(surfaceParams);
        this.container.addView(surfaceView);
        
        // 设置SurfaceHolder回调
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "Surface created");
                // The player needs a live surface for setDisplay, so it is created here rather
                // than in playVideo.
                initMediaPlayer(holder);
            }
            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "Surface changed: " + width + "x" + height);
            }
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "Surface destroyed");
                // surfaceCreated makes a new player when the surface comes back, so this one goes.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    // Cleared so that a later activity resume does not call start on the next
                    // player, which starts itself once it is prepared.
                    isPausedByLifecycle = false;
                }
            }
        });
    }
    
    /**
     * 初始化媒体播放器
     * @param holder SurfaceHolder
     */
    private void initMediaPlayer(SurfaceHolder holder) {
        // No player is created when no asset path is set, for example after release.
        if (videoUrl == null) return;
        
        initMediaPlayerFromFlutterAsset(videoUrl, holder);
    }
    
    /**
     * 从Flutter assets初始化媒体播放器
     * @param videoUrl Flutter asset路径
     * @param holder SurfaceHolder
     */
    public void initMediaPlayerFromFlutterAsset(String videoUrl, SurfaceHolder holder) {
        try {
            // 通过assets获取文件描述符
            AssetFileDescriptor afd = context.getAssets().openFd(videoUrl);

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Closing right after setDataSource is allowed because the player no longer needs the
            // caller's descriptor once that call returns.
            afd.close();
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0, 0); // 设置静音

            // prepareAsync returns at once and playback begins in this listener; with looping on,
            // the video restarts instead of completing.
            mediaPlayer.setOnPreparedListener(mp -> mp.start());
            mediaPlayer.prepareAsync();


        } catch (IOException e) {
            Log.e(TAG, "Error initializing MediaPlayer from asset: " + e.getMessage());
        }
    }

    
    
    /**
     * 暂停播放
     */
    public void pause() {
        // Only a playing player is paused; in any other case nothing happens.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
    
    /**
     * 恢复播放
     */
    public void resume() {
        // Starts any existing player without checking its state, and leaves isPausedByLifecycle
        // unchanged.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
    
    /**
     * 释放资源
     */
    public void release() {
        // Can run repeatedly because each step checks for null; it is called both at the start of
        // playVideo and from the activity-destroyed callback.
        Log.d(TAG, "Releasing video resources");
        
        // 注销生命周期监听器
        unregisterLifecycleCallbacks();
        
        // 释放MediaPlayer
        if (mediaPlayer != null) {
            // Errors from stop or release are logged, and the field is set to null either way, so
            // no later call touches a released player.
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "Error releasing MediaPlayer: " + e.getMessage());
            }
            mediaPlayer = null;
        }
        
        // 最后从容器中移除SurfaceView
        if (surfaceView != null && container != null) {
            // Removes only the view this helper added; the container's other children stay.
            container.removeView(surfaceView);
        }
        
        // 清理引用
        surfaceView = null;
        container = null;
        videoUrl = null;
        isPausedByLifecycle = false;
    }
    
    /**
     * 检查是否正在播放
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 注册生命周期监听器，监听登录Activity的生命周期
     */
    private void registerLifecycleCallbacks() {
        // Keeps the same helper from registering a second listener.
        if (lifecycleCallbacks != null) {
            return; // 已经注册过了
        }
        
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // 只处理登录Activity的生命周期
                if (activity instanceof LoginAuthActivity) {
                    Log.d(TAG, "Activity resumed, resuming video if needed");
                    // 如果之前因为生命周期暂停了，现在恢复
                    if (isPausedByLifecycle && mediaPlayer != null) {
                        try {
                            mediaPlayer.start();
                            isPausedByLifecycle = false;
                            Log.d(TAG, "Video resumed after activity resume");
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to resume video: " + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // 只处理登录Activity的生命周期
                if (activity instanceof LoginAuthActivity) {
                    Log.d(TAG, "Activity paused, pausing video");
                    // A video that is not playing, such as one still preparing, is left alone and
                    // the flag is not set.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        try {
                            mediaPlayer.pause();
                            isPausedByLifecycle = true;
                            Log.d(TAG, "Video paused due to activity pause");
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to pause video: " + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // 只处理登录Activity的生命周期
                if (activity instanceof LoginAuthActivity) {
                    Log.d(TAG, "Activity destroyed, releasing video resources");
                    // Tears down the player and the surface and removes these callbacks, so later
                    // activities no longer reach this helper.
                    release();
                    unregisterLifecycleCallbacks();
                }
            }
        };
        
        // 注册到Application
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 注销生命周期监听器
     */
    private void unregisterLifecycleCallbacks() {
        // Does nothing when no listener is registered, so repeated release calls never unregister
        // twice.
        if (lifecycleCallbacks != null) {
            Application app = (Application) context.getApplicationContext();
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }
}
