/*
 * Empty fragment whose getInstance builds a fresh instance on each call and keeps only the latest
 * one in a static field.
 */
package com.tech.bridgebetweencolleges.fragment;

import android.support.v4.app.Fragment;

public class CourseRecordStudayFragment extends Fragment {
	private static CourseRecordStudayFragment catalogFragmentss;

	public CourseRecordStudayFragment() {
	}

	public static CourseRecordStudayFragment getInstance() {
		catalogFragmentss = new CourseRecordStudayFragment();
		return catalogFragmentss;
	}
}
