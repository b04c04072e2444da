/*
 * Reuses the course expandable adapter unchanged for position categories, so rows, counts and ids
 * behave exactly as there.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.content.Context;

import com.tech.bridgebetweencolleges.domain.AllCourse;

import java.util.List;

/**
 * 职位类别（右边子类）适配器：与课程分类的二级适配器相同
 */
public class AllPositionExpandAdapter extends AllCourseExpandAdapter {

	public AllPositionExpandAdapter(Context context, List<AllCourse> fatherlist, List<List<AllCourse>> child) {
		super(context, fatherlist, child);
	}
}
