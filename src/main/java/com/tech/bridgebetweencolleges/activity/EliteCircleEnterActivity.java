/*
 * Runs the elite-circle application screen. On start it asks the server for the user's application
 * state. It then either fills an editable form, including a grid of specialty groups, or shows a
 * result timeline of up to three stages. Birth date, education, experience and city come back from
 * picker activities through onActivityResult and sit in fields until requestSaveObject sends them.
 * Saving checks every field on the device, disables the save icon and sends one GET request;
 * parseSaveObject then switches to the result view. The grid adapter and the item click listener
 * share the selected index pp.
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

/**
 * 精英圈申请界面
 *
 */
public class EliteCircleEnterActivity extends Activity implements View.OnClickListener{
	private ImageView backiv,saveiv;
	private ScrollView sv;
	/**
	 * Read again from BridgeApplication.getKey() at the start of each request thread, so each
	 * request carries the current key.
	 */
	private String uid;
	private ToastUtils toast;
	private EditText nameet;
	private TextView sextv;
	private TextView agetv;
	/**
	 * Birth date string from SelectTimeActivity; shown in agetv and sent as the "birth" parameter
	 * on save.
	 */
	private String time;
	/**
	 * Request codes for the four picker activities; onActivityResult switches on them, so each
	 * value must stay distinct.
	 */
	public static final int TIME=12345;
	public static final int Education=12346;
	public static final int Experience=12347;
	public static final int AREA=12348;
	private TextView educationtv;
	private TextView experiencetv;
	private EditText careeret;
	private EditText labelet;
	private EditText phoneet;
	private EditText emailet;
	private TextView areatv;
	private String edresult;
	/**
	 * Education id sent as "deg"; edresult is only the label shown in educationtv.
	 */
	private String edid;
	/**
	 * Work-experience id sent as "wl"; eresult is the matching label.
	 */
	private String eid;
	private String eresult;
	private String area;
	/**
	 * City id sent as "ad"; area is the label shown in areatv.
	 */
	private String areaid;
	private GridViewForScrollView gridview;
	/**
	 * Specialty groups from the last load; parseObject clears and refills it, and each
	 * GoodAtAdapter is given this same list reference.
	 */
	private List<Forum> list;
	private GoodAtAdapter adapter;
	private TextView nodatetv;
	/**
	 * Position of the tapped grid cell, or -1 for none; getView highlights the row whose position
	 * equals it.
	 */
	private int pp=-1;
	private TextView showtv;
	private RelativeLayout resultlayout;
	private RelativeLayout layout1,layout2,layout3;
	private TextView timetv1,timetv2,timetv3;
	private TextView contenttv3,titletv3;
	private TextView againapplytv;
	/**
	 * Review state read from the server's "is_real" and sent back as "real" on each load; the
	 * reapply link sets it to "0".
	 */
	private String real;
	/**
	 * onSuccess and onError record the load request's outcome here, and onFinished reads it once.
	 */
	private boolean hasError1 = false;
	
