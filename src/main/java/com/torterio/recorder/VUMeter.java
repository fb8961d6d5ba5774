/*
 * A horizontal level bar. setMaxAmplitude stores the latest amplitude and triggers a redraw.
 * onDraw maps the amplitude to an angle between π/8 and 7π/8. A higher angle is taken at once,
 * while a lower one decays by DROPOFF_STEP per draw. The angle's cosine then sets how far the
 * rounded bar reaches across the view.
 */
package com.torterio.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VUMeter extends View {
	public VUMeter(Context context) {
		super(context);
		init(context);
	}

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	

    static final float PIVOT_Y_OFFSET = 10;
    static final float PIVOT_RADIUS = 3.5f;
    static final float SHADOW_OFFSET = 2;

    static final float SURGE_STEP = 0.35f;
    static final float DROPOFF_STEP = 0.18f;

    static final long ANIMATION_INTERVAL = 70;
    
	float mCurrentAngle;
	RectF mRectF;
	Paint mPaint;
	int mMaxAmplitude;
	int mState;
	
	private void init(Context context ) {
		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFF00FFFF);
        
        mRectF = new RectF();
        mCurrentAngle = 0;
	}
	
	public void setMaxAmplitude(int state, int maxAmplitude) {
		mState = state;
		mMaxAmplitude = maxAmplitude;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // For example, amplitude 0 stays at 0.125π and 16384 gives 0.125π + 0.75π·0.5 = 0.5π.
        // Amplitude 32767 gives about 0.875π, which is also the clamp below.
        float thisAngle = 0.125f *(float)Math.PI;
        if (mMaxAmplitude != 0) {
	    	float thisSpan = (0.75f *(float) Math.PI * (float) mMaxAmplitude / 32768f );
	    	thisAngle += thisSpan;
        }
    	if (thisAngle > mCurrentAngle) {
    		mCurrentAngle = thisAngle;
    	} else {
    		// Decay only advances when the view redraws. Each onDraw lowers the angle by at most
    		// 0.18 rad, so a sudden silence fades out over several frames.
    		mCurrentAngle = Math.max(thisAngle, mCurrentAngle - DROPOFF_STEP);
    	}
    	mCurrentAngle = Math.min(0.875f * (float)Math.PI, mCurrentAngle);
    	
        int width = this.getWidth();
        int height = this.getHeight();
        // This is the top edge of a 15-pixel bar, chosen so the bar sits vertically centred.
        float verticalMidpoint = (height - 15) / 2f;
        float left = 19f * (float)width/20f;
        float cosAngle = (float) Math.cos(mCurrentAngle);
        if(cosAngle < 0) {
        	cosAngle = 0;
        }
        // Because the cosine is clamped at zero, any angle from π/2 up gives a full-width bar. At
        // π/8, with cos ≈ 0.924, the right edge is about W − 0.95W·0.924 ≈ 0.12W.
        float nowWidth = left * cosAngle;
        mRectF.set(0, verticalMidpoint, width- nowWidth, verticalMidpoint + 15);
        
        canvas.drawRoundRect(mRectF, 4, 4, mPaint);
    }


}
