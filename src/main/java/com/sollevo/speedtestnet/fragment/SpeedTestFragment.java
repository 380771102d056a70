/*
 * Runs a Wi-Fi speed test screen as a chain of messages through mHandler: a button click posts
 * step 1, which starts a ping task; a successful ping starts an IP lookup that posts step 2 to
 * begin the multi-threaded download test; the download's success posts step 3 for the upload test,
 * and the upload's success posts step 4 to show and store the results. Each network stage runs off
 * the main thread and hands control back only by posting to mHandler, so a stage that fails or
 * throws stops the chain there. Two status TextViews take turns sliding in and out as each step is
 * announced. The speed fields shared by the callbacks collect max, min and average values for the
 * final display and the database record.
 */
package com.sollevo.speedtestnet.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sollevo.speedtestnet.R;
import com.sollevo.speedtestnet.db.SpeedRecordEntityDao;
import com.sollevo.speedtestnet.http.AbstractHandlerCallBack;
import com.sollevo.speedtestnet.http.AsyncTask;
import com.sollevo.speedtestnet.interfaces.ComDefin;
import com.sollevo.speedtestnet.utils.BaseUtils;
import com.sollevo.speedtestnet.utils.DateUtils;
import com.sollevo.speedtestnet.utils.HttpDownloadHandler;
import com.sollevo.speedtestnet.utils.HttpUploadHandler;
import com.sollevo.speedtestnet.utils.PingUitls;
import com.sollevo.speedtestnet.utils.WifiUtils;

import org.json.JSONObject;

/**
 * 测速页
 * 
 */
public class SpeedTestFragment extends Fragment{
	public final String TAG="SpeedTestFragment";
	/**
	 * Message codes for mHandler. Each stage posts the next code when it succeeds, and
	 * SPEED_STEP_ERROR_1 is posted only when the ping returns "-1". Because these are final ints
	 * set from constants, they can serve as case labels.
	 */
	public final int SPEED_STEP_1 = 1;
	public final int SPEED_STEP_ERROR_1 = -1001;
	public final int SPEED_STEP_2 = 2;
	public final int SPEED_STEP_3 = 3;
	public final int SPEED_STEP_4 = 4;
	
	/**
	 * Screen size in pixels, set by getWH. Every slide animation uses displayWidth as its travel
	 * distance, so nothing moves until getWH has run.
	 */
	private int displayWidth = 0,displayHeight = 0;
	private TextView speed_step1_text,speed_step2_text,speed_ping_text,speed_ing_kb_text,speed_result_info_text,speed_max_text,speed_min_text,speed_average_text,speed_wifi_ssid_text,speed_upload_average_text;
	private Button start_speed_btn;
	private RelativeLayout speet_test_img_layout;
	private ImageView speed_test00_img,speed_test01_img,speed_test02_img,speed_test03_img,speed_test04_img,speed_test05_img,speed_test06_img;
	private SpeedRecordEntityDao mSpeedRecordEntityDao;
	
	/**
	 *  Handler
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Ping failure: re-enables the start button and slides the error text into
				// speed_step1_text in place of the step text.
				case SPEED_STEP_ERROR_1:
					start_speed_btn.setEnabled(true);
					start_speed_btn.setBackgroundResource(R.drawable.btn_start_speed);
					speedStep02((String) msg.obj);
					break;
				case SPEED_STEP_1:
					speedStep01();
					PingNetAddre mPingNetAddre = new PingNetAddre();
					mPingNetAddre.execute("");
					break;
				// msg.obj is the IP text from GetNetIp, or its fallback status message, with the
				// download label appended.
				case SPEED_STEP_2:
					speedStep02((String) msg.obj+"  下载");
					//开启飞行动画
					speedTestflyingAnim();
					startSpeeding();
					break;
				case SPEED_STEP_3:
					// SPEED_STEP_3 is sent as an empty message, so the text comes from netIpAddr,
					// which GetNetIp stored earlier.
					speedStep03(netIpAddr+"  上传");
					upLoadStart();
					break;
				case SPEED_STEP_4:
					setSpeedResult();
					saveSpeedResult();
					break;
				default:
					break;
			}
			
		}
	};
	
	
	/**
	 * Raw IP lookup result, which may be null or empty; netIpAddr holds the same value with the
	 * fallback message substituted, for display.
	 */
	String netIp;
	private String netIpAddr;
	String pingDelay;
	
