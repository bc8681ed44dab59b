/*
 * Asks a remote server whether a newer client package exists, reads its XML reply, decides whether
 * to update, then downloads the package into memory and writes it to external storage or the app's
 * private files. genClientRequestXML builds the request, getUpdateInfos posts it, and
 * getClientUpdateResponse turns the reply into a map keyed by UpdateInfo.RESPONSE_KEY.
 * isNeedUpdate, getResponseState, getDescription and downloadFile all read that map. downloadFile
 * relies on getConnection, beginDown and saveByteArrayInFile. Shared static state: isNeedProxy
 * routes requests through a fixed gateway, NETWORK_COUNT counts retries and needStopDownload lets
 * another thread stop a download. The private preferences file "FreeWlan" keeps the UpdateTime and
 * ForceUpdate values between runs.
 */
package com.dalretra.wlan.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import com.dalretra.tools.MyToast;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.R;
import com.dalretra.wlan.protocol.HttpManager;
import com.dalretra.wlan.utils.Debugger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateUtil
{

	/**
	 * Fallback package name, used by getClientUpdateResponse when the download URL is missing or
	 * contains no "/".
	 */
	private final static String updateFile = "FreeWlan_newest.apk"; // 升级包文件名称

	/**
	 * Retry counter shared by all getHttpSmilFile calls; it keeps counting across calls until
	 * getHttpSmilFileRecursion sets it back to 0.
	 */
	private static int NETWORK_COUNT = 0;

	private static boolean isNeedProxy = false; // 是否加代理
	private static String directory = "";// 该常量用于存放目录路径
	private static String systemdir = "";
	/**
	 * Volatile because beginDown polls it in its read loop while another thread may set it;
	 * downloadFile clears it before each download so an old stop request cannot abort a new one.
	 */
	public static volatile boolean needStopDownload = false; // 控制下载过程

	/**
	 * Runs once when the class loads. It fixes both base paths and creates the single FreeWlan
	 * folder on external storage; the deeper update folder is created later by mkdirs in
	 * saveByteArrayInFile.
	 */
	static
	{
		File sdFile = Environment.getExternalStorageDirectory();
		File mFile = Environment.getDataDirectory();
		directory = sdFile.getAbsolutePath();
		// File's string form is its path, so the path appears twice: if the data directory is
		// /data, systemdir becomes /data/data, and getPath then appends the package name and
		// files.
		systemdir = mFile.getAbsolutePath() + mFile.getAbsoluteFile();
		File file = new File(directory + "/" + "FreeWlan");
		// Logs "true" when the FreeWlan folder is missing.
		Debugger.printLog(!file.exists() + "");
		if (!file.exists())
		{
			file.mkdir();
		}
	}

	/**
	 * 生成 Http 请求报文
	 * 
	 * @return Http 请求报文
	 */
	public static String genClientRequestXML()
	{
		Context context = UpdateManager.getContext();
		UpdateInfo upInfo = UpdateInfo.getInstance(context);
		String verClient = upInfo.getUpVersion();

		// Joins the five codes with underscores: codes A, B, C, D and E give "A_B_C_D_E".
		StringBuffer postversion = new StringBuffer();
		postversion.append(upInfo.getUpSysCode());
		postversion.append("_");
		postversion.append(upInfo.getUpResolutionCode());
		postversion.append("_");
		postversion.append(upInfo.getUpCode());
		postversion.append("_");
		postversion.append(upInfo.getUpCityCode());
		postversion.append("_");
		postversion.append(upInfo.getUpChannelCode());

		StringBuffer str = new StringBuffer();
		str.append("<wlan xmlns=\"wlan.client.upgrade\">");
		// The action type and client type are fixed here; isNeedUpdate later rejects any reply
		// whose clienttype is not WLAN.
		str.append("<actiontype>1</actiontype>");
		str.append("<version>" + verClient + "</version>");
		str.append("<postversion>" + postversion.toString() + "</postversion>");
		str.append("<clienttype>WLAN</clienttype>");
		str.append("</wlan>");
		return str.toString();
	}

	
	/**
	 * Posts the request XML through HttpManager to the fixed service address. It returns the raw
	 * reply only when its text contains "upgrade" somewhere; otherwise, or when doPost returns
	 * null, it returns null.
	 */
	public static byte[] getUpdateInfos()
	{
		// 生成请求报文
		String request = UpdateUtil.genClientRequestXML();

		HttpManager httpManager = HttpManager.getInstance();
		String url = "http://203.0.113.10:2081/wlan/spi/service.do";
		byte[] result = httpManager
				.doPost(url, request.getBytes(), null);
		if (result != null)
		{
			// Decoded with the platform default charset, only for the "upgrade" search and the
			// log.
			String strResult = new String(result);
			int nIndex = strResult.indexOf("upgrade");
			if ( nIndex < 0 )
			{
				result = null;
			}
			else
			{
				Debugger.printLog("temp: ret xml = " + strResult);
			}
		}
		return result;
	}
	// 获取版本信息
	
	public static byte[] getUpdateInfos2()
	{
		// Performs the same request as getUpdateInfos but over a plain HttpURLConnection. It
		// returns the body of a 200 reply, and null for any other status, any exception, or a
		// status of -1.
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		byte[] data = null;

		Context context = UpdateManager.getContext();
		UpdateInfo upInfo = UpdateInfo.getInstance(context);
		final String strUpIP = upInfo.getUpIp();
		// Parsed before the try block, so a non-numeric port throws NumberFormatException straight
		// to the caller.
		final int nUpPort = Integer.parseInt(upInfo.getUpPort());
		final String strUpPostfix = upInfo.getUpPostfix();

		String strURL = "http://203.0.113.10:2081/wlan/spi/service.do";
		try
		{
			// 生成请求报文
			String requestData = UpdateUtil.genClientRequestXML();
			byte[] postData = requestData.getBytes("UTF-8");

			String tempURL = strURL;
			String host = "";
			int port = 0;
			if (isNeedProxy)
			{
				URL url = new URL(strURL);
				host = url.getHost();
				port = url.getPort();
				String path = url.getPath();
				String file = url.getFile();
				tempURL = new StringBuilder()
						.append("http://10.0.0.172:80").append(file)
						.toString();
				Debugger.printLog("tempURL:" + tempURL);
			}
			URL url = new URL(tempURL);

			conn = (HttpURLConnection) url.openConnection();
			if (isNeedProxy)
			{
				Debugger.printLog((new StringBuilder()
						.append("X-Online-Host:").append(host).append(":")
						.append(port).toString()));
				conn.setRequestProperty("X-Online-Host", host + ":" + port);
				conn.setRequestProperty("X-Wap-Proxy-Cookie", "none");
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type",
					"application/octet-stream");
			conn.setRequestProperty("Content-Language", "en-US");

			if (null != postData)
			{
				out = conn.getOutputStream();
				out.write(postData);
				out.flush();
			}

			// 获取并判断网络状态
			int status = conn.getResponseCode();
			// getResponseCode returns -1 when the reply cannot be read as valid HTTP.
			if (status == -1)
			{
				return null;
			}
			String contentType = conn.getHeaderField("Content-Type");
			// When proxying, a 200 reply typed text/vnd.wap.wml is not used as the answer; the
			// request is made again through getUpdateInfos. Without the proxy the body is read as
			// usual.
			if (status == HttpURLConnection.HTTP_OK
					&& contentType != null
					&& contentType.indexOf("text/vnd.wap.wml") != -1)
			{
				if (isNeedProxy)
				{
					return getUpdateInfos();
				}
			}

			// 正常返回
			if (status == HttpURLConnection.HTTP_OK)
			{

				// 数据读取，data数组的长度由响应消息中Content-Length的长度决定
				in = conn.getInputStream();
				// getContentLength is -1 when the length is unknown; in that case the stream is
				// read until it ends.
				long length = conn.getContentLength();
				if (length < 0)
				{// 无Content-Length时读到流结束
					return readToEnd(in);
				}
				// Fills a buffer of the declared length one byte per read until the buffer is full
				// or the stream ends. With length 3 and only 2 bytes sent, the array keeps a
				// trailing zero byte.
				data = new byte[(int) length];
				int offset = 0;
				while (true)
				{
					int dateLength = in.read(data, offset, 1);
					if (dateLength <= 0)
					{
						break;
					}
					offset += dateLength;
					if (offset == length)
					{
						break;
					}
				}
				return data;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.disconnect();
				}
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 
	 * 重置重试计数后获取指定地址的文本内容
	 * 
	 * @param url
	 * @return
	 */
	public static String getHttpSmilFileRecursion(String url)
	{
		// Resets the shared counter so this call starts with the full retry allowance.
		NETWORK_COUNT = 0;

		return getHttpSmilFile(url);
	}

	/**
	 * 获取指定地址的文本内容，失败时重试
	 * 
	 * @param pstrURL
	 * @return
	 */
	public static String getHttpSmilFile(String pstrURL)
	{
		Debugger.printLog("enter func ");
		HttpURLConnection conn = null;
		InputStream in = null;
		String urlD = "";
		String strURL = pstrURL;
		try
		{
			// 判断是否有代理

			String tempURL = strURL;
			String host = "";
			int port = 0;
			if (isNeedProxy)
			{
				URL url = new URL(strURL);
				host = url.getHost();
				port = url.getPort();
				String path = url.getPath();
				String file = url.getFile();
				tempURL = new StringBuilder()
						.append("http://10.0.0.172:80").append(file)
						.toString();
			}
			URL url = new URL(tempURL);
			conn = (HttpURLConnection) url.openConnection();
			if (isNeedProxy)
			{
				conn.setRequestProperty("X-Online-Host", host + ":" + port);
				conn.setRequestProperty("X-Wap-Proxy-Cookie", "none");
			}

			// No request method is set here, and no body is ever written.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type",
					"application/octet-stream");
			conn.setRequestProperty("Content-Language", "en-US");

			conn.setRequestProperty("Connection", "Keep-Alive");
			// A second setRequestProperty with the same name replaces the first, so "Connection:
			// close" is the header sent.
			conn.setRequestProperty("Connection", "close");

			// 获取并判断网络状态
			int status = conn.getResponseCode();
			// Read before the status is checked, so both the error log and the WML test can use
			// it.
			String contentType = conn.getHeaderField("Content-Type");
			if (status == -1)
			{
				// Moves the counter past the limit of 3, so no later call retries until
				// getHttpSmilFileRecursion resets it.
				NETWORK_COUNT = 4;
				return null;
			}
			else if (status != HttpURLConnection.HTTP_OK)
			{
				// 记录返回错误时的详细信息
				Debugger.printLog("response code:" + status);
				Debugger.printLog("response message:" + conn.getResponseMessage());
				URL urls = conn.getURL();
				Debugger.printLog("Host:" + urls.getHost());
				Debugger.printLog("Port:" + urls.getPort());
				Debugger.printLog("Path:" + urls.getPath());
				Debugger.printLog("Protocol:" + urls.getProtocol());
				Debugger.printLog("contentType:" + contentType);
			}

			// 执行第N次
			if (status == HttpURLConnection.HTTP_OK
					&& contentType != null
					&& contentType.indexOf("text/vnd.wap.wml") != -1
					&& NETWORK_COUNT <= 3)
			{
				NETWORK_COUNT++;
				return getHttpSmilFile(strURL);
			}

			// 正常返回
			if (status == HttpURLConnection.HTTP_OK)
			{
				// 数据读取
				in = conn.getInputStream();
				long length = conn.getContentLength();
				// With an unknown length the whole body comes from readToEnd and the loop below is
				// skipped. With a known length the array is filled one byte per read, as in
				// getUpdateInfos2.
				byte[] dataByte = length < 0 ? readToEnd(in) : new byte[(int) length];
				int tpStart = 0;
				while (length >= 0)
				{
					int status2 = in.read(dataByte, tpStart, 1);
					if (status2 > 0)
					{
						tpStart += status2;
					}
					else
					{
						break;
					}

					if (tpStart == length)
					{
						break;
					}
				}
				Debugger.printLog(new String(dataByte));
				urlD = new String(dataByte);
				Debugger.printLog(" exit func ");
				return urlD;
			}
		}
		catch (Exception e)
		{
			// On any exception the counter goes up and the call repeats while it is at most 3, so
			// there are four attempts from 0. The retry runs inside this catch, so each frame's
			// finally closes its own connection only after the nested call returns.
			NETWORK_COUNT++;
			if (NETWORK_COUNT <= 3)
			{
				Debugger.printLog("Recursion execute getHttpSmilFile()"
						+ NETWORK_COUNT);
				return getHttpSmilFile(strURL);
			}
			// Reached once the retries are used up; the method then returns null.
			outException(e);
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.disconnect();
				}
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				outException(e);
			}
		}

		Debugger.printLog(" exit func ");
		return null;
	}
	
	/** 比较版本号 */
	private static int compareVersionNum(String verServer, String verLocal)
	{
		// Removes underscores and dots, turns zeros into spaces, then trims, so only leading and
		// trailing zeros disappear. The result is compared as text, not as a number: "1.0.2" gives
		// "1 2" and "1.1.0" gives "11", and since a space sorts before '1' the result is negative.
		// Likewise "9" against "10" compares "9" with "1" and is positive.
		verServer = verServer.replaceAll("_", "");
		verLocal = verLocal.replaceAll("_", "");
		verServer = verServer.replaceAll("\\.", "");
		verLocal = verLocal.replaceAll("\\.", "");
		Debugger.printLog("temp: verServer = " + verServer + " verLocal = "
				+ verLocal);
		verServer = verServer.replaceAll("0", " ");
		verLocal = verLocal.replaceAll("0", " ");
		Debugger.printLog("temp: verServer = " + verServer + " verLocal = "
				+ verLocal);
		verServer = verServer.trim();
		verLocal = verLocal.trim();
		Debugger.printLog("temp: verServer = " + verServer + " verLocal = "
				+ verLocal);
		return verServer.compareToIgnoreCase(verLocal);
	}

	/**
	 * 判断是否需要升级
	 * 
	 * @param map
	 * @return
	 */
	public static boolean isNeedUpdate(Map<String, String> map)
	{
		Debugger.printLog("temp: isNeedUpdate() called!");

		Debugger.printLog("enter func ");
		boolean isNeed = false;
		Context context = UpdateManager.getContext();
		UpdateInfo upInfo = UpdateInfo.getInstance(context);

		// An empty map means no update.
		if (map.size() <= 0)
		{
			Debugger.printErrorLog("temp: Server's response data.size() <= 0!");
		}
		else
		{
			String version = map.get(UpdateInfo.RESPONSE_KEY[0]); // 取版本号
			String verServer = map.get(UpdateInfo.RESPONSE_KEY[1]); // 版本
			String clienttype = map.get(UpdateInfo.RESPONSE_KEY[3]);
			String status = map.get(UpdateInfo.RESPONSE_KEY[8]);
			String description = map.get(UpdateInfo.RESPONSE_KEY[9]);
			// A reply for any other client type means no update.
			if ( !"WLAN".equals(clienttype) )
			{
				Debugger.printErrorLog("temp: client's app type not match the servers'.");
			}
			else
			{
				String verLocal = upInfo.getUpVersion(); // 本地版本号
				Debugger.printLog(
						"temp: 本地版本: " + verLocal + "服务器版本:" + verServer);
				//根据响应状态判断是否需要更新
				if(String.valueOf(UpdateInfo.RESPONSE_STATUS[1]).equals(status)
						||(String.valueOf(UpdateInfo.RESPONSE_STATUS[4]).equals(status)))
				{
					Debugger.printLog("temp: 正常或失效状态");
				}else if(String.valueOf(UpdateInfo.RESPONSE_STATUS[2]).equals(status)
						||(String.valueOf(UpdateInfo.RESPONSE_STATUS[3]).equals(status)))
				{
					isNeed = true;
				}else 
				{
					Debugger.printLog(" exit func ");
					isNeed = true;
				}
			}
		}

		return isNeed;
	}

	/**
	 * 获取响应状态
	 * 
	 * @param map
	 * @return
	 */
	public static int getResponseState(Map<String, String> map)
	{
		// Returns 0 for an empty map or a missing or blank state. A non-numeric state makes
		// parseInt throw NumberFormatException, which is not caught here.
		int status = 0;
		Debugger.printLog("enter func ");
		if (map.size() > 0)
		{
			String sState = map.get(UpdateInfo.RESPONSE_KEY[8]);
			if ( null != sState && !"".equals(sState.trim()) )
			{
				status = Integer.parseInt(sState);
				Debugger.printLog(" exit func ");
			}
		}
		return status;
	}

	/**
	 * 获取FreeWLAN版本更新信息
	 * 
	 * @param map
	 * @return
	 */
	public static String getDescription(Map<String, String> map)
	{
		// Returns the description exactly as stored (untrimmed) when it has visible text,
		// otherwise null.
		String strDescription = null;
		if (map.size() > 0)
		{
			strDescription = map.get(UpdateInfo.RESPONSE_KEY[5]);
			if ( null != strDescription && !"".equals(strDescription.trim()) )
			{
				Debugger.printLog(" exit func ");
			}
			else
			{
				strDescription = null;
			}
		}
		return strDescription;
	}

	/**
	 * 根据获取的升级包下载路径下载文件包
	 * 
	 * @param context
	 * @param handler
	 * @param map
	 */
	public static boolean downloadFile(Context context, Handler handler, Map<String, String> map)
	{
		Debugger.printLog("enter func ");
		boolean isComplete = false;

		if (map.size() > 0)
		{
			// The file name under RESPONSE_KEY[10] is put there by getClientUpdateResponse, so
			// that parse must run before this method.
			String url = map.get(UpdateInfo.RESPONSE_KEY[6]);
			String filePath = map.get(UpdateInfo.RESPONSE_KEY[10]);

			InputStream m_is_get = null;
			// 开始下载
			DataInputStream dis = null;
			HttpURLConnection et = null;
			needStopDownload = false;// 重置停止下载标识

			try
			{
				// getConnection returns null on failure; the getResponseCode call then throws, the
				// catch logs it, and the method returns false.
				et = getConnection(url);
				int code = et.getResponseCode();
				Debugger.printLog("code:" + code);
				Debugger.printLog("message:" + et.getResponseMessage());
				if (code == 400)
				{
					URL urls = et.getURL();
					Debugger.printLog("Host:" + urls.getHost());
					Debugger.printLog("Port:" + urls.getPort());
					Debugger.printLog("Path:" + urls.getPath());
					Debugger.printLog("Protocol:" + urls.getProtocol());
				}
				if (code == HttpURLConnection.HTTP_OK)
				{
					m_is_get = et.getInputStream();
					// 更新文件大小
					int len = et.getContentLength();// 得到升级包数据长度
					// Size in whole MiB, rounded down: 5,767,168 bytes gives 5. An unknown length
					// (-1) gives 0.
					int tmplen = len / 1024 / 1024;
					Debugger.printLog("temp: 升级包大小：" + len);
					// With external storage mounted, the download starts without any free-space
					// check.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						isComplete = beginDown(m_is_get, handler, context, len, filePath);
					}
					else
					{
						long availaleSize = getAvailaleSize();
						// Needs the package size plus 3 MiB free on the data partition; a 5 MiB
						// package needs at least 8.
						if (availaleSize < tmplen + 3)
						{// 直接提示下载失败
							// Shows the failure toast and records the forced-update state or the
							// current time, which delays the next check.
							DownloadErr(context, map);
							isComplete = false;
							Debugger.printLog(" exit func ");
						}
						else
						{
							// 清空应用目录下文件
							clearDirectory(context, getPath(""));
							// clearDirectory deletes, from the private files area, every file
							// whose name appears in the phone-storage update folder, so an older
							// package does not take space there.
							isComplete = beginDown(m_is_get, handler, context, len, filePath);
						}
					}
				}
				else
				{
					Debugger.printLog(" exit func ");
				}
				// Returning inside the try still runs the finally block below.
				return isComplete;
			}
			catch (Exception e)
			{
				outException(e);// 打印异常堆栈
			}
			finally
			{
				try
				{
					if (dis != null)
					{
						dis.close();
					}
				}
				catch (IOException e)
				{
					outException(e);// 打印异常堆栈
				}
			}
		}
		return isComplete;
	}

	/**
	 * 
	 * 下载
	 * 
	 * @param m_is_get
	 * @param handler
	 * @param context
	 * @param len
	 * @param fileStr
	 * @return
	 */
	public static boolean beginDown(InputStream m_is_get, Handler handler,
			Context context, int len, String fileStr)
	{
		boolean isComplete = false;

		// 发送消息
		Message msgSize = new Message();
		// Handler protocol: what 0 carries the declared total size in arg1, what 1 carries the
		// bytes read so far, and what 2 reports a stop or a read error. A successful finish sends
		// no extra message.
		msgSize.what = 0;
		msgSize.arg1 = len;
		handler.sendMessage(msgSize);

		// The buffer starts at the declared size plus 1024 bytes. With an unknown length (-1) that
		// is 1023 bytes, and it grows by doubling as it fills.
		int offset = 0;
		// 读字符
		byte[] dataByte = new byte[len + 1024];
		// The flag is checked only between reads, so a stop takes effect once the current read
		// returns.
		while (!needStopDownload)
		{
			int status = 0;
			// Doubling when full lets a body longer than its declared length still fit: 1023 grows
			// to 2046, then 4092.
			if (offset == dataByte.length)
			{
				dataByte = java.util.Arrays.copyOf(dataByte, dataByte.length * 2);
			}
			try
			{
				status = m_is_get.read(dataByte, offset, dataByte.length - offset);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// A read error leaves the loop the same way a stop does: message what 2 is sent
				// and false is returned.
				break;
			}
			if (status == -1)
			{// 下载完成，将数据保存在本地硬盘
				// End of stream: only the first offset bytes are written, and the result of the
				// save becomes the result of the download.
				isComplete = UpdateUtil.saveByteArrayInFile(fileStr, dataByte,
						0, offset, context);
				return isComplete;
			}
			offset = offset + status;
			len = len - status;

			// 发送消息
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = offset;
			handler.sendMessage(msg);
		}
		// 停止下载发送消息
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);

		return isComplete;
	}

	/**
	 * Copies the stream one byte at a time until it ends; an empty stream gives an empty array.
	 */
	private static byte[] readToEnd(InputStream in) throws IOException
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read())
		{
			out.write(b);
		}
		return out.toByteArray();
	}

	/**
	 * 返回手机存储剩余空间（MB）
	 * 
	 * @return
	 */
	public static long getAvailaleSize()
	{
		// Always measures the data partition, whatever the state of the SD card.
		File mFile = Environment.getDataDirectory();// 升级包无SD卡时存入的数据分区
		StatFs ms = new StatFs(mFile.getPath());// 创建StatFs对象
		long blockSize = ms.getBlockSize();// 返回组成文件系统的每个块中的字节数
		long bAvailableBlocks = ms.getAvailableBlocks();// 可用的块数
		// Free space in whole MiB, rounded down: 2,560 free blocks of 4,096 bytes give 10,485,760
		// bytes, which is 10.
		return (bAvailableBlocks * blockSize) / 1024 / 1024;
	}

	/**
	 * Shows a 1000 ms toast. If the reply state is the forced one (RESPONSE_STATUS[3]), it stores
	 * that state as ForceUpdate, which isNeedForceUpdate later reads. Otherwise it stores the
	 * current time as UpdateTime, so isBeyondUpdateTimeInterval returns false until the next
	 * interval boundary.
	 */
	private static void DownloadErr(Context context, Map<String, String> map)
	{
		MyToast toast = new MyToast(context);
		toast.show(
				context.getString(R.string.tplayer_ecode01),
				1000);
		
		int state = getResponseState(map);
		if(UpdateInfo.RESPONSE_STATUS[3] == state){
			saveUpdataTerm(context,"ForceUpdate",state);
		}else {
			long oTerm = System.currentTimeMillis();
			saveUpdataTerm(context, "UpdateTime", oTerm);
		}
	}

	/**
	 * 获取下载连接
	 * 
	 * @param pstrURL
	 * @return
	 */
	public static HttpURLConnection getConnection(String pstrURL)
	{
		// Returns a configured connection that has not connected yet; it connects when the caller
		// asks for the response code. It returns null if the URL is malformed or the connection
		// cannot be opened.
		Debugger.printLog("enter func ");
		HttpURLConnection conn = null;

		try
		{
			String url = pstrURL;

			String tempURL = url;
			String host = "";
			int port = 0;

			if (isNeedProxy)
			{
				URL netURL = new URL(url);
				host = netURL.getHost();
				port = netURL.getPort();
				String path = netURL.getPath();
				Debugger.printLog("host:" + host);
				Debugger.printLog("port:" + port);
				Debugger.printLog("path:" + path);
				// Only the path is kept here, so any query part of the original URL is not passed
				// to the gateway, unlike the helpers above, which use getFile.
				tempURL = "http://10.0.0.172:80" + path;
			}
			URL netURL = new URL(tempURL);
			conn = (HttpURLConnection) netURL.openConnection();
			if (isNeedProxy)
			{
				Debugger.printLog("X-Online-Host:" + host + ":" + port);
				conn.setRequestProperty("X-Online-Host", host + ":" + port);
				conn.setRequestProperty("X-Wap-Proxy-Cookie", "none");
			}

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			{
				{
					conn.setConnectTimeout(5 * 1000);

				}
			}

			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type",
					"application/octet-stream");
			conn.setRequestProperty("Content-Language", "en-US");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// This value replaces the Keep-Alive set just before, so "close" is sent.
			conn.setRequestProperty("Connection", "close");
			Debugger.printLog(" exit func ");

		}
		catch (Exception e)
		{
			outException(e);
			conn = null;
			Debugger.printLog(" exit func ");
		}

		return conn;
	}

	/**
	 * 判断当前网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// True only when an active network exists and reports itself connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected())
		{
			return true;
		}
		return false;
	}

	/**
	 * 解析升级响应报文，并记录升级包文件名
	 * 
	 * @param xmlData
	 * @param map
	 * @return map
	 */
	public static Map<String, String> getClientUpdateResponse(byte[] xmlData, Map<String, String> map)
	{
		String key = "";
		String value = "";
		// The same map is used for input and output: it is emptied first, filled, and returned as
		// the same object.
		map.clear();
		Debugger.printLog("enter func ");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			// 禁止DOCTYPE声明，防止外部实体注入
			try
			{
				// Blocks DOCTYPE declarations where the parser supports that feature; if it does
				// not, the exception is ignored and parsing goes on without the block.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException e)
			{
				// 当前解析器不支持该特性
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlData);
			// A null xmlData makes ByteArrayInputStream throw NullPointerException; the catch logs
			// it and the map stays empty.
			Document dom = db.parse(bais);
			Element rootNode = dom.getDocumentElement();
			NodeList rootChild = rootNode.getChildNodes();
			// Only direct children of the root element are read. Tag names are matched ignoring
			// case, but each value is stored under the key's own spelling. When a tag appears
			// twice, the later value overwrites the earlier one.
			int len = rootChild.getLength();
			if (len > 0)
			{
				for (int i = 0; i < len; i++)
				{
					Node rootChilds = rootChild.item(i);
					key = rootChilds.getNodeName();
					for (int k = 0; k < UpdateInfo.RESPONSE_KEY.length; k++)
					{
						if (key.equalsIgnoreCase(UpdateInfo.RESPONSE_KEY[k]))
						{
							value = getNodeValue(rootChilds);
							Debugger.printLog("UpdateInfo.RESPONSE_KEY["
									+ k + "]:" + UpdateInfo.RESPONSE_KEY[k]
									+ " = " + value);
							map.put(UpdateInfo.RESPONSE_KEY[k], value);
						}
					}
				}
			}
			
			//获取升级包下载名
			String url = map.get(UpdateInfo.RESPONSE_KEY[6]);
			// The package name is the text after the last "/" of the URL: .../pkg/app_2.apk gives
			// app_2.apk, and a trailing "/" gives an empty name.
			String filePath = updateFile;
			if (!TextUtils.isEmpty(url))
            {
                int index = url.lastIndexOf("/");
                if (-1 != index)
                {
                    filePath = url.substring(index + 1);
                }
            }
			// downloadFile reads this entry as the target file name. If parsing fails earlier, the
			// catch skips this line and the entry stays absent.
			map.put(UpdateInfo.RESPONSE_KEY[10], filePath);
			Debugger.printLog(" exit func ");
		}
		catch (Exception e)
		{
			outException(e);
			Debugger.printLog(" exit func ");
		}
		return map;
	}

	/**
	 * 获取节点值
	 * 
	 * @param node
	 * @return string
	 */
	public static String getNodeValue(Node node)
	{
		// Returns the value of the first child only: the text of an element like <a>x</a>, "" for
		// an empty element, and null when the first child is itself an element.
		String text = "";
		Node child = node.getFirstChild();
		if (child != null)
		{
			text = child.getNodeValue();
		}
		return text;

	}

	/** 获取下载文件的完整路径 */
	public static String getPath(String fileName)
	{
		String str = null;
		// Storage state is checked on every call, so the same name can map to a different location
		// after the SD card is mounted or removed. getPath("") returns the folder itself, ending
		// in "/".
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			str = directory + "/" + "FreeWlan" + "/"
					+ "update" + "/" + fileName;
		}
		else
		{
			str = systemdir + "/" + "com.dalretra.wlan" + "/" + "files"
					+ "/" + fileName;
		}

		return str;
	}

	/**
	 * 将Byte[]保存在本地硬盘中
	 * 
	 * @param fileName
	 * @param b
	 * @param start
	 * @param len
	 * @param context
	 * @return 是否保存成功
	 */

	public static boolean saveByteArrayInFile(String fileName, byte[] b,
			int start, int len, Context context)
	{
		boolean isOk = false;
		Debugger.printLog("enter func ");
		// 存储升级包
		try
		{
			// 路径
			File path = null;
			// The folder depends on the same storage test that getPath uses, so the folder and the
			// file path chosen below agree.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				path = new File(directory + "/" + "FreeWlan"
						+ "/" + "update" + "/");
			}
			else
			{
				path = new File(systemdir + "/" + "com.dalretra.wlan"
						+ "/" + "files" + "/");
			}
			// mkdirs creates every missing parent, including FreeWlan/update on external storage.
			if (path.exists() || path.mkdirs())
			{
				{
					File file = new File(getPath(fileName));
					// An existing file is reused, and both output branches write it from the
					// start.
					if (file.exists() || file.createNewFile())
					{
						FileOutputStream dos = null;
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED))
						{
							dos = new FileOutputStream(file);
						}
						else
						{
							// Without an SD card the package goes through openFileOutput under its
							// bare name. The PhoneSave flag records that it sits in phone storage,
							// and the chmod calls set modes 705 on the folder and 604 on the file.
							dos = context.openFileOutput(fileName,
									Context.MODE_WORLD_READABLE);
							ConfigManager cm = ConfigManager
									.getInstance(context);
							cm.saveBoolean("PhoneSave", true);
							cm.commit();
							String[] command = { "chmod", "705", getPath("") };
							exec(command);
							String[] command2 = { "chmod", "604",
									getPath(fileName) };
							exec(command2);
						}

						dos.write(b, start, len);
						dos.close();
						// Success is reported only after both the write and the close have
						// completed.
						isOk = true;
						Debugger.printLog(" exit func ");
					}
				}
			}
		}
		catch (Exception e)
		{
			outException(e);
			Debugger.printLog(" exit func ");
		}
		return isOk;
	}

	/**
	 * 执行命令，返回错误输出与标准输出
	 * 
	 * @param str
	 */
	public static String exec(String[] str)
	{
		// Reads standard error to its end, adds a newline, then reads standard output, and returns
		// both as one string. It returns "" if the process cannot be started or read. The process
		// is destroyed in the finally block in every case.
		String ret = "";
		ProcessBuilder b = new ProcessBuilder(str);
		Process process = null;
		InputStream errIs = null;
		InputStream inIs = null;
		int read = -1;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = b.start();
			errIs = process.getErrorStream();
			while ((read = errIs.read()) != -1)
			{
				baos.write(read);
			}
			baos.write('\n');
			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1)
				baos.write(read);
			byte[] data = baos.toByteArray();
			ret = new String(data);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (errIs != null)
					errIs.close();
				if (inIs != null)
					inIs.close();

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (process != null)
				process.destroy();
		}
		return ret;
	}

	/**
	 * 
	 * 读取文件的byte[]
	 * 
	 * @param fileName
	 * @return
	 */
	public static byte[] getByteArrayFromFile(String fileName)
	{

		Debugger.printLog("enter func ");
		byte[] data = null;
		try
		{
			File f = new File(getPath(fileName));
			if (f.exists())
			{
				// A missing file, an empty file, or any error gives null. The content is read with
				// a single read call into an array of the file's length.
				int length = (int) f.length();
				if (length != 0)
				{
					data = new byte[length];
					// 读取
					FileInputStream fis = new FileInputStream(f);
					fis.read(data);
					fis.close();
				}
			}
			Debugger.printLog(" exit func ");
		}
		catch (Exception e)
		{
			outException(e);
			data = null;
			Debugger.printLog(" exit func ");
		}
		return data;
	}

	/**
	 * 判断文件数据是否已存在
	 * 
	 * @return boolean
	 */
	public static boolean checkFileExist(String path)
	{
		Debugger.printLog("enter func ");
		// True when anything exists at the path, whether a file or a directory.
		boolean isExist = false;
		try
		{
			File folder = new File(path);
			if (folder.exists())
			{
				isExist = true;
			}
		}
		catch (Exception e)
		{
			outException(e);
		}
		Debugger.printLog(" exit func ");
		return isExist;
	}

	/**
	 * 保存更新时间
	 * 
	 * @param context
	 * @param key
	 * @param date
	 */
	public static void saveUpdataTerm(Context context, String key, Long date)
	{
		// Writes a long to the private "FreeWlan" preferences and commits synchronously. A null
		// context does nothing; a null Long throws when it is unboxed.
		Debugger.printLog("enter func ");
		if (context == null)
		{
			Debugger.printLog(" exit func ");
			return;
		}
		SharedPreferences uTerm = context.getSharedPreferences(
				"FreeWlan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = uTerm.edit();
		editor.putLong(key, date);
		editor.commit();
		Debugger.printLog(" exit func ");
	}

	/**
	 * 保存更新状态
	 * 
	 * @param context
	 * @param key
	 * @param status
	 */
	public static void saveUpdataTerm(Context context, String key, int status)
	{
		// Same as the long overload but stores an int; DownloadErr and isNeedForceUpdate use it
		// for the ForceUpdate key.
		Debugger.printLog("enter func ");
		if (context == null)
		{
			Debugger.printLog(" exit func ");
			return;
		}
		SharedPreferences uTerm = context.getSharedPreferences(
				"FreeWlan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = uTerm.edit();
		editor.putInt(key, status);
		editor.commit();
		Debugger.printLog(" exit func ");
	}

	/**
	 * 判断是否超过更新检查间隔
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isBeyondUpdateTimeInterval(Context context)
	{
		Debugger.printLog("enter func ");
		Context tempContext = context;
		UpdateInfo upInfo = UpdateInfo.getInstance(context);
		boolean isBeyond = false;
		if (tempContext == null)
		{
			Debugger.printLog(" exit func ");
			return isBeyond;
		}
		SharedPreferences uTerm = tempContext.getSharedPreferences(
				"FreeWlan", Context.MODE_PRIVATE);
		// No stored time (the default 0) means a check is due.
		long updateTime = uTerm.getLong("UpdateTime", 0);
		if (0 == updateTime)
		{
			Debugger.printLog(" exit func ");
			isBeyond = true;
		}
		else
		{
			String time = upInfo.getUpMinute();
			int time2 = Integer.parseInt(time);
			// Both times are divided into buckets of UpMinute minutes since the epoch, and a check
			// is due whenever the current bucket is later. With UpMinute 60, a time saved at
			// minute 59 (bucket 0) and checked at minute 61 (bucket 1) is due after only two
			// minutes. UpMinute "0" throws ArithmeticException.
			final long oldDay = updateTime / 1000 / 60 / time2;
			final long newDay = System.currentTimeMillis() / 1000 / 60 / time2;
			if (oldDay < newDay)
			{
				Debugger.printLog(" exit func ");
				isBeyond = true;
			}
			else
			{
				Debugger.printLog(" exit func ");
				isBeyond = false;
			}
		}
		return isBeyond;
	}

	/**
	 * 检查是否设置为强制升级
	 * 
	 * @param context
	 * @param map
	 * @return
	 */
	public static boolean isNeedForceUpdate(Context context,
			Map<String, String> map)
	{
		Debugger.printLog("enter func ");
		boolean isForce = false;

		// 先判断是否强制更新
		Context tempContext = context;
		if (tempContext == null)
		{
			Debugger.printLog(" exit func ");
			return isForce;
		}
		SharedPreferences Term = tempContext.getSharedPreferences(
				"FreeWlan", Context.MODE_PRIVATE);
		// The stored int is widened to long for the comparisons below; when nothing is stored,
		// getInt returns 0.
		long forceUpdate = Term.getInt("ForceUpdate", 0);
		Debugger.printLog("checkForceUpdate forceUpdate:" + forceUpdate);
		Debugger.printLog("checkForceUpdate UpdateInfo.RESPONSE_STATUS[3]:"
				+ UpdateInfo.RESPONSE_STATUS[3]);
		// A stored forced-update state answers at once, without contacting the server.
		if (UpdateInfo.RESPONSE_STATUS[3] == forceUpdate)
		{
			return true;
		}
		else
		{
			// 未记录强制升级状态时，向服务器查询
			if (UpdateInfo.RESPONSE_STATUS[0] == forceUpdate)
			{
				if (map.size() <= 0)
				{
					// Fetches and parses only when the caller's map is empty. If getUpdateInfos
					// returns null, parsing fails quietly, the map stays empty and the state reads
					// as 0.
					byte[] data = getUpdateInfos();
					// 解析返回数据
					getClientUpdateResponse(data, map);
				}
				int status = getResponseState(map);
				// The parsed state is saved whatever it is, so later calls with a state other than
				// RESPONSE_STATUS[0] no longer query the server.
				saveUpdataTerm(context, "ForceUpdate", status);
				Debugger.printLog("checkForceUpdate status:" + status
						+ "updateResponse:" + map);
				if (UpdateInfo.RESPONSE_STATUS[3] == status)
				{
					return true;
				}
			}
		}
		Debugger.printLog(" exit func ");
		return isForce;
	}

	/**
	 * 打印异常堆栈
	 * 
	 * @param e
	 */
	public static void outException(Exception e)
	{
		// Logs the exception text as an error, then one line per stack frame in the form
		// file.method():line.
		if (e != null)
		{
			Debugger.printErrorLog(e.toString());
			StackTraceElement[] trace = e.getStackTrace();
			if (trace != null)
				for (int i = 0; i < trace.length; i++)
				{
                    Debugger.printLog(trace[i].getFileName() + "."
							+ trace[i].getMethodName() + "():"
							+ trace[i].getLineNumber());
				}
		}
	}

	/**
	 * 删除应用私有目录中与该目录下文件同名的文件
	 * 
	 * @param context
	 * @param fileDir
	 */
	public static void clearDirectory(Context context, String fileDir)
	{
		// Each name listed in fileDir is passed to Context.deleteFile, which removes a file of
		// that name from the app's private files area, not from fileDir. A missing folder, or one
		// that cannot be listed, gives null, and nothing is deleted.
		File f = new File(fileDir);
		File[] files = f.listFiles();
		if(files != null){
			for (int i = 0; i < files.length; i++)
			{
				String fileName = files[i].getName();
				context.deleteFile(fileName);
			}	
		}
	}

}
