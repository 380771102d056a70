/*
 * Static helpers that read network state from Android system services (active connection type,
 * Wi-Fi SSID, DHCP DNS servers, first non-loopback IPv4 address), fetch public IP details from an
 * HTTP JSON service, and format numbers as megabyte text or a speed band label. The methods share
 * no state and can be called in any order.
 */
package com.sollevo.speedtestnet.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONObject;

public class WifiUtils {
	public static final String TAG = "WifiUtils";

	/**
	 * 检验是否连接wifi
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network gives false, as does any type other than Wi-Fi.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * 获取wifi的ssid
	 */
	public static String getWifiSSID(Activity mActivity) {
		WifiManager wifiMgr = (WifiManager) mActivity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		return info != null ? info.getSSID() : null;
	}

	/**
	 * 返回IP地址
	 */
	public static String GetNetIp() {
		URL infoUrl = null;
		InputStream inStream = null;
		String ipLine = "";
		HttpURLConnection httpConnection = null;
		try {
			// The lookup URL can be replaced through the system property speedtest.ip.url.
			String address = System.getProperty("speedtest.ip.url", "http://ip.taobao.com/service/getIpInfo2.php?ip=" + "myip");
			infoUrl = new URL(address);
			httpConnection = (HttpURLConnection) infoUrl.openConnection();
			httpConnection.setUseCaches(false);
			// Reading the response code opens the connection; any status other than 200 leads to
			// an empty result.
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inStream));
				StringBuilder retJSON = new StringBuilder();
				String tmpString = "";
				while ((tmpString = reader.readLine()) != null) {
					retJSON.append(tmpString + "\n");
				}
				JSONObject jsonObject = new JSONObject(retJSON.toString());
				String code = jsonObject.getString("code");
				// The text is built from city, isp, a full-width space and ip; a missing key
				// throws JSONException, and the catch turns it into an empty string.
				if (code.equals("0")) {
					JSONObject data = jsonObject.getJSONObject("data");
					ipLine = data.getString("city")
							+ data.getString("isp") + "\u3000"
							+ data.getString("ip");
					Log.e("提示", "您的IP地址是：" + ipLine);
				} else {
					ipLine = "";
					Log.e("提示", "IP接口异常，无法获取IP地址！");
				}
			} else {
				ipLine = "";
				Log.e("提示", "网络连接异常，无法获取IP地址！");
			}
		} catch (Exception e) {
			ipLine = "";
			Log.e("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
		} finally {
			// Disconnects on every path, including after exceptions.
			if (httpConnection != null)
				httpConnection.disconnect();
		}
		return ipLine;
	}

	/**
	 * 获取Ip本机地址
	 */
	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in enumeration order; "0" comes back
			// when none is found or the enumeration throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface ni = en.nextElement();
				for (Enumeration<InetAddress> enIp = ni.getInetAddresses(); enIp
						.hasMoreElements();) {
					InetAddress inet = enIp.nextElement();
					if (!inet.isLoopbackAddress()
							&& inet instanceof Inet4Address) {
						return inet.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "0";
	}

	/**
	 * 获取wifi的DNS1
	 */
	public static String getWifiDNS1(DhcpInfo dhcpInfo) {
		return intToIp(dhcpInfo.dns1);
	}

	/**
	 * 获取wifi的DNS2
	 */
	public static String getWifiDNS2(DhcpInfo dhcpInfo) {
		return intToIp(dhcpInfo.dns2);
	}

	/**
	 * int ip转String类型ip
	 */
	private static String intToIp(int paramInt) {
		// The lowest byte becomes the first octet: 0x0101A8C0 gives 192.168.1.1. The final mask
		// removes sign extension, so a negative int still yields 0 to 255.
		return (paramInt & 0xFF) + "." + ((paramInt >> 8) & 0xFF) + "."
				+ ((paramInt >> 16) & 0xFF) + "." + (paramInt >> 24 & 0xFF);

	}

	/**
	 * kb转换为 M
	 */
	public static String kbConvertM(String bblt) {
		// Null or empty input is returned unchanged; non-numeric text is logged and becomes "0MB";
		// division truncates, so "3000" becomes "2MB".
		if (bblt != null && !bblt.equals("")) {
			int m = 0;
			try {
				int blt = Integer.parseInt(bblt);
				m = blt / 1024;
			} catch (Exception e) {
				Log.i(TAG, e.getLocalizedMessage(), e);
			}
			bblt = m + "MB";
		}
		return bblt;
	}

	/**
	 * The first matching branch wins, and each upper bound is above the lower bound of the branch
	 * before it, so only the lower bounds decide: 1800 gives "16-20" and 900 gives "8-10". Zero,
	 * negatives and NaN keep the default label.
	 */
	public static String getBroadbandSection(double section) {
		String mBroadband = "未知";
		if (section > 2048)
			mBroadband = ">20";
		else if (section > 1639 && section <= 2816)
			mBroadband = "16-20";
		else if (section > 1024 && section <= 2253)
			mBroadband = "10-16";
		else if (section > 820 && section <= 1408)
			mBroadband = "8-10";
		else if (section > 615 && section <=1127)
			mBroadband = "6-8";
		else if (section > 410 && section <=845)
			mBroadband = "4-6";
		else if (section > 205 && section <= 564)
			mBroadband = "2-4";
		else if (section > 0 && section <=282)
			mBroadband = "1-2";
		return mBroadband;
	}

}
