package com.sollevo.speedtestnet.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingUitls {
	// rtt min/avg/max/mdev = 0.035/0.041/0.052/0.007 ms
	private static final Pattern RTT = Pattern.compile("= [\\d.]+/([\\d.]+)/");

	/**
	 * Runs the system's ping count times and returns the average round trip in whole
	 * milliseconds, or -1 when the host does not answer.
	 */
	public static int pingDelay(int count, String host) {
		try {
			Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), host)
					.redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			int delay = -1;
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher matcher = RTT.matcher(line);
				if (matcher.find()) {
					delay = (int) Math.round(Double.parseDouble(matcher.group(1)));
				}
			}
			return process.waitFor() == 0 ? delay : -1;
		} catch (Exception e) {
			return -1;
		}
	}
}
