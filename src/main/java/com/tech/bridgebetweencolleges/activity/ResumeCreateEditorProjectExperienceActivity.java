/*
 * Edits one project-experience entry of a resume: initView prefills the form from intent extras,
 * and the save click validates it and sends it to the server as a GET request. The delete label
 * sends a delete request instead. Both requests share one pattern: a callback records the error
 * flag or the body, and onFinished hands the body to the JSON parser, which closes the screen when
 * the reply has a false "error". Start and end times come back from SelectTimeActivity through
 * onActivityResult. Two text watchers cap the description at 800 characters and the link at 100,
 * and keep their counters up to date.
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

public class ResumeCreateEditorProjectExperienceActivity extends Activity implements View.OnClickListener {

	private ImageView backiv, saveiv;
	private EditText projectet, positionet, projectdescriptionet, projectlinket;
	private TextView projectstarttv, projectendtv, lefttv, lefttvs, deltv;
	private ToastUtils toast;

	/**
	 * Request code for the start-time picker; onActivityResult uses it to tell the two picker
	 * results apart, so it must differ from Projectend.
	 */
	public static final int Projectstart = 1234561110;// 项目开始时间

	public static final int Projectend = 1234562220;// 项目结束时间

	/**
	 * Prefill values from the intent extras; initView reads them only to fill the form.
	 */
	private String projectcontents;

	private String projectpositions;

	private String projectprojects;

	private String projectlinks;

	/**
	 * Values sent by requestSaveObject. The save click fills project, position, projectdescription
	 * and projectlink. projectstart and projectend are set only in onActivityResult, so they stay
	 * null until a time is picked on this screen.
	 */
	private String rid, uid, projectdescription, projectlink, projectstart, projectend, position, project, pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditorprojectexperience);
		initView();
	}

	/**
	 * The watchers are attached before the fields are filled, so setText on a prefilled
	 * description or link updates its counter at once. It also runs the length cap on that text.
	 */
	public void initView() {
		Intent intent = getIntent();
		rid = intent.getStringExtra("rid");
		pid = intent.getStringExtra("pid");
		projectprojects = intent.getStringExtra("projectproject");
		projectpositions = intent.getStringExtra("projectposition");
		projectcontents = intent.getStringExtra("projectcontent");
		projectlinks = intent.getStringExtra("projectlink");
		toast = new ToastUtils(this);
		backiv = (ImageView) findViewById(R.id.activity_resumecreateeditorprojectexperience_back);
		backiv.setOnClickListener(this);
		saveiv = (ImageView) findViewById(R.id.activity_resumecreateeditorprojectexperience_saveiv);
		saveiv.setOnClickListener(this);
		projectet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_projectet);// 项目名称
		positionet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_positionsset);// 职务

		projectstarttv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_projectstarttv);// 项目起始时间
		projectstarttv.setOnClickListener(this);

		projectendtv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_projectendtv);// 项目结束时间
		projectendtv.setOnClickListener(this);
		projectdescriptionet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_projectdescriptionet);// 项目描述
		projectlinket = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_projectlinket);// 项目链接
		lefttv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_lefttv);// 项目描述还能输入多少字符
		lefttvs = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_lefttvs);// 项目链接还能输入多少字符

		projectdescriptionet.addTextChangedListener(mTextWatcher);// 项目描述
		projectlinket.addTextChangedListener(mTextWatchers);// 项目链接

		deltv = (TextView) findViewById(R.id.activity_resumecreateeditorobjectivesss_deltv);// 删除
		deltv.setOnClickListener(this);
		// An empty string, the literal text "null" and null all count as no pid; without one the
		// delete label is hidden.
		if ("".equals(pid) || "null".equals(pid) || pid == null) {
			deltv.setVisibility(View.GONE);
		} else {
			deltv.setVisibility(View.VISIBLE);
		}
		// The same three-way check leaves a field blank for missing values, so the text "null"
		// never appears in the form.
		if ("".equals(projectprojects) || "null".equals(projectprojects) || projectprojects == null) {
			projectet.setText("");
		} else {
			projectet.setText(projectprojects);
		}
		if ("".equals(projectpositions) || "null".equals(projectpositions) || projectpositions == null) {
			positionet.setText("");
		} else {
			positionet.setText(projectpositions);
		}
		if ("".equals(projectcontents) || "null".equals(projectcontents) || projectcontents == null) {
			projectdescriptionet.setText("");
		} else {
			projectdescriptionet.setText(projectcontents);
		}
		if ("".equals(projectlinks) || "null".equals(projectlinks) || projectlinks == null) {
			projectlinket.setText("");
		} else {
			projectlinket.setText(projectlinks);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_resumecreateeditorprojectexperience_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;

		case R.id.activity_resumecreateeditorprojectexperience_saveiv:
			// The name is checked after StringUtils.removeSpaceEditText and after dropping
			// newlines, so text made only of newlines counts as empty. The cleaned value is what
			// gets sent.
			project = StringUtils.removeSpaceEditText(projectet.getText().toString());
			project = project.replace("\n", "");
			boolean projectb;
			if (!TextUtils.isEmpty(projectet.getText()) && project.length() > 0) {
				projectb = true;
			} else {
				projectb = false;
			}

			position = StringUtils.removeSpaceEditText(positionet.getText().toString());
			position = position.replace("\n", "");
			boolean positionb;
			if (!TextUtils.isEmpty(positionet.getText()) && position.length() > 0) {
				positionb = true;
			} else {
				positionb = false;
			}
			boolean projectstartb;
			// A time counts as chosen whenever the label differs from the prompt, the same prompt
			// onActivityResult writes back for an empty pick.
			if ("点击选择项目开始时间".equals(projectstarttv.getText().toString())) {
				projectstartb = false;
			} else {
				projectstartb = true;
			}

			boolean projectendb;
			if ("点击选择项目结束时间".equals(projectendtv.getText().toString())) {
				projectendb = false;
			} else {
				projectendb = true;
			}

			projectdescription = StringUtils.removeSpaceEditText(projectdescriptionet.getText().toString());
			projectdescription = projectdescription.replace("\n", "");
			boolean projectdescriptionb;
			if (!TextUtils.isEmpty(projectdescriptionet.getText()) && projectdescription.length() > 0) {
				projectdescriptionb = true;
			} else {
				projectdescriptionb = false;
			}

			// The link is cleaned but not required; an empty link is still sent.
			projectlink = StringUtils.removeSpaceEditText(projectlinket.getText().toString());
			projectlink = projectlink.replace("\n", "");
			// The non-short-circuit & evaluates every flag. All five must be true; otherwise one
			// generic toast appears with no hint of which field failed.
			if (projectb & positionb & projectstartb & projectendb & projectdescriptionb) {
				requestSaveObject();
			} else {
				toast.showToast("项目经验输入有误");
			}

			break;

		case R.id.activity_resumecreateeditorobjective_projectstarttv:// 项目起始时间
			// Both date labels open the same picker; only the request code tells which label the
			// result belongs to.
			Intent intentss = new Intent(this, SelectTimeActivity.class);
			startActivityForResult(intentss, Projectstart);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;

		case R.id.activity_resumecreateeditorobjective_projectendtv:// 项目结束时间
			Intent intentsss = new Intent(this, SelectTimeActivity.class);
			startActivityForResult(intentsss, Projectend);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;

		case R.id.activity_resumecreateeditorobjectivesss_deltv:
			// The label is already hidden without a pid; this check still guards a click that
			// arrives anyway.
			if ("".equals(pid) || "null".equals(pid) || pid == null) {
				toast.showToast("检索已删除或不存在");
			} else {
				requestDelObject();
			}
			break;
		default:
			break;
		}

	}

	/*************** 删除 **********************************************************/
	private boolean hasError1 = false;
	private String lresult1 = null;

	/**
	 * The thread only starts x.http().get, which returns without waiting. The outcome is combined
	 * later in onFinished from hasError1 and lresult1, which are reset first so a previous
	 * attempt's result cannot carry over.
	 */
	public void requestDelObject() {
		new Thread() {
			@Override
			public void run() {
				hasError1 = false;
				lresult1 = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/objDelete.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				params.addQueryStringParameter("pid", pid);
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
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// A cancelled request records nothing, so lresult1 stays null and it ends
						// in the failure toast, like an error.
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

	public void parseDelJson(String context) {
		try {
			JSONObject object = new JSONObject(context);
			// A false "error" means success. The "main" message is shown either way. A malformed
			// body or a missing key throws JSONException, which shows the failure toast and keeps
			// the screen open.
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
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

	/*************** 保存 **********************************************************/
	private boolean hasError2 = false;
	private String lresult2 = null;

	/**
	 * Same flow as requestDelObject, with its own flag and result fields, so a save and a delete
	 * in flight do not overwrite each other's outcome.
	 */
	public void requestSaveObject() {
		new Thread() {
			@Override
			public void run() {
				hasError2 = false;
				lresult2 = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerUresume/objEdit.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("rid", rid);
				params.addQueryStringParameter("pid", pid);

				// The query keys pn, pp, st, et, pd and pl carry the form values; st and et are
				// the raw picker strings.
				params.addQueryStringParameter("pn", project); // 项目名称
				params.addQueryStringParameter("pp", position); // 职务
				params.addQueryStringParameter("st", projectstart);// 项目起始时间
				params.addQueryStringParameter("et", projectend);// 项目结束时间
				params.addQueryStringParameter("pd", projectdescription);// 项目描述
				params.addQueryStringParameter("pl", projectlink);// 项目链接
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
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onFinished() {
						// An error or an empty outcome (including a cancel) shows the failure
						// toast, and the form stays as typed.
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
	 * Reads the same reply shape as parseDelJson. A false "error" finishes the screen and then
	 * shows "main"; a true one only shows "main" and keeps the input for another try. Malformed
	 * JSON ends in the failure toast.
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
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent leaves both the stored time and its label unchanged.
		if (data != null) {
			switch (requestCode) {
			case Projectstart:
				projectstart = data.getStringExtra("time");
				// An empty or "null" time puts the prompt back on the label, which makes the next
				// save fail validation even though projectstart holds that value.
				if ("".equals(projectstart) || "null".equals(projectstart) || projectstart == null) {
					projectstarttv.setText("点击选择项目开始时间");
				} else {
					projectstarttv.setText(projectstart);
				}
				break;

			case Projectend:
				projectend = data.getStringExtra("time");
				if ("".equals(projectend) || "null".equals(projectend) || projectend == null) {
					projectendtv.setText("点击选择项目结束时间");
				} else {
					projectendtv.setText(projectend);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Enforces the 800-character description limit. A longer result is cut back with setText,
	 * which runs this watcher again on the shortened text before the outer pass finishes.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
		}

		@Override
		public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
			Editable editable = projectdescriptionet.getText();
			int len = editable.length();
			// Example: pasting into a 790-character text to make 805 cuts it to 800. A cursor at
			// 805 is clamped to 800, and the counter reads "800/" in the near-limit color.
			if (len > 800) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, 800);
				projectdescriptionet.setText(newStr);
				editable = projectdescriptionet.getText();
				// 新字符串的长度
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

		// Carries the length from onTextChanged to afterTextChanged, since afterTextChanged reads
		// no length itself.
		private int temp;

		@Override
		public void afterTextChanged(Editable paramEditable) {
			// The counter color switches for the last ten characters (790 to 800). Every edit that
			// leaves exactly 800 characters shows the limit toast.
			if (temp < 790) {
				lefttv.setTextColor(getResources().getColor(R.color.edittextnum_b));
			} else {
				lefttv.setTextColor(getResources().getColor(R.color.edittextnum_s));
			}
			lefttv.setText(temp + "/");
			if (temp >= 800) {
				toast.showToast("项目描述长度不可超过800个字符");
			}
		}
	};

	/**
	 * The same scheme for the link, with a limit of 100 and a color switch at 90.
	 */
	private TextWatcher mTextWatchers = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
		}

		@Override
		public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
			Editable editable = projectlinket.getText();
			int len = editable.length();
			if (len > 100) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, 100);
				projectlinket.setText(newStr);
				editable = projectlinket.getText();
				// 新字符串的长度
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

		private int temp;

		@Override
		public void afterTextChanged(Editable paramEditable) {
			// Example: 95 characters gives "95/" in the near-limit color; deleting to 89 switches
			// back.
			if (temp < 90) {
				lefttvs.setTextColor(getResources().getColor(R.color.edittextnum_b));
			} else {
				lefttvs.setTextColor(getResources().getColor(R.color.edittextnum_s));
			}
			lefttvs.setText(temp + "/");
			if (temp >= 100) {
				toast.showToast("项目链接长度不可超过100个字符");
			}
		}
	};

	/*** 返回 ***/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same exit animation as the back icon. The method
		// returns false for every key without calling super, so the default key handling of
		// Activity never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Umeng analytics needs onResume and onPause paired in every activity to time its
		// sessions.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
