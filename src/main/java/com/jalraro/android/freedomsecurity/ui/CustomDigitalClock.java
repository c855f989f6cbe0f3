/*
 * A TextView that shows a playback time advancing one second per tick, or a "live" label. While
 * started, a Handler ticker adds one second to the held Calendar and redraws on each whole uptime
 * second. The ticker halts itself and shows live once the time reaches the present. stop() clears
 * the Calendar, so a later changeTime starts again from the current time.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;

import java.util.Calendar;

public class CustomDigitalClock extends TextView {

	Calendar mCalendar;
	private final static String mFormat = "h:mm:ss aa";

	private Runnable mTicker;
	private Handler mHandler;

	/**
	 * Starts true: a new clock counts as live until start() is called.
	 */
	private boolean mTickerStopped = true;

	public CustomDigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	private void initClock(Context context) {

	}

	@Override
	protected void onAttachedToWindow() {
		// Attaching or detaching marks the clock stopped, so a pending tick returns without
		// rescheduling.
		mTickerStopped = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
	}

	public void start() {
		mTickerStopped = false;
		// A Handler created without arguments posts to the calling thread's looper.
		mHandler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped){
					return;
				}
				if(mCalendar != null){
				mCalendar.add(Calendar.SECOND, 1);
				}
				// Once the time reaches now, the clock stops and shows live, and no further tick
				// is posted.
				if(!isTimeInTheFuture()){
				setText(DateFormat.format(mFormat, mCalendar));
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Aligns to the next whole uptime second: at 12,345 ms, next is 12,345 + 655 =
				// 13,000.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
				}
			}
		};
		mTicker.run();
	}

	public void stop() {
		mTickerStopped = true;
		// A pending tick is dropped, so a start() soon after does not run a second tick chain.
		if (mHandler != null) {
			mHandler.removeCallbacks(mTicker);
		}
		mCalendar = null;
	}

	public void setCalendar(Calendar calendar) {
		mCalendar = calendar;
	}

	public Calendar getCalendar() {
		return mCalendar;
	}

	public void changeTime(int value) {
		checkCalendar();
		// The value is in minutes and may be negative.
		mCalendar.add(Calendar.MINUTE, value);
		// Called for its side effect: a time at or past now stops the clock and shows live.
		isTimeInTheFuture();
	}

	private void checkCalendar() {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
	}
	private boolean isTimeInTheFuture(){
		boolean result = false;
		// A null Calendar counts as the future, so start() with no time set stops at once.
		if(mCalendar == null){
			result = true;
			stop();
		}else{
			if(System.currentTimeMillis()<=mCalendar.getTimeInMillis()){
				result = true;
				stop();
				setLive();
			}
		}
		return result;
	}
	public void setLive(){
		setText(getResources().getString(R.string.live));
	}
	public boolean isStopped(){
		return mTickerStopped;
	}
}
