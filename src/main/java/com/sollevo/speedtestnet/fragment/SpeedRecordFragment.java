/*
 * Shows the saved speed-test history in a list view. Once the view is built, onActivityCreated
 * creates the DAO, loads the records and installs a static Handler. Other code can send
 * REFRESH_SPEED_RECORD to that handler to reload the list. Each reload queries the whole table and
 * sets a new adapter on the list view.
 */
package com.sollevo.speedtestnet.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollevo.speedtestnet.R;
import com.sollevo.speedtestnet.adapter.SpeedRecordAdapter;
import com.sollevo.speedtestnet.db.SpeedRecordEntityDao;
import com.sollevo.speedtestnet.entity.SpeedRecordEntity;

import java.util.ArrayList;

/**
 * 网速历史
 * 
 * 
 */
@SuppressLint("InflateParams")
public class SpeedRecordFragment extends Fragment {
	private SpeedRecordAdapter mSpeedRecordAdapter;
	private ArrayList<SpeedRecordEntity> speedRecordEntitys;
	private ListView speed_record_listview;
	private SpeedRecordEntityDao mSpeedRecordEntityDao;
	/**
	 * Static, so other code can reach it without a reference to the fragment. It is null until
	 * onActivityCreated runs and is replaced each time that method runs again.
	 */
	public static Handler mHandler;
	public static final int REFRESH_SPEED_RECORD = 1;// 刷新速度记录
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_speed_record, null);
		speed_record_listview = (ListView) view
				.findViewById(R.id.speed_record_listview);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The DAO has to exist before refreshRecord runs, since refreshRecord uses it together
		// with the list view set up in onCreateView.
		mSpeedRecordEntityDao = new SpeedRecordEntityDao(getActivity());
		refreshRecord();
		// A Handler made with no arguments is bound to the looper of the thread that creates it,
		// which here is the main thread, so refreshRecord runs there when a message arrives.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Any other message code is ignored.
				case REFRESH_SPEED_RECORD:
					refreshRecord();
					break;
				}
				super.handleMessage(msg);
			}
		};
		super.onActivityCreated(savedInstanceState);

	}

	public void refreshRecord() {
		// This may be null when there are no records, and the adapter treats null as an empty
		// list.
		speedRecordEntitys = mSpeedRecordEntityDao.findSpeedRecordEntitys();
		mSpeedRecordAdapter = new SpeedRecordAdapter(getActivity(),
				speedRecordEntitys);
		speed_record_listview.setAdapter(mSpeedRecordAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
