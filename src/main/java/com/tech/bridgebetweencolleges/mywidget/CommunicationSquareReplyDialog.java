/*
 * Dialog for replying to a post identified by pid. initView wires the close icon and the send
 * text; a send with non-empty cleaned text calls requsetObject, which starts a thread issuing a
 * GET to NewVerSns/postReply.json through xUtils. The callback stores the reply or an error flag
 * in the dialog's fields, and onFinished passes the reply to parsePublishCommentObject. On success
 * that method closes the dialog and sets the static ReplyDialog flag of
 * CommunicationSquareDetailsActivity.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.annotation.SuppressLint;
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
import com.tech.bridgebetweencolleges.activity.CommunicationSquareDetailsActivity;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("ShowToast") public class CommunicationSquareReplyDialog extends Dialog implements
		android.view.View.OnClickListener {

	/* 关闭按钮 */
	private ImageView closeiv;

	/* 点击上传 */
	private TextView replytv;

	/* 回复内容 */
	private String comment;

	/* 上下文 */
	private Context context;

	/* 文字输入框 */
	private EditText replyet;

	/* 用户主键 */
	private String uid;

	/* 状态id */
	private String pid;

	/* 请求标识 */
	private boolean hasError = false;

	/* 获取字符 */
	private String lresult = null;

	/* 请求进行中 */
	private boolean requesting = false;

	public CommunicationSquareReplyDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * pid is sent as the pid query parameter; it stays null when the one-argument constructor is
	 * used.
	 */
	public CommunicationSquareReplyDialog(Context context, int theme, String pid) {
		super(context, theme);
		this.context = context;
		this.pid = pid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communicationsquarereply);
		initView();
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		closeiv = (ImageView) findViewById(R.id.communicationsquarereply_closeiv);
		replyet = (EditText) findViewById(R.id.communicationsquarereply_editext);
		replytv = (TextView) findViewById(R.id.communicationsquarereply_tv);
		closeiv.setOnClickListener(this);
		replytv.setOnClickListener(this);
	}

	/**
	 * 对组件进行监听
	 */
	@SuppressLint("ShowToast") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.communicationsquarereply_closeiv:
			dismiss();
			break;
		case R.id.communicationsquarereply_tv:// 发表评论
			comment = StringUtils.removeSpaceEditText(replyet.getText().toString());
			comment = comment.replace("\n", "");
			// Both the raw field and the text after StringUtils.removeSpaceEditText and newline
			// removal must be non-empty; otherwise only a toast appears.
			boolean isSchoolName = !TextUtils.isEmpty(replyet.getText()) && (comment.length() > 0);
			if (isSchoolName) {
				requsetObject(comment);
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
	 * 
	 * @param body
	 */
	public void requsetObject(final String body) {
		// requesting blocks a second send while one is in flight, so repeated taps post the reply
		// once; it is cleared only in onFinished.
		if (requesting) {
			return;
		}
		requesting = true;
		new Thread() {
			@SuppressWarnings("rawtypes") public void run() {
				uid = BridgeApplication.getKey();
				// hasError and lresult are dialog fields shared with the callback, so they are
				// reset before each request to keep an earlier result from being parsed.
				hasError = false;
				lresult = null;
				String url = Bridge_URL.BASE_URL + "NewVerSns/postReply.json";
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("pid", pid);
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
						// Cleared before parsing so a failed reply can be sent again; on success
						// the dismiss closes the dialog anyway.
						requesting = false;
						if (!hasError && lresult != null) {
							parsePublishCommentObject(lresult);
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
	 * 解析回复评价
	 * 
	 * @param content
	 */
	@SuppressLint("ShowToast") public void parsePublishCommentObject(String content) {
		try {
			JSONObject o = new JSONObject(content);
			// A missing "error" key throws JSONException: the failure text is shown and the dialog
			// stays open.
			if (!o.getBoolean("error")) {
				dismiss();
				Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
				CommunicationSquareDetailsActivity.ReplyDialog = true;
			} else {
				Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
		}
	}
}
