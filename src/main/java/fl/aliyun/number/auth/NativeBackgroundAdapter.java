/*
 * Builds the custom background for the login screen inside a FrameLayout: a muted looping video
 * from the APK assets, a dark gradient over the bottom half of the screen, and an optional back
 * image button. solveView stacks these layers in that order, so the button is drawn above the
 * gradient and the gradient above the video. The button's image path, size and scale type come
 * from the navUi map, and the image path is resolved through the Flutter loader into an APK asset
 * path before it is decoded into a Drawable. The remaining helpers convert between dp and pixels
 * and turn MediaPlayer codes and state into readable log strings.
 */
package fl.aliyun.number.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 原生端自定义背景适配器
 */
public class NativeBackgroundAdapter {
    
    private static final String TAG = "NativeBackgroundAdapter";
    /**
     * Used for display density and status bar height; the views themselves are built with the
     * container's context.
     */
    private final Context mContext;
    /**
     * Passed unchanged to VideoPlayerHelper, which opens it with AssetManager.openFd, so it must
     * already be a path inside the APK assets rather than a Flutter asset key.
     */
    private final String videoPath;

    /**
     * Read only by createImageButton, and null means no back button. When it is non-null, the
     * width, height and scale type keys must hold Integer values, because they are unboxed with a
     * cast and a missing key throws.
     */
    private final Map<String, Object> navUi;
    /**
     * May be null, in which case the button is shown but does not react to taps.
     */
    private final View.OnClickListener onNavBackBtnClickListener;
    
    /**
     * 构造函数
     * @param context 上下文
     * @param videoPath 视频文件路径
     */
    public NativeBackgroundAdapter(Context context, String videoPath, Map<String, Object> navUi, View.OnClickListener onNavBackBtnClickListener) {
        this.mContext = context;
        this.videoPath = videoPath;
        this.navUi = navUi;
        this.onNavBackBtnClickListener = onNavBackBtnClickListener;
    }
    
    /**
     * 创建并设置背景视图
     * @param container 容器视图
     * @param backgroundType 未使用
     */
    public void solveView(FrameLayout container, String backgroundType) {
        // 使用VideoPlayerHelper播放视频
        VideoPlayerHelper videoHelper = new VideoPlayerHelper(mContext);
        // The helper is not kept here; it releases itself through its own lifecycle callbacks when
        // LoginAuthActivity is destroyed. Its SurfaceView is added first, so it sits at the bottom
        // of the container's drawing order.
        videoHelper.playVideo(container, videoPath);

        // 添加渐变背景层
        addGradientOverlay(container);
        // Added last so the back button draws over both earlier layers and receives taps before
        // them.
        createImageButton(container, videoPath);
    }
    
    /**
     * 添加渐变背景层
     * @param container 容器视图
     */
    private void addGradientOverlay(FrameLayout container) {
        // 创建渐变叠加层
        View gradientOverlay = new View(container.getContext());
        // Height in pixels of the whole display, not of the container; the overlay takes half of
        // it.
        int screenHeight = container.getContext().getResources().getDisplayMetrics().heightPixels;
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, 
            screenHeight / 2
        );
        // Anchors the overlay to the container's bottom edge, so on a 2400 px display it covers
        // the lower 1200 px.
        layoutParams.gravity = Gravity.BOTTOM;
        
