/*
 * Wraps a pluggable media player in a FrameLayout that hosts a SurfaceView- or TextureView-based
 * render view, and drives both through one explicit state machine held in the state field. Public
 * calls (setDataSource, start, pause, seekTo, reset) and player or surface callbacks each switch
 * on the current state to pick the next one. A request made before the surface or data is ready is
 * remembered as a compound state such as SET_DATA_WITH_SEEK_PAUSE and replayed once prepare
 * finishes. Transitions go through notifyBeforeStateChange and then applyState, so listeners see
 * the old state first. The player is opened only once both a URI and a surface holder exist, and
 * is released whenever the surface is destroyed, an error arrives or an opened view is reset.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.vdplayer.R;
import com.jalnelix.android.lib.vdplayer.RenderView;
import com.jalnelix.android.lib.vdplayer.datasource.FileMediaDataSource;
import com.jalnelix.android.lib.vdplayer.widget.Logger;
import com.jalnelix.android.lib.vdplayer.widget.MediaManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.i;

/**
 * Description: 视频布局
 */

public class IjkVideoView extends FrameLayout {
    /**
     * 状态机
     */
    public enum PlayStateParams {
        /**
         * Starting state with neither URI nor surface; setDataSource moves it to SET_DATA, surface
         * creation moves it to SUR_CRET, and having both leads to CAN_START.
         */
        IDLE,//idle
        /**准备数据*/
        SET_DATA,
        /**准备数据的同时调用了start*/
        SET_DATA_WITH_START,
        /**准备数据的同时调用了pause*/
        SET_DATA_WITH_PAUSE,
        /**准备数据的同时调用了seekTo*/
        SET_DATA_WITH_SEEK,
        /**准备数据的同时调用了seekTo和pause*/
        SET_DATA_WITH_SEEK_PAUSE,
        /**surfaceTexture已创建*/
        SUR_CRET,
        /*idle和surfaceTexture都已经准备好*/
        CAN_START,
        /**正在prepare*/
        PREPARING,
        /**正在prepare时调用了seekTo*/
        PREPARING_SEEK,
        /**正在prepare时调用了pause*/
        PREPARING_PAUSE,
        /**在prepare时调用了seekTo和pause*/
        PREPARING_SEEK_PAUSE,
        /**prepare完毕后正在播放*/
        PLAYING,
        /**等待布局回调**/
        PLAYING_WAIT_FOR_SIZE,
        /**播放已暂停*/
        PAUSE,
        /*播放结束*/
        COMPLETE
    }

    /**
     * Settings read at construction and consulted later: renderType is used once by
     * createRenderView, the player and decode fields are applied by createMediaPlayer on every
     * open, and the canPause, canSeek and silenceMode flags gate pause, seekTo and the volume
     * methods. Every setter returns this so calls can be chained, as buildOptions does.
     */
    public static class Options {
        /**
         * Passed unchanged to RenderView.setAspectRatio whenever a render view is installed.
         */
        int aspect = 0;
        // 指定显示格式
        int pixelFormat = IjkMediaPlayer.SDL_FCC_RV32;
        // 是否使用OPEN-SL ES服务
        boolean usingOpenSLES = false;
        /**
         * Only read by createRenderView during initView, so changing it afterwards does not
         * replace the existing render view.
         */
        RenderType renderType = RenderType.SURFACE_VIEW;
        /**
         * Chosen again on each openVideo; decodeType, usingOpenSLES, pixelFormat and the
         * zero-volume part of silenceMode are applied only to the IJK player.
         */
        PlayerType playerType = PlayerType.IJK_PLAYER;
        // 是否保持屏幕常亮
        boolean keepScreenOn = false;
        // 是否在播放期间保持屏幕常亮
        boolean keepScreenOnWhilePlaying = true;
        /**
         * HARDWARE turns on the mediacodec option and makes autoRotate and handleResolutionChanged
         * take effect; with SOFTWARE those two flags are ignored.
         */
        DecodeType decodeType = DecodeType.SOFTWARE;
        boolean autoRotate = true;
        boolean handleResolutionChanged = false;
        /**
         * When true, createMediaPlayer wraps the built player in i before returning it, whichever
         * player type was chosen.
         */
        boolean enableDetachedSurfaceTextureView = false;
        /**
         * When false, pause() ignores every call, including pending pauses during data setup or
         * prepare.
         */
        boolean canPause = true;
        /**
         * Checked in seekTo against getCurrentPosition, which reads 0 outside a playback state, so
         * before playback no target counts as a backward seek.
         */
        boolean canSeekBack = true;
        boolean canSeekForward = true;
        /**
         * Skips audio focus requests and releases and the stream type, turns setMute and setVolume
         * into no-ops, and sets the IJK player's volume to zero.
         */
        boolean silenceMode = false;

        public Options setAspect(int aspect) {
            this.aspect = aspect;
            return this;
        }

        public Options setRenderType(RenderType renderType) {
            this.renderType = renderType;
            return this;
        }

        public Options setPixelFormat(int pixelFormat) {
            this.pixelFormat = pixelFormat;
            return this;
        }

        public Options setUsingOpenSLES(boolean usingOpenSLES) {
            this.usingOpenSLES = usingOpenSLES;
            return this;
        }

        public Options setPlayerType(PlayerType playerType) {
            this.playerType = playerType;
            return this;
        }

        public Options setKeepScreenOn(boolean keepScreenOn) {
            this.keepScreenOn = keepScreenOn;
            return this;
        }

        public Options setKeepScreenOnWhilePlaying(boolean keepScreenOnWhilePlaying) {
            this.keepScreenOnWhilePlaying = keepScreenOnWhilePlaying;
            return this;
        }

        public Options setDecodeType(DecodeType decodeType) {
            this.decodeType = decodeType;
            return this;
        }

        public Options setAutoRotate(boolean autoRotate) {
            this.autoRotate = autoRotate;
            return this;
        }

        public Options setHandleResolutionChanged(boolean handleResolutionChanged) {
            this.handleResolutionChanged = handleResolutionChanged;
            return this;
        }

