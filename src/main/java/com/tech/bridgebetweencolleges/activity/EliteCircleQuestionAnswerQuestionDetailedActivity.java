/*
 * An Activity that builds a text-and-image reply for the pid passed in its launching Intent and
 * posts it to the server. It has a title box and three content boxes, each capped at 800
 * characters. The user can add up to six pictures from the album or camera. Each picture is
 * shrunk, Base64-encoded and uploaded on its own thread, and its server path is filed into one of
 * three per-area lists chosen by IMG and count. On submit, the cleaned title and content texts are
 * joined with the path lists behind their areas, and the result is sent with uid, pid and the
 * cover flag. A successful reply sets the static issuccess flag and closes the screen.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One onClick serves both the screen's own views and the three popup buttons, because
 * initUserPopuptWindow registers this Activity as their listener too.
 */
public class EliteCircleQuestionAnswerQuestionDetailedActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Sent as the cover parameter on submit: "1" while isanonymous is false, "0" after the
	 * anonymous row is toggled on; the two fields are always flipped together in onClick.
	 */
	private String cover = "1";
	private ImageView backiv;
	private EditText titleet,contentet1,contentet2,contentet3;
	//主界面标题数
	private TextView titlelefttv,contentlefttv1,contentlefttv2,contentlefttv3;
	private RelativeLayout contentlayout1,contentlayout2,contentlayout3,textviewlayout,imageviewlayout;
	private ImageView contentiv1,contentiv2,contentiv3,contentiv4,contentiv5,contentiv6;
	private ImageView anonymousiv;
	private RelativeLayout anonymouslayout;
	private boolean isanonymous = false;
	//提交成功标志
	public static  boolean issuccess = false;
	
	
	/**
	 * Server paths of the pictures placed in content areas 1, 2 and 3, in insertion order; on
	 * submit each list is appended to its area's text, and removeImgPath drops an entry whose
	 * upload fails.
	 */
	private List<String> imglistname1,imglistname2,imglistname3;
	//当前插入图片的编辑区域及已选图片序号
	private int IMG = 1;
	/**
	 * count is the 1-based number of the next picture and IMG the area it goes to: pictures 1–2 go
	 * to area 1, 3–4 to area 2, 5–6 to area 3, and count reaches 7 after the sixth.
	 */
	private int count = 1;
	private TextView submittv;
	private String content1,content2,content3,title;
	
	//调出图片
	private PopupWindow userimg_ppw; 
	private Button localbtn,camerabtn,cancalbtn;
	/**
	 * Request codes that onActivityResult switches on to tell the album result from the camera
	 * result.
	 */
	public static final int ALBUM = 1111;
	public static final int CAMERA = 2222;
	private String saveimgname;
	public String url;
	/**
	 * Latest album picture after downscaling; only this last one is recycled in onDestroy, earlier
	 * ones stay on their ImageViews.
	 */
	private Bitmap smallBitmap;
	private String bitmaptobase64;//bitmap转换位base64，方便post上传
	private String pid;//传递过来的pid
	private String uid;
	private ToastUtils toast;
	public SdcardUtils sd;
	/**
	 * Latest camera picture after downscaling, handled the same way as smallBitmap in onDestroy.
	 */
	private Bitmap newBitmap;
	private String resume;
	private  boolean hasError1=false;
	/**
	 * hasError2 and lresult2 carry the submit request's outcome from onError/onSuccess to
	 * onFinished in requestSubmitObject.
	 */
	private  boolean hasError2=false;
	private String lresult1=null;
	private String lresult2=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elitecirclequestionanswerquestiondetailed);
		// Must follow setContentView, since every findViewById in initView needs the inflated
		// layout.
		initView();
	}
	
	/**
	 * The four TextWatchers are field initializers, so they already exist when this method
	 * attaches them. The three lists are created here, before any picture can come back through
	 * onActivityResult.
	 */
	public void initView(){
		// getStringExtra gives null when the extra is absent, and that value is posted unchanged
		// as pid.
		pid = getIntent().getStringExtra("pid");
		toast = new ToastUtils(EliteCircleQuestionAnswerQuestionDetailedActivity.this);
		sd = new SdcardUtils(EliteCircleQuestionAnswerQuestionDetailedActivity.this);
		imglistname1 = new ArrayList<String>();
		imglistname2 = new ArrayList<String>();
		imglistname3 = new ArrayList<String>();
		//返回按钮
		backiv = (ImageView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_backiv);
		backiv.setOnClickListener(this);
		titleet = (EditText)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_titleet);
		titlelefttv = (TextView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_titlelefttv);
		titleet.addTextChangedListener(mTextWatcher);
		//匿名
		anonymouslayout = (RelativeLayout)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_anonymouslayout);
		anonymouslayout.setOnClickListener(this);
		anonymousiv = (ImageView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_anonymous_iv);
		//编辑文字
		textviewlayout = (RelativeLayout)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_editortextlayout);
		textviewlayout.setOnClickListener(this);
		//编辑图片
		imageviewlayout = (RelativeLayout)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_editorimglayout);
		imageviewlayout.setOnClickListener(this);
		//正文内容
		contentlayout1 = (RelativeLayout)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_contentlayout1);
		contentlayout2 = (RelativeLayout)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_contentlayout2);
		contentlayout3 = (RelativeLayout)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_contentlayout3);
		
		// The view ids run one behind the field names: contentet1 is "_contentet", contentet2 is
		// "_contentet1", and the same holds for the counters below.
		contentet1 = (EditText)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_contentet);
		contentet2 = (EditText)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_contentet1);
		contentet3 = (EditText)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_contentet2);
		
		
		contentlefttv1 = (TextView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_contentlefttv);
		contentlefttv2 = (TextView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_contentlefttv1);
		contentlefttv3 = (TextView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_contentlefttv2);
		
		contentet1.addTextChangedListener(mTextWatcher1);
		contentet2.addTextChangedListener(mTextWatcher2);
		contentet3.addTextChangedListener(mTextWatcher3);
		
		contentiv1 = (ImageView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailediv1);
		contentiv2 = (ImageView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailediv2);
		contentiv3 = (ImageView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailediv3);
		contentiv4 = (ImageView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailediv4);
		contentiv5 = (ImageView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailediv5);
		contentiv6 = (ImageView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailediv6);
		//提交按钮
		submittv = (TextView)findViewById(R.id.activity_elitecirclequestionanswerquestiondetailed_submittv);
		submittv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.activity_elitecirclequestionanswerquestiondetailed_backiv:
				// overridePendingTransition is called right after finish so the exit animation
				// applies to this closing Activity.
				EliteCircleQuestionAnswerQuestionDetailedActivity.this.finish();
				EliteCircleQuestionAnswerQuestionDetailedActivity.this.overridePendingTransition(0, R.anim.activity_right_open);
				// The picker popup is dismissed on every path out of onClick so it is not left
				// showing over a finishing or changed screen.
				dismissPopupWindow();
			break;
			//是否匿名
			case R.id.activity_elitecirclequestionanswerquestiondetailed_anonymouslayout:
				if(isanonymous == false){
					anonymousiv.setVisibility(View.VISIBLE);
					isanonymous = true;
					cover = "0";
				}else {
					anonymousiv.setVisibility(View.GONE);
					isanonymous = false;
					cover = "1";
				}
				dismissPopupWindow();
			break;
			//编辑文字
			case R.id.activity_elitecirclequestionanswerquestiondetailed_editortextlayout:
				// Reveals only the area picked by IMG. Areas 2 and 3 become reachable this way
				// only after the second and fourth pictures have moved IMG forward.
				if(IMG == 1){
					contentlayout1.setVisibility(View.VISIBLE);
				}else if(IMG == 2){
					contentlayout2.setVisibility(View.VISIBLE);
				}else if(IMG == 3){
					contentlayout3.setVisibility(View.VISIBLE);
				}
				dismissPopupWindow();
			break;
			case R.id.activity_elitecirclequestionanswerquestiondetailed_editorimglayout:
				// After the sixth picture count is 7, so the picker no longer opens and only the
				// limit toast is shown.
				if(count <= 6 && count >=0){
					if(IMG == 1){
						contentlayout1.setVisibility(View.VISIBLE);
					}else if(IMG == 2){
						contentlayout2.setVisibility(View.VISIBLE);
					}else if(IMG == 3){
						contentlayout3.setVisibility(View.VISIBLE);
					}
					// Either dismisses an existing popup or builds it on first use, so userimg_ppw
					// is non-null by the time showAtLocation runs.
					getUserPopupWindowInstance();
					userimg_ppw.showAtLocation((View) findViewById(R.id.activity_elitecirclequestionanswerquestiondetailedlayoutssddff), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else{
					toast.showToast("图片最多只允许上传6张");
				}
			break;
			//提交按钮
			case R.id.activity_elitecirclequestionanswerquestiondetailed_submittv:
				// StringUtils removeSpaceEditText去除掉编辑框有单独的回车键和空格
				title = StringUtils.removeSpaceEditText(titleet.getText().toString()); 
				title = title.replace("\n", "");
				// Only the title must be non-empty after cleaning; a title of only spaces and
				// newlines is rejected, while all three content areas may be empty.
				boolean canSubmit = !TextUtils.isEmpty(titleet.getText())
						&& title.length() > 0;
				content1 = StringUtils.removeSpaceEditText(contentet1.getText().toString());		
				content1 = content1.replace("\n", "");
				content2 = StringUtils.removeSpaceEditText(contentet2.getText().toString());		
				content2 = content2.replace("\n", "");
				content3 = StringUtils.removeSpaceEditText(contentet3.getText().toString());		
				content3 = content3.replace("\n", "");
				// The paths are attached only after the title check passes, so a rejected submit
				// does not change content1..content3 beyond the cleaning above.
				if(canSubmit){
					String name1="";
					// Paths are concatenated with no separator, e.g. two entries
					// "/xiaoqiqiao/elite/a.jpg" and "/xiaoqiqiao/elite/b.jpg" become one run of
					// text appended to content1.
					if(imglistname1.size() >0){
						for(int i=0; i<imglistname1.size(); i++){
							name1 += imglistname1.get(i);
						}
						content1 += name1;
					}
					String name2="";
					if(imglistname2.size() >0){
						for(int i=0; i<imglistname2.size(); i++){
							name2 += imglistname2.get(i);
						}
						content2 += name2;
					}
					String name3="";
					if(imglistname3.size() >0){
						for(int i=0; i<imglistname3.size(); i++){
							name3 += imglistname3.get(i);
						}
						content3 += name3;
					}
					// Parts are joined with no separator: title "T", content1 "x" with one path
					// "/xiaoqiqiao/elite/p.jpg", and empty areas 2 and 3 give
					// "Tx/xiaoqiqiao/elite/p.jpg".
					String result = title+content1+content2+content3;
					requestSubmitObject(result);
				}else{
					toast.showToast("答案概述不可为空");
				}
				dismissPopupWindow();
			break;
			//调用popupwindow中的图片上传
			case R.id.userimagepopuview_localbtn:
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);    
	            openAlbumIntent.setType("image/*");  
	            startActivityForResult(openAlbumIntent,ALBUM);  
				dismissPopupWindow();
				break;
			case R.id.userimagepopuview_camerabtn:
				// No output Uri is supplied, so the picture is expected as a Bitmap in the "data"
				// extra, which the CAMERA branch reads.
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");   
                startActivityForResult(getImageByCamera, CAMERA);  
                dismissPopupWindow();
				break;
			case R.id.userimagepopuview_cancalbtn:
				dismissPopupWindow();
				break;
		}
	}
	//监听标题框字数
	private TextWatcher mTextWatcher = new TextWatcher() {
		 // Length after any trimming, computed in onTextChanged and read by afterTextChanged to
		 // colour and fill the counter.
		 private int temp;
		 @Override  
		 public void onTextChanged(CharSequence s, int start, int before, int count) {  
		        Editable editable = titleet.getText();  
		        int len = editable.length();  
		        // E.g. pasting into a 790-character title to reach 850 keeps the first 800
		        // characters, moves a cursor at 850 back to 800, and leaves temp at 800.
		        if (len > 800) {  
		            int selEndIndex = Selection.getSelectionEnd(editable);  
		            String str = editable.toString();  
		            String newStr = str.substring(0, 800);  
		            // setText fires this same watcher again with 800 characters, which takes the
		            // else branch, so the trimming does not repeat.
		            titleet.setText(newStr);  
		            editable = titleet.getText();
		            int newLen = editable.length();  
		            // The old selection end can point past the shortened text, so it is clamped to
		            // the new length before Selection.setSelection.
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
		public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {  
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counter colour switches at 790: lengths 0–789 use edittextnum_b and 790–800 use
			// edittextnum_s; the text shows the count followed by "/".
			if(temp < 790){
				titlelefttv.setTextColor(getResources().getColor(R.color.edittextnum_b));
			}else{
				titlelefttv.setTextColor(getResources().getColor(R.color.edittextnum_s));
			}
			titlelefttv.setText(temp + "/");
			// Only a length of exactly 800 can reach here, since onTextChanged never leaves more.
			if(temp >= 800){
				toast.showToast("答案长度不可超过800个字符");
			}
		}
	};
	//监听正文框1输入
	private TextWatcher mTextWatcher1 = new TextWatcher() {
		 // Same 800-character trim, 790 colour switch and counter as the title watcher, applied to
		 // contentet1 and contentlefttv1.
		 private int temp;
		 @Override  
		 public void onTextChanged(CharSequence s, int start, int before, int count) {  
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
		public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {  
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(temp < 790){
				contentlefttv1.setTextColor(getResources().getColor(R.color.edittextnum_b));
			}else{
				contentlefttv1.setTextColor(getResources().getColor(R.color.edittextnum_s));
			}
			contentlefttv1.setText(temp + "/");
			if(temp >= 800){
				toast.showToast("答案补充长度不可超过800个字符");
			}
		}
	};
	//监听正文框2输入
	private TextWatcher mTextWatcher2 = new TextWatcher() {
		// Same trimming and counter logic, applied to contentet2 and contentlefttv2.
		private int temp;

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
			} else {
				temp = len;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp < 790) {
				contentlefttv2.setTextColor(getResources().getColor(
						R.color.edittextnum_b));
			} else {
				contentlefttv2.setTextColor(getResources().getColor(
						R.color.edittextnum_s));
			}
			contentlefttv2.setText(temp + "/");
			if (temp >= 800) {
				toast.showToast("答案补充长度不可超过800个字符");
			}
		}
	};
	//监听正文框3输入
	private TextWatcher mTextWatcher3 = new TextWatcher() {
		// Same trimming and counter logic, applied to contentet3 and contentlefttv3.
		private int temp;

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
			} else {
				temp = len;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp < 790) {
				contentlefttv3.setTextColor(getResources().getColor(
						R.color.edittextnum_b));
			} else {
				contentlefttv3.setTextColor(getResources().getColor(
						R.color.edittextnum_s));
			}
			contentlefttv3.setText(temp + "/");
			if (temp >= 800) {
				toast.showToast("答案补充长度不可超过800个字符");
			}
		}
	};
	
	//调用系统相机，相册
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not consulted; in both branches only null data is treated as nothing
		// chosen.
		switch(requestCode){
			case ALBUM:
				Uri originalUri;
				if(data != null){//调用手机相册接口
					ContentResolver resolver = EliteCircleQuestionAnswerQuestionDetailedActivity.this.getContentResolver();
					// 照片的原始资源地址
					originalUri = data.getData();
					try {
						// 使用ContentProvider通过URI获取原始图片
						Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,originalUri);
						if (photo != null) {
							// 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
							smallBitmap = ImageTools.zoomBitmap(photo,photo.getWidth() / 2,photo.getHeight() / 2);
							// 释放原始图片占用的内存，防止out of memory异常发生
							photo.recycle();
							// The name is built from calendar fields joined with no zero padding:
							// month 3 and day 7 contribute "37", then hour, minute and second
							// follow.
							Calendar calendar = Calendar.getInstance();
							int year = calendar.get(Calendar.YEAR);
							int month = calendar.get(Calendar.MONTH) + 1;
							int day = calendar.get(Calendar.DAY_OF_MONTH);
							int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
							int minute = calendar.get(Calendar.MINUTE);
							int second = calendar.get(Calendar.SECOND);
							saveimgname = (year+"" + month + day + hourOfDay + minute+ second);
							// Math.random() is in [0,1), so the suffix is an integer from 0 to 99.
							int number = (int) (Math.random() * 100);//生成随机数
							// result must equal "/xiaoqiqiao/elite/" + resultss, because
							// removeImgPath rebuilds the path from the uploaded name with that
							// same prefix to find the list entry.
							String result = "/xiaoqiqiao/elite/"+saveimgname+ number + ".jpg";//图片在服务器上的路径
							String resultss = saveimgname + number + ".jpg";//上传用的文件名
							// The upload starts before the path is added to a list below; the
							// image is shown and filed whatever the upload's outcome, and a
							// failure later removes only the path.
							if(count <= 6 && count >=0){
								bitmaptobase64 = BitmapToBase.bitmapToBase64(smallBitmap);
								requestSaveImgObject(bitmaptobase64, resultss);
							}else{
								toast.showToast("图片最多只允许上传6张");
							}
							//判断插入编辑区域
							if(IMG == 1){
								//显示到界面
								if(count == 1){
									contentiv1.setImageBitmap(smallBitmap);
								}else if(count == 2){
									contentiv2.setImageBitmap(smallBitmap);
								}
								//保存图片地址集合
								imglistname1.add(result);
								// The second picture fills area 1, so IMG moves to 2 and area 2 is
								// revealed for later text and pictures.
								if(count >= 2){
									IMG = 2;
									contentlayout2.setVisibility(View.VISIBLE);
									count++;
								}else{
									count++;
								}
							}else if(IMG == 2){
								//显示到界面
								if(count == 3){
									contentiv3.setImageBitmap(smallBitmap);
								}else if(count == 4){
									contentiv4.setImageBitmap(smallBitmap);
								}
								//保存图片地址集合
								imglistname2.add(result);
								// The fourth picture fills area 2, so IMG moves to 3 and area 3 is
								// revealed.
								if(count >= 4){
									IMG = 3;
									contentlayout3.setVisibility(View.VISIBLE);
									count++;
								}else{
									count++;
								}
							}else if(IMG == 3){
								//显示到界面
								if(count == 5){
									contentiv5.setImageBitmap(smallBitmap);
								}else if(count == 6){
									contentiv6.setImageBitmap(smallBitmap);
								}
								//保存图片地址集合
								imglistname3.add(result);
								// Area 3 takes pictures 5 and 6; either branch moves count on,
								// reaching 7 after the sixth.
								if(count >= 6){
									count++;
								}else{
									count++;
								}
							}
						} 
					} catch (FileNotFoundException e) {
						// Read errors are only logged; no toast is shown, and count and the lists
						// stay as they were.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					// Album data was null, so no picture was taken in and nothing is uploaded.
					toast.showToast("未选取任何手机相册作为头像");
				}
				break;
			case CAMERA:
				if(data != null){
						// Only the case where the camera returns no Uri is handled; a result that
						// does carry a Uri ends here without any action.
						Uri uri = data.getData();
				        if (uri == null) {
				            Bundle bundle = data.getExtras();
				            if (bundle != null) {
				                // The Bitmap from the "data" extra is the camera's returned
				                // picture; it is then halved through ImageTools.zoomBitmap like
				                // album images.
				                Bitmap photo = (Bitmap) bundle.get("data"); //获取相机返回的数据，并转换为Bitmap图片格式
				                //对bitmap大小进行压缩
				                newBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / 2,photo.getHeight() / 2);
				                // 释放原始图片占用的内存，防止out of memory异常发生
				                photo.recycle();
								// Same timestamp-plus-random naming, upload, display and area
								// bookkeeping as the ALBUM branch, but using newBitmap.
								Calendar calendar = Calendar.getInstance();
								int year = calendar.get(Calendar.YEAR);
								int month = calendar.get(Calendar.MONTH) + 1;
								int day = calendar.get(Calendar.DAY_OF_MONTH);
								int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
								int minute = calendar.get(Calendar.MINUTE);
								int second = calendar.get(Calendar.SECOND);
								saveimgname = (year+"" + month + day + hourOfDay + minute+ second);
								int number = (int) (Math.random() * 100);//生成随机数
								String result = "/xiaoqiqiao/elite/"+saveimgname+ number + ".jpg";//图片在服务器上的路径
								String resultss = saveimgname + number + ".jpg";//上传用的文件名
								if(count <= 6 && count >=0){
									bitmaptobase64 = BitmapToBase.bitmapToBase64(newBitmap);
									requestSaveImgObject(bitmaptobase64, resultss);
								}else{
									toast.showToast("图片最多只允许上传6张");
								}
								//判断插入编辑区域
								if(IMG == 1){
									//显示到界面
									if(count == 1){
										contentiv1.setImageBitmap(newBitmap);
									}else if(count == 2){
										contentiv2.setImageBitmap(newBitmap);
									}
									//保存图片地址集合
									imglistname1.add(result);
									// As in the album branch, the second picture moves IMG to 2,
									// and the fourth below moves it to 3.
									if(count >= 2){
										IMG = 2;
										contentlayout2.setVisibility(View.VISIBLE);
										count++;
									}else{
										count++;
									}
								}else if(IMG == 2){
									//显示到界面
									if(count == 3){
										contentiv3.setImageBitmap(newBitmap);
									}else if(count == 4){
										contentiv4.setImageBitmap(newBitmap);
									}
									//保存图片地址集合
									imglistname2.add(result);
									if(count >= 4){
										IMG = 3;
										contentlayout3.setVisibility(View.VISIBLE);
										count++;
									}else{
										count++;
									}
								}else if(IMG == 3){
									//显示到界面
									if(count == 5){
										contentiv5.setImageBitmap(newBitmap);
									}else if(count == 6){
										contentiv6.setImageBitmap(newBitmap);
									}
									//保存图片地址集合
									imglistname3.add(result);
									if(count >= 6){
										count++;
									}else{
										count++;
									}
								}
				            }
				        }
				}else{
					// Camera data was null, so count and the lists are unchanged.
					toast.showToast("未拍取任何图片作为头像");
				}
				break;
		}
	}
	
	/**
	 * The upload runs off the UI thread. Each post keeps its own hasError1 and lresult1 in its
	 * callback, read together in onFinished.
	 */
	private void requestSaveImgObject(final String stream, final String name){
		new Thread(){
			public void run() {
				// uid is read on the worker thread and stored in the same field that
				// requestSubmitObject also writes.
				uid = BridgeApplication.getKey();
				// Posts uid, the file name and the Base64 stream to eliteImg.json; the reply is
				// expected as JSON with a boolean "error" and optionally "main".
				String urlss = Bridge_URL.BASE_URL + "NewVerSelite/eliteImg.json";
				RequestParams params = new RequestParams(urlss);
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("name", name);
				params.addBodyParameter("stream", stream);
				x.http().post(params, new Callback.CommonCallback<String>() {
					private boolean hasError1=false;
					private String lresult1=null;
					@Override
					public void onSuccess(String result) {
						lresult1=result;
					}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1=true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						
					}

					@Override
					public void onFinished() {
						// Success needs both no onError and a body: parseSaveImgJson shows the
						// result toast, and the path is kept only if isSaveImgOk also reads
						// "error" as false.
						if(!hasError1&&lresult1!=null){
							parseSaveImgJson(lresult1);
							if(!isSaveImgOk(lresult1)){
								removeImgPath(name);
							}
						}else{
						// On an error or empty reply the picture's path is taken out of its area
						// list so it is not sent on submit, though the thumbnail stays on screen.
						removeImgPath(name);
						toast.showToast(StringUtils.getFailureString());
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Returns true only when the body parses and "error" is false; an unparsable body or a missing
	 * "error" key throws JSONException and yields false.
	 */
	private boolean isSaveImgOk(String content){
		try {
			return !new JSONObject(content).getBoolean("error");
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
	 * Rebuilds the server path from the file name and removes its first match. If it is found in
	 * list 1, short-circuiting skips lists 2 and 3; if it is found in list 2, list 3 is skipped.
	 */
	private void removeImgPath(String name){
		String path = "/xiaoqiqiao/elite/" + name;
		if(!imglistname1.remove(path) && !imglistname2.remove(path)){
			imglistname3.remove(path);
		}
	}
	
	/**
	 * "main" is read before "error" is checked, and only when the reply carries it.
	 */
	private void parseSaveImgJson(String content){
		// A reply without "error" throws before any toast, so only the stack trace is printed, and
		// the caller's isSaveImgOk then removes the path silently.
		try {
			JSONObject object = new JSONObject(content);
			boolean failure = object.getBoolean("error");
			if(object.has("main")){
				// Each successful parse overwrites url, so it holds the "main" value of the most
				// recent reply that had one.
				url = object.getString("main");
			}
			if(failure == false){
				toast.showToast("上传成功");
			}else{
				toast.showToast("上传失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//初始化选择图片的popupwindow
	public void initUserPopuptWindow(){
		
		// Inflates the picker layout and routes its album, camera and cancel buttons to this
		// Activity's onClick.
		View userView = View.inflate(this, R.layout.userimagepopupview, null);
		localbtn = (Button)userView.findViewById(R.id.userimagepopuview_localbtn);
		camerabtn = (Button)userView.findViewById(R.id.userimagepopuview_camerabtn);
		cancalbtn = (Button)userView.findViewById(R.id.userimagepopuview_cancalbtn);
		localbtn.setOnClickListener(this);
		camerabtn.setOnClickListener(this);
		cancalbtn.setOnClickListener(this);
		
		// Full-width, content-height popup; onClick anchors it to the bottom centre of the root
		// layout.
		userimg_ppw = new PopupWindow(userView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		userimg_ppw.setBackgroundDrawable(new BitmapDrawable());
		userimg_ppw.setOutsideTouchable(true);
		userimg_ppw.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// This second setBackgroundDrawable replaces the empty BitmapDrawable set above with a
		// translucent black background.
		userimg_ppw.setBackgroundDrawable(dw);
	}
	
	/**
	 * The first call builds the popup; later calls only dismiss the existing one, so the caller
	 * can show it again.
	 */
	public void getUserPopupWindowInstance(){
		if(userimg_ppw != null){
			userimg_ppw.dismiss();
		} else {
			initUserPopuptWindow();
		}
	}
	
	/**
	 * Safe to call before the popup exists, because it checks userimg_ppw for null first.
	 */
	public void dismissPopupWindow(){
		if(userimg_ppw != null){
			userimg_ppw.dismiss();
		}
	}
	
	
	/**
	 * Posts on a new thread, resetting the error/body fields before the post. A cancelled
	 * request likewise ends in the failure toast.
	 */
	public void requestSubmitObject(final String body){
		new Thread(){
			public void run() {
				
				// Posts uid, pid, cover, the joined body and resume to answerEdit.json.
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL + "NewVerSelite/answerEdit.json";
				RequestParams params = new RequestParams(urlss);
				params.addBodyParameter("uid",uid);
				params.addBodyParameter("pid",pid);
				params.addBodyParameter("cover",cover);
				params.addBodyParameter("body",body);
				params.addBodyParameter("resume",resume);
				// The shared result fields are cleared before each post so a previous submission's
				// outcome cannot be read in this one's onFinished.
				hasError2=false;
				lresult2=null;
				x.http().post(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						lresult2=result;
					}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2=true;
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
						
					}

					@Override
					public void onFinished() {
						// Only a body received without an error is parsed; an error or an empty
						// outcome gives the generic failure text from StringUtils.
						if(!hasError2&&lresult2!=null){
							parseSubmitJson(lresult2);
						}else{
							toast.showToast(StringUtils.getFailureString());
						}
					}
				});
				
			}
		}.start();
	}
	
	/**
	 * Closes the screen only when "error" is false. A reply without "error" throws JSONException
	 * and just prints the trace, with no toast and the screen left open.
	 */
	public void parseSubmitJson(String context){
		try {
			JSONObject object = new JSONObject(context);
			boolean failure = object.getBoolean("error");
			if(failure == false){
				// Set before finish so it already reads true by the time this Activity closes.
				issuccess = true;
				EliteCircleQuestionAnswerQuestionDetailedActivity.this.finish();
				EliteCircleQuestionAnswerQuestionDetailedActivity.this.overridePendingTransition(0, R.anim.activity_right_open);
				toast.showToast("提交成功");
			}else{
				toast.showToast("提交失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles only the most recent album and camera bitmaps, and only when they are not
		// already recycled; isRecycled guards against a second recycle.
		if(smallBitmap != null){
			if(smallBitmap.isRecycled() != true)
			{
				smallBitmap.recycle();
			}
		}
		if(newBitmap != null){
			if(newBitmap.isRecycled() != true)
			{
				newBitmap.recycle();
			}
		}
		dismissPopupWindow();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// 是否触发按键为back键 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// Back finishes with the same exit animation as the back icon and dismisses the popup,
			// then returns false rather than passing the key to super.
			EliteCircleQuestionAnswerQuestionDetailedActivity.this.finish();
			EliteCircleQuestionAnswerQuestionDetailedActivity.this.overridePendingTransition(0, R.anim.activity_right_open);
			dismissPopupWindow();
			return false; 
		}else{ 
		// 如果不是back键正常响应 
			return super.onKeyDown(keyCode, event); 
		} 
	}
	
	 @Override
	protected void onResume() {
		   super.onResume();
		   // Pairs with MobclickAgent.onPause below so the analytics library sees each visible
		   // period of this screen.
		   MobclickAgent.onResume(this);
	 }

	 @Override
	protected void onPause() {
		   super.onPause();
		   MobclickAgent.onPause(this);
	 }
}
