/*
 * Lets a logged-in user prove they own their bound phone number before opening
 * ResetPasswordActivity to change the password. initView decides from the stored phone whether a
 * code may be requested, recording that in iscode and the message to show in showcode. Tapping the
 * code text makes a random code on the device, starts RegisterCodeTimerService for the countdown
 * and sends the phone and code to the server. On submit, the typed code is checked against that
 * local code.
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
import android.view.View.OnClickListener;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangePasswordActivity extends Activity implements
		OnClickListener {
	private ImageView backiv;
	private TextView phonetv;
	private EditText codeet;
	private TextView codetv;
	private Button submitbtn;

	private ToastUtils toast;
	private TextView toasttv;

	private String lresult;
	/**
	 * Only initView sets this flag; onClick reads it to decide whether a code can be requested.
	 */
	private boolean iscode = false;
	private String showcode = "";

	/** 标识是否出现异常 */
	private boolean hasError = false;

	private Intent mIntent;
	private String phone;
	private String showphone;
	private String localcode;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_changepassword);

		initView();
	}

	public void initView() {
		toast = new ToastUtils(this);
		toasttv = (TextView) findViewById(R.id.activity_changepassword_toasttv);
		backiv = (ImageView) findViewById(R.id.activity_changepassword_backiv);
		backiv.setOnClickListener(this);
		phonetv = (TextView) findViewById(R.id.activity_changepassword_phonetv);
		codeet = (EditText) findViewById(R.id.activity_changepassword_codeet);
		codetv = (TextView) findViewById(R.id.activity_changepassword_codetv);
		codetv.setOnClickListener(this);
		submitbtn = (Button) findViewById(R.id.btn_vp_changepwd);
		submitbtn.setOnClickListener(this);
		if (BridgeApplication.isLoginState()) {
			phone = BridgeApplication.getPhone();
			// The equals calls are safe on a null phone because the literal is the receiver, and
			// the text "null" is also treated as no bound phone.
			if (!"".equals(phone) && !"null".equals(phone) && phone != null) {
				if (phone.length() == 11) {
					// Hides the middle four digits of an 11-digit number, for example 12345678901
					// is shown as 123****8901.
					showphone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})",
							"$1****$2");
					phonetv.setText(showphone);
					toasttv.setVisibility(View.GONE);
					iscode = true;
					showcode = "正确";
				}else {
					phonetv.setText("您绑定的手机号不合法");
					toasttv.setVisibility(View.VISIBLE);
					iscode = false;
					showcode = "您绑定的手机号不合法";
				}
			} else {
				phonetv.setText("您还未绑定过手机号");
				toasttv.setVisibility(View.VISIBLE);
				iscode = false;
				showcode = "您还未绑定过手机号";
			}
		} else {
			phonetv.setText("未登录状态请返回登录");
			iscode = false;
			showcode = "未登录状态请返回登录";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_changepassword_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_changepassword_codetv:
			if (iscode) {
				// Each tap replaces the local code, so a code from an earlier tap will no longer
				// match on submit.
				localcode = StringUtils.getRandomMethod();
				// The handler is registered before the service starts so the service's countdown
				// messages reach this screen.
				RegisterCodeTimerService
						.setHandler(ChangePasswordActivity.this.mCodeHandler);
				mIntent = new Intent(ChangePasswordActivity.this,
						RegisterCodeTimerService.class);
				// Stays disabled until the handler receives END_RUNNING, which stops repeat
				// requests during the countdown.
				codetv.setEnabled(false);
				startService(mIntent);
				getCode(phone, localcode);
			} else {
				toast.showToast(showcode);
			}
			break;
		case R.id.btn_vp_changepwd:
			code = StringUtils.removeSpaceEditText(codeet.getText()
					.toString());
			code = code.replace("\n", "");
			// The code is trimmed of spaces and newlines first, so input made only of whitespace
			// counts as empty.
			boolean isCodeFilled = !TextUtils.isEmpty(codeet.getText())
					&& code.length() > 0;
			if (isCodeFilled) {
				// 判断验证码是否正确
				if (code.equals(localcode)) {
					Intent intentpwd = new Intent(this,
							ResetPasswordActivity.class);
					intentpwd.putExtra("phone", phone);
					intentpwd.putExtra("type", "修改密码");
					startActivity(intentpwd);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				} else {
					toast.showToast("验证码输入不一致");
				}
			} else {
				toast.showToast("请先输入验证码");
			}
			break;
		}

	}

	/**
	 * Updates the code button with the countdown sent by the timer service.
	 */
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1001 carries the countdown text. END_RUNNING also carries the final label
			// and enables the button again.
			if (msg.what == 1001) {
				codetv.setText(msg.obj.toString());
			} else if (msg.what == RegisterCodeTimer.END_RUNNING) {
				codetv.setEnabled(true);

				codetv.setText(msg.obj.toString());
			}
		};
	};

	private void getCode(final String phone, final String localcode) {
		// The request goes through xUtils with callbacks. This thread only builds the parameters
		// and queues the call.
		new Thread() {
			public void run() {
				String urls = Bridge_URL.BASE_URL
						+ "NewVerJoinUs/checkCode.json";
				RequestParams params = new RequestParams(urls);
				params.addQueryStringParameter("phone", phone);
				params.addQueryStringParameter("code", localcode);
				// These shared fields are reset before each request so that onFinished judges only
				// this request's outcome.
				hasError = false;
				ChangePasswordActivity.this.lresult = null;
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						ChangePasswordActivity.this.lresult = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {
						// A result is parsed only when onSuccess stored one and onError did not
						// run. A cancelled request leaves lresult null and so shows the failure
						// toast.
						if (!hasError && ChangePasswordActivity.this.lresult != null) {
							parseCodeJson(ChangePasswordActivity.this.lresult);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

				});
			}

		}.start();
	}

	private void parseCodeJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// The server's "main" text is shown to the user as is. If the key is missing, a
			// JSONException is thrown and the generic error toast is shown.
			String message = object.getString("main");
			toast.showToast(message);
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getErrorString());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key closes the screen with the same exit animation as the back icon, while
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics calls in onResume and onPause are paired so that the time spent on this
		// screen is tracked.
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
		// mIntent is set only after a code is requested, so the timer service is stopped only if
		// this screen started it.
		if (mIntent != null)
			stopService(mIntent);
	}
}
