/*
 * Unit checks on small rules of the app. They cover the download and upload handlers' failure
 * path, how AbstractHandler passes on a load progress, DUAL_THREAD_EXECUTOR's limit of two tasks
 * at once, WifiUtils' broadband bands at their edges, and DateUtils treating time zero as now.
 * Handler callbacks arrive on the main looper, so the tests keep running it through App.idle while
 * they wait.
 */
package com.sollevo.speedtestnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollevo.speedtestnet.http.AbstractHandler;
import com.sollevo.speedtestnet.http.AbstractHandlerCallBack;
import com.sollevo.speedtestnet.http.AsyncTask;
import com.sollevo.speedtestnet.utils.DateUtils;
import com.sollevo.speedtestnet.utils.HttpDownloadHandler;
import com.sollevo.speedtestnet.utils.HttpUploadHandler;
import com.sollevo.speedtestnet.utils.WifiUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/** Records the callbacks in order. */
	static class Calls extends AbstractHandlerCallBack<JSONObject> {
		/**
		 * Each callback adds its argument, or the word complete, so tests can check both the order
		 * and the payload.
		 */
		final List<Object> seen = new ArrayList<>();

		@Override
		public void onFailure(Throwable t) {
			seen.add(t);
		}

		@Override
		public void onSuccess(JSONObject t) {
			seen.add(t);
		}

		@Override
		public void onComplete() {
			seen.add("complete");
		}

		@Override
		public void onLoad(Object... obj) {
			seen.add(obj);
		}
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about ten seconds), running the main looper each time.
	 * It returns quietly on timeout and leaves the failure to the size checks.
	 */
	private static void awaitComplete(Calls calls) {
		for (int i = 0; i < 100 && !calls.seen.contains("complete"); i++)
			App.idle(100);
	}

	@Test
	public void handlersGivenANonHttpAddressReportFailureThenZeros() throws Exception {
		HttpDownloadHandler.HttpConfig down = new HttpDownloadHandler.HttpConfig();
		// With a non-HTTP scheme, each handler is expected to report three calls in order: a
		// ProtocolException, then a success with zero speeds, then complete.
		down.address = "ftp://127.0.0.1/file";
		Calls downCalls = new Calls();
		new HttpDownloadHandler(down, downCalls).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		HttpUploadHandler.HttpUploadHandlerConfig up = new HttpUploadHandler.HttpUploadHandlerConfig();
		up.address = "file:///tmp/upload";
		Calls upCalls = new Calls();
		new HttpUploadHandler(up, upCalls).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		awaitComplete(downCalls);
		awaitComplete(upCalls);

		assertEquals(3, downCalls.seen.size());
		assertTrue(downCalls.seen.get(0) instanceof ProtocolException);
		JSONObject zeros = (JSONObject) downCalls.seen.get(1);
		// The three speeds are summed so that one assert covers all of them.
		assertEquals(0, zeros.getLong("avgDownload") + zeros.getLong("maxDownload") + zeros.getLong("minDownload"));
		assertEquals(3, upCalls.seen.size());
		assertTrue(upCalls.seen.get(0) instanceof ProtocolException);
		zeros = (JSONObject) upCalls.seen.get(1);
		assertEquals(0, zeros.getLong("avgUpload") + zeros.getLong("maxUpload") + zeros.getLong("minUpload"));
	}

	@Test
	public void handlerHandsALoadOnWithoutItsCode() {
		Calls calls = new Calls();
		// The anonymous handler publishes one load progress: the PROGRESS_UPDATE_LOAD code first,
		// then the payload 42L and KB.
		AbstractHandler<JSONObject> handler = new AbstractHandler<JSONObject>(calls) {
			@Override
			protected Object doInBackground(Object... params) {
				publishProgress(AbstractHandler.PROGRESS_UPDATE_LOAD, 42L, "KB");
				return null;
			}
		};
		// execute uses its own new thread, so this check does not depend on the shared pool.
		handler.execute();
		// Waits up to 50 rounds of 20 ms, about one second, for the first callback.
		for (int i = 0; i < 50 && calls.seen.isEmpty(); i++)
			App.idle(20);

		// onLoad must receive only the values that follow the code, without PROGRESS_UPDATE_LOAD
		// itself.
		assertArrayEquals(new Object[] { 42L, "KB" }, (Object[]) calls.seen.get(0));
	}

	@Test
	public void dualThreadExecutorRunsAtMostTwoTasksAtOnce() throws Exception {
		// running counts the tasks that are inside their sleep; most keeps the highest count seen.
		AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
		CountDownLatch done = new CountDownLatch(4);
		for (int i = 0; i < 4; i++)
			AsyncTask.DUAL_THREAD_EXECUTOR.execute(() -> {
				// Four tasks of 200 ms each on two workers: two run while two wait, so the peak is
				// exactly 2 and all finish in about 400 ms, well within the five-second wait.
				most.accumulateAndGet(running.incrementAndGet(), Math::max);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				running.decrementAndGet();
				done.countDown();
			});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(2, most.get());
	}

	@Test
	public void broadbandBandsAtTheirEdges() {
		// Each value sits at a band edge. 205 is still in 1-2, while 205.5 is already in 2-4, so
		// each band includes its upper value. 0 gives its own text, and anything above 2048 gives
		// >20.
		assertEquals("未知", WifiUtils.getBroadbandSection(0));
		assertEquals("1-2", WifiUtils.getBroadbandSection(205));
		assertEquals("2-4", WifiUtils.getBroadbandSection(205.5));
		assertEquals("2-4", WifiUtils.getBroadbandSection(410));
		assertEquals("4-6", WifiUtils.getBroadbandSection(615));
		assertEquals("6-8", WifiUtils.getBroadbandSection(820));
		assertEquals("8-10", WifiUtils.getBroadbandSection(1024));
		assertEquals("10-16", WifiUtils.getBroadbandSection(1639));
		assertEquals("16-20", WifiUtils.getBroadbandSection(2048));
		assertEquals(">20", WifiUtils.getBroadbandSection(2049));
	}

	@Test
	public void zeroTimeMeansNow() {
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertEquals(year, DateUtils.timeMillisToString(0, "yyyy"));
		// One trillion milliseconds after the epoch falls well inside 2001 in every time zone, so
		// a nonzero time is formatted as given.
		assertEquals("2001", DateUtils.timeMillisToString(1_000_000_000_000L, "yyyy"));
	}
}
