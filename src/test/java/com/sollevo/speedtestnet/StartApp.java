package com.sollevo.speedtestnet;

import android.view.View;
import android.widget.ListView;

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
		View screen = activity.getWindow().getDecorView();
		System.out.println("Wi-Fi: " + App.text(screen, R.id.speed_wifi_ssid_text));

		activity.findViewById(R.id.start_speed_btn).performClick();
		System.out.println("start_speed_btn tapped; the test takes about half a minute");
		App.untilEnabled(activity.findViewById(R.id.start_speed_btn), 120_000);

		System.out.println("step:     " + App.text(screen, R.id.speed_step1_text));
		System.out.println("note:     " + App.text(screen, R.id.speed_result_info_text));
		System.out.println("ping:     " + App.text(screen, R.id.speed_ping_text));
		System.out.println("max:      " + App.text(screen, R.id.speed_max_text));
		System.out.println("min:      " + App.text(screen, R.id.speed_min_text));
		System.out.println("average:  " + App.text(screen, R.id.speed_average_text));
		System.out.println("upload:   " + App.text(screen, R.id.speed_upload_average_text));
		ListView history = (ListView) activity.findViewById(R.id.speed_record_listview);
		System.out.println("history (time, ping, download, upload, operator):");
		for (int row = 0; row < history.getAdapter().getCount(); row++) {
			View item = history.getAdapter().getView(row, null, history);
			System.out.println("  " + App.text(item, R.id.speed_time) + " | " + App.text(item, R.id.speed_pingdelay) + " | "
					+ App.text(item, R.id.speed_down) + " | " + App.text(item, R.id.speed_upload) + " | " + App.text(item, R.id.speed_operators));
		}
		server.stop(0);
	}
}
