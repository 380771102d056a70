/*
 * Builds the main screen: a pager whose first page is the speed test and second is the history
 * list, a button that opens FanyiActivity, and a back press that is passed to
 * BaseUtils.doubleBackExit instead of closing the activity.
 */
package com.sollevo.speedtestnet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sollevo.speedtestnet.fragment.SpeedRecordFragment;
import com.sollevo.speedtestnet.fragment.SpeedTestFragment;
import com.sollevo.speedtestnet.utils.BaseUtils;

/**
 * 主页：测速页和历史页
 */
public class SpeedTestMainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_test_main);

		// Both fragments are made once per onCreate, and the adapter returns these same objects by
		// position, so the order in this array is the pager's order; StartTest finds them at
		// positions 0 and 1.
		final Fragment[] pages = { new SpeedTestFragment(), new SpeedRecordFragment() };
		ViewPager viewPager = (ViewPager) findViewById(R.id.speed_viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});

		findViewById(R.id.joke_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SpeedTestMainActivity.this, FanyiActivity.class));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The activity is not finished here directly; StartTest shows that a first press only
		// shows a toast and the activity stays open.
		BaseUtils.doubleBackExit(this);
	}
}
