/*
 * Wraps an IjkVideoView and a swappable MediaPanel overlay, and plays or pauses video depending on
 * how much of the view is on screen. While the view is attached, a pre-draw listener estimates
 * scroll speed from how the global visible rect moved, then checks visibility. A pending auto-play
 * starts only when at least half the view shows, the window is visible and scrolling has slowed;
 * otherwise playback pauses. MediaManager holds the one current player and a per-URI position
 * cache, so starting this view stops the previous one and resumes a saved position. An error sets
 * playPending, which blocks auto-play until a later playback state or a forced play.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.vdplayer.MediaPanel;
import com.jalnelix.android.lib.vdplayer.R;
import com.jalnelix.android.lib.vdplayer.widget.Logger;
import com.jalnelix.android.lib.vdplayer.widget.MediaManager;

/**
 * 封装播放器
 */
public class PlayerView extends FrameLayout {
    //视频播放器
    private IjkVideoView videoView;
    //播放器浮层
    private MediaPanel mediaPanel;
    //配置
    private PlayerOptions options;

    /**
     * Speed must be updated first because updateVisibility reads it. It is computed from
     * visibleRect as left by the previous frame's updateVisibility, so it lags one frame.
     * Returning true lets the draw go ahead.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updateScrollSpeed();
            updateVisibility();
            return true;
        }
    };

    /**
     * 播放出错后置为 true，暂停自动播放，直到状态变化或强制播放
     */
    private boolean playPending = false;

    /**
     * 可见时，是否自动播放
     */
    private boolean autoPlay = false;

    //x方向滑动速度
    private int velocityX = 0;
    //y方向滑动速度
    private int velocityY = 0;

    /**
     * 当前可见区域
     */
    private Rect visibleRect = new Rect();

    /**
     * 上次绘制时间
     */
    private long lastDrawTime = 0;

    /**
     * 上次可见区域
     */
    private int lastTop = 0;
    private int lastLeft = 0;
    private int lastRight = 0;
    private int lastBottom = 0;

    /**
     * Ensures the pre-draw listener is added once per attach and removed only if it was added.
     */
    private boolean listening = false;

    private IjkVideoView.StateListener playStateListener = new IjkVideoView.StateListener() {
        @Override
        public void onBeforeStateChange(IjkVideoView.PlayStateParams oldState, IjkVideoView.PlayStateParams newState){
            switch (newState){
                // Entering CAN_START from any state other than SUR_CRET or SET_DATA caches the
                // current position first.
                case CAN_START:
                    if(oldState != IjkVideoView.PlayStateParams.SUR_CRET && oldState != IjkVideoView.PlayStateParams.SET_DATA){
                        savePosition();
                    }
                    break;
                // Entering SET_DATA from any state other than IDLE, CAN_START or SUR_CRET caches
                // the position held before the source changes.
                case SET_DATA:
                    if(oldState != IjkVideoView.PlayStateParams.IDLE && oldState != IjkVideoView.PlayStateParams.CAN_START
                            && oldState != IjkVideoView.PlayStateParams.SUR_CRET){
                        savePosition();
                    }
                    break;
                default:
                    break;
            }
        }

        ///on state change
        @Override
        public void onStateChanged(IjkVideoView.PlayStateParams oldState, IjkVideoView.PlayStateParams newState){
            switch (newState){
                case CAN_START:
                case SET_DATA:
                case IDLE:
                case SUR_CRET:
                    //initial state,do nothing
                    break;
                // Any state beyond the setup states clears playPending, so auto-play works again
                // after an error.
                default:
                    playPending = false;
                    break;
            }
        }

        @Override
        public void onBufferingStart(){}

        @Override
        public void onBufferingEnd(){}

        @Override
        public void onError(int what,int extra){
            // With playPending set, updateVisibility returns early and startPlayback(false, …)
            // does nothing; play() still works because it passes now = true.
            playPending = true;
        }

    };


