/*
 * Runs an HTTP upload speed test: it starts several background uploads that keep streaming a
 * repeated text block in one chunked POST each, until a shared stop flag is set. Each upload adds
 * the bytes it writes to a static counter. The measuring loop reads that counter once per second,
 * skips the warm-up seconds and tracks the highest, lowest and total KB per second. It publishes
 * each sample as progress and finally publishes a JSON result with max, min and average. The stop
 * flag must be cleared before the uploads start and is set after the loop so the uploads close
 * their request bodies.
 */
package com.sollevo.speedtestnet.utils;

import android.os.SystemClock;
import android.util.Log;

import com.sollevo.speedtestnet.http.AbstractHandler;
import com.sollevo.speedtestnet.http.AbstractHandlerCallBack;
import com.sollevo.speedtestnet.http.AsyncTask;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class HttpUploadHandler extends AbstractHandler<JSONObject> {
	/**
	 * Keys of the result JSON; each value is a whole number of KB per second.
	 */
	public final static String MAX_UPLOAD = "maxUpload";
	public final static String MIN_UPLOAD = "minUpload";
	public final static String AVG_UPLOAD = "avgUpload";

	private HttpUploadHandlerConfig mUploadConfig = new HttpUploadHandlerConfig();
	/**
	 * Static, so every instance and every upload task adds to the same counter; it is never reset,
	 * so rates come only from differences between two reads.
	 */
	private static AtomicLong mUploadBytes = new AtomicLong(0);
	/**
	 * Written by the measuring loop and polled by each upload task between block writes.
	 */
	private AtomicBoolean isStop = new AtomicBoolean();

	public HttpUploadHandler(
			AbstractHandlerCallBack<JSONObject> httpCallBack) {
		super(httpCallBack);
		mUploadConfig = new HttpUploadHandlerConfig();
	}

	/**
	 * The config fields are read only when the background work runs, not here.
	 */
	public HttpUploadHandler(HttpUploadHandlerConfig uploadConfig,
			AbstractHandlerCallBack<JSONObject> httpCallBack) {
		super(httpCallBack);
		this.mUploadConfig = uploadConfig;
	}

	@Override
	protected Object doInBackground(Object... params) {
		publishProgress(PROGRESS_UPDATE_START);
		// Cleared before any upload starts; a flag still true from an earlier run would make new
		// tasks close their bodies at once.
		isStop.set(false);
		JSONObject mJsonObjct = new JSONObject();
		try {
			// Zeros go in first so the JSON published after a failure still has all three keys.
			mJsonObjct.put(MAX_UPLOAD, 0L);
			mJsonObjct.put(MIN_UPLOAD, 0L);
			mJsonObjct.put(AVG_UPLOAD, 0L);
			// Only http and https pass; a bad address throws into the catch before any upload task
			// is started.
			checkURL(mUploadConfig.address);
			// Each call only schedules a task and returns at once, so all uploads run while the
			// loop below samples.
			for (int i = 0; i < mUploadConfig.threadCount; i++) {
				upload(mUploadConfig.address);
			}
			// Baseline taken here so bytes written before sampling starts are not counted in the
			// first second.
			long mlastUploadByte = mUploadBytes.get();
			long mCurrentUploadBytes = 0;
			long mTotalUploadLength = 0;
			long mMaxUploadLength = 0;
			long mMinUploadLength = 0;
			for (int i = 0; i < mUploadConfig.time; i++) {
				SystemClock.sleep(1000);
				mCurrentUploadBytes = mUploadBytes.get();
				long mUploadLength = mCurrentUploadBytes - mlastUploadByte;
				mlastUploadByte = mCurrentUploadBytes;
				// Integer division truncates: going from 1,000,000 to 1,524,288 bytes gives
				// 524,288 bytes, which is 512 KB/s.
				mUploadLength = mUploadLength / 1024;
				// the first seconds are a warm-up and are not measured
				if (i < mUploadConfig.delayTime)
					continue;
				Log.i("上传速度:", mUploadLength + "kb/s");
				mTotalUploadLength += mUploadLength;
				if (mMaxUploadLength < mUploadLength)
					mMaxUploadLength = mUploadLength;
				// The first measured second, i == delayTime, sets the minimum, so the starting 0
				// is never kept as the minimum when there is at least one sample.
				if (i == mUploadConfig.delayTime || mMinUploadLength > mUploadLength)
					mMinUploadLength = mUploadLength;
				publishProgress(PROGRESS_UPDATE_LOAD, mUploadLength);
			}
			mJsonObjct.put(MAX_UPLOAD, mMaxUploadLength);
			mJsonObjct.put(MIN_UPLOAD, mMinUploadLength);
			// With the defaults, 15 - 3 = 12 samples, so a total of 6000 gives 500. When time <=
			// delayTime no sample is taken, the total stays 0 and the division is skipped.
			mJsonObjct
					.put(AVG_UPLOAD,
							mTotalUploadLength == 0 ? 0 : mTotalUploadLength
									/ (mUploadConfig.time - mUploadConfig.delayTime));
			// Tells each upload task to write the closing boundary and end its loop.
			isStop.set(true);
		} catch (Exception e) {
			Log.i("上传失败", e.toString());
			SystemClock.sleep(1000);
			publishProgress(PROGRESS_UPDATE_FAILURE, e);
		}
		// Reached on both paths; after a failure it carries whatever values were set before the
		// exception.
		publishProgress(PROGRESS_UPDATE_SUCCESS, mJsonObjct);
		SystemClock.sleep(1000);
		publishProgress(PROGRESS_UPDATE_COMPLETE);
		return null;
	}

	/**
	 * The protocol is compared after upper-casing, so "Http" and "HTTPS" both pass; an unparsable
	 * address throws MalformedURLException.
	 */
	private URL checkURL(String address) throws ProtocolException,
			MalformedURLException {
		URL httpUrl = new URL(address);
		if (httpUrl == null
				|| (!httpUrl.getProtocol().toUpperCase(Locale.getDefault())
						.equals("HTTP")) && !httpUrl.getProtocol().toUpperCase(Locale.getDefault())
										.equals("HTTPS")) {
			throw new ProtocolException("测试地址验证失败");
		}
		return httpUrl;
	}

	/**
	 * Opens one streaming POST on a pooled task and returns without waiting; the task ends only
	 * when isStop becomes true or a write fails.
	 */
	public void upload(final String actionUrl) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				DataOutputStream outStream = null;
				HttpURLConnection conn = null;
				try {
					// A fresh random boundary per connection.
					String BOUNDARY = UUID.randomUUID().toString();
					String PREFFIX = "--", LINEND = "\r\n";
					String MULTIPART_FROM_DATA = "application/x-www-form-urlencoded";
					String CHARSET = "UTF-8";
					URL uri = new URL(actionUrl);
					conn = (HttpURLConnection) uri
							.openConnection();
					conn.setConnectTimeout(30 * 1000);
					conn.setReadTimeout(30 * 1000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					// Chunked mode lets the body be sent as it is written, without a known length.
					conn.setChunkedStreamingMode(1024);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
							+ ";boundary=" + BOUNDARY);
					outStream = new DataOutputStream(conn.getOutputStream());
					String disposition = "Content-Disposition: form-data; "
							+ "name=\"file\";" + " filename=\"androidTest\""
							+ LINEND;
					String contentTypeHeader = "Content-Type: application/x-www-form-urlencoded;"
							+ "chartset=" + CHARSET + LINEND;
					// The part header is written once; everything after it is the repeated block
					// until the stop flag is seen.
					outStream.write((PREFFIX + BOUNDARY + LINEND + disposition
							+ contentTypeHeader + LINEND).getBytes());
					byte[] bbt = UPLOAD_STR.getBytes();
					// keep writing until the measuring loop signals the end
					while (true) {
						if (isStop.get()) {
							outStream.write(LINEND.getBytes());
							byte[] end_data = (PREFFIX + BOUNDARY + PREFFIX + LINEND)
									.getBytes();
							outStream.write(end_data);
							outStream.flush();
							outStream.close();
							break;
						}
						outStream.write(bbt);
						outStream.flush();
						// Counted only after the write and flush return, so the counter holds
						// bytes handed to the connection.
						mUploadBytes.addAndGet(bbt.length);
					}
				} catch (Exception e) {
				} finally {
					// Runs on every exit, so the stream is closed and the connection dropped even
					// when the loop ends by an exception.
					try {
						if (outStream != null) {
							outStream.flush();
							outStream.close();
						}
					} catch (Exception e) {
					}
					if (conn != null)
						conn.disconnect();
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}

	// 1 KB block written repeatedly to the upload stream
	static final String UPLOAD_STR = "abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnop";

	/**
	 * time is the number of one-second samples, delayTime how many of the first samples are
	 * skipped, and threadCount how many upload tasks are started.
	 */
	public static class HttpUploadHandlerConfig {
		public String address = "http://172.31.0.43:10055/httpServer/httptest";
		public int time = 15;
		public int delayTime = 3;
		public int threadCount = 2;
		public int connectionTimeOut = 10000;
		public int disConnectionTimeOut = 10000;

		@Override
		public String toString() {
			return "HttpUploadHandlerConfig [address=" + address + ", time="
					+ time + ", delayTime=" + delayTime + ", threadCount="
					+ threadCount + ", connectionTimeOut=" + connectionTimeOut
					+ ", disConnectionTimeOut=" + disConnectionTimeOut + "]";
		}
	}
}
