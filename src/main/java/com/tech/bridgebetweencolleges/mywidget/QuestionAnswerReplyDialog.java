/*
 * Reply dialog for Q&A: reuses ReplyDialog with the Q&A endpoint, sending the text as body and the
 * ids as pid, sid and fid, and sets QuestionAnswerAdapter.ReplyDialog after a successful reply.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.app.Activity;

import com.tech.bridgebetweencolleges.adapter.QuestionAnswerAdapter;

/**
 * 回复问答：回复帖子pid下的回答sid；fid为"0"时回复回答本身，否则回复该条评论
 */
public class QuestionAnswerReplyDialog extends ReplyDialog {

	public QuestionAnswerReplyDialog(Activity context, int theme, String pid, String sid, String fid) {
		super(context, theme, "NewVerSelite/eliteReply.json", "body", "pid", pid, "sid", sid, "fid", fid);
	}

	/**
	 * 回复成功：问答详情页重新获得焦点时刷新
	 */
	@Override
	protected void onReplied() {
		QuestionAnswerAdapter.ReplyDialog = true;
	}
}
