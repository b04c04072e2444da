/*
 * Dialog for entering a skill of up to 20 characters and saving it to the server. onCreate
 * inflates the layout, and initView wires the close icon, the send text and a TextWatcher that
 * cuts input to 20 characters and updates the counter. Sending cleans the text; requestSaveObject
 * then starts a thread that issues a GET to NewVerUresume/skillEdit.json through xUtils. Its
 * callback collects the reply and hands it to parseSaveJson, which closes the dialog only when the
 * server reports no error.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("ShowToast") public class AddSkillsShowDialog extends Dialog implements android.view.View.OnClickListener {
	/* 关闭按钮 */
	private ImageView closeiv;

	/* 当前文字 */
	private TextView lefttv;

	/* 点击上传 */
	private TextView skillsshowtv;

	/* 文字提示 */
	private String skillsshow;

	/* 上下文 */
	private Context context;

	/* 文字输入框 */
	private EditText skillsshowet;

	/* 用户主键 */
	private String uid;

	/**
	 * rid and tid are sent as query parameters; both stay null when the one-argument constructor
	 * is used.
	 */
	private String rid;

	private String tid;

	/* level */
	private String level = "3";

	/* 请求的开关 */
	private boolean hasError = false;

	/* 获取result */
	private String lresult = null;

	public AddSkillsShowDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AddSkillsShowDialog(Context context, int theme, String rid, String tid) {
		super(context, theme);
		this.context = context;
		this.rid = rid;
		this.tid = tid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addskillsshow);
		initView();
	}

	/**
	 * 初始化组件includes layout控件
	 */
	public void initView() {
		closeiv = (ImageView) findViewById(R.id.dialog_addskillsshow_closeiv);
		skillsshowet = (EditText) findViewById(R.id.dialog_addskillsshow_editext);
		lefttv = (TextView) findViewById(R.id.dialog_addskillsshow_lefttv);
		skillsshowet.addTextChangedListener(mTextWatcher);
		skillsshowtv = (TextView) findViewById(R.id.dialog_addskillsshow_tv);
		closeiv.setOnClickListener(this);
		skillsshowtv.setOnClickListener(this);
	}

	/**
	 * 对组件进行监听
	 */
	@SuppressLint("ShowToast") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_addskillsshow_closeiv:
			dismiss();
			break;
		case R.id.dialog_addskillsshow_tv:// 发表文字
			// Sending needs both the raw field and the text left after
			// StringUtils.removeSpaceEditText and newline removal to be non-empty; otherwise a
			// toast asks for input and no request is made.
			skillsshow = StringUtils.removeSpaceEditText(skillsshowet.getText().toString());
			skillsshow = skillsshow.replace("\n", "");
			boolean isSchoolName = !TextUtils.isEmpty(skillsshowet.getText()) && (skillsshow.length() > 0);
			if (isSchoolName) {
				requestSaveObject(skillsshow);
			} else {
				Toast.makeText(context, "请先输入内容~", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求保存技能内容数据
	 * 
	 * @param skillsshows
	 */
	public void requestSaveObject(final String skillsshows) {
		new Thread() {
			@SuppressWarnings("rawtypes") public void run() {
				// uid is read from BridgeApplication at send time, not when the dialog opens.
				uid = BridgeApplication.getKey();
				hasError = false;
				lresult = null;
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/skillEdit.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				params.addQueryStringParameter("tid", tid);
				params.addQueryStringParameter("sn", skillsshows);
				params.addQueryStringParameter("level", level);
				// xUtils calls onSuccess or onError before onFinished, so onFinished sees the
				// stored reply or the error flag; a cancelled request leaves lresult null and ends
				// in the failure toast.
				x.http().get(params, new Callback.CommonCallback<String>() {
					// Each request keeps its own outcome, so overlapping requests stay separate.
					private boolean hasError = false;

					private String lresult = null;

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}

					@Override
					public void onFinished() {
						if (!hasError && lresult != null) {
							parseSaveJson(lresult);
						} else {
							Toast.makeText(context, StringUtils.getFailureString(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult = result;
					}
				});
			}
		}.start();
	}

	/**
	 * 解析保存json
	 * 
	 * @param contecct
	 */
	public void parseSaveJson(String contecct) {
		try {
			JSONObject object = new JSONObject(contecct);
			// The reply must contain boolean "error" and string "main". A missing key throws
			// JSONException, which shows the failure message and keeps the dialog open.
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			// When error is false the dialog closes and the server's main text is toasted; when
			// true only the toast appears, so the user can edit and send again.
			if (!error) {
				dismiss();
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, StringUtils.getFailureString(), Toast.LENGTH_SHORT).show();
		}
	}

	/** 监听字数变化 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		// Length after any cut, carried from onTextChanged to afterTextChanged.
		private int temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable = skillsshowet.getText();
			int len = editable.length();
			// Example: pasting up to 25 characters with the cursor at 25 keeps the first 20, and
			// the cursor, now past the end, moves to 20. setText fires this watcher again with
			// length 20, which takes the else branch.
			if (len > 20) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符
				String newStr = str.substring(0, 20);
				skillsshowet.setText(newStr);
				editable = skillsshowet.getText();
				// 新字符的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
				temp = newLen;

			} else {
				temp = len;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Below 15 characters the counter uses edittextnum_b, from 15 up edittextnum_s; at 20
			// a toast also warns of the limit.
			if (temp < 15) {
				lefttv.setTextColor(context.getResources().getColor(R.color.edittextnum_b));
			} else {
				lefttv.setTextColor(context.getResources().getColor(R.color.edittextnum_s));
			}
			lefttv.setText(temp + "" + "/");
			if (temp >= 20) {
				Toast.makeText(context, "技能长度不可大于20个字符~", Toast.LENGTH_SHORT).show();
			}
		}
	};

}
