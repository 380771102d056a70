/*
 * Static helpers for checking external storage and for copying bundled assets out to the file
 * system. copyFilesFassets walks an asset path recursively, creating directories and copying
 * files. CopyAssets copies one named asset into a directory it creates if needed. Both methods
 * print and swallow exceptions, so callers get no signal of failure.
 */
package com.sollevo.speedtestnet.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public static boolean isSdcardEnable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();// 获取跟目录
		} else {
			// An empty string means storage is not mounted, so callers must check for it before
			// building paths on top of it.
			return "";
		}
	}

	public static void copyFilesFassets(Context context, String oldPath,
			String newPath) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
			// A plain file lists as an empty array, which is how the recursion tells files apart
			// from directories.
			if (fileNames.length > 0) {// 如果是目录
				File file = new File(newPath);
				file.mkdirs();
				for (String fileName : fileNames) {
					copyFilesFassets(context, oldPath + "/" + fileName, newPath
							+ "/" + fileName);
				}
			} else {// 如果是文件
				is = context.getAssets().open(oldPath);
				// Overwrites any existing file at newPath; the recursive mkdirs above creates its
				// parent directory first.
				fos = new FileOutputStream(new File(newPath));
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
					// buffer字节
					fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
				}
				fos.flush();// 刷新缓冲区
				is.close();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes any stream left open when an exception skipped the explicit closes above.
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}

	public static String[] filesAssets(Context con, String assetDir) {
		String[] files = null;
		try {
			files = con.getResources().getAssets().list(assetDir);
		} catch (IOException e) {

			e.printStackTrace();
		}
		// Null when listing fails.
		return files;
	}

	public static void CopyAssets(String sdDir, String assetDir,
			String fileName, Context con) {

		File mWorkingPath = new File(sdDir);
		// if this directory does not exists, make one.
		if (!mWorkingPath.exists()) {
			mWorkingPath.mkdirs();
		}

		InputStream in = null;
		OutputStream out = null;
		// The asset path is assetDir + fileName with no separator added, so a non-empty assetDir
		// must end with '/'.
		try {

			in = con.getResources().getAssets().open(assetDir + fileName);
			System.err.println();

			File outFile = new File(mWorkingPath, fileName);
			out = new FileOutputStream(outFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}

	}
}
