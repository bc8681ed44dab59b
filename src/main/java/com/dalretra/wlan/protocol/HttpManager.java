/*
 * Sends HTTP GET and POST requests and hands back the response body as bytes, as a string, or as a
 * body-and-message pair. Most request methods keep their connection and streams in instance fields
 * and open a new HttpURLConnection on each attempt. Each attempt reads the whole body into memory
 * and the loop repeats up to a fixed count until a 200 arrives. When the proxy flag is on, which
 * is the default, requests go to the fixed PROXY_HOST address and the real host is sent in an
 * X-Online-Host header; the String doPost instead sets a route proxy on a shared
 * DefaultHttpClient. The two static helpers send their own GETs and never touch the instance
 * state.
 */
package com.dalretra.wlan.protocol;

import com.dalretra.wlan.utils.Debugger;
import com.dalretra.wlan.utils.MyPair;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Single shared instance whose connection, streams and result buffers are fields, so its request
 * methods are synchronized: one request runs at a time. Each method clears these fields in its
 * finally block so the next attempt starts with none left open.
 */
public class HttpManager {
	/**
	 * Created lazily by getInstance on its first call; it is public, so code outside the class can
	 * also read or replace it.
	 */
	public static HttpManager mMgr = null;
	/**
	 * Built once in the constructor and used only by the String doPost. Its proxy parameter stays
	 * as the last doPost call left it.
	 */
	private DefaultHttpClient client = null;
	/**
	 * Read by both doGet(host, function) and doPost(host, function, byte[]) to choose between
	 * PROXY_HOST and the given host, and by the String doPost to set or remove the client proxy.
	 * The URL-based methods ignore it.
	 */
	private boolean isPoroxy = true;

	private StringBuffer sb;

	private String result = null;
	/**
	 * Holds the body returned by both doGet overloads, doPost(url, ...), doPostExit and doPost2.
	 * Because it is an instance field, a method that does not reset it returns whatever the
	 * previous request stored when none of its own attempts reads a body.
	 */
	private byte[] results = null;

	private HttpURLConnection httpconn = null;
	private OutputStream os = null;
	private InputStream is = null;
	private ByteArrayOutputStream bos = null;
	private final String PROXY_HOST = "10.0.0.172";

	/**
	 * Written only by doPost(host, function, byte[]) and never cleared, so it keeps its value from
	 * one call to the next.
	 */
	private byte[] postResult = null;

	/** Connect timeout (ms) and attempts of the proxy GET doGet(host, function); set by LoadManager.setTimeout. */
	public static int connectTimeout = 10000;
	/**
	 * Number of attempts in doGet(host, function); the loop copies it when the call begins.
	 */
	public static int connectTimes = 4;

