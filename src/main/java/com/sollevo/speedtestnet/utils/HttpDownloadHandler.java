/*
 * Measures download throughput as an AbstractHandler task that reports a JSONObject.
 * doInBackground validates the configured URL and starts threadCount self-restarting download
 * tasks, all adding bytes read to one shared counter. It then samples that counter once a second
 * for time seconds, discarding the first delayTime samples. Each measured KB/s value is published
 * as LOAD progress; max, min and average go out as SUCCESS, followed by COMPLETE after a pause.
 * The shared isStop flag ends the read loops and keeps the tasks from restarting.
 */
package com.sollevo.speedtestnet.utils;

import android.os.SystemClock;

import com.sollevo.speedtestnet.http.AbstractHandler;
import com.sollevo.speedtestnet.http.AbstractHandlerCallBack;
import com.sollevo.speedtestnet.http.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class HttpDownloadHandler extends AbstractHandler<JSONObject> {
	public static final String MAX_DOWNLOAD = "maxDownload";
	public static final String MIN_DOWNLOAD = "minDownload";
	public static final String AVG_DOWNLOAD = "avgDownload";

	private HttpConfig mHttpConfig = new HttpConfig();
	/**
	 * Running total of bytes read by all download tasks.
	 */
	private AtomicLong mDownloadLength = new AtomicLong(0);
	private AtomicBoolean isStop = new AtomicBoolean(false);
	/**
	 * Incremented each time a download task starts.
	 */
	private AtomicInteger mThreadCount = new AtomicInteger(0);

	public HttpDownloadHandler(
			AbstractHandlerCallBack<JSONObject> callBack) {
		super(callBack);
	}

	public HttpDownloadHandler(HttpConfig httpConfig,
			AbstractHandlerCallBack<JSONObject> callBack) {
		super(callBack);
		this.mHttpConfig = httpConfig;
	}

	@Override
	protected Object doInBackground(Object... params) {
		publishProgress(PROGRESS_UPDATE_START);
		isStop.set(false);
		JSONObject mJsonObjct = new JSONObject();
		try {
			mJsonObjct.put(MAX_DOWNLOAD, 0L);
			mJsonObjct.put(MIN_DOWNLOAD, 0L);
			mJsonObjct.put(AVG_DOWNLOAD, 0L);

			URL mUrl = checkURL(mHttpConfig.address);// 测试地址校验
			int i;
			for (i = 0; i < mHttpConfig.threadCount; i++) {
				requestUrl(mUrl);
			}
			isStop.set(false);
			// Reset after the downloads are started, so the samples count only from here.
			mDownloadLength.set(0);
			long mOldLength = mDownloadLength.get();
			long mLength = 0;
			long mMaxDownloadLength = 0;
			long mMinDownloadLength = 0;
			// With the defaults time=15 and delayTime=3, samples i=0..2 are warm-up and i=3..14
			// give 12 measured seconds.
			for (i = 0; i < mHttpConfig.time; i++) {
				SystemClock.sleep(1000);
				long mCurrentLength = mDownloadLength.get();
				long mOffsetLength = mCurrentLength - mOldLength;
				mOldLength = mCurrentLength;
				// Integer division turns the one-second byte delta into KB per second.
				mOffsetLength = mOffsetLength / 1024;
				if (i >= mHttpConfig.delayTime) {
					mLength += mOffsetLength;
					if (mMaxDownloadLength < mOffsetLength) {
						mMaxDownloadLength = mOffsetLength;
					}
					// the first measured second seeds the minimum
					if (i == mHttpConfig.delayTime
							|| mMinDownloadLength > mOffsetLength) {
						mMinDownloadLength = mOffsetLength;
					}
					publishProgress(PROGRESS_UPDATE_LOAD, mOffsetLength);
				}
			}
			mJsonObjct.put(MAX_DOWNLOAD, mMaxDownloadLength);
			mJsonObjct.put(MIN_DOWNLOAD, mMinDownloadLength);
			// Average over the measured seconds, e.g. 6000 KB over 15-3=12 seconds gives 500; when
			// time is not above delayTime nothing is summed, so the guard also avoids dividing by
			// zero.
			mLength = mLength == 0 ? 0
					: (mLength / (mHttpConfig.time - mHttpConfig.delayTime));
			mJsonObjct.put(AVG_DOWNLOAD, mLength);
			// Stops the download tasks: their read loops break and none of them requeues itself.
			isStop.set(true);
		} catch (Exception e) {
			isStop.set(true);
			// After a failure, SUCCESS is still published with the values stored so far, followed
			// by COMPLETE.
			publishProgress(PROGRESS_UPDATE_FAILURE, e);
		}
		publishProgress(PROGRESS_UPDATE_SUCCESS, mJsonObjct);
		SystemClock.sleep(1500);
		publishProgress(PROGRESS_UPDATE_COMPLETE);
		return null;
	}

	/**
	 * Starts one download task that, once its read ends or fails, calls requestUrl again while
	 * isStop is false. Each of the threadCount chains therefore keeps a download running for the
	 * whole measurement. Exceptions are ignored, so a failed request simply retries.
	 */
	private void requestUrl(final URL url) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mThreadCount.incrementAndGet();
				try {
					long mTime = System.currentTimeMillis();
					URLConnection urlConnect = url.openConnection();
					urlConnect.setUseCaches(false);
					urlConnect.setDoInput(true);
					urlConnect.setDoOutput(false);
					urlConnect.setReadTimeout(mHttpConfig.readTimeOut);
					urlConnect.setConnectTimeout(mHttpConfig.connTimeOut);
					// Requests uncompressed content so the counted bytes match the bytes
					// transferred.
					urlConnect.setRequestProperty("Accept-Encoding", "identity");
					if (!isStop.get()) {
						readHttpResponse(urlConnect, mTime);
					}
				} catch (Exception e) {
				} finally {
					// keep downloading until the measurement stops
					if (!isStop.get()) {
						requestUrl(url);
					}
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * Accepts only http or https, in any case; other protocols throw ProtocolException, and a
	 * malformed address throws MalformedURLException from the URL constructor.
	 */
	private URL checkURL(String address) throws ProtocolException,
			MalformedURLException {
		URL mUrl = new URL(address);
		if (mUrl != null
				&& (mUrl.getProtocol().toUpperCase(Locale.getDefault())
						.equals("HTTP") || mUrl.getProtocol()
						.toUpperCase(Locale.getDefault()).equals("HTTPS"))) {
			return mUrl;
		} else {
			throw new ProtocolException("测试地址验证失败");
		}
	}

	/**
	 * Reads the response in chunks of up to 256 KB, adding each chunk's length to mDownloadLength,
	 * until the stream ends or isStop is set.
	 */
	private void readHttpResponse(URLConnection urlConn, long time)
			throws IOException {
		InputStream mInputStream = null;
		BufferedInputStream mBuffInputStream = null;
		byte[] buffer = new byte[262144];
		mInputStream = urlConn.getInputStream();
		try {
			mBuffInputStream = new BufferedInputStream(mInputStream, 262144);
			while (true) {
				int bytesRead = mBuffInputStream.read(buffer);
				// Checked after every read, so a stop takes effect within one read, and the chunk
				// read at that moment is not counted.
				if (bytesRead == -1 || isStop.get()) {
					break;
				} else {
					mDownloadLength.addAndGet(bytesRead);
				}
			}
		} finally {
			try {
				if (mInputStream != null)
					mInputStream.close();
			} catch (Exception e) {
			}
		}
	}

	public interface OnConnectionCallBack {
		public void onConnection(long time);
	}

	/**
	 * Public mutable settings read by doInBackground and the download tasks. time and delayTime
	 * count one-second sampling steps, threadCount is the number of download chains, and the
	 * timeouts are in milliseconds for URLConnection.
	 */
	public static class HttpConfig {
		public String address = "http://203.0.113.10:12081/down.dat";
		public int time = 15;
		public int delayTime = 3;
		public int threadCount = 3;
		public int connTimeOut = 10000;
		public int readTimeOut = 10000;

		@Override
		public String toString() {
			return "HttpConfig [address=" + address + ", time=" + time
					+ ", delayTime=" + delayTime + ", threadCount="
					+ threadCount + ", connTimeOut=" + connTimeOut
					+ ", readTimeOut=" + readTimeOut + "]";
		}
	}
}
