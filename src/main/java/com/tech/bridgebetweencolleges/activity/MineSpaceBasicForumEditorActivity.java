/*
 * Lets the user write a forum post with a title, up to three text sections and up to six pictures,
 * then submits it. Each picture comes from the album or the camera and is scaled to half size. It
 * is then base64-encoded and uploaded as soon as it is picked. Its path-form name is kept in a
 * list for its section and added to that section's text when the post is sent. The category list
 * is fetched each time the type popup opens, and the chosen id is kept in ptype. Release is
 * refused until there is a title, a category is chosen and pendingUploads is back to zero; the
 * combined text is then posted, and an accepted reply closes the screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.adapter.CommunicationSquareListTypeAdapter;
import com.tech.bridgebetweencolleges.domain.Forum;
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

/**
 * Implements OnClickListener so one onClick switch serves both the screen's own views and the
 * three buttons of the picture popup, which initUserPopuptWindow inflates later.
 */
public class MineSpaceBasicForumEditorActivity extends Activity implements
		OnClickListener {
	/**
	 * Request code for the album picker, matched again in onActivityResult; CAMERA does the same
	 * for the capture intent, so the two values must stay distinct.
	 */
	public final static int ALBUM = 1111;
	public final static int CAMERA = 2222;
	private Button localbtn, camerabtn, cancalbtn;
	/**
	 * Built lazily by getUserPopupWindowInstance, so it is null until the picture button is first
	 * tapped; dismissUserPpw checks for null for that reason.
	 */
	private PopupWindow userimg_ppw;
	private ImageView backiv;
	private RelativeLayout editorimglayout, editorcontentlayout,
			editorlayout1, editorlayout2, editorlayout3;
	private TextView releasetv, titlelefttv, typetv, contentlefttv1,
			contentlefttv2, contentlefttv3;
	private EditText titleet, contentet1, contentet2, contentet3;
	private RelativeLayout typelayout;
	private ScrollView sv;
	private CommunicationSquareListTypeAdapter typeadapter;
	/**
	 * Filled by parseTopTypeJson; the item listener in showTopTypeWindow reads it by list
	 * position, so it has to match what the adapter shows.
	 */
	private List<Forum> typelist;
	private ListView typelistview;
	/**
	 * Built on the first showTopTypeWindow call and reused afterwards; once it exists,
	 * onWindowFocusChanged resets the arrow icon.
	 */
	private PopupWindow typeppw;
	private ImageView typeiv, contentet1iv1, contentet1iv2, contentet2iv1,
			contentet2iv2, contentet3iv1, contentet3iv2, imageview;
	private ToastUtils toast;
	/**
	 * Timestamp digits of the most recently picked image, shared by its path-form name and its
	 * bare upload name.
	 */
	private String saveimgname;
	/**
	 * smallBitmap holds the latest scaled album image and newBitmap the latest scaled camera
	 * image; onDestroy recycles each one that is not already recycled.
	 */
	private Bitmap smallBitmap, newBitmap;
	// 每次选择图片，记录一次
	private int count = 1;
	// 每次图片显示，记录当前位置固定layout
	private int IMG = 1;

	// 如果进行到下一个layout，记录存储上一个layout中图片名字
	private List<String> imglistname1, imglistname2, imglistname3;
	
	// 记录上传图片到服务器
	public String url;
	private String bitmaptobase64;

	/**
	 * Reloaded from BridgeApplication.getKey() inside each post or image request thread, just
	 * before the parameters are built.
	 */
	private String uid;
	/**
	 * Id of the category picked in the type popup; it stays null until an item is tapped, and
	 * release treats null, an empty string or the text "null" as not chosen.
	 */
	private String ptype;
	/**
	 * Each hasError/lresult pair belongs to one request kind: 1 for the post, 2 for image uploads
	 * and 3 for the type list. A request resets its pair, onError or onSuccess fills it, and
	 * onFinished reads it to choose between parsing the reply and showing the failure toast.
	 */
	private boolean hasError1 = false;
	private boolean hasError2 = false;
	private boolean hasError3 = false;
	private String lresult1 = null;
	private String lresult2 = null;
	private String lresult3 = null;
	// 记录尚未结束的图片上传数量
	private int pendingUploads = 0;

	public SdcardUtils sd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minespacebasicforumeditor);
		initView();
	}

	/**
	 * Must run after setContentView, because every findViewById here searches that layout. The
	 * length watchers are attached here, so the counters first change on the first edit.
	 */
	public void initView() {
		sd = new SdcardUtils(this);

		imglistname1 = new ArrayList<String>();
		imglistname2 = new ArrayList<String>();
		imglistname3 = new ArrayList<String>();

		toast = new ToastUtils(this);

		sv = (ScrollView) findViewById(R.id.activity_minespacebasicforumeditor_scrollview);
		sv.smoothScrollTo(0, 0);

		backiv = (ImageView) findViewById(R.id.activity_minespacebasicforumeditor_back);
		backiv.setOnClickListener(this);
		
		titleet = (EditText) findViewById(R.id.activity_minespacebasicforumeditor_forumtitleet);
		titleet.addTextChangedListener(mTextWatcher);
		
		titlelefttv = (TextView) findViewById(R.id.activity_minespacebasicforumeditor_lefttv);
		
		typelayout = (RelativeLayout) findViewById(R.id.activity_minespacebasicforumeditor_releaselayout);
		typelayout.setOnClickListener(this);

		typeiv = (ImageView) findViewById(R.id.activity_minespacebasicforumeditor_iv);
		typetv = (TextView) findViewById(R.id.activity_minespacebasicforumeditor_tv);

		typelist = new ArrayList<Forum>();

		imageview = (ImageView) findViewById(R.id.activity_minespacebasicforumeditor_imageview);

		editorlayout1 = (RelativeLayout) findViewById(R.id.activity_minespacebasicforumeditor_editorpositionlayout1);
		editorlayout2 = (RelativeLayout) findViewById(R.id.activity_minespacebasicforumeditor_editorpositionlayout2);
		editorlayout3 = (RelativeLayout) findViewById(R.id.activity_minespacebasicforumeditor_editorpositionlayout3);

		contentet1 = (EditText) findViewById(R.id.activity_minespacebasicforumeditor_editorpositionlayout1et);
		contentet1.addTextChangedListener(mTextWatcher1);
		contentlefttv1 = (TextView) findViewById(R.id.activity_minespacebasicforumeditor_editorposition1lefttv);
		
		contentet2 = (EditText) findViewById(R.id.activity_minespacebasicforumeditor_editorpositionlayout2et);
		contentet2.addTextChangedListener(mTextWatcher2);
		contentlefttv2 = (TextView) findViewById(R.id.activity_minespacebasicforumeditor_editorposition2lefttv);
		
		contentet3 = (EditText) findViewById(R.id.activity_minespacebasicforumeditor_editorpositionlayout3et);
		contentet3.addTextChangedListener(mTextWatcher3);
		contentlefttv3 = (TextView) findViewById(R.id.activity_minespacebasicforumeditor_editorposition3lefttv);

		contentet1iv1 = (ImageView) findViewById(R.id.activity_minespacebasicforumeditor_editorposition1iv1);
		contentet1iv2 = (ImageView) findViewById(R.id.activity_minespacebasicforumeditor_editorposition1iv2);

		contentet2iv1 = (ImageView) findViewById(R.id.activity_minespacebasicforumeditor_editorposition2iv1);
		contentet2iv2 = (ImageView) findViewById(R.id.activity_minespacebasicforumeditor_editorposition2iv2);

		contentet3iv1 = (ImageView) findViewById(R.id.activity_minespacebasicforumeditor_editorposition3iv1);
		contentet3iv2 = (ImageView) findViewById(R.id.activity_minespacebasicforumeditor_editorposition3iv2);
		editorcontentlayout = (RelativeLayout) findViewById(R.id.activity_minespacebasicforumeditor_editortextlayout);
		editorimglayout = (RelativeLayout) findViewById(R.id.activity_minespacebasicforumeditor_editorimglayout);
		editorcontentlayout.setOnClickListener(this);
		editorimglayout.setOnClickListener(this);

		releasetv = (TextView) findViewById(R.id.activity_minespacebasicforumeditor_textview);
		releasetv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Back also closes any open popup after finish, so no popup window stays attached to the
		// closing activity.
		case R.id.activity_minespacebasicforumeditor_back:
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissUserPpw();
			break;
		case R.id.activity_minespacebasicforumeditor_releaselayout:
			showTopTypeWindow(view);
			break;
		case R.id.activity_minespacebasicforumeditor_editortextlayout:
			// Reveals the section that currently receives pictures (IMG 1 to 3); a later section
			// becomes reachable only after the one before it holds two pictures.
			if (IMG == 1) {
				editorlayout1.setVisibility(View.VISIBLE);
			} else if (IMG == 2) {
				editorlayout2.setVisibility(View.VISIBLE);
			} else if (IMG == 3) {
				editorlayout3.setVisibility(View.VISIBLE);
			}
			dismissUserPpw();
			break;
		case R.id.activity_minespacebasicforumeditor_editorimglayout:
			// count is the next picture slot, 1 to 6; after the sixth pick it is 7, and this check
			// shows the limit toast instead of the popup.
			if (count <= 6 && count >= 0) {
				if (IMG == 1) {
					editorlayout1.setVisibility(View.VISIBLE);
				} else if (IMG == 2) {
					editorlayout2.setVisibility(View.VISIBLE);
				} else if (IMG == 3) {
					editorlayout3.setVisibility(View.VISIBLE);
				}
				// getUserPopupWindowInstance either builds the popup or dismisses the existing
				// one, so showAtLocation below starts from a hidden popup in both cases.
				getUserPopupWindowInstance();
				userimg_ppw.showAtLocation(
						(View) findViewById(R.id.activity_minespacebasicforumeditor_layoutssssddddffff),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				toast.showToast("图片最多只允许上传6张");
			}
			break;
		case R.id.activity_minespacebasicforumeditor_textview:
			// The title goes through StringUtils.removeSpaceEditText and loses its line breaks; if
			// that leaves nothing, the title counts as missing, just like an empty field.
			String title = StringUtils.removeSpaceEditText(titleet.getText().toString()).replace("\n", "");
			boolean hasTitle;
			if (TextUtils.isEmpty(titleet.getText())||title.length()<=0) {
				hasTitle = false;
			} else {
				hasTitle = true;
			}
			String content1 = StringUtils.removeSpaceEditText(contentet1.getText().toString()).replace("\n", "");
			String content2 = StringUtils.removeSpaceEditText(contentet2.getText().toString()).replace("\n", "");
			String content3 = StringUtils.removeSpaceEditText(contentet3.getText().toString()).replace("\n", "");
			String name1, name2, name3;
			if (hasTitle) {
				name1 = "";
				// Each non-empty name list is appended, in pick order, to the end of its own
				// section's text. For example, section 1 text "hi" with pictures A and B becomes
				// "hi/xiaoqiqiao/forum/A.jpg/xiaoqiqiao/forum/B.jpg".
				if (imglistname1.size() > 0) {
					for (int i = 0; i < imglistname1.size(); i++) {
						name1 = name1 + imglistname1.get(i);
					}
					content1 = content1 + name1;
				}

				name2 = "";
				if (imglistname2.size() > 0) {
					for (int i = 0; i < imglistname2.size(); i++) {
						name2 = name2 + imglistname2.get(i);
					}
					content2 = content2 + name2;
				}

				name3 = "";
				if (imglistname3.size() > 0) {
					for (int i = 0; i < imglistname3.size(); i++) {
						name3 = name3 + imglistname3.get(i);
					}
					content3 = content3 + name3;
				}

				// The three sections are joined with no separator between them.
				String result = content1 + content2 + content3;
					// The checks run in order: category first, then uploads still running. A post
					// is therefore sent only when pendingUploads is zero, by which time
					// dropImageName has removed the names of failed uploads.
					if ("".equals(ptype) || "null".equals(ptype) || null==ptype) {
						toast.showToast("请先选择分类");
					} else if (pendingUploads > 0) {
						toast.showToast("图片正在上传，请稍候");
					} else {
						requestSaveObject(title, result);
					}
			} else {
				toast.showToast("文章标题输入不可为空");
			}

			dismissUserPpw();
			break;
		case R.id.userimagepopuview_localbtn:
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, ALBUM);
			dismissUserPpw();
			break;
		case R.id.userimagepopuview_camerabtn:
			// The capture intent is started without an output Uri, so onActivityResult reads the
			// returned picture from the "data" extra.
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, CAMERA);
			dismissUserPpw();
			break;
		case R.id.userimagepopuview_cancalbtn:
			dismissUserPpw();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the finished post (uid, title, ptype and the combined body) to createPost.json from a
	 * new thread. xUtils calls onSuccess or onError before onFinished, which is why onFinished
	 * decides the outcome from hasError1 and lresult1.
	 */
	private void requestSaveObject(final String title,
			final String body) {
		// Reset before each send, so a reply or error left over from an earlier attempt cannot
		// decide this one.
		hasError1 = false;
		lresult1 = null;
		new Thread() {
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerSns/createPost.json";
				RequestParams params = new RequestParams(urlss);
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("title", title);
				params.addBodyParameter("ptype", ptype);
				params.addBodyParameter("body", body);
				x.http().post(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError1 = true;
					}

					@Override
					public void onFinished() {
						// A cancelled request leaves lresult1 null, because onCancelled sets
						// nothing, so it also gets the generic failure toast.
						if (!hasError1 && lresult1 != null) {
							parseSaveJson(lresult1);
						} else {
							toast.showToast(StringUtils.getFailureString());
						}
					}

					@Override
					public void onSuccess(String result) {
						lresult1 = result;
					}
				});
			}
		}.start();
	}

	/**
	 * Reads "error" and "main" from the reply; "main" is shown either way, and the screen closes
	 * only when error is false. Malformed JSON or a missing key is printed and leaves the screen
	 * open with no toast.
	 */
	private void parseSaveJson(String content) {
		try {
			JSONObject object = new JSONObject(content);
			Boolean Error = object.getBoolean("error");
			String main = object.getString("main");
			if (!Error) {
				toast.showToast(main);
				finish();
				overridePendingTransition(0, R.anim.activity_right_open);
			} else {
				toast.showToast(main);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads one picture: stream is the base64 image and names is the bare file name.
	 * pendingUploads is raised here on the caller's thread, before the request starts, so a
	 * release tap right after picking already sees the upload as pending.
	 */
	private void requestSaveImgObject(final String stream,
			final String names) {
		hasError2 = false;
		lresult2 = null;
		pendingUploads++;
		new Thread() {
			@Override
			public void run() {
				uid = BridgeApplication.getKey();
				String urlss = Bridge_URL.BASE_URL
						+ "NewVerSns/imgOfPost.json";
				RequestParams params = new RequestParams(urlss);
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("names", names);
				params.addBodyParameter("stream", stream);
				x.http().post(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError2 = true;
					}

					@Override
					public void onFinished() {
						// The name is kept only when the reply arrived and its error is false. A
						// rejected, unparsable or failed upload has its path-form name removed, so
						// that name does not reach the post body.
						if (!hasError2 && lresult2 != null) {
							parseSaveImgJson(lresult2);
							if (!isUploadAccepted(lresult2)) {
								dropImageName(names);
							}
						} else {
							toast.showToast(StringUtils.getFailureString());
							dropImageName(names);
						}
						// Lowered in both branches, so each upload that raised the counter lowers
						// it once when it ends.
						pendingUploads--;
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
	 * Shows a success or failure toast from "error" and stores "main" in url; isUploadAccepted
	 * reads the same reply separately.
	 */
	private void parseSaveImgJson(String content) {
		try {
			JSONObject object = new JSONObject(content);
			Boolean Error = object.getBoolean("error");
			url = object.getString("main");
			if (!Error) {
				toast.showToast("上传成功");
			} else {
				toast.showToast("上传失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only when the reply is JSON whose "error" is false; malformed JSON or a missing
	 * key counts as rejected.
	 */
	private boolean isUploadAccepted(String content) {
		try {
			return !new JSONObject(content).getBoolean("error");
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Rebuilds the path-form name from the bare name with the same prefix that onActivityResult
	 * uses, so the two prefixes must stay identical. List.remove drops the first equal entry in
	 * each list and leaves the other lists unchanged.
	 */
	private void dropImageName(String names) {
		String path = "/xiaoqiqiao/forum/" + names;
		imglistname1.remove(path);
		imglistname2.remove(path);
		imglistname3.remove(path);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ALBUM:
			if (data != null) {
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();

				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (photo != null) {
						// Integer division halves each side, so for example a 1001x800 image
						// becomes 500x400; the source is recycled after this.
						smallBitmap = ImageTools.zoomBitmap(photo,
								photo.getWidth() / 2, photo.getHeight() / 2);
						photo.recycle();
						photo = null;

						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						int second = c.get(Calendar.SECOND);
						// The fields are joined without zero padding, so 9:05:02 adds "952"; the
						// random 0 to 99 from the next line is appended before ".jpg".
						saveimgname = year + "" + month + "" + day + "" + hour
								+ "" + minute + "" + second;

						int num = (int) (Math.random() * 100);

						// The path form is kept in the layout's name list and ends up inside the
						// post body unless its upload fails. The bare file name is what goes to the image upload.
						String result = "/xiaoqiqiao/forum/" + saveimgname
								+ num + ".jpg";
						String resultss = saveimgname + num + ".jpg";
						// The upload is started only while count is within 1 to 6.
						if (count <= 6 && count >= 0) {
							bitmaptobase64 = BitmapToBase
									.bitmapToBase64(smallBitmap);
							requestSaveImgObject(bitmaptobase64, resultss);
						} else {
							toast.showToast("图片最多只允许上传6张");
						}
						// IMG picks the section and count picks the slot: counts 1 and 2 fill
						// section 1, counts 3 and 4 section 2, and counts 5 and 6 section 3. After
						// the second picture of a section, IMG moves on and the next section is
						// shown; for example, the pick at count 2 sets IMG to 2, shows
						// editorlayout2 and leaves count at 3.
						if (IMG == 1) {
							if (count == 1) {
								contentet1iv1.setImageBitmap(smallBitmap);
							} else if (count == 2) {
								contentet1iv2.setImageBitmap(smallBitmap);
							}
							imglistname1.add(result);
							if (count >= 2) {
								IMG = 2;
								editorlayout2.setVisibility(View.VISIBLE);
								count++;
							} else {
								count++;
							}
						} else if (IMG == 2) {
							if (count == 3) {
								contentet2iv1.setImageBitmap(smallBitmap);
							} else if (count == 4) {
								contentet2iv2.setImageBitmap(smallBitmap);
							}
							imglistname2.add(result);
							if (count >= 4) {
								IMG = 3;
								editorlayout3.setVisibility(View.VISIBLE);
								count++;
							} else {
								count++;
							}
						} else if (IMG == 3) {
							if (count == 5) {
								contentet3iv1.setImageBitmap(smallBitmap);
							} else if (count == 6) {
								contentet3iv2.setImageBitmap(smallBitmap);
							}
							imglistname3.add(result);
							// In section 3 both branches only raise count, so after the sixth
							// picture count is 7 and the picture button refuses further picks.
							if (count >= 6) {
								count++;
							} else {
								count++;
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
				// When the result carries no Uri, the bitmap is taken from the "data" extra of the
				// bundle. The rest mirrors the album branch but keeps the scaled image in
				// newBitmap.
				if (uri == null) {
					// use bundle to get data
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// 取一位图片对象
						Bitmap photo = (Bitmap) bundle.get("data");

						newBitmap = ImageTools.zoomBitmap(photo,
								photo.getWidth() / 2, photo.getHeight() / 2);
						photo.recycle();
						photo = null;

						Calendar c = Calendar.getInstance();
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH) + 1;
						int day = c.get(Calendar.DAY_OF_MONTH);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						int second = c.get(Calendar.SECOND);
						saveimgname = year + "" + month + "" + day + "" + hour
								+ "" + minute + "" + second;

						int num = (int) (Math.random() * 100);


						String result = "/xiaoqiqiao/forum/" + saveimgname
								+ num + ".jpg";
						String resultss = saveimgname + num + ".jpg";
						if (count <= 6 && count >= 0) {
							bitmaptobase64 = BitmapToBase
									.bitmapToBase64(newBitmap);
							requestSaveImgObject(bitmaptobase64, resultss);
						} else {
							toast.showToast("图片最多只允许上传6张");
						}

						if (IMG == 1) {
							if (count == 1) {
								contentet1iv1.setImageBitmap(newBitmap);
							} else if (count == 2) {
								contentet1iv2.setImageBitmap(newBitmap);
							}
							imglistname1.add(result);
							if (count >= 2) {
								IMG = 2;
								editorlayout2.setVisibility(View.VISIBLE);
								count++;
							} else {
								count++;
							}
						} else if (IMG == 2) {
							if (count == 3) {
								contentet2iv1.setImageBitmap(newBitmap);
							} else if (count == 4) {
								contentet2iv2.setImageBitmap(newBitmap);
							}
							imglistname2.add(result);
							if (count >= 4) {
								IMG = 3;
								editorlayout3.setVisibility(View.VISIBLE);
								count++;
							} else {
								count++;
							}
						} else if (IMG == 3) {
							if (count == 5) {
								contentet3iv1.setImageBitmap(newBitmap);
							} else if (count == 6) {
								contentet3iv2.setImageBitmap(newBitmap);
							}
							imglistname3.add(result);
							if (count >= 6) {
								count++;
							} else {
								count++;
							}
						}
					}
				}
			} else {
				toast.showToast("未拍取任何图片作为头像");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the picture-source popup and wires its three buttons to this activity's onClick.
	 * The popup is full width with a bottom slide style; the second background drawable replaces
	 * the first. Having a background lets touches outside the popup close it.
	 */
	public void initUserPopuptWindow() {
		View userView = View.inflate(this, R.layout.userimagepopupview, null);
		localbtn = (Button) userView
				.findViewById(R.id.userimagepopuview_localbtn);
		camerabtn = (Button) userView
				.findViewById(R.id.userimagepopuview_camerabtn);
		cancalbtn = (Button) userView
				.findViewById(R.id.userimagepopuview_cancalbtn);

		localbtn.setOnClickListener(this);
		camerabtn.setOnClickListener(this);
		cancalbtn.setOnClickListener(this);

		userimg_ppw = new PopupWindow(userView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		userimg_ppw.setBackgroundDrawable(new BitmapDrawable());
		userimg_ppw.setOutsideTouchable(true);
		userimg_ppw.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		userimg_ppw.setBackgroundDrawable(dw);
	}

	public void getUserPopupWindowInstance() {
		if (userimg_ppw != null) {
			userimg_ppw.dismiss();
		} else {
			initUserPopuptWindow();
		}
	}

	/**
	 * Closes whichever popups exist and puts the type arrow back to its down icon; each popup is
	 * checked for null, so this works before either one has been built.
	 */
	public void dismissUserPpw() {
		if (userimg_ppw != null) {
			userimg_ppw.dismiss();
		}

		if (typeppw != null) {
			typeppw.dismiss();
			typeiv.setBackgroundResource(R.drawable.ppw_down);
		}
	}

	/**
	 * Flips the arrow up, builds the type popup once and requests the type list again on every
	 * opening. The list view is filled only when that reply arrives, so it can first show the
	 * previous list. Tapping an item shows its title, stores its id in ptype and closes the
	 * popups.
	 */
	private void showTopTypeWindow(View parent) {
		typeiv.setBackgroundResource(R.drawable.ppw_up);

		if (typeppw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.salaryppw, null);
			typelistview = (ListView) view.findViewById(R.id.salaryppw_listview);
			typeppw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		requestTopTypeObject();
		// Focusable so the popup takes focus while it is shown; when it closes and the activity
		// window regains focus, onWindowFocusChanged resets the arrow.
		typeppw.setFocusable(true);
		typeppw.setOutsideTouchable(true);
		typeppw.setBackgroundDrawable(new BitmapDrawable());
		typeppw.showAsDropDown(imageview, 0, 0);

		typelistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				typetv.setText(typelist.get(position).getTitle()
						);
				ptype = typelist.get(position).getId();
				dismissUserPpw();
			}
		});
	}

	/**
	 * Fetches the category list from postType.json with a GET and no parameters. It uses hasError3
	 * and lresult3 the same way the other requests use their pairs, then passes the reply to
	 * parseTopTypeJson.
	 */
	public void requestTopTypeObject() {
		hasError3 = false;
		lresult3 = null;
		new Thread() {
			public void run() {
				String urlsss = Bridge_URL.BASE_URL
						+ "NewVerSns/postType.json";
				RequestParams params = new RequestParams(urlsss);
				x.http().get(params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException cex) {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						hasError3 = true;
					}

					@Override
					public void onFinished() {
						if (!hasError3 && lresult3 != null) {
							parseTopTypeJson(lresult3);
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

	public void parseTopTypeJson(String context) {
		// Calling removeAll with the list itself empties it, so an error reply leaves no earlier
		// categories behind.
		typelist.removeAll(typelist);
		try {
			JSONObject object = new JSONObject(context);
			Boolean error = object.getBoolean("error");
			if (!error) {
				JSONArray array = object.getJSONArray("main");
				for (int i = 0; i < array.length(); i++) {
					// Each element needs string "id" and "title" fields; a bad element ends the
					// loop through the catch, and the items parsed before it stay in the list.
					JSONObject ob = (JSONObject) array.opt(i);
					Forum f = new Forum();
					f.setId(ob.getString("id"));
					f.setTitle(
							ob.getString("title"));
					typelist.add(f);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A new adapter is only built when at least one type was parsed. An error or an empty reply
		// re-attaches the existing adapter so the list view sees the emptied list.
		if (typelist.size() > 0) {
			typeadapter = new CommunicationSquareListTypeAdapter(this, typelist);
			typelistview.setAdapter(typeadapter);
		} else if (typeadapter != null) {
			typelistview.setAdapter(typeadapter);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Once the type popup exists, every time the activity window regains focus, for example
		// after the focusable popup closes, the arrow goes back to the down icon.
		if (hasFocus && typeppw != null) {
			typeiv.setBackgroundResource(R.drawable.ppw_down);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here: the activity finishes with the same exit animation as the back
		// icon and the popups close. false is returned instead of passing the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_right_open);
			dismissUserPpw();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the last scaled bitmaps and closes the popups, so none of them outlives the
		// activity window.
		if (smallBitmap != null && !smallBitmap.isRecycled()) {
			smallBitmap.recycle();
		}
		if (newBitmap != null && !newBitmap.isRecycled()) {
			newBitmap.recycle();
		}
		dismissUserPpw();
	}
	// 文本变化监听
			private TextWatcher mTextWatcher = new TextWatcher() {
				// temp carries the length found in onTextChanged over to afterTextChanged, which
				// sets the counter's text and color from it.
				private int temp;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Reads titleet directly rather than the s argument, so this watcher always
					// measures the title field.
					Editable editable = titleet.getText();
					// 中文判断直接等于其有多少个字符
					int len = editable.length();
					// Past 80 characters the text is cut to its first 80 and set back; setText
					// runs this watcher again at length 80 before the outer call goes on. The old
					// cursor end is clamped to the new length, so a cursor at 85 moves to 80.
					if (len > 80) {
						int selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString();
						// 新字符串
						String newStr = str.substring(0, 80);
						titleet.setText(newStr);
						editable = titleet.getText();
						// 新字符串的长度
						int newLen = editable.length();
						// 旧光标位置超过字符串长度
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						// 设置新光标所在的位置
						Selection.setSelection(editable, selEndIndex);
						temp = newLen;
					} else {
						temp = len;
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The counter switches to edittextnum_s from 70 characters on, and the toast
					// appears once the length reaches 80.
					if (temp < 70) {
						titlelefttv.setTextColor(getResources().getColor(R.color.edittextnum_b));
					} else {
						titlelefttv.setTextColor(getResources().getColor(R.color.edittextnum_s));
					}
					titlelefttv.setText(temp + "/");
					if (temp >= 80) {
						toast.showToast("文章标题长度不可超过80个字符");
					}
				}
			};

			// 文本变化监听
			private TextWatcher mTextWatcher1 = new TextWatcher() {
				// Same scheme as the title watcher for section 1, with an 800 limit and the color
				// change at 790; mTextWatcher2 and mTextWatcher3 repeat it for sections 2 and 3.
				private int temp;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					Editable editable = contentet1.getText();
					// 中文判断直接等于其有多少个字符
					int len = editable.length();
					// The limit applies to each section separately, so the three sections together
					// can hold up to 2400 characters before picture names are appended.
					if (len > 800) {
						int selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString();
						// 新字符串
						String newStr = str.substring(0, 800);
						contentet1.setText(newStr);
						editable = contentet1.getText();
						// 新字符串的长度
						int newLen = editable.length();
						// 旧光标位置超过字符串长度
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						// 设置新光标所在的位置
						Selection.setSelection(editable, selEndIndex);
						temp = newLen;
					} else {
						temp = len;
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (temp < 790) {
						contentlefttv1.setTextColor(getResources().getColor(R.color.edittextnum_b));
					} else {
						contentlefttv1.setTextColor(getResources().getColor(R.color.edittextnum_s));
					}
					contentlefttv1.setText(temp + "/");
					if (temp >= 800) {
						toast.showToast("文章内容长度不可超过800个字符");
					}
				}
			};

			// 文本变化监听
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
					// 中文判断直接等于其有多少个字符
					int len = editable.length();
					if (len > 800) {
						int selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString();
						// 新字符串
						String newStr = str.substring(0, 800);
						contentet2.setText(newStr);
						editable = contentet2.getText();
						// 新字符串的长度
						int newLen = editable.length();
						// 旧光标位置超过字符串长度
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						// 设置新光标所在的位置
						Selection.setSelection(editable, selEndIndex);
						temp = newLen;
					} else {
						temp = len;
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (temp < 790) {
						contentlefttv2.setTextColor(getResources().getColor(R.color.edittextnum_b));
					} else {
						contentlefttv2.setTextColor(getResources().getColor(R.color.edittextnum_s));
					}
					contentlefttv2.setText(temp + "/");
					if (temp >= 800) {
						toast.showToast("文章内容长度不可超过800个字符");
					}
				}
			};

			// 文本变化监听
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
					// 中文判断直接等于其有多少个字符
					int len = editable.length();
					if (len > 800) {
						int selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString();
						// 新字符串
						String newStr = str.substring(0, 800);
						contentet3.setText(newStr);
						editable = contentet3.getText();
						// 新字符串的长度
						int newLen = editable.length();
						// 旧光标位置超过字符串长度
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						// 设置新光标所在的位置
						Selection.setSelection(editable, selEndIndex);
						temp = newLen;
					} else {
						temp = len;
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (temp < 790) {
						contentlefttv3.setTextColor(getResources().getColor(R.color.edittextnum_b));
					} else {
						contentlefttv3.setTextColor(getResources().getColor(R.color.edittextnum_s));
					}
					contentlefttv3.setText(temp + "/");
					if (temp >= 800) {
						toast.showToast("文章内容长度不可超过800个字符");
					}
				}
			};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to MobclickAgent in step with the activity lifecycle; the
		// onResume and onPause calls are kept as a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
