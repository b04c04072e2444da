/*
 * Runs the first registration screen. The phone number is checked locally, then a random code is
 * generated and sent with the phone to the checkCode endpoint while RegisterCodeTimerService
 * counts down on codetv through mCodeHandler. The register button compares the typed code with
 * that local copy before posting phone, password and invitation to the registe endpoint. Each
 * request runs on a new thread and keeps its outcome in a flag and result-string pair that is
 * reset before the call and read in onFinished, which passes the text to a JSON parser. A
 * successful registration stores the returned key in BridgeApplication, saves encrypted
 * credentials in the userinfo preferences and opens RegistFirstActivity.
 */
package com.tech.bridgebetweencolleges.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.service.RegisterCodeTimerService;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.RegisterCodeTimer;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.tech.bridgebetweencolleges.util.UserKeyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegistActivity extends Activity {

	private EditText codeet,phoneet,pwdet,invitationet;
	private TextView codetv,guangtv,logintv;
	private Button registbtn;
	private ToastUtils toast;
	
	//网络请求是否出错
		private boolean hasError1 = false;
		private boolean hasError2 = false;
		//设置数据变量
		private String lresult1 = null;
		private String lresult2 = null;
		
		//验证码
		private String localcode;
		
		/**
		 * Non-null only after a code request has started the timer service; onDestroy uses it to
		 * decide whether there is a service to stop.
		 */
		private Intent mIntent;
		
		//获取输入框内容
		private String username;
		private String password;
		private String code;
		private String invitation;
		private UserKeyUtils userkey;		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_regist);
			
			/* 获取控件 */
			phoneet = (EditText) findViewById(R.id.etc_regist_email);
			pwdet = (EditText) findViewById(R.id.etc_regist_pwd);
			codeet = (EditText) findViewById(R.id.etc_regist_code);
			codetv = (TextView) findViewById(R.id.pwdleftlayouttv);
			invitationet = (EditText) findViewById(R.id.etc_regist_invitation);
			registbtn = (Button) findViewById(R.id.btn_vp_regist);
			logintv = (TextView) findViewById(R.id.registregist_tv);
			guangtv = (TextView) findViewById(R.id.registregist_guangtv);
			
			/* 初始化 */
			toast = new ToastUtils(this);
			// Encrypts the phone and password before parseJson writes them to preferences.
			userkey = new UserKeyUtils("mybridgekey");
			
			
			/* 获取验证码按钮监听 */
			codetv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// The checks run in order: non-empty, exactly 11 characters, then the mobile
					// pattern. Each failure shows its own toast and sends nothing.
					username = StringUtils.removeSpaceEditText(phoneet.getText()
							.toString());
					username = username.replace("\n", "");
					// 防止传入空的帐号数据
					boolean b1 = false;
					if (!TextUtils.isEmpty(phoneet.getText()) && username.length() > 0) {
						b1 = true;
					} else {
						b1 = false;
					}
					
					if (b1) {
						if (username.length() == 11) {
							
							boolean b2 = isMobileNO(username);
							
							if (b2) {
								// The code is made on the device and kept in localcode, and the
								// same value is sent to the server, so the register button can
								// compare the user's entry without another request. A new click
								// replaces it.
								localcode = StringUtils.getRandomMethod();
								
								//倒计时设置
								RegisterCodeTimerService.setHandler(mCodeHandler);
                               mIntent = new Intent(RegistActivity.this,RegisterCodeTimerService.class);
								
								// Stays disabled until mCodeHandler receives END_RUNNING, so the
								// button cannot start a second request that would share hasError1
								// and lresult1.
								codetv.setEnabled(false);
								
								/* 启动倒计时服务 */
							    startService(mIntent);
							    
							    //请求网络
								getCode(username, localcode);
								
								
							} else {
								toast.showToast("手机号格式有误");
							}

						} else {
							toast.showToast("手机号长度必须为11位数字");
						}
					} else {
						toast.showToast("请先输入手机号");
					}
				}
			});
			
			/* 登录按钮监听 */
			logintv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(RegistActivity.this,LoginActivity.class);
					startActivity(intent);
			        finish();
			        /* 关闭动画 */
			        RegistActivity.this.overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			});
			
			
			/* 逛逛 */
			guangtv.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View view) {
					finish();
					overridePendingTransition(0,R.anim.activity_close);			
				}
			});
			
			
			/* 注册 */
	    registbtn.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View view) {
				// Each field is stripped and checked for emptiness first. The results are then
				// reported in the order phone, password, code, so only the first missing field
				// gets a toast.
				username = StringUtils.removeSpaceEditText(phoneet.getText().toString());
				username = username.replace("\n", "");
				// 防止传入空的帐号数据
				boolean b1 = false;
				if (!TextUtils.isEmpty(phoneet.getText()) && username.length() > 0) {
					b1 = true;
				} else {
					b1 = false;
				}
				
				password = StringUtils.removeSpaceEditText(pwdet.getText().toString());
				password = password.replace("\n", "");
				// 防止传入空的密码数据
				boolean b2 = false;
				if (!TextUtils.isEmpty(pwdet.getText()) && password.length() > 0) {
					b2 = true;
				} else {
					b2 = false;
				}
				
				code = StringUtils.removeSpaceEditText(codeet.getText().toString());
				code = code.replace("\n", "");
				// 防止传入空的验证码数据
				boolean b3 = false;
				if (!TextUtils.isEmpty(codeet.getText()) && code.length() > 0) {
					b3 = true;
				} else {
					b3 = false;
				}
				
				// The invitation has no emptiness check and may be sent empty as the visit
				// parameter.
				invitation = StringUtils.removeSpaceEditText(invitationet.getText().toString());
				invitation = invitation.replace("\n", "");
				
				
				
				if (b1) {
					if (b2) {
						if (b3) {
							
							// The values are read again with trim(), replacing the stripped
							// copies, so inner spaces survive. For example, a password typed as
							// "ab cd" has five characters and is rejected by the length check.
							username = phoneet.getText().toString().trim();
							password = pwdet.getText().toString().trim();
							code = codeet.getText().toString().trim();
							
							// localcode is null until a code has been requested, so equals returns
							// false and the mismatch toast appears. A password shorter than six
							// characters clears the field instead of submitting.
							if (code.equals(localcode)) {
								
								if (password.length() < 6) {
									toast.showToast("请输入6位以上密码");
									pwdet.setText("");
								} else {
									regist(username, password,code,invitation);
								}
							
							
							} else {
								toast.showToast("验证码输入不一致");
							}
							
						} else {
							toast.showToast("验证码不可为空");
						}
					} else {
						toast.showToast("密码不可为空");
					}				
				} else {
					toast.showToast("手机号不可为空");
				}	
				
			}
		});	
	}
	
	
	/** 从网络上获取验证码 */
	private void getCode(final String username, final String localcode) {

		// The request is built on a worker thread. The outcome is decided in onFinished from the
		// two fields, not in onSuccess or onError.
		new Thread() {
			public void run() {
				/* 向服务端发送验证码并获取返回的标识 */
				String urls = Bridge_URL.BASE_URL + "NewVerJoinUs/checkCode.json";

				//清除上一次请求的结果
				hasError1 = false;
				lresult1 = null;

				//xutils请求网络
				RequestParams params = new RequestParams(urls);
				// 添加的是在url的？后面拼接的参数
				params.addQueryStringParameter("phone", username);
				params.addQueryStringParameter("code", localcode);
				x.http().get(params, new Callback.CommonCallback<String>() {
					//网络请求成功返回方法
					@Override
					public void onSuccess(String result) {					
						lresult1 = result;			
					}
					//网络请求失败错误信息
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}
					@Override
					public void onCancelled(
							org.xutils.common.Callback.CancelledException cex) {
					}
					//请求结束
					@Override
					public void onFinished() {
						// A missing result counts as failure even without onError. For example, a
						// cancelled request leaves lresult1 null and shows the failure toast.
						if(!hasError1 && lresult1 != null) {
							parseCodeJson(lresult1);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}		
	
	/** 验证码请求成功parse */
	private void parseCodeJson(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			// Only the main message is read and shown. A missing key or a non-JSON body leads to
			// the error toast.
			String msg = obj.getString("main");
			toast.showToast(msg);

		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getErrorString());
		}
	}

	
	/* 判断是否为一个手机号 */
	public boolean isMobileNO(String mobiles) {
		// Requires exactly 11 digits, a leading 1 and a second digit among 3, 4, 5, 7 and 8. So an
		// 11-digit number whose second digit is 6 fails.
		Pattern p = Pattern
				.compile("^[1][34578][0-9]{9}$"); 
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	
	
	/* 开启下一个线程注册 */
		private void regist(final String username,final String password, final String code, final String invitation) {
			// The label shows progress until parseJson or the failure branch in onFinished
			// restores it.
			registbtn.setText("注册中...");
			new Thread() {
				public void run() {
					/* 向服务端发送注册信息并获取返回的标识 */
					String urls = Bridge_URL.BASE_URL
							+ "NewVerJoinUs/registe.json";

			//清除上一次请求的结果
			hasError2 = false;
			lresult2 = null;
					
			//xutils请求网络
			RequestParams params = new RequestParams(urls);
			// phone and visit go after the url's "?"; the password goes in the body
			params.addQueryStringParameter("phone", username);
			params.addBodyParameter("pwd", password);
			params.addQueryStringParameter("visit", invitation);
					
			x.http().post(params, new Callback.CommonCallback<String>() {
				//网络请求成功返回方法
				@Override
				public void onSuccess(String result) {				
					lresult2 = result;				
				}
				//网络请求失败错误信息
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					hasError2 = true;
				}
				@Override
				public void onCancelled(
						org.xutils.common.Callback.CancelledException cex) {
				}
				//请求结束
				@Override
				public void onFinished() {
					// On failure the label is reset here, because parseJson, which otherwise
					// resets it, is not reached.
					if(!hasError2 && lresult2 != null) {
						parseJson(lresult2);
					} else {
						registbtn.setText("注册");						
						toast.showToast(StringUtils.getFailureString());
					}
				}
			});				
				}
			}.start();

		}

		/* 注册请求成功parse */
		private void parseJson(String content) {
			registbtn.setText("注册");
			try {
				// The error flag is read first. If it is absent, only the error toast appears. The
				// main message is shown for both outcomes.
				JSONObject obj = new JSONObject(content); 
			//错误预定义信息
			boolean error = obj.getBoolean("error");
			
			//上方信息
			 String msg = obj.getString("main");
			 toast.showToast(msg);
			 
			 // On success access_key is required. If it is missing, the main toast has already
			 // shown, the error toast follows, and no login state is set.
			 if(!error) {
				//注册成功返回信息
					String key = obj.getString("access_key");
					//做登录标识保存key
					BridgeApplication.setKey(key);
					//判断是否登录
					BridgeApplication.setLoginState(true);
					// username here is the trimmed phone text set by the register click.
					BridgeApplication.setPhone(username);
					
					//本地保存帐号和密码
					SharedPreferences sharedPreferences = getSharedPreferences("userinfo",MODE_PRIVATE);   
	                SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器  
	                // Encryption failures are caught locally, so the next screen still opens even
	                // when the credentials were not saved.
	                try {
						editor.putString("username", userkey.encrypt(username));
						editor.putString("password",userkey.encrypt(password));   
						editor.commit();  					 
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//注册成功跳转下一页
					Intent intent = new Intent(RegistActivity.this, RegistFirstActivity.class);
					// The extra carries the raw EditText text, not the trimmed username.
					intent.putExtra("phone", phoneet.getText().toString());
					startActivity(intent);
					finish();
					//条状左侧滑入动画
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);						 
			 }

			} catch (JSONException e) {
				e.printStackTrace();
				toast.showToast(StringUtils.getErrorString());
			}
		}
		
		/* 倒计时handler */
		@SuppressLint("HandlerLeak")
		Handler mCodeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Messages with what 1001 only relabel codetv. END_RUNNING also re-enables it so a
				// new code can be requested. Any other value is ignored.
				if(msg.what == 1001){
					codetv.setText(msg.obj.toString());
				}else if(msg.what == RegisterCodeTimer.END_RUNNING){
					codetv.setEnabled(true);
					codetv.setText(msg.obj.toString());
				}
				
			}		
		};
		
		/* 返回键监听 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes with the close animation and returns false instead of passing the key
			// to the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				/* 关闭动画 */
				overridePendingTransition(0, R.anim.activity_close);
				return false;
			}

			return super.onKeyDown(keyCode, event);
		}
		 //友盟统计
		protected void onResume() {
			super.onResume();
			// Each MobclickAgent.onResume is matched by MobclickAgent.onPause in the paired
			// lifecycle call.
			MobclickAgent.onResume(this);
		}
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// mIntent is null if no code was ever requested, so the stop is skipped.
			if(mIntent != null){
				 /* 停止计时服务 */
		          stopService(mIntent);
			}
		}
	}
