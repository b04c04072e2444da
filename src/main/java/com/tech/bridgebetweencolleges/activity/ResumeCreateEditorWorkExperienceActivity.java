/*
 * Lets the user create or edit one work-experience entry of a résumé and delete an existing one.
 * initView fills the form from intent extras, the two date labels are filled from
 * SelectTimeActivity results that arrive through onActivityResult, and a text watcher caps the
 * description at 800 characters. Saving first checks all five inputs in onClick, then
 * requestSaveObject sends them with the résumé and entry ids as a GET query, while
 * requestDelObject sends only the ids. Each request keeps its outcome in its own flag and result
 * fields, which its onFinished callback reads, and a success reply closes the screen.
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

public class ResumeCreateEditorWorkExperienceActivity extends Activity implements View.OnClickListener {

	/**
	 * The plural-named fields hold the values passed in by the intent. company, position and
	 * content hold the cleaned text built on save. The two time fields are set only in
	 * onActivityResult, so they stay null until a time is picked.
	 */
	private String uid, rid, wid, company, position, inductiontime,
			departuretime, content, companys, positions, contents;

	private ImageView backiv, saveiv;
	private EditText companyet, positionet, contentet;
	private TextView inductiontimetv, departuretimetv, lefttv, deltv;

	private ToastUtils toast;

	/**
	 * Request codes for the two time pickers. They must differ so that onActivityResult can tell
	 * which label a returned time belongs to.
	 */
	public static final int Inductiontime = 0x00BC614D, Departuretime = 0x00BC6158;

	// 请求失败状态
	private boolean saveHasError = false, delHasError = false;
	// 服务器返回的信息
	private String saveResult = null, delResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditorworkexperience);
		initView();
	}

	public void initView() {
		Intent i = getIntent();
		rid = i.getStringExtra("rid");
		wid = i.getStringExtra("wid");
		companys = i.getStringExtra("company");
		positions = i.getStringExtra("position");
		contents = i.getStringExtra("content");

		toast = new ToastUtils(this);

		backiv = (ImageView) findViewById(R.id.activity_resumecreateeditorworkexperience_back);
		backiv.setOnClickListener(this);
		saveiv = (ImageView) findViewById(R.id.activity_resumecreateeditorworkexperience_saveiv);
		saveiv.setOnClickListener(this);

		companyet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_companyet);
		positionet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_positionet);

		inductiontimetv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_inductiontimetv);
		inductiontimetv.setOnClickListener(this);
		departuretimetv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_departuretimetv);
		departuretimetv.setOnClickListener(this);

		contentet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_contentet);
		contentet.addTextChangedListener(mTextWatcher);
		lefttv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_lefttv);


		deltv = (TextView) findViewById(R.id.activity_resumecreateeditorworkexperience_deltv);
		deltv.setOnClickListener(this);
		// An id that is null, empty or the literal text "null" marks a new entry, so the delete
		// control is hidden. The same test guards the delete click in onClick.
		if ("".equals(wid) || "null".equals(wid)||wid==null) {
			deltv.setVisibility(View.GONE);
		}else{
			deltv.setVisibility(View.VISIBLE);
		}
		
		if ("".equals(companys) || "null".equals(companys)||companys==null) {
			companyet.setText("");
		}else{
			companyet.setText(companys);
		}
		if ("".equals(positions) || "null".equals(positions)||positions==null) {
			positionet.setText("");
		}else{
			positionet.setText(positions);
		}
		// The content is set after the watcher was attached, so prefilled text already updates the
		// character counter when the screen opens.
		if ("".equals(contents) || "null".equals(contents)||contents==null) {
			contentet.setText("");
		}else{
			contentet.setText(contents);
		}
	}

	/**
	 * 输入框个数监听
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		// Length after any truncation, carried from onTextChanged to afterTextChanged to drive the
		// counter.
		private int temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable = contentet.getText();
			int len = editable.length();
			// Example: a paste that brings the text to 805 characters with the cursor at the end
			// cuts it to the first 800, clamps the cursor from 805 to 800 and sets temp to 800.
			// The setText call re-enters this watcher, which then sees 800 and takes the else
			// branch.
			if (len > 800) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				String newStr = str.substring(0, 800);
				contentet.setText(newStr);
				editable = contentet.getText();
				int newLen = editable.length();
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				Selection.setSelection(editable, selEndIndex);
				temp = newLen;
			} else {
				temp = len;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// From 790 characters on, the counter switches to the second colour. The toast fires
			// at exactly 800 too, not only after a truncation.
			if(temp<790){
				lefttv.setTextColor(ResumeCreateEditorWorkExperienceActivity.this.getResources().getColor(R.color.edittextnum_b));
			}else{
				lefttv.setTextColor(ResumeCreateEditorWorkExperienceActivity.this.getResources().getColor(R.color.edittextnum_s));
			}
			lefttv.setText(temp + "/");
			if(temp>=800){
				toast.showToast("工作内容长度不可超过800个字符");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_resumecreateeditorworkexperience_back:
			// Closes without saving, so any edits are dropped.
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_resumecreateeditorworkexperience_saveiv:
			// Each text field counts as filled only if its raw text is non-empty and characters
			// remain after StringUtils.removeSpaceEditText and newline removal. For example, an
			// input made only of line breaks fails the check.
			company = StringUtils.removeSpaceEditText(companyet.getText().toString());
			company = company.replace("\n", "");
			boolean companyLength = false;
			if (!TextUtils.isEmpty(companyet.getText()) && company.length() > 0) {
				companyLength = true;
			}

			position = StringUtils.removeSpaceEditText(positionet.getText().toString());
			position = position.replace("\n", "");
			boolean professionalLength = false;
			if (!TextUtils.isEmpty(positionet.getText()) && position.length() > 0) {
				professionalLength = true;
			}

			// A date label keeps its placeholder text until a time is picked, so the check reads
			// the label rather than the time field. This local boolean shadows the int constant of
			// the same name, which is why the case labels below qualify the constant with the
			// class name.
			boolean Inductiontime = false;
			if ("点击选择入职时间".equals(inductiontimetv.getText().toString())) {
				Inductiontime = false;
			} else {
				Inductiontime = true;
			}

			boolean Departuretime = false;
			if ("点击选择离职时间".equals(departuretimetv.getText().toString())) {
				Departuretime = false;
			} else {
				Departuretime = true;
			}

			content = StringUtils.removeSpaceEditText(contentet.getText().toString());
			content = content.replace("\n", "");
			boolean contentLength = false;
			if (!TextUtils.isEmpty(contentet.getText()) && content.length() > 0) {
				contentLength = true;
			}

			// The non-short-circuit & evaluates all five flags. Any false one shows a single
			// generic toast, and nothing is sent.
			if (!(companyLength & professionalLength & Inductiontime & Departuretime & contentLength)) {
				toast.showToast("工作经验输入有误");
			} else {
				requestSaveObject();
			}
			break;
		// 入职时间
		case R.id.activity_resumecreateeditorobjective_inductiontimetv:
			Intent intent = new Intent(ResumeCreateEditorWorkExperienceActivity.this,
					SelectTimeActivity.class);
			startActivityForResult(intent, ResumeCreateEditorWorkExperienceActivity.Inductiontime);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		// 离职时间
		case R.id.activity_resumecreateeditorobjective_departuretimetv:
			Intent intent2 = new Intent(ResumeCreateEditorWorkExperienceActivity.this,
					SelectTimeActivity.class);
			startActivityForResult(intent2,
					ResumeCreateEditorWorkExperienceActivity.Departuretime);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		// 删除
		case R.id.activity_resumecreateeditorworkexperience_deltv:
			if ("".equals(wid) || "null".equals(wid)||wid==null) {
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
	 * 保存网络请求
	 */
	public void requestSaveObject() {
		// 清除上一次请求的状态
		saveHasError = false;
		// Resetting before each request stops a previous attempt's error or reply from deciding
		// the outcome of this one.
		saveResult = null;
		new Thread() {
			public void run() {
				// The key is read when the request runs, not when the screen opens.
				uid = BridgeApplication.getKey();
				//url
				String url = Bridge_URL.BASE_URL + "NewVerUresume/weEdit.json";
				//配置url参数
				RequestParams params = new RequestParams(url);
				//添加参数
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				params.addQueryStringParameter("wid", wid);
				params.addQueryStringParameter("wcp", company);
				params.addQueryStringParameter("wp", position);
				// The times are the raw strings returned by the picker, not the label text.
				params.addQueryStringParameter("st", inductiontime);
				params.addQueryStringParameter("et", departuretime);
				params.addQueryStringParameter("intro", content);
				//联网
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String s) {
						saveResult = s;
					}

					@Override
					public void onError(Throwable throwable, boolean b) {
						saveHasError = true;
					}

					@Override
					public void onCancelled(CancelledException e) {
					}

					@Override
					public void onFinished() {
						// Success and error set the two fields before this runs. A cancelled
						// request sets neither, so it also ends with the failure toast.
						if (saveHasError || saveResult == null) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseJson(saveResult);
						}

					}
				});

			}
		}.start();
	}

	/**
	 * 解析
	 */
	public void parseJson(String s) {
		try {
			JSONObject objectSub = new JSONObject(s);
			// 是否成功
			boolean error = objectSub.getBoolean("error");
			// 返回信息
			String msg = objectSub.getString("main");
			// An "error" value of false means success: show the server message and close the
			// screen. If "error" or "main" is missing, the generic failure toast is shown and the
			// screen stays open.
			if (!error) {
				toast.showToast(msg);
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			} else {
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	/**
	 * 删除网络请求
	 */
	public void requestDelObject() {
		// 清除上一次请求的状态
		delHasError = false;
		delResult = null;
		new Thread() {
			public void run() {
				// Delete sends only the three ids and none of the form text, so unsaved edits do
				// not matter here.
				uid = BridgeApplication.getKey();
				//url
				String url = Bridge_URL.BASE_URL + "NewVerUresume/weDelete.json";
				//配置url参数
				RequestParams params = new RequestParams(url);
				//添加参数
				params.addQueryStringParameter("uid", uid); 
				params.addQueryStringParameter("rid", rid); 
				params.addQueryStringParameter("wid", wid); 
				//联网
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String s) {
						delResult = s;
					}

					@Override
					public void onError(Throwable throwable, boolean b) {
						delHasError = true;
					}

					@Override
					public void onCancelled(CancelledException e) {
					}

					@Override
					public void onFinished() {
						// Same outcome handling as the save request, but it uses the separate
						// delete fields, so a save and a delete in flight do not overwrite each
						// other's state.
						if (delHasError || delResult == null) {
							toast.showToast(StringUtils.getFailureString());
						} else {
							parseDelJson(delResult);
						}

					}
				});

			}
		}.start();
	}

	/**
	 * 解析
	 */
	public void parseDelJson(String s) {
		try {
			JSONObject objectSub = new JSONObject(s);
			// 是否成功
			boolean error = objectSub.getBoolean("error");
			// 返回信息
			String msg = objectSub.getString("main");
			// Same protocol as parseJson: on success the screen closes, and a malformed reply
			// shows the generic failure toast.
			if (!error) {
				toast.showToast(msg);
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			} else {
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取返回的数据
		if (data != null) {
			switch (requestCode) {
			// 入职时间
			case ResumeCreateEditorWorkExperienceActivity.Inductiontime:
				inductiontime = data.getStringExtra("time");
				// An empty, missing or "null" time restores the placeholder, so the save check
				// fails again until a real time is chosen.
				if ("".equals(inductiontime) || "null".equals(inductiontime)||inductiontime==null) {
					inductiontimetv.setText("点击选择入职时间");
				}else{
					inductiontimetv.setText(inductiontime);
				}
				break;
				// 离职时间
			case ResumeCreateEditorWorkExperienceActivity.Departuretime:
				departuretime = data.getStringExtra("time");
				if ("".equals(departuretime) || "null".equals(departuretime)||departuretime==null) {
					departuretimetv.setText("点击选择离职时间");
				}else{
					departuretimetv.setText(departuretime);
				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the screen like the on-screen back arrow, with the same
		// exit animation. The method returns false for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		return false;
	}

	/*
	 * 友盟统计
	 */
	protected void onResume() {
		super.onResume();
		// The analytics session call here is paired with the one in onPause.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
