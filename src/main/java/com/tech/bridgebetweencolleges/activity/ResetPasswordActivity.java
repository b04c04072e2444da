/*
 * Lets the user enter a new password twice, checks that the two entries match, posts the password
 * to changePwd.json, and on success logs the user out and opens the login screen. The launching
 * intent supplies the phone number and a type that decides which stored id identifies the user.
 * onClick validates the input, changePassword sends the request from a background thread, and
 * onFinished passes the response to parseJson. The request outcome travels between callbacks
 * through hasError and lresult.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

public class ResetPasswordActivity extends Activity implements View.OnClickListener {
	private ImageView backiv;
	private EditText firstet, secondet;
	private Button submintbtn;
	private String first, second, type,uid;
	private String phone;// 传过来的手机号
	private ToastUtils toast;
	private UserKeyUtils userkey;
	private boolean hasError = false;
	private String lresult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		initView();
	}

	public void initView() {
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		type = intent.getStringExtra("type");
		toast = new ToastUtils(this);
		userkey = new UserKeyUtils("mybridgekey");
		backiv = (ImageView) findViewById(R.id.activity_resetpassword_backiv);
		backiv.setOnClickListener(this);
		firstet = (EditText) findViewById(R.id.activity_resetpassword_firstet);
		secondet = (EditText) findViewById(R.id.activity_resetpassword_secondet);
		submintbtn = (Button) findViewById(R.id.activity_resetpassword_changepwd);
		submintbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_resetpassword_backiv:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_resetpassword_changepwd:
			// Both entries have spaces removed through StringUtils and newlines stripped, and an
			// entry left empty is rejected. The first field is checked first, so an empty first
			// field is reported even when the second is also empty.
			first = StringUtils.removeSpaceEditText(firstet.getText().toString());
			first = first.replace("\n", "");
			boolean b1 = !TextUtils.isEmpty(firstet.getText())&&first.length()>0?true:false;
			second = StringUtils.removeSpaceEditText(secondet.getText().toString());
			second = second.replace("\n", "");
			boolean b2 = !TextUtils.isEmpty(secondet.getText())&&second.length()>0?true:false ;
			if (b1) {
				if (b2) {
					// The comparison uses the cleaned strings, so entries that differ only in
					// removed spaces or newlines count as equal.
					if (first.equals(second)) {
						changePassword(first);
					} else {
						toast.showToast("两次密码不一致");
					}
				} else {
					toast.showToast("再次输入的密码不可为空");
				}
			} else {
				toast.showToast("新密码不可为空");
			}
			break;
		}
	}

	public void changePassword(final String newpass) {
		new Thread() {
			public void run() {
				// When type is "忘记密码", the user is identified by the id stored for that flow. Any
				// other type, including null, uses the logged-in key.
				if ("忘记密码".equals(type)) {
					uid = BridgeApplication.getForpwdid();
				} else {
					uid = BridgeApplication.getKey();
				}
				hasError = false;
				String url = Bridge_URL.BASE_URL	+ "NewVerJoinUs/changePwd.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", uid);
				// The uid travels in the query string and the new password in the POST body.
				params.addBodyParameter("newpass", newpass);
				x.http().post(params, new Callback.CommonCallback<String>() { // 获取网络数据
					@Override
					public void onSuccess(String lresult) {
						ResetPasswordActivity.this.lresult = lresult;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// Runs after either success or error, and a null body counts as failure.
						if (!hasError && lresult != null) {
							parseJson(lresult);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	public void parseJson(String content) {
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			String error_code = object.getString("main");
			if (error) {
				toast.showToast(error_code);
			} else {
				// Success clears the login state, key and username before storing the credentials
				// and opening the login screen.
				BridgeApplication.setLoginState(false);
				BridgeApplication.setKey(null);
				BridgeApplication.setUsername(null);
				toast.showToast(error_code);
				SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				try {
					// Stores the phone and the field first, both encrypted with the mybridgekey
					// helper. If encryption throws, nothing is committed, but the login screen
					// still opens.
					editor.putString("username", userkey.encrypt(phone));
					editor.putString("password", userkey.encrypt(first));
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setClassName(this,"com.tech.bridgebetweencolleges.activity.LoginActivity");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getErrorString());
		}
	}

	/**
	 * Back closes the screen with a slide animation and returns false. Other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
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
		MobclickAgent.onResume(this);	//友盟
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
