/*
 * Shows a speech input panel: a translucent backdrop with a rounded dialog centered near its
 * bottom. The dialog's title, live volume bars or cancel icon, and tip line follow the dialog's
 * state. The owner gets the dialog from getSpeechEvent and drives it: feedVolume adds a bar and
 * marks recognition as started, setCancelling swaps the bars for the cancel icon, and reset
 * returns to the waiting state. The dialog redraws every frame, dropping expired bars and summing
 * the rest into column heights. Bars come from a pool and return to it when they expire or are
 * reset.
 */
package com.jalnelix.android.lib.keyboard.view.input.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.jalnelix.android.lib.keyboard.R;
import com.jalnelix.android.lib.keyboard.util.ObjectPool;
import com.jalnelix.android.lib.keyboard.view.base.AutoLayout;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;
import com.jalnelix.android.lib.keyboard.view.base.tools.ResourceUris;
import com.jalnelix.android.lib.keyboard.view.input.base.BaseButtonGroup;

import java.util.ArrayList;
import java.util.List;

// 语音输入用的语音识别中框。
public class SpeechView extends BaseButtonGroup {
    private DialogView dialog;

    public SpeechView(Context context) {
        super(context);

        setBackgroundColor(Color.argb(0x33, 0x37, 0x3c, 0x43));
        dialog = new DialogView(getContext());
        addView(dialog);
    }

    public SpeechEventListener getSpeechEvent() {
        return dialog;
    }

    /**
     * Scale, skin and orientation changes do nothing here, because the layout depends only on the
     * sizes passed to computeRects.
     */
    @Override
    public void onScaleChanged(boolean portrait) {
    }

    @Override
    public void onSkinChanged(boolean portrait) {
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
    }

    @Override
    protected List<Rect> computeRects(boolean portrait, int availableWidth, int availableHeight) {
        List<Rect> l = AutoLayout.RectPool.obtainRectList();

        if (portrait) {
            // The dialog width grows less than linearly with the ratio of height to screen width
            // because of the exponent -0.618. The factor 0.618 in the portrait layout and 0.292 in
            // the landscape layout matches the height ratios that NumberView sets.
            int dialogWidth = (int) (1.1f * availableHeight * Math.pow(availableHeight / (getContext().getResources().getDisplayMetrics().widthPixels * 0.618f), -0.618f));
            // Example for a 1000-pixel-wide screen and a height of 618: the ratio is about 1, so
            // dialogWidth is about 680 and dialogHeight about 420. Doubling the height to 1236
            // gives a width of about 886, not 1360.
            int dialogHeight = (int) (0.618f * dialogWidth);
            // Keeps the dialog's bottom at 74% of the height unless its top would then rise above
            // 2.84%. For the 618 example that is max(17.6, 457.3 - 420), or about 37.
            int dialogY = (int) Math.max(0.0284f * availableHeight, 0.74 * availableHeight - dialogHeight);

            Rect rect = AutoLayout.RectPool.obtainRect();
            rect.set(0, 0, dialogWidth, dialogHeight);
            rect.offsetTo((availableWidth - dialogWidth) / 2, dialogY);
            l.add(rect);
        } else {
            int dialogWidth = (int) (1.1f * availableHeight * Math.pow(availableHeight / (getContext().getResources().getDisplayMetrics().widthPixels * 0.292f), -0.618f));
            int dialogHeight = (int) (0.618f * dialogWidth);
            int dialogY = (int) Math.max(0.0284f * availableHeight, 0.74 * availableHeight - dialogHeight);

            Rect rect = AutoLayout.RectPool.obtainRect();
            rect.set(0, 0, dialogWidth, dialogHeight);
            rect.offsetTo((availableWidth - dialogWidth) / 2, dialogY);
            l.add(rect);
        }

        return l;
    }

    /**
     * These are the calls the owner of SpeechView makes on the dialog that getSpeechEvent returns.
     */
    public static interface SpeechEventListener {
        public void feedVolume(float volume);
        public boolean isCancelling();
        public void setCancelling(boolean cancelling);
        public void reset();
    }

    // 识别气泡。
    private static class DialogView extends View implements SpeechEventListener {
        /**
         * Turns true on the first feedVolume, which switches the title, and only reset turns it
         * false again.
         */
        private boolean recognizing = false;
        /**
         * Set only by the caller. While it is true the dialog shows the cancel icon and cancel
         * texts instead of bars, and the title ignores recognizing.
         */
        private boolean cancelling = false;
        private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint textPaint;
        private Paint dividerPaint;
        private RectF rect;
        private WaveBars waves;

        public DialogView(Context context) {
            super(context);
            backgroundPaint.setColor(Color.parseColor("#ffffff"));
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.parseColor("#666666"));
            dividerPaint = new Paint();
            dividerPaint.setColor(Color.parseColor("#e8eaee"));
            rect = new RectF();
            waves = new WaveBars(36, Color.parseColor("#fe5a4c"));
        }

