/*
 * Checks SelectTimeActivity's date wheels: each wheel is set by index, and the save button
 * finishes the screen with the chosen date in the "time" extra, while back finishes it with no
 * result intent. The year index counts from 1940 and the month and day indexes from zero.
 */
package com.tech.bridgebetweencolleges.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tech.bridgebetweencolleges.R;
import com.tech.bridgebetweencolleges.mywidget.wheel.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectTimeTest {

	// the year wheel runs from 1940 to this year; the date comes back unpadded as "time"
	@Test
	public void theWheelsGiveADateUpToThisYear() {
		SelectTimeActivity select = Robolectric.buildActivity(SelectTimeActivity.class, new Intent()).setup().get();
		WheelView years = (WheelView) select.findViewById(R.id.years);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// thisYear - 1940 is the year wheel's index for the current year, so the wheel reaches it.
		years.setCurrentItem(thisYear - 1940, false);
		((WheelView) select.findViewById(R.id.months)).setCurrentItem(2, false);
		((WheelView) select.findViewById(R.id.days)).setCurrentItem(8, false);
		// Month index 2 and day index 8 give "3-9": the indexes are zero-based and the result has
		// no zero padding.
		select.findViewById(R.id.activity_selecttime_saveiv).performClick();
		assertTrue(select.isFinishing());
		assertEquals(thisYear + "-3-9", shadowOf(select).getResultIntent().getStringExtra("time"));
	}

	// the day wheel always runs to 31; a day past the month's end gives that month's last day
	@Test
	public void aDayPastTheMonthsEndGivesItsLastDay() {
		// Year index 61 is 2001, month index 1 is February and day index 29 is day 30; 2001 is not
		// a leap year, so the saved date becomes the 28th.
		SelectTimeActivity select = Robolectric.buildActivity(SelectTimeActivity.class, new Intent()).setup().get();
		((WheelView) select.findViewById(R.id.years)).setCurrentItem(2001 - 1940, false);
		((WheelView) select.findViewById(R.id.months)).setCurrentItem(1, false);
		((WheelView) select.findViewById(R.id.days)).setCurrentItem(29, false);
		select.findViewById(R.id.activity_selecttime_saveiv).performClick();
		assertEquals("2001-2-28", shadowOf(select).getResultIntent().getStringExtra("time"));
	}

	@Test
	public void backReturnsNoDate() {
		SelectTimeActivity select = Robolectric.buildActivity(SelectTimeActivity.class, new Intent()).setup().get();
		// Back finishes the screen without setting a result intent.
		select.findViewById(R.id.activity_selecttime_backiv).performClick();
		assertTrue(select.isFinishing());
		assertNull(shadowOf(select).getResultIntent());
	}
}
