package com.tech.bridgebetweencolleges.mywidget;

import android.app.Activity;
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
import com.tech.bridgebetweencolleges.adapter.QuestionAnswerAdapter;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 回复问答：回复帖子pid下的回答sid；fid为"0"时回复回答本身，否则回复该条评论
 */
public class QuestionAnswerReplyDialog extends Dialog implements View.OnClickListener {

	/* 关闭按钮 */
	private ImageView closeiv;

	/* 点击回复 */
	private TextView replytv;

	/* 文字输入框 */
	private EditText replyet;

	/* 上下文 */
	private Context context;

	/* 帖子id */
	private String pid;

	/* 回答id */
	private String sid;

	/* 被回复评论的id，"0"表示回复回答 */
	private String fid;

	/* 请求标识 */
	private boolean hasError = false;

	/* 获取字符 */
	private String lresult = null;

	public QuestionAnswerReplyDialog(Activity context, int theme, String pid, String sid, String fid) {
		super(context, theme);
		this.context = context;
		this.pid = pid;
		this.sid = sid;
		this.fid = fid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reply);
		closeiv = (ImageView) findViewById(R.id.dialog_reply_closeiv);
		replyet = (EditText) findViewById(R.id.dialog_reply_editext);
		replytv = (TextView) findViewById(R.id.dialog_reply_tv);
		closeiv.setOnClickListener(this);
		replytv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_reply_closeiv:
			dismiss();
			break;
		case R.id.dialog_reply_tv:
			// Blank text (after trimming and removing line breaks) sends nothing
			String comment = StringUtils.removeSpaceEditText(replyet.getText().toString()).replace("\n", "");
			if (!TextUtils.isEmpty(replyet.getText()) && comment.length() > 0) {
				requestReply(comment);
			} else {
				Toast.makeText(context, "请先输入回复内容", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送回复
	 */
	public void requestReply(final String body) {
		new Thread() {
			public void run() {
				hasError = false;
				lresult = null;
				String url = Bridge_URL.BASE_URLSSSS + "NewVerSelite/eliteReply.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", BridgeApplication.getKey());
				params.addQueryStringParameter("pid", pid);
				params.addQueryStringParameter("sid", sid);
				params.addQueryStringParameter("fid", fid);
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
						if (!hasError && lresult != null) {
							parseReply(lresult);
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
	 * 解析回复结果；成功后问答详情页重新获得焦点时刷新
	 */
	public void parseReply(String content) {
		try {
			JSONObject o = new JSONObject(content);
			if (!o.getBoolean("error")) {
				dismiss();
				Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
				QuestionAnswerAdapter.ReplyDialog = true;
			} else {
				Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