        @Override
        public void reset() {
            this.recognizing = false;
            this.cancelling = false;
            // Also releases every bar to the pool and restarts the frame timer, so the next
            // feedVolume starts from an empty wave.
            waves.reset();
        }

        @Override
        public void feedVolume(float volume) {
            this.recognizing = true;
            waves.addBar(volume);
        }

        @Override
        public boolean isCancelling() {
            return cancelling;
        }

        @Override
        public void setCancelling(boolean cancelling) {
            this.cancelling = cancelling;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            final int width = getWidth();
            final int height = getHeight();
            String titleString = cancelling ? "松开手指，取消输入" : (recognizing ? "正在识别" : "请说话");
            String tipString = cancelling ? "正在输入" : "上滑取消输入";

            // Every position is a fraction of the dialog's size. The title sits at 16.8% of the
            // height, the bars or a square icon 27.8% tall fill the middle band, a 2-pixel divider
            // lies at 73.1%, and the tip sits at 86.8%.
            rect.set(0, 0, width, height);
            canvas.drawRoundRect(rect, height * 0.0265f, height * 0.0265f, backgroundPaint);
            textPaint.setTextSize(0.0971f * height);
            drawCenteredText(titleString, textPaint, width / 2, 0.168f * height, canvas);


            if (!cancelling) {
                waves.draw(width * 0.77f, 0.422f * height, width / 2, 0.480f * height, canvas);
            } else {
                ImageCache.CachedBitmap cancelIcon = ImageCache.get(ResourceUris.toUri(R.drawable.speech_cancel));
                rect.set(0, 0, 0.278f * height, 0.278f * height);
                rect.offsetTo((width - rect.width()) / 2f, 0.336f * height);
                cancelIcon.draw(canvas, rect);
            }

            canvas.drawRect(0, 0.731f * height, width, 0.731f * height + 2f, dividerPaint);
            textPaint.setTextSize(0.0795f * height);
            drawCenteredText(tipString, textPaint, width / 2, 0.868f * height, canvas);

            // Asking for another draw from inside onDraw keeps the view redrawing each frame. This
            // animates the bars and removes expired ones even when no volume arrives.
            postInvalidate();
        }

        private static void drawCenteredText(String text, Paint paint, float x, float y, Canvas canvas) {
            canvas.drawText(
                text,
                x,
                y - (paint.getFontMetrics().top + paint.getFontMetrics().bottom) / 2,
                paint
            );
        }

        /**
         * Keeps a running average of the time between ticks, in milliseconds. Because lastTime
         * starts at Long.MAX_VALUE, the first tick after a reset gives a negative frame, which
         * only moves lastTime to the current time. Gaps of 200 ms or more also move lastTime but
         * stay out of the average.
         */
        private static class FrameTimer {
            public long averageFrame = 0;
            private long lastTime = Long.MAX_VALUE;

            public void reset() {
                this.lastTime = Long.MAX_VALUE;
            }

            public void tick() {
                long currentTime = AnimationUtils.currentAnimationTimeMillis();
                long frame = currentTime - lastTime;
                lastTime += frame;

                if (frame > 0 && frame < 200) {
                    // Each accepted frame weighs half, so an average of 40 and a frame of 20 give
                    // 30.
                    averageFrame = (frame + averageFrame) / 2;
                }
            }
        }

        /**
         * Keeps the bars added by feedVolume and draws barCount columns. Each column's height is
         * the clamped sum of every live bar's amplitude at that column.
         */
        private static class WaveBars {
            private Paint paint;
            private int barCount;
            private FrameTimer timer;
            private List<Bar> bars;

            public WaveBars(int barCount, int barColor) {
                this.barCount = barCount;
                this.paint = new Paint();
                this.paint.setColor(barColor);
                this.timer = new FrameTimer();
                this.bars = new ArrayList<>();
            }

            public void reset() {
                this.timer.reset();
                for (Bar bar : bars) {
                    bar.isExpired(true);
                }
                bars.clear();
            }

            // 增加用于识别的波峰
            public void addBar(float volume) {
                timer.tick();

                // Maps volume to scale = min(1, volume / 0.618)^0.382, so 0.618 or more gives 1
                // and 0.1 gives about 0.50. Strength is 0.75 × averageFrame / 100, so a 40 ms
                // average gives 0.3. Until an accepted frame raises averageFrame above 0, new bars
                // have strength 0 and draw nothing.
                bars.add(Bar.obtain(
                        barCount,
                        (float) Math.pow(Math.min(1f, volume / 0.618f), 0.382f),
                        0.75f * (timer.averageFrame / 100f)
                ));
            }

