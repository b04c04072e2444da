/*
 * Runs the screen where a user applies to join as a teacher, switching between an editable
 * application form and a read-only progress view. requestObject fetches the user's current record
 * on a background thread, and parseObject either pre-fills the form and the grid of teacher types,
 * or shows the progress steps selected by the server's pass value. Picker activities return birth
 * date, education, experience and area through onActivityResult into shared fields. onClick
 * validates every field before requestSaveObject submits them, and parseSaveObject then switches
 * to the progress view.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Forum;
import com.tech.bridgebetweencolleges.mywidget.GridViewForScrollView;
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

public class EliteCircleTeacherEnterActivity extends Activity implements View.OnClickListener{

	private ImageView backiv,saveiv;
	private EditText nameet,careeret,phoneet,emailet;
	private TextView agetv,sextv,educationtv,experiencetv,havetv,nohavetv,areatv;
	private TextView showtv,nodatetv;
	private GridViewForScrollView gridview;
	private List<Forum> list;
	/**
	 * goodatid holds the id of the tapped teacher type, and hw holds "1" or "0" from the two label
	 * buttons; both stay null until the user picks, which the save check relies on.
	 */
	private String goodatid,hw;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each picker
	 * needs its own distinct value.
	 */
	public static final int TIME=12345;
	/**
	 * Values returned by the pickers; time, edid and eid are read from these fields when the form
	 * is submitted.
	 */
	private String time,edid,eid;
	public static final int Education = 12346;
	public static final int Experience = 12347;
	public static final int AREA = 12348;
	/**
	 * The display texts set the picker labels, while areaid is what is sent as the ad parameter.
	 */
	private String  edresult,eresult,area,areaid;
	private GoodAtAdapter adapter;
	private ScrollView sv;
	
	private String uid;
	private ToastUtils toast;
	
	private RelativeLayout resultlayout;
	private RelativeLayout layout1,layout2,layout3;
	private TextView timetv1,timetv2,timetv3,titletv3,contenttv3;
	
	/**
	 * pass goes out as a query parameter on every load: null on the first load, then the server's
	 * main.pass value, and "0" after a reapply tap. The time fields hold the three step timestamps
	 * shown in the result view.
	 */
	private String pass,time1,time2,time3;
	private TextView againapplytv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elitecircleteacherenter);
		
		initView();
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the selected type id for submission and stores the position in pp so the
				// adapter can redraw the highlight on the tapped cell.
				goodatid=list.get(position).getId();
				pp=position;
				adapter.notifyDataSetChanged();
			}
		});
		
		
	}
	
	public void initView(){
		
		toast=new ToastUtils(this);
		
		backiv=(ImageView) findViewById(R.id.activity_elitecircleteacherenter_back);
		backiv.setOnClickListener(this);
		
		saveiv=(ImageView) findViewById(R.id.ctivity_elitecircleteacherenter_saveiv);
		saveiv.setOnClickListener(this);
		
		sv=(ScrollView) findViewById(R.id.activity_elitecircleteacherenter_scrollview);
		
		nameet=(EditText) findViewById(R.id.activity_elitecircleteacherenter_nameet);
		
		sextv=(TextView) findViewById(R.id.activity_elitecircleteacherenter_sextv);
		sextv.setOnClickListener(this);
		
		agetv=(TextView) findViewById(R.id.activity_elitecircleteacherenter_agetv);
		agetv.setOnClickListener(this);
		
		educationtv=(TextView) findViewById(R.id.activity_elitecircleteacherenter_educationtv);
		educationtv.setOnClickListener(this);
		
		experiencetv=(TextView) findViewById(R.id.activity_elitecircleteacherenter_experiencetv);
		experiencetv.setOnClickListener(this);
		
		careeret=(EditText) findViewById(R.id.activity_elitecircleteacherenter_careeret);
		
		havetv=(TextView) findViewById(R.id.activity_elitecircleteacherenter_havelabeltv);
		nohavetv=(TextView) findViewById(R.id.activity_elitecircleteacherenter_nohavelabeltv);
		havetv.setOnClickListener(this);
		nohavetv.setOnClickListener(this);
		
		phoneet=(EditText) findViewById(R.id.activity_elitecircleteacherenter_phoneet);
		
		emailet=(EditText) findViewById(R.id.activity_elitecircleteacherenter_emailet);
		
		areatv=(TextView) findViewById(R.id.activity_elitecircleteacherenter_areatv);
		areatv.setOnClickListener(this);
		
		gridview=(GridViewForScrollView) findViewById(R.id.activity_elitecircle_gridview);
		list=new ArrayList<Forum>();
		nodatetv=(TextView) findViewById(R.id.activity_elitecircle_recommendednodatetv);
		showtv=(TextView) findViewById(R.id.activity_elitecircleteacherenter_showgoodattv);
		
		//结果界面
		resultlayout=(RelativeLayout) findViewById(R.id.activity_elitecircleteacherenterresultlayout);
		
		layout1=(RelativeLayout) findViewById(R.id.activity_elitecircleteacherenterresult_layout1);
		layout2=(RelativeLayout) findViewById(R.id.activity_elitecircleteacherenterresult_layout2);
		layout3=(RelativeLayout) findViewById(R.id.activity_elitecircleteacherenterresult_layout3);
		timetv1=(TextView) findViewById(R.id.activity_friendchat_listview_item_timetv);
		timetv2=(TextView) findViewById(R.id.activity_friendchat_listview_item_timetvs);
		timetv3=(TextView) findViewById(R.id.activity_friendchat_listview_item_timetvss);
		contenttv3=(TextView) findViewById(R.id.activity_friendchat_listview_item_contexttvss);
		titletv3=(TextView) findViewById(R.id.activity_friendchat_listview_item_titletvss);
		
		againapplytv=(TextView) findViewById(R.id.activity_elitecircleteacherenter_againapplytv);
		againapplytv.setOnClickListener(this);
		
		// Runs last, so every view field is assigned before a response can reach parseObject.
		requestObject();
	}
	
	/**
	 * Shared with requestObject's callback; the save request's callback declares its own fields of
	 * the same names.
	 */
	private String lresult1 = null,lresult2 = null;
	private boolean hasError1 = false,hasError2 = false;
	
	public void requestObject(){
		//发网络请求
		new Thread(){

			@Override
			public void run() {
				uid=BridgeApplication.getKey();
				
				String urlsss=Bridge_URL.BASE_URL+"NewVerUcenter/applyMaster.json";
				RequestParams params=new RequestParams(urlsss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("pass", pass);
				// Reset before each request so that an earlier failure or result cannot carry over
				// into this one.
				hasError1 = false;
				lresult1 = null;
				x.http().get(params, new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						lresult1 = result;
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
						// onFinished follows success, error and cancellation. A cancelled request
						// leaves lresult1 null and hasError1 false, so it also ends in the failure
						// toast.
						if (!hasError1 && lresult1 != null) {
							// 成功获取数据
							parseObject(lresult1);
						}else{
							toast.showToast(StringUtils.getFailureString());
						}
						
					}
				});
				
			}
			
		}.start();
	}
	
	public void parseObject(String context){
		
		// Clears the list so that reloading after a reapply does not add the types a second time.
		list.removeAll(list);
		
		JSONObject object=null;
		
		// error starts false, so if the body fails to parse before the flag is read, the form
		// branch below runs with an empty list and shows the empty-types text.
		boolean error=false;
		
		try {
			
			object=new JSONObject(context);
			
			error=object.getBoolean("error");
			
			// An error flag of false means form mode: show the form, hide the result view, and
			// fill name, sex, phone and mail from infos.
			if(!error){
				
				saveiv.setVisibility(View.VISIBLE);
				sv.setVisibility(View.VISIBLE);
				resultlayout.setVisibility(View.GONE);
				
				JSONObject obs=object.getJSONObject("infos");
				
				nameet.setText(obs.getString("real_name"));
				
				String sex=obs.getString("sex");
				// Sex "1" shows 男 and "2" shows 女; any other value leaves the label as it was.
				if("1".equals(sex)){
					sextv.setText("男");
				}
				if("2".equals(sex)){
					sextv.setText("女");
				}
				
				phoneet.setText(obs.getString("mobile_phone"));
				
				emailet.setText(obs.getString("mail"));
				
				
				// Each entry of types supplies id and value, which become one Forum item in the
				// grid.
				JSONArray array=object.getJSONArray("types");
				
				for(int i=0;i<array.length();i++){
					
					JSONObject ob=(JSONObject) array.opt(i);
					
					Forum f=new Forum();
					
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("value"));
					
					list.add(f);
				}
				
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(!error){
			
			// A new adapter is built on every load, sharing the same list instance as the
			// activity.
			if(list.size()>0){
				gridview.setVisibility(View.VISIBLE);
				showtv.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				
				adapter=new GoodAtAdapter(this, list);
				gridview.setAdapter(adapter);
			}else{
				
				gridview.setVisibility(View.GONE);
				showtv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("讲师类型数据暂为空");
				
			}
			
			
		}else{
			
			try {
				
				// An error flag of true sends the screen to the result view only when status is
				// also true; if status is false, nothing is changed.
				boolean status=object.getBoolean("status");
				
				if(status){
					
					saveiv.setVisibility(View.GONE);
					
					sv.setVisibility(View.GONE);
					
					resultlayout.setVisibility(View.VISIBLE);
					
					JSONObject obss=object.getJSONObject("main");
					
					
					// The pass code chooses how many steps are shown: "1" shows one, "2" shows
					// two, and "0" and "3" show all three.
					pass=obss.getString("pass");
					time1=obss.getString("c_time");
					time2=obss.getString("u_time");
					time3=obss.getString("f_time");
					
					// For "0" all three steps appear, the third with a not-passed message, and the
					// reapply button is the only way back to the form.
					if("0".equals(pass)){
						
						layout1.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.VISIBLE);
						layout3.setVisibility(View.VISIBLE);
						
						// An empty string, the literal text "null" or null all show as blank
						// instead of being printed.
						if("".equals(time1)||"null".equals(time1)||time1==null){
							timetv1.setText("");
						}else{
							timetv1.setText(time1);
						}
						if("".equals(time2)||"null".equals(time2)||time2==null){
							timetv2.setText("");
						}else{
							timetv2.setText(time2);
						}
						if("".equals(time3)||"null".equals(time3)||time3==null){
							timetv3.setText("");
						}else{
							timetv3.setText(time3);
						}
						
						contenttv3.setText("抱歉，您未能通过审核");
						titletv3.setText("您提供的材料与申请类别不符");
						
						againapplytv.setVisibility(View.VISIBLE);
						
					}
					
					// For "1" only the first step and its time are visible.
					if("1".equals(pass)){
						
						layout1.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						layout3.setVisibility(View.GONE);
						
						if("".equals(time1)||"null".equals(time1)||time1==null){
							timetv1.setText("");
						}else{
							timetv1.setText(time1);
						}
						
						againapplytv.setVisibility(View.GONE);
					}
					
					// For "2" the first two steps are visible, and the third stays hidden.
					if("2".equals(pass)){
						layout1.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.VISIBLE);
						layout3.setVisibility(View.GONE);
						
						
						if("".equals(time1)||"null".equals(time1)||time1==null){
							timetv1.setText("");
						}else{
							timetv1.setText(time1);
						}
						if("".equals(time2)||"null".equals(time2)||time2==null){
							timetv2.setText("");
						}else{
							timetv2.setText(time2);
						}
						
						againapplytv.setVisibility(View.GONE);
					}
					
					// For "3" all three steps appear with their times, but without the not-passed
					// text or the reapply button.
					if("3".equals(pass)){
						layout1.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.VISIBLE);
						layout3.setVisibility(View.VISIBLE);
						
						if("".equals(time1)||"null".equals(time1)||time1==null){
							timetv1.setText("");
						}else{
							timetv1.setText(time1);
						}
						if("".equals(time2)||"null".equals(time2)||time2==null){
							timetv2.setText("");
						}else{
							timetv2.setText(time2);
						}
						if("".equals(time3)||"null".equals(time3)||time3==null){
							timetv3.setText("");
						}else{
							timetv3.setText(time3);
						}
						
						againapplytv.setVisibility(View.GONE);
					}
					
					
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Only the typed fields arrive as arguments; birth, deg, wl and ad are read from the fields
	 * filled by onActivityResult when the thread runs.
	 */
	public void requestSaveObject(final String name,final String sex,final String cr,final String type,final String hw,final String cp,final String mail){
		//发网络请求
		new Thread(){

			@Override
			public void run() {
				uid=BridgeApplication.getKey();
				String urlsss=Bridge_URL.BASE_URL+"NewVerUcenter/submitRequest.json";
				RequestParams params=new RequestParams(urlsss);
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("name", name);
				params.addQueryStringParameter("sex", sex);
				params.addQueryStringParameter("birth", time);
				params.addQueryStringParameter("deg", edid);
				params.addQueryStringParameter("wl", eid);
				params.addQueryStringParameter("cr", cr);
				params.addQueryStringParameter("type", type);
				params.addQueryStringParameter("hw",hw);
				params.addQueryStringParameter("cp", cp);
				params.addQueryStringParameter("mail", mail);
				params.addQueryStringParameter("ad", areaid);
				hasError2 = false;
				lresult2 = null;
				x.http().get(params, new Callback.CommonCallback<String>() {

					// These fields shadow the outer lresult2 and hasError2, so onFinished reads
					// only values set by this callback and the reset above does not affect the
					// outcome.
					private String lresult2 = null;
					private boolean hasError2 = false;

					@Override
					public void onSuccess(String result) {
						lresult2 = result;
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
						// Re-enables the save button disabled in onClick, whatever the outcome, so
						// the user can retry.
						saveiv.setEnabled(true);
						if (!hasError2 && lresult2 != null) {
							// 成功获取数据
							parseSaveObject(lresult2);
						}else{
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
				
			}
			
		}.start();
	}
	
	/**
	 * Turns the submit response into the result view. A parse failure counts as an error, and an
	 * error shows no message here.
	 */
	public void parseSaveObject(String context){
		
		JSONObject object=null;
		
		boolean error=false;
		
		String timess="";
		
		try {
			object=new JSONObject(context);
			
			error=object.getBoolean("error");
			
			// optString returns an empty string instead of throwing when time is missing, so a
			// missing time only blanks the label.
			timess=object.optString("time");
			
		} catch (JSONException e) {

			error=true;
			e.printStackTrace();
		}
		
		// On success the view shows just the first step, stamped with the time the server
		// returned.
		if(!error){
			
			toast.showToast("申请成功");

			sv.setVisibility(View.GONE);
			saveiv.setVisibility(View.GONE);
			
			resultlayout.setVisibility(View.VISIBLE);
			
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			if("".equals(timess)||"null".equals(timess)||timess==null){
				timetv1.setText("");
			}else{
				timetv1.setText(timess);
			}
			againapplytv.setVisibility(View.GONE);
			
		}
		
		
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.activity_elitecircleteacherenter_back:
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
			break;
		case R.id.ctivity_elitecircleteacherenter_saveiv:
			
			//姓名
			String names=StringUtils.removeSpaceEditText(nameet.getText().toString());
			names = names.replace("\n", "");
			boolean flagname=!TextUtils.isEmpty(nameet.getText())&&names.length()>0;
			
			//性别
			boolean flagsex=!"".equals(sextv.getText().toString())&&!"null".equals(sextv.getText().toString())&&sextv.getText().toString()!=null;
			
			//时间
			boolean flagage=!"点击选择出生年月".equals(agetv.getText().toString());
			
			//最高学历
			boolean flaged=!"点击选择最高学历".equals(educationtv.getText().toString());
			
			//工作年限
			boolean flageduer=!"点击选择工作年限".equals(experiencetv.getText().toString());
			
			//简介
			String career=StringUtils.removeSpaceEditText(careeret.getText().toString());
			career = career.replace("\n", "");
			boolean flagcareer=!TextUtils.isEmpty(careeret.getText())&&career.length()>0;
			
			//擅长
			boolean flagtype=!"".equals(goodatid)&&!"null".equals(goodatid)&&goodatid!=null;
			
			//有无标签
			boolean flaghas=!"".equals(hw)&&!"null".equals(hw)&&hw!=null;
			
			//手机
			String phones=StringUtils.removeSpaceEditText(phoneet.getText().toString());
			phones = phones.replace("\n", "");
			boolean flagphone=!TextUtils.isEmpty(phoneet.getText())&&phones.length()>0;
			
			//邮箱
			String emails=StringUtils.removeSpaceEditText(emailet.getText().toString());
			emails = emails.replace("\n", "");
			boolean flagemail=!TextUtils.isEmpty(emailet.getText())&&emails.length()>0;
			
			//区域
			boolean flagarea=!"点击选择所在城市".equals(areatv.getText().toString());
			
			// The single & evaluates every flag, and all eleven must be true, or the generic
			// fill-in toast appears.
			if(flagname&flagsex&flagage&flaged&flageduer&flagcareer&flagtype&flaghas&flagphone&flagemail&flagarea){
				
				// Defaults to "1"; only the 女 label maps to "2".
				String sex="1";
				if("男".equals(sextv.getText().toString())){
					sex="1";
				}
				if("女".equals(sextv.getText().toString())){
					sex="2";
				}
				
				// The checks run in order email, then length of 11, then mobile format, and only
				// the first failure shows its toast.
				boolean isemail=StringUtils.isEmail(emails);
				if(isemail){
					
					if(phones.length()==11){
						
						boolean ismon=StringUtils.isMobileNO(phones);
						if(ismon){
							
							// Disabled before the request so repeated taps cannot send duplicates;
							// the callback's onFinished enables it again.
							saveiv.setEnabled(false);
							requestSaveObject(names,sex,career,goodatid,hw,phones,emails);
							
						}else{
							toast.showToast("手机号格式有误");
						}
						
					}else{
						toast.showToast("手机号长度必须为11位纯数字");
					}
					
				}else{
					toast.showToast("邮箱格式有误");
				}
				
			}else{
				toast.showToast("请填写完整信息");
			}
			
			break;
		case R.id.activity_elitecircleteacherenter_againapplytv:
			
			saveiv.setVisibility(View.VISIBLE);
			
			sv.setVisibility(View.VISIBLE);
			
			resultlayout.setVisibility(View.GONE);
			
			// Setting pass to "0" before reloading sends that value to the server with the next
			// request.
			pass="0";
			
			requestObject();
			
			break;
			
		case R.id.activity_elitecircleteacherenter_sextv:
			// The passed text becomes the dialog message, and each button writes its own label
			// into the sex field.
			showDialogs("选择性别");
			break;
			
		case R.id.activity_elitecircleteacherenter_agetv:
			Intent intent=new Intent(this, SelectTimeActivity.class);
			startActivityForResult(intent, TIME);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_elitecircleteacherenter_educationtv:
			Intent intents=new Intent(this, ResumeCreateEditorEducationActivity.class);
			startActivityForResult(intents, Education);
			overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		case R.id.activity_elitecircleteacherenter_experiencetv:
			Intent intentss=new Intent(this, ResumeCreateEditorExperienceActivity.class);
			startActivityForResult(intentss, Experience);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.activity_elitecircleteacherenter_havelabeltv:
			hw="1";
			havetv.setBackgroundResource(R.drawable.elitecircleenter_pbg);
			nohavetv.setBackgroundResource(R.drawable.elitecircleenter_dbg);
			break;
		case R.id.activity_elitecircleteacherenter_nohavelabeltv:
			hw="0";
			nohavetv.setBackgroundResource(R.drawable.elitecircleenter_pbg);
			havetv.setBackgroundResource(R.drawable.elitecircleenter_dbg);
			break;
		case R.id.activity_elitecircleteacherenter_areatv:
			
			Intent intentsss=new Intent(this, ResumeCreateEditorAreaActivity.class);
			startActivityForResult(intentsss, AREA);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

			break;
		default:
			break;
		}
		
	}
	
	
	public void showDialogs(String host){
		
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		
		    builder.setTitle("温馨提示");  
		    builder.setMessage(host);  
		    builder.setPositiveButton("男", new DialogInterface.OnClickListener() {  
		  
		      public void onClick(DialogInterface dialog, int which) {  
		    	  sextv.setText("男");
		    	  dialog.dismiss();
		      }  
		    });  
		    builder.setNegativeButton("女", new DialogInterface.OnClickListener() {  
		  
		      public void onClick(DialogInterface dialog, int which) {  
		        sextv.setText("女");
			    dialog.dismiss();
		      }  
		    });

		    Dialog noticeDialog = builder.create();
		    // Not cancelable, so back or an outside tap cannot dismiss it, and the user must pick
		    // one of the two buttons.
		    noticeDialog.setCancelable(false);
		    noticeDialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A null intent leaves every field unchanged; resultCode is not checked, so any returned
		// intent is read.
		if(data!=null){
			switch (requestCode) {
			case TIME:
				time = data.getStringExtra("time");
				// When the picker gives an empty or "null" value, the placeholder comes back so
				// the save check still treats the field as unset.
				if("".equals(time)||"null".equals(time)||time==null){
					agetv.setText("点击选择出生年月");
				}else{
					agetv.setText(time);
				}
				break;
			case Education:
				edresult = data.getStringExtra("edresult");
				edid=data.getStringExtra("edid");
				if("".equals(edresult)||"null".equals(edresult)||edresult==null){
					educationtv.setText("点击选择最高学历");
				}else{
					educationtv.setText(edresult);
				}
				break;
			case Experience:
				eresult = data.getStringExtra("eresult");
				eid=data.getStringExtra("eid");
				if("".equals(eresult)||"null".equals(eresult)||eresult==null){
					experiencetv.setText("点击选择工作年限");
				}else{
					experiencetv.setText(eresult);
				}
				break;
			case AREA:
				area = data.getStringExtra("area");
				areaid=data.getStringExtra("areaid");
				if("".equals(area)||"null".equals(area)||area==null){
					areatv.setText("点击选择所在城市");
				}else{
					areatv.setText(area);
				}
				break;
			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Position of the highlighted grid cell; -1 means none, so no cell is highlighted after a load
	 * until a tap.
	 */
	private int pp=-1;
	
	/**
	 * Grid adapter over the teacher types, reading pp from the enclosing activity to choose each
	 * cell's background.
	 */
	public class GoodAtAdapter extends BaseAdapter{

		private List<Forum> list;
		private Context context;
		
		public GoodAtAdapter(Context context,List<Forum> list){
			this.context=context;
			this.list=list;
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
			ViewHolder vh;
			
			// Reused views keep their holder in the tag, so findViewById runs only when a cell is
			// first inflated.
			if(convertView==null){
				convertView=View.inflate(context,R.layout.elitecircleenter_listviewitem, null);
				vh=new ViewHolder();
				vh.titletv=(TextView) convertView.findViewById(R.id.elitecircleenter_listviewitem_titletv);
				
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			
			
			// Every cell's background is set on each bind, because a recycled view may still carry
			// the highlight from an earlier position.
			if(pp==position){
				vh.titletv.setBackgroundResource(R.drawable.elitecircleenter_pbg);
			}else{
				vh.titletv.setBackgroundResource(R.drawable.elitecircleenter_dbg);
			}
			
			
			vh.titletv.setText(list.get(position).getTitle());
			
			return convertView;
		}
		
		
	}
	
	/**
	 * Caches the title view of one grid cell.
	 */
	public static class ViewHolder{
		private TextView titletv;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same exit animation as the back icon; every key, back
		// included, returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(0,R.anim.activity_right_open);
			break;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library records the time spent on this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
