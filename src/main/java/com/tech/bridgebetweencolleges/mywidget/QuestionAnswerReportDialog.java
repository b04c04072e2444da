/*
 * Reuses the report dialog with the Q&A report endpoint, sending the three ids as pid, sid and
 * fid.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.app.Activity;

/**
 * 举报问答评论：帖子pid下回答sid的评论fid
 */
public class QuestionAnswerReportDialog extends ReportDialog {

	public QuestionAnswerReportDialog(Activity context, int theme, String pid, String sid, String fid) {
		super(context, theme, "NewVerSelite/eliteReport.json", "pid", pid, "sid", sid, "fid", fid);
	}
}
