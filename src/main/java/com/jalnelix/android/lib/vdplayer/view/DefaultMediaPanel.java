/*
 * Default on-screen control overlay for an IjkVideoView. Binding a player registers a state
 * listener whose callbacks drive updateUi, the spinner and the error view. updateUi reads the
 * player's flags to switch the play and end views, the play button state, the seek bar and the
 * time labels, and it re-posts itself every second while playing. Taps toggle the controls through
 * one shared fade animator, and delayed runnables hide them again during playback. Subclasses
 * change the layout through the layoutRes constructor and extend findViews and setupListeners,
 * which the constructor runs in that order, and applyControlsAlpha, which the fade calls.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnelix.android.lib.vdplayer.MediaPanel;
import com.jalnelix.android.lib.vdplayer.R;
import com.jalnelix.android.lib.vdplayer.activity.VideoActivity;

import java.util.Locale;

public class DefaultMediaPanel extends FrameLayout implements MediaPanel {

    private IjkVideoView videoPlayer;
    private Uri placeholderImageUri;



    private ImageView playButton;
    private ImageView fullScreenButton;
    private TextView positionText, durationText;
    private LinearLayout bottomLayout;
    private SeekBar seekBar;
    private ImageView replayButton;
    private LinearLayout notifyLayout;
    private TextView notifyText;
    private ImageView progressImage;
    private Animation rotateAnimation;
    private ValueAnimator fadeAnimator;

    /**
     * True while the controls are fully or partly visible. It flips as soon as a fade starts, not
     * when the fade ends, and it decides how taps are routed.
     */
    private boolean controlsShown = true;
    /**
     * Set while a finger is on the seek bar; hideControls does nothing then, so the controls never
     * fade mid-drag.
     */
    private boolean userTouching = false;
    private int layoutRes = R.layout.vd_play_layout_default_media_panel;

    private IjkVideoView.StateListener playerListener = new IjkVideoView.StateListener() {
        @Override
        public void onBeforeStateChange(IjkVideoView.PlayStateParams prev, IjkVideoView.PlayStateParams cur) {

        }

        // Seeking is enabled only in a playback state. While playing, any pending hide is replaced
        // by one 2 s after this change, so repeated state changes keep a single auto-hide queued.
        @Override
        public void onStateChanged(IjkVideoView.PlayStateParams prev, IjkVideoView.PlayStateParams cur) {
            updateUi();
            if (videoPlayer != null && videoPlayer.isInPlaybackState()) {
                seekBar.setEnabled(true);
            }
            else {
                seekBar.setEnabled(false);
            }

            // NOTE: must remove the runnable first, or there will be lots hideControlsRunnable in the looper message queue
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                removeCallbacks(hideControlsRunnable);
                postDelayed(hideControlsRunnable, 2000);
            }
        }

        @Override
        public void onBufferingStart() {
            startSpinner();
        }

        @Override
        public void onBufferingEnd() {
            stopSpinner();
        }

        @Override
        public void onError(int what, int extra) {
            showError();
        }
    };

    /**
     * While true, updateUi shows the drag target time instead of overwriting the bar with playback
     * progress; seekProgress holds that target as a 0–100 percentage.
     */
    private boolean seeking = false; // if seeking, don't update seekBar
    private int seekProgress = 0;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Also called for progress set by updateUi, so seekProgress follows playback and not only
        // drags.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekProgress = progress;
            updateUi();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            seekProgress = seekBar.getProgress();
        }

        // Seeks only once the drag ends and only when the duration is known: progress 50 of a
        // 120000 ms clip seeks to 60000 ms.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            seekProgress = seekBar.getProgress();
            if (videoPlayer != null) {
                if (videoPlayer.getDuration() > 0)
                    videoPlayer.seekTo(seekProgress * videoPlayer.getDuration() / 100);
            }
        }
    };


    /**
     * Forwards each frame of the fade as an alpha value, so overrides of applyControlsAlpha fade
     * their extra views too.
     */
    private ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            applyControlsAlpha(alpha);
        }
    };


    //-------------------------------------------------------------------------------
    //------------------------------construct & param override

    public DefaultMediaPanel(Context context) {
        super(context);
        init(context);
    }

    /**
     * Stores the layout before init so that inflateLayout uses it in place of the default; the
     * other constructors keep the default layout.
     */
    public DefaultMediaPanel(Context context, int layoutRes) {
        super(context);
        this.layoutRes = layoutRes;
        init(context);
    }

    public DefaultMediaPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultMediaPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Detaches the listener from the previous player so it no longer drives this panel. Passing
     * null only detaches, and a new player triggers an immediate refresh.
     */
    @Override
    public void setVideoPlayer(IjkVideoView videoPlayer) {
        if (this.videoPlayer != null) {
            this.videoPlayer.removeStateListener(playerListener);
        }

        this.videoPlayer = videoPlayer;

        if (this.videoPlayer != null) {
            this.videoPlayer.addStateListener(playerListener);
            updateUi();
        }
    }

    @Override
    public void setPlaceholderImage(Uri placeholderImage) {
        this.placeholderImageUri = placeholderImage;
    }

    /**
     * No-ops here. updateUi calls hide on each playing tick and show while nothing is loaded, so a
     * subclass that overrides them receives those calls.
     */
    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    public IjkVideoView getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public Uri getPlaceholderImageUri() {
        return placeholderImageUri;
    }

    @Override
    public View getControllerView() {
        return this;
    }

    protected void inflateLayout() {
        inflate(getContext(), layoutRes, this);
    }

    /**
     * Runs from every constructor, before a subclass's own constructor body and field
     * initializers. Views must be inflated before findViews, and found before setupListeners.
     */
    protected void init(Context context) {
        inflateLayout();
        findViews();
        setupListeners();
    }

    protected void findViews() {
        playButton = (ImageView) findViewById(R.id.vd_play_img_play);
        fullScreenButton = (ImageView) findViewById(R.id.vd_play_img_full_screen);
        positionText = (TextView) findViewById(R.id.vd_play_txt_position);
        durationText = (TextView) findViewById(R.id.vd_play_txt_duration);
        bottomLayout = (LinearLayout) findViewById(R.id.vd_play_ll_bottom);
        seekBar = (SeekBar) findViewById(R.id.vd_play_seek_bar);
        replayButton = (ImageView) findViewById(R.id.vd_play_img_replay);
        notifyLayout = (LinearLayout) findViewById(R.id.vd_play_ll_notify);
        notifyText = (TextView) findViewById(R.id.vd_play_txt_notify_message);
        progressImage = (ImageView) findViewById(R.id.vd_play_img_progress);
    }

    protected void setupListeners() {
        // Pauses only a loaded, running player; otherwise it calls start, which covers paused and
        // not-yet-loaded players.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayer != null) {
                    if (videoPlayer.isLoaded() && !videoPlayer.isPaused()) {
                        videoPlayer.pause();
                    }
                    else {
                        videoPlayer.start();
                    }
                }
            }
        });

        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the current URI full screen with no title; a non-Activity context needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity.
                Intent intent = VideoActivity.newIntent(getContext(), videoPlayer.getVideoUri(), null);
                if(getContext() instanceof Activity){
                    getContext().startActivity(intent);
                }else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }
        });



        // One full turn every 2.2 s around the image centre, repeated at constant speed until
        // stopSpinner clears it. The stopSpinner call below keeps the spinner hidden until it is
        // needed.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        progressImage.setPivotY(0.5f);
        progressImage.setPivotX(0.5f);
        progressImage.setImageDrawable(new ArcProgressDrawable(0xffffffff, dpToPx(1)));
        stopSpinner();

        seekBar.setOnSeekBarChangeListener(seekListener);
        // Returns false so the seek bar still handles the event; this listener only records
        // whether a finger is down.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        userTouching = false;
                        break;
                    default:
                        userTouching = true;
                        break;
                }
                return false;
            }
        });
        // Disabled until the state listener sees a playback state.
        seekBar.setEnabled(false);

        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the play view over the END message, then restarts playback from the
                // beginning.
                showPlaying();
                videoPlayer.start();
                videoPlayer.seekTo(0);
            }
        });

        // fade animation
        fadeAnimator = new ValueAnimator();
        // Start and end values are set on each show or hide from the current alpha. One animator
        // therefore serves both directions, and a fade reversed mid-way continues from where it
        // stopped.
        fadeAnimator.setDuration(500);
        fadeAnimator.addUpdateListener(animatorListener);
    }

    /**
     * Applied on every fade frame; subclasses add views by overriding this and calling super.
     */
    protected void applyControlsAlpha(float alpha) {
        bottomLayout.setAlpha(alpha);
        playButton.setAlpha(alpha);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 1 dp gives 2.75 + 0.5 → 3 px.
     */
    private int dpToPx(float dp) {
        float v = getContext().getResources().getDisplayMetrics().density;
        return (int)(v * dp + 0.5);
    }

    private Runnable updateUiRunnable = new Runnable() {
        @Override
        public void run() {
            updateUi();
        }
    };

    private void showError() {
        playButton.setVisibility(GONE);
        progressImage.setVisibility(GONE);
        notifyLayout.setVisibility(VISIBLE);
        notifyText.setText("视频错误");
    }

    private void showEnd() {
        playButton.setVisibility(GONE);
        progressImage.setVisibility(GONE);
        notifyLayout.setVisibility(VISIBLE);
        notifyText.setText("END");
    }
    private void showPlaying() {
        playButton.setVisibility(VISIBLE);
        progressImage.setVisibility(VISIBLE);
        notifyLayout.setVisibility(GONE);
    }
    /**
     * The spinner is shown and hidden through its image alpha, 255 opaque and 0 transparent, while
     * its visibility flag is left to showPlaying and the notify views.
     */
    private void startSpinner() {
        progressImage.startAnimation(rotateAnimation);
        progressImage.setAlpha(255);
    }
    private void stopSpinner() {
        progressImage.clearAnimation();
        progressImage.setAlpha(0);
    }
    /**
     * When the player is neither completed nor loaded, the notify views are left as they were, so
     * an error message stays up; the spinner follows isPreparing alone.
     */
    private void updateUi() {
        if (videoPlayer != null) {

            boolean isPaused = videoPlayer.isPaused();
            boolean isPreparing = videoPlayer.isPreparing();
            boolean isLoaded = videoPlayer.isLoaded();
            boolean isCompleted = videoPlayer.isCompleted();

            if (isCompleted) {
                showEnd();
            }
            else if (isLoaded) {
                showPlaying();
            }

            if (isPreparing) {
                startSpinner();
            }
            else {
                stopSpinner();
            }

            // The button is selected only while the player is actively playing; a paused, ended or
            // unloaded player also brings the controls back.
            if (isLoaded && !isPaused && !isCompleted) {
                playButton.setSelected(true);
            }
            else {
                playButton.setSelected(false);
                showControls();
            }


            long position = videoPlayer.getCurrentPosition();
            long duration = videoPlayer.getDuration();

            // Example: position 30000 of 120000 ms sets progress 25 and the labels 00:30 and
            // 02:00.
            durationText.setText(formatTime(duration));
            if (!seeking) {
                positionText.setText(formatTime(position));
                // A zero duration leaves the progress at 0.
                seekBar.setProgress(duration > 0 ? (int) (100 * position / duration) : 0);
            }
            else {
                positionText.setText(formatTime(duration * seekProgress / 100));
            }

            if (videoPlayer.isPlaying()) {
                hide();
                // Re-posts once per tick, aligned to the next whole second of position: at 12345
                // ms the next update runs 655 ms later. Removing first keeps only one update
                // pending.
                removeCallbacks(updateUiRunnable);
                postDelayed(updateUiRunnable, 1000 - position % 1000);
            }
            else if (!videoPlayer.isLoaded()) {
                show();
            }
        }
    }


    //-------------------------------------------------------------------------------
    //------------------------------make it interact

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the controls hidden the panel takes the touch itself, so the first tap only reveals
        // them instead of reaching the buttons beneath.
        return !controlsShown;
    }

    /**
     * Returns true so the panel receives the whole gesture, including ACTION_UP. A tap hides shown
     * controls only during playback. A tap that shows them queues an auto-hide after 3 s, unless
     * the video is paused, ended or being dragged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (controlsShown) {
                if (videoPlayer != null && videoPlayer.isPlaying()) {
                    hideControls();
                }
            }
            else {
                showControls();
                // Checks for a null player, like the branch above.
                if (videoPlayer != null && videoPlayer.isLoaded() && !videoPlayer.isPaused() && !videoPlayer.isCompleted() && !userTouching) {
                    // NOTE: must remove the runnable first, or there will be lots hideControlsRunnable in the looper message queue
                    removeCallbacks(hideControlsRunnable);
                    postDelayed(hideControlsRunnable, 3000);
                }
            }
        }

        return true;
    }

    /**
     * controlsShown drops before the fade ends. The bottom bar's alpha is the starting point, and
     * cancelling first stops a fade that is running in the other direction.
     */
    private void hideControls() {
        if (userTouching)
            return;
        controlsShown = false;
        float alpha = bottomLayout.getAlpha();
        fadeAnimator.cancel();
        fadeAnimator.setFloatValues(alpha, 0);
        fadeAnimator.start();
    }

    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private void showControls() {
        controlsShown = true;
        float alpha = bottomLayout.getAlpha();
        fadeAnimator.cancel();
        fadeAnimator.setFloatValues(alpha, 1);
        fadeAnimator.start();
    }


    /**
     * Minutes do not wrap into hours, and negative times clamp to zero: 3725000 ms gives 62:05.
     */
    private String formatTime(long timeMs) {
        if (timeMs < 0)
            timeMs = 0;
        return String.format(Locale.getDefault(), "%02d:%02d", timeMs / 60000, (timeMs / 1000) % 60);
    }
}
