/*
 * Draws a horizontal level bar whose length follows the amplitude given to setMaxAmplitude. Each
 * call stores the value and requests a redraw. onDraw turns it into an angle kept in mCurrentAngle
 * between frames, so rises show at once while falls ease back, and the bar's right edge comes from
 * that angle's cosine.
 */
package com.torterio.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VUMeter extends View {

    Paint mPaint;
    RectF mRectF;
    /**
     * Angle in radians carried between draws, so a falling input is shown as a gradual decay.
     */
    float mCurrentAngle;
    int mMaxAmplitude;
    static final float DROPOFF_STEP = 0.18f;
    static final float SURGE_STEP = 0.35f;
    static final long ANIMATION_INTERVAL = 70;
    static final float SHADOW_OFFSET = 2.0f;
    static final float PIVOT_Y_OFFSET = 10.0f;
    static final float PIVOT_RADIUS = 3.5f;

    public VUMeter(Context context) {
        super(context);
        this.init(context);
    }

    public VUMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.CYAN);
        mRectF = new RectF();
        mCurrentAngle = 0.0f;
    }

    public void setMaxAmplitude(int maxAmplitude) {
        mMaxAmplitude = maxAmplitude;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseAngle = 0.125f * (float) Math.PI;
        float targetAngle = baseAngle;
        if (mMaxAmplitude != 0) {
            // Spreads the amplitude over 0.75π above the base; for example, 16384 gives π/8 + 3π/8
            // = π/2.
            targetAngle += (0.75f * (float) Math.PI) * mMaxAmplitude / 32768.0f;
        }
        if (targetAngle > mCurrentAngle) {
            mCurrentAngle = targetAngle;
        } else {
            // Drops by at most DROPOFF_STEP radians per draw and never below the target. The decay
            // only advances when another draw happens.
            mCurrentAngle = Math.max(targetAngle, mCurrentAngle - DROPOFF_STEP);
        }
        mCurrentAngle = Math.min(0.875f*(float)Math.PI, mCurrentAngle);
        float width = getWidth();
        // bar is 15px tall, vertically centered
        float top = (getHeight() - 15.0f) / 2.0f;
        float svLen = 19.0f * width / 20.0f;
        float cosVal = (float)Math.cos(mCurrentAngle);
        // Past π/2 the cosine turns negative, which would push the edge beyond the width. Clamping
        // it holds the bar at full width instead.
        if (cosVal < 0)
            cosVal = 0;
        float amplitudeLevel = svLen * cosVal;

        float bottom = top + 15.0f;
        float left =  0.0f;
        // A smaller cosine leaves a longer bar. At the base angle π/8, cos ≈ 0.924, so the bar
        // covers about 12% of the width.
        float right = width - amplitudeLevel;
        float radius = 4;
        mRectF.set(left, top, right, bottom);
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
    }
}
