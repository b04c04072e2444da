package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.Backend;
import com.tech.bridgebetweencolleges.BridgeApplication;
import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.mywidget.wheel.WheelView;
import com.tech.bridgebetweencolleges.util.Bridge_URL;

import java.net.ServerSocket;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the resume tests: the session, fields, rows, toasts and the pickers. */
final class ResumeScreens {

	private ResumeScreens() {
	}

	/** Logged in with this access key (the resume screens are reached only so). */
	static void login(String key) {
		Backend.start();
		BridgeApplication.setLoginState(true);
		BridgeApplication.setKey(key);
	}

	/** The stored resume row. */
	static Map<String, String> resume(String rid) {
		return Backend.start().find("resume", "id", rid);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the activity started, built from the intent it started it with. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return open(screen, started);
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list's row at this position, as its adapter draws it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Clicks and waits for the toast the click leads to. */
	static String toastAfter(View button) throws Exception {
		ShadowToast.reset();
		button.performClick();
		Backend.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a button of the dialog shown last and lets its handler run. */
	static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the step with the backend unreachable (a closed port), then restores it. */
	static void offline(Step step) throws Exception {
		String base = Bridge_URL.BASE_URL;
		try (ServerSocket closed = new ServerSocket(0)) {
			Bridge_URL.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}
		try {
			step.run();
		} finally {
			Bridge_URL.BASE_URL = base;
		}
	}

	interface Step {
		void run() throws Exception;
	}

	/** Taps the date field, turns SelectTimeActivity's wheels to the date and saves; the caller gets the result. */
	static void pickDate(Activity caller, int field, int year, int month, int day) {
		caller.findViewById(field).performClick();
		Intent started = shadowOf(caller).getNextStartedActivity();
		SelectTimeActivity select = open(SelectTimeActivity.class, started);
		((WheelView) select.findViewById(R.id.years)).setCurrentItem(year - 1940, false);
		((WheelView) select.findViewById(R.id.months)).setCurrentItem(month - 1, false);
		((WheelView) select.findViewById(R.id.days)).setCurrentItem(day - 1, false);
		select.findViewById(R.id.activity_selecttime_saveiv).performClick();
		deliver(caller, started, select);
	}

	/** Taps the field, picks the list picker's row and hands its result to the caller. */
	static void pickRow(Activity caller, int field, int list, int position) {
		caller.findViewById(field).performClick();
		Intent started = shadowOf(caller).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(pickerClass(started), started).setup().get();
		tapItem((AdapterView<?>) picker.findViewById(list), position);
		deliver(caller, started, picker);
	}

	/** Taps the city field, then the letter and the city in ResumeCreateEditorAreaActivity; the caller gets the result. */
	static void pickArea(Activity caller, int field, char letter, int city) {
		caller.findViewById(field).performClick();
		Intent started = shadowOf(caller).getNextStartedActivity();
		ResumeCreateEditorAreaActivity picker = open(ResumeCreateEditorAreaActivity.class, started);
		tapItem((AdapterView<?>) picker.findViewById(R.id.activity_resumecreateeditorarea_listview), letter - 'A');
		tapItem((AdapterView<?>) picker.findViewById(R.id.activity_resumecreateeditorarea_gridview), city);
		deliver(caller, started, picker);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> pickerClass(Intent started) {
		try {
			return (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands the finished picker's result back to the screen that started it. */
	static void deliver(Activity caller, Intent started, Activity picker) {
		assertEquals(true, picker.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