        // The six colours share one RGB value and differ only in alpha. They are spread evenly at
        // 0, 20, 40, 60, 80 and 100 percent of the height: transparent at the top edge, partly
        // opaque next, and fully opaque from 60 percent down. For a 1200 px overlay that is solid
        // across its bottom 480 px.
        GradientDrawable gradientDrawable = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x00090A0B, 0xA0090A0B, 0xB0090A0B,
                0xFF090A0B, 0xFF090A0B, 0xFF090A0B}
        );

        gradientOverlay.setBackground(gradientDrawable);
        container.addView(gradientOverlay, layoutParams);
    }

    /**
     * 创建返回图片按钮
     * @param container 容器视图
     * @param backgroundPath 未使用
     */
    protected void createImageButton(FrameLayout container, String backgroundPath) {
        // Without navUi there is no configuration, so no button is added.
        if (navUi == null) {
            return;
        }
         String navReturnImgPath = (String) navUi.get("navReturnImgPath");
         // Sizes arrive in dp and become pixels through toPx; for example, 24 at density 3.0 gives
         // 72.
         int navReturnImgWidth = toPx((int) navUi.get("navReturnImgWidth"));
         int navReturnImgHeight = toPx((int) navUi.get("navReturnImgHeight"));
         // Picks the scale type by its position in ImageView.ScaleType's declaration order, so 3
         // gives FIT_CENTER. A value outside the enum's range throws
         // ArrayIndexOutOfBoundsException.
         ImageView.ScaleType navReturnImgScaleType = ImageView.ScaleType.values()[((int) navUi.get("navReturnImgScaleType"))];
        // The sizes and scale type above are read even when no image path is given, so their keys
        // are required whenever navUi is non-null.
        if (navReturnImgPath != null) {
            ImageView imageButton = new ImageView(container.getContext());
            // Turns the Flutter asset name into its path under the APK assets; toDrawable then
            // yields null if the file cannot be opened, which leaves the ImageView without an
            // image.
            String asset = flutterToPath(navReturnImgPath);
            Drawable drawable = toDrawable(asset, container.getContext());
            imageButton.setImageDrawable(drawable);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    40, 
                    40
            );
            // The left margin is a fixed 40 raw pixels and is not converted from dp, while the top
            // margin is the height returned by TitleBarUtils.getStatusBarHeight.
            layoutParams.leftMargin = 40;
            layoutParams.topMargin = TitleBarUtils.getStatusBarHeight(mContext);
            // These replace the 40 x 40 pixels passed to the constructor, so the final size always
            // comes from navUi.
            layoutParams.width = navReturnImgWidth;
            layoutParams.height = navReturnImgHeight;
            // 设置缩放模式
            imageButton.setScaleType(navReturnImgScaleType);
            if (onNavBackBtnClickListener != null) {
                imageButton.setOnClickListener(onNavBackBtnClickListener);
            }
            container.addView(imageButton, layoutParams);
        }
    }
    /**
     * Returns null when no FlutterInjector instance is available; otherwise FlutterLoader maps the
     * asset key to the lookup path used with the APK's AssetManager. The argument is turned into a
     * string with toString, so it must not be null.
     */
    private String flutterToPath(Object flutterAsset) {
        FlutterInjector flutterInjector = FlutterInjector.instance();
        if (flutterInjector == null) {
            return null;
        }
        FlutterLoader flutterLoader = flutterInjector.flutterLoader();

        // 获取Flutter资源在assets中的查找路径
        return flutterLoader.getLookupKeyForAsset(flutterAsset.toString());
    }
    /**
     * Opens the asset, decodes it with BitmapFactory and wraps the bitmap with the given context's
     * resources. Any exception is logged and null is returned, and a bitmap decoded before the
     * failure is recycled. The stream is closed in every case, and errors from close are ignored.
     */
    protected static Drawable toDrawable(String value, Context context) {
        Drawable bitmapDrawable = null;
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = context.getAssets().open(value);
            bitmap = BitmapFactory.decodeStream(is);
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        } catch (final Exception e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            Log.e(TAG, "toDrawable error: " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    
                }
            }
        }
        return bitmapDrawable;
    }
    /**
     * Turns dp into pixels: multiplies by screen density and truncates. For example, 36 with
     * density 2.75 gives 99.
     */
    private int toPx(int dpValue) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int)(dpValue * density);
    }
    /**
     * Inverse of toPx without truncation: 99 px at density 2.75 gives 36.0.
     */
    private float toDp(float pixelValue) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return pixelValue / density;
    }

    /**
     * 获取MediaPlayer错误码的字符串表示
     * @param errorCode 错误码
     * @return 错误码的字符串表示
     */
    private String getMediaPlayerErrorString(int errorCode) {
        // Maps the MediaPlayer error constants to their names; any other code, for example 42,
        // becomes UNKNOWN_ERROR_42.
        switch (errorCode) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                return "MEDIA_ERROR_UNKNOWN";
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return "MEDIA_ERROR_SERVER_DIED";
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                return "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return "MEDIA_ERROR_TIMED_OUT";
            case MediaPlayer.MEDIA_ERROR_IO:
                return "MEDIA_ERROR_IO";
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return "MEDIA_ERROR_MALFORMED";
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return "MEDIA_ERROR_UNSUPPORTED";
            default:
                return "UNKNOWN_ERROR_" + errorCode;
        }
    }

    /**
     * 获取MediaPlayer状态信息
     * @param mediaPlayer MediaPlayer实例
     * @return 状态信息字符串
     */
    private String getMediaPlayerStateString(MediaPlayer mediaPlayer) {
        // Each getter sits in its own try block, so a getter that throws in the player's current
        // state adds an ERROR entry with the exception message instead of losing the fields
        // already collected. The outer catch covers isPlaying.
        try {
            if (mediaPlayer == null) {
                return "MediaPlayer is null";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("isPlaying=").append(mediaPlayer.isPlaying());
            try {
                sb.append(", duration=").append(mediaPlayer.getDuration());
            } catch (Exception e) {
                sb.append(", duration=ERROR(").append(e.getMessage()).append(")");
            }
            try {
                sb.append(", currentPosition=").append(mediaPlayer.getCurrentPosition());
            } catch (Exception e) {
                sb.append(", currentPosition=ERROR(").append(e.getMessage()).append(")");
            }
            try {
                sb.append(", videoWidth=").append(mediaPlayer.getVideoWidth());
            } catch (Exception e) {
                sb.append(", videoWidth=ERROR(").append(e.getMessage()).append(")");
            }
            try {
                sb.append(", videoHeight=").append(mediaPlayer.getVideoHeight());
            } catch (Exception e) {
                sb.append(", videoHeight=ERROR(").append(e.getMessage()).append(")");
            }
            return sb.toString();
        } catch (Exception e) {
            return "Error getting MediaPlayer state: " + e.getMessage();
        }
    }

    /**
     * 获取MediaPlayer信息码的字符串表示
     * @param infoCode 信息码
     * @return 信息码的字符串表示
     */
    private String getMediaPlayerInfoString(int infoCode) {
        // Follows the same pattern as the error mapping, and unmatched codes become UNKNOWN_INFO_
        // followed by the number.
        switch (infoCode) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                return "MEDIA_INFO_UNKNOWN";
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                return "MEDIA_INFO_VIDEO_RENDERING_START";
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                return "MEDIA_INFO_VIDEO_TRACK_LAGGING";
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                return "MEDIA_INFO_BUFFERING_START";
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                return "MEDIA_INFO_BUFFERING_END";
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                return "MEDIA_INFO_BAD_INTERLEAVING";
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                return "MEDIA_INFO_NOT_SEEKABLE";
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                return "MEDIA_INFO_METADATA_UPDATE";
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                return "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                return "MEDIA_INFO_SUBTITLE_TIMED_OUT";
            default:
                return "UNKNOWN_INFO_" + infoCode;
        }
    }
}
