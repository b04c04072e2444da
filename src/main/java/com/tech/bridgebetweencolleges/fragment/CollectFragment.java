/*
 * Shows the favorites screen. onCreateView inflates the collectfragment layout once and reuses it
 * afterwards. onActivityCreated then sets the activity title and makes this fragment the click
 * listener of the two rows, so their clicks reach onClick.
 */
package com.tech.bridgebetweencolleges.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tech.bridgebetweencolleges.R;

/**
 * 我的收藏fragment
 */
public class CollectFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view kept across view re-creation; onCreateView creates it, and it must exist before
	 * onActivityCreated looks up the rows.
	 */
	private ViewGroup mView;

	private RelativeLayout workcollectlayout, videocollectlayout;// 作品收藏，视频收藏

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle("收藏夹");
		workcollectlayout = (RelativeLayout) mView.findViewById(R.id.rl_workcollect);
		videocollectlayout = (RelativeLayout) mView.findViewById(R.id.rl_videocollect);
		workcollectlayout.setOnClickListener(this);
		videocollectlayout.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so a cached root still attached to an old container is
		// detached before it is returned again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = (ViewGroup) inflater.inflate(R.layout.collectfragment, container, false);
		}
		return mView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