	double	cur_speed;
	/**
	 * A value of 0 means no sample yet. onLoad replaces min_speed with the first download sample,
	 * so the minimum is not stuck at zero.
	 */
	double	max_speed = 0;
	double	min_speed = 0;
	double	avg_speed;
	double	upload_avg_speed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_speed_test, container, false);
		
		speed_step1_text = (TextView)view.findViewById(R.id.speed_step1_text);
		speed_step2_text = (TextView)view.findViewById(R.id.speed_step2_text);
		speed_ping_text = (TextView)view.findViewById(R.id.speed_ping_text);
		start_speed_btn = (Button)view.findViewById(R.id.start_speed_btn);
		speed_ing_kb_text = (TextView)view.findViewById(R.id.speed_ing_kb_text);
		speet_test_img_layout = (RelativeLayout)view.findViewById(R.id.speet_test_img_layout);
		speed_test00_img = (ImageView)view.findViewById(R.id.speed_test00_img);
		speed_test01_img = (ImageView)view.findViewById(R.id.speed_test01_img);
		speed_test02_img = (ImageView)view.findViewById(R.id.speed_test02_img);
		speed_test03_img = (ImageView)view.findViewById(R.id.speed_test03_img);
		speed_test04_img = (ImageView)view.findViewById(R.id.speed_test04_img);
		speed_test05_img = (ImageView)view.findViewById(R.id.speed_test05_img);
		speed_test06_img = (ImageView)view.findViewById(R.id.speed_test06_img);
        
		speed_result_info_text = (TextView)view.findViewById(R.id.speed_result_info_text);
		speed_max_text = (TextView)view.findViewById(R.id.speed_max_text);
		speed_min_text = (TextView)view.findViewById(R.id.speed_min_text);
		speed_average_text = (TextView)view.findViewById(R.id.speed_average_text);
		
		speed_wifi_ssid_text = (TextView)view.findViewById(R.id.speed_wifi_ssid_text);
        speed_upload_average_text = (TextView)view.findViewById(R.id.speed_upload_average_text);
        
		return view;
	}
	/**
	 * 初始化测速页面内容
	 */
	public void initSpeed(){
		speed_wifi_ssid_text.setText(WifiUtils.getWifiSSID(getActivity()));
		speet_test_img_layout.setVisibility(View.GONE);
		speed_result_info_text.setVisibility(View.GONE);
		
		// Resets the download figures before a new run; with doubles, the labels below read
		// "0.0Kb/s".
		max_speed = 0;
		min_speed = 0;
		avg_speed = 0;
		
		speed_ping_text.setText("0ms");
		speed_max_text.setText(max_speed+"Kb/s");
		speed_min_text.setText(min_speed+"Kb/s");
		speed_average_text.setText(getActivity().getResources().getString(R.string.speed_waiting_text));
		speed_upload_average_text.setText(getActivity().getResources().getString(R.string.speed_waiting_text));
		speed_ing_kb_text.setText("0");
		
		speed_step2_text.setTextColor(getActivity().getResources().getColor(R.color.white));
		speed_step1_text.setTextColor(getActivity().getResources().getColor(R.color.white));
	}
	
	
	/**
	 * getWH must run before startSpeedTest registers the click listener, so displayWidth is set
	 * before any step animation can start.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		//设置wifi名称
		speed_wifi_ssid_text.setText(WifiUtils.getWifiSSID(getActivity()));
		//获取屏幕宽高
		getWH();
		//开始测速
		startSpeedTest();
		super.onActivityCreated(savedInstanceState);
	}
	
	public void getWH(){
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		displayWidth = dm.widthPixels;		//获得屏幕的宽度
		displayHeight = dm.heightPixels;	//获得屏幕的高度
	}
	
	public void startSpeedTest(){
		start_speed_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without Wi-Fi the test does not start and only a toast is shown.
				if(!WifiUtils.isWifiConnected(getActivity())){
					BaseUtils.toast(getActivity(), getActivity().getResources().getString(R.string.not_wifi_conect));
				}else{
					//初始化测速页面
					initSpeed();
					//设置按钮状态
					start_speed_btn.setEnabled(false);
					start_speed_btn.setBackgroundResource(R.drawable.bg_button_long_disabled);
					//刷新步骤文字信息
					mHandler.sendEmptyMessage(SPEED_STEP_1);
				}
			}
		});
	}
	
	/**
	 * 第一步文字动画。
	 */
	public void speedStep01(){
		// Slides speed_step1_text off to the left while fading it out over 1000 ms. At the same
		// time speed_step2_text slides in from the right with the step 1 text.
		AnimatorSet as = new AnimatorSet();
		as.playTogether(
					ObjectAnimator.ofFloat(speed_step1_text, "translationX", 0,-displayWidth),
					ObjectAnimator.ofFloat(speed_step1_text, "alpha",1, 0)
			);
		as.setDuration(1000);
		as.start();
		
		speed_step2_text.setText(getResources().getString(R.string.speed_step1_text));
		AnimatorSet as2 = new AnimatorSet();
		as2.playTogether(
				ObjectAnimator.ofFloat(speed_step2_text, "translationX", displayWidth,0),
				ObjectAnimator.ofFloat(speed_step2_text, "alpha",0, 1)
			);
		as2.setDuration(1000);
		as2.start();
		// After a 2000 ms delay, once the slide-in has finished, the step text pulses between 0.5
		// and full opacity every second until speedStep02 or speedStep03 cancels it.
		step1Oa =ObjectAnimator.ofFloat(speed_step2_text, "alpha",0.5f,1,0.5f);
		step1Oa.setDuration(1000);
		step1Oa.setRepeatCount(ObjectAnimator.INFINITE);
		step1Oa.setInterpolator(new LinearInterpolator());
		step1Oa.setStartDelay(2000l);
		step1Oa.start();
	}
	/**
	 * Pulse animator of the waiting step, kept as a field so that the later step methods can stop
	 * it.
	 */
	ObjectAnimator step1Oa;
	/**
	 * 第二步刷新文字动画
	 */
	public void speedStep02(String text){
		// Reverses speedStep01: speed_step2_text leaves and speed_step1_text enters with the new
		// text. setSpeedResult also calls this method to show the final bandwidth line.
		if(step1Oa!=null&&step1Oa.isRunning()){
			step1Oa.cancel();
		}
		AnimatorSet as = new AnimatorSet();
		as.playTogether(
				ObjectAnimator.ofFloat(speed_step2_text, "translationX", 0,-displayWidth),
				ObjectAnimator.ofFloat(speed_step2_text, "alpha",1, 0)
		);
		as.setDuration(1000);
		as.start();
		
		speed_step1_text.setText(text);
		AnimatorSet as2 = new AnimatorSet();
		as2.playTogether(
				ObjectAnimator.ofFloat(speed_step1_text, "translationX", displayWidth,0),
				ObjectAnimator.ofFloat(speed_step1_text, "alpha",0, 1)
				);
		as2.setDuration(1000);
		as2.start();
	}
	/**
	 * 刷新上传流程文字
	 * @param text
	 */
	public void speedStep03(String text){
		// Swaps the two status views back again, so the upload label appears in speed_step2_text.
		if(step1Oa!=null&&step1Oa.isRunning()){
			step1Oa.cancel();
		}
		AnimatorSet as = new AnimatorSet();
		as.playTogether(
				ObjectAnimator.ofFloat(speed_step1_text, "translationX", 0,-displayWidth),
				ObjectAnimator.ofFloat(speed_step1_text, "alpha",1, 0)
				);
		as.setDuration(1000);
		as.start();
		
		speed_step2_text.setText(text);
		AnimatorSet as2 = new AnimatorSet();
		as2.playTogether(
				ObjectAnimator.ofFloat(speed_step2_text, "translationX", displayWidth,0),
				ObjectAnimator.ofFloat(speed_step2_text, "alpha",0, 1)
		);
		as2.setDuration(1000);
		as2.start();
	}
	
	/**
	 * 下载速度测试
	 */
	public void startSpeeding() {
		speed_average_text.setText(getActivity().getResources().getString(R.string.speed_testing_text));
		HttpDownloadHandler.HttpConfig mHttpConfig=new HttpDownloadHandler.HttpConfig();
		// The test URL can be overridden with a system property; otherwise the built-in address is
		// used.
		mHttpConfig.address=System.getProperty("speedtest.download.url", "http://dlsw.baidu.com/sw-search-sp/soft/6c/23675/Photoshop_CS6.3510481888.7z");
		// Download settings passed to HttpDownloadHandler: time 15, delayTime 1, 8 parallel
		// threads, and connect and read timeouts of 10*1000 each.
		mHttpConfig.time = 15;
		mHttpConfig.delayTime = 1 ;
		mHttpConfig.threadCount = 8;
		mHttpConfig.connTimeOut = 10*1000;
		mHttpConfig.readTimeOut = 10*1000;
		HttpDownloadHandler mHttpDownloadHandler = new HttpDownloadHandler(mHttpConfig, new AbstractHandlerCallBack<JSONObject>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject t) {
				try{
					Log.i("test net onSuccess:",t.toString());
					// The result JSON must hold "avgDownload" as a numeric string. If it is
					// missing or cannot be parsed, the exception is caught, SPEED_STEP_3 is never
					// sent, and the upload test does not start.
					avg_speed = Double.parseDouble(t.getString("avgDownload"));
					speed_ing_kb_text.setText(String.valueOf(avg_speed));
					speed_average_text.setText(avg_speed+"Kb/s");
					
					//下载流程完了，开启上传流程
					mHandler.sendEmptyMessage(SPEED_STEP_3);
				}catch(Exception e){
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onLoad(Object... obj) {
				Log.i("test net onLoad:",obj[0].toString());
				// Each progress sample updates the running max and min. For example, samples of
				// 120, 80 and 150 leave max_speed at 150 and min_speed at 80, because the first
				// sample fills the empty min of 0.
				cur_speed = Double.parseDouble(obj[0].toString());
				if(cur_speed > max_speed){
					max_speed = cur_speed;
				}
				if(min_speed == 0){
					min_speed = cur_speed;
				}
				if(cur_speed < min_speed){
					min_speed = cur_speed;
				}
				speed_ing_kb_text.setText(String.valueOf(cur_speed));
				super.onLoad(obj);
			}

		});
		mHttpDownloadHandler.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
	/**
	 * 上传速度测试
	 */
	public void upLoadStart(){
		speed_upload_average_text.setText(getActivity().getResources().getString(R.string.speed_testing_text));
		HttpUploadHandler.HttpUploadHandlerConfig config = new HttpUploadHandler.HttpUploadHandlerConfig();
		// The upload target can also be overridden by a system property. This test uses 2 threads,
		// time 10 and delayTime 3.
		config.address=System.getProperty("speedtest.upload.url", "http://203.0.113.10/?8");
		config.time = 10;
		config.delayTime = 3 ;
		config.threadCount = 2;
		config.connectionTimeOut = 10*1000;
		config.disConnectionTimeOut = 10*1000;
		HttpUploadHandler mHttpUploadHandler = new HttpUploadHandler(config, new AbstractHandlerCallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject t) {
				try{
					Log.i("test net onSuccess:",t.toString());
					// Reads "avgUpload" from the result. A parse failure skips SPEED_STEP_4, so no
					// result is shown or saved.
					upload_avg_speed = Double.parseDouble(t.getString("avgUpload"));
					speed_upload_average_text.setText(upload_avg_speed+"Kb/s");
					//完成上传测速，下面处理所有结果
					mHandler.sendEmptyMessage(SPEED_STEP_4);
				}catch(Exception e){
					e.printStackTrace();
				}
				super.onSuccess(t);
			}


			@Override
			public void onLoad(Object... obj) {
				Log.i("test net onLoad:",obj[0].toString());
				// Upload samples are only displayed; they do not feed max_speed or min_speed,
				// which describe the download alone.
				double upload_cur_speed = Double.parseDouble(obj[0].toString());
				speed_ing_kb_text.setText(String.valueOf(upload_cur_speed));
				super.onLoad(obj);
			}
		});
		mHttpUploadHandler.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);

	}
	
	
	
	/**
	 * Measures ping delay in the background and decides on the main thread whether the test
	 * continues. The target host can come from the speedtest.ping.host property, with
	 * ComDefin.pingAddress as the default.
	 */
	class PingNetAddre extends AsyncTask<String, Integer, String>{
		
		@Override
		protected String doInBackground(String... params) {
			return String.valueOf(PingUitls.pingDelay(1, System.getProperty("speedtest.ping.host", ComDefin.pingAddress)));
		}


		@Override
		protected void onPostExecute(String result) {
			//判断是否ping通服务器
			if("-1".equals(result)){
				mHandler.sendMessageDelayed(mHandler.obtainMessage(SPEED_STEP_ERROR_1,"连接服务器失败，请重新测试"), 1500);
			}else{
				pingDelay = result;
				speed_ping_text.setText(result+"ms");
				//前往下一个步骤，获取IP、前往speedStep02
				GetNetIp mGetNetIp = new GetNetIp();
				mGetNetIp.execute("");
				super.onPostExecute(result);
			}
		}
		
	}
	
	/**
	 * Looks up the network IP text in the background, then moves the test on to the download
	 * stage.
	 */
	class GetNetIp extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			netIp = WifiUtils.GetNetIp();
			Log.i("SpeedTestFragment", netIp);
			return netIp;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty lookup still lets the test continue; a generic "connected, testing"
			// message is shown instead of the IP.
			if(result == null||"".equals(result)){
				result = "服务器连接成功，测速中...";
			}
			netIpAddr = result;
			// The 1500 ms delay keeps the ping result on screen briefly before step 2 replaces the
			// status text.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SPEED_STEP_2,result), 1500);
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * 最终结果
	 */
	public void setSpeedResult(){
		// Shows the final figures: re-enables the button, hides the flying images and writes the
		// max, min and average download speeds. The average also replaces the live reading.
		start_speed_btn.setEnabled(true);
		start_speed_btn.setBackgroundResource(R.drawable.btn_start_speed);
		
		speet_test_img_layout.setVisibility(View.GONE);
		speed_result_info_text.setVisibility(View.VISIBLE);
		speed_max_text.setText(max_speed+"Kb/s");
		speed_min_text.setText(min_speed+"Kb/s");
		speed_average_text.setText(avg_speed+"Kb/s");
		speed_ing_kb_text.setText(String.valueOf(avg_speed));
		// Converts the average download speed into an equivalent broadband tier through WifiUtils,
		// which speedStep02 then slides into speed_step1_text in the highlight colour.
		String bandWidth = "相当于"+WifiUtils.getBroadbandSection(avg_speed)+"M宽带";
		speedStep02(bandWidth);
		speed_step1_text.setTextColor(getActivity().getResources().getColor(R.color.speed_value));
		
		
		
	}
	/**
	 * 结果存库
	 */
	public void saveSpeedResult(){
		String operators = "";
		if(netIp!=null&&!"".equals(netIp)){
			String[] str = netIp.split("　");
			if(str!=null&&str.length>0){
				operators = str[0];
			}
		}
		
		mSpeedRecordEntityDao = new SpeedRecordEntityDao(getActivity());
		mSpeedRecordEntityDao.addSpeedRecordEntity(DateUtils.timeMillisToString(0, "MM-dd HH:mm"), String.valueOf(pingDelay), String.valueOf(max_speed),
				String.valueOf(min_speed), String.valueOf(avg_speed), operators,String.valueOf(upload_avg_speed));
		
		//通知刷新SpeedRecordFragment
		SpeedRecordFragment.mHandler.sendEmptyMessage(SpeedRecordFragment.REFRESH_SPEED_RECORD);
	}
	
	/**
	 * 飞行动画
	 */
	public void speedTestflyingAnim(){
		// Shows seven images that each sweep from the right screen edge to the left one and then
		// repeat indefinitely at a constant speed. Durations fall from 5000 ms to 800 ms, so each
		// image moves faster than the one before. The layout is hidden again by setSpeedResult or
		// initSpeed.
		speet_test_img_layout.setVisibility(View.VISIBLE);
		
		ObjectAnimator oa0 = ObjectAnimator.ofFloat(speed_test00_img, "translationX", displayWidth,-displayWidth);
		oa0.setRepeatCount(ObjectAnimator.INFINITE);
		oa0.setInterpolator(new LinearInterpolator());
		oa0.setDuration(5000).start();
		
		ObjectAnimator oa1 = ObjectAnimator.ofFloat(speed_test01_img, "translationX", displayWidth,-displayWidth);
		oa1.setRepeatCount(ObjectAnimator.INFINITE);
		oa1.setInterpolator(new LinearInterpolator());
		oa1.setDuration(4000).start();
		
		ObjectAnimator oa2 = ObjectAnimator.ofFloat(speed_test02_img, "translationX", displayWidth,-displayWidth);
		oa2.setRepeatCount(ObjectAnimator.INFINITE);
		oa2.setInterpolator(new LinearInterpolator());
		oa2.setDuration(3500).start();
		
		ObjectAnimator oa3 = ObjectAnimator.ofFloat(speed_test03_img, "translationX", displayWidth,-displayWidth);
		oa3.setRepeatCount(ObjectAnimator.INFINITE);
		oa3.setInterpolator(new LinearInterpolator());
		oa3.setDuration(3000).start();
		
		ObjectAnimator oa4 = ObjectAnimator.ofFloat(speed_test04_img, "translationX", displayWidth,-displayWidth);
		oa4.setRepeatCount(ObjectAnimator.INFINITE);
		oa4.setInterpolator(new LinearInterpolator());
		oa4.setDuration(2000).start();
		
		ObjectAnimator oa5 = ObjectAnimator.ofFloat(speed_test05_img, "translationX", displayWidth,-displayWidth);
		oa5.setRepeatCount(ObjectAnimator.INFINITE);
		oa5.setInterpolator(new LinearInterpolator());
		oa5.setDuration(1500).start();
		
		ObjectAnimator oa6 = ObjectAnimator.ofFloat(speed_test06_img, "translationX", displayWidth,-displayWidth);
		oa6.setRepeatCount(ObjectAnimator.INFINITE);
		oa6.setInterpolator(new LinearInterpolator());
		oa6.setDuration(800).start();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
}
