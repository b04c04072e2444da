/*
 * Settings screen that inflates config_fragment once and caches it in mView; on later onCreateView
 * calls it detaches the cached view from any old parent before returning it.
 */
package com.tech.bridgebetweencolleges.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tech.bridgebetweencolleges.R;

/**
 * 设置fragment
 */
public class ConfigFragment extends Fragment {

	private ViewGroup mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView != null) {
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
		} else {
			mView = (ViewGroup) inflater.inflate(R.layout.config_fragment, container, false);
		}
		return mView;
	}

}