    /**
     * The three attribute-based constructors read options from XML. The options constructor builds
     * the video view from options.ijkOptions instead.
     */
    public PlayerView(Context context) {
        super(context);
        init(context,null,0,null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs,0,null);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr,null);
    }

    public PlayerView(Context context, final PlayerOptions options) {
        super(context);
        init(context,null,0,options);
    }

    public IjkVideoView.PlayStateParams getState() {
        // Reports IDLE when no video view exists yet.
        return videoView == null ? IjkVideoView.PlayStateParams.IDLE : videoView.getState();
    }

    public void setVideoSource(Uri videoSource, Uri placeholderImage) {
        mediaPanel.setPlaceholderImage(placeholderImage);
        // The same non-null URI keeps the player and its progress. Any other value, including
        // null, resets the player, clears playPending and loads the new source. The placeholder is
        // updated in both cases.
        if(videoSource != null && videoSource.equals(videoView.getVideoUri()) == true){
            //不需要修改数据源
        } else {
            playPending = false;
            videoView.reset();
            videoView.setDataSource(videoSource);
        }
    }

    /**
     * The ratio is width divided by height; zero or a negative value turns off aspect sizing in
     * onMeasure.
     */
    public void setRatioAspect(float ratio){
        options.ratioAspect = ratio;
        requestLayout();
    }

    /**
     * Only stores the option; the live autoPlay flag takes it up the next time the view leaves the
     * screen or is released.
     */
    public void setAutoPlay(boolean autoPlay){
        options.autoPlay = autoPlay;
    }

    public void setMediaPanel(MediaPanel mediaPanel) {
        // A null panel is replaced by an EmptyMediaPanel, so mediaPanel is never null after init.
        if(mediaPanel == null){
            mediaPanel = new EmptyMediaPanel(getContext());
        }

        if(this.mediaPanel != null){
            this.mediaPanel.setVideoPlayer(null);
            removeView(this.mediaPanel.getControllerView());
            // This must run before this.mediaPanel is reassigned, because it reads the old panel's
            // placeholder; it carries the image over to the new panel.
            mediaPanel.setPlaceholderImage(this.mediaPanel.getPlaceholderImageUri());
        }
        this.mediaPanel = mediaPanel;
        this.addView(mediaPanel.getControllerView(),new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The panel is added after the video view, so it draws on top of it.
        mediaPanel.setVideoPlayer(videoView);
    }

    public MediaPanel getMediaPanel() {
        return mediaPanel;
    }

    /**
     * 暂停播放，不保存进度，不更新播放状态
     * @param showImage 是否显示占位图
     */
    public void stop(boolean showImage){
        stopPlayer(showImage,false);
    }

    /**
     * 暂停播放，不更新播放状态
     * @param showImage 是否显示占位图
     * @param savePosition 是否保存position，用于统一处理
     */
    public void stopPlayer(boolean showImage,boolean savePosition) {
        videoView.pause();
        if(showImage == true){
            mediaPanel.show();
        }
        if(savePosition == true){
            savePosition();
        }
    }

    /**
     * Forces playback even after an error and resumes from a cached position.
     */
    public void play(){
        startPlayback(true,true);
    }

    public void startPlayback(boolean now,boolean restore) {
        // now = false is the auto-play path and is suppressed after an error.
        if(playPending == true && now == false){
            return;
        }
        if(videoView.getVideoUri() == null){
            return;
        }
        playPending = false;
        PlayerView playerView = MediaManager.INSTANCE.getCurrPlayerView();
        // Stopping the previous current player with showImage and savePosition both true caches
        // its progress and shows its placeholder.
        if(playerView != null && playerView != PlayerView.this){
            ///其他视频如果还没有结束，就结束
            playerView.stopPlayer(true,true);
        }

        videoView.start();
        mediaPanel.hide();

        // -1 is treated as no cached position. For example, a cached 42000 ms against a current
        // position of 0 removes the entry and seeks to 42000; a cached value equal to the current
        // position leaves the entry in place.
        long position = videoView.getVideoUri() == null ? -1 : MediaManager.INSTANCE.getPositionCache(videoView.getVideoUri().toString());
        if(restore == true){
            if(position != -1 && position != videoView.getCurrentPosition()){
                MediaManager.INSTANCE.removePositionCache(videoView.getVideoUri().toString());
                seekTo(position);
            }
        }
        // This is set last, so the lookup above still sees the previous player.
        MediaManager.INSTANCE.setCurrPlayerView(PlayerView.this);
    }

    /**
     * 跳转到指定位置播放
     * @param positionInMS 播放位置
     */
    public void seekTo(long positionInMS){
        Logger.log("seek position: " + positionInMS);
        videoView.seekTo(positionInMS);
    }

    public void release() {
        // Re-arms autoPlay from the options so the view plays again when it next becomes visible.
        // The MediaManager slot is cleared only if this view owns it.
        videoView.reset();
        mediaPanel.show();
        autoPlay = options.autoPlay;

        if(MediaManager.INSTANCE.getCurrPlayerView() == this){
            MediaManager.INSTANCE.setCurrPlayerView(null);
        }
    }

    private void init(Context context,AttributeSet attrs,int defStyleAttr,PlayerOptions options){
        // Without options, the settings come from the XML attributes and the attributes are also
        // passed to the IjkVideoView. The video view must exist before setMediaPanel, which hands
        // it to the panel.
        if(options == null){
            options = readOptions(attrs,defStyleAttr);
            videoView = new IjkVideoView(context, attrs);
        } else {
            videoView = new IjkVideoView(context, options.ijkOptions);
        }

        videoView.setBackgroundColor(Color.BLACK);
        videoView.addStateListener(playStateListener);
        addView(videoView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.options = options;
        this.autoPlay = this.options.autoPlay; //用于初始化同步
        setMediaPanel(new DefaultMediaPanel(context));
    }

    private PlayerOptions readOptions(AttributeSet attrs,int defStyleAttr){
        PlayerOptions options = new PlayerOptions();
        // Missing attributes fall back to the PlayerOptions defaults: autoPlay false and a ratio
        // of -1. recycle() returns the TypedArray after reading.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PlayerView, defStyleAttr, 0);

        options.setAutoPlay(a.getBoolean(R.styleable.PlayerView_idl_player_view_can_auto_play,options.autoPlay));
        options.ratioAspect = a.getFloat(R.styleable.PlayerView_idl_player_view_ratio_aspect,options.ratioAspect);

        a.recycle();
        return options;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // When only the height is exact, the width becomes height × ratio; otherwise the width is
        // kept and the height is width ÷ ratio. With a 16/9 ratio and a width of 1080, the height
        // is (int) 607.5 = 607.
        if(options.ratioAspect > 0){
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            int newWidth;
            int newHeight;
            if(widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY){
                newWidth = (int) (getMeasuredHeight() * (options.ratioAspect));
                newHeight = getMeasuredHeight();
            } else {
                newWidth = getMeasuredWidth();
                newHeight = (int) (newWidth / (options.ratioAspect));
            }

            // Measuring again with both sizes exact lays the children out at the adjusted size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 更新可见性
     * @return 未暂停且有可见区域时为 true
     */
    private boolean updateVisibility() {
        boolean visibility = true;
        boolean autoPlayCurr = false;

        // While an error is pending, nothing is stopped or started and the panel's enabled state
        // stays as it was.
        if(playPending == true){
            return false;
        }

        // A false result means no part of the view is on screen.
        if(getGlobalVisibleRect(visibleRect) == true){
            ///获取可见面积
            long visibleArea = (long) (visibleRect.right - visibleRect.left) * (visibleRect.bottom - visibleRect.top);
            long viewArea = (long) (getRight() - getLeft()) * (getBottom() - getTop());
            //最大速率
            int maxVelocity = Math.max(Math.abs(velocityX), Math.abs(velocityY));

            //可见范围小于1/2视频画面或窗口不可见
            if(visibleArea < (viewArea / 2) || getWindowVisibility() != VISIBLE){
                // For example, a 1080×600 view with 1080×250 showing has 270000 < 324000 visible
                // pixels. autoPlay is re-armed and playback pauses; the placeholder is shown only
                // if the video is not yet loaded.
                autoPlay = options.autoPlay;

                if(videoView.isLoaded() == true){
                    stop(false);
                } else {
                    stop(true);
                }
            } else {
                ///可见范围不小于1/2
                if (maxVelocity < 200 && getWindowVisibility() == VISIBLE) { //判断可视面积且滑动停止
                    // A peak speed below 200 px/s counts as settled. autoPlay is cleared before
                    // starting, so auto-play fires once per visibility cycle.
                    if(autoPlay == true){
                        autoPlay = false;
                        startPlayback(false,true);
                    }
                    autoPlayCurr = true;
                }
            }

        } else {
            autoPlay = options.autoPlay;
            if(videoView.isLoaded() == true){
                stop(false);
            } else {
                stop(true);
            }
            visibility = false;
        }
        // Controls are enabled only in the settled, at-least-half-visible case; every other path
        // that reaches this line disables them.
        mediaPanel.setEnabled(autoPlayCurr);
        return visibility;
    }

    /**
     * 更新滑动速度
     */
    private void updateScrollSpeed() {
        long scrollTime = System.currentTimeMillis();

        // The first frame after attach (lastDrawTime 0) only records the rect. Gaps of 5 ms or
        // less keep the previous velocity, which avoids huge values from tiny intervals.
        if (lastDrawTime != 0L && scrollTime - lastDrawTime > 5){ //存在不合逻辑的速率，需要过滤
            int deltaX = visibleRect.left - lastLeft; //左侧偏移越多，velocityX为负数
            // If the left edge did not move, for example because it is clipped at the screen edge,
            // the right edge's movement is used instead; top and bottom work the same way.
            if(deltaX == 0){
                deltaX = visibleRect.right - lastRight;
            }
            int deltaY = visibleRect.top - lastTop;
            if(deltaY == 0){
                deltaY = visibleRect.bottom - lastBottom;
            }

            // For example, top moving from 300 to 240 over 16 ms gives deltaY -60 and velocityY =
            // round(1000 × -60 / 16) = -3750 px/s.
            velocityX = Math.round( 1000.0f * deltaX / (scrollTime - lastDrawTime));
            velocityY = Math.round( 1000.0f * deltaY / (scrollTime - lastDrawTime));
        }

        // Recorded on every call, so the next delta spans a single frame.
        lastDrawTime = scrollTime;
        lastTop = visibleRect.top;
        lastBottom = visibleRect.bottom;
        lastLeft = visibleRect.left;
        lastRight = visibleRect.right;
    }

    private void savePosition() {
        // A nonzero position is cached unless playback has completed. On COMPLETE the cache entry
        // is removed, so the next start begins from zero. A zero position in any other state
        // leaves the cache untouched.
        if(videoView.getVideoUri() != null){
            long position = videoView.getCurrentPosition();
            if(position != 0 && videoView.getState() != IjkVideoView.PlayStateParams.COMPLETE){
                MediaManager.INSTANCE.setPositionCache(videoView.getVideoUri().toString(), position);
            } else if(getState() == IjkVideoView.PlayStateParams.COMPLETE){
                MediaManager.INSTANCE.removePositionCache(videoView.getVideoUri().toString());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(listening == false){
            listening = true;
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        // Resetting lastDrawTime makes the first frame after attaching skip the speed calculation,
        // avoiding a jump from stale rect values.
        lastDrawTime = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(listening == true){
            listening = false;
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        // Detaching pauses and resets the player and gives up the current-player slot.
        release();
        lastDrawTime = 0;
    }

    /**
     * PlayerView reads these fields directly. A ratio of -1 turns off aspect sizing, and
     * ijkOptions is used only by the options constructor.
     */
    public static class PlayerOptions {
        boolean autoPlay = false;
        private float ratioAspect = -1;
        IjkVideoView.Options ijkOptions;

        public PlayerOptions setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

    }

}
