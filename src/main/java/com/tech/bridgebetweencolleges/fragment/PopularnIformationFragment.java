/*
 * Hot-news list screen built on CustomListView with pull-to-refresh and load-more. onCreateView
 * inflates and caches the layout. onActivityCreated sets the title, looks up the list and the
 * no-data label, and wires the adapter and both listeners through initListView. A refresh or
 * load-more hides the label and calls loadData, which posts a message to the handler; the handler
 * shows the label again and tells the list which operation is done. The adapter and the fragment
 * share one list of Iformation items.
 */
package com.tech.bridgebetweencolleges.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Iformation;
import com.tech.bridgebetweencolleges.mywidget.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门资讯fragment
 */
public class PopularnIformationFragment extends Fragment {

	private ViewGroup mView;

	private final static int LOAD_DATA_FINISH = 10;
	private final static int REFRESH_DATA_FINISH = 11;

	private CustomListView lv_popular_information;
	private IformationAdapter adapter;
	private TextView tv_pop_info_no_data;

	private List<Iformation> iformations;
	private Message _Msg;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:// 刷新操作
				tv_pop_info_no_data.setVisibility(View.VISIBLE);
				lv_popular_information.onRefreshComplete();
				break;

			case REFRESH_DATA_FINISH:// 加载更多
				tv_pop_info_no_data.setVisibility(View.VISIBLE);
				lv_popular_information.onLoadMoreComplete();
				break;

			default:
				break;
			}
		};

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = (ViewGroup) inflater.inflate(R.layout.popular_information_fragment, container, false);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle("热门资讯");
		lv_popular_information = (CustomListView) mView.findViewById(R.id.lv_popular_information);
		tv_pop_info_no_data = (TextView) mView.findViewById(R.id.tv_pop_info_no_data);
		// The adapter keeps this same list, so it counts and shows whatever items this list holds.
		iformations = new ArrayList<Iformation>();
		initListView();
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {

		adapter = new IformationAdapter(getActivity(), iformations);
		lv_popular_information.setAdapter(adapter);
		lv_popular_information.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				tv_pop_info_no_data.setVisibility(View.GONE);
				loadData(0);
			}
		});
		lv_popular_information.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				tv_pop_info_no_data.setVisibility(View.GONE);
				loadData(1);
			}
		});
	}

	/**
	 * 下拉刷新,上拉加载更多操作
	 * 
	 * @param add
	 */
	private void loadData(int add) {

		// 0 comes from pull-to-refresh and ends with onRefreshComplete; 1 comes from load-more and
		// ends with onLoadMoreComplete. Any other value posts no message, and the handler never
		// reads the message object ("null" string or null).
		switch (add) {
		case 0:

			_Msg = handler.obtainMessage(LOAD_DATA_FINISH, "null");
			handler.sendMessage(_Msg);
			break;

		case 1:
			_Msg = handler.obtainMessage(REFRESH_DATA_FINISH, null);
			handler.sendMessage(_Msg);
			break;
		}

	}

	private class IformationAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<Iformation> iformations;

		public IformationAdapter(Context context, List<Iformation> iformations) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
			this.iformations = iformations;
		}

		@Override
		public int getCount() {
			return iformations.size();
		}

		@Override
		public Object getItem(int position) {
			return iformations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}
}
