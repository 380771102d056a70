package com.sollevo.speedtestnet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.time.Duration;

import speedserver.SpeedTestServer;

/** Drives the app as a user does: the network, the launcher activity, and waiting on the run. */
final class App {
	/** Starts the speed-test server stand-in and points the app's address settings at it. */
	static HttpServer serve(int kbPerSecond) throws IOException {
		HttpServer server = SpeedTestServer.start(kbPerSecond, 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("speedtest.ping.host", "127.0.0.1");
		System.setProperty("speedtest.download.url", base + "/download");
		System.setProperty("speedtest.upload.url", base + "/upload");
		System.setProperty("speedtest.ip.url", base + "/ip");
		return server;
	}

	/** Puts the host on Wi-Fi with this SSID, or, with null, on a mobile network. */
	static void network(String ssid) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		int type = ssid != null ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
		if (ssid != null) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		}
	}

	static SpeedTestMainActivity start() {
		// Frames come one frame interval apart, as on a device, rather than each at once and
		// pushing the clock on: the page's endless animations would otherwise never let it settle.
		ShadowChoreographer.setPaused(true);
		SpeedTestMainActivity activity = Robolectric.setupActivity(SpeedTestMainActivity.class);
		idle(100);
		return activity;
	}

	/** Lets the main thread run for real time, as on a device. */
	static void idle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The text of the TextView with this id under root. */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits, running the main thread, until the view is enabled again. */
	static void untilEnabled(View view, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!view.isEnabled() && System.currentTimeMillis() < end)
			idle(100);
		idle(100);
	}
}
