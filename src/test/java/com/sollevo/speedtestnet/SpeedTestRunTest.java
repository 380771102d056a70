/*
 * Runs the speed page from start to finish against a local HTTP server whose addresses reach the
 * app through system properties. A full run must measure the server's pace for both download and
 * upload, show the band, and save exactly one history row. Off Wi-Fi, a toast is shown and nothing
 * starts. With a ping host that cannot be reached, the run ends with a failure message and no row
 * is saved. In each case the start button is disabled during the run and enabled again at its end.
 */
package com.sollevo.speedtestnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.sollevo.speedtestnet.db.SpeedRecordEntityDao;
import com.sollevo.speedtestnet.entity.SpeedRecordEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestRunTest {
	/**
	 * Set only by the test that starts a server, and stopped after each test.
	 */
	private HttpServer server;

	@After
	public void stop() {
		// Tests that start no server leave the field null.
		if (server != null)
			server.stop(0);
	}

	private static List<SpeedRecordEntity> saved() {
		// Reads the history straight from the database; the tests expect null here when nothing
		// was saved.
		return new SpeedRecordEntityDao(RuntimeEnvironment.getApplication()).findSpeedRecordEntitys();
	}

	@Test
	public void wholeRunMeasuresTheServersRateAndSavesIt() throws Exception {
		// 4000 KB/s in each direction; the server paces download and upload separately.
		server = App.serve(4000);
		App.network("HomeNet");
		SpeedTestMainActivity activity = App.start();
		View screen = activity.getWindow().getDecorView();
		Button start = (Button) activity.findViewById(R.id.start_speed_btn);

		start.performClick();
		// The button is disabled as soon as the run starts, and untilEnabled treats its
		// re-enabling as the end of the run.
		assertFalse(start.isEnabled());
		// Up to 90 seconds of real time, since the run's sampling waits in real time.
		App.untilEnabled(start, 90_000);

		assertTrue(start.isEnabled());
		// Speeds are shown as a number followed by Kb/s; the unit is removed before parsing.
		double avg = Double.parseDouble(App.text(screen, R.id.speed_average_text).replace("Kb/s", ""));
		double upload = Double.parseDouble(App.text(screen, R.id.speed_upload_average_text).replace("Kb/s", ""));
		// Within a tenth of the rate: the upload is counted as it enters the socket's buffer, and on
		// loopback that buffer takes over a megabyte at a time.
		assertEquals(4000, avg, 400);
		assertEquals(4000, upload, 400);
		double max = Double.parseDouble(App.text(screen, R.id.speed_max_text).replace("Kb/s", ""));
		double min = Double.parseDouble(App.text(screen, R.id.speed_min_text).replace("Kb/s", ""));
		assertTrue(min <= avg && avg <= max);
		// 4000 is above the 2048 limit of the top band, so the band text shows >20.
		assertEquals("相当于>20M宽带", App.text(screen, R.id.speed_step1_text));

		List<SpeedRecordEntity> rows = saved();
		assertEquals(1, rows.size());
		// The saved operator is the /ip lookup's city followed by its ISP for 127.0.0.1.
		assertEquals("本机环回网", rows.get(0).getOperators());
		// The saved download and upload must equal the String.valueOf form of the numbers shown on
		// screen.
		assertEquals(String.valueOf(avg), rows.get(0).getDownSpeed());
		assertEquals(String.valueOf(upload), rows.get(0).getUploadSpeed());
		// The ping is saved as a bare number and shown with ms added.
		assertEquals(App.text(screen, R.id.speed_ping_text), rows.get(0).getPingDelay() + "ms");
		assertTrue(rows.get(0).getTime().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void notOnWifiShowsToastAndStartsNothing() {
		// Null puts the host on a mobile network instead of Wi-Fi.
		App.network(null);
		SpeedTestMainActivity activity = App.start();
		View screen = activity.getWindow().getDecorView();
		Button start = (Button) activity.findViewById(R.id.start_speed_btn);

		start.performClick();
		// Two seconds give a run that had started despite the check time to change the screen.
		App.idle(2000);

		assertEquals(activity.getString(R.string.not_wifi_conect), ShadowToast.getTextOfLatestToast());
		assertTrue(start.isEnabled());
		// The second step's text stays empty, showing that no step began.
		assertEquals("", App.text(screen, R.id.speed_step2_text));
		assertNull(saved());
	}

	@Test
	public void unreachablePingHostEndsTheRunWithoutSaving() {
		// a..b is not a valid host name, so the ping step cannot succeed. The property is set
		// before the activity starts.
		System.setProperty("speedtest.ping.host", "a..b");
		App.network("HomeNet");
		SpeedTestMainActivity activity = App.start();
		View screen = activity.getWindow().getDecorView();
		Button start = (Button) activity.findViewById(R.id.start_speed_btn);

		start.performClick();
		assertFalse(start.isEnabled());
		// Thirty seconds is enough, since no transfer takes place.
		App.untilEnabled(start, 30_000);

		assertTrue(start.isEnabled());
		assertEquals("连接服务器失败，请重新测试", App.text(screen, R.id.speed_step1_text));
		assertNull(saved());
	}
}
