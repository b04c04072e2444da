/*
 * A dialog that sends a report reason to a server endpoint and shows the outcome by toast. The
 * public constructor fixes the course-comment report endpoint with cid and id; the protected one
 * takes any endpoint plus alternating name/value pairs, which subclasses use. A tap on the report
 * label checks the text and calls requestReport; its xUtils callbacks record the result and
 * onFinished routes it to parseReport. The reason always travels as body, and the dialog closes
 * only on success.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 举报课程评论：把举报理由发到课程评论举报接口
 * (交流广场回复、问答评论的举报框与此相同，只是接口和参数不同)
 */
public class ReportDialog extends Dialog implements View.OnClickListener {

	/* 关闭按钮 */
	private ImageView closeiv;

	/* 点击举报 */
	private TextView reporttv;

	/* 文字输入框 */
	private EditText reportet;

	/* 上下文 */
	private Context context;

	/* 举报接口 */
	private String path;

	/* 接口参数：名称、值交替 */
	private String[] args;

	/* 请求标识 */
	private boolean hasError = false;

	/* 获取字符 */
	private String lresult = null;

	/**
	 * Course comments: cid and id pick the reported comment.
	 */
	public ReportDialog(Context context, int theme, String cid, String id) {
		this(context, theme, "NewVerCourse/commentReport.json", "cid", cid, "id", id);
	}

	/**
	 * args must have an even length, a name then its value, because requestReport reads them two
	 * at a time.
	 */
	protected ReportDialog(Context context, int theme, String path, String... args) {
		super(context, theme);
		this.context = context;
		this.path = path;
		this.args = args;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report);
		closeiv = (ImageView) findViewById(R.id.dialog_report_closeiv);
		reportet = (EditText) findViewById(R.id.dialog_report_editext);
		reporttv = (TextView) findViewById(R.id.dialog_report_tv);
		closeiv.setOnClickListener(this);
		reporttv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_report_closeiv:
			dismiss();
			break;
		case R.id.dialog_report_tv:
			// Blank text (after trimming and removing line breaks) sends nothing
			String reason = StringUtils.removeSpaceEditText(reportet.getText().toString()).replace("\n", "");
			// The raw input must be non-empty and so must the cleaned text; the cleaned text is
			// what gets sent.
			if (!TextUtils.isEmpty(reportet.getText()) && reason.length() > 0) {
				requestReport(reason);
			} else {
				Toast.makeText(context, "请先输入举报理由", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送举报
	 */
	public void requestReport(final String body) {
		new Thread() {
			public void run() {
				// Both flags are reset per request, so a retry does not inherit the last outcome.
				hasError = false;
				lresult = null;
				String url = Bridge_URL.BASE_URL + path;
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", BridgeApplication.getKey());
				// Pairs are added in order, e.g. {"cid","12","id","7"} adds cid=12 and id=7.
				for (int i = 0; i < args.length; i += 2) {
					params.addQueryStringParameter(args[i], args[i + 1]);
				}
				// The reason is added last under the fixed name body.
				params.addQueryStringParameter("body", body);
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError = true;
					}

					@Override
					public void onFinished() {
						// Only a recorded success is parsed; an error or a missing result shows
						// the generic failure toast.
						if (!hasError && lresult != null) {
							parseReport(lresult);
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
	 * 解析举报结果
	 */
	public void parseReport(String content) {
		try {
			JSONObject o = new JSONObject(content);
			// getBoolean throws on a missing error key, so such a response counts as a failed
			// report.
			if (!o.getBoolean("error")) {
				// Only success closes the dialog; on failure it stays open with the reason kept
				// for another try.
				dismiss();
				Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "举报失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "举报失败", Toast.LENGTH_SHORT).show();
		}
	}
}
