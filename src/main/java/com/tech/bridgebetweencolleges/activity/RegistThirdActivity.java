/*
 * Runs the third registration step, where the user picks up to three keys from a grid and submits
 * them. requestObject fetches keyGrab.json on a background thread, and parseObject fills two
 * adapters: the type list on one side and the key grid on the other. Grid taps keep the chosen
 * keys in two parallel lists that the grid adapter reads when it draws each cell. Scrolling the
 * grid moves listid, which sets the highlighted row in the type list. Submitting sends the joined
 * ids to thirdStep.json, and a success closes both earlier registration screens along with this
 * one.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegistThirdActivity extends Activity {
	private ListView listview;
	private TextView listviewnodatetv;
	private ListViewAdapter listviewadapter;
	/**
	 * Id of the type row to highlight in the list. It starts empty, so no row is highlighted until
	 * data loads, and afterwards it follows the grid's scroll position.
	 */
	private String listid="";
	
	private GridView gridview;
	private TextView gridviewnodatetv;
	private GridViewAdapter gridviewadapter;
	/**
	 * Parallel lists of the selected grid items: index i of sidlist holds a key id and index i of
	 * fidlist holds that key's member id, so the two are always added to and removed from
	 * together.
	 */
	private List<String> sidlist,fidlist;
	private TextView submit;
	private ToastUtils toast;
	private ImageView  backiv;
	private String uid;
	/**
	 * Outcome state shared between each request's callbacks: onSuccess or onError records the
	 * result, and onFinished reads it. Suffix 1 belongs to the submit request and suffix 2 to the
	 * initial load.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registthird);
		toast = new ToastUtils(this);
		sidlist = new ArrayList<String>();
		fidlist = new ArrayList<String>();
		listview = (ListView) findViewById(R.id.activity_registthird_listview);
		listviewnodatetv = (TextView) findViewById(R.id.activity_registthird_listviewnodatetv);
		gridview = (GridView) findViewById(R.id.activity_registthird_gridview);
		gridviewnodatetv = (TextView) findViewById(R.id.activity_registthird_gridviewnodatetv);
		listviewadapter = new ListViewAdapter(this);
		listview.setAdapter(listviewadapter);
		gridviewadapter = new GridViewAdapter(this);
		gridview.setAdapter(gridviewadapter);
		
		backiv = (ImageView) findViewById(R.id.activity_registthird_backiv);
		backiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		});
		submit = (TextView) findViewById(R.id.activity_registthird_submittv);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Joins the selected ids with commas and trims the trailing comma. For example,
				// ["3","7"] builds "3,7," and then "3,7". With nothing selected, the tap does
				// nothing.
				String key="";
				if(sidlist.size()>0){
				for(int j=0;j<sidlist.size();j++){
					key = key + sidlist.get(j) + ",";
				}
				key = key.substring(0, key.length()-1);
				requestSubmitObject(key);
				}
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A tap toggles the pair (id, member id): a matching pair is removed, and
				// otherwise the pair is added unless three are already held.
				String sid = gridviewadapter.list.get(position).getId();
				String fid = gridviewadapter.list.get(position).getMember_id();
				// If the same pair appears more than once, idx ends at the last match.
				int idx = -1;
				for(int i=0;i<sidlist.size();i++){
					if(sid.equals(sidlist.get(i))&&fid.equals(fidlist.get(i))){
						idx = i;
					}
				}
				if(idx>=0){
					sidlist.remove(idx);
					fidlist.remove(idx);
					gridviewadapter.notifyDataSetChanged();
					submit.setText("提交选项("+sidlist.size()+")");
				}else if(sidlist.size()>2){
					toast.showToast("最多选中三项");
				}else{
					sidlist.add(gridviewadapter.list.get(position).getId());
					fidlist.add(gridviewadapter.list.get(position).getMember_id());
					
					gridviewadapter.notifyDataSetChanged();
					submit.setText("提交选项("+sidlist.size()+")");
					submit.setBackgroundResource(R.drawable.logn_bg4);
				}
			}
		});
		
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Highlights the type whose id equals the member id of the first visible key, so
				// the list follows the grid as it scrolls. The bounds check covers scroll events
				// fired before any data has loaded.
				int pos = firstVisibleItem;
				if(pos>=0&&pos<gridviewadapter.list.size()){
					listid = gridviewadapter.list.get(pos).getMember_id();
					listviewadapter.notifyDataSetChanged();
				}
			}
		});
		requestObject();
	}
	
public void  requestSubmitObject(final String key){
	
	new Thread(){
		public void run() {
			// Reads the current user key on every submit and clears the previous error flag before
			// sending.
			uid = BridgeApplication.getKey();
			hasError1 = false;
		
			String urlsss = Bridge_URL.BASE_URL+"NewVerJoinUs/thirdStep.json";
			RequestParams params = new RequestParams(urlsss);
			params.addQueryStringParameter("uid", uid);
			params.addQueryStringParameter("key", key);
			
			x.http().get(params, new Callback.CommonCallback<String>() {	//获取网络数据

				@Override
				public void onSuccess(String lresult) {
					lresult1 = lresult;
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					hasError1 = true;
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
					// Runs after both success and error, and a null body also counts as failure.
					if (!hasError1 && lresult1 != null) {
						parseSubmitObject(lresult1);
					} else {
						toast.showToast(StringUtils.getFailureString());
					}
				}
			});
		}
	}.start();
}
	/**
	 * Shows the server's message whenever the response parses, but only error false closes the two
	 * earlier registration screens and this one. A parse failure shows the generic error string
	 * instead.
	 */
	public void parseSubmitObject(String content){
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			toast.showToast(msg);
			if(error == false){
				RegistFirstActivity.finishActivtiyMethod();
				RegistSecondActivity.finishActivtiyMethod();
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toast.showToast(StringUtils.getErrorString());
		}
	}
