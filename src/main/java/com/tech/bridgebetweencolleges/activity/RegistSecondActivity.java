/*
 * Runs the second registration step. It collects a typed desired position plus a job type, salary
 * and city picked on separate screens opened for a result. When all four are present it sends
 * their ids, with the BridgeApplication key as uid, to the secondStep endpoint on a worker thread.
 * A successful reply opens RegistThirdActivity. A static reference to the live instance lets
 * finishActivtiyMethod close this screen, and a requesting flag allows only one save at a time.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegistSecondActivity extends Activity implements View.OnClickListener{

	private TextView nexttv,typetv,salarytv,areatv;
	private EditText positionet;
	private ImageView backiv;
	
	
	//获取选择控件的值
	public static final int Type = 12346;
	public static final int Salary = 12347;
	public static final int AREA = 12348;
	/**
	 * The display names fill the labels. The matching id values are what requestSaveObject sends.
	 */
	private String type,typeid,salary,salaryid,area,areaid;
	//获取输入的意向职位
	private String position;
	
	private ToastUtils toast;
	
	//当前activity的实例，用于关闭activity
	public static RegistSecondActivity registsecondactivity = null;
	public static void finishActivtiyMethod() {
		if (registsecondactivity != null) {
			registsecondactivity.finish();
		}
    }
	
	private String uid;
	private boolean hasError = false;
	private String lresult = null;
	/**
	 * Set before a save starts and cleared in onFinished, so repeated clicks while a request is in
	 * flight send nothing.
	 */
	private boolean requesting = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registsecond);
		
		/* 引用一个activity */
		registsecondactivity = RegistSecondActivity.this;
		
		/* 初始化 */
		toast = new ToastUtils(this);
		
		/* 获取控件  */
		positionet= (EditText) findViewById(R.id.activity_registsecond_positionet);
		typetv = (TextView) findViewById(R.id.activity_registsecond_showtypetv);
		salarytv = (TextView) findViewById(R.id.activity_registsecond_showsalarytv);
		areatv = (TextView) findViewById(R.id.activity_registsecond_showareatv);
		backiv = (ImageView) findViewById(R.id.activity_registsecond_backiv);
		typetv.setOnClickListener(this);
		salarytv.setOnClickListener(this);
		areatv.setOnClickListener(this);
		backiv.setOnClickListener(this);
		
		nexttv = (TextView) findViewById(R.id.activity_registsecond_titletv);
		nexttv.setOnClickListener(this);
			
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		
		/* 退出页面  */
		case R.id.activity_registsecond_backiv:
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);	
			break;
		
		/* 跳转类型页面  */	
		case R.id.activity_registsecond_showtypetv:
			// Each picker is opened for a result and answered in onActivityResult under its
			// request code.
			Intent intents = new Intent(RegistSecondActivity.this,ResumeCreateEditorTypeActivity.class);
			startActivityForResult(intents, Type);
			/* 打开动画，从左滑入 */
			RegistSecondActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
			
		/* 跳转月薪页面  */	
		case R.id.activity_registsecond_showsalarytv:
			Intent intentss = new Intent(RegistSecondActivity.this,ResumeCreateEditorSalaryActivity.class);
			startActivityForResult(intentss, Salary);
			/* 打开动画，从左滑入 */
			RegistSecondActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);						
			break;
		
		/* 跳转城市页面  */	
		case R.id.activity_registsecond_showareatv:
			Intent intentsss = new Intent(RegistSecondActivity.this,ResumeCreateEditorAreaActivity.class);
			startActivityForResult(intentsss, AREA);
			/* 打开动画，从左滑入 */
			RegistSecondActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);						
			break;
			
		/* 进入下一页  */	
		case R.id.activity_registsecond_titletv:
			// The stripped text is what the emptiness check uses and what is sent as ep.
			position = StringUtils.removeSpaceEditText(positionet.getText().toString());
			position = position.replace("\n", "");
			// 防止传入空的职位数据
			boolean b1 = false;
			if (!TextUtils.isEmpty(positionet.getText()) && position.length() > 0) {
				b1 = true;
			} else {
				b1 = false;
			}
						
			boolean b2 = false;
			// A selection counts as made when the label no longer shows its placeholder.
			// onActivityResult puts the placeholder back for empty results.
			if ("点击选择职位类型".equals(typetv.getText().toString())) {
				b2 = false;
			} else {
				b2 = true;
			}
						
			boolean b3 = false;
			if ("点击选择期望月薪".equals(salarytv.getText().toString())) {
				b3 = false;
			} else {
				b3 = true;
			}
						
			boolean b4 = false;
			if ("点击选择期望城市".equals(areatv.getText().toString())) {
				b4 = false;
			} else {
				b4 = true;
			}
					
				
			// All four checks must pass. Any missing item gives one generic toast that does not
			// say which item it was.
			if (b1 & b2 & b3 & b4) {
					//请求网络保存信息
					if (!requesting) {
						requesting = true;
						requestSaveObject();
					}
					
			 }else{
					toast.showToast("信息输入不完整");
			}
			break;
			
			default:
				break;
		}
		
	}
	
	/* 对当前页面上的信息进行存储 */
	private void requestSaveObject() {
		new Thread() {
			public void run() {
				
					// The key is read on each submit and sent as uid.
					uid = BridgeApplication.getKey();
					//向服务端发送当前页面的信息
					String urls = Bridge_URL.BASE_URL
							+ "NewVerJoinUs/secondStep.json";

			//清除上一次请求的结果
			hasError = false;
			lresult = null;
					
			//xutils请求网络
			RequestParams params = new RequestParams(urls);
			// 添加的是在url的？后面拼接的参数
			params.addQueryStringParameter("uid", uid);
			params.addQueryStringParameter("ep", position);
			params.addQueryStringParameter("pt", typeid);
			params.addQueryStringParameter("salary", salaryid);
			params.addQueryStringParameter("addr", areaid);					
			x.http().get(params, new Callback.CommonCallback<String>() {
				//网络请求成功返回方法
				@Override
				public void onSuccess(String result) {				
					lresult = result;				
				}
				//网络请求失败错误信息
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					hasError = true;
				}
				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}
				//请求结束
				@Override
				public void onFinished() {
					// The flag is cleared before the result is handled, so a failure lets the user
					// submit again.
					requesting = false;
					if(!hasError && lresult != null) {
						parseJson(lresult);	
					} else {		
						toast.showToast(StringUtils.getFailureString());
					}
				}
			});
						
				
			}
		}.start();

	}

	/* 请求成功parse */
	private void parseJson(String content) {
		try {
			// error and main are both required. main is shown whatever the outcome.
			JSONObject obj = new JSONObject(content); 
				//错误预定义信息
				boolean error = obj.getBoolean("error");
				//上方信息
				String msg = obj.getString("main");
				toast.showToast(msg);
				 
				 if(!error) {
					 
					//跳转下一页
					Intent intent = new Intent(RegistSecondActivity.this, RegistThirdActivity.class);
					// This screen is not finished on success, so it stays under
					// RegistThirdActivity. finishActivtiyMethod can close it later.
					startActivity(intent);
					//条状左侧滑入动画
					overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);						 
				 }

			} catch (JSONException e) {
				e.printStackTrace();
				toast.showToast(StringUtils.getErrorString());
			}
		}
		
	
	/* activity返回获取数据的方法 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, as from a picker closed without data, leaves the current labels and ids
		// unchanged.
		if (data != null) {
			switch (requestCode) {
			case Type:
				type = data.getStringExtra("type");
				typeid = data.getStringExtra("typeid");
				// The name is accepted unless it is null, empty or the text "null". Otherwise the
				// placeholder returns, which the submit check reads as not selected, while typeid
				// still keeps whatever the picker returned.
				if (!(("").equals(type)) && !("null").equals(type)
						&& type != null) {
					typetv.setText(type);
				} else {
					typetv.setText("点击选择职位类型");
				}
				break;
			case Salary:
				salary = data.getStringExtra("salary");
				salaryid = data.getStringExtra("salaryid");
				if (!(("").equals(salary)) && !("null").equals(salary)
						&& salary != null) {
					salarytv.setText(salary);
				} else {
					salarytv.setText("点击选择期望月薪");
				}
				break;
			case AREA:
				area = data.getStringExtra("area");
				areaid = data.getStringExtra("areaid");	
				if (!(("").equals(area)) && !("null").equals(area)
						&& area != null) {
					areatv.setText(area);
				} else {
					areatv.setText("点击选择期望城市");
				}
				break;

			default:
				break;
			}
		}

	}
	
	
	/* 退出页面  */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			/* 关闭动画 */
			overridePendingTransition(0,R.anim.activity_right_open);
			// Back finishes with the right-open animation and returns false instead of passing the
			// key on.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	//友盟统计
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still refers to this instance, so a newer instance stored by its
		// own onCreate is kept.
		if (registsecondactivity == this) {
			registsecondactivity = null;
		}
	}
}
