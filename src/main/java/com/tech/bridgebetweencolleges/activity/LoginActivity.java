/*
 * Signs a user in. onCreate restores the last username and password from the userinfo preferences
 * by decrypting them with UserKeyUtils. It also wires links to the forgot-password and
 * registration screens and a skip option. The login button checks both fields, saves them
 * encrypted and calls requestJsonObject, which posts them to login.json from a new thread.
 * parseJson then stores the access key, phone, username and logged-in state in BridgeApplication
 * and closes the screen, or shows the server's message. The username and password fields carry the
 * values from the button handler to the request.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.tech.bridgebetweencolleges.util.UserKeyUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登陆页面
 */
public class LoginActivity extends Activity {
	
	/** 编辑用户名 */
	private EditText etc_login_email;
	/** 编辑密码 */
	private EditText etc_login_pwd;
	/** 登陆按钮 */
	private Button btn_vp_login;
	/** 忘记密码 */
	private TextView findpwdtv;
	/** 手机号注册 */
	private TextView registtv;
	/** 先去逛逛 */
	private TextView guangtv;
	/** 保存用户名、密码 */
	private SharedPreferences sharedPreferences;
	/** 编辑用户名 */
	private String username;
	/** 编辑密码 */
	private String password;
	/** 加密 */
	private UserKeyUtils userkey;
	/** toast */
	private ToastUtils toast;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_login);
		toast = new ToastUtils(this);
		userkey = new UserKeyUtils("mybridgekey");
		etc_login_email = (EditText) findViewById(R.id.etc_login_email);
		etc_login_pwd = (EditText) findViewById(R.id.etc_login_pwd);
		btn_vp_login = (Button) findViewById(R.id.btn_vp_login);
		findpwdtv = (TextView) findViewById(R.id.loginpwd_tv);
		registtv = (TextView) findViewById(R.id.loginregist_tv);
		guangtv = (TextView) findViewById(R.id.loginregist_guangtv);
		
		// A decryption failure stops the restore at that point: if the username decrypts but the
		// password does not, only the username is filled.
		sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		try {
			String name = sharedPreferences.getString("username", "");
			username = userkey.decrypt(name);
			etc_login_email.setText(username);
			String pwd = sharedPreferences.getString("password", "");
			password = userkey.decrypt(pwd);
			etc_login_pwd.setText(password);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		findpwdtv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,ForgotPasswordActivity.class);
				startActivity(intent);
				// Each link finishes the login screen after starting the next one, so the login
				// screen is not left on the back stack.
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		registtv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		// Skips login by closing the screen without changing any login state.
		guangtv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.activity_close);
			}
		});
		
		// Clearing the password whenever the username changes keeps a saved password from being
		// sent with a different user. The watcher is added after the saved values are restored, so
		// restoring the username does not wipe the restored password.
		etc_login_email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				etc_login_pwd.setText("");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		btn_vp_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean buser;
				username = StringUtils.removeSpaceEditText(etc_login_email.getText().toString());
				username = username.replace("\n", "");
				password = StringUtils.removeSpaceEditText(etc_login_pwd.getText().toString());
				password = password.replace("\n", "");
				// Each field must be non-empty both as typed and after the cleanup. Both failures
				// share one message.
				if (TextUtils.isEmpty(etc_login_email.getText()) || !(username.length() > 0)) {
					buser = false;
				} else {
					buser = true;
				}
				boolean bpwd;
				if (TextUtils.isEmpty(etc_login_pwd.getText()) || !(password.length() > 0)) {
					bpwd = false;
				} else {
					bpwd = true;
				}
				if (buser && bpwd) {
					// Credentials are saved before the request is sent, so they are restored next
					// time even if the login fails. An encryption error skips saving, but the
					// request still goes out.
					username = StringUtils.removeSpaceEditText(etc_login_email.getText().toString());
					password = StringUtils.removeSpaceEditText(etc_login_pwd.getText().toString());
					SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					try {
						editor.putString("username", userkey.encrypt(username));
						editor.putString("password", userkey.encrypt(password));
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					requestJsonObject();
				} else {
					toast.showToast("用户名或是密码不可为空");
				}
			}
		});
	}
	
	/**
	 * Shared by the callbacks of one request: onSuccess stores the body, onError sets the flag and
	 * onFinished decides what to do. Both are reset at the start of each request.
	 */
	private boolean hasError = false;
	private String lresult = null;

	private void requestJsonObject() {
		hasError = false;
		lresult = null;
		new Thread() {
			public void run() {
				String urlsss = Bridge_URL.BASE_URL + "NewVerJoinUs/login.json";
				RequestParams params = new RequestParams(urlsss);
				// The username goes in the query string and the password in the POST body.
				params.addQueryStringParameter("un", username);
				params.addBodyParameter("shadow", password);
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					// A cancellation leaves lresult null, so it is also reported as a failure, and
					// the button label is put back.
					@Override
					public void onFinished() {
						if (!hasError && lresult != null) {
							parseJson(lresult);
						} else {
							toast.showToast(StringUtils.getFailureString());
							btn_vp_login.setText("登录");
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Expects a boolean error. On success it needs access_key and phone, records the session in
	 * BridgeApplication and closes. On a server error it shows main. A missing key or bad JSON
	 * shows the error toast. The label is set to the in-progress text first and put back on every
	 * path that keeps the screen open.
	 */
	private void parseJson(String content) {
		btn_vp_login.setText("登录中...");
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			if (!error) {
				String result = object.getString("access_key");
				String phone = object.getString("phone");
				toast.showToast("登陆成功");
				BridgeApplication.setLoginState(true);
				BridgeApplication.setUsername(username);
				BridgeApplication.setKey(result);
				BridgeApplication.setPhone(phone);
				finish();
				overridePendingTransition(0, R.anim.activity_close);
			} else {
				String result = object.getString("main");
				toast.showToast(result);
				btn_vp_login.setText("登录");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getErrorString());
			btn_vp_login.setText("登录");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _ret = false;
		// Back closes with the same animation as the skip option and returns false; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_close);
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
}
