/*
 * An Android screen for editing the user's basic profile: signature, current profession, school,
 * major, nickname and birth date. initView fills the text fields from Intent extras. The birth
 * date comes back from SelectTimeActivity through onActivityResult and is shown on the age label.
 * Tapping save checks that all six values are present, then sends them as a GET query from a
 * background thread through xUtils. The xUtils callbacks hand the reply to parseJson, which shows
 * the server's message and closes the screen on success. The edited values live in instance fields
 * that onClick and onActivityResult write and the request thread reads.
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

public class MineSpaceBasicInformationActivity extends Activity implements View.OnClickListener{
	private ImageView backiv;
	private ImageView saveiv;
	private EditText signatureet;
	private EditText professionalet;
	private EditText schoolet;
	private EditText schoolprofessionalet;
	private TextView agetv;
	private EditText nicknameet;
	/**
	 * Raw extras as received from the caller; they are read only in initView to prefill the
	 * fields.
	 */
	private String receivesignature;
	private String receiveprofessional;
	private String receiveschool;
	private String receiveschoolprofessional;

	/**
	 * Cleaned values set on save, just before requestSaveObject reads them from its thread.
	 */
	private String signature;
	private String professional;
	private String school;
	private String schoolprofessional;
	private String nickname;
	private ToastUtils toast;
	private String uid;
	/**
	 * hasError and lresult are shared by the xUtils callbacks: onError and onSuccess write them,
	 * and onFinished reads them to decide the outcome.
	 */
	private boolean hasError = false;
	private String lresult = null;
	/**
	 * Set only in onActivityResult, so it stays null until a date is picked; the save check looks
	 * at the label text rather than this field.
	 */
	private String age;
	/**
	 * Static, so it outlives this instance; it is set true only after the server reports a save
	 * without error.
	 */
	public static boolean issuccess = false;
	/**
	 * Request code for the birth-date picker, matched in onActivityResult.
	 */
	public static final int AGE = 1234561;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minespacebasicinformation);
		initView();
	}
	public void initView(){
		toast = new ToastUtils(this);
		backiv = (ImageView)findViewById(R.id.activity_minespacebasicinformation_back);
		backiv.setOnClickListener(this);
		saveiv = (ImageView)findViewById(R.id.activity_minespacebasicinformation_saveiv);
		saveiv.setOnClickListener(this);
		agetv = (TextView)findViewById(R.id.activity_minespacebasicinformation_agetv);
		agetv.setOnClickListener(this);
		signatureet = (EditText)findViewById(R.id.activity_minespacebasicinformation_signatureet);
		professionalet = (EditText)findViewById(R.id.activity_minespacebasicinformation_professionalet);
		schoolet = (EditText)findViewById(R.id.activity_minespacebasicinformation_schoolet);
		schoolprofessionalet = (EditText)findViewById(R.id.activity_minespacebasicinformation_schoolprofessionalet);
		nicknameet = (EditText)findViewById(R.id.activity_minespacebasicinformation_nicknameet);
		
		// Each extra is shown only if it is non-null, non-empty and not the literal text "null";
		// otherwise the field is cleared. For example, an extra of "null" gives an empty field.
		Intent intent = getIntent();
		receivesignature = intent.getStringExtra("signature");
		receiveprofessional = intent.getStringExtra("professional");
		receiveschool = intent.getStringExtra("school");
		receiveschoolprofessional = intent.getStringExtra("schoolprofessional");
		nickname = intent.getStringExtra("nickname");
		if((receivesignature != null)&&(!"".equals(receivesignature))&&(!"null".equals(receivesignature))){
			signatureet.setText(receivesignature);
		}else{
			signatureet.setText("");
		}
		if((receiveprofessional != null)&&(!"".equals(receiveprofessional))&&(!"null".equals(receiveprofessional))){
			professionalet.setText(receiveprofessional);
		}else{
			professionalet.setText("");
		}
		if((receiveschool!=null)&&(!"".equals(receiveschool))&&(!"null".equals(receiveschool))){
			schoolet.setText(receiveschool);
		}else{
			schoolet.setText("");
		}
		if((receiveschoolprofessional!=null)&&(!"".equals(receiveschoolprofessional))&&(!"null".equals(receiveschoolprofessional))){
			schoolprofessionalet.setText(receiveschoolprofessional);
		}else{
			schoolprofessionalet.setText("");
		}
		if((nickname != null)&&(!"".equals(nickname))&&(!"null".equals(nickname))){
			nicknameet.setText(nickname);
		}else{
			nicknameet.setText("");
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.activity_minespacebasicinformation_back:
			finish();
			// Enter animation 0 with the right-open exit animation; the back key below uses the
			// same pair.
			this.overridePendingTransition(0, R.anim.activity_right_open);
			break;

		case R.id.activity_minespacebasicinformation_agetv:
			Intent intent = new Intent(this, SelectTimeActivity.class);
			// The picked date comes back in onActivityResult under the AGE request code.
			startActivityForResult(intent, AGE);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
			
		case R.id.activity_minespacebasicinformation_saveiv:
			// Each text field goes through StringUtils.removeSpaceEditText and has its newlines
			// removed. It counts as filled only if the raw text is non-empty and the cleaned
			// string still has length above 0.
			signature = StringUtils.removeSpaceEditText(signatureet.getText().toString());
			signature = signature.replace("\n", "");
			boolean issignature = false;
			if(!TextUtils.isEmpty(signatureet.getText()) && signature.length()>0){
				issignature = true;
			}else{
				issignature = false;
			}
			professional = StringUtils.removeSpaceEditText(professionalet.getText().toString());
			professional = professional.replace("\n", "");
			boolean isprofessional = false;
			if(!TextUtils.isEmpty(professionalet.getText()) && professional.length()>0){
				isprofessional = true;
			}else{
				isprofessional = false;
			}
			school = StringUtils.removeSpaceEditText(schoolet.getText().toString());
			school = school.replace("\n", "");
			boolean isschool = false;
			if(!TextUtils.isEmpty(schoolet.getText()) && school.length()>0){
				isschool = true;
			}else{
				isschool = false;
			}
			schoolprofessional = StringUtils.removeSpaceEditText(schoolprofessionalet.getText().toString());
			schoolprofessional = schoolprofessional.replace("\n", "");
			boolean isschoolprofessional = false;
			if(!TextUtils.isEmpty(schoolprofessionalet.getText()) && schoolprofessional.length()>0){
				isschoolprofessional = true;
			}else{
				isschoolprofessional = false;
			}
			boolean isage = false;
			// The birth date counts as chosen once the label no longer shows the placeholder
			// prompt that onActivityResult restores for an empty pick.
			if(!"点击选择出生日期".equals(agetv.getText().toString())){
				isage = true;
			}else{
				isage = false;
			}
			nickname = StringUtils.removeSpaceEditText(nicknameet.getText().toString());
			nickname = nickname.replace("\n", "");
			boolean isnickname = false;
			if(!TextUtils.isEmpty(nicknameet.getText()) && nickname.length()>0){
				isnickname = true;
			}else{
				isnickname = false;
			}
			// Non-short-circuit & still gives the plain AND of the six flags, since all were
			// computed above; a single false shows the incomplete-form toast.
			if(issignature & isprofessional & isschool & isschoolprofessional & isage & isnickname){
				requestSaveObject();
			}else{
				toast.showToast("资料填写不完整");
			}
			break;
		
		}
	}
	/**
	 * 保存资料
	 */
	public void requestSaveObject(){
		new Thread(){
			public void run() {
				// Reset for each request so a result or error from an earlier save cannot decide
				// this one.
				hasError = false;
				lresult = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL+"NewVerUcenter/userBaseInfo.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				// Sent exactly as returned by the picker; it is null if no date was ever picked.
				params.addQueryStringParameter("birth", age);//出生年月
				params.addQueryStringParameter("sign", signature);
				params.addQueryStringParameter("cur", professional);//专业
				params.addQueryStringParameter("school", school);
				params.addQueryStringParameter("major", schoolprofessional);
				params.addQueryStringParameter("nick", nickname);
				// onSuccess only stores the body and onError only sets the flag; the decision
				// waits for onFinished, which runs after either one.
				x.http().get(params,new Callback.CommonCallback<String>(){
					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError = true;
					}
					@Override
					public void onFinished() {
						// The reply is parsed only with no error and a stored body. A cancelled
						// request leaves hasError false and lresult null, so it also shows the
						// failure string.
						if((!hasError) && (lresult!=null)){
							parseJson(lresult);
						}else{
							toast.showToast(StringUtils.getFailureString());
						}
					}
					@Override
					public void onSuccess(String result) {
						lresult = result;
					}
				});
			};
		}.start();
	}
	/**
	 * 修改保存资料成功之后的数据解析
	 * @param context 返回的json数据
	 */
	public void parseJson(String context){
		try {
			JSONObject obj = new JSONObject(context);
			// The reply must hold a boolean "error" and a string "main". If either is missing, the
			// JSONException is only printed, no toast appears and the screen stays open.
			boolean error = obj.getBoolean("error");
			String main = obj.getString("main");
			if(!error){
				toast.showToast(main);
				// On success the server's message is shown and the screen closes; on error only
				// the message is shown, so the user can correct the fields and save again.
				finish();
				MineSpaceBasicInformationActivity.this.overridePendingTransition(0, R.anim.activity_right_open);
				issuccess = true;
			}else{
				issuccess = false;
				toast.showToast(main);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent changes nothing, and resultCode is not checked, so any returned data with
		// a "time" extra is accepted.
		if(data != null){
			switch (requestCode) {
			case AGE:
				age = data.getStringExtra("time");
				// An empty, "null" or missing time restores the placeholder, which makes the save
				// check treat the birth date as unset.
				if("".equals(age) || "null".equals(age) || age == null){
					agetv.setText("点击选择出生日期");
				}else{
					agetv.setText(age);
				}
				break;
			}
		}
	}
	 @Override
	 public boolean onKeyDown(int keyCode,KeyEvent event){
	  boolean ret = false;
	  // The back key closes the screen with the same exit animation as the back icon and returns
	  // false; other keys go to the default handling.
	  if(keyCode == KeyEvent.KEYCODE_BACK){//自己处理返回键，关闭页面并播放退出动画
	   finish();
		this.overridePendingTransition(0, R.anim.activity_right_open);
	  }else{
	   ret = super.onKeyDown(keyCode, event);
	  }
	  return ret;
	 }
	 @Override
	 protected void onResume() {
		super.onResume();
		// The Umeng MobclickAgent onResume and onPause calls are kept in pairs so the analytics
		// library can track time spent on this screen.
		MobclickAgent.onResume(this);
	 }
	 @Override
	 protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
