/*
 * Binds a list of speed-test records to the rows of a list view, one row per record, and fills
 * five text views with each record's time, ping delay, download speed, operator and upload speed.
 * The list is assigned, not copied, and read on every getView call, so to change what is shown the
 * caller sets a new adapter or list.
 */
package com.sollevo.speedtestnet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollevo.speedtestnet.R;
import com.sollevo.speedtestnet.entity.SpeedRecordEntity;

import java.util.ArrayList;

public class SpeedRecordAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<SpeedRecordEntity> speedRecordEntitys;
	Holder mHolder;
	public SpeedRecordAdapter(Context context,ArrayList<SpeedRecordEntity> speedRecordEntitys){
		this.context=context;
		this.speedRecordEntitys=speedRecordEntitys;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list, which the history query returns when the table is empty, counts as zero
		// rows, so the list view shows nothing instead of failing.
		if(speedRecordEntitys!=null && speedRecordEntitys.size()>0) return speedRecordEntitys.size();
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mHolder=new Holder();
		// Only a new row is inflated and has its views looked up. The holder is stored as the
		// view's tag so that a recycled row reuses those lookups.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.speed_record_item, null);
			mHolder.speed_time=(TextView) convertView.findViewById(R.id.speed_time);
			mHolder.speed_pingdelay=(TextView) convertView.findViewById(R.id.speed_pingdelay);
			mHolder.speed_down=(TextView) convertView.findViewById(R.id.speed_down);
			mHolder.speed_upload=(TextView) convertView.findViewById(R.id.speed_upload);
			mHolder.speed_operators=(TextView) convertView.findViewById(R.id.speed_operators);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder) convertView.getTag();
		}
		
		// Each field comes from the record at this position, and getCount keeps the position below
		// the list size. The record's max and min speeds are not displayed.
		mHolder.speed_time.setText(speedRecordEntitys.get(position).getTime());
        mHolder.speed_pingdelay.setText(speedRecordEntitys.get(position).getPingDelay());
        mHolder.speed_down.setText(speedRecordEntitys.get(position).getDownSpeed());
        mHolder.speed_operators.setText(speedRecordEntitys.get(position).getOperators());
        mHolder.speed_upload.setText(speedRecordEntitys.get(position).getUploadSpeed());
		return convertView;
	}
	class Holder{
		TextView speed_time;
		TextView speed_pingdelay;
		TextView speed_down;
		TextView	speed_operators;
		TextView speed_upload;
	}

}
