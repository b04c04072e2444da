/*
 * Runs a verification code countdown each time the service is started, replacing any countdown
 * still running. The handler set through setHandler goes into each new timer, which reports the
 * countdown, and the service stops itself when the timer finishes and cancels the timer when
 * destroyed.
 */
package com.tech.bridgebetweencolleges.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tech.bridgebetweencolleges.util.RegisterCodeTimer;

/**
 * Runs the 60-second verification-code countdown and reports it to the handler set by the
 * screen (what 1001 each second, RegisterCodeTimer.END_RUNNING at the end).
 */
public class RegisterCodeTimerService extends Service {

	private static final long COUNTDOWN = 60 * 1000;
	private static final long INTERVAL = 1000;

	/**
	 * Static so a screen can set it without binding; a timer captures it at creation, so it must
	 * be set before startService for that countdown.
	 */
	private static Handler mHandler;
	private RegisterCodeTimer mCodeTimer;

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; screens only start the service.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Restarting cancels the old timer so two countdowns never report at once.
		if (mCodeTimer != null) {
			mCodeTimer.cancel();
		}
		mCodeTimer = new RegisterCodeTimer(COUNTDOWN, INTERVAL, mHandler) {
			@Override
			public void onFinish() {
				// The parent's finish runs first so the end is reported, then the service stops.
				super.onFinish();
				stopSelf();
			}
		};
		mCodeTimer.start();
		// Not sticky: once killed, the service is not restarted.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCodeTimer != null) {
			mCodeTimer.cancel();
			mCodeTimer = null;
		}
	}
}
