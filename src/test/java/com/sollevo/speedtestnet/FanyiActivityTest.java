/*
 * Checks FanyiActivity's web page screen under Robolectric: the first URL it loads, the loading
 * dialog that stays up until a page finishes, the ad banner put into its layout, how refresh
 * behaves before and after a page has finished, and back presses going back inside the web view
 * instead of closing the activity.
 */
package com.sollevo.speedtestnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.mobads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FanyiActivityTest {
	@Test
	public void loadsWithDialogRefreshesGoesBackAndShowsAds() {
		ActivityController<FanyiActivity> controller = Robolectric.buildActivity(FanyiActivity.class).setup();
		FanyiActivity activity = controller.get();
		// Runs work posted to the main looper during setup before anything is read.
		shadowOf(Looper.getMainLooper()).idle();
		WebView webview = (WebView) activity.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(webview);
		// The latest dialog is taken to be the loading dialog the activity opened.
		Dialog dialog = ShadowDialog.getLatestDialog();

		assertEquals("http://m.pengfu.com/", web.getLastLoadedUrl());
		assertTrue(dialog.isShowing());
		assertTrue(((ViewGroup) activity.findViewById(R.id.baidu_baner_layout)).getChildAt(0) instanceof AdView);
		assertTrue(activity.isShowAd);

		// before any page has finished, refresh repeats the first load
		webview.loadUrl("about:blank");
		// Loading about:blank first means the URL check below can pass only if the click loads the
		// first URL again, rather than reloading the current page.
		activity.findViewById(R.id.refresh_web_btn).performClick();
		assertEquals("http://m.pengfu.com/", web.getLastLoadedUrl());
		assertEquals(0, web.getReloadInvocations());

		// The shadow web view loads nothing, so the page-finished callback is called by hand. It
		// should close the dialog, and after it a refresh should reload the page and show the
		// dialog again.
		web.getWebViewClient().onPageFinished(webview, "http://m.pengfu.com/");
		assertFalse(dialog.isShowing());
		activity.findViewById(R.id.refresh_web_btn).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(1, web.getReloadInvocations());

		web.setCanGoBack(true);
		// While the web view can go back, the back key is consumed: goBack runs once and the
		// activity does not finish.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		// Runs the lifecycle to the end so that the pause, stop and destroy steps also run without
		// failing.
		controller.pause().stop().destroy();
	}
}