/**
 * Loads both the type list and the key grid in a single call to keyGrab.json. It is called once,
 * from onCreate.
 */
public void  requestObject(){
		
		new Thread(){
			public void run() {
				String urlsss = Bridge_URL.BASE_URL+"NewVerJoinUs/keyGrab.json";
				RequestParams params = new RequestParams(urlsss);
				x.http().get(params, new Callback.CommonCallback<String>() {	//获取网络数据

					@Override
					public void onSuccess(String lresult) {
						lresult2 = lresult;
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						if (!hasError2 && lresult2 != null) {
							parseObject(lresult2);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Clears both lists first, so a new response never mixes with entries from an earlier one.
	 */
	public void parseObject(String context) {
		boolean error = false;
		listviewadapter.list.removeAll(listviewadapter.list);
		gridviewadapter.list.removeAll(gridviewadapter.list);
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if (error == false) {
				// Each type becomes a Forum with an id and a group name. Each key gets an id, a
				// title and its parent pid stored as member id, which the scroll highlight and the
				// selection matching both rely on.
				JSONArray array = object.getJSONArray("type");//得到type
				for(int i=0;i<array.length();i++){
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("group_name"));
					listviewadapter.list.add(f);
				}
				JSONArray arrays = object.getJSONArray("keys");//得到keys
				for(int i=0;i<arrays.length();i++){
					JSONObject ob = (JSONObject) arrays.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("id"));
					f.setMember_id(ob.getString("pid"));
					f.setTitle(ob.getString("title"));
					gridviewadapter.list.add(f);
				}
			}
		} catch (JSONException e) {
			// On a JSONException, error stays false, so the code below shows whatever entries were
			// parsed before the exception, or the empty-state text.
			e.printStackTrace();
		}
		
		if (error == false) {
			if(listviewadapter.list.size()>0){
				listview.setVisibility(View.VISIBLE);
				listviewnodatetv.setVisibility(View.GONE);
				listviewadapter.notifyDataSetChanged();
				// The first type starts highlighted until a grid scroll changes listid.
				listid=listviewadapter.list.get(0).getId();
			}else{
				listviewnodatetv.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				listviewnodatetv.setText("职业课程" + "\n" + "分类暂无");
			}
			if(gridviewadapter.list.size()>0){
				gridview.setVisibility(View.VISIBLE);
				gridviewnodatetv.setVisibility(View.GONE);
				gridviewadapter.notifyDataSetChanged();
			}else{
				gridviewnodatetv.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
				gridviewnodatetv.setText("职业课程"+"内容暂无");
			}
			
		}else{
			listviewnodatetv.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			listviewnodatetv.setText(StringUtils.getErrorString());
			gridviewnodatetv.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
			gridviewnodatetv.setText(StringUtils.getErrorString());
		}
	}
	
	/**
	 * Back closes the screen with the same slide animation as the back icon and returns false.
	 * Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag =false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Draws each type in one of two layouts: one for the row whose id matches listid, and the
	 * other for every other row. It reads listid from the activity, so a change to listid only
	 * shows after notifyDataSetChanged.
	 */
	public class ListViewAdapter extends BaseAdapter{
		private Context context;
		private List<Forum> list;
		
		public ListViewAdapter(Context context) {
			this.context = context;
			this.list = new ArrayList<Forum>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewViewHolder vh = null;
			if(convertView==null){
				convertView = View.inflate(context, R.layout.registthird_listviewitem,null);
				vh = new ListViewViewHolder();
				vh.blayout = (RelativeLayout) convertView.findViewById(R.id.registthird_listviewitem_blayoutshow);
				vh.btextview = (TextView) convertView.findViewById(R.id.registthird_listviewitem_btitletv);
				vh.bimageview = (ImageView) convertView.findViewById(R.id.registthird_listviewitem_bimageview);
				vh.slayout =(RelativeLayout) convertView.findViewById(R.id.registthird_listviewitem_slayoutshow);
				vh.stextview = (TextView) convertView.findViewById(R.id.registthird_listviewitem_stitletv);
				vh.simageview = (ImageView) convertView.findViewById(R.id.registthird_listviewitem_simageview);
				convertView.setTag(vh);
			}else{
				vh = (ListViewViewHolder)convertView.getTag();
			}
			vh.btextview.setText(list.get(position).getTitle());
			vh.stextview.setText(list.get(position).getTitle());
			String id = list.get(position).getId();
			// An empty, "null" or null listid means no row gets the highlighted layout.
			if("".equals(listid)||("null").equals(listid)||listid==null){
				vh.slayout.setVisibility(View.VISIBLE);
				vh.blayout.setVisibility(View.GONE);
			}else{
				if(id.equals(listid)){
				vh.blayout.setVisibility(View.VISIBLE);
				vh.slayout.setVisibility(View.GONE);
				}else{
					vh.slayout.setVisibility(View.VISIBLE);
					vh.blayout.setVisibility(View.GONE);
				}
			}
			// The last row hides both image views while every other row shows them. Both cases are
			// set explicitly because rows are recycled.
			if (position == listviewadapter.list.size() - 1) {
				vh.bimageview.setVisibility(View.GONE);
				vh.simageview.setVisibility(View.GONE);
			}else{
				vh.bimageview.setVisibility(View.VISIBLE);
				vh.simageview.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
	}
	
public static class ListViewViewHolder{
		
		private RelativeLayout blayout;
		private TextView btextview;
		private ImageView bimageview;
		private RelativeLayout slayout;
		private TextView stextview;
		private ImageView simageview;
	}


/**
 * Marks a key as selected when its (id, member id) pair appears at the same index in sidlist and
 * fidlist. getView reads those lists directly, so callers must call notifyDataSetChanged after
 * changing them.
 */
public class GridViewAdapter extends BaseAdapter{
	private Context context;
	private List<Forum> list;
	
	public GridViewAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<Forum>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewViewHolder vh = null;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.registthird_gridviewitem,null);
			vh = new GridViewViewHolder();
			vh.textview = (TextView) convertView.findViewById(R.id.registthird_gridviewitem_titletv);
			convertView.setTag(vh);
		}else{
			vh = (GridViewViewHolder)convertView.getTag();
		}
		vh.textview.setText(list.get(position).getTitle());
		String sid = list.get(position).getId();
		String fid = list.get(position).getMember_id();
		// The default background is set first because a recycled cell may still carry the selected
		// background.
		vh.textview.setBackgroundResource(R.drawable.registthird_bg4);
		if (sidlist.size()>0) {
			for(int i=0;i<sidlist.size();i++){
				// Both id and member id must match, so the same id under a different parent stays
				// unselected.
				if((sid.equals(sidlist.get(i)))&(fid.equals(fidlist.get(i)))){
					vh.textview.setBackgroundResource(R.drawable.registthird_bg5);
				}
			}
		}else{
			vh.textview.setBackgroundResource(R.drawable.registthird_bg4);
		}
		return convertView;
	}
	
}

public static class GridViewViewHolder{
	
	private TextView textview;
}

/**
 * Reports page resume and pause to the Umeng analytics agent.
 */
@Override
protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
}

@Override
protected void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
}

}