	public HttpManager() {
		client = new DefaultHttpClient();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HttpManager getInstance() {
		if (mMgr == null)
			mMgr = new HttpManager();
		return mMgr;
	}

	/**
	 * Takes effect on the next request. The String doPost applies it to the shared client when it
	 * starts.
	 */
	public void setParams(boolean abIsPoroxy) {
		isPoroxy = abIsPoroxy;
	}

	/**
	 * Returns null for a null or blank host. Makes up to connectTimes attempts and stops at the
	 * first 200.
	 */
	public synchronized byte[] doGet(String host, String function) {
		Debugger.printLog("---------------doGet------------------");
		if (host == null) {
			return null;
		}
		host = host.trim();
		if (host.length() < 1) {
			return null;
		}
		boolean isSuccess = false;
		// The count is copied once, so changing connectTimes while a call is running does not
		// change how many attempts that call makes.
		final int try_round = connectTimes;
		for (int i = 0; i < try_round; i++) {
			isSuccess = false;
			try {
				URL url = null;
				if (isPoroxy) {
					url = new URL("http://" + PROXY_HOST + "/" + function);
				} else {
					url = new URL("http://" + host + "/" + function);
				}
				httpconn = (HttpURLConnection) url.openConnection();
				httpconn.setDoInput(true);
				httpconn.setConnectTimeout(connectTimeout);
				if (isPoroxy) {
					httpconn.setRequestProperty("X-Online-Host", host);
				}

				// The request is sent here. For an error status of 400 or above, getInputStream on
				// the next lines throws, so the catch skips that attempt and the loop tries again.
				int code = httpconn.getResponseCode();
				int len = httpconn.getContentLength();
				is = httpconn.getInputStream();

				bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[64];
				int numread;
				while ((numread = is.read(buffer)) != -1) {
					bos.write(buffer, 0, numread);
				}
				// Overwritten on every attempt that reads a body, including a non-200 status such
				// as 204. If all attempts end that way, the last such body is returned.
				results = bos.toByteArray();
				if (code == 200) {
					isSuccess = true;
				}
				httpconn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (is != null) {
						is.close();
					}
					if (httpconn != null) {
						httpconn.disconnect();
					}
					bos = null;
					is = null;
					httpconn = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only a 200 ends the loop early; any other outcome leads to another attempt until
			// try_round is used up.
			if (isSuccess) {
				break;
			}
		}
		return results;
	}

	/**
	 * Uses a fixed 4 attempts and a 5-second connect timeout, with no proxy. Returns an empty
	 * array if every attempt throws, and returns null at once, without retrying, when the status
	 * is not 200.
	 */
	public synchronized byte[] doGet(String url) {
		// Starts as an empty array so a call whose attempts all throw returns that, not a body
		// left by an earlier request.
		results = "".getBytes();
		boolean isSuccess = false;
		final int try_round = 4;
		for (int i = 0; i < try_round; i++) {
			isSuccess = false;
			try {
				URL aUrl = new URL(url);
				httpconn = (HttpURLConnection) aUrl.openConnection();
				httpconn.setDoInput(true);
				httpconn.setConnectTimeout(5000);
				Debugger.printLog("**********doGet------1----" + i);
				try {
					// Errors while reading the status or body are caught by this inner try, so the
					// loop moves on to the next attempt. The outer catches handle URL and
					// connection setup.
					int code = httpconn.getResponseCode();
					int len = httpconn.getContentLength();
					// Redirect codes are only logged here; they then fall into the non-200 branch
					// below and return null.
					if (code == 301 || code == 302 || code == 303 || code == 307) {
						Debugger.printLog("**********doGet------2----" + i);
					}
					// getResponseCode returns -1 when the reply is not valid HTTP, which leads to
					// the null return below.
					if (code > 0) {
						if (code == 200) {
							Debugger.printLog("**********doGet------4----" + i);
							Debugger.printLog("**********doGet------5----" + i);
							is = httpconn.getInputStream();
							bos = new ByteArrayOutputStream();
							byte[] buffer = new byte[64];
							int numread;
							while (true) {
								Debugger.printLog("**********doGet------6----" + i);
								if ((numread = is.read(buffer)) == -1) {
									break;
								}
								bos.write(buffer, 0, numread);
							}
							Debugger.printLog("**********doGet------7----" + i);
							results = bos.toByteArray();
							isSuccess = true;
						} else {
							Debugger.printLog("**********doGet------4.5----" + i);
							// Returning from inside the try still runs the finally block, so the
							// connection fields are closed and cleared.
							return null;
						}
					} else {
						Debugger.printLog("**********doGet------3----" + i);
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				if (!isSuccess) {
					throw e;
				}
			} finally {
				Debugger.printLog("**********doGet------8----" + i);
				try {
					if (bos != null) {
						bos.close();
					}
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
					if (httpconn != null) {
						httpconn.disconnect();
					}
					bos = null;
					os = null;
					is = null;
					httpconn = null;
				} catch (Exception e) {
					Debugger.printLog("**********doGet------Exception e2" + i);
				}
			}
			if (isSuccess) {
				break;
			}
		}
		Debugger.printLog("**********doGet------9----");
		return results;
	}

	/**
	 * One attempt through the shared DefaultHttpClient. The proxy parameter is set or removed on
	 * each call as setParams last said. Returns null for a blank
	 * host, "" on IOException, and otherwise the body with every line ending in "\n", whatever the
	 * status.
	 */
	public synchronized String doPost(String host, String function, String rec) {
		// The proxy parameter is applied before the host check, so even a call that returns null
		// for a blank host updates the shared client.
		Debugger.printLog("-----isPoroxy:" + isPoroxy);
		if (isPoroxy) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, userProxy());
		} else {
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
		String url = null;
		String ret = null;
		if (host == null) {
			return ret;
		}
		host = host.trim();
		if (host.length() < 1) {
			return ret;
		}
		// From here on, an IOException leaves this empty string as the return value.
		ret = "";
		{

			// Both branches build the same URL. With the proxy on, the route to PROXY_HOST comes
			// from the client parameter, not from the URL.
			if (isPoroxy) {
				url = "http://" + host + "/" + function;
			} else {
				url = "http://" + host + "/" + function;
			}
			Debugger.printLog("---Won path=" + url);
			try {
				HttpPost httpRequest = new HttpPost(url);
				StringEntity se = new StringEntity(rec);
				httpRequest.setEntity(se);
				HttpResponse httpResponse = client.execute(httpRequest);
				HttpEntity entity = httpResponse.getEntity();
				// Decodes the body with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
				sb = new StringBuffer();
				result = br.readLine();
				while (result != null) {
					// readLine strips each line ending and this adds "\n" back, so a body of
					// "a\r\nb" comes back as "a\nb\n".
					sb.append(result + "\n");
					result = br.readLine();
				}
				ret = sb.toString();
				return ret;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Makes up to 3 attempts, with a 10-second connect timeout and a 5-second read timeout. It
	 * routes through PROXY_HOST like doGet(host, function) and returns the shared postResult
	 * field.
	 */
	public synchronized byte[] doPost(String host, String function, byte[] rec) {
		if (host == null) {
			return null;
		}
		host = host.trim();
		if (host.length() < 1) {
			return null;
		}

		boolean isSuccess = false;
		final int try_round = 3;
		for (int i_times = 0; i_times < try_round; i_times++) {
			isSuccess = false;
			try {
				URL url = null;

				if (isPoroxy) {
					Debugger.printLog("-------------------> used proxy ");
					url = new URL("http://" + PROXY_HOST + "/" + function);
					httpconn = (HttpURLConnection) url.openConnection();
				} else {
					url = new URL("http://" + host + "/" + function);
					Debugger.printLog("open before");
					httpconn = (HttpURLConnection) url.openConnection();
					Debugger.printLog("open after");
				}

				httpconn.setDoInput(true);
				httpconn.setDoOutput(true);
				httpconn.setConnectTimeout(10000);
				httpconn.setRequestMethod("POST");
				if (isPoroxy) {
					httpconn.setRequestProperty("X-Online-Host", host);
				}

				httpconn.setReadTimeout(5000);

				// Getting the output stream opens the connection. A null rec makes write throw,
				// and the catch counts that as a failed attempt.
				os = httpconn.getOutputStream();
				if (os != null) {
					Debugger.printLog("output");
					os.write(rec);
					os.flush();
				}

				int code = httpconn.getResponseCode();
				int len = httpconn.getContentLength();
				Debugger.printLog("-------------------> response code = " + code);
				Debugger.printLog("-------------------> response len = " + len);
				is = httpconn.getInputStream();

				bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[64];
				int numread;
				while ((numread = is.read(buffer)) != -1) {
					bos.write(buffer, 0, numread);
				}

				// Stored for any status whose body can be read. A non-200 therefore leaves its
				// body here while the loop keeps trying.
				postResult = bos.toByteArray();

				if (code == 200) {
					Debugger.printLog("-------------------> success! ");
					isSuccess = true;
				} else {
					Debugger.printLog("-------------------> response code = " + code);
					Debugger.printLog("-------------------> doPost fail! So try again~~~ ");
				}

				httpconn.disconnect();

			} catch (Exception e) {
				Debugger.printLog("-------------------> doPost fail~~~ ");
				Debugger.printLog("-------------------> " + e.toString());
				e.printStackTrace();
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
					if (httpconn != null) {
						httpconn.disconnect();
					}
					bos = null;
					os = null;
					is = null;
					httpconn = null;
				} catch (Exception e) {
				}
			}
			if (isSuccess) {
				break;
			}
		}
		// If no attempt read a body, this is what an earlier call stored, or null if there was
		// none.
		return postResult;
	}

	/**
	 * Makes up to 4 attempts with no proxy. Headers from httpHeader are set after the defaults, so
	 * an entry with the same name, such as Content-Type, replaces the default value. Returns null
	 * at once on a non-200 status and an empty array when every attempt throws.
	 */
	public synchronized byte[] doPost(String url, byte[] apiXml, Map<String, String> httpHeader) {
		boolean isSuccess = false;
		final int try_round = 4; // 读取失败时，轮询次数
		for (int i = 0; i < try_round; i++) {
			isSuccess = false;
			try {
				// Reset on each attempt, so a failed attempt never carries an older body into the
				// result.
				results = "".getBytes();

				@SuppressWarnings("unused")
				String aPost = new String(apiXml);
				URL aUrl = new URL(url);
				httpconn = (HttpURLConnection)aUrl.openConnection();	
				httpconn.setRequestMethod("POST");
				httpconn.setRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
				httpconn.setDoInput(true);
				httpconn.setDoOutput(true);
				httpconn.setUseCaches(false);
				httpconn.setConnectTimeout(8000);
				httpconn.setReadTimeout(5000);

				if (apiXml != null) {
					httpconn.setRequestProperty("Content-Length", String.valueOf(apiXml.length));
				}

				if (httpHeader != null) {
					Iterator<Entry<String, String>> http_it = httpHeader.entrySet().iterator();

					while (http_it.hasNext()) {
						Entry<String, String> entry = http_it.next();
						Debugger.printLog("---" + entry.getKey() + "-" + entry.getValue());
						httpconn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
				Debugger.printLog("---doPost1-");

				os = httpconn.getOutputStream();
				if (os != null) {

					os.write(apiXml);
					os.flush();
					// The stream is closed before the response is read; the finally block closes
					// it again, which has no further effect.
					os.close();
				}
				Debugger.printLog("---doPost3");
				int code = httpconn.getResponseCode();
				int len = httpconn.getContentLength();
				Debugger.printLog("---doPost3-code=" + code + "-len=" + len);
				if (code > 0) {
					if (code == 200) {
						is = httpconn.getInputStream();
						if (is != null) {
							BufferedReader rd = new BufferedReader(new InputStreamReader(is));
							StringBuilder tempStr = new StringBuilder();
							String str;

							// Lines are joined with no separator, so "a\nb" becomes "ab"; the text
							// is then turned into bytes with the default charset.
							while ((str = rd.readLine()) != null) {
								tempStr.append(str);
							}
							rd = null;
							results = tempStr.toString().getBytes();
						}
						isSuccess = true;

					} else {
						Debugger.printLog("---doPost3-code == else");
						// A non-200 status returns null without a retry, while exceptions lead to
						// another attempt.
						return null;
					}
				} else {
					Debugger.printLog("---doPost3-code<0");
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				if (!isSuccess) {
					throw e;
				}
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
					if (httpconn != null) {
						httpconn.disconnect();
					}
					bos = null;
					os = null;
					is = null;
					httpconn = null;
				} catch (Exception e) {
				}
			}
			if (isSuccess) {
				break;
			}
		}
		Debugger.printLog("---doPost=2-1");
		if (results != null) {
			Debugger.printLog("---results=" + new String(results));
		}
		return results;
	}

	/**
	 * Same request as doPost(url, ...) but with a single attempt and a 4-second connect timeout.
	 * Returns null on a non-200 status, an empty array if the attempt throws, and otherwise the
	 * joined body.
	 */
	public synchronized byte[] doPostExit(String url, byte[] apiXml, Map<String, String> httpHeader) {
		final int try_round = 1; // 读取失败时，轮询次数
		for (int i = 0; i < try_round; i++) {
			try {
				results = "".getBytes();

				@SuppressWarnings("unused")
				String aPost = new String(apiXml);
				URL aUrl = new URL(url);
				httpconn = (HttpURLConnection) aUrl.openConnection();
				httpconn.setRequestMethod("POST");
				httpconn.setRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
				httpconn.setDoInput(true);
				httpconn.setDoOutput(true);
				httpconn.setUseCaches(false);
				httpconn.setConnectTimeout(4000);
				httpconn.setReadTimeout(5000);

				if (apiXml != null) {
					httpconn.setRequestProperty("Content-Length", String.valueOf(apiXml.length));
				}

				if (httpHeader != null) {
					Iterator<Entry<String, String>> http_it = httpHeader.entrySet().iterator();

					while (http_it.hasNext()) {
						Entry<String, String> entry = http_it.next();
						Debugger.printLog("---" + entry.getKey() + "-" + entry.getValue());
						httpconn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
				Debugger.printLog("---doPost1-");

				os = httpconn.getOutputStream();
				if (os != null) {

					os.write(apiXml);
					os.flush();
					os.close();
				}
				Debugger.printLog("---doPost3");
				int code = httpconn.getResponseCode();
				int len = httpconn.getContentLength();
				Debugger.printLog("---doPost3-code=" + code + "-len=" + len);
				if (code > 0) {
					if (code == 200) {
						is = httpconn.getInputStream();
						if (is != null) {
							BufferedReader rd = new BufferedReader(new InputStreamReader(is));
							StringBuilder tempStr = new StringBuilder();
							String str;

							while ((str = rd.readLine()) != null) {
								tempStr.append(str);
							}
							rd = null;
							results = tempStr.toString().getBytes();
						}
						// Ends the loop after a 200; the finally block still closes the streams.
						break;
					} else {
						Debugger.printLog("---doPost3-code == else");
						return null;
					}
				} else {
					Debugger.printLog("---doPost3-code<0");
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bos != null) {
						bos.close();
					}
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
					if (httpconn != null) {
						httpconn.disconnect();
					}
					bos = null;
					os = null;
					is = null;
					httpconn = null;
				} catch (Exception e) {
				}
			}
		}
		Debugger.printLog("---doPost=2-1");
		if (results != null) {
			Debugger.printLog("---results=" + new String(results));
		}
		return results;
	}
	
	  /**
	   * Timeouts used only by doPost2 and changed through setTimeOut. They are separate from the
	   * static connectTimeout used by doGet(host, function).
	   */
	  private int connectTimeOut = 8000;
	  private int readTimeOut = 5000;
	  
	  public void setTimeOut(int connectOut, int readOut){
		  connectTimeOut = connectOut;
		  readTimeOut = readOut;
	  }
	  
	  /**
	   * Returns the body paired with a message. After a failed call the first value is null.
	   */
	  public synchronized MyPair<byte[], String> doPost2(String url, byte[] apiXml, Map<String, String> httpHeader)
	  {
	    // Set to null so that the first value of the pair is null when every attempt fails.
	    results = null;
	    boolean bIsOk = false;
	    final int try_round = 4;

	    MyPair<byte[], String> ret = MyPair.of(null, "未知错误");
	    // Set to each exception's message. The IOException and FileNotFoundException thrown below
	    // carry no message, so after an invalid or non-200 status it becomes null.
	    String resMsg = "";

	    for (int i = 0; i < try_round; i++) {
	      bIsOk = false;
	      try {
	        URL aUrl = new URL(url);

	        httpconn = (HttpURLConnection)aUrl.openConnection();
	        httpconn.setRequestMethod("POST");
	        httpconn.setRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
	        httpconn.setDoInput(true);
	        httpconn.setDoOutput(true);
	        httpconn.setUseCaches(false);

	        httpconn.setConnectTimeout(this.connectTimeOut);
	        httpconn.setReadTimeout(this.readTimeOut);

	        if (apiXml != null) {
	          httpconn.setRequestProperty("Content-Length", String.valueOf(apiXml.length));
	        }

	        if (httpHeader != null) {
	          Iterator<Map.Entry<String, String>> http_it = httpHeader.entrySet().iterator();

	          while (http_it.hasNext()) {
	            Map.Entry<String, String> entry = http_it.next();
	            Debugger.printLog("---" + entry.getKey() + "-" + entry.getValue());
	            httpconn.setRequestProperty(entry.getKey(), entry.getValue());
	          }
	        }

	        os = httpconn.getOutputStream();
	        if (os != null) {
	          os.write(apiXml);
	          os.flush();
	          os.close();
	        }

	        int code = httpconn.getResponseCode();
	        int len = httpconn.getContentLength();

	        Debugger.printLog("---doPost3-code=" + code + "-len=" + len);

	        // A status of 0 or less goes to the shared catch as an exception, so unlike
	        // doPost(url, ...) this method retries instead of returning null.
	        if (code <= 0)
	        {
	          throw new IOException();
	        }
	        if (code == 200) {
	          is = httpconn.getInputStream();

	          BufferedReader rd = new BufferedReader(
	            new InputStreamReader(is));
	          StringBuilder tempStr = new StringBuilder();
	          String str;
	          while ((str = rd.readLine()) != null) {
	            tempStr.append(str);
	          }
	          rd = null;
	          results = tempStr.toString().getBytes();
	          bIsOk = true;
	          // Leaving the loop from inside the try still runs both finally blocks, and the inner
	          // one returns the pair.
	          break; 
	        }
	        // Any status other than 200 is also turned into an exception so it is retried, up to 4
	        // attempts.
	        throw new FileNotFoundException();
	      }
	      catch (Exception e)
	      {
	        resMsg = e.getMessage();
	        e.printStackTrace();
	      } finally {
	        try {
	          if (bos != null) {
	            bos.close();
	          }
	          if (os != null) {
	            os.close();
	          }
	          if (is != null) {
	            is.close();
	          }
	          if (httpconn != null) {
	            httpconn.disconnect();
	          }
	          bos = null;
	          os = null;
	          is = null;
	          httpconn = null;
	        }
		        catch (Exception e)
		        {
		          resMsg = e.getMessage();
		        } finally {
		          // The pair is rebuilt after every attempt. After 4 failures it holds a null body
		          // and the message from the last attempt.
		          ret = MyPair.of(results, resMsg);
		          // Returning from a finally block here means the successful pair is returned even
		          // if closing a stream threw.
		          if (bIsOk)
		            return ret;
		        }
		      }
	    }
	    return ret;
	  }
	  
	
	private HttpHost userProxy() {
		// Port 80 on PROXY_HOST, applied as the default route of the shared client in the String
		// doPost.
		return new HttpHost(PROXY_HOST, 80);
	}

	public void mmDoPost() {
	}

	/**
	 * Fetches a fixed address and prints the response line by line to standard output, decoding it
	 * as GBK. Exceptions are printed and not rethrown.
	 */
	public static void cmccedu(String str) {
		try {
			URL url = new URL("http://203.0.113.124/?wlanacname=e&wlanuserip=010.073.011.21&ssid=CMCC-NJCMBC");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// 得到读取的内容(流)
			InputStream in = httpConn.getInputStream();
			// 为输出创建BufferedReader
			BufferedReader breader = new BufferedReader(new InputStreamReader(in, "GBK"));
			String rLine = breader.readLine();
			while (rLine != null) {
				System.out.println(rLine); // 循环输出内容
				rLine = breader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 模拟Get方法。
	 * 
	 * @param url
	 *            提交的服务器URL
	 * @return 返回服务器响应的页面内容
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String getRequest(String url) throws HttpException, IOException {
		// Uses Commons HttpClient 3 with a new client for each call, a UTF-8 content charset and a
		// 2-second socket timeout.
		String response = null;
		HttpClient client = new HttpClient();
		client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET, "utf-8");
		client.getParams().setSoTimeout(2 * 1000);
		GetMethod getMethod = new GetMethod(url);
		getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		// A non-OK status is only logged; the body is still read and returned.
		if (client.executeMethod(getMethod) != HttpStatus.SC_OK) {
			System.err.println("Method failed: " + getMethod.getStatusLine());
		}
		InputStream in = getMethod.getResponseBodyAsStream();
		response = readInputStream(in);
		System.out.println(" Remoter request success :" + response);
		getMethod.releaseConnection();
		return response;
	}

	@SuppressWarnings("unused")
	private static String readInputStream(InputStream responseBody) throws IOException {
		String encod = "utf-8";
		BufferedReader buffer = new BufferedReader(new InputStreamReader(responseBody, encod));
		StringBuffer resBuffer = new StringBuffer(10000);
		String resTemp = "";
		while ((resTemp = buffer.readLine()) != null) {
			resBuffer.append(resTemp).append("\n");
		}
		return resBuffer.toString();
	}

}