        public Options setEnableDetachedSurfaceTextureView(boolean detached) {
            this.enableDetachedSurfaceTextureView = detached;
            return this;
        }

        public Options setCanSeekBack(boolean canSeekBack) {
            this.canSeekBack = canSeekBack;
            return this;
        }

        public Options setCanSeekForward(boolean canSeekForward) {
            this.canSeekForward = canSeekForward;
            return this;
        }

        public Options setCanPause(boolean canPause) {
            this.canPause = canPause;
            return this;
        }

        public Options setSilenceMode(boolean silenceMode) {
            this.silenceMode = silenceMode;
            return this;
        }
    }

    /**
     * 播放器状态回调
     */
    public interface StateListener {
        /**
         * Called while getState() still returns fromState, before the work of the transition such
         * as opening or releasing the player. It is not always followed by onStateChanged: when
         * openVideo fails, the target state is never applied.
         */
        void onBeforeStateChange(PlayStateParams fromState, PlayStateParams toState);

        /**
         * Called after the state field is updated. fromState can equal toState, for example when a
         * surface is created again while already in CAN_START.
         */
        void onStateChanged(PlayStateParams fromState, PlayStateParams toState);

        void onBufferingStart();

        void onBufferingEnd();

        /**
         * Receives the codes from the player's error callback, or MEDIA_ERROR_UNKNOWN and 0 when
         * openVideo fails to set up the data source; it runs before the view releases the player.
         */
        void onError(int what, int extra);
    }

    /**
     * The int values match the render_type XML attribute read in buildOptions; an unknown value
     * leaves the default SURFACE_VIEW.
     */
    public enum RenderType {
        SURFACE_VIEW(1), TEXTURE_VIEW(2);
        int value;

        RenderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 硬解或系统
     */
    public enum DecodeType {
        /**
         * Values match the decode_type attribute; HARDWARE only affects the IJK player, where it
         * enables mediacodec.
         */
        SOFTWARE(1),
        HARDWARE(2);
        int value;

        DecodeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Values match the player_type attribute; IJK_PLAYER is the default.
     */
    public enum PlayerType {
        ANDROID_PLAYER(1),
        IJK_PLAYER(2);
        int value;

        PlayerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Set once in initView and never null afterwards; the volume, pause, seek and screen-on logic
     * all read it directly.
     */
    private Options options;
    /**
     * Replaced by setDataSource; it is only read when openVideo runs, so a new URI takes effect at
     * the next open.
     */
    private Uri videoUri;
    /**
     * 当前播放器的状态
     */
    private PlayStateParams state = PlayStateParams.IDLE;

    /**
     * 渲染器的容器
     */
    private RenderView renderView;
    /**
     * Set by onSurfaceCreated and cleared by onSurfaceDestroyed; openVideo refuses to run while it
     * is null.
     */
    private RenderView.RenderHolder surfaceHolder = null;

    /**
     * 音频管理
     */
    private AudioManager audioManager;

    /**
     * Application context, used to fetch AudioManager and for the context-and-URI data source
     * overload.
     */
    private Context appContext;
    /**
     * Null before openVideo and after release; the direct calls on it sit in branches for states
     * that are entered only after openVideo returned true.
     */
    private IMediaPlayer mediaPlayer;
    /**
     * Target in milliseconds stored by every accepted seekTo; only the PREPARING_SEEK branches of
     * onPrepared read it back, and setDataSource zeroes it.
     */
    private long seekWhenPrepared;  // 记录进度条位置
    /**
     * Last value from onBufferingUpdate, reset to 0 in openVideo; getBufferPercentage reports it
     * only while a player exists.
     */
    private int bufferPercentage;


    /**
     * 记录并设置视频相关信息
     */
    // 容器尺寸
    private int surfaceWidth;
    /**
     * Surface size, updated only in onSurfaceChanged and compared with the video size by
     * needsSurfaceResize.
     */
    private int surfaceHeight;
    // 视频尺寸
    private int videoWidth;
    /**
     * Video size from the player; zero until known, and setRenderView and setVideoSize forward it
     * to the render view only when both values are non-zero.
     */
    private int videoHeight;
    // 视频SAR
    private int videoSarNum;
    /**
     * Sample aspect ratio from onVideoSizeChanged; onPrepared passes the stored pair back
     * unchanged rather than new values.
     */
    private int videoSarDen;
    /**
     * Last rotation reported through MEDIA_INFO_VIDEO_ROTATION_CHANGED, kept so a newly installed
     * render view starts with it.
     */
    private int videoRotation;

    /**
     * The notification loops iterate this ArrayList directly, so a listener must not add or remove
     * listeners from inside a callback or the iterator throws ConcurrentModificationException.
     */
    private List<StateListener> stateListeners = new ArrayList<>();

    private boolean muted = false;

    /**
     * Set and cleared by the buffering info events and cleared again by release.
     */
    private boolean buffering = false;

    /**
     * Optional caller hook; infoListener forwards every info event to it before its own handling,
     * and its return value is ignored.
     */
    private IMediaPlayer.OnInfoListener userInfoListener;

    /**
     * Each constructor funnels into initView; the three View constructors build Options from XML
     * attributes.
     */
    public IjkVideoView(Context context) {
        super(context);
        initView(context, null, 0, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, null);
    }

    /**
     * Uses opt as given; a null opt falls back to buildOptions without attributes, as the other
     * constructors do.
     */
    public IjkVideoView(Context context, Options opt) {
        super(context);
        this.initView(context, null, 0, opt);
    }

    /**
     * 获取当前状态机
     */
    public PlayStateParams getState() {
        return state;
    }