	private boolean hasError2 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	/**
	 * Id of the tapped specialty; it stays null until a cell is tapped, so b77 is false and saving
	 * is refused.
	 */
	private String goodatid;
	/**
	 * Stage timestamps taken from "c_time", "u_time" and "f_time" of the "main" object.
	 */
	private String time1;
	private String time2;
	private String time3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elitecircleenter);
		initView();
		// The click stores both the group id for saving and the position for highlighting;
		// notifyDataSetChanged makes getView repaint every row against the new pp.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				goodatid=list.get(arg2).getId();
				pp=arg2;
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Binds every view and registers click handlers, then starts the first load.
	 */
	public void initView(){
		toast=new ToastUtils(EliteCircleEnterActivity.this);
		backiv=(ImageView) findViewById(R.id.activity_elitecircleenter_back);
		backiv.setOnClickListener(this);
		saveiv=(ImageView) findViewById(R.id.activity_elitecircleenter_saveiv);
		saveiv.setOnClickListener(this);
		sv=(ScrollView) findViewById(R.id.activity_elitecircleenter_scrollview);
		nameet=(EditText) findViewById(R.id.activity_elitecircleenter_nameet);
		sextv=(TextView) findViewById(R.id.activity_elitecircleenter_sextv);
		sextv.setOnClickListener(this);
		agetv=(TextView) findViewById(R.id.activity_elitecircleenter_agetv);
		agetv.setOnClickListener(this);
		educationtv=(TextView) findViewById(R.id.activity_elitecircleenter_educationtv);
		educationtv.setOnClickListener(this);
		experiencetv=(TextView) findViewById(R.id.activity_elitecircleenter_experiencetv);
		experiencetv.setOnClickListener(this);
		careeret=(EditText) findViewById(R.id.activity_elitecircleenter_careeret);
		labelet=(EditText) findViewById(R.id.activity_elitecircleenter_labelet);
		phoneet=(EditText) findViewById(R.id.activity_elitecircleenter_phoneet);
		emailet=(EditText) findViewById(R.id.activity_elitecircleenter_emailet);
		areatv=(TextView) findViewById(R.id.activity_elitecircleenter_areatv);
		areatv.setOnClickListener(this);
		gridview=(GridViewForScrollView) findViewById(R.id.activity_elitecircle_gridview);
		list=new ArrayList<>();
		nodatetv=(TextView) findViewById(R.id.activity_elitecircle_recommendednodatetv);
		showtv=(TextView) findViewById(R.id.activity_elitecircleenter_showgoodattv);
		resultlayout=(RelativeLayout) findViewById(R.id.activity_elitecircleenterresultlayout);
		layout1=(RelativeLayout) findViewById(R.id.activity_elitecircleenterresult_layout1);
		layout2=(RelativeLayout) findViewById(R.id.activity_elitecircleenterresult_layout2);
		layout3=(RelativeLayout) findViewById(R.id.activity_elitecircleenterresult_layout3);
		timetv1=(TextView) findViewById(R.id.activity_friendchat_listview_item_timetv);
		timetv2=(TextView) findViewById(R.id.activity_friendchat_listview_item_timetvs);
		timetv3=(TextView) findViewById(R.id.activity_friendchat_listview_item_timetvss);
		contenttv3=(TextView) findViewById(R.id.activity_friendchat_listview_item_contexttvss);
		titletv3=(TextView) findViewById(R.id.activity_friendchat_listview_item_titletvss);
		againapplytv=(TextView) findViewById(R.id.activity_elitecircleenter_againapplytv);
		againapplytv.setOnClickListener(this);
		// Called last because parseObject writes to views that must already be bound.
		requestObject();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		//返回
		case R.id.activity_elitecircleenter_back:
			// Back icon: closes the screen with the same exit animation that onKeyDown uses for
			// the hardware back key.
			this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			break;
		//保存提交
		case R.id.activity_elitecircleenter_saveiv:
			// A text field counts as filled only if something remains after removeSpaceEditText
			// and newline removal; for example "  \n " leaves "", so b11 is false.
			String names=StringUtils.removeSpaceEditText(nameet.getText().toString());
			names=names.replace("\n", "");
			boolean b11=false;
			if(!TextUtils.isEmpty(nameet.getText())&&(names.length()>0)) {  
			  b11=true;  
			}
			boolean b22=false;
			// The sex label is empty until the dialog sets one of its two labels.
			if(!"".equals(sextv.getText().toString())&&!"null".equals(sextv.getText().toString())&&sextv.getText().toString()!=null) {  
			  b22=true;  
			}
			boolean b33=false;
			// Picker fields count as filled when their text differs from the placeholder prompt;
			// onActivityResult restores that prompt when a picker returns an empty label.
			if(!"点击选择出生年月".equals(agetv.getText().toString())) {  
			  b33=true;  
			} 
			boolean b44=false;
			if(!"点击选择最高学历".equals(educationtv.getText().toString())) {  
			  b44=true;  
			} 
			boolean b55=false;
			if(!"点击选择工作年限".equals(experiencetv.getText().toString())) { 
			  b55=true;  
			}
			String career=StringUtils.removeSpaceEditText(careeret.getText().toString());
			career=career.replace("\n", "");
			boolean b66=false;
			if(!TextUtils.isEmpty(careeret.getText())&&(career.length()>0)) {  
			  b66=true;  
			}
			boolean b77=false;
			// A specialty is required; goodatid is set only by the grid click listener.
			if(!"".equals(goodatid)&&!"null".equals(goodatid)&&goodatid!=null) {  
			  b77=true;  
			} 
			String label=StringUtils.removeSpaceEditText(labelet.getText().toString());
			label=label.replace("\n", "");
			boolean b88=false;
			if(!TextUtils.isEmpty(labelet.getText())&&(label.length()>0)) {  
			  b88=true;  
			}
			String phones=StringUtils.removeSpaceEditText(phoneet.getText().toString());
			phones=phones.replace("\n", "");
			boolean b99=false;
			if(!TextUtils.isEmpty(phoneet.getText())&&(phones.length()>0)) {  
			  b99=true;  
			}

			String emails=StringUtils.removeSpaceEditText(emailet.getText().toString());
			emails=emails.replace("\n", "");
			boolean b10=false;
			if(!TextUtils.isEmpty(emailet.getText())&&(emails.length()>0)) {  
			  b10=true;  
			}
			boolean b111=false;
			if(!"点击选择所在城市".equals(areatv.getText().toString())) {  
			  b111=true;  
			}
			// Starts at "1" and becomes "2" only when the label shows the second dialog option.
			String sex="1";
			// The single & evaluates all eleven flags; submission goes ahead only if every one is
			// true, and otherwise one generic toast is shown.
			if(b11&b22&b33&b44&b55&b66&b77&b88&b99&b10&b111){
				if("男".equals(sextv.getText().toString())){
					sex="1";
				}
				if("女".equals(sextv.getText().toString())){
					sex="2";
				}
				// Checks run in order: email format, then phone length, then phone pattern, and
				// the first failure toasts and stops. For example "1380013800" has 10 characters
				// and gets the length message.
				boolean b=StringUtils.isEmail(emails);
				if(b){
					if(phones.length()==11){
						boolean b1=StringUtils.isMobileNO(phones);
						if(b1){
							// Disabled before sending so repeat taps cannot start a second
							// submission; onFinished in requestSaveObject enables it again.
							saveiv.setEnabled(false);
							requestSaveObject(names, sex, career, goodatid, label, phones, emails);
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
		//再次申请
		case R.id.activity_elitecircleenter_againapplytv:
			// Reapply shows the form again and reloads it with real set to "0".
			saveiv.setVisibility(View.VISIBLE);
			sv.setVisibility(View.VISIBLE);
			resultlayout.setVisibility(View.GONE);
			real="0";
			requestObject();
			break;
		//选择性别
		case R.id.activity_elitecircleenter_sextv:
			showDialogs("选择性别");
			break;
		//选择年龄
		case R.id.activity_elitecircleenter_agetv:
			// Each picker opens for a result under its own request code, which onActivityResult
			// uses to decide which field to fill.
			Intent intent=new Intent(EliteCircleEnterActivity.this,SelectTimeActivity.class);
			startActivityForResult(intent, TIME);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		//选择教育
		case R.id.activity_elitecircleenter_educationtv:
			Intent intents=new Intent(EliteCircleEnterActivity.this,ResumeCreateEditorEducationActivity.class);
			startActivityForResult(intents, Education);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		//选择工作经验
		case R.id.activity_elitecircleenter_experiencetv:
			Intent intentss=new Intent(EliteCircleEnterActivity.this,ResumeCreateEditorExperienceActivity.class);
			startActivityForResult(intentss, Experience);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		//选择所在城市
		case R.id.activity_elitecircleenter_areatv:
			Intent intentsss=new Intent(EliteCircleEnterActivity.this,ResumeCreateEditorAreaActivity.class);
			startActivityForResult(intentsss, AREA);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		default:
			break;
		}
		
	}
	/**
	 * 对话框
	 */
	public	void showDialogs(String msg){

        // Builds a non-cancelable two-button dialog. msg only sets the message text; the buttons
        // always write one of the two sex labels into sextv.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("温馨提示");

        builder.setMessage(msg);

        builder.setPositiveButton("男", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
            	sextv.setText("男");
                dialog.dismiss();

            }

        });

        builder.setNegativeButton("女", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
            	sextv.setText("女");
              dialog.dismiss();
  
            }

        });

        Dialog noticeDialog = builder.create();
        // Not cancelable, so the dialog can only be closed by choosing one of the two buttons.
        noticeDialog.setCancelable(false);
        noticeDialog.show();

	}
	/**
	 * 请求数据
	 */
	public void requestObject(){
		
		// A new thread builds the request; x.http().get is asynchronous, so the callbacks run
		// later and the thread returns at once.
		new Thread(){
			public void run() {
				uid=BridgeApplication.getKey();
				String urlsss=Bridge_URL.BASE_URL+"NewVerSelite/joinElite.json";
				RequestParams params=new RequestParams(urlsss);
				
				params.addQueryStringParameter("uid",uid);
				// Sends the review state held in real; reapply sets it to "0" before calling here.
				params.addQueryStringParameter("real", real);
				
				// 每次请求前清除上次的结果
				hasError1 = false;
				lresult1 = null;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult1 = result;
					}
					
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError1 = true;
					}
					
					@Override
					public void onCancelled(Callback.CancelledException arg0) {
						
					}
					
					@Override
					public void onFinished() {
						// onFinished follows success, error or cancellation; a cancelled call
						// leaves lresult1 null and so takes the failure toast.
						if (!hasError1&&lresult1!=null){
							parseObject(lresult1);
						}else{
							toast.showToast(StringUtils.getFailureString());
						}
						
					}
				});
			}
			
		}.start();
	}
	/**
	 * 解析构建数据
	 */
	public void parseObject(String context){
		// Empties the shared list before refilling it, so repeated loads do not stack duplicate
		// groups.
		list.removeAll(list);
		JSONObject object=null;
		// Defaults to false. If the reply is not valid JSON, the exception leaves error false and
		// list empty, so the "no specialty data" text is shown.
		boolean error=false;
		try {
			object=new JSONObject(context);
			error=object.getBoolean("error");
			// error false means the form should be shown: it is filled from "infos" and the groups
			// come from "types".
			if(!error){
				saveiv.setVisibility(View.VISIBLE);
				sv.setVisibility(View.VISIBLE);
				resultlayout.setVisibility(View.GONE);
				JSONObject obs=object.getJSONObject("infos");
				nameet.setText(obs.getString("real_name"));
				String sex=obs.getString("sex");
				// Sex code "1" or "2" maps to the two labels; any other code leaves the label as
				// it was.
				if("1".equals(sex)){
					sextv.setText("男");
				}
				if("2".equals(sex)){
					sextv.setText("女");
				}
				phoneet.setText(obs.getString("mobile_phone"));
				emailet.setText(obs.getString("mail"));

				JSONArray array=object.getJSONArray("types");
				for(int i=0;i<array.length();i++){
					// Each entry in "types" becomes a Forum holding its "id" and "group_name".
					JSONObject ob=(JSONObject) array.opt(i);
					Forum f=new Forum();
					f.setId(ob.getString("id"));
					f.setTitle(ob.getString("group_name"));
					list.add(f);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if(!error){
			if(list.size()>0){
				gridview.setVisibility(View.VISIBLE);
				showtv.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				// A new adapter is made on every load and bound to the freshly filled list.
				adapter=new GoodAtAdapter(EliteCircleEnterActivity.this, list);
				gridview.setAdapter(adapter);
			}else{
				gridview.setVisibility(View.GONE);
				showtv.setVisibility(View.GONE);
				nodatetv.setVisibility(View.VISIBLE);
				nodatetv.setText("擅长领域数据暂为空");
			}
		}else{
			try {
				// Reached only when "error" was read as true, so object is non-null here; "status"
				// true switches to the result timeline.
				if(object.getBoolean("status")){
					saveiv.setVisibility(View.GONE);
					sv.setVisibility(View.GONE);
					resultlayout.setVisibility(View.VISIBLE);
					JSONObject obss=object.getJSONObject("main");
					real=obss.getString("is_real");
					time1=obss.getString("c_time");
					time2=obss.getString("u_time");
					time3=obss.getString("f_time");
					// "is_real" sets how many stages show: "0" shows three stages with the
					// rejection text and reapply link, "1" shows one, "2" shows two, and "3" shows
					// three without the link. Any other value leaves the layouts unchanged.
					if("0".equals(real)){
						layout1.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.VISIBLE);
						layout3.setVisibility(View.VISIBLE);
						// An empty string, the literal "null" or null all give a blank timestamp.
						if(!"".equals(time1)&&!"null".equals(time1)&&time1!=null){
							timetv1.setText(time1);
						}else{
							timetv1.setText("");
						}
						if(!"".equals(time2)&&!"null".equals(time2)&&time2!=null){
							timetv2.setText(time2);
						}else{
							timetv2.setText("");
						}
						if(!"".equals(time3)&&!"null".equals(time3)&&time3!=null){
							timetv3.setText(time3);
						}else{
							timetv3.setText("");
						}
						contenttv3.setText("抱歉，您未能通过审核");
						titletv3.setText("您提供的材料与申请类别不符");
						againapplytv.setVisibility(View.VISIBLE);
					}
					// State "1": only the first stage is shown, the same layout parseSaveObject
					// sets after a successful submission.
					if("1".equals(real)){
						layout1.setVisibility(View.VISIBLE);
						
						layout2.setVisibility(View.GONE);
						layout3.setVisibility(View.GONE);
						if(!"".equals(time1)&&!"null".equals(time1)&&time1!=null){
							timetv1.setText(time1);
						}else{
							timetv1.setText("");
						}
						
						againapplytv.setVisibility(View.GONE);
					}
					// State "2": the first two stages are shown with their timestamps.
					if("2".equals(real)){
						layout1.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.VISIBLE);
						
						layout3.setVisibility(View.GONE);
						if(!"".equals(time1)&&!"null".equals(time1)&&time1!=null){
							timetv1.setText(time1);
						}else{
							timetv1.setText("");
						}
						if(!"".equals(time2)&&!"null".equals(time2)&&time2!=null){
							timetv2.setText(time2);
						}else{
							timetv2.setText("");
						}
						
						againapplytv.setVisibility(View.GONE);
					}
					// State "3": all three stages are shown and the reapply link is hidden.
					if("3".equals(real)){
						layout1.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.VISIBLE);
						layout3.setVisibility(View.VISIBLE);
						if(!"".equals(time1)&&!"null".equals(time1)&&time1!=null){
							timetv1.setText(time1);
						}else{
							timetv1.setText("");
						}
						if(!"".equals(time2)&&!"null".equals(time2)&&time2!=null){
							timetv2.setText(time2);
						}else{
							timetv2.setText("");
						}
						if(!"".equals(time3)&&!"null".equals(time3)&&time3!=null){
							timetv3.setText(time3);
						}else{
							timetv3.setText("");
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
	 * 保存信息
	 */
	public void requestSaveObject(final String name,final String sex,final String cr,final String ga,final String sign,final String cp,final String mail){
		
		// Sends uid plus eleven form values. birth, deg, wl and ad come from fields set in
		// onActivityResult, not from the method's parameters.
		new Thread(){
			public void run() {
				uid=BridgeApplication.getKey();
				String urlsss=Bridge_URL.BASE_URL+"NewVerSelite/submitApply.json";
				RequestParams params=new RequestParams(urlsss);
				
				params.addQueryStringParameter("uid",uid);
				params.addQueryStringParameter("name",name);
				params.addQueryStringParameter("sex",sex);
				params.addQueryStringParameter("birth",time);
				params.addQueryStringParameter("deg",edid);
				params.addQueryStringParameter("wl",eid);
				params.addQueryStringParameter("cr",cr);
				params.addQueryStringParameter("ga",ga);
				params.addQueryStringParameter("sign",sign);
				params.addQueryStringParameter("cp",cp);
				params.addQueryStringParameter("mail",mail);
				params.addQueryStringParameter("ad",areaid);
				
				// 每次请求前清除上次的结果
				hasError2 = false;
				lresult2 = null;
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult2 = result;
					}
					
					@Override
					public void onError(Throwable arg0, boolean arg1) {
						hasError2 = true;
					}
					
					@Override
					public void onCancelled(Callback.CancelledException arg0) {
						
					}
					
					@Override
					public void onFinished() {
						// The save icon is enabled again before the result is examined, so it is
						// usable after both success and failure.
						saveiv.setEnabled(true);
						if (!hasError2&&lresult2!=null){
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
	 * 解析保存构建数据
	 */
	public void parseSaveObject(String context){
		// Defaults to true, so an unparsable reply changes nothing on screen. If "error" is read
		// as false but "time" is missing, the success path still runs with an empty time.
		boolean error=true;
		String timess="";
		try {
			JSONObject object=new JSONObject(context);
			error=object.getBoolean("error");
			timess=object.getString("time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On success the form is hidden and only the first stage is shown with the returned time;
		// when error stays true no message is given.
		if(!error){
			toast.showToast("申请成功");
			sv.setVisibility(View.GONE);
			saveiv.setVisibility(View.GONE);
			resultlayout.setVisibility(View.VISIBLE);

			layout1.setVisibility(View.VISIBLE);
			
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
			if(!"".equals(timess)&&!"null".equals(timess)&&timess!=null){
				timetv1.setText(timess);
			}else{
				timetv1.setText("");
			}
			
			againapplytv.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent means the picker returned no data, so every stored value stays as it was.
		if(data!=null){
			switch (requestCode) {
			case TIME:
				// Each branch stores the returned value and shows it, or puts back the placeholder
				// prompt when the label is empty or "null", which the save check then treats as
				// unfilled.
				time=data.getStringExtra("time");
				if(!"".equals(time)&&!"null".equals(time)&&time!=null){
					agetv.setText(time);
				}else{
					agetv.setText("点击选择出生年月");
				}
				break;
			case Education:
				edresult=data.getStringExtra("edresult");
				// The id is stored even when the label is empty, but the placeholder then blocks
				// saving.
				edid=data.getStringExtra("edid");
				if(!"".equals(edresult)&&!"null".equals(edresult)&&edresult!=null){
					educationtv.setText(edresult);
				}else{
					educationtv.setText("点击选择最高学历");
				}
				
				break;
			case Experience:
				eresult=data.getStringExtra("eresult");
				eid=data.getStringExtra("eid");
				if(!"".equals(eresult)&&!"null".equals(eresult)&&eresult!=null){
					experiencetv.setText(eresult);
				}else{
					experiencetv.setText("点击选择工作年限");
				}
				
				break;
			case AREA:
				area=data.getStringExtra("area");
				// The area id is kept whatever the label; only the label decides whether the field
				// counts as filled.
				areaid=data.getStringExtra("areaid");
				
				if(!"".equals(area)&&!"null".equals(area)&&area!=null){
					areatv.setText(area);
				}else{
					areatv.setText("点击选择所在城市");
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Key code 4 is the back key; it closes the screen with the same exit animation as the back
	// icon. The method returns false for every key.
	if(keyCode==4){
			EliteCircleEnterActivity.this.finish();
			overridePendingTransition(0, R.anim.activity_right_open);
	}
	return false;
	}
	/**
	 * Holds the title view of an inflated row in its tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder{
		private TextView titletv;
	}
	
	
	
	/**
	 * An inner class, so getView can read the activity's pp to decide which row to highlight.
	 */
	public class GoodAtAdapter extends BaseAdapter{
		private Context context;
		private List<Forum> list;
		public GoodAtAdapter(Context context, List<Forum> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The item id is simply the position.
			return arg0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			ViewHolder vh=null;
			// A row is inflated only when there is no recycled view to reuse.
			if(arg1==null){
				arg1=View.inflate(context, R.layout.elitecircleenter_listviewitem, null);
				vh=new ViewHolder();
				vh.titletv=(TextView) arg1.findViewById(R.id.elitecircleenter_listviewitem_titletv);
				
				arg1.setTag(vh);
			}else{
				vh=(ViewHolder) arg1.getTag();
			}
			// The background is set in both branches because a recycled row may still carry
			// another position's highlight.
			if(pp==arg0){
				vh.titletv.setBackgroundResource(R.drawable.elitecircleenter_pbg);
			}else{
				vh.titletv.setBackgroundResource(R.drawable.elitecircleenter_dbg);
			}
			vh.titletv.setText(list.get(arg0).getTitle());
			return arg1;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is paused in onPause, pairing with this resume call.
		MobclickAgent.onResume(EliteCircleEnterActivity.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(EliteCircleEnterActivity.this);
	}

}
