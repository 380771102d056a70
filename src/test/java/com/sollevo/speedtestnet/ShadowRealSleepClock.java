package com.sollevo.speedtestnet;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep returns at once; here it waits as on a device, so the handlers'
 * one-second samples measure real transfers. The clock itself stays Robolectric's simulated one:
 * a shadow's static methods are not inherited, so those that read it are handed on.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowRealSleepClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Resetter
	public static void reset() {
		ShadowPausedSystemClock.reset();
	}

	@Implementation
	protected static boolean setCurrentTimeMillis(long millis) {
		return ShadowPausedSystemClock.setCurrentTimeMillis(millis);
	}

	@Implementation
	protected static long uptimeMillis() {
		return ShadowPausedSystemClock.uptimeMillis();
	}

	@Implementation
	protected static long uptimeNanos() {
		return ShadowPausedSystemClock.uptimeNanos();
	}

	@Implementation
	protected static long elapsedRealtime() {
		return ShadowPausedSystemClock.elapsedRealtime();
	}

	@Implementation
	protected static long elapsedRealtimeNanos() {
		return ShadowPausedSystemClock.elapsedRealtimeNanos();
	}

	@Implementation
	protected static long currentThreadTimeMillis() {
		return ShadowPausedSystemClock.currentThreadTimeMillis();
	}

	@Implementation
	protected static long currentThreadTimeMicro() {
		return ShadowPausedSystemClock.currentThreadTimeMicro();
	}

	@Implementation
	protected static long currentTimeMicro() {
		return ShadowPausedSystemClock.currentTimeMicro();
	}
}
