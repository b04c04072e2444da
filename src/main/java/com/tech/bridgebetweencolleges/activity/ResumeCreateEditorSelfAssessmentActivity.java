/*
 * Lets the user edit the self-assessment section of a resume and send it to the server. The text
 * box is pre-filled from the "content" intent extra, and a text watcher caps it at 1500 characters
 * while updating a counter label. The save icon strips spaces and line breaks and rejects empty
 * input. Otherwise it sends the uid and text as GET query parameters from a new thread, and the
 * request callback hands the response body to parseJson, which closes the screen when the server
 * reports no error.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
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

public class ResumeCreateEditorSelfAssessmentActivity extends Activity{
	
	private EditText selfassessmentet;
	private ImageView backiv,saveiv;
	private TextView lefttv;
	private String content;
	
	private String selfassessment;
	private String uid ;
	
	private boolean hasError = false;
	private ToastUtils toast;
	private String lresult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumecreateeditorselfassessment);
		
		toast = new ToastUtils(ResumeCreateEditorSelfAssessmentActivity.this);
		
		selfassessmentet = (EditText) findViewById(R.id.activity_resumecreateeditorselfassessment_selfassessmentet);
		lefttv = (TextView) findViewById(R.id.activity_resumecreateeditorselfassessment_lefttv);
		
		content = getIntent().getStringExtra("content");
		
		// The literal string "null" is treated like a missing extra, so the box starts empty
		// rather than showing that word.
		if( "".equals(content) || "null".equals(content) || content == null) {
			selfassessmentet.setText("");
		}else {
			selfassessmentet.setText(content);
		}
		
		backiv = (ImageView) findViewById(R.id.activity_resumecreateeditorselfassessment_back);
		backiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
		saveiv = (ImageView) findViewById(R.id.activity_resumecreateeditorselfassessment_saveiv);
		saveiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				selfassessment = StringUtils.removeSpaceEditText(selfassessmentet.getText().toString());
				// Line breaks are removed from the text that is sent, not just checked, so
				// multi-line input is saved as one line.
				selfassessment = selfassessment.replace("\n", "");
				// The length test runs on the stripped text, so input made only of line breaks
				// (and whatever removeSpaceEditText drops) fails and shows the empty-input toast.
				// For example, "\n\n" becomes "" and is rejected.
				boolean input = !TextUtils.isEmpty(selfassessmentet.getText()) && selfassessment.length() > 0;
				if( input ) {
					requestSaveObject(selfassessment);
				}else {
					toast.showToast("自我评价输入不可为空");
				}
			}
		});
		selfassessmentet.addTextChangedListener(mTextWatcher);
	}
	
	/**
	 * The uid is read from BridgeApplication.getKey() when the thread runs, not when save is
	 * tapped. The response is handled only in onFinished, which uses the result stored by
	 * onSuccess.
	 */
	public void requestSaveObject(String intro) {
		new Thread() {
			public void run() {
				// clear state left over from a previous request
				hasError = false;
				lresult = null;
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL+"NewVerUresume/selfEvaluation.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("intro", intro);
				x.http().get(params, new Callback.CommonCallback<String>() {
					private boolean requestError = false;
					private String requestResult = null;

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						requestError = true;
					}

					// This runs after onSuccess, onError or onCancelled. A cancel leaves
					// requestResult null, so it also shows the failure toast.
					@Override
					public void onFinished() {
						if(!requestError && requestResult != null) {
							parseJson(requestResult);
						}else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						requestResult = result;
						
					}
				});
			};
		}.start();
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the length after any truncation, so afterTextChanged shows the capped count rather
        // than the pasted length.
        private int temp; // 重新计数
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,  int count) {
            Editable editable = selfassessmentet.getText();
            int len = editable.length();
            // A paste that leaves 1520 characters with the cursor at 1510 is cut to the first
            // 1500, and the cursor is clamped to 1500. The setText call re-enters this watcher
            // with length 1500, which takes the else branch, so truncation does not repeat.
            if (len > 1500) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                // 截取新字符串
                String newStr = str.substring(0, 1500);
                selfassessmentet.setText(newStr);
                editable = selfassessmentet.getText();
                // 新字符串的长度
                int newLen = editable.length();
                // 旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();;
                }
                // 设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
                temp = newLen;
            }else{
                temp = len; 
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            // The counter switches colour once 1490 or more characters remain in the box, which
            // covers the last ten allowed characters.
            if (temp < 1490) {
                lefttv.setTextColor(getResources().getColor(R.color.edittextnum_b));
            } else {
                lefttv.setTextColor(getResources().getColor(R.color.edittextnum_s));
            }
            lefttv.setText(temp + "/");
            // The limit toast also fires at exactly 1500, so it shows whenever the box is full,
            // not only after a cut.
            if (temp >= 1500) {
            	toast.showToast("自我评价长度不可超过1500个字符");
            }
        }
    };
    
    public void parseJson(String context) {
		JSONObject object;
		try {
			object = new JSONObject(context);
			// Both "error" and "main" must be present. A missing key or a non-JSON body throws,
			// shows the failure toast, and the screen stays open.
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			// On success the screen closes before the server message is shown. On failure the same
			// message is shown and the user can edit and retry.
			if( !error ) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
				toast.showToast(msg);
			}else {
				toast.showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getFailureString());
		}

	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the screen with the same exit animation as the back icon.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
		}
		return false;
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPause(this);
	}

}
