/*
 * Edits one training-experience entry of a resume: the form is prefilled from intent extras,
 * checked on save, and sent to the server as a GET request. Start and end times come back from
 * SelectTimeActivity through onActivityResult and are kept in institutionstart and institutionsend
 * until save reads them. Save and delete each start a thread that fires an xUtils request. The
 * callbacks store the body or an error flag, and onFinished passes the body to parseJson or
 * parseDelJson, which close the screen when the server's "error" field is false. A TextWatcher
 * caps the result text at 800 characters and keeps a counter label current.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class ResumeCreateEditorTrainedExperienceActivity extends Activity implements View.OnClickListener {

	private ImageView backiv;// 返回按钮
	private ImageView saveiv;// 保存按钮
	private EditText institutionset;// 培训机构
	private EditText institutionspositionet;//课程
	private TextView institutionstarttv;// 培训开始
	private TextView institutionsendtv;// 培训结束
	private EditText institutionsresultet;// 培训成果
	private TextView lefttv;// 输入框字数
	private TextView deltv;// 删除
	private ToastUtils toast;

	/**
	 * rid and tid come from the launching intent and are sent unchanged with both save and delete.
	 * A blank, null or literal "null" tid hides the delete button.
	 */
	private String rid;
	private String tid;
	private String company;
	private String position;
	private String content;
	private String uid;
	private String institutions;
	private String institutionsposition;
	private String institutionstart;
	private String institutionsend;
	private String institutionsresult;
	
	/**
	 * Each request has its own flag and result pair. requestDelObject resets hasError1 and
	 * lresult1, and requestSaveObject resets hasError2 and lresult2, before sending, so an earlier
	 * request's outcome is not read again.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide which
	 * label and field the picked time belongs to.
	 */
	public static final int Institutionstart = 1234561111;
	public static final int Institutionsend = 1234562222;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditortrainedexperience);
		initView();
	}

	public void initView() {
		Intent intent = getIntent();
		rid = intent.getStringExtra("rid");
		tid = intent.getStringExtra("tid");
		company = intent.getStringExtra("company");
		position = intent.getStringExtra("position");
		content = intent.getStringExtra("content");
		toast = new ToastUtils(ResumeCreateEditorTrainedExperienceActivity.this);
		backiv = (ImageView) findViewById(R.id.activity_resumecreateeditortrainedexperience_back);
		backiv.setOnClickListener(this);// 返回按钮
		saveiv = (ImageView) findViewById(R.id.activity_resumecreateeditortrainedexperience_saveiv);
		saveiv.setOnClickListener(this);// 保存按钮
		institutionset = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_institutionset);// 培训机构
		institutionspositionet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_institutionspositionet);//课程
		institutionstarttv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_institutionstarttv);// 培训开始
		institutionstarttv.setOnClickListener(this);
		institutionsendtv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_institutionsendtv);// 培训结束
		institutionsendtv.setOnClickListener(this);
		institutionsresultet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_institutionsresultet);
		lefttv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_lefttv);
		institutionsresultet.addTextChangedListener(mTextWatcher);// 加入输入字数监听
		deltv = (TextView) findViewById(R.id.activity_resumecreateeditorobjectiveddddd_deltv);// 删掉
		deltv.setOnClickListener(this);
		
		// An empty string, the literal text "null" and a real null are all treated alike. equals
		// is called on the literal, so a null tid cannot throw here.
		if ("".equals(tid)||"null".equals(tid)||tid==null) {
			deltv.setVisibility(View.GONE);// 添加
		}else{
			deltv.setVisibility(View.VISIBLE);// 编辑
		}
		// The same three-way blank test is used for each prefilled field; a blank extra leaves its
		// box empty.
		if (!"".equals(company)&&!"null".equals(company)&&company!=null) {
			institutionset.setText(company);//培训机构
		}else{
			institutionset.setText("");
		}
		if (!"".equals(position)&&!"null".equals(position)&&position!=null) {
			institutionspositionet.setText(position);//培训课程
		}else{
			institutionspositionet.setText("");
		}
		if (!"".equals(content)&&!"null".equals(content)&&content!=null) {
			institutionsresultet.setText(content);//培训成果
		}else{
			institutionsresultet.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_resumecreateeditortrainedexperience_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_resumecreateeditortrainedexperience_saveiv:
			boolean b1 = false;// 培训机构是否填写
			boolean b2 = false;// 课程是否填写
			boolean b3 = false;// 开始时间是否选择
			boolean b5 = false;// 完成时间是否选择
			boolean b6 = false;// 培训成果是否填写
			
			// Each text is passed through StringUtils.removeSpaceEditText and stripped of
			// newlines, and is counted as filled only if something is left.
			institutions = StringUtils.removeSpaceEditText(institutionset.getText().toString());
			institutions = institutions.replace("\n", "");
			if (TextUtils.isEmpty(institutionset.getText()) || institutions.length() <= 0) {
			} else {
				b1 = true;
			}
			institutionsposition = StringUtils.removeSpaceEditText(institutionspositionet.getText().toString());
			institutionsposition = institutionsposition.replace("\n", "");
			if (TextUtils.isEmpty(institutionspositionet.getText()) || institutionsposition.length() <= 0) {
			} else {
				b2 = true;
			}
			// A date counts as chosen when its label differs from the placeholder text, which
			// onActivityResult writes back when no usable time is returned.
			String institutionstarttvs = institutionstarttv.getText().toString();
			if ("点击选择培训开始时间".equals(institutionstarttvs)) {
			} else {
				b3 = true;
			}
			String institutionsendtvs = institutionsendtv.getText().toString();
			if ("点击选择培训完成时间".equals(institutionsendtvs)) {
			} else {
				b5 = true;
			}
			institutionsresult = StringUtils.removeSpaceEditText(institutionsresultet.getText().toString());
			institutionsresult = institutionsresult.replace("\n", "");
			if (TextUtils.isEmpty(institutionsresultet.getText()) || institutionsresult.length() <= 0) {
			} else {
				b6 = true;
			}

			// The non-short-circuit & still yields true only when all five checks passed; one
			// toast covers whichever field failed.
			if (b1 & b2 & b3 & b5 & b6) {
				requestSaveObject();
			} else {
				toast.showToast("培训经历输入有误");
			}
			break;
		// Both date labels open the same SelectTimeActivity; only the request code tells their
		// results apart.
		case R.id.activity_resumecreateeditorobjective_institutionstarttv:// 培训开始
			Intent intentss = new Intent(ResumeCreateEditorTrainedExperienceActivity.this, SelectTimeActivity.class);
			startActivityForResult(intentss, Institutionstart);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_resumecreateeditorobjective_institutionsendtv:// 培训结束
			Intent intentsss = new Intent(ResumeCreateEditorTrainedExperienceActivity.this, SelectTimeActivity.class);
			startActivityForResult(intentsss, Institutionsend);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_resumecreateeditorobjectiveddddd_deltv:// 删掉
			// Delete needs a real tid; in add mode the button is hidden, and this branch guards
			// the same case.
			if ("".equals(tid)||"null".equals(tid)||tid==null) {
				toast.showToast("检索已删除或不存在");
			}else{
				requestDelObject();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends trainDelete.json with uid, rid and tid. onFinished parses the body only when onSuccess
	 * stored one and onError did not fire; otherwise it shows the generic failure toast.
	 */
	public void requestDelObject() {
		hasError1 = false;
		lresult1 = null;
		new Thread() {
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/trainDelete.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);// uid
				params.addQueryStringParameter("rid", rid);// rid
				params.addQueryStringParameter("tid", tid);// tid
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
							parseDelJson(lresult1);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Same response format as parseJson. On success the message is shown and then the screen
	 * closes; on a server error only the message is shown.
	 */
	public void parseDelJson(String context) {
		try {
			JSONObject object = new JSONObject(context);
			// "error" false means the request succeeded, and "main" is the message shown in both
			// cases. Malformed JSON or a missing key shows the generic failure toast, and the
			// screen stays open.
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			if (!error) {
				toast.showToast(msg);
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			} else {
				toast.showToast(msg);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	/**
	 * Sends the values that onClick has just cleaned and stored, plus the times from
	 * onActivityResult, to trainEdit.json. It therefore depends on onClick having filled those
	 * fields first.
	 */
	public void requestSaveObject() {
		hasError2 = false;
		lresult2 = null;
		new Thread() {
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/trainEdit.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);// uid
				params.addQueryStringParameter("rid", rid);// rid
				params.addQueryStringParameter("tid", tid);// tid
				params.addQueryStringParameter("tc", institutions);// 培训机构
				params.addQueryStringParameter("to", institutionsposition);// 课程
				params.addQueryStringParameter("st", institutionstart);// 开始时间
				params.addQueryStringParameter("et", institutionsend);// 结束时间
				params.addQueryStringParameter("intro", institutionsresult);// 简介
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
						// Same rule as the delete callback: a parse happens only with a stored
						// body and no error flag.
						if (!hasError2 && lresult2 != null) {
							parseJson(lresult2);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Reads "error" and "main". On success the screen finishes with the exit animation before the
	 * message toast; malformed JSON or a missing key shows the generic failure toast instead.
	 */
	public void parseJson(String context) {
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			if (!error) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
				toast.showToast(msg);
			} else {
				toast.showToast(msg);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that returns no Intent leaves the current label and stored time unchanged.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case Institutionstart:
			// Example: a returned "time" of "" resets the label to the placeholder, so the save
			// check then treats the start date as not chosen.
			institutionstart = data.getStringExtra("time");
			if (!"".equals(institutionstart)&&!"null".equals(institutionstart)&&institutionstart!=null) {
				institutionstarttv.setText(institutionstart);
			}else{
				institutionstarttv.setText("点击选择培训开始时间");
			}
			break;
		case Institutionsend:
			institutionsend = data.getStringExtra("time");
			if (!"".equals(institutionsend)&&!"null".equals(institutionsend)&&institutionsend!=null) {
				institutionsendtv.setText(institutionsend);
			}else{
				institutionsendtv.setText("点击选择培训完成时间");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * textLength carries the length found in onTextChanged over to afterTextChanged, which uses it
	 * for the counter and its colour.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int textLength;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			/* 编辑框的最大字符数 */
			int mMaxNum = 800;
			Editable editable = institutionsresultet.getText();
			int len = editable.length();

			// Example: pasting so the text reaches 805 characters with the cursor at 805 cuts it
			// to the first 800, and the cursor is clamped to 800.
			if (len > mMaxNum) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, mMaxNum);
				// setText here triggers the watcher again; on that pass the length is 800, so the
				// else branch runs and no further cut happens.
				institutionsresultet.setText(newStr);
				editable = institutionsresultet.getText();
				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
				textLength = newLen;
			} else {
				textLength = len;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Below 790 characters the counter uses edittextnum_b, and from 790 it uses
			// edittextnum_s. For example, 795 characters shows "795/" in the warning colour.
			if (textLength < 790) {
				lefttv.setTextColor(getResources().getColor(R.color.edittextnum_b));
			} else {
				lefttv.setTextColor(getResources().getColor(R.color.edittextnum_s));
			}
			lefttv.setText(textLength + "/");
			// This toast fires only when the cap of 800 has been reached, whether by typing or by
			// truncation.
			if (textLength >= 800) {
				toast.showToast("培训成果长度不可超过800个字符");
			}
		}
	};

	/**
	 * 手机返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes with the same exit animation as the on-screen back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		return false;
	}

	@Override
	protected void onResume() {
		// MobclickAgent.onResume here and MobclickAgent.onPause in onPause are called as a pair,
		// so the analytics SDK can track each visit to this screen.
		super.onResume();
		// 手机统计SDK
		MobclickAgent.onResume(ResumeCreateEditorTrainedExperienceActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 手机统计SDK
		MobclickAgent.onPause(ResumeCreateEditorTrainedExperienceActivity.this);
	}
}
