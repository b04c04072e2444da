/*
 * Runs the screen where a user applies to a project. They write a title and up to three text
 * sections, attach up to six pictures from the album or camera, pick one of their resumes and
 * submit. initView binds the views and watchers, then fetches the resume list, which
 * parseResumeJson hands to ResumeListAdapter; tapping a row sets the shared resume field. Each
 * picture comes back through onActivityResult and is halved in size. It is shown in the next free
 * slot, uploaded as base64, and its server path is recorded in the name list for section IMG. On
 * submit, the title and the sections, each followed by its picture paths, are joined into one body
 * and posted with pid, cover and resume.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.domain.Resume;
import com.tech.bridgebetweencolleges.mywidget.ListViewForScrollView;
import com.tech.bridgebetweencolleges.util.BitmapToBase;
import com.tech.bridgebetweencolleges.util.Bridge_URL;
import com.tech.bridgebetweencolleges.util.ImageTools;
import com.tech.bridgebetweencolleges.util.SdcardUtils;
import com.tech.bridgebetweencolleges.util.StringUtils;
import com.tech.bridgebetweencolleges.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EliteCircleCrowdsourcingProjectDetailedApplyActivity extends Activity implements OnClickListener{

	/**
	 * uid is read again from BridgeApplication.getKey() at the start of every request thread; pid
	 * comes from the launching intent's "pid" extra.
	 */
	private String uid,pid;
	private ImageView backiv,contentiv1,contentiv2,contentiv3,contentiv4,contentiv5,contentiv6;
	private EditText titleet,contentet1,contentet2,contentet3;
	//PopWindow
	private PopupWindow userimg_ppw;
	private Button localbtn,camerabtn,cancalbtn;
	/**
	 * smallBitmap keeps the last album picture and newBitmap the last camera picture, both halved
	 * in size; onDestroy recycles whichever is still live.
	 */
	private Bitmap smallBitmap,newBitmap;
	public SdcardUtils sd;
	private TextView titlelefttv,contentlefttv1,contentlefttv2,contentlefttv3,showtv,applytv,nodatetv;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int ALBUM = 1111,CAMERA = 2222;
	private String saveimgname;
	/**
	 * Set by parseSaveImgJson from the "main" key of an upload reply, when that key is present.
	 */
	public String url;
	private RelativeLayout textviewlayout,imageviewlayout,contentlayout1,contentlayout2,contentlayout3;
	/**
	 * Section (1 to 3) that the next picture belongs to. It picks which content layout an add tap
	 * reveals and which name list receives the path. It moves 1 to 2 when a picture arrives at
	 * count 2 or above, and 2 to 3 at count 4 or above.
	 */
	private int IMG = 1;
	/**
	 * One-based slot for the next picture. Slots 1-2 belong to section 1, 3-4 to section 2 and 5-6
	 * to section 3. The add-picture tap and the upload step are both skipped once it is above 6.
	 */
	private int count = 1;
	/**
	 * resume holds the id of the chosen resume, set by taps in ResumeListAdapter; submit refuses
	 * while it is null, empty or the text "null".
	 */
	private String bitmaptobase64,title,content1,content2,content3,cover,resume;
	/**
	 * Server paths of attached pictures, one list per section, appended in order to that section's
	 * text when submitting.
	 */
	private List<String> imglistname1,imglistname2,imglistname3;
	private List<Resume> list;
	private ListViewForScrollView listview;
	private ResumeListAdapter adapter;
	/**
	 * Static, so another screen can read after this one closes whether a submission went through;
	 * this class only ever sets it to true.
	 */
	public static boolean issuccess = false;
	private ToastUtils toast;
	/**
	 * The 1 pair is cleared at the start of each upload, while the upload callback decides with
	 * its own per-request fields. The 2 pair belongs to submit and the 3 pair to the resume fetch.
	 */
	private boolean hasError1=false,hasError2=false,hasError3=false;
	private String lresult1=null,lresult2=null,lresult3=null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elitecirclecrowdsourcingprojectdetailedapply);
		// initView looks up views by id, so it has to run after setContentView.
		initView();
	}
	/**
	 * Creates the three name lists before any picture result can arrive, binds listeners, and
	 * starts the resume fetch last so the list and views exist when its reply is parsed.
	 */
	public void initView(){
		pid = getIntent().getStringExtra("pid");
		sd = new SdcardUtils(this);
		imglistname1 = new ArrayList<String>();
		imglistname2 = new ArrayList<String>();
		imglistname3 = new ArrayList<String>();
		toast = new ToastUtils(EliteCircleCrowdsourcingProjectDetailedApplyActivity.this);
		backiv = (ImageView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_backiv);
		backiv.setOnClickListener(this);
		titleet = (EditText)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_titleet);
		titleet.addTextChangedListener(mTextWatcher);
		titlelefttv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_titlelefttv);
		textviewlayout = (RelativeLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_editortextlayout);
		imageviewlayout = (RelativeLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_editorimglayout);
		textviewlayout.setOnClickListener(this);
		imageviewlayout.setOnClickListener(this);
		contentlayout1 = (RelativeLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_contentlayout1ss);
		contentlayout2 = (RelativeLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_contentlayout1sss);
		contentlayout3 = (RelativeLayout)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_contentlayout1ssss);
		contentet1 = (EditText)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_contentet);
		contentet2 = (EditText)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_contentet1);
		contentet3 = (EditText)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_contentet2);
		contentlefttv1 = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_contentlefttv);
		contentlefttv2 = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_contentlefttv1);
		contentlefttv3 = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_contentlefttv2);
		contentet1.addTextChangedListener(mTextWatcher1);
		contentet2.addTextChangedListener(mTextWatcher2);
		contentet3.addTextChangedListener(mTextWatcher3);
		contentiv1 = (ImageView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapplyiv1);
		contentiv2 = (ImageView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapplyiv2);
		contentiv3 = (ImageView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapplyiv3);
		contentiv4 = (ImageView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapplyiv4);
		contentiv5 = (ImageView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapplyiv5);
		contentiv6 = (ImageView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapplyiv6);
		listview = (ListViewForScrollView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_listview);
		list = new ArrayList<Resume>();
		nodatetv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_nodatetv);
		showtv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_showresumetv);
		applytv = (TextView)findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_submittv);	
		applytv.setOnClickListener(this);
		requestResumeObject();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_backiv:
			finish();
			// The exit animation must follow finish(); the popup is dismissed so it does not stay
			// attached to a closing window.
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPopupWindow();
			break;
		case R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_editortextlayout://添加文字
			// Reveals only the section for the current IMG; sections shown earlier stay visible.
			if(IMG == 1){
				contentlayout1.setVisibility(View.VISIBLE);
			}else if(IMG == 2){
				contentlayout2.setVisibility(View.VISIBLE);
			}else if(IMG == 3){
				contentlayout3.setVisibility(View.VISIBLE);
			}
			dismissPopupWindow();
			break;
		case R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_editorimglayout://添加图片
			// count starts at 1 and passes 6 after the sixth picture, so a seventh tap only shows
			// the limit toast.
			if(count>6||count<0){
				toast.showToast("图片最多只允许上传6张");
			}else{
				if(IMG == 1){
					contentlayout1.setVisibility(View.VISIBLE);
				}else if(IMG == 2){
					contentlayout2.setVisibility(View.VISIBLE);
				}else if(IMG == 3){
					contentlayout3.setVisibility(View.VISIBLE);
				}
				// The first call builds the popup, and later calls just dismiss the existing one,
				// so showAtLocation always gets a built, hidden popup.
				getUserPopupWindowInstance();
				userimg_ppw.showAtLocation((View) EliteCircleCrowdsourcingProjectDetailedApplyActivity.this.findViewById(R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_layoutssdddfff), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.activity_elitecirclecrowdsourcingprojectdetailedapply_submittv:
			boolean flag = true;
			// The title is cleaned by StringUtils.removeSpaceEditText and stripped of newlines; it
			// must still be non-empty afterwards for submit to go on.
			title = StringUtils.removeSpaceEditText(titleet.getText().toString());
			title = title.replace("\n","");
			if (TextUtils.isEmpty(titleet.getText())||title.length()<=0) {
				flag=false;
			}
			// The sections may end up empty; their newlines are removed just like the title's.
			content1 = StringUtils.removeSpaceEditText(contentet1.getText().toString());
			content1 = content1.replace("\n","");
			content2 = StringUtils.removeSpaceEditText(contentet2.getText().toString());
			content2 = content2.replace("\n","");
			content3 = StringUtils.removeSpaceEditText(contentet3.getText().toString());
			content3 = content3.replace("\n","");
			if(flag){
				// A resume must have been chosen in the list before anything is sent.
				if ("".equals(resume)|| "null".equals(resume)||resume==null) {
					toast.showToast("请先选择一份简历");
				}else{
					// Paths are joined with no separator; each starts with the fixed prefix. For
					// example, text "abc" with pictures A and B becomes
					// "abc/xiaoqiqiao/elite/A.jpg/xiaoqiqiao/elite/B.jpg".
					String name1 = "";
					if(imglistname1.size()>0){
						for(int i = 0;i<imglistname1.size();i++){
							name1 = name1 + imglistname1.get(i);
						}
					   content1 += name1;
					}
					String name2 = "";
					if(imglistname2.size()>0){
						for(int i = 0;i<imglistname2.size();i++){
							name2 = name2 + imglistname2.get(i);
						}
					   content2 += name2;
					}
					String name3 = "";
					if(imglistname3.size()>0){
						for(int i = 0;i<imglistname3.size();i++){
							name3 = name3 + imglistname3.get(i);
						}
					   content3 += name3;
					}
					// The body is the title, then sections 1, 2 and 3 in order, with nothing
					// between them.
					String result = title + content1 + content2 + content3;
					requestSubmitObject(result);
				}
			}
			else{
				toast.showToast("答案申请概述不可为空");
			}
			// Reached on every submit tap, whether it was sent or refused.
			dismissPopupWindow();
			break;
		case R.id.userimagepopuview_localbtn:// 从本地相册中选择
			// Asks any app for an image; the chosen content URI comes back under request code
			// ALBUM.
			Intent openAlbumIntent = new Intent(
					Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, ALBUM);
			dismissPopupWindow();
			break;
		case R.id.userimagepopuview_camerabtn:// 照机拍摄
			// No output URI is given, so the camera returns a small bitmap in the "data" extra,
			// which the CAMERA branch reads.
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, CAMERA);
			dismissPopupWindow();
			break;
		case R.id.userimagepopuview_cancalbtn:// 取消
			dismissPopupWindow();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ALBUM:
			// A result with no data is treated as nothing picked and only shows a toast.
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();
				try {
					Bitmap photo = MediaStore.Images.Media
							.getBitmap(resolver, originalUri);
					if (photo != null) {
						// Halving each side of a 2000x1500 picture gives 1000x750, a quarter of
						// the pixels. The full picture is recycled right away because only the
						// small copy is kept.
						smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth()/2, photo.getHeight()/2);
						photo.recycle();
						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						int second = c.get(Calendar.SECOND);
						// Date and time fields are concatenated without padding. For example,
						// March 7 at 9:05:02 gives the year followed by "37952".
						saveimgname = year + "" + month + "" + day + "" + hour + "" + minute + "" + second;
					    // A random number from 0 to 99 is appended, so two pictures taken in the
					    // same second usually get different names.
					    int num = (int)(Math.random()*100);
					    // result is the path recorded for the body and resultss the bare file name
					    // sent with the upload; removeImgName rebuilds the path from that name
					    // with the same prefix, so the two prefixes must match.
					    String result = "/xiaoqiqiao/elite/"+saveimgname+num+".jpg";
					    String resultss = saveimgname+num+".jpg";
					    if(count>6||count<0){
					    	toast.showToast("图片最多只允许上传6张");
						}else{
							bitmaptobase64 = BitmapToBase.bitmapToBase64(smallBitmap);
							requestSaveImgObject(bitmaptobase64,resultss);
					    }
						// The picture is shown and its path recorded without waiting for the
						// upload; a failed upload later removes the path again.
						if(IMG==1){
							if(count==1){
								contentiv1.setImageBitmap(smallBitmap);
							}else if(count==2){
								contentiv2.setImageBitmap(smallBitmap);
							}
							imglistname1.add(result);
							// Trace: at count 1 the picture goes to iv1 and count becomes 2; at
							// count 2 it goes to iv2, IMG becomes 2, section 2 is revealed and
							// count becomes 3.
							if(count>=2){
								IMG = 2;
								contentlayout2.setVisibility(View.VISIBLE);
								count = count + 1;
							}else{
								count = count + 1;
							}
						}else if(IMG==2){
							if(count==3){
								contentiv3.setImageBitmap(smallBitmap);
							}else if(count==4){
								contentiv4.setImageBitmap(smallBitmap);
							}
							imglistname2.add(result);
							if(count>=4){
								IMG = 3;
								contentlayout3.setVisibility(View.VISIBLE);
								count = count + 1;
							}else{
								count = count + 1;
							}
						}else if(IMG==3){
							if(count==5){
								contentiv5.setImageBitmap(smallBitmap);
							}else if(count==6){
								contentiv6.setImageBitmap(smallBitmap);
							}
							imglistname3.add(result);
							// Section 3 is the last one, so both paths only advance count.
							if(count>=6){
								count = count + 1;
							}else{
								count = count + 1;
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				toast.showToast("未选取任何手机相册作为头像");
			}
			break;
		case CAMERA:
			if (data != null) {
				Uri uri = data.getData();
				// Only a result without a URI is handled; the picture is then taken from the
				// intent's extras.
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data");
						// The thumbnail gets the same halving and naming as an album picture.
						newBitmap = ImageTools.zoomBitmap(photo, photo.getWidth()/2, photo.getHeight()/2);
						photo.recycle();
					    Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						int second = c.get(Calendar.SECOND);
						saveimgname = year + "" + month + "" + day + "" + hour + "" + minute + "" + second;
					    int num = (int)(Math.random()*100);
					    String result = "/xiaoqiqiao/elite/"+saveimgname+num+".jpg";
					    String resultss = saveimgname+num+".jpg";
					    if(count>6||count<0){
					    	toast.showToast("图片最多只允许上传6张");
						}else{
							bitmaptobase64 = BitmapToBase.bitmapToBase64(newBitmap);
							requestSaveImgObject(bitmaptobase64,resultss);
					    }
						if(IMG==1){
							if(count==1){
								contentiv1.setImageBitmap(newBitmap);
							}else if(count==2){
								contentiv2.setImageBitmap(newBitmap);
							}
							imglistname1.add(result);
							if(count>=2){
								IMG = 2;
								contentlayout2.setVisibility(View.VISIBLE);
								count = count + 1;
							}else{
								count = count + 1;
							}
						}else if(IMG==2){
							if(count==3){
								contentiv3.setImageBitmap(newBitmap);
							}else if(count==4){
								contentiv4.setImageBitmap(newBitmap);
							}
							imglistname2.add(result);
							if(count>=4){
								IMG = 3;
								contentlayout3.setVisibility(View.VISIBLE);
								count = count + 1;
							}else{
								count = count + 1;
							}
						}else if(IMG==3){
							if(count==5){
								contentiv5.setImageBitmap(newBitmap);
							}else if(count==6){
								contentiv6.setImageBitmap(newBitmap);
							}
							imglistname3.add(result);
							if(count>=6){
								count = count + 1;
							}else{
								count = count + 1;
							}
						}
					}
				}
			} else {
				toast.showToast("未拍取任何图片作为头像");
			}
			break;
		}
	}
	/**
	 * Caps the title at 800 characters and shows its length in titlelefttv; temp carries the
	 * length from onTextChanged to afterTextChanged.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {  
	    private int temp;
	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int count,  
	            int after) {  
	    }  
	    @Override  
	    public void onTextChanged(CharSequence s, int start, int before,  
	            int count) {  
	        Editable editable = titleet.getText();  
	        int len = editable.length();  
	        // Pasting past the cap cuts the text to its first 800 characters and clamps the
	        // cursor. For example, 810 characters with the cursor at 805 become 800 with the
	        // cursor at 800. The setText call runs this watcher again with length 800.
	        if (len > 800) {  
	            int selEndIndex = Selection.getSelectionEnd(editable);  
	            String str = editable.toString();  
	            String newStr = str.substring(0, 800);  
	            titleet.setText(newStr);  
	            editable = titleet.getText();  
	            int newLen = editable.length();  
	            if (selEndIndex > newLen) {  
	                selEndIndex = editable.length();  
	            }  
	            Selection.setSelection(editable, selEndIndex);  
	            temp = newLen;
	        }else{
	        	temp = len;
	        }
	    }  
	    @Override  
	    public void afterTextChanged(Editable s){
	    	// The counter switches colour for the last ten characters, from 790 on, and the toast
	    	// appears once 800 is reached.
	    	if(temp<790){
	    		titlelefttv.setTextColor(getResources().getColor(R.color.edittextnum_b));
	    	}else{
	    		titlelefttv.setTextColor(getResources().getColor(R.color.edittextnum_s));
	    	}
	        titlelefttv.setText(temp+"/");
	        if(temp>=800){
	        	toast.showToast("申请优势长度不可超过800个字符");
	        }
	    }  
	}; 
	/**
	 * Same 800-character cap and counter as the title watcher, applied to section 1 and
	 * contentlefttv1.
	 */
	private TextWatcher mTextWatcher1 = new TextWatcher() {  
	    private int temp;
	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int count,  
	            int after) {  
	    }  
	    @Override  
	    public void onTextChanged(CharSequence s, int start, int before,  
	            int count) {  
	        Editable editable = contentet1.getText();  
	        int len = editable.length();  
	        if (len > 800) {  
	            int selEndIndex = Selection.getSelectionEnd(editable);  
	            String str = editable.toString();  
	            String newStr = str.substring(0, 800);  
	            contentet1.setText(newStr);  
	            editable = contentet1.getText();  
	            int newLen = editable.length();  
	            if (selEndIndex > newLen) {  
	                selEndIndex = editable.length();  
	            }  
	            Selection.setSelection(editable, selEndIndex);  
	            temp = newLen;
	        }else{
	        	temp = len;
	        }
	    }  
	    @Override  
	    public void afterTextChanged(Editable s){
	    	if(temp<790){
	    		contentlefttv1.setTextColor(getResources().getColor(R.color.edittextnum_b));
	    	}else{
	    		contentlefttv1.setTextColor(getResources().getColor(R.color.edittextnum_s));
	    	}
	        contentlefttv1.setText(temp+"/");
	        if(temp>=800){
	        	toast.showToast("申请补充长度不可超过800个字符");
	        }
	    }  
	}; 
	/**
	 * Same cap and counter for section 2 and contentlefttv2.
	 */
	private TextWatcher mTextWatcher2 = new TextWatcher() {  
	    private int temp;
	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int count,  
	            int after) {  
	    }  
	    @Override  
	    public void onTextChanged(CharSequence s, int start, int before,  
	            int count) {  
	        Editable editable = contentet2.getText();  
	        int len = editable.length();  
	        if (len > 800) {  
	            int selEndIndex = Selection.getSelectionEnd(editable);  
	            String str = editable.toString();  
	            String newStr = str.substring(0, 800);  
	            contentet2.setText(newStr);  
	            editable = contentet2.getText();  
	            int newLen = editable.length();  
	            if (selEndIndex > newLen) {  
	                selEndIndex = editable.length();  
	            }  
	            Selection.setSelection(editable, selEndIndex);  
	            temp = newLen;
	        }else{
	        	temp = len;
	        }
	    }  
	    @Override  
	    public void afterTextChanged(Editable s){
	    	if(temp<790){
	    		contentlefttv2.setTextColor(getResources().getColor(R.color.edittextnum_b));
	    	}else{
	    		contentlefttv2.setTextColor(getResources().getColor(R.color.edittextnum_s));
	    	}
	        contentlefttv2.setText(temp+"/");
	        if(temp>=800){
	        	toast.showToast("申请补充长度不可超过800个字符");
	        }
	    }  
	}; 
	/**
	 * Same cap and counter for section 3 and contentlefttv3.
	 */
	private TextWatcher mTextWatcher3 = new TextWatcher() {  
	    private int temp;
	    @Override  
	    public void beforeTextChanged(CharSequence s, int start, int count,  
	            int after) {  
	    }  
	    @Override  
	    public void onTextChanged(CharSequence s, int start, int before,  
	            int count) {  
	        Editable editable = contentet3.getText();  
	        int len = editable.length();  
	        if (len > 800) {  
	            int selEndIndex = Selection.getSelectionEnd(editable);  
	            String str = editable.toString();  
	            String newStr = str.substring(0, 800);  
	            contentet3.setText(newStr);  
	            editable = contentet3.getText();  
	            int newLen = editable.length();  
	            if (selEndIndex > newLen) {  
	                selEndIndex = editable.length();  
	            }  
	            Selection.setSelection(editable, selEndIndex);  
	            temp = newLen;
	        }else{
	        	temp = len;
	        }
	    }  
	    @Override  
	    public void afterTextChanged(Editable s){
	    	if(temp<790){
	    		contentlefttv3.setTextColor(getResources().getColor(R.color.edittextnum_b));
	    	}else{
	    		contentlefttv3.setTextColor(getResources().getColor(R.color.edittextnum_s));
	    	}
	        contentlefttv3.setText(temp+"/");
	        if(temp>=800){
	        	toast.showToast("申请补充长度不可超过800个字符");
	        }
	    }  
	}; 
	//上传图片
	private void requestSaveImgObject(final String stream, final String names) {
		// Posts the picture as base64 under the file name given. The reply decides whether its
		// path stays in the name lists.
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				hasError1 = false;
				lresult1 = null;
				String urlss = Bridge_URL.BASE_URL+"NewVerSelite/eliteImg.json";
				RequestParams params = new RequestParams(urlss);
				params.addBodyParameter("uid",uid);
				params.addBodyParameter("name",names);
				params.addBodyParameter("stream",stream);
				// onSuccess only stores the reply; onFinished then decides. After an error or a
				// cancel, lresult is still null, so the path is removed and the failure toast
				// shown.
				x.http().post(params, new CommonCallback<String>() {
					private boolean hasError = false;
					private String lresult = null;
					@Override
					public void onCancelled(CancelledException arg0) {
					}
					@Override
					public void onError(Throwable error, boolean isOnCallback) {
						hasError = true;
					}
					@Override
					public void onFinished() {
						// A reply that arrives still drops the path when its "error" flag is true
						// or it cannot be parsed; parseSaveImgJson shows the result toast either
						// way.
						if (!hasError&&lresult!= null) {
							parseSaveImgJson(lresult);
							if (!isImgSaved(lresult)) {
								removeImgName(names);
							}
						} else {
							removeImgName(names);
							toast.showToast(StringUtils.getFailureString());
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

	private void parseSaveImgJson(String iresult) {
		// A reply without an "error" key throws and is caught here, so no toast appears.
		try {
			JSONObject object = new JSONObject(iresult);
			boolean error = object.getBoolean("error");
			// "main" is read before the error flag is checked, and only when the reply carries it.
			if (object.has("main")) {
				url = object.getString("main");
			}
			if (!error) {
				toast.showToast("上传成功");
			} else {
				toast.showToast("上传失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for an unparsable reply or one without "error", so such a picture is also
	 * dropped.
	 */
	private boolean isImgSaved(String iresult) {
		try {
			return !new JSONObject(iresult).getBoolean("error");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	// A picture that was not stored is left out of the submitted body.
	private void removeImgName(String names) {
		// The section the picture went to is not stored, so all three lists are tried; List.remove
		// drops the first equal entry and does nothing when there is none.
		String path = "/xiaoqiqiao/elite/" + names;
		imglistname1.remove(path);
		imglistname2.remove(path);
		imglistname3.remove(path);
	}
	/**
	 * 拍照上传
	 */
	public void initUserPopuptWindow() {
		// Builds the bottom popup, as wide as the screen, whose album, camera and cancel buttons
		// all route to onClick.
		View userView = View.inflate(EliteCircleCrowdsourcingProjectDetailedApplyActivity.this,R.layout.userimagepopupview, null);
		localbtn = (Button) userView.findViewById(R.id.userimagepopuview_localbtn);
		camerabtn = (Button) userView.findViewById(R.id.userimagepopuview_camerabtn);
		cancalbtn = (Button) userView.findViewById(R.id.userimagepopuview_cancalbtn);
		localbtn.setOnClickListener(this);
		camerabtn.setOnClickListener(this);
		cancalbtn.setOnClickListener(this);
		userimg_ppw = new PopupWindow(userView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The second setBackgroundDrawable call replaces this one; a non-null background is what
		// lets outside touches close the popup.
		userimg_ppw.setBackgroundDrawable(new BitmapDrawable());
		userimg_ppw.setOutsideTouchable(true);
		userimg_ppw.setAnimationStyle(R.style.AnimBottom);
		// Semi-transparent black, with alpha 0xb0.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		userimg_ppw.setBackgroundDrawable(dw);
	}
	/**
	 * Despite its name this returns nothing: it builds the popup when there is none, and otherwise
	 * only dismisses it, leaving showing to the caller.
	 */
	public void getUserPopupWindowInstance() {
		if (userimg_ppw != null) {
			userimg_ppw.dismiss();
		} else {
			initUserPopuptWindow();
		}
	}
	/**
	 * Does nothing before the popup is first built.
	 */
	public void dismissPopupWindow(){
		if (userimg_ppw != null) {
			userimg_ppw.dismiss();
		} 
	}
	/**
	 * 提交申请
	 */
	public void requestSubmitObject(final String body) {
		// Posts the joined body with pid, cover and the chosen resume id. The 2 fields are cleared
		// first so an earlier attempt's reply is not reused.
		new Thread() {
			public void run() {
				uid = BridgeApplication.getKey();
				hasError2 = false;
				lresult2 = null;
				String urlss = Bridge_URL.BASE_URL + "NewVerSelite/answerEdit.json";
				RequestParams params = new RequestParams(urlss);
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("pid", pid);
				params.addBodyParameter("cover", cover);
				params.addBodyParameter("body", body);
				params.addBodyParameter("resume", resume);
				x.http().post(params,new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {
					}
					@Override
					public void onError(Throwable error, boolean isOnCallback) {
						hasError2 = true;
					}
					@Override
					public void onFinished() {
						// A missing reply covers both network errors and cancellation, and shows
						// the generic failure text.
						if (!hasError2&&lresult2!=null) {
							parseSubmitJson(lresult2);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
					@Override
					public void onSuccess(String result) {
						lresult2 = result;
					}
				});
			}
		}.start();
	}

	/**
	 * A reply with "error" false marks success, closes the screen and shows a toast; an unparsable
	 * reply is only printed.
	 */
	public void parseSubmitJson(String context) {
		try {
			JSONObject object = new JSONObject(context);
			boolean error = object.getBoolean("error");
			if (!error) {
				issuccess = true;
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
				toast.showToast("提交成功");
			} else {
				toast.showToast("提交失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 简历数据
	 */
	public void requestResumeObject() {
		// Fetches the user's resumes with uid as a query parameter; it is called once from
		// initView, and the 3 fields start false and null.
		new Thread(){
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL+"NewVerUresume/exhibitResumes.json";
				RequestParams params = new RequestParams(urlss);
				params.addQueryStringParameter("uid",uid);
				x.http().get(params, new CommonCallback<String>() {
					@Override
					public void onCancelled(CancelledException arg0) {
					}
					@Override
					public void onError(Throwable error, boolean isOnCallback) {
						hasError3 = true;
					}
					@Override
					public void onFinished() {
						if (!hasError3&&lresult3!=null) {
							parseResumeJson(lresult3);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}
					@Override
					public void onSuccess(String result) {
						lresult3 = result;
					}
				});
			}
		}.start();
	}
	/**
	 * removeAll(list) empties the shared list in place before it is filled again. If the reply has
	 * an error, the error text is shown. With no error and zero items, the list is hidden and the
	 * "no resume yet" text shown. A parse failure partway through the loop keeps the items already
	 * read.
	 */
	public void parseResumeJson(String context) {
		list.removeAll(list);
		boolean error = false;
		try {
			JSONObject object = new JSONObject(context);
			error = object.getBoolean("error");
			if(!error){
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = (JSONObject) array.opt(i);
					Resume r = new Resume();
					r.setId(ob.getString("id"));
					r.setResume_name(ob.getString("resume_name"));
					list.add(r);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!error){
			if(list.size()>0){
				listview.setVisibility(View.VISIBLE);
				showtv.setVisibility(View.VISIBLE);
				nodatetv.setVisibility(View.GONE);
				// A new adapter is built on every parse, and it keeps a reference to this same
				// list.
				adapter = new ResumeListAdapter(EliteCircleCrowdsourcingProjectDetailedApplyActivity.this,list);
				listview.setAdapter(adapter);
			}else{
				listview.setVisibility(View.GONE);
				showtv.setVisibility(View.GONE);
		        nodatetv.setVisibility(View.VISIBLE);
		        nodatetv.setText("您还没有创建简历");
			}
		}else{
			listview.setVisibility(View.GONE);
			showtv.setVisibility(View.GONE);
	        nodatetv.setVisibility(View.VISIBLE);
	        nodatetv.setText(StringUtils.getErrorString());
		}
	}
	/**
	 * 系统返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here with the same exit animation as the back icon; other keys go to
		// the default handling.
		boolean canback = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			canback = true;
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissPopupWindow();
		}
		return canback ? true: super.onKeyDown(keyCode, event);
	}
	@Override  
    protected void onResume() {  
         super.onResume();  
         // Reports each resume and pause to the analytics agent so it can count time spent on this
         // screen.
         MobclickAgent.onResume(this);
    }  
  
    @Override  
    protected void onPause() {
         super.onPause();  
         MobclickAgent.onPause(this);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last album and camera bitmaps once the screen is gone.
		if (smallBitmap != null && !smallBitmap.isRecycled()) {
			smallBitmap.recycle();
		}
		if(newBitmap!=null&&!newBitmap.isRecycled()){
			newBitmap.recycle();
		}
		dismissPopupWindow();
	}
	//////////////////////////内部类///////////////////////////
	public class ResumeListAdapter extends BaseAdapter{
		private Context context;
		private List<Resume> list;
		public ResumeListAdapter(Context context,List<Resume> list){
			this.context = context;
			this.list = list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// Row views are created once per recycled row and cached in a ViewHolder tag, so
			// getView reuses them when scrolling.
			if(convertView == null){
				convertView = View.inflate(context,R.layout.applyprojectresume_listview, null);
				vh = new ViewHolder();
				vh.sellayout = (RelativeLayout)convertView.findViewById(R.id.applyprojectresume_listview_sellayout);
				vh.seliv = (ImageView)convertView.findViewById(R.id.applyprojectresume_listview_seliv);
				vh.nametv = (TextView)convertView.findViewById(R.id.applyprojectresume_listview_nametv);
				vh.previewlayout = (RelativeLayout)convertView.findViewById(R.id.applyprojectresume_listview_previewlayout);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.nametv.setText(list.get(position).getResume_name());
			final String result = list.get(position).getId();
			final int pp=position;
			// With nothing chosen yet, every row hides its mark.
			if("".equals(resume)||"null".equals(resume)||resume==null){
				vh.seliv.setVisibility(View.GONE);
			}else{
				if(result.equals(resume)){
					vh.seliv.setVisibility(View.VISIBLE);
				}else{
					vh.seliv.setVisibility(View.GONE);
				}
			}
			vh.sellayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting writes the id into the activity's resume field;
					// notifyDataSetChanged then redraws all rows, so the mark moves from the old
					// row to this one.
					resume = list.get(pp).getId();
					vh.seliv.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			});
			vh.previewlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the preview also selects this resume, then starts
					// ResumePreviewActivity with the id as "rid".
					resume = list.get(pp).getId();
					Intent intent = new Intent(EliteCircleCrowdsourcingProjectDetailedApplyActivity.this,ResumePreviewActivity.class);
					intent.putExtra("rid", resume);
					EliteCircleCrowdsourcingProjectDetailedApplyActivity.this.startActivity(intent);
					EliteCircleCrowdsourcingProjectDetailedApplyActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			});
			return convertView;
		}
	}
	/**
	 * Holds the four row views found once in getView.
	 */
	public static class ViewHolder {
		private RelativeLayout sellayout,previewlayout;
		private ImageView seliv;
		private TextView nametv;
	}


}
