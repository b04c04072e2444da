/*
 * Reuses the report dialog with the square's report endpoint, sending the two ids as the id and
 * rid query parameters.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.content.Context;

/**
 * 举报交流广场的回复：把举报理由连同回复id和帖子id发到举报接口
 */
public class CommunicationSquareReportDialog extends ReportDialog {

	public CommunicationSquareReportDialog(Context context, int theme, String id, String rid) {
		super(context, theme, "NewVerSns/postReport.json", "id", id, "rid", rid);
	}
}