    /**
     * 初始化状态机 设置数据地址
     */
    public void setDataSource(Uri uri) {
        // Picks the follow-up state from the current one: IDLE becomes SET_DATA, SUR_CRET becomes
        // CAN_START, states that already hold data only swap the URI, and any opened state goes to
        // CAN_START through reset. For example, while PLAYING, listeners get
        // onBeforeStateChange(PLAYING, CAN_START), the URI and a zero seek target are stored, then
        // reset notifies CAN_START a second time, releases the player and applies CAN_START; the
        // new video waits for start().
        PlayStateParams pEndState = null;
        boolean shouldReset = false;
        switch (state) {
            case SUR_CRET:
                pEndState = PlayStateParams.CAN_START;
                break;
            case IDLE:
                pEndState = PlayStateParams.SET_DATA;
                break;
            // A URI is already known, so no transition is reported and pending start or pause
            // flags are kept; a pending SET_DATA_WITH_SEEK keeps its state but its target becomes
            // 0.
            case SET_DATA:
                break;
            case SET_DATA_WITH_PAUSE:
                break;
            case SET_DATA_WITH_START:
                break;
            case SET_DATA_WITH_SEEK:
                break;
            case SET_DATA_WITH_SEEK_PAUSE:
                break;
            case CAN_START:
                break;
            default:
                pEndState = PlayStateParams.CAN_START;
                shouldReset = true;
                break;
        }

        // The listeners are notified before the URI changes, so they still see the old video
        // during onBeforeStateChange.
        if (pEndState != null) {
            notifyBeforeStateChange(pEndState);
            videoUri = uri;
            seekWhenPrepared = 0;
            if (shouldReset) {
                // reset, not applyState, is used here because the open player must be released
                // before CAN_START is applied.
                reset();
            } else {
                applyState(pEndState);
            }
        } else {
            videoUri = uri;
            seekWhenPrepared = 0;
        }
    }

    /**
     * Changes the system music stream through AudioManager rather than the player's own volume; it
     * does nothing in silence mode, and audioManager is null when the view was created in edit
     * mode.
     */
    public void setMute(boolean isMute) {
        if (options.silenceMode) {
            return;
        }
        // The assignment inside the condition stores the flag and then branches on it.
        if ((muted = isMute)) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -100, 0);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 100, 0);
        }
    }

