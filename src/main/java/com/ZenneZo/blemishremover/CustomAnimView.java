/*
 * Draws a white ring that shrinks and fades out around a given point. startCircleAnimation stores
 * the centre and radius, then runs two 500 ms animators side by side. One counts the paint alpha
 * from 255 to 0 and invalidates the view on every step. The other counts the radius down to 1
 * without redrawing, so its values appear through the fade's redraws. The animating flag gates
 * onDraw, so nothing is drawn once the fade ends or is cancelled.
 */
package com.ZenneZo.blemishremover;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import util.DisplayUtils;

public class CustomAnimView extends View {
        private Paint paint;
        /**
         * True only while a fade is running; onDraw draws nothing otherwise.
         */
        private boolean animating = false;
        private float centerX, centerY, radius;
        private ValueAnimator fadeAnimator, radiusAnimator;

        public CustomAnimView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initPaint(context);
        }

        private void initPaint(Context context) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is 2 dp converted to pixels, so the ring keeps the same apparent
            // thickness on any screen density.
            paint.setStrokeWidth(DisplayUtils.dpToPx(context, 2.0F));
        }

        public void startCircleAnimation(float centerX, float centerY, float radius) {
            // A ring still running is stopped first, so its end can't cut this one short.
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
                radiusAnimator.cancel();
            }
            // Set after the cancels above because cancelling fires the old listener's
            // onAnimationCancel, which clears this flag.
            animating = true;
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            fadeAnimator = ValueAnimator.ofInt(255, 0);
            int durationTime = 500;
            fadeAnimator.setDuration(durationTime);
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int alpha = (int) animator.getAnimatedValue();
                    paint.setAlpha(alpha);
                    invalidate();
                }
            });
            // The float radius is truncated to int, so a radius of 40.7 counts down from 40 to 1
            // over the 500 ms.
            radiusAnimator = ValueAnimator.ofInt((int) this.radius, 1);
            radiusAnimator.setDuration(durationTime);
            radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // There is no invalidate here; the new radius is drawn on the next redraw that
                    // the fade listener requests.
                    CustomAnimView.this.radius = (int) animator.getAnimatedValue();
                }
            });
            radiusAnimator.start();

            fadeAnimator.start();
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Once the fade finishes, onDraw stops drawing the ring at all.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (animating) {
                canvas.drawCircle(centerX, centerY, radius, paint);
            }
        }
    }
