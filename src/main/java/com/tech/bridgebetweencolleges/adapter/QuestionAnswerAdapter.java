/*
 * Binds a two-level list of forum entries to an ExpandableListView. Each group row renders one
 * entry from fatherlist: its mixed text-and-image content, the author avatar, the reply count, the
 * praise count and the adopt state. Each child row renders one reply from the nested mData list.
 * Clicks open the author's space, a full-size image, or reply and report dialogs, or they send
 * praise and adopt requests; a user who is not logged in is sent to the login screen instead.
 * Request results are parsed back onto the clicked row's holder and its Forum item, and a
 * successful adopt triggers a rebind that recomputes the adopted and earliest labels from
 * fatherlist.
 */
package com.tech.bridgebetweencolleges.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
import com.tech.bridgebetweencolleges.activity.MineSpacesActivity;
import com.tech.bridgebetweencolleges.activity.PositionCompanyBigImagesActivity;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.QuestionAnswerReplyDialog;
import com.tech.bridgebetweencolleges.mywidget.QuestionAnswerReportDialog;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class QuestionAnswerAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Holds one reply list per group; its outer size defines the group count, and getChild indexes
	 * into it.
	 */
	private List<List<Forum>> mData = null;
	private Context mContext;
	private String uid;
	private QuestionAnswerReplyDialog replydialog;
	private QuestionAnswerReportDialog reportdialog;
	private Activity activity;

	/**
	 * activity starts screens and dialogs and builds the dynamic content views; context supplies
	 * the inflater and color resources. pid identifies the post and is sent with praise, adopt,
	 * reply and report actions.
	 */
	public QuestionAnswerAdapter(Activity activity, Context context,List<Forum> fatherlist, List<List<Forum>> childlist,String pid, String is_author) {
		mContext = context;
		this.activity = activity;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fatherlist = fatherlist;
		mData = childlist;
		this.pid = pid;
		this.is_author =  is_author;
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
		BridgeApplication.imageLoader.init(config);
		// options serves images embedded in content and falls back to today_default_bg for empty
		// or failing URIs; both option sets cache in memory and on disk and decode as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.today_default_bg)
				.showImageOnFail(R.drawable.today_default_bg).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		ImageLoaderConfiguration configuratio = ImageLoaderConfiguration.createDefault(mContext);
		BridgeApplication.imageLoader.init(configuratio);
		// option serves the author avatar and falls back to videos_defaulthost.
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.videos_defaulthost)
				.showImageOnFail(R.drawable.videos_defaulthost).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 获取分组中的个数
	 */
	@Override
	public int getGroupCount() {
		// The group count comes from mData, while getGroupView reads fatherlist at the same index,
		// so fatherlist must have at least as many entries as mData, in matching order.
		return mData.size();
	}

	/**
	 * 获取每一个分组中的子项的个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return mData.get(groupPosition).size();
	}

	/**
	 * 获取分组中对应的组数据
	 */
	@Override
	public List<Forum> getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	/**
	 * 获取每一个分组中的子项
	 */
	@Override
	public Forum getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).get(childPosition);
	}

	/**
	 * 获取分组对应的ID
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, consistent with hasStableIds returning false, so they shift
		// whenever the lists are reordered.
		return groupPosition;
	}

	/**
	 * 获取每一个子项中的id
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 是否有固定的ID，这里直接返回false，也就是没有
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is ignored, so the content views
		// appended below go into a fresh layout rather than onto a recycled row.
		View view = mInflater.inflate(R.layout.questionanswer_fatherlistview,null);
		// The holder is not stored as a view tag; the click listeners capture it and hand it to
		// the request methods, so results update this row's views and its Forum item.
		final GroupViewHolder holder = new GroupViewHolder();
		holder.fatheriv = (ImageView) view.findViewById(R.id.questionanswer_fatherlistview_piciv);
		holder.fathernametv = (TextView) view.findViewById(R.id.questionanswer_fatherlistview_rentv);
		holder.fathertimetv = (TextView) view.findViewById(R.id.questionanswer_fatherlistview_timetv);
		holder.fatherlayout = (LinearLayout) view.findViewById(R.id.questionanswer_fatherlistview_linearlayout);
		holder.bottomtv = (TextView) view.findViewById(R.id.questionanswer_fatherlistview_bottomtv);
		holder.replytv  = (TextView) view.findViewById(R.id.questionanswer_fatherlistview_replytv);
		holder.praisetv = (TextView) view.findViewById(R.id.questionanswer_fatherlistview_praisetv);
		holder.adoptlayout = (RelativeLayout) view.findViewById(R.id.questionanswer_fatherlistview_adoptlayout);
		holder.adopttv = (TextView) view.findViewById(R.id.questionanswer_fatherlistview_adopttv);
		holder.earliesttv = (TextView) view.findViewById(R.id.questionanswer_fatherlistview_earliesttv);
		holder.item = fatherlist.get(groupPosition);
		holder.fathernametv.setText(fatherlist.get(groupPosition).getName());
		holder.fathertimetv.setText(fatherlist.get(groupPosition).getTime());
		String html = fatherlist.get(groupPosition).getContent();
		String regex = "<img.*?src\\s*=\\s*(.*?)[^>]*?>";
		Pattern pat = Pattern.compile(regex);
		// The matcher keeps scanning the original content, not the rewritten string. Worked
		// example: "A<img src=x>B" becomes "AQAIMGSPLIT<img src=x>QAIMGSPLITB" and splits into
		// "A", the tag and "B". A tag that occurs twice is wrapped again on each find, and the
		// doubled markers only add empty segments, which the checks below drop.
		Matcher matcher = pat.matcher(html);
		// 用分隔符包裹图片标签，再拆分成文字段和图片段
		while (matcher.find()) {
			html = html.replace(matcher.group(0), "QAIMGSPLIT" + matcher.group(0) + "QAIMGSPLIT");
		}
		String[] strs = html.split("QAIMGSPLIT");
		// Segments are appended in order, so text and images appear in the same sequence as in the
		// content; each segment yields at most one view.
		for (int i = 0; i < strs.length; i++) {
			TextView textview = null;
			ImageView imageview = null;
			// An image segment is reduced to its src path by StringUtils.getImgStr; an empty path,
			// a null path or the literal text "null" produces no view.
			if (strs[i].startsWith("<img")) {
				imgpathstr = StringUtils.getImgStr(strs[i]);
				if(!"".equals(imgpathstr) && !"null".equals(imgpathstr)&& imgpathstr != null) {
					// Relative image paths are made absolute by prefixing the site host; paths
					// that are already absolute are left as they are.
					if (!imgpathstr.startsWith("http://") && !imgpathstr.startsWith("https://")) {
						imgpathstr = "http://www.campus-bridge.example" + imgpathstr;
					}
					final String pathss = imgpathstr;
					imageview = new ImageView(activity);
					BridgeApplication.imageLoader.displayImage(imgpathstr, imageview, options,
							new AnimateFirstDisplayListener());
					imageview.setScaleType(ScaleType.FIT_START);
					imageview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					imageview.setPadding(10, 10, 10, 10);
					imageview.setAdjustViewBounds(true);
					// Tapping an image opens the full-size viewer with this segment's absolute
					// path and an empty introduction.
					imageview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,PositionCompanyBigImagesActivity.class);
							intent.putExtra("path", pathss);
							intent.putExtra("introduction", "");
							activity.startActivity(intent);
							activity.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
						}
					});
				}
			} else {
				textviewstr = strs[i];
				if(!"".equals(textviewstr) && !"null".equals(textviewstr)&& textviewstr != null) {
					// Text segments have their remaining markup stripped; a segment that is empty
					// after stripping adds no view.
					String stu = StringUtils.RemoveHtml(textviewstr);
					if(!"".equals(stu) && !"null".equals(stu)&& stu != null) {
						textview = new TextView(activity);
						textview.setText(stu);
						textview.setPadding(10, 10, 10, 10);
						textview.setTextColor(mContext.getResources().getColor(R.color.NoopsycheAdapter_dss));
						textview.setTextSize(13);
					}
				}
			}
			if(textview != null){
				holder.fatherlayout.addView(textview);
			}
			if(imageview != null) {
				holder.fatherlayout.addView(imageview);
			}
		}
		
		String path = fatherlist.get(groupPosition).getPicpath();
		// An empty avatar path, a null path and the literal text "null" all count as no avatar;
		// the row then shows videos_defaulthost as its background instead of loading an image.
		if(!"".equals(path) && !"null".equals(path)&& path != null) {
			BridgeApplication.imageLoader.displayImage(path, holder.fatheriv, option,
					new AnimateFirstDisplayListene());
		} else {
			holder.fatheriv.setBackgroundResource(R.drawable.videos_defaulthost);
		}
		
		holder.bottomtv.setText(fatherlist.get(groupPosition).getReply_num());
		holder.praisetv.setText("赞"+fatherlist.get(groupPosition).getZan());
		// An is_take value of "1" marks an adopted entry. When is_author is "1", the adopt control
		// stays visible on every row and shows either the adopted label or the adopt prompt.
		String is_take = fatherlist.get(groupPosition).getIs_take();
		// 判断是否为发帖人
		if ("1".equals(is_author)) {
			holder.adoptlayout.setVisibility(View.VISIBLE);
			if("1".equals(is_take)){
				// positionss and istake are fields shared by every row; they are recomputed from
				// fatherlist before the label is decided, so the "earliest" label is shown for the
				// group one position after the first adopted group.
				positionss = groupPosition + 1;
				holder.adopttv.setText("已采纳");
				holder.adopttv.setTextColor(mContext.getResources().getColor(R.color.companyhosttv_p));
				istake = true;
			} else {
				holder.adopttv.setText("采纳此条");
				holder.adopttv.setTextColor(mContext.getResources().getColor(R.color.NoopsycheAdapter_d));
			}
		} else {
			if("1".equals(is_take)){
				positionss = groupPosition + 1;
				holder.adopttv.setText("已采纳");
				holder.adopttv.setTextColor(mContext.getResources().getColor(R.color.companyhosttv_p));
				istake = true;
			} else {
				holder.adopttv.setText("采纳此条");
				holder.adopttv.setTextColor(mContext.getResources().getColor(R.color.NoopsycheAdapter_d));
			}
			// For other viewers, visibility follows the label just set, so only rows that are
			// already adopted show the control.
			if("已采纳".equals(holder.adopttv.getText().toString())) {
				holder.adoptlayout.setVisibility(View.VISIBLE);
			} else {
				holder.adoptlayout.setVisibility(View.GONE);
			}
		}
		// istake and positionss are reset here and then taken from the first adopted entry in
		// fatherlist, overriding whatever the branches above stored.
		istake = false;
		// Worked example: is_take values "0", "1", "1" stop the loop at k = 1, giving positionss =
		// 2, so only the group at position 2 shows earliesttv. With no "1" values, istake stays
		// false and every row hides it.
		for (int k = 0; k < fatherlist.size(); k++) {
			if ("1".equals(fatherlist.get(k).getIs_take())) {
				positionss = k + 1;
				istake = true;
				break;
			}
		}
		if(istake) {
			if(groupPosition == positionss) {
				holder.earliesttv.setVisibility(View.VISIBLE);
			} else {
				holder.earliesttv.setVisibility(View.GONE);
			}
		} else {
			holder.earliesttv.setVisibility(View.GONE);
		}

		final int groupPos = groupPosition;
		// The praise count is captured at bind time; a praise click passes this captured value,
		// and the displayed count is recomputed from it.
		final String praise = fatherlist.get(groupPos).getZan();
		// 查看个人空间 
		holder.fatheriv.setOnClickListener(new OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// The author's member id is read at click time; an empty, null or "null" id shows
				// a failure toast instead of opening the space.
				String authorid = fatherlist.get(groupPos).getMember_id();
				if(!"".equals(authorid) && !"null".equals(authorid)&& authorid != null) {
					Intent intentss = new Intent(mContext, MineSpacesActivity.class);
					intentss.putExtra("uid", authorid);
					activity.startActivity(intentss);
					activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				} else {
					Toast.makeText(activity, "查看空间失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//采纳
		holder.adoptlayout.setOnClickListener(new OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				String sid = fatherlist.get(groupPos).getId();
				String istake = fatherlist.get(groupPos).getIs_take();
				// An entry that is already adopted only shows a toast. Otherwise a logged-in user
				// sends the adopt request, and a guest is sent to LoginActivity, named by its
				// class string.
				if("1".equals(istake)) {
					Toast.makeText(activity, "此条已采纳", Toast.LENGTH_SHORT).show();
				} else {
					// 判断是否登录
					if (BridgeApplication.isLoginState()) {
						requsetAdoptObject(sid, holder);
					} else {
						Intent intent = new Intent();
						intent.setClassName(activity,
								"com.tech.bridgebetweencolleges.activity.LoginActivity");
						activity.startActivity(intent);
						activity.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			}
		});
		
		// 回复
		holder.replytv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sid = fatherlist.get(groupPos).getId();
				// An fid of "0" addresses the reply to the group entry itself; child rows pass the
				// reply's own id instead.
				String fid = "0";
				// 判断是否登录
				if (BridgeApplication.isLoginState()) {
					replydialog = new QuestionAnswerReplyDialog(activity, R.style.Dialog, pid,sid,fid);
					if(replydialog != null) {
						replydialog.show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClassName(activity,
							"com.tech.bridgebetweencolleges.activity.LoginActivity");
					activity.startActivity(intent);
					activity.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});

		// 点赞
		holder.praisetv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sid is the group entry's id, and a successful request updates this row's holder
				// directly.
				String sid = fatherlist.get(groupPos).getId();
				// 判断是否登录
				if (BridgeApplication.isLoginState()) {
					requsetPraiseObject(sid,holder,praise);
				} else {
					Intent intent = new Intent();
					intent.setClassName(activity,"com.tech.bridgebetweencolleges.activity.LoginActivity");
					activity.startActivity(intent);
					activity.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
		
		return view;
	}

	/**
	 * 获取显示指定分组中的指定子选项的视图View
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows reuse convertView, but each bind builds a new holder, looks the views up
		// again and replaces the listeners, so a recycled row never keeps the positions from its
		// earlier use.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.questionanswer_sonlistview,null);
		}
		ChildViewHolder holder = new ChildViewHolder();
		holder.childnametv = (TextView) convertView
				.findViewById(R.id.questionanswer_sonlistview_rentv);
		holder.childtimetv = (TextView) convertView.findViewById(R.id.questionanswer_sonlistview_timetv);
		holder.childnumtv = (TextView) convertView.findViewById(R.id.questionanswer_sonlistview_numtv);
		holder.childcontenttv = (TextView) convertView.findViewById(R.id.questionanswer_sonlistview_titletv);
		holder.childreporttv = (TextView) convertView.findViewById(R.id.questionanswer_sonlistview_reporttv);
		holder.childreplytv = (TextView) convertView.findViewById(R.id.questionanswer_sonlistview_replytv);
		holder.childreiv = (ImageView) convertView.findViewById(R.id.questionanswer_sonlistview_imageview);
		holder.childreivs = (ImageView) convertView.findViewById(R.id.questionanswer_sonlistview_imageviews);
		holder.childnametv.setText(getChild(groupPosition, childPosition).getName());
		holder.childtimetv.setText(getChild(groupPosition, childPosition).getTime());
		// The floor number is one-based within the group: childPosition 0 shows "1楼".
		holder.childnumtv.setText((childPosition + 1) + "楼");
		String pname = getChild(groupPosition, childPosition).getReplyname();
		// When a reply name is present, it prefixes the content as a reply-to label; an empty,
		// null or "null" name shows the content alone.
		if("".equals(pname) || "null".equals(pname)|| pname == null){
			holder.childcontenttv.setText(getChild(groupPosition, childPosition).getContent());
		} else {
			holder.childcontenttv.setText("回复 "  + pname + "：" +  getChild(groupPosition, childPosition).getContent());
		}
		
		// The last child of a group shows childreivs and hides childreiv; every other child shows
		// the reverse.
		if(isLastChild) {
			holder.childreiv.setVisibility(View.GONE);
			holder.childreivs.setVisibility(View.VISIBLE);
		} else {
			holder.childreiv.setVisibility(View.VISIBLE);
			holder.childreivs.setVisibility(View.GONE);
		}
		
		final int savedGroupPosition = groupPosition;
		final int savedChildPosition = childPosition;
		
		//举报
		holder.childreporttv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// sid is the parent group's entry id and fid is this reply's id, so the report
				// dialog targets one specific reply within post pid.
				String sid = fatherlist.get(savedGroupPosition).getId();
				String fid = getChild(savedGroupPosition,savedChildPosition).getId();
				// 判断是否登录
				if (BridgeApplication.isLoginState()) {
					reportdialog = new QuestionAnswerReportDialog(activity, R.style.Dialog, pid,sid,fid);
					if(reportdialog != null) {
						reportdialog.show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClassName(activity,
							"com.tech.bridgebetweencolleges.activity.LoginActivity");
					activity.startActivity(intent);
					activity.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
		
		// 回复
		holder.childreplytv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sid = fatherlist.get(savedGroupPosition).getId();
				String fid = getChild(savedGroupPosition,savedChildPosition).getId();
				// 判断是否登录
				if (BridgeApplication.isLoginState()) {
					replydialog = new QuestionAnswerReplyDialog(activity, R.style.Dialog, pid,sid,fid);
					if(replydialog != null) {
						replydialog.show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClassName(activity,
							"com.tech.bridgebetweencolleges.activity.LoginActivity");
					activity.startActivity(intent);
					activity.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});	
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * 父布局组件holder
	 */
	private class GroupViewHolder {
		private LinearLayout fatherlayout;
		private ImageView fatheriv;
		private TextView fathernametv;
		private TextView fathertimetv;
		private TextView bottomtv;
		private TextView replytv;
		private TextView praisetv;
		private TextView adopttv;
		private RelativeLayout adoptlayout;
		private TextView earliesttv;
		private Forum item;
	}
	
	/**
	 * 子布局组件holder
	 */
	private class ChildViewHolder {
		private TextView childnametv;
		private TextView childtimetv;
		private TextView childnumtv;
		private TextView childcontenttv;
		private ImageView childreiv;
		private ImageView childreivs;
		private TextView childreporttv;
		private TextView childreplytv;
	}
	
	private List<Forum> fatherlist;
	private String pid;
	/**
	 * These fields are reset at the start of each request, but the callbacks record their outcome
	 * in their own fields of the same names.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	private DisplayImageOptions options,option;
	/**
	 * istake is true when some entry in fatherlist is adopted. It and positionss are shared by all
	 * rows and rewritten on each group bind.
	 */
	private boolean istake = false;
	private String is_author;
	private int positionss;
	/**
	 * 点赞
	 */
	public void requsetPraiseObject(final String sid,final GroupViewHolder holder,final String praise) {
		// A background thread reads the login key into uid and queues an asynchronous GET through
		// xUtils. The praise request sends pid under the name aid, whereas the adopt request sends
		// it as pid. The result is handled in onFinished, after onSuccess or onError has recorded
		// it.
		new Thread() {
				public void run() {
					uid = BridgeApplication.getKey();
					hasError1 = false;
					lresult1 = null;
					String url = Bridge_URL.BASE_URL + "NewVerSelite/elitePraise.json";
					RequestParams params = new RequestParams(url);
					params.addQueryStringParameter("uid", uid);
					params.addQueryStringParameter("sid", sid);// 评论id
					params.addQueryStringParameter("aid", pid);
					x.http().get(params, new Callback.CommonCallback<String>() {
											// These fields shadow the adapter's hasError1 and
											// lresult1, so onFinished reads only this callback's
											// own outcome.
											private boolean hasError1 = false;
											private String lresult1 = null;
											@Override
											public void onSuccess(final String result) {
												lresult1 = result;
											}
											@Override
											public void onError(Throwable ex,boolean isOnCallback) {
												hasError1 = true;
											}
											@SuppressLint("ShowToast")
											@Override
											public void onFinished() {
												// A network error or a missing body shows the
												// generic failure toast; otherwise the body is
												// parsed against this row's holder.
												if (hasError1 || lresult1 == null) {
													Toast.makeText(mContext,StringUtils.getFailureString(),Toast.LENGTH_SHORT).show();
												} else {
													parsePraiseObject(lresult1,holder,praise);
												}
											}
											@Override
											public void onCancelled(Callback.CancelledException cex) {
												
											}
										});
				}
			}.start();
	}
	
	/**
	 * 解析点赞数据
	 */
	@SuppressLint("ShowToast")
	public void parsePraiseObject(String content,GroupViewHolder holder,String praise) {
		// The response is a JSON object with a boolean "error" and a message "main". The message
		// is toasted whether or not the praise succeeded. A missing key raises JSONException,
		// which is printed and leaves the row unchanged.
		try {
			JSONObject object = new JSONObject(content);
			boolean error = object.getBoolean("error");// 是否出错
			String msg = object.getString("main");// 信息反馈
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			if(!error) {
				// Worked example: a captured praise of "4" shows "赞5" and stores "5" on the Forum
				// item; an empty, null or "null" value counts as 0 and gives "赞1". The stored
				// value is what the next bind displays.
				if("".equals(praise) || "null".equals(praise)|| praise == null){
					praise = "0";
				}
				holder.praisetv.setText("赞" + (Integer.parseInt(praise) + 1));
				holder.item.setZan(String.valueOf(Integer.parseInt(praise) + 1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 采纳
	 */
	public void requsetAdoptObject(final String sid,final GroupViewHolder holder) {
		// Follows the same flow as the praise request but targets the pickup endpoint, carrying
		// uid, the entry id sid and the post id pid.
		new Thread() {
				public void run() {
					uid = BridgeApplication.getKey();
					hasError2 = false;
					lresult2 = null;
					String url = Bridge_URL.BASE_URL + "NewVerSelite/elitePickup.json";
					RequestParams params = new RequestParams(url);
					params.addQueryStringParameter("uid", uid);
					params.addQueryStringParameter("sid", sid);//评论id
					params.addQueryStringParameter("pid", pid);
					x.http().get(params, new Callback.CommonCallback<String>() {
										// These fields shadow the adapter's hasError2 and
										// lresult2, in the same way as in the praise callback.
										private boolean hasError2 = false;
										private String lresult2 = null;
										@Override
										public void onSuccess(final String result) {
											lresult2 = result;
										}
										@Override
										public void onError(Throwable ex,boolean isOnCallback) {
											hasError2 = true;
										}
										@SuppressLint("ShowToast")
										@Override
										public void onFinished() {
											// A network error or a missing body shows the failure
											// toast; otherwise the body is parsed against the
											// adopted row's holder.
											if (hasError2 || lresult2 == null) {
												Toast.makeText(mContext,StringUtils.getFailureString(),Toast.LENGTH_SHORT).show();
											} else {
												parseAdoptObject(lresult2,holder);
											}
										}
										@Override
										public void onCancelled(Callback.CancelledException cex) {
											
										}
									});
				}
			}.start();
	}
	
	/**
	 * 解析采纳数据
	 */
	@SuppressLint("ShowToast")
	public void parseAdoptObject(String content,GroupViewHolder holder) {
		// "main" is read before "error", so a response lacking "main" raises JSONException before
		// any toast appears. On success, the row switches to the adopted look at once, before the
		// rebind.
		try {
			JSONObject object = new JSONObject(content);
			String msg = object.getString("main");// 信息反馈
			boolean error = object.getBoolean("error");// 是否出错
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			if(!error) {
				holder.adoptlayout.setVisibility(View.VISIBLE);
				holder.adopttv.setText("已采纳");
				holder.adopttv.setTextColor(mContext.getResources().getColor(R.color.companyhosttv_p));
				// This rebinds every group from fatherlist, and getGroupView rebuilds each row's
				// adopt state from its is_take value, so the row's item is marked first.
				holder.item.setIs_take("1");
				notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean ReplyDialog = false;
	/**
	 * textviewstr and imgpathstr are scratch fields, reused by every segment of every group bind.
	 */
	private String textviewstr;
	private String imgpathstr;

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * The static list records every URI shown so far in the process, so the 500 ms fade runs
		 * only the first time a given image URI is displayed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
			// A content image that fails to load hides its view, leaving only the surrounding
			// text.
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setVisibility(View.GONE);
		}
	}

	private static class AnimateFirstDisplayListene extends
			SimpleImageLoadingListener {
		/**
		 * This is a separate static list, so avatar URIs are tracked apart from content images.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
			// An avatar that fails to load falls back to the videos_defaulthost background rather
			// than being hidden.
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView) view).setBackgroundResource(R.drawable.videos_defaulthost);
		}
	}
}