    /**
     * The value is an absolute stream index, not a percentage; negatives are clamped, so -3
     * becomes 0, and larger values go to setStreamVolume unchanged.
     */
    public void setVolume(int toVolume) {
        if (options.silenceMode) {
            return;
        }
        int volume = toVolume >= 0 ? toVolume : 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * Duplicates are not filtered, so adding a listener twice delivers every event twice;
     * removeStateListener takes out one occurrence.
     */
    public void addStateListener(StateListener listener) {
        this.stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        this.stateListeners.remove(listener);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.userInfoListener = listener;
    }

    /**
     * 重置播放器，进入SET_DATA或CAN_START状态
     */
    public void reset() {
        // States before openVideo need no cleanup: the SET_DATA_WITH_* variants drop their pending
        // start, pause or seek by returning to SET_DATA, while IDLE, SUR_CRET, CAN_START and
        // SET_DATA stay as they are. Any other state means a player was opened, so it is released
        // and the view lands in CAN_START, ready for start() on the same surface; seekWhenPrepared
        // is not cleared here.
        switch (state) {
            case IDLE:
                break;
            case SUR_CRET:
                break;
            case CAN_START:
                break;
            case SET_DATA:
                break;
            case SET_DATA_WITH_PAUSE:
            case SET_DATA_WITH_START:
            case SET_DATA_WITH_SEEK:
            case SET_DATA_WITH_SEEK_PAUSE:
                notifyBeforeStateChange(PlayStateParams.SET_DATA);
                applyState(PlayStateParams.SET_DATA);
                break;
            default:
                notifyBeforeStateChange(PlayStateParams.CAN_START);
                release();
                applyState(PlayStateParams.CAN_START);
                break;
        }
    }

    /**
     * 播放资源启动
     */
    public void start() {
        // Before a surface exists the request is parked as SET_DATA_WITH_START and replayed by
        // onSurfaceCreated. In CAN_START the player is opened and PREPARING is applied only if
        // openVideo succeeds. Calls while playing, preparing, completed or already seeking are
        // ignored, as are IDLE and SUR_CRET, which have no case; from COMPLETE only seekTo leads
        // back to PLAYING.
        switch (state) {
            case SET_DATA:
                updateState(PlayStateParams.SET_DATA_WITH_START);
                break;
            case CAN_START:
                notifyBeforeStateChange(PlayStateParams.PREPARING);
                if (openVideo()) {
                    applyState(PlayStateParams.PREPARING);
                }
                break;
            case PLAYING:
                break;
            case PLAYING_WAIT_FOR_SIZE:
                break;
            case COMPLETE:
                break;
            case PAUSE:
                // When the render view still has to match the video size, the state becomes
                // PLAYING_WAIT_FOR_SIZE without touching the player, and onSurfaceChanged
                // completes the move to PLAYING.
                if (needsSurfaceResize(videoWidth, videoHeight)) {
                    updateState(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                } else {
                    notifyBeforeStateChange(PlayStateParams.PLAYING);
                    mediaPlayer.f();
                    applyState(PlayStateParams.PLAYING);
                }
                break;
            case PREPARING:
                break;
            case SET_DATA_WITH_PAUSE:
                updateState(PlayStateParams.SET_DATA_WITH_START);
                break;
            // Clears the pending pause while prepare is still running, so onPrepared moves to
            // PLAYING instead of PAUSE.
            case PREPARING_PAUSE:
                updateState(PlayStateParams.PREPARING);
                break;
            case SET_DATA_WITH_SEEK:
                break;
            case SET_DATA_WITH_SEEK_PAUSE:
                // Drops only the pause from a pending seek-and-pause; the seek target stays and is
                // applied after prepare.
                updateState(PlayStateParams.SET_DATA_WITH_SEEK);
                break;
            case PREPARING_SEEK:
                break;
            case PREPARING_SEEK_PAUSE:
                updateState(PlayStateParams.PREPARING_SEEK);
                break;
        }
    }

    /**
     * 播放暂停
     */
    public void pause() {
        // Pending states (SET_DATA_WITH_START, SET_DATA_WITH_SEEK, PREPARING, PREPARING_SEEK)
        // switch to their pause variant, which onSurfaceCreated or onPrepared then honours.
        // PLAYING_WAIT_FOR_SIZE is paused like PLAYING, which also cancels the deferred resume
        // because onSurfaceChanged only acts in PLAYING_WAIT_FOR_SIZE. PAUSE, COMPLETE, IDLE,
        // SET_DATA and the other unlisted states are left unchanged.
        if (options.canPause) {
            switch (state) {
                case PREPARING:
                    updateState(PlayStateParams.PREPARING_PAUSE);
                    break;
                case PLAYING_WAIT_FOR_SIZE:
                case PLAYING:
                    notifyBeforeStateChange(PlayStateParams.PAUSE);
                    mediaPlayer.g();
                    applyState(PlayStateParams.PAUSE);
                    break;
                case SET_DATA_WITH_START:
                    updateState(PlayStateParams.SET_DATA_WITH_PAUSE);
                    break;
                case PREPARING_SEEK:
                    updateState(PlayStateParams.PREPARING_SEEK_PAUSE);
                    break;
                case SET_DATA_WITH_SEEK:
                    updateState(PlayStateParams.SET_DATA_WITH_SEEK_PAUSE);
                    break;
            }
        }
    }

    /**
     * 获取自定义视频时长
     */
    public long getDuration() {
        // Returns -1 outside PLAYING, PAUSE, PLAYING_WAIT_FOR_SIZE and COMPLETE, including
        // throughout preparing.
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }
        return -1;
    }

    /**
     * 获得当前视频播放进度
     */
    public long getCurrentPosition() {
        // Reports 0 rather than -1 outside a playback state, so before prepare completes the
        // position reads as the start; seekTo uses this for its direction checks.
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 跳转到指定位置
     */
    public void seekTo(long msec) {
        // Direction is judged against getCurrentPosition, which is 0 until playback, so with
        // canSeekForward false any positive target is rejected before prepare. E.g. at 5000 ms
        // with canSeekBack false, seekTo(3000) returns early while seekTo(8000) goes ahead; a
        // target equal to the position always passes.
        if ((getCurrentPosition() > msec && !options.canSeekBack) || (getCurrentPosition() < msec && !options.canSeekForward)) {
            return;
        }
        // Stored for every accepted request, but later read only when prepare finishes in a
        // PREPARING_SEEK state.
        seekWhenPrepared = msec;
        // Before prepare finishes the request is recorded by moving to a seek variant of the
        // state. IDLE, SET_DATA, SUR_CRET and CAN_START keep their state, so a target set there is
        // not applied later, and states already carrying a seek just take the new target.
        switch (state) {
            case PREPARING:
                updateState(PlayStateParams.PREPARING_SEEK);
                break;
            case SET_DATA_WITH_START:
                updateState(PlayStateParams.SET_DATA_WITH_SEEK);
                break;
            case SET_DATA_WITH_PAUSE:
                updateState(PlayStateParams.SET_DATA_WITH_SEEK_PAUSE);
                break;
            case PLAYING_WAIT_FOR_SIZE:
            case PLAYING:
            case PAUSE:
                mediaPlayer.seekTo(msec);
                break;
            case PREPARING_PAUSE:
                updateState(PlayStateParams.PREPARING_SEEK_PAUSE);
                break;
            // From COMPLETE, seeking restarts playback and moves to PLAYING, since start() ignores
            // COMPLETE.
            case COMPLETE:
                notifyBeforeStateChange(PlayStateParams.PLAYING);
                mediaPlayer.seekTo(msec);
                mediaPlayer.f();
                applyState(PlayStateParams.PLAYING);
                break;
        }
    }

    /**
     * 是否加载数据
     */
    public boolean isLoaded() {
        return !isIdle();
    }

    /**
     * 是否在准备中
     */
    public boolean isPreparing() {
        return state == PlayStateParams.PREPARING
                || state == PlayStateParams.PREPARING_PAUSE
                || state == PlayStateParams.PREPARING_SEEK
                || state == PlayStateParams.PREPARING_SEEK_PAUSE;
    }

    /**
     * 是否在播放中
     */
    public boolean isPlaying() {
        // PLAYING_WAIT_FOR_SIZE counts as playing even while the view waits for the surface to
        // match the video size.
        return state == PlayStateParams.PLAYING
                || state == PlayStateParams.PLAYING_WAIT_FOR_SIZE;
    }

    /**
     * Includes pauses recorded before prepare, so it can be true before any player exists.
     */
    public boolean isPaused() {
        return state == PlayStateParams.SET_DATA_WITH_PAUSE
                || state == PlayStateParams.PAUSE
                || state == PlayStateParams.SET_DATA_WITH_SEEK_PAUSE
                || state == PlayStateParams.PREPARING_PAUSE
                || state == PlayStateParams.PREPARING_SEEK_PAUSE;
    }

    public boolean isCompleted() {
        return state == PlayStateParams.COMPLETE;
    }

    /**
     * Covers the four states with no pending request and no open player; the SET_DATA_WITH_*
     * states are excluded, so isLoaded is true for them although no player exists yet.
     */
    public boolean isIdle() {
        return state == PlayStateParams.IDLE
                || state == PlayStateParams.SET_DATA
                || state == PlayStateParams.CAN_START
                || state == PlayStateParams.SUR_CRET;
    }

    /**
     * Reads the cached percentage rather than asking the player.
     */
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        }
        return 0;
    }