            // width为波形总宽度，height为最大高度，centerX/centerY为波形中心点。
            public void draw(float width, float height, float centerX, float centerY, Canvas canvas) {
                // Walks backwards so that a removal doesn't shift the bars still to be checked.
                // isExpired(false) has already returned an expired bar to the pool.
                for (int i = bars.size() - 1; i >= 0; --i) {
                    if (bars.get(i).isExpired(false)) {
                        bars.remove(i);
                    }
                }

                final float columnWidth = 0.0071f * width;
                // The gap puts the first column's left edge at centerX - width / 2 and the last
                // column's right edge at centerX + width / 2. For a width of 770, each column is
                // about 5.5 wide and each gap about 16.4.
                final float columnGap = (width - columnWidth * barCount) / (barCount - 1);

                for (int i = 0; i < barCount; ++i) {
                    float columnHeightRatio = 0;
                    for (Bar bar : bars) {
                        columnHeightRatio += bar.amplitudeAt(i);
                    }

                    columnHeightRatio = Math.max(0, Math.min(1, columnHeightRatio));

                    float drawLeft = centerX - width / 2 + (columnWidth + columnGap) * i;
                    // Each column is centered on centerY. Even at zero amplitude it keeps a
                    // minimum height of columnWidth.
                    float drawTop = centerY - (columnWidth + columnHeightRatio * (height - columnWidth)) / 2;
                    float drawRight = drawLeft + columnWidth;
                    float drawBottom = centerY + (columnWidth + columnHeightRatio * (height - columnWidth)) / 2;

                    canvas.drawRect(drawLeft, drawTop, drawRight, drawBottom, paint);
                }
            }

            /**
             * Represents one volume sample: a bump centered on a column chosen from its start time
             * and a random phase, lasting 500 × scale ms.
             */
            private static class Bar {
                public int columnCount;
                public long startTime;
                public float scale;
                public double phase;
                public double strength;

                private static ObjectPool<Bar> pool = new ObjectPool<Bar>() {
                    @Override
                    protected Bar create() {
                        return createBar();
                    }

                    protected Bar createBar() {
                        return new Bar();
                    }
                };

                public static Bar obtain(int columnCount, float scale, float strength) {
                    Bar bar = pool.acquire();
                    bar.columnCount = columnCount;
                    bar.startTime = AnimationUtils.currentAnimationTimeMillis();
                    bar.scale = scale;
                    bar.phase = Math.random();
                    bar.strength = strength;
                    return bar;
                }

                /**
                 * With cancel false, expiry comes from the lifetime; with cancel true the bar
                 * expires at once. Either way an expired bar goes back to the pool, so callers
                 * drop it from their list after a true result.
                 */
                public boolean isExpired(boolean cancel) {
                    if (!cancel) {
                        long barDuration = (long) (500 * scale);
                        cancel = AnimationUtils.currentAnimationTimeMillis() > barDuration + startTime;
                    }
                    if (cancel) {
                        pool.release(this);
                    }
                    return cancel;
                }

                public float amplitudeAt(int column) {
                    float timeSeed = startTime / 2000f;
                    double position = 0.618f * (phase - 0.5);
                    // Start time over 2000 ms, plus an offset in ±0.309 from the phase, picks the
                    // center column. The center therefore goes round all the columns once per 2
                    // seconds of start time.
                    int phaseColumn = (int) (this.columnCount * ((timeSeed + position) % 1));
                    // Gives the circular distance to the center. With 36 columns and phaseColumn
                    // 2, column 34 gives (2 + 72 - 34) % 36 = 4, and column 5 gives 33, which
                    // folds to 36 - 33 = 3.
                    int columnDistance = (phaseColumn + this.columnCount * 2 - column) % this.columnCount;
                    if (columnDistance > this.columnCount / 2) {
                        columnDistance = this.columnCount - columnDistance;
                    }

                    float maxDistance = 0.2f * this.columnCount * scale;
                    // Only columns within 20% of the column count times scale are lifted. The
                    // height falls off as (1 - distance/maxDistance) to the fourth power.
                    if (columnDistance < maxDistance) {
                        float smoothInterval = 0.382f;
                        float smoothRatio = 0.5f; // 中间平滑部分的中心在全部动画时间中的比例。
                        long barDuration = (long) (500 * scale);
                        long passTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
                        if (passTime < 0 || passTime > barDuration) {
                            return 0;
                        }

                        float multiplier = 1f;
                        // Outside the middle 38.2% of the lifetime, the height eases along a half
                        // cosine. For a 500 ms bar it rises from 0 at 0 ms to 1 at about 154.5 ms,
                        // stays at 1 until about 345.5 ms, and falls back to 0 at 500 ms, with the
                        // second ramp measured from the end.
                        if (passTime < (smoothRatio - smoothInterval / 2) * barDuration || passTime > (smoothRatio + smoothInterval / 2) * barDuration) {
                            if (passTime > barDuration * smoothRatio) {
                                passTime = barDuration - passTime;
                            }
                            multiplier = (float) (Math.cos((passTime / ((smoothRatio - smoothInterval / 2) * barDuration) + 1) * Math.PI) / 2) + 0.5f;
                        }
                        // With scale 1, maxDistance is 7.2, so a column 4 away gets (1 - 4 /
                        // 7.2)^4 ≈ 0.039 of the strength at the full multiplier.
                        return (float) (multiplier * Math.pow(1 - columnDistance / maxDistance, 4) * scale * strength);
                    }
                    return 0;
                }
            }
        }
    }
}
