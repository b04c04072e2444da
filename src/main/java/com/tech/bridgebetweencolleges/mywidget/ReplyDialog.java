/*
 * A dialog that posts a reply text to a server endpoint and reports the outcome by toast. The
 * public constructor fixes the course-comment endpoint; the protected one lets subclasses give the
 * endpoint, the parameter name for the text and alternating name/value pairs. A tap on the send
 * label checks the text and calls requestReply, whose xUtils callbacks record the result for
 * onFinished to route to parseReply. A successful reply dismisses the dialog and calls onReplied,
 * which subclasses override to flag their own page for refresh.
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
import com.tech.bridgebetweencolleges.activity.VideosVideosActivity;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 回复课程评论：把回复发到课程评论接口（repid为被回复评论的id）
 * (问答的回复框与此相同，只是接口、参数和回复后刷新的页面不同)
 */
public class ReplyDialog extends Dialog implements View.OnClickListener {

	/* 关闭按钮 */
	private ImageView closeiv;

	/* 点击回复 */
	private TextView replytv;

	/* 文字输入框 */
	private EditText replyet;

	/* 上下文 */
	private Context context;

	/* 回复接口 */
	private String path;

	/* 回复内容的参数名 */
	private String textname;

	/* 接口参数：名称、值交替 */
	private String[] args;

	/* 请求标识 */
	private boolean hasError = false;

	/* 获取字符 */
	private String lresult = null;

	/**
	 * Course comments: the text goes as main, with cid and repid as the extra parameters.
	 */
	public ReplyDialog(Context context, int theme, String cid, String repid) {
		this(context, theme, "NewVerCourse/announce.json", "main", "cid", cid, "repid", repid);
	}

	/**
	 * args must have an even length, a name then its value, because requestReply reads them two at
	 * a time.
	 */
	protected ReplyDialog(Context context, int theme, String path, String textname, String... args) {
		super(context, theme);
		this.context = context;
		this.path = path;
		this.textname = textname;
		this.args = args;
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
			// The raw input must be non-empty and so must the cleaned text; the cleaned text, not
			// the raw input, is what gets sent.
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
	public void requestReply(final String main) {
		new Thread() {
			public void run() {
				// Both flags are reset per request, so a retry does not inherit the last outcome.
				hasError = false;
				lresult = null;
				String url = Bridge_URL.BASE_URL + path;
				RequestParams params = new RequestParams(url);
				params.addQueryStringParameter("uid", BridgeApplication.getKey());
				// Pairs are added in order, e.g. {"cid","12","repid","7"} adds cid=12 and repid=7.
				for (int i = 0; i < args.length; i += 2) {
					params.addQueryStringParameter(args[i], args[i + 1]);
				}
				// The reply text goes last, under the name chosen by the constructor.
				params.addQueryStringParameter(textname, main);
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
	 * 解析回复结果
	 */
	public void parseReply(String content) {
		try {
			JSONObject o = new JSONObject(content);
			// getBoolean throws on a missing error key, so such a response counts as a failed
			// reply.
			if (!o.getBoolean("error")) {
				// Only on success does the dialog close and onReplied run; on failure it stays
				// open with the text kept for another try.
				dismiss();
				Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
				onReplied();
			} else {
				Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 回复成功：课程页重新获得焦点时刷新评论
	 */
	protected void onReplied() {
		// A static flag read by the course page; subclasses override this to flag their own page.
		VideosVideosActivity.replydialogs = true;
	}
}
