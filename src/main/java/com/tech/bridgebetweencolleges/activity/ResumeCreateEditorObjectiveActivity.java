/*
 * Lets the user edit the job objective of a resume. It collects a free-text position, a work type,
 * a city and a salary chosen on three picker screens, and an optional note capped at 200
 * characters. Each picker returns both a display text and an id through onActivityResult, and only
 * the ids are sent to the server. Saving checks the input, then requestSaveObject sends a GET on a
 * new thread, and its completion callback passes the body to parseJson, which closes the screen if
 * the server reports no error. hasError and lresult are shared between the request and its
 * callback, and are reset before each request.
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

public class ResumeCreateEditorObjectiveActivity extends Activity implements View.OnClickListener {
    private ImageView backiv, saveiv;
    private EditText positionet, introet;
    private TextView typetv, areatv, salarytv, introlefttv, supplementtv;
    private ToastUtils toast;

    private String uid;
    // 是否出现网络异常或其他异常
    private boolean hasError = false;
    /**
     * Holds the response body set by onSuccess; while it is null, onFinished reports failure
     * instead of parsing.
     */
    private String lresult = null;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which picker returned.
     */
    public static final int TYPE = 1234567;
    public static final int AREA = 1234568;
    public static final int SALARY = 1234569;

    // 请求接口所要传入的参数
    private String item, intro;
    private String type, area, salary;
    /**
     * Each id is stored with its display text in onActivityResult and is the value sent to the
     * server; it stays null until that picker has returned data.
     */
    private String typeid, areaid, salaryid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumecreateeditorobjective);
        initView();
    }

    public void initView() {
        toast = new ToastUtils(ResumeCreateEditorObjectiveActivity.this);
        backiv = (ImageView) findViewById(R.id.activity_resumecreateeditorobjectiveeditorbasic_back);
        backiv.setOnClickListener(this);
        saveiv = (ImageView) findViewById(R.id.activity_resumecreateeditorobjectiveeditorbasic_saveiv);
        saveiv.setOnClickListener(this);

        positionet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_objectivepositionet);

        typetv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_objectivetypetv);
        typetv.setOnClickListener(this);

        areatv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_objectiveareatv);
        areatv.setOnClickListener(this);

        salarytv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_objectivesalarytv);
        salarytv.setOnClickListener(this);

        supplementtv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_objectivesupplementtv);
        supplementtv.setOnClickListener(this);

        introet = (EditText) findViewById(R.id.activity_resumecreateeditorobjective_objectivesupplementet);
        // The watcher keeps the note at 200 characters or fewer and updates the counter label
        // introlefttv.
        introet.addTextChangedListener(mTextWatcher);

        introlefttv = (TextView) findViewById(R.id.activity_resumecreateeditorobjective_objectivesupplementlefttv);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_resumecreateeditorobjectiveeditorbasic_back:
                finish();
                overridePendingTransition(0, R.anim.activity_right_open);
                break;
            case R.id.activity_resumecreateeditorobjectiveeditorbasic_saveiv:
                // The position is cleaned by StringUtils.removeSpaceEditText and has its line
                // breaks removed before its length is checked, so input made only of line breaks
                // becomes empty and is rejected.
                item = StringUtils.removeSpaceEditText(positionet.getText().toString());
                item = item.replace("\n", "");

                boolean ifValidPosition = !TextUtils.isEmpty(positionet.getText()) && item.length() > 0;
                // A picker counts as chosen only when its label no longer shows the placeholder,
                // which onActivityResult also restores when a picker returns empty text.
                boolean ifValidType = !"点击选择工作类型".equals(typetv.getText().toString());
                boolean ifValidArea = !"点击选择期望城市".equals(areatv.getText().toString());
                boolean ifValidSalary = !"点击选择期望薪资".equals(salarytv.getText().toString());

                // All four checks must pass or nothing is sent; the note is sent as typed and may
                // be empty.
                if (ifValidPosition & ifValidType & ifValidArea & ifValidSalary) {

                    intro = introet.getText().toString();
                    requestSaveObject(item, intro);

                } else {
                    toast.showToast("求职意向输入有误");
                }
                break;
            case R.id.activity_resumecreateeditorobjective_objectivetypetv:
                Intent typeIntent = new Intent(ResumeCreateEditorObjectiveActivity.this, ResumeCreateEditorTypeActivity.class);
                // The chosen type comes back in onActivityResult under the TYPE request code; area
                // and salary below work the same way.
                startActivityForResult(typeIntent, TYPE);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.activity_resumecreateeditorobjective_objectiveareatv:
                Intent areaIntent = new Intent(ResumeCreateEditorObjectiveActivity.this, ResumeCreateEditorAreaActivity.class);
                startActivityForResult(areaIntent, AREA);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.activity_resumecreateeditorobjective_objectivesalarytv:
                Intent salaryIntent = new Intent(ResumeCreateEditorObjectiveActivity.this, ResumeCreateEditorSalaryActivity.class);
                startActivityForResult(salaryIntent, SALARY);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.activity_resumecreateeditorobjective_objectivesupplementtv:
                // The note label only shows a toast; the note itself is typed into introet.
                toast.showToast("补充说明");
                break;
        }
    }

    /**
     * 保存求职意向
     */

    public void requestSaveObject(final String item, final String intro) {

        // 清除上一次请求的状态
        hasError = false;
        // Without this reset, an error flag left by an earlier failed save would make a later
        // successful save report failure.
        lresult = null;

        new Thread() {
            public void run() {
                // The uid is read when the request is built, not when the screen opens.
                uid = BridgeApplication.getKey();
                String url = Bridge_URL.BASE_URL + "NewVerUresume/objective.json";
                RequestParams params = new RequestParams(url);

                // The six values go as query parameters of a GET to objective.json; item and intro
                // come from the arguments, and the three ids come from the fields.
                params.addQueryStringParameter("uid", uid);
                params.addQueryStringParameter("item", item);
                params.addQueryStringParameter("type", typeid);
                params.addQueryStringParameter("area", areaid);
                params.addQueryStringParameter("salary", salaryid);
                params.addQueryStringParameter("intro", intro);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    public void onSuccess(String result) {
                        lresult = result;

                    }

                    public void onError(Throwable ex, boolean isOnCallback) {
                        hasError = true;
                    }

                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    // Runs after success, error or cancel; a cancelled request leaves hasError
                    // false and lresult null, so it also shows the failure toast.
                    public void onFinished() {
                        if (!hasError && lresult != null) {
                            parseJson(lresult);
                        } else {
                            // 获取数据失败
                            toast.showToast(StringUtils.getFailureString());
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 解析Json数据
     */
    public void parseJson(String context) {
        try {
            JSONObject object = new JSONObject(context);

            // The response must carry a boolean "error" and a string "main"; if either is missing,
            // the failure message is shown, and the screen stays open.
            boolean error = object.getBoolean("error");
            String msg = object.getString("main");
            // The server's message is shown either way; only a response without an error closes
            // the screen, with the same exit animation as the back icon.
            if (!error) {
                toast.showToast(msg);
                finish();
                overridePendingTransition(0, R.anim.activity_right_open);
            } else {
                toast.showToast(msg);
            }

        } catch (JSONException e) {

            // Malformed JSON, or a missing "error" or "main" key, ends here and leaves the screen
            // open.
            e.printStackTrace();
            toast.showToast(StringUtils.getFailureString());

        }

    }

    /**
     * 监听打开的Activity返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no Intent leaves the earlier text and id unchanged.
        if (data != null) {
            switch (requestCode) {
                case TYPE:
                    type = data.getStringExtra("type");
                    typeid = data.getStringExtra("typeid");
                    // Empty text, the literal string "null", or a missing extra resets the label
                    // to its placeholder, so saving is rejected until a real choice is made; the
                    // id is still overwritten from the extra.
                    if (!"".equals(type) && !"null".equals(type) && type != null) {
                        typetv.setText(type);
                    } else {
                        typetv.setText("点击选择工作类型");
                    }
                    break;
                case AREA:
                    area = data.getStringExtra("area");
                    areaid = data.getStringExtra("areaid");
                    if (!"".equals(area) && !"null".equals(area) && area != null) {
                        areatv.setText(area);
                    } else {
                        areatv.setText("点击选择期望城市");
                    }
                    break;
                case SALARY:
                    salary = data.getStringExtra("salary");
                    salaryid = data.getStringExtra("salaryid");
                    if (!"".equals(salary) && !"null".equals(salary) && salary != null) {
                        salarytv.setText(salary);
                    } else {
                        salarytv.setText("点击选择期望薪资");
                    }
                    break;
            }
        }
    }

    /**
     * 输入框字数变化监听器
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Carries the length found in onTextChanged to afterTextChanged, after any truncation.
        private int temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 获取当前输入内容
            Editable editable = introet.getText();
            // 获取字符个数
            int len = editable.length();

            // Example: pasting text that makes the note 205 characters long keeps the first 200
            // and drops the rest.
            if (len > 200) {
                // 若大于200个字符则截断
                // 记录光标位置

                int selEndIndex = Selection.getSelectionEnd(editable);
                // 截取新字符串
                String newStr = editable.toString().substring(0, 200);
                // setText calls this watcher again; the new text is exactly 200 characters long,
                // so the nested call takes the else branch and does not cut again.
                introet.setText(newStr);
                editable = introet.getText();

                int newLen = editable.length();
                // 超过最大长度，并且光标位置超过限制长度，则把光标置为最大位置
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
            // The colour switches at 190, so 189 characters use edittextnum_b and 190 or more use
            // edittextnum_s.
            if (temp < 190) {
                introlefttv.setTextColor(getResources().getColor(R.color.edittextnum_b));
            } else {
                introlefttv.setTextColor(getResources().getColor(R.color.edittextnum_s));
            }
            // Only the current count and a slash are set here; any maximum shown after it must
            // come from the layout.
            introlefttv.setText(temp + "/");
            // The warning also appears when the user types exactly up to 200 characters, not only
            // when text is cut.
            if (temp >= 200) {
                toast.showToast("补充说明长度不可超过200个字符");
            }
        }
    };

    /**
     * 监听返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen like the back icon does, with the same animation, and
        // discards unsaved input.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_right_open);
        }
        return false;
    }

    /** 友盟统计 */
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is opened here and closed in onPause, so the two calls must stay
        // paired.
        MobclickAgent.onResume(this);
    }

    /** 友盟统计 */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
