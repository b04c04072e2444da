/*
 * Lists the jobs a user follows. Each row shows the job's name, company, salary, area, experience
 * requirement, time and company logo. Apply opens a resume popup for a logged-in user and the
 * login screen otherwise. Only the row whose index equals the static
 * PositionLoveAndApplyActivity.lovepositionposition shows a bottom bar with view and delete
 * actions, and both actions reset that index to -1. Delete sends the request on a new thread, and
 * its callback parses the reply and removes the job from the shared list.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.activity.PositionLoveAndApplyActivity;
import com.tech.bridgebetweencolleges.activity.PositiondetailedActivity;
import com.tech.bridgebetweencolleges.domain.Job;
import com.tech.bridgebetweencolleges.mywidget.ResumePopupView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * 我感兴趣的职位
 */
@SuppressLint("ShowToast")
public class LovePositionAdapter extends BaseAdapter {

	/**
	 * context inflates rows and builds intents, while activity supplies the window, the popup
	 * anchor, activity starts and transitions.
	 */
	private Context context;
	private Activity activity;
	/**
	 * The caller's list is used directly, so removals here also change the caller's data.
	 */
	private List<Job> list;
	private ResumePopupView popupView;
	private DisplayImageOptions options;
	/**
	 * One listener per adapter, so the record of which logos have already faded in is kept per
	 * adapter.
	 */
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	public LovePositionAdapter(Activity activity, Context context,
			List<Job> list) {

		this.activity = activity;
		this.context = context;
		this.list = list;

		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(context);

		// imageLoader is a static on BridgeApplication, and every adapter construction calls init
		// on it with the default configuration.
		BridgeApplication.imageLoader.init(configuration);

		// An empty URI or a failed load shows position_default_bg; RGB_565 uses 2 bytes per pixel
		// instead of the 4 that ARGB_8888 needs.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.position_default_bg)
				.showImageOnFail(R.drawable.position_default_bg)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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

		// The id is the position, so every row after a removed job gets a new id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder vh;

		// A new row runs the findViewById lookups once and keeps them in a holder on the tag; a
		// recycled row reads the holder back from the tag.
		if (convertView == null) {

			convertView = View.inflate(context,
					R.layout.loveposition_listviewitem, null);
			vh = new ViewHolder();
			vh.logoiv = (ImageView) convertView
					.findViewById(R.id.loveposition_listviewitem_listviewitem_iv);
			vh.positiontv = (TextView) convertView
					.findViewById(R.id.loveposition_listviewitem_listviewitem_positionnametv);
			vh.companytv = (TextView) convertView
					.findViewById(R.id.loveposition_listviewitem_listviewitem_companynametv);
			vh.salarytv = (TextView) convertView
					.findViewById(R.id.loveposition_listviewitem_listviewitem_salarytv);
			vh.areatv = (TextView) convertView
					.findViewById(R.id.loveposition_listviewitem_listviewitem_areatv);
			vh.experiencetv = (TextView) convertView
					.findViewById(R.id.loveposition_listviewitem_listviewitem_experiencetv);
			vh.applytv = (TextView) convertView
					.findViewById(R.id.loveposition_listviewitem_listviewitem_applytv);
			vh.timetv = (TextView) convertView
					.findViewById(R.id.loveposition_listviewitem_listviewitem_timetv);
			vh.bottomlayout = (RelativeLayout) convertView
					.findViewById(R.id.loveposition_listviewitem_itembottomlayout);
			vh.looklayout = (RelativeLayout) convertView
					.findViewById(R.id.loveposition_listviewitem_itembottomlooklayout);
			vh.dellayout = (RelativeLayout) convertView
					.findViewById(R.id.loveposition_listviewitem_itembottomdellayout);
			convertView.setTag(vh);
		} else {

			vh = (ViewHolder) convertView.getTag();
		}

		// Every field is rebound on each call because a recycled row still shows the previous
		// job's values.
		vh.positiontv.setText(list.get(position).getPosition_name());
		vh.companytv.setText(list.get(position).getCompany_name());
		vh.salarytv.setText(list.get(position).getSlary());
		vh.areatv.setText(list.get(position).getArea());

		String experience = list.get(position).getExperience_require();
		// Null, empty and the literal text "null" all count as missing. "".equals(null) is false,
		// so checking null last does not throw.
		if (!("".equals(experience)) && !("null".equals(experience))
				&& experience != null) {
			vh.experiencetv.setText(experience);
		} else {
			vh.experiencetv.setText("工作经验无要求");
		}

		vh.timetv.setText(list.get(position).getAdd_time());
		
		// The listeners below call list.get(pp) when clicked, not when the row is bound.
		final int pp = position;

		String path = list.get(position).getCompant_logo();

		// The same missing-value rule applies to the logo URI. If it is missing, any pending load
		// into this recycled ImageView is cancelled so that another row's logo cannot land on it
		// later.
		if (!("".equals(path)) && !("null".equals(path)) && path != null) {

			BridgeApplication.imageLoader.displayImage(path, vh.logoiv,
					options, animateFirstListener);
		} else {
			BridgeApplication.imageLoader.cancelDisplayTask(vh.logoiv);
			vh.logoiv.setImageDrawable(null);
			vh.logoiv.setBackgroundResource(R.drawable.position_default_bg);
		}

		// A new listener is set on each bind, so a recycled row acts on its current job.
		vh.applytv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//先判断是否登录
				if(BridgeApplication.isLoginState()){
					
					String jobid = list.get(pp).getId();
					
					//////////////////////公司ID//////////////////////////////
					String companyid = list.get(pp).getCompany_name_key();
					
					// Setting the window alpha to 0.5 dims the whole activity while the popup is
					// shown at the bottom centre.
					popupView = new ResumePopupView(activity,jobid,companyid);
					WindowManager.LayoutParams lp = activity.getWindow()
							.getAttributes();
					lp.alpha = 0.5f;
					activity.getWindow().setAttributes(lp);
					popupView.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else{
					//如果没有登录，跳到登录页面
					Intent intentss = new Intent();
					// LoginActivity is named by its class-name string instead of a class literal.
					intentss.setClassName(LovePositionAdapter.this.context, "com.tech.bridgebetweencolleges.activity.LoginActivity");
					activity.startActivity(intentss);
					activity.overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
		});

		// The static index selects at most one row, and -1 selects none.
		if (PositionLoveAndApplyActivity.lovepositionposition == position) {

			//该条目被选中，弹出付喔其余按钮
			
			vh.bottomlayout.setVisibility(View.VISIBLE);

			// The holder is captured so each click hides the bar on this row's views.
			final ViewHolder holder = vh;

			vh.looklayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					//点击查看，职位详细页面
					Intent intent = new Intent(context,
							PositiondetailedActivity.class);

					intent.putExtra("jobid", list.get(pp).getId());
					
					activity.startActivity(intent);

					activity.overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);

					// The index is cleared before hiding the bar, so the next getView keeps this
					// row collapsed.
					PositionLoveAndApplyActivity.lovepositionposition = -1;
					holder.bottomlayout.setVisibility(View.GONE);
				}
			});

			vh.dellayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String pid = list.get(pp).getId();
					
					// The request is asynchronous, so the bar closes at once, whatever the server
					// later replies.
					requestLovePositionObject(pid, pp);
					
					PositionLoveAndApplyActivity.lovepositionposition = -1;
					holder.bottomlayout.setVisibility(View.GONE);

				}
			});
		} else {

			// This else is needed because a recycled row may still have its bar visible from the
			// selected row.
			vh.bottomlayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Each request thread overwrites this field with the current key before it builds its URL.
	 */
	private String key;

	/**
	 * Sends the unfollow request for pid. Each request keeps its own error flag and result. The job
	 * at index pp is removed, from wherever it is in the list by then, if the server reports no
	 * error.
	 */
	public void requestLovePositionObject(final String pid, final int pp) {

		// The Job object is captured now so the callback can find it with indexOf after earlier
		// rows are removed; indexOf returns -1 once the job is gone.
		final Job job = list.get(pp);

		new Thread() {

			@Override
			public void run() {
				
				key = BridgeApplication.getKey();
				// GET delJob.json with uid set to the user's key and pid set to the job id.
				String urlsss = Bridge_URL.BASE_URL + "NewVerUjob/delJob.json";
				RequestParams params = new RequestParams(urlsss);
				params.addQueryStringParameter("uid", key);
				params.addQueryStringParameter("pid", pid);

				x.http().get(params, new Callback.CommonCallback<String>() {

					private boolean hasError = false;
					private String lresult = null;

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {

						hasError = true;
					}

					@Override
					public void onFinished() {

						// A cancelled request sets neither field, so lresult stays null and it
						// also gets the failure toast.
						if (!hasError && lresult != null) {

							parseDelLovePositionJson(lresult, list.indexOf(job));
						} else {
							Toast.makeText(activity, StringUtils.getFailureString(), Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onSuccess(String result) {

						lresult = result;
					}
				});
			};
		}.start();
	}

	/**
	 * Expects an object with a boolean "error" and a string "main". The message is shown in either
	 * case, and the row is removed only when error is false and pp is not -1 (the job is no longer
	 * listed). If the response is not JSON or a key is missing, the exception is only logged, and
	 * no toast or removal happens.
	 */
	public void parseDelLovePositionJson(String context, int pp) {

		try {

			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			String msg = object.getString("main");
			
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

			if (error == false && pp >= 0) {

				// After the removal the later rows shift up one index, and notifyDataSetChanged
				// rebinds them.
				list.remove(pp);
				notifyDataSetChanged();
			} 
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The URIs that have already faded in; contains searches the list linearly, and entries
		 * are never removed here.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only the first display of each URI fades in over 500 ms. Scrolling back to the same
			// logo shows it at once.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

			// Besides the superclass handling, the failed view gets the default background behind
			// it.
			super.onLoadingFailed(imageUri, view, failReason);

			((ImageView) view)
					.setBackgroundResource(R.drawable.position_default_bg);
		}
	}

	/**
	 * The fields are private, but the enclosing adapter can still use them because the class is
	 * nested.
	 */
	public static class ViewHolder {

		private ImageView logoiv;
		private TextView positiontv;
		private TextView companytv;
		private TextView salarytv;
		private TextView areatv;
		private TextView experiencetv;
		private TextView applytv;
		private TextView timetv;

		private RelativeLayout bottomlayout;
		private RelativeLayout looklayout;
		private RelativeLayout dellayout;
	}

}
