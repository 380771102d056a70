package com.sollevo.speedtestnet;

import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the speed-test server stand-in on loopback at -Drate KB/s, the host on
 * Wi-Fi, the launcher activity opened and its start button tapped; prints what the screen shows
 * once the run is over. Not a test: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		int rate = Integer.parseInt(System.getProperty("rate", "4000"));
		HttpServer server = App.serve(rate);
		System.out.println("speed-test server stand-in at " + server.getAddress() + ", " + rate + " KB/s");
		App.network("HomeNet");
		SpeedTestMainActivity activity = App.start();
		System.out.println("Wi-Fi: " + show(activity, R.id.speed_wifi_ssid_text));

		activity.findViewById(R.id.start_speed_btn).performClick();
		System.out.println("start_speed_btn tapped; the test takes about half a minute");
		App.untilEnabled(activity.findViewById(R.id.start_speed_btn), 120_000);

		System.out.println("step:     " + show(activity, R.id.speed_step1_text));
		System.out.println("ping:     " + show(activity, R.id.speed_ping_text));
		System.out.println("max:      " + show(activity, R.id.speed_max_text));
		System.out.println("min:      " + show(activity, R.id.speed_min_text));
		System.out.println("average:  " + show(activity, R.id.speed_average_text));
		System.out.println("upload:   " + show(activity, R.id.speed_upload_average_text));
		ListView history = (ListView) activity.findViewById(R.id.speed_record_listview);
		System.out.println("history (time, ping, download, upload, operator):");
		for (int row = 0; row < history.getAdapter().getCount(); row++) {
			android.view.View item = history.getAdapter().getView(row, null, history);
			System.out.println("  " + show(item, R.id.speed_time) + " | " + show(item, R.id.speed_pingdelay) + " | "
					+ show(item, R.id.speed_down) + " | " + show(item, R.id.speed_upload) + " | " + show(item, R.id.speed_operators));
		}
		server.stop(0);
	}

	private static String show(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String show(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
