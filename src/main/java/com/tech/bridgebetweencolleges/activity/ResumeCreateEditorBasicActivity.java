/*
 * Edits the basic section of one resume: name, sex, phone and email are pre-filled from the
 * launching intent, sex is picked in a two-button dialog, and birth date, degree, experience and
 * city come back from picker activities started for result. onActivityResult stores the picked
 * values in fields, and the save click validates the form and stores the cleaned text fields.
 * requestSaveObject then reads all of these fields to build one GET request on a worker thread.
 * The request's callbacks share hasError and lresult, and onFinished uses them to choose between
 * parseJson and a failure toast; parseJson closes the screen when the server reports no error.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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

/**
 * 简历基本信息编辑。调用方只传 rid、name、sex、phone、email，据此预填；
 * 出生年月、学历、工作年限、城市未选时不发送，服务器保留原值。保存成功后关闭，调用方在onResume重新加载。
 */
public class ResumeCreateEditorBasicActivity extends Activity implements View.OnClickListener {
	private ImageView backiv, saveiv;
	private EditText nameet, phoneet, emailet;
	private TextView sextv, agetv, educationtv, experiencetv, areatv;
	private ToastUtils toast;
	/**
	 * 各选择页的请求码
	 */
	public static final int TIME = 1234571, Education = 1234572, Experience = 1234573, AREA = 1234574;
	/**
	 * uid is fetched from BridgeApplication.getKey() inside each save request; rid comes only from
	 * the intent and is sent back unchanged to name the resume being edited.
	 */
	private String uid, rid;
	/**
	 * Raw intent extras, read only by initView for pre-filling.
	 */
	private String names, sexs, phones, emails;
	/**
	 * Cleaned form values, written by the save click before requestSaveObject runs, so the request
	 * sends exactly what passed validation; sex holds the code "1" or "2".
	 */
	private String name, sex, phone, email;
	/**
	 * Picker results: the text values only feed the labels, while time and the ids edid, eid and
	 * areaid are what the request sends; each stays null until its picker returns a non-empty
	 * label.
	 */
	private String time, edresult, edid, eresult, eid, area, areaid;
	/**
	 * hasError and lresult are reset at the start of each request, written by onError and
	 * onSuccess, and read together in onFinished.
	 */
	private boolean hasError = false;
	private String lresult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditorbasic);
		initView();
	}

	/**
	 * Binds views and click listeners before pre-filling, because the pre-fill writes straight
	 * into the bound views.
	 */
	public void initView() {
		Intent intent = getIntent();
		rid = intent.getStringExtra("rid");
		names = intent.getStringExtra("name");
		sexs = intent.getStringExtra("sex");
		phones = intent.getStringExtra("phone");
		emails = intent.getStringExtra("email");

		toast = new ToastUtils(this);

		backiv = (ImageView) findViewById(R.id.activity_resumecreateeditorbasic_back);
		backiv.setOnClickListener(this);
		saveiv = (ImageView) findViewById(R.id.activity_resumecreateeditorbasic_saveiv);
		saveiv.setOnClickListener(this);

		nameet = (EditText) findViewById(R.id.activity_resumecreateeditorbasic_nameet);
		phoneet = (EditText) findViewById(R.id.activity_resumecreateeditorbasic_phoneet);
		emailet = (EditText) findViewById(R.id.activity_resumecreateeditorbasic_emailet);

		sextv = (TextView) findViewById(R.id.activity_resumecreateeditorbasic_sextv);
		sextv.setOnClickListener(this);
		agetv = (TextView) findViewById(R.id.activity_resumecreateeditorbasic_agetv);
		agetv.setOnClickListener(this);
		educationtv = (TextView) findViewById(R.id.activity_resumecreateeditorbasic_educationtv);
		educationtv.setOnClickListener(this);
		experiencetv = (TextView) findViewById(R.id.activity_resumecreateeditorbasic_experiencetv);
		experiencetv.setOnClickListener(this);
		areatv = (TextView) findViewById(R.id.activity_resumecreateeditorbasic_areatv);
		areatv.setOnClickListener(this);

		// 预填：""、"null"、null 都算未填写
		if (!"".equals(names) && !"null".equals(names) && names != null) {
			nameet.setText(names);
		}
		// Sex extra "1" shows 男 and "2" shows 女; anything else, null included, shows the prompt
		// text, which the save check treats as no choice, so the prompt string here and in onClick
		// must stay identical.
		if ("1".equals(sexs)) {
			sextv.setText("男");
		} else if ("2".equals(sexs)) {
			sextv.setText("女");
		} else {
			sextv.setText("点击选择性别");
		}
		if (!"".equals(phones) && !"null".equals(phones) && phones != null) {
			phoneet.setText(phones);
		}
		if (!"".equals(emails) && !"null".equals(emails) && emails != null) {
			emailet.setText(emails);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_resumecreateeditorbasic_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		case R.id.activity_resumecreateeditorbasic_saveiv:
			// Each text field is cleaned by removeSpaceEditText and stripped of newlines; its flag
			// needs both the raw field and the cleaned text to be non-empty, so a value that
			// cleans down to nothing fails.
			name = StringUtils.removeSpaceEditText(nameet.getText().toString());
			name = name.replace("\n", "");
			boolean b1 = !TextUtils.isEmpty(nameet.getText()) && name.length() > 0;
			boolean b2 = !"点击选择性别".equals(sextv.getText().toString());
			phone = StringUtils.removeSpaceEditText(phoneet.getText().toString());
			phone = phone.replace("\n", "");
			boolean b3 = !TextUtils.isEmpty(phoneet.getText()) && phone.length() > 0;
			email = StringUtils.removeSpaceEditText(emailet.getText().toString());
			email = email.replace("\n", "");
			boolean b4 = !TextUtils.isEmpty(emailet.getText()) && email.length() > 0;
			// Single & evaluates all four flags; any false one gives the one generic toast without
			// saying which field is wrong.
			if (b1 & b2 & b3 & b4) {
				// Only 女 maps to "2"; since b2 has already excluded the prompt, the else branch is
				// reached only for 男.
				if ("女".equals(sextv.getText().toString())) {
					sex = "2";
				} else {
					sex = "1";
				}
				// 顺序与入驻页相同：邮箱，手机号长度，手机号格式
				if (StringUtils.isEmail(email)) {
					if (phone.length() == 11) {
						if (StringUtils.isMobileNO(phone)) {
							requestSaveObject();
						} else {
							toast.showToast("手机号格式有误");
						}
					} else {
						toast.showToast("手机号长度必须为11位纯数字");
					}
				} else {
					toast.showToast("邮箱格式有误");
				}
			} else {
				toast.showToast("基本信息输入有误");
			}
			break;
		case R.id.activity_resumecreateeditorbasic_sextv:
			showDialogs("选择性别");
			break;
		case R.id.activity_resumecreateeditorbasic_agetv:
			// Each picker uses its own request code so onActivityResult can tell which field the
			// returned data belongs to.
			Intent ti = new Intent(this, SelectTimeActivity.class);
			startActivityForResult(ti, TIME);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_resumecreateeditorbasic_educationtv:
			Intent ei = new Intent(this, ResumeCreateEditorEducationActivity.class);
			startActivityForResult(ei, Education);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_resumecreateeditorbasic_experiencetv:
			Intent xi = new Intent(this, ResumeCreateEditorExperienceActivity.class);
			startActivityForResult(xi, Experience);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_resumecreateeditorbasic_areatv:
			Intent ai = new Intent(this, ResumeCreateEditorAreaActivity.class);
			startActivityForResult(ai, AREA);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		}
	}

	/**
	 * 选择性别对话框
	 */
	public void showDialogs(String msg) {
		// The dialog cannot be dismissed by back or an outside touch, so the user must press 男
		// (positive) or 女 (negative); each button only updates the label.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton("男", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sextv.setText("男");
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("女", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sextv.setText("女");
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	/**
	 * 保存基本信息。接口不在原代码中，按spec提议取名 baseEdit.json；null 参数不发送
	 */
	public void requestSaveObject() {
		// Cleared before the thread starts so an error or reply from an earlier save cannot decide
		// this one.
		hasError = false;
		lresult = null;
		new Thread() {
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				String url = Bridge_URL.BASE_URL + "NewVerUresume/baseEdit.json";
				RequestParams params = new RequestParams(url);
				// Every parameter is added even when null; time, areaid, edid and eid are null
				// unless a picker returned a non-empty label.
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				params.addQueryStringParameter("name", name);
				params.addQueryStringParameter("sex", sex);
				params.addQueryStringParameter("birth", time);
				params.addQueryStringParameter("area", areaid);
				params.addQueryStringParameter("phone", phone);
				params.addQueryStringParameter("mail", email);
				params.addQueryStringParameter("degree", edid);
				params.addQueryStringParameter("experience", eid);
				// xUtils calls onFinished after onSuccess, onError or onCancelled, so the reply is
				// judged only there; a cancelled request leaves lresult null and ends in the
				// failure toast.
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult = result;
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

	/**
	 * {"error":bool, "main":str}：成功提示并关闭，失败只提示
	 */
	public void parseJson(String context) {
		try {
			// A reply lacking "error" or "main", or not JSON at all, throws and ends in the
			// failure toast; otherwise the server's "main" text is shown whether or not it reports
			// an error.
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			toast.showToast(msg);
			if (!error) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择页只看 data，不看 resultCode
		if (data != null) {
			// A picker that returns no Intent leaves the earlier choice and its label untouched.
			switch (requestCode) {
			case TIME:
				time = data.getStringExtra("time");
				// "", "null" and null all count as no choice: the stored value goes back to null
				// and the prompt text is restored.
				if (!"".equals(time) && !"null".equals(time) && time != null) {
					agetv.setText(time);
				} else {
					time = null;
					agetv.setText("点击选择出生年月");
				}
				break;
			case Education:
				edresult = data.getStringExtra("edresult");
				edid = data.getStringExtra("edid");
				// For degree, experience and city the display text decides; when it is empty the
				// paired id is cleared even if the picker sent one.
				if (!"".equals(edresult) && !"null".equals(edresult) && edresult != null) {
					educationtv.setText(edresult);
				} else {
					edid = null;
					educationtv.setText("点击选择最高学历");
				}
				break;
			case Experience:
				eresult = data.getStringExtra("eresult");
				eid = data.getStringExtra("eid");
				if (!"".equals(eresult) && !"null".equals(eresult) && eresult != null) {
					experiencetv.setText(eresult);
				} else {
					eid = null;
					experiencetv.setText("点击选择工作年限");
				}
				break;
			case AREA:
				area = data.getStringExtra("area");
				areaid = data.getStringExtra("areaid");
				if (!"".equals(area) && !"null".equals(area) && area != null) {
					areatv.setText(area);
				} else {
					areaid = null;
					areatv.setText("点击选择所在城市");
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same exit animation as the back icon; false is returned for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking; the onResume and onPause calls must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
