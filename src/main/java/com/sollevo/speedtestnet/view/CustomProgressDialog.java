/*
 * Builds a centered, styled dialog from a layout and keeps the latest one in a static field, so
 * that static setMessage can change its text later. createProDialog must run before setMessage.
 */
package com.sollevo.speedtestnet.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollevo.speedtestnet.R;

// 自定义ProgressDialog
@SuppressLint("InflateParams")
public class CustomProgressDialog extends Dialog {

	/**
	 * Only the most recent dialog made by createProDialog is kept; each new call replaces the
	 * target of setMessage.
	 */
	private static CustomProgressDialog customProgressDialog = null;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createProDialog(Context context) {
		customProgressDialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);

		// 将布局文件加载到一个view中
		View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog,
				null);
		// 将view设置为对话框的内容
		customProgressDialog.setContentView(view);
		// 对话框居中显示
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return customProgressDialog;
	}

	/**
	 * 设置文本信息
	 * 
	 * @param strMessage 要显示的文本
	 * @return 当前的对话框
	 */
	public static CustomProgressDialog setMessage(String strMessage) {
		// 得到文本信息
		TextView message = (TextView) customProgressDialog
				.findViewById(R.id.pro_dialog_message_text);
		// If the current content view has no such id, the text is skipped quietly.
		if (message != null) {
			message.setText(strMessage);
		}

		// Returns the shared dialog, so calls can be chained after setting text.
		return customProgressDialog;
	}

}
