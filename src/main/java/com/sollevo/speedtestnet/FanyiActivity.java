/*
 * Shows one web page in a full-screen portrait WebView, with a refresh button and a progress
 * dialog, and adds a banner ad and a one-time interstitial ad. onCreate sets the layout and the
 * start address, then calls initView, which binds the views, configures the WebView and starts the
 * first load. The isLoadfirst flag links the page-finished callback to the refresh button. The
 * back key walks the WebView history before leaving, and Umeng session tracking is paired across
 * onResume and onPause.
 */
package com.sollevo.speedtestnet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.sollevo.speedtestnet.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class FanyiActivity extends Activity{
	
	public int into_app_number=0;
	
	private WebView webview;
	
	private String  fanyiTitle,fanyiUrl;
	
	private CustomProgressDialog mCustomProgressDialog ;
	
	private Button refresh_web_btn;
	
	/**
	 * True until the first page finishes loading; it decides whether refresh loads the start
	 * address or reloads the current page.
	 */
	private   boolean isLoadfirst=true;
	

	// 横幅广告容器
	private  RelativeLayout  baidu_baner_layout;
	
	//插屏
	 InterstitialAd interAd;
	 /**
	  * Set the first time an interstitial is ready, so that at most one is shown per activity
	  * instance.
	  */
	 boolean isShowAd=false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fanyi);
		
		 fanyiUrl = "http://m.pengfu.com/";
		 
		 // initView assigns baidu_baner_layout, so it must run before the banner is added below.
		 initView();
		 
		 
		 		//横幅
				AdView mAdView = new AdView(this);
				baidu_baner_layout.addView(mAdView);
				
				// 插屏广告
				
				interAd = new InterstitialAd(this);
				// 设置广告监听器
				interAd.setListener(new InterstitialAdListener() {
					@Override
					public void onAdReady() {
						// 接收到广告
						
						

						if (!isShowAd) {
							isShowAd = true;
							interAd.showAd(FanyiActivity.this);
						}

					}

					@Override
					public void onAdPresent() {
						// 广告被显示给用户
					}

					@Override
					public void onAdFailed(String arg0) {
						// 接收到广告失败的回调
					}

					@Override
					public void onAdDismissed() { // 广告被关闭

						// Requests another interstitial only while none has been shown by this
						// activity.
						if (!isShowAd) {
							interAd.loadAd();
						}
					}

					@Override
					public void onAdClick(InterstitialAd arg0) {
						// 广告被点击时的调用
					}
				});
				// Only starts the request; display happens in onAdReady.
				interAd.loadAd();
	}
	
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initView(){
		   
		// 获取Banner条
        baidu_baner_layout = (RelativeLayout) findViewById(R.id.baidu_baner_layout);
        
        mCustomProgressDialog=CustomProgressDialog.createProDialog(FanyiActivity.this);
        
		refresh_web_btn=(Button) findViewById(R.id.refresh_web_btn);
		
		webview=(WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings(); 
		webSettings.setJavaScriptEnabled(true);  
		  webSettings.setSupportZoom(true);  
		  webSettings.setPluginState(PluginState.ON);  
		webview.setWebViewClient(new WebViewClient(){
			 @Override  
              public boolean shouldOverrideUrlLoading(WebView view, String url){  
				 // Keeps link navigation inside this WebView.
				 view.loadUrl(url);  
		            return true;  
             }  
		});
		
		webview.setWebChromeClient(new  WebChromeClient(){
			 @Override  
              public void onProgressChanged(WebView view, int newProgress) {  
			    super.onProgressChanged(view, newProgress);
              }  
		});
		
	
		refresh_web_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCustomProgressDialog.show();
				// Example: if it is tapped while the first load is still pending, the start
				// address is loaded again; after any page has finished, the shown page is
				// reloaded.
				if (isLoadfirst) {
					webview.loadUrl(fanyiUrl);
				}else {
					webview.reload();
				}

			}
		});
		
		// A WebView holds one WebViewClient, so this one replaces the client above and its
		// page-finished handling is what stays in effect.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				mCustomProgressDialog.dismiss();
				isLoadfirst=false;
			    super.onPageFinished(view, url);
			}
			}
			);

		mCustomProgressDialog.show();
		webview.loadUrl(fanyiUrl);
		 
	}
	
	
	
	 public boolean onKeyDown(int keyCode, KeyEvent event)  
	 {  
	     // Only when there is no earlier page does the default handling close the activity.
	     if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {  
	    	 webview.goBack();   //goBack()表示返回WebView的上一页面  
	        return true;  
	     }  
	   return super.onKeyDown(keyCode, event);  
	 }  
	
	 
	 /**
	  * Umeng measures time on this screen from the matching onResume and onPause calls.
	  */
	 public void onResume() {
			super.onResume();
			// umeng
			MobclickAgent.onResume(this);
		}

		public void onPause() {
			super.onPause();
			// umeng
			MobclickAgent.onPause(this);
		}
}
