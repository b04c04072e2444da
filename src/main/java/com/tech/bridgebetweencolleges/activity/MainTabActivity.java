/*
 * Runs five tabs, each hosting its own activity, and uses five radio buttons as the visible tab
 * bar, keeping the checked button, its highlight color and the current TabHost tab in step.
 * onCreate builds the tabs and wires the buttons, then picks the starting tab from the intent's
 * "type" extra. A later check change goes through onCheckedChanged, which clears the other
 * buttons, recolors them and switches tabs by tag. The back key needs two presses within two
 * seconds to close the activity, and it clears the static updatetype on the way out.
 */
package com.tech.bridgebetweencolleges.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.util.ToastUtils;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{ 
	/**
	 * Public and static so other classes can read or set it. This class only resets it to an empty
	 * string when a second back press finishes the activity.
	 */
	public static String updatetype = "";
	private TabHost tab;
	private RadioButton IndexTab_btn,CourseTab_btn,PositionTab_btn,FindTab_btn,MineTab_btn;//主界面五个界面的点击菜单
	private String type;
	private ToastUtils toast; //吐司类
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
	 * 0, the first back press is always more than 2000 ms after it and only shows the toast.
	 */
	private long mExitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab);
		toast = new ToastUtils(this);
		//获得类别：类别为空时显示首页界面
		//类别为“课程”或“职位”时显示对应界面
		initTabHost();
		// Listeners are attached here, before the setChecked calls below, so any change of checked
		// state in those calls also runs onCheckedChanged.
		initRadioButton();
		type= this.getIntent().getStringExtra("type");
		// An empty string, the literal text "null" or a missing extra all open the first tab. A
		// value that matches none of the three branches leaves both the tab and the buttons
		// untouched by this method.
		if("".equals(type)||"null".equals(type)||type == null){
			tab.setCurrentTabByTag("IndexTab");
			IndexTab_btn.setChecked(true);
			CourseTab_btn.setChecked(false);
			PositionTab_btn.setChecked(false);
			FindTab_btn.setChecked(false);
			MineTab_btn.setChecked(false);
			
			IndexTab_btn.setTextColor(getResources().getColor(R.color.tab_s));
			CourseTab_btn.setTextColor(getResources().getColor(R.color.tab));
			PositionTab_btn.setTextColor(getResources().getColor(R.color.tab));
			FindTab_btn.setTextColor(getResources().getColor(R.color.tab));
			MineTab_btn.setTextColor(getResources().getColor(R.color.tab));
		}else if("课程".equals(type)){
			tab.setCurrentTabByTag("CourseTab");
			CourseTab_btn.setChecked(true);
			IndexTab_btn.setChecked(false);
			PositionTab_btn.setChecked(false);
			FindTab_btn.setChecked(false);
			MineTab_btn.setChecked(false);
			
			CourseTab_btn.setTextColor(getResources().getColor(R.color.tab_s));
			IndexTab_btn.setTextColor(getResources().getColor(R.color.tab));
			PositionTab_btn.setTextColor(getResources().getColor(R.color.tab));
			FindTab_btn.setTextColor(getResources().getColor(R.color.tab));
			MineTab_btn.setTextColor(getResources().getColor(R.color.tab));
		}else if("职位".equals(type)){
			tab.setCurrentTabByTag("PositionTab");
			PositionTab_btn.setChecked(true);
			IndexTab_btn.setChecked(false);
			CourseTab_btn.setChecked(false);
			FindTab_btn.setChecked(false);
			MineTab_btn.setChecked(false);
			
			PositionTab_btn.setTextColor(getResources().getColor(R.color.tab_s));
			IndexTab_btn.setTextColor(getResources().getColor(R.color.tab));
			CourseTab_btn.setTextColor(getResources().getColor(R.color.tab));
			FindTab_btn.setTextColor(getResources().getColor(R.color.tab));
			MineTab_btn.setTextColor(getResources().getColor(R.color.tab));
		}
	}
	
	//初始化使用TabHost
	public void initTabHost(){
		// getTabHost relies on the layout set in onCreate, so this method must run after
		// setContentView.
		tab = getTabHost();
		
		// Every indicator is empty because the radio buttons act as the tab bar. Each tag must
		// match the string passed to setCurrentTabByTag in onCreate and onCheckedChanged, and each
		// Intent is started as the content of its tab.
		TabHost.TabSpec IndexTab_ts = tab.newTabSpec("IndexTab");
        IndexTab_ts.setIndicator("");
        Intent IndexTab_intent = new Intent(this, IndexTabActivity.class);
        IndexTab_ts.setContent(IndexTab_intent);
        tab.addTab(IndexTab_ts);

		TabHost.TabSpec CourseTab_ts = tab.newTabSpec("CourseTab");
        CourseTab_ts.setIndicator("");
        Intent CourseTab_intent = new Intent(this, CoursesTabActivity.class);
        CourseTab_ts.setContent(CourseTab_intent);
        tab.addTab(CourseTab_ts);
        
		TabHost.TabSpec PositionTab_ts = tab.newTabSpec("PositionTab");
        PositionTab_ts.setIndicator("");
        Intent PositionTab_intent = new Intent(this,PositionTabActivity.class);
        PositionTab_ts.setContent(PositionTab_intent);
        tab.addTab(PositionTab_ts);
        
		TabHost.TabSpec FindTab_ts = tab.newTabSpec("FindTab");
		FindTab_ts.setIndicator("");
        Intent FindTab_intent = new Intent(this,FindTabActivity.class);
        FindTab_ts.setContent(FindTab_intent);
        tab.addTab(FindTab_ts);
        
        TabHost.TabSpec MineTab_ts = tab.newTabSpec("MineTab");
        MineTab_ts.setIndicator("");
        Intent MineTab_intent = new Intent(this,MineTabActivity.class);
        MineTab_ts.setContent(MineTab_intent);
        tab.addTab(MineTab_ts);
	}
	
	//初始化点击RadioButton
	public void initRadioButton(){
		IndexTab_btn = (RadioButton) findViewById(R.id.tabhost_indextab);
		CourseTab_btn = (RadioButton) findViewById(R.id.tabhost_coursetab);
		PositionTab_btn = (RadioButton)findViewById(R.id.tabhost_positiontab);
		FindTab_btn = (RadioButton)findViewById(R.id.tabhost_findtab);
		MineTab_btn = (RadioButton)findViewById(R.id.tabhost_minetab);	
		IndexTab_btn.setOnCheckedChangeListener(this);// 设置按钮监听
		CourseTab_btn.setOnCheckedChangeListener(this);
		PositionTab_btn.setOnCheckedChangeListener(this);
		FindTab_btn.setOnCheckedChangeListener(this);
		MineTab_btn.setOnCheckedChangeListener(this);
	}
	
	//设置按钮监听
	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
		// When a button becomes checked, all five are cleared and the source is checked again, so
		// only the source is left checked.
		if(isChecked){
			IndexTab_btn.setChecked(false);
			CourseTab_btn.setChecked(false);
			PositionTab_btn.setChecked(false);
			FindTab_btn.setChecked(false);
			MineTab_btn.setChecked(false);
			buttonView.setChecked(true);
		}
		// This switch runs for uncheck events as well as check events, so the last event handled
		// decides the highlighted button (color tab_s) and the current tab.
		switch(buttonView.getId()){
		case R.id.tabhost_indextab:
			IndexTab_btn.setTextColor(getResources().getColor(R.color.tab_s));
			CourseTab_btn.setTextColor(getResources().getColor(R.color.tab));
			PositionTab_btn.setTextColor(getResources().getColor(R.color.tab));
			FindTab_btn.setTextColor(getResources().getColor(R.color.tab));
			MineTab_btn.setTextColor(getResources().getColor(R.color.tab));
			
			tab.setCurrentTabByTag("IndexTab");
			break;
		case R.id.tabhost_coursetab:
			CourseTab_btn.setTextColor(getResources().getColor(R.color.tab_s));
			IndexTab_btn.setTextColor(getResources().getColor(R.color.tab));
			PositionTab_btn.setTextColor(getResources().getColor(R.color.tab));
			FindTab_btn.setTextColor(getResources().getColor(R.color.tab));
			MineTab_btn.setTextColor(getResources().getColor(R.color.tab));
			
			tab.setCurrentTabByTag("CourseTab");
			break;
		case R.id.tabhost_positiontab:
			PositionTab_btn.setTextColor(getResources().getColor(R.color.tab_s));
			IndexTab_btn.setTextColor(getResources().getColor(R.color.tab));
			CourseTab_btn.setTextColor(getResources().getColor(R.color.tab));
			FindTab_btn.setTextColor(getResources().getColor(R.color.tab));
			MineTab_btn.setTextColor(getResources().getColor(R.color.tab));
			tab.setCurrentTabByTag("PositionTab");
			break;
		case R.id.tabhost_findtab:
			FindTab_btn.setTextColor(getResources().getColor(R.color.tab_s));
			IndexTab_btn.setTextColor(getResources().getColor(R.color.tab));
			CourseTab_btn.setTextColor(getResources().getColor(R.color.tab));
			PositionTab_btn.setTextColor(getResources().getColor(R.color.tab));
			MineTab_btn.setTextColor(getResources().getColor(R.color.tab));
			tab.setCurrentTabByTag("FindTab");
			break;
		case R.id.tabhost_minetab:
			MineTab_btn.setTextColor(getResources().getColor(R.color.tab_s));
			IndexTab_btn.setTextColor(getResources().getColor(R.color.tab));
			CourseTab_btn.setTextColor(getResources().getColor(R.color.tab));
			PositionTab_btn.setTextColor(getResources().getColor(R.color.tab));
			FindTab_btn.setTextColor(getResources().getColor(R.color.tab));
			tab.setCurrentTabByTag("MineTab");
			break;
		default:
			break;
		}
	}
	
	//两秒内连按两次返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Always false. It is returned only for the back key, which never reaches super, so the
		// default back handling does not run.
		boolean isone = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Worked example: a toast at 10000 ms followed by a press at 11500 gives 1500, which
			// is not over 2000, so the activity finishes. A press at 12500 instead gives 2500,
			// which shows the toast again and restarts the window.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				toast.showToast("再按一次退出校企桥");
				mExitTime = System.currentTimeMillis();
			} else {
				updatetype="";
				finish();
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return isone;
	}
	
}
