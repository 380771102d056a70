/*
 * Checks the main activity just after it starts. Both pager pages must be there in order, and
 * SpeedRecordFragment must have set its static handler. The speed page must show the Wi-Fi SSID,
 * the button must open FanyiActivity, and a first back press must show a toast while the activity
 * keeps running.
 */
package com.sollevo.speedtestnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.sollevo.speedtestnet.fragment.SpeedRecordFragment;
import com.sollevo.speedtestnet.fragment.SpeedTestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsBothPagesOpensWebPageAndAsksBeforeLeaving() {
		App.network("HomeNet");
		SpeedTestMainActivity activity = App.start();

		assertTrue(page(activity, 0) instanceof SpeedTestFragment);
		assertTrue(page(activity, 1) instanceof SpeedRecordFragment);
		assertNotNull(SpeedRecordFragment.mHandler);
		// The SSID, set as HomeNet, is shown wrapped in double quotes.
		assertEquals("\"HomeNet\"", ((TextView) activity.findViewById(R.id.speed_wifi_ssid_text)).getText().toString());

		activity.findViewById(R.id.joke_btn).performClick();
		// Robolectric records the started intent rather than opening the activity, so only the
		// intent's target class is checked.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FanyiActivity.class.getName(), next.getComponent().getClassName());

		activity.onBackPressed();
		assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/** The pager's page at this position, under the tag that FragmentPagerAdapter gives it. */
	static Fragment page(FragmentActivity activity, int position) {
		// FragmentPagerAdapter tags each page android:switcher, then the pager's id, then the
		// position, so the lookup has to rebuild that tag.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.speed_viewpager + ":" + position);
	}
}
