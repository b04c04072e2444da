/*
 * Resets a forgotten password in two stages. Tapping the code label checks the phone number and
 * makes a random code on the device. It then starts RegisterCodeTimerService with mCodeHandler,
 * which drives the countdown shown on the label, and sends the phone and code to checkCode.json.
 * Tapping submit compares the typed code with that local code. On a match it asks validPhone.json
 * about the saved phone; a success response stores its main value in BridgeApplication and opens
 * ResetPasswordActivity. The phone and localcode fields carry state from the first tap to the
 * second, so a non-empty code submitted before any request is reported as a mismatch.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.service.RegisterCodeTimerService;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.RegisterCodeTimer;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 忘记密码
 */
public class ForgotPasswordActivity extends Activity implements
		View.OnClickListener {
	private ImageView backiv;
	private EditText phoneet;
	private EditText codeet;
	private TextView codetv;
	private Button submitbtn;
	/**
	 * Cleaned phone number from the last code request. Submit reuses it rather than reading the
	 * field again, so editing the number after requesting a code does not change what
	 * validPhone.json receives.
	 */
	private String phone;
	private String code;
	/**
	 * Code made on this device for the last request. Submit checks against it locally, and it
	 * stays null until the first request.
	 */
	private String localcode;
	private ToastUtils toast;
	/* 验证码倒计时 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);
		initView();
	}

	public void initView() {
		toast = new ToastUtils(this);

		backiv = (ImageView) findViewById(R.id.activity_forgotpassword_backiv);
		backiv.setOnClickListener(this);

		phoneet = (EditText) findViewById(R.id.activity_forgotpassword_phoneet);
		codeet = (EditText) findViewById(R.id.activity_forgotpassword_codeet);
		codetv = (TextView) findViewById(R.id.activity_forgotpassword_codetv);
		codetv.setOnClickListener(this);
		submitbtn = (Button) findViewById(R.id.activity_forgotpassword_changepwd);
		submitbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		boolean b1;
		switch (arg0.getId()) {
		case R.id.activity_forgotpassword_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_forgotpassword_codetv:
			phone = StringUtils.removeSpaceEditText(phoneet.getText().toString());
			phone = phone.replace("\n", "");
			boolean b11;
			// Both the raw field and the cleaned string must be non-empty, so input made only of
			// characters that the cleanup strips counts as empty.
			if (TextUtils.isEmpty(phoneet.getText()) || !(phone.length() > 0)) {
				b11 = false;
			} else {
				b11 = true;
			}
			if (b11) {
				// Length is checked before the pattern so a wrong length gets its own message;
				// isMobileNO would reject it anyway.
				if (phone.length() == 11) {
					boolean b = isMobileNO(phone);
					if (b) {
						/* 获取验证码 */
						localcode = StringUtils.getRandomMethod();
						// The handler is registered before the service starts, so the first
						// countdown message has a receiver. The label stays disabled until the
						// handler gets RegisterCodeTimer.END_RUNNING, which blocks a second
						// request during the countdown.
						RegisterCodeTimerService.setHandler(mCodeHandler);
						mIntent = new Intent(this, RegisterCodeTimerService.class);
						codetv.setEnabled(false);
						startService(mIntent);
						getCode(phone, localcode);
					} else {
						toast.showToast("手机号格式有误");
					}
				} else {
					toast.showToast("手机号长度必须为11位数字");
				}
			} else {
				toast.showToast("手机号不可为空");
			}
			break;
		case R.id.activity_forgotpassword_changepwd:
			code = StringUtils.removeSpaceEditText(codeet.getText().toString());
			code = code.replace("\n", "");
			b1 = !(TextUtils.isEmpty(codeet.getText()) || !(code.length() > 0)); 	
			if (b1) {
				// The code is checked only on the device: the typed code must equal localcode
				// exactly, and the server is contacted only after a match.
				if (code.equals(localcode)) {
					getphone(phone);
				} else {
					toast.showToast("验证码输入不一致");
				}
			} else {
				toast.showToast("请先输入验证码");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Flags and results shared by each request's callbacks: onSuccess or onError records the
	 * outcome, and onFinished reads it. The 1 pair belongs to getCode and the 2 pair to getphone,
	 * and each pair is reset at the start of its request.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;

	/**
	 * Sends the phone and the local code to checkCode.json as query parameters from a new thread.
	 * An error or a missing body shows the failure toast; otherwise parseCodeJson shows the
	 * server's message. A cancelled request leaves both fields at their reset values, so
	 * onFinished reports failure.
	 */
	private void getCode(final String username, final String localcode) {
		hasError1 = false;
		lresult1 = null;
		// 开启线程
		new Thread() {

			public void run() {
				String urls = Bridge_URL.BASE_URL + "NewVerJoinUs/checkCode.json";
				RequestParams params = new RequestParams(urls);
				params.addQueryStringParameter("phone", username);
				params.addQueryStringParameter("code", localcode);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult1 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						if (!hasError1 && lresult1 != null) {
							parseCodeJson(lresult1);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * A body that is not JSON or has no main string shows the error toast instead of a message.
	 */
	private void parseCodeJson(String content) {
		try {
			JSONObject object = new JSONObject(content);
			String msg = object.getString("main");
			toast.showToast(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getErrorString());
		}
	}

	/**
	 * Sends a GET to validPhone.json with the given phone from a new thread and passes a
	 * successful body to parsePhoneJson. An error, a cancellation or a missing result shows the
	 * failure toast.
	 */
	private void getphone(final String phoness) {
		hasError2 = false;
		lresult2 = null;
		// 开启线程
		new Thread() {
			public void run() {
				String urls = Bridge_URL.BASE_URL + "NewVerJoinUs/validPhone.json";
				RequestParams params = new RequestParams(urls);
				params.addQueryStringParameter("phone", phoness);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult2 = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						if (!hasError2 && lresult2 != null) {
							parsePhoneJson(lresult2);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Expects a boolean error and a string main. When error is false, main is saved with
	 * BridgeApplication.setForpwdid and the reset screen opens with the phone and a type extra
	 * marking the forgot-password path; this screen then finishes. When error is true, main is
	 * shown as the message.
	 */
	private void parsePhoneJson(String content) {
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			if (!error) {
				BridgeApplication.setForpwdid(msg);
				Intent intentpwd = new Intent(this, ResetPasswordActivity.class);
				intentpwd.putExtra("phone", phone);
				intentpwd.putExtra("type", "忘记密码");
				startActivity(intentpwd);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			} else {
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getErrorString());
		}
	}

	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits, starting with 1 and then 3, 4, 5, 7 or 8. For example,
		// 13812345678 matches, but 16812345678 and 1381234567 do not.
		Pattern p = Pattern.compile("^[1][34578][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A 1001 message only updates the label text while the label stays disabled.
			// END_RUNNING also re-enables the label so another code can be requested. Both cases
			// expect msg.obj to be non-null.
			if (msg.what == 1001) {
				codetv.setText(msg.obj.toString());
			} else if (msg.what == RegisterCodeTimer.END_RUNNING) {
				codetv.setEnabled(true);
				codetv.setText(msg.obj.toString());
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _ret = false;
		// Back finishes with the custom exit animation and returns false; all other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			_ret = super.onKeyDown(keyCode, event);
		}
		return _ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mIntent is set only when a code request starts the countdown service, so the service is
		// stopped only in that case.
		if (mIntent != null) {
			stopService(mIntent);
		}
	}
}
