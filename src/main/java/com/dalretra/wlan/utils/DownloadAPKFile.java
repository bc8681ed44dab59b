/*
 * Fetches a file over HTTP into memory, reports progress to a Handler and writes the bytes under a
 * download folder on external storage. A static initializer fixes the external storage root and
 * creates its FreeWlan folder when the class loads. downloadFile reads until end of stream or
 * until cancelDownload sets the shared flag. It then posts one of READY_INSTALL or
 * CANCEL_DOWNLOAD, or nothing when saving fails. The saved file's full path is left in apkFilePath
 * for whoever handles READY_INSTALL.
 */
package com.dalretra.wlan.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.dalretra.wlan.update.UpdateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAPKFile {
	public static final int CANCEL_DOWNLOAD = 1;
	public static final int UPDATE_PROGRESS = 2;
	public static final int READY_INSTALL = 3;

	/**
	 * Shared by the download loop and cancelDownload. downloadFile clears it on entry, so a cancel
	 * requested before that call has no effect.
	 */
	private static boolean needCancelDownload = false;
	private static String directory = "";
	public static String apkFilePath = null;

	static {
		File SDFile = Environment.getExternalStorageDirectory();
		directory = SDFile.getAbsolutePath();
		File fc = new File(directory + "/" + "FreeWlan");
		if (!fc.exists()) {
			fc.mkdir();
		}
	}

	public static void cancelDownload() {
		needCancelDownload = true;
	}

	public static long getStorageAvailaleSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long MegaByte = 1024*1024;
		// The result is whole megabytes, rounded down: 3000 blocks of 4096 bytes give 12288000
		// bytes, which is 11 MB.
		return availableBlocks * blockSize / MegaByte;
	}

	public static boolean isStorageSpaceEnough(int needSize) {
		boolean ret = false;
		long avaSize = getStorageAvailaleSize();
		// needSize is compared in megabytes, the unit getStorageAvailaleSize returns.
		if (needSize <= avaSize) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns the Content-Length of a 200 response, which is -1 when the server sends none. Any
	 * other status, or any exception, returns 0.
	 */
	public static int getDownloadFileLength(String path) {
		int len = 0;
		try {
			HttpURLConnection connection = UpdateUtil.getConnection(path);
			int code = connection.getResponseCode();
			Debugger.printLog("getDownloadFileLength code:" + code);
			Debugger.printLog("getDownloadFileLength message:"
					+ connection.getResponseMessage());
			if (code == 400) {
				URL urlss = connection.getURL();
				Debugger.printLog("Host:" + urlss.getHost());
				Debugger.printLog("Port:" + urlss.getPort());
				Debugger.printLog("Path:" + urlss.getPath());
				Debugger.printLog("Protocol:" + urlss.getProtocol());
			}
			if (code == 200) {
				InputStream is = connection.getInputStream();
				len = connection.getContentLength();
				is.close();
			}
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	public static void downloadFile(Handler handler, String path,
			String fileName, int fileLen) {
		needCancelDownload = false;
		InputStream ins = null;
		int offset = 0;
		// fileLen only sizes the first buffer, with 1024 bytes to spare. A larger body doubles the
		// buffer each time it fills.
		byte[] buff = new byte[fileLen + 1024];
		HttpURLConnection connection = UpdateUtil.getConnection(path);
		try {
			ins = connection.getInputStream();
		} catch (IOException e1) {
			e1.printStackTrace();
			// With no stream the loop never runs, and the method goes straight to the cancel
			// message.
			needCancelDownload = true;
		}
		while (!needCancelDownload) {
			int numread = 0;
			if (offset == buff.length) {
				buff = java.util.Arrays.copyOf(buff, buff.length * 2);
			}
			try {
				// read into the remaining buffer space so the end of stream is reached
				numread = ins.read(buff, offset, buff.length - offset);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			// Each successful read posts the running byte total in arg1, and -1 marks end of
			// stream.
			if (numread != -1) {
				offset += numread;
				fileLen -= numread;
				Message msg = new Message();
				msg.what = DownloadAPKFile.UPDATE_PROGRESS;
				msg.arg1 = offset;
				handler.sendMessage(msg);
			} else {
				// Only the first offset bytes are written, not the unused tail of the buffer.
				if (DownloadAPKFile.saveByteArrayInFile(fileName, java.util.Arrays.copyOf(buff, offset))) {
					String filePath = directory + "/" + "FreeWlan"
							+ "/" + "download" + "/"
							+ fileName;
					apkFilePath = filePath;
					Message msg = new Message();
					msg.what = DownloadAPKFile.READY_INSTALL;
					handler.sendMessage(msg);
				}
				// Returning here skips the cancel message, so a failed save posts nothing at all.
				return;
			}
		}
		Message msg = new Message();
		msg.what = DownloadAPKFile.CANCEL_DOWNLOAD;
		handler.sendMessage(msg);
	}

	public static String combinePath(String fileName) {
		return directory + "/" + "FreeWlan" + "/"
				+ "download" + "/" + fileName;
	}

	/**
	 * Creates the download folder and the file if needed, then overwrites the file with the whole
	 * array. Returns false if either cannot be created or if writing throws.
	 */
	private static boolean saveByteArrayInFile(final String fileName,
			final byte[] fileBuf) {
		boolean ret = false;
		try {
			File fc = new File(directory + "/" + "FreeWlan" + "/"
					+ "download" + "/");
			if (!fc.exists()) {
				if (!fc.mkdir()) {
					return ret;
				}
			}
			File fc2 = new File(combinePath(fileName));
			if (!fc2.exists()) {
				if (!fc2.createNewFile()) {
					return ret;
				}
			}
			FileOutputStream fo = new FileOutputStream(fc2);
			fo.write(fileBuf, 0, fileBuf.length);
			fo.close();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void installFile(final String filePath){
		
	}

}
