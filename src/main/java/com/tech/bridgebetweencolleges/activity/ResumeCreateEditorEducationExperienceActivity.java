/*
 * Edits one education entry of a resume. The screen is filled from the intent extras. The
 * admission time, graduation time and degree are chosen in separate picker screens, and their
 * results come back through onActivityResult. The save icon checks every field, then sends them as
 * query parameters to eduEdit. When the intent carries an eid, the delete label is shown and sends
 * that id to eduDelete. Each request records its outcome during the callbacks and parses the JSON
 * reply in onFinished, closing the screen only when the reply's error flag is false.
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

public class ResumeCreateEditorEducationExperienceActivity extends Activity implements View.OnClickListener {
	/**
	 * rid and eid come from the launching intent and go unchanged to both endpoints; a usable eid
	 * is what lets the delete label appear.
	 */
	private String eid, rid;
	private ImageView backiv, saveiv;
	private TextView educationtv, admissiontimetv, graduationoftimetv, deltv;
	private EditText schoolet, professionalet;
	/**
	 * Request codes that onActivityResult uses to tell the three picker results apart, since both
	 * time pickers reply with the same "time" extra.
	 */
	public static final int Education = 123456999, Admissiontime = 123456777, Graduationoftime = 123456888;
	/**
	 * education is the label shown and educationid the value sent as dg; schools and professionals
	 * are the initial intent values, while school and professional hold the cleaned text read on
	 * save.
	 */
	private String education, educationid, schools, professionals, admissiontime, graduationoftime, uid, school,
			professional;
	private ToastUtils toast;
	/**
	 * Cleared at the start of each request; onSuccess and onError fill them so onFinished can
	 * choose between parsing and the generic failure toast.
	 */
	private boolean deleteHasError = false, saveHasError = false;
	private String deleteResult = null, saveResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumeereateeditoreducationexperience);
		initView();
	}

	/**
	 * Reads the extras before the views are set so the delete label and both text fields can be
	 * filled from them; a missing extra or the literal string "null" is treated like an empty one.
	 */
	public void initView() {
		Intent intent = getIntent();
		rid = intent.getStringExtra("rid");
		eid = intent.getStringExtra("eid");
		schools = intent.getStringExtra("school");
		professionals = intent.getStringExtra("professional");

		toast = new ToastUtils(this);

		backiv = (ImageView) findViewById(R.id.activity_resumeereateeditoreducationexperience_back);
		backiv.setOnClickListener(this);
		saveiv = (ImageView) findViewById(R.id.activity_resumeereateeditoreducationexperience_saveiv);
		saveiv.setOnClickListener(this);

		schoolet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_schoolet);
		professionalet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_professionalet);

		admissiontimetv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_admissiontimetv);
		admissiontimetv.setOnClickListener(this);
		graduationoftimetv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_graduationoftimetv);
		graduationoftimetv.setOnClickListener(this);
		educationtv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_educationtv);
		educationtv.setOnClickListener(this);

		deltv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_deltv);
		deltv.setOnClickListener(this);

		// Hidden when no usable eid was passed, since there is no stored entry to delete.
		if (!"".equals(eid) && !"null".equals(eid) && eid != null) {
			deltv.setVisibility(View.VISIBLE);
		} else {
			deltv.setVisibility(View.GONE);
		}

		if (!"".equals(schools) && !"null".equals(schools) && schools != null) {
			schoolet.setText(schools);
		} else {
			schoolet.setText("");
		}

		if (!"".equals(professionals) && !"null".equals(professionals) && professionals != null) {
			professionalet.setText(professionals);
		} else {
			professionalet.setText("");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_resumeereateeditoreducationexperience_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		// Each field is checked separately before any request; if any one fails, a single toast is
		// shown and nothing is sent.
		case R.id.activity_resumeereateeditoreducationexperience_saveiv:
			boolean schoolsss = false;
			// The text goes through removeSpaceEditText and then loses its newlines, so input made
			// only of line breaks ends up empty and is rejected.
			school = StringUtils.removeSpaceEditText(schoolet.getText().toString());
			school = school.replace("\n", "");
			if (!TextUtils.isEmpty(schoolet.getText()) && school.length() > 0) {
				schoolsss = true;
			} else {
				schoolsss = false;
			}

			boolean professionalss = false;
			professional = StringUtils.removeSpaceEditText(professionalet.getText().toString());
			professional = professional.replace("\n", "");
			if (!TextUtils.isEmpty(professionalet.getText()) && professional.length() > 0) {
				professionalss = true;
			} else {
				professionalss = false;
			}

			boolean admissiontimess = false;
			// A picker-backed field counts as chosen whenever its label no longer reads the exact
			// prompt text, the same text onActivityResult writes back when a picker returns an
			// empty value.
			if ("点击选择入学时间".equals(admissiontimetv.getText().toString())) {
				admissiontimess = false;
			} else {
				admissiontimess = true;
			}

			boolean graduationoftimess = false;
			if ("点击选择毕业时间".equals(graduationoftimetv.getText().toString())) {
				graduationoftimess = false;
			} else {
				graduationoftimess = true;
			}

			boolean educationsss = false;
			if ("点击选择学历".equals(educationtv.getText().toString())) {
				educationsss = false;
			} else {
				educationsss = true;
			}

			// Mixing & and && changes nothing here because every operand is an already computed
			// boolean.
			if (schoolsss & professionalss & admissiontimess & graduationoftimess && educationsss) {
				requestSaveObject();
			} else {
				toast.showToast("教育经历输入有误");
				return;
			}
			break;
		case R.id.activity_resumecreateeditorobjective_admissiontimetv:
			// Both time labels open the same picker; only the request code decides which field the
			// result fills.
			Intent ati = new Intent(this, SelectTimeActivity.class);
			startActivityForResult(ati, Admissiontime);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_resumecreateeditorobjective_graduationoftimetv:
			Intent gt = new Intent(this, SelectTimeActivity.class);
			startActivityForResult(gt, Graduationoftime);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_resumecreateeditorobjective_educationtv:
			Intent ai = new Intent(this, ResumeCreateEditorEducationActivity.class);
			startActivityForResult(ai, Education);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_resumecreateeditorobjective_deltv:
			if (!"".equals(eid) && !"null".equals(eid) && eid != null) {
				requestDelObject();
			} else {
				toast.showToast("检索已删除或不存在");
			}
			break;
		}
	}

	/**
	 * Sends uid, rid and eid to eduDelete. The flags are reset first so an error from an earlier
	 * attempt cannot make this one show the failure toast.
	 */
	public void requestDelObject() {
		deleteHasError = false;
		deleteResult = null;
		new Thread() {
			@Override
			public void run() {
				// The user key is read again on each request rather than cached at startup.
				uid = BridgeApplication.getKey();
				String urlokokoko = Bridge_URL.BASE_URL + "NewVerUresume/eduDelete.json";
				RequestParams params = new RequestParams(urlokokoko);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				params.addQueryStringParameter("eid", eid);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						deleteResult = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						deleteHasError = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// A reply is parsed only when no error was reported and onSuccess
						// delivered a body; a cancelled request also ends here with the failure
						// toast, because deleteResult stays null.
						if (!deleteHasError && deleteResult != null) {
							parseDelJson(deleteResult);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * The reply must hold a boolean "error" and a string "main". If either is missing, the
	 * generic failure toast is shown and the screen stays open.
	 */
	public void parseDelJson(String context) {
		try {
			JSONObject jsonObject = new JSONObject(context);
			boolean mapError = jsonObject.getBoolean("error");
			String mapMain = jsonObject.getString("main");
			// On success the server message is shown and the screen closes with the exit
			// animation; otherwise only the message is shown and the screen stays open for another
			// try.
			if (!mapError) {
				toast.showToast(mapMain);
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			} else {
				toast.showToast(mapMain);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	/**
	 * Sends the cleaned school and major text, both picked times and the degree id as sn, mj, st,
	 * et and dg, together with uid, rid and eid. The times and degree id are the values stored by
	 * onActivityResult, not the label text.
	 */
	public void requestSaveObject() {
		saveHasError = false;
		saveResult = null;
		new Thread() {
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				String urlokokoko = Bridge_URL.BASE_URL + "NewVerUresume/eduEdit.json";
				RequestParams params = new RequestParams(urlokokoko);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				params.addQueryStringParameter("eid", eid);
				params.addQueryStringParameter("sn", school);
				params.addQueryStringParameter("mj", professional);
				params.addQueryStringParameter("st", admissiontime);
				params.addQueryStringParameter("et", graduationoftime);
				params.addQueryStringParameter("dg", educationid);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						saveResult = result;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						saveHasError = true;
					}

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						if (!saveHasError && saveResult != null) {
							parseJson(saveResult);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Expects the same reply shape as parseDelJson; a missing "error" or "main" key throws
	 * JSONException and shows the generic failure toast. Unlike the delete path, finish is called
	 * before the toast is requested.
	 */
	public void parseJson(String context) {
		try {
			JSONObject jsonObject = new JSONObject(context);
			boolean mapError = jsonObject.getBoolean("error");
			String mapMain = jsonObject.getString("main");
			if (!mapError) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
				toast.showToast(mapMain);
			} else {
				toast.showToast(mapMain);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, as when a picker closes without setting a result, leaves the labels and
		// stored values untouched; resultCode is never checked.
		if (data != null) {
			switch (requestCode) {
			case Education:
				education = data.getStringExtra("edresult");
				// educationid is kept as returned even when the label falls back to the prompt; in
				// that case the prompt check blocks the save anyway.
				educationid = data.getStringExtra("edid");
				if (!"".equals(education) && !"null".equals(education) && education != null) {
					educationtv.setText(education);
				} else {
					educationtv.setText("点击选择学历");
				}
				break;
			case Admissiontime:
				admissiontime = data.getStringExtra("time");
				if (!"".equals(admissiontime) && !"null".equals(admissiontime) && admissiontime != null) {
					admissiontimetv.setText(admissiontime);
				} else {
					admissiontimetv.setText("点击选择入学时间");
				}
				break;
			case Graduationoftime:
				graduationoftime = data.getStringExtra("time");
				if (!"".equals(graduationoftime) && !"null".equals(graduationoftime) && graduationoftime != null) {
					graduationoftimetv.setText(graduationoftime);
				} else {
					graduationoftimetv.setText("点击选择毕业时间");
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same exit animation as the back icon; false is returned
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		return false;
	}

	/**
	 * Umeng analytics pairs this onResume call with the onPause call below to time each visit to
	 * the screen.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
