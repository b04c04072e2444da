package com.tech.bridgebetweencolleges.util;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * Verification-code countdown: sends IN_RUNNING with the seconds left each tick and
 * END_RUNNING with the button label at the end.
 */
public class RegisterCodeTimer extends CountDownTimer {

	public static final int IN_RUNNING = 1001;
	public static final int END_RUNNING = 1002;

	private Handler handler;

	public RegisterCodeTimer(long millisInFuture, long countDownInterval, Handler handler) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (handler != null) {
			long seconds = (millisUntilFinished + 999) / 1000;
			handler.obtainMessage(IN_RUNNING, seconds + "秒后重新获取").sendToTarget();
		}
	}

	@Override
	public void onFinish() {
		if (handler != null) {
			handler.obtainMessage(END_RUNNING, "重新获取验证码").sendToTarget();
		}
	}
}
