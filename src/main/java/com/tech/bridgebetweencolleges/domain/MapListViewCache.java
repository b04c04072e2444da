/*
 * Keeps the root View of one map list row, given once through the single constructor, alongside
 * fields for that row's text and image widgets.
 */
package com.tech.bridgebetweencolleges.domain;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MapListViewCache {
	private View baseView;
	private TextView shopname;
	private TextView address;
	private TextView telephone;
	private TextView distance;
	private TextView activitynifo;
	private ImageView imageView;
	
	public MapListViewCache(View baseView){
		this.baseView=baseView;
	}
	
}