    /**
     * Keeps the application context, builds Options from attributes when none were given, installs
     * the render view, fetches AudioManager outside edit mode and requests focus for the view.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr, Options opt) {
        // 1.初始化 TextureView 或 SurfaceView
        if (context instanceof Application) {
            this.appContext = context;
        } else {
            this.appContext = context.getApplicationContext();
        }
        if (opt == null) {
            opt = buildOptions(context, attrs, defStyleAttr);
        }
        this.options = opt;
        createRenderView(this.options.renderType);

        // 2.初始化优先级等属性
        if (!isInEditMode()) {
            this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        }
        videoWidth = 0;
        videoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * With keepScreenOn the flag is forced on for the whole attachment, and applyState leaves it
     * alone because its own screen-on logic runs only when keepScreenOn is false.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (options.keepScreenOn) {
            setKeepScreenOn(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (options.keepScreenOn) {
            setKeepScreenOn(false);
        }
    }

    /**
     * 资源回收
     */
    private void release() {
        // Always clears buffering; when a player exists it is unbound from the surface, handed to
        // MediaManager for release and dropped, and audio focus is given up unless in silence
        // mode. Called with no player, it only clears buffering.
        buffering = false;
        if (mediaPlayer != null) {
            // A null holder makes attachMediaPlayer call setDisplay(null) before the player is
            // handed to MediaManager.
            attachMediaPlayer(mediaPlayer, null);
            MediaManager.INSTANCE.releaseMediaPlayer(mediaPlayer);
            mediaPlayer = null;
            // 释放音频焦点（输出设备）
            if (!options.silenceMode) {
                // Pairs with the requestAudioFocus(null, ...) call in openVideo.
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    /**
     * Starts from the Options defaults and overrides each field that the IjkVideoView styleable
     * sets. It only returns a new Options and does not apply it to this view; the TypedArray is
     * recycled before returning.
     */
    public Options buildOptions(Context context, AttributeSet attrs, int defStyleAttr) {
        Options options = new Options();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IjkVideoView, defStyleAttr, 0);
        options.setAspect(a.getInt(R.styleable.IjkVideoView_idl_ijk_video_view_aspect, options.aspect))
                .setPixelFormat(a.getInt(R.styleable.IjkVideoView_idl_ijk_video_view_pixel_format, options.pixelFormat))
                .setUsingOpenSLES(a.getBoolean(R.styleable.IjkVideoView_idl_ijk_video_view_using_openSLES, options.usingOpenSLES))
                .setKeepScreenOn(a.getBoolean(R.styleable.IjkVideoView_idl_ijk_video_view_keep_screen_on, options.keepScreenOn))
                .setKeepScreenOnWhilePlaying(a.getBoolean(R.styleable.IjkVideoView_idl_ijk_video_view_keep_screen_on_while_playing, options.keepScreenOnWhilePlaying))
                .setAutoRotate(a.getBoolean(R.styleable.IjkVideoView_idl_ijk_video_view_media_player_auto_rotate, options.autoRotate))
                .setHandleResolutionChanged(a.getBoolean(R.styleable.IjkVideoView_idl_ijk_video_view_handle_resolution_changed, options.handleResolutionChanged))
                .setEnableDetachedSurfaceTextureView(a.getBoolean(R.styleable.IjkVideoView_idl_ijk_video_view_enable_detached_surface_texture_view, options.enableDetachedSurfaceTextureView))
                .setCanPause(a.getBoolean(R.styleable.IjkVideoView_idl_ijk_video_view_can_pause, options.canPause))
                .setCanSeekBack(a.getBoolean(R.styleable.IjkVideoView_idl_ijk_video_view_can_seek_back, options.canSeekBack))
                .setCanSeekForward(a.getBoolean(R.styleable.IjkVideoView_idl_ijk_video_view_can_seek_forward, options.canSeekForward))
                .setSilenceMode(a.getBoolean(R.styleable.IjkVideoView_idl_ijk_video_view_silence_mode, options.silenceMode));

        // Enum attributes are matched by their int value; e.g. render_type 2 selects TEXTURE_VIEW,
        // while an unrecognised value such as 3 keeps the default SURFACE_VIEW.
        int renderType = a.getInt(R.styleable.IjkVideoView_idl_ijk_video_view_render_type, options.renderType.getValue());
        if (renderType == RenderType.SURFACE_VIEW.getValue()) {
            options.setRenderType(RenderType.SURFACE_VIEW);
        } else if (renderType == RenderType.TEXTURE_VIEW.getValue()) {
            options.setRenderType(RenderType.TEXTURE_VIEW);
        }

        int playerType = a.getInt(R.styleable.IjkVideoView_idl_ijk_video_view_player_type, options.playerType.getValue());
        if (playerType == PlayerType.IJK_PLAYER.getValue()) {
            options.setPlayerType(PlayerType.IJK_PLAYER);
        } else if (playerType == PlayerType.ANDROID_PLAYER.getValue()) {
            options.setPlayerType(PlayerType.ANDROID_PLAYER);
        }

        int decodeType = a.getInt(R.styleable.IjkVideoView_idl_ijk_video_view_decode_type, options.decodeType.getValue());
        if (decodeType == DecodeType.SOFTWARE.getValue()) {
            options.setDecodeType(DecodeType.SOFTWARE);
        } else if (decodeType == DecodeType.HARDWARE.getValue()) {
            options.setDecodeType(DecodeType.HARDWARE);
        }

        a.recycle();
        return options;
    }

    /**
     * 设置渲染的View
     */
    private void setRenderView(RenderView rView) {
        // Swapping views unbinds the current player from the old surface, stops listening to its
        // callbacks and removes it from the layout before the new one is added; passing null only
        // tears down.
        if (this.renderView != null) {
            if (mediaPlayer != null) {
                attachMediaPlayer(mediaPlayer, null);
            }

            View removeView = this.renderView.getView();
            this.renderView.removeRenderCallback(renderCallback);
            this.renderView = null;
            removeView(removeView);
        }

        if (rView == null) {
            return;
        }
        this.renderView = rView;
        // The new view gets the aspect option plus any size, sample ratio and rotation already
        // known, so a replacement matches the current video without waiting for new callbacks.
        rView.setAspectRatio(options.aspect);
        if (videoWidth > 0 && videoHeight > 0) {
            rView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            rView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }
        View addView = rView.getView();
        // Centred with wrap_content inside this frame, so the render view sizes itself around the
        // video.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView.setLayoutParams(lp);
        addView(addView);
        // Surface callbacks from this view now reach renderCallback, which rejects holders whose
        // render view is not the current one.
        this.renderView.addRenderCallback(renderCallback);
        this.renderView.setVideoRotation(videoRotation);
    }

    /**
     * Only the two enum values are handled; the default branch leaves renderView null, and
     * setRenderView(null) then just removes any old view.
     */
    private void createRenderView(RenderType renderType) {
        RenderView renderView = null;
        switch (renderType) {
            case TEXTURE_VIEW:
                renderView = new TextureRenderView(getContext());
                break;
            case SURFACE_VIEW:
                renderView = new SurfaceRenderView(getContext());
                break;
            default:
                break;
        }
        setRenderView(renderView);
    }

    /**
     * 状态更新
     */
    protected void updateState(PlayStateParams toState) {
        // Used for transitions that need no work between the two notifications; transitions that
        // open, release or drive the player call notifyBeforeStateChange and applyState separately
        // around that work.
        notifyBeforeStateChange(toState);
        applyState(toState);
    }

    /**
     * 状态变更前通知
     */
    protected void notifyBeforeStateChange(PlayStateParams toState) {
        // state still holds the old value, so each listener receives the current and the next
        // state.
        Logger.log("TAG", "IjkVideoView Before Change state: " + toState);
        for (StateListener listener : stateListeners) {
            listener.onBeforeStateChange(state, toState);
        }
    }

    /**
     * Assigns the state first, then reports the pair to every listener, then updates the
     * keep-screen-on flag.
     */
    private void applyState(PlayStateParams toState) {
        Logger.log("TAG", "IjkVideoView Change state: " + toState);
        PlayStateParams fromState = state;
        state = toState;
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(fromState, toState);
        }

        //屏幕常亮设置
        if (!options.keepScreenOn && options.keepScreenOnWhilePlaying) {
            // Only when keepScreenOn is off does this manage the flag: on for PLAYING,
            // PLAYING_WAIT_FOR_SIZE, SET_DATA_WITH_START, PREPARING and PREPARING_SEEK, off for
            // every other state, including the paused and completed ones.
            if (toState == PlayStateParams.PLAYING
                    || toState == PlayStateParams.SET_DATA_WITH_START
                    || toState == PlayStateParams.PREPARING
                    || toState == PlayStateParams.PREPARING_SEEK
                    || toState == PlayStateParams.PLAYING_WAIT_FOR_SIZE) {
                setKeepScreenOn(true);
            } else {
                setKeepScreenOn(false);
            }
        }
    }

    /**
     * Returns false without side effects when the URI or surface holder is missing. Otherwise it
     * releases any previous player, requests audio focus, creates a new player wired to this
     * view's listeners, sets its data source, binds it to the surface and calls e(). A setup
     * failure is reported through errorListener, which releases the player, and false tells the
     * caller not to apply its target state.
     */
    private boolean openVideo() {
        boolean result = false;
        if (videoUri == null || surfaceHolder == null) {
            return result;
        }
        release();

        // 音频输出策略设置
        if (!options.silenceMode) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        mediaPlayer = createMediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        // Reset on every open so the previous video's percentage is not reported.
        bufferPercentage = 0;

        int streamType = AudioManager.STREAM_MUSIC;
        String scheme = videoUri.getScheme();

        try {
            // On API 23 and above, paths without a scheme and file: URIs are read through
            // FileMediaDataSource built from the URI path; other schemes, and every URI on older
            // releases, use the context-and-URI overload from API 14 or the string overload below
            // that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file"))) {
                FileMediaDataSource dataSource = new FileMediaDataSource(new File(videoUri.getPath()));
                mediaPlayer.setDataSource(dataSource);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mediaPlayer.setDataSource(appContext, this.videoUri, null);
            } else {
                mediaPlayer.setDataSource(videoUri.toString());
            }

            attachMediaPlayer(mediaPlayer, surfaceHolder);

            if (!options.silenceMode) {
                mediaPlayer.setAudioStreamType(streamType);
            }
            mediaPlayer.e();
            requestLayout();
            invalidate();
            result = true;
        } catch (IOException | IllegalArgumentException ex) {
            Logger.error("Unable to open content: " + videoUri, ex);
            errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        return result;
    }

    /**
     * Builds a fresh player for each open according to playerType; IJK options are set on the
     * instance before return, and the optional wrap in i comes last, so it applies to either
     * player type.
     */
    private IMediaPlayer createMediaPlayer() {
        IMediaPlayer mp = null;
        switch (options.playerType) {
            case ANDROID_PLAYER:
                mp = new AndroidMediaPlayer();
                break;
            case IJK_PLAYER:
                // Native libraries for this player are loaded through ReLinker with the view's
                // context.
                IjkMediaPlayer ijkPlayer = new IjkMediaPlayer(new IjkLibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        com.getkeepsafe.relinker.ReLinker.loadLibrary(getContext(), libName);
                    }
                });

                // A static call, so the silent log level applies beyond this one instance.
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
                // 是否用硬解码
                if (options.decodeType == DecodeType.HARDWARE) {
                    // Hardware decoding enables mediacodec and then sets the rotate and
                    // resolution-change options explicitly to 1 or 0 from Options.
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
                    if (options.autoRotate) {
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
                    } else {
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0L);
                    }
                    if (options.handleResolutionChanged) {
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
                    } else {
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0L);
                    }
                } else {
                    // Software decoding sets mediacodec to 0 and leaves the two mediacodec
                    // sub-options unset.
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0L);
                }

                if (options.usingOpenSLES) {
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1L);
                } else {
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0L);
                }

                if (options.silenceMode) {
                    // Silence mode zeroes both channels on the IJK player only; the Android player
                    // is not muted here.
                    ijkPlayer.setVolume(0, 0);
                }
                // The pixel format value goes straight into the overlay-format option; its default
                // is SDL_FCC_RV32.
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", options.pixelFormat);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                // skip_loop_filter:决定在环路中是否执行环路滤波功能。
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

                mp = ijkPlayer;
                break;
        }
        if (options.enableDetachedSurfaceTextureView) {
            mp = new i(mp);
        }
        return mp;
    }

    /**
     * A null holder clears the player's display, otherwise the holder binds itself to the player;
     * a null player is ignored.
     */
    private void attachMediaPlayer(IMediaPlayer mediaPlayer, RenderView.RenderHolder holder) {
        if (mediaPlayer != null) {
            if (holder == null) {
                mediaPlayer.setDisplay((SurfaceHolder) null);
            } else {
                holder.bindToMediaPlayer(mediaPlayer);
            }
        }
    }

    /**
     * 判断是否需要Resize
     */
    private boolean needsSurfaceResize(int vWidth, int vHeight) {
        // && binds tighter than ||, so this reads: no render view, or the view waits for resize
        // and the surface size differs from the video size. E.g. a 1080x608 surface and a 1280x720
        // video with shouldWaitForResize true give true; with shouldWaitForResize false the result
        // is false whatever the sizes.
        return renderView == null
                || renderView.shouldWaitForResize()
                && (vWidth != surfaceWidth
                || vHeight != surfaceHeight);
    }

    /**
     * Always stores all four values but forwards them to the render view only when both dimensions
     * are non-zero, so a 0x0 report leaves the view's last size while these fields hold zeros.
     */
    void setVideoSize(int vWidth, int vHeight, int vSarNum, int vSarDen) {
        videoWidth = vWidth;
        videoHeight = vHeight;
        videoSarNum = vSarNum;
        videoSarDen = vSarDen;
        if (videoWidth != 0 && videoHeight != 0 && renderView != null) {
            renderView.setVideoSize(videoWidth, videoHeight);
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }
    }

    /**
     * Requires a player and one of PLAYING, PAUSE, PLAYING_WAIT_FOR_SIZE or COMPLETE; the
     * PREPARING states are excluded, so duration and position are not read during prepare.
     */
    boolean isInPlaybackState() {
        return mediaPlayer != null
                && (state == PlayStateParams.PLAYING
                || state == PlayStateParams.PAUSE
                || state == PlayStateParams.PLAYING_WAIT_FOR_SIZE
                || state == PlayStateParams.COMPLETE);
    }

    /**
     * 各种回调
     */
    //1.绘图回调
    RenderView.RenderCallback renderCallback = new RenderView.RenderCallback() {

        // Ignores surfaces from a replaced render view. IDLE becomes SUR_CRET, SET_DATA becomes
        // CAN_START, and each SET_DATA_WITH_* state opens the player now and carries its pending
        // start, pause or seek into the matching PREPARING state. Any later state means a player
        // was already open, so it is released and the view falls back to CAN_START. The holder is
        // stored after the before-notification and before openVideo, which needs it.
        @Override
        public void onSurfaceCreated(RenderView.RenderHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                Logger.warn("onSurfaceCreated: unmatched render callback");
                return;
            }
            boolean goPlay = false;
            PlayStateParams pEndState;
            switch (state) {
                case IDLE:
                    pEndState = PlayStateParams.SUR_CRET;
                    break;
                case SET_DATA:
                    pEndState = PlayStateParams.CAN_START;
                    break;
                case SET_DATA_WITH_START:
                    pEndState = PlayStateParams.PREPARING;
                    goPlay = true;
                    break;
                case SET_DATA_WITH_PAUSE:
                    pEndState = PlayStateParams.PREPARING_PAUSE;
                    goPlay = true;
                    break;
                case SET_DATA_WITH_SEEK:
                    pEndState = PlayStateParams.PREPARING_SEEK;
                    goPlay = true;
                    break;
                case SET_DATA_WITH_SEEK_PAUSE:
                    pEndState = PlayStateParams.PREPARING_SEEK_PAUSE;
                    goPlay = true;
                    break;
                default: {
                    Logger.warn("surface create after open video");
                    pEndState = PlayStateParams.CAN_START;
                    break;
                }
            }
            notifyBeforeStateChange(pEndState);
            surfaceHolder = holder;
            if (pEndState == PlayStateParams.CAN_START) {
                release();
                applyState(pEndState);
            } else if (goPlay) {
                // The target state is applied only if the open succeeds, although the
                // before-notification was already sent.
                if (openVideo()) {
                    applyState(pEndState);
                }
            } else {
                applyState(pEndState);
            }
        }

        // Records the surface size for needsSurfaceResize; in PLAYING_WAIT_FOR_SIZE this report
        // completes the deferred move to PLAYING, while in other states it is only logged.
        @Override
        public void onSurfaceChanged(RenderView.RenderHolder holder, int format, int w, int h) {
            if (holder.getRenderView() != renderView) {
                Logger.warn("onSurfaceChanged: unmatched render callback");
                return;
            }
            surfaceWidth = w;
            surfaceHeight = h;
            switch (state) {
                case PLAYING_WAIT_FOR_SIZE:
                    notifyBeforeStateChange(PlayStateParams.PLAYING);
                    mediaPlayer.f();
                    applyState(PlayStateParams.PLAYING);
                    break;
                default:
                    Logger.warn("surface changed without in waiting size changed state");
                    break;
            }
        }

        // Always drops the holder and releases the player. SET_DATA_WITH_* states keep their
        // pending flags, SUR_CRET returns to IDLE, and CAN_START or any opened state falls back to
        // SET_DATA, so a recreated surface only restores CAN_START and playback needs start()
        // again.
        @Override
        public void onSurfaceDestroyed(RenderView.RenderHolder holder) {
            if (holder.getRenderView() != renderView) {
                Logger.warn("onSurfaceDestroyed: unmatched render callback");
                return;
            }
            // The before-notification is sent only when the state will change, and it fires before
            // the player is released.
            PlayStateParams pEndState = null;
            switch (state) {
                case IDLE:
                    break;
                case SET_DATA:
                    break;
                case SET_DATA_WITH_START:
                case SET_DATA_WITH_PAUSE:
                case SET_DATA_WITH_SEEK:
                case SET_DATA_WITH_SEEK_PAUSE:
                    break;
                case SUR_CRET:
                    pEndState = PlayStateParams.IDLE;
                    break;
                default:
                    pEndState = PlayStateParams.SET_DATA;
                    break;
            }
            if (pEndState != null) {
                notifyBeforeStateChange(pEndState);
            }
            surfaceHolder = null;
            release();
            if (pEndState != null) {
                applyState(pEndState);
            }
        }
    };

    //2.视频大小变化
    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        // Stores the values returned by mp's h, i, j and k rather than the callback arguments.
        // While PLAYING, a size that needs a surface resize moves the view to
        // PLAYING_WAIT_FOR_SIZE until onSurfaceChanged reports the new surface; other states only
        // record the size.
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            setVideoSize(mp.h(), mp.i(), mp.j(), mp.k());
            switch (state) {
                case PLAYING:
                    if (needsSurfaceResize(videoWidth, videoHeight)) {
                        notifyBeforeStateChange(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                        mediaPlayer.g();
                        applyState(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                    }
                    break;
            }
        }
    };

    //3.prepare完成回调
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        // Replays the request recorded while preparing: PREPARING_PAUSE and PREPARING_SEEK_PAUSE
        // end in PAUSE, the latter after seeking to seekWhenPrepared; PREPARING_SEEK seeks and
        // goes to PLAYING; plain PREPARING goes to PLAYING, or to PLAYING_WAIT_FOR_SIZE when the
        // surface must resize first. A prepare in any other state is only logged.
        @Override
        public void onPrepared(IMediaPlayer mp) {
            setVideoSize(mp.h(), mp.i(), videoSarNum, videoSarDen);
            switch (state) {
                case PREPARING_PAUSE:
                    notifyBeforeStateChange(PlayStateParams.PAUSE);
                    mediaPlayer.g();
                    applyState(PlayStateParams.PAUSE);
                    break;
                case PREPARING_SEEK_PAUSE:
                    notifyBeforeStateChange(PlayStateParams.PAUSE);
                    mediaPlayer.seekTo(seekWhenPrepared);
                    applyState(PlayStateParams.PAUSE);
                    break;
                case PREPARING_SEEK:
                    notifyBeforeStateChange(PlayStateParams.PLAYING);
                    mediaPlayer.seekTo(seekWhenPrepared);
                    mediaPlayer.f();
                    applyState(PlayStateParams.PLAYING);
                    break;
                case PREPARING:
                    if (needsSurfaceResize(videoWidth, videoHeight)) {
                        updateState(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                    } else {
                        notifyBeforeStateChange(PlayStateParams.PLAYING);
                        mediaPlayer.f();
                        applyState(PlayStateParams.PLAYING);
                    }
                    break;
                default:
                    Logger.warn("prepared without in preparing state");
                    break;
            }
        }
    };

    //4.播放完毕回调
    IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        // Only PLAYING moves to COMPLETE; a completion in PAUSE or PLAYING_WAIT_FOR_SIZE is logged
        // and the state kept.
        @Override
        public void onCompletion(IMediaPlayer mp) {
            switch (state) {
                case PLAYING:
                    updateState(PlayStateParams.COMPLETE);
                    break;
                default:
                    Logger.warn("complete without playing state");
                    break;
            }
        }
    };

    //5.媒体信息通知
    IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        // Forwards every event to the user listener first, then tracks buffering and rotation; all
        // other codes are only logged, and the method always returns true.
        @Override
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            if (userInfoListener != null) {
                userInfoListener.onInfo(mp, arg1, arg2);
            }
            switch (arg1) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Logger.info("MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Logger.info("MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Logger.info("MEDIA_INFO_BUFFERING_START:");
                    // The flag and listener calls follow the player's start and end events one to
                    // one; release clears the flag without calling onBufferingEnd.
                    buffering = true;
                    for (StateListener listener : stateListeners) {
                        listener.onBufferingStart();
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Logger.info("MEDIA_INFO_BUFFERING_END:");
                    buffering = false;
                    for (StateListener listener : stateListeners) {
                        listener.onBufferingEnd();
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Logger.info("MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Logger.info("MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Logger.info("MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Logger.info("MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Logger.info("MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Logger.info("MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    // Stored even when no render view exists, so setRenderView can apply it later.
                    videoRotation = arg2;
                    Logger.info("MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
                    if (renderView != null) {
                        renderView.setVideoRotation(arg2);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    Logger.info("MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
            }
            return true;
        }
    };

    //6.出错回调
    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        // Listeners hear the error first. In the early states listed, any player is released with
        // no state change; everywhere else, including SET_DATA_WITH_SEEK and
        // SET_DATA_WITH_SEEK_PAUSE, the view is released and moved to CAN_START, so start() can
        // retry with the same URI. Always returns true.
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            for (StateListener listener : stateListeners) {
                listener.onError(framework_err, impl_err);
            }
            switch (state) {
                case IDLE:
                case SET_DATA:
                case SET_DATA_WITH_START:
                case SET_DATA_WITH_PAUSE:
                case SUR_CRET:
                case CAN_START:
                    release();
                    break;
                default:
                    notifyBeforeStateChange(PlayStateParams.CAN_START);
                    release();
                    applyState(PlayStateParams.CAN_START);
                    break;
            }
            return true;
        }
    };

    //7.缓冲更新回调
    IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        // Stores percent as given, without range checks.
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    //8.seek完成监听
    IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        // After a seek while PLAYING, checks the surface size again and moves to
        // PLAYING_WAIT_FOR_SIZE if a resize is needed; in other states the event is only logged,
        // even in PAUSE, where seekTo also sends seeks to the player.
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            switch (state) {
                case PLAYING:
                    if (needsSurfaceResize(videoWidth, videoHeight)) {
                        notifyBeforeStateChange(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                        mediaPlayer.g();
                        applyState(PlayStateParams.PLAYING_WAIT_FOR_SIZE);
                    }
                    break;
                default:
                    Logger.warn("seek complete without in seeking state");
                    break;
            }
        }
    };
}
