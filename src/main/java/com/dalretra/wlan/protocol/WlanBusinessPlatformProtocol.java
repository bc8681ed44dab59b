/*
 * Builds small XML requests for a WLAN business platform, posts them through the shared
 * HttpManager and reads the results out of the XML replies with pull parsers. Each request method
 * places the caller's strings between fixed tags, sends the bytes, turns the reply into a String
 * with the platform default charset and hands it to one of the parse methods. Besides returning an
 * error code, parsing leaves results in shared state: the connection count in leftcount, upgrade
 * details in the WlanUpdateClient instance, and the user name and decoded password in the
 * ProxyUserInfo instance. Callers read that state after the request returns, for example
 * LeftCount() after GetLeftCount, so the request must come first.
 */
package com.dalretra.wlan.protocol;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.dalretra.wlan.utils.Debugger;
import com.dalretra.wlan.utils.MyPair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.kobjects.base64.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WlanBusinessPlatformProtocol {
	
	/**
	 * Parse type codes passed to the parse methods; only ResultParse reads the value, and only
	 * PROTOCOL_UPDATE changes what it does.
	 */
	private static final int PROTOCOL_LOGIN 						= 0;
	private static final int PROTOCOL_CONNECT 				      	= 1;
	private static final int PROTOCOL_DISCONNECT 					= 2;
	private static final int PROTOCOL_GET_VERIFYCODE 				= 3;
	private static final int PROTOCOL_UPDATE             			= 4;
	private static final int PROTOCOL_SET_VERIFYCODE 				= 5;
	private static final int PROTOCOL_GET_LEFTCOUNT 				= 6;
	
	
	private final String UserName;
	private final String PassWord;
	private static WlanBusinessPlatformProtocol instance = null;
	private final HttpManager manager;
	private final ProxyUserInfo userInfo;
	/**
	 * Last conncnt text read by any parser; it stays null until a reply carries conncnt, and
	 * ResultParse sets it back to null when it reads an error code other than "0".
	 */
	private String leftcount = null;
	
	public WlanBusinessPlatformProtocol() {
		UserName = null;
		PassWord = null;
		manager = HttpManager.getInstance();
		userInfo = ProxyUserInfo.getInstance();
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static WlanBusinessPlatformProtocol getInstance() {
		if(instance == null) {
			instance = new WlanBusinessPlatformProtocol();
		}
		return instance;
	}

	public String Login(
			String url, 
			String userId, 
			String userType, 
			String portalType,
			String osName, 
			String osVersion, 
			String Brand) {
		String ret = null;
		String xml = "<wlan xmlns=\"wlan.cdr.login\">";
		xml += "<userid>" + userId + "</userid>";
		xml += "<usertype>" + userType + "</usertype>";
		xml += "<portaltype>" + portalType + "</portaltype>";
		xml += "<osname>" + osName + "</osname>";
		xml += "<osversion>" + osVersion + "</osversion>";
		xml += "<brand>" + Brand + "</brand>";
		xml += "</wlan>";
        // A null reply leaves ret null, so callers can tell a failed post (null) from a reply
        // without an error element ("-1") or one with an error code.
        byte[] result = manager.doPost(url, xml.getBytes(), null);
        if(result != null) {
        	String networkRet = new String(result);
        	try {
				// Yields the text of the reply's error element, for example "0", or "-1" if none
				// was read.
				ret = ResultParse(networkRet, PROTOCOL_LOGIN);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
        }
        return ret;
    }

	public String ConnectNotice(String url, String userId) {
		String ret = null;
		String xml = "<wlan xmlns=\"wlan.cdr.connect\">";
		xml += "<userid>" + userId + "</userid>";
		xml += "</wlan>";
		Log.i("", "------wlan.cdr.connect--request" + xml);
        byte[] result = manager.doPost(url, xml.getBytes(), null);
        if(result != null) {
        	String networkRet = new String(result);
        	Log.i("", "------wlan.cdr.connect--result" + networkRet);
        	try {
				ret = ResultParse(networkRet, PROTOCOL_CONNECT);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
        }
        return ret;
    }
	
	public String DisConnectNotice(String url, String userId, String duration, String volume) {
		String ret = null;
		String xml = "<wlan xmlns=\"wlan.cdr.disconnect\">";
		xml += "<userid>" + userId + "</userid>";
		xml += "<duration>" + duration + "</duration>";
		xml += "<volume>" + volume + "</volume>";
		xml += "</wlan>";
        byte[] result = manager.doPostExit(url, xml.getBytes(), null);
        if(result != null) {
        	String networkRet = new String(result);
        	try {
				ret = ResultParse(networkRet, PROTOCOL_DISCONNECT);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
        }
        return ret;
    }
	
	public String ClientUpdate(String url, String actiontype, String version, String postversion, String clienttype)
	{
		String ret = null;
		String xml = "<wlan xmlns=\"wlan.client.upgrade\">";
		xml += "<actiontype>" + actiontype + "</actiontype>";
		xml += "<version>" + version + "</version>";
		xml += "<postversion>" + postversion + "</postversion>";
		xml += "<clienttype>" + clienttype + "</clienttype>";
		xml += "</wlan>";
        byte[] result = manager.doPost(url, xml.getBytes(), null);
        if(result != null) {
        	String networkRet = new String(result);
        	try {
        		// For the upgrade type, ResultParse hands the parser to ParseUpdateClient, so the
        		// value is "0" once the closing wlan tag is reached and null if the document ends
        		// first.
        		return ResultParse(networkRet, PROTOCOL_UPDATE);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
        	// Reached only when parsing threw, because a successful parse returns above.
        	Debugger.printLog("ClientUpdate() return xml = " + networkRet);
        }
        return ret;
	}
	
	/**
	 * Returns (0, "0") when the error element reads "0". On a post failure it returns -1 with
	 * doPost2's second value, on a parse exception -1 with the exception message, and otherwise -1
	 * with the error text.
	 */
	public MyPair<Integer, String> GetVerifyCode(String url, String userId) {
		int retNum = -1;
		String retString = "";
		String xml = "<wlan xmlns=\"wlan.verify.code.get\">";
		xml += "<userid>" + userId + "</userid>";
		xml += "</wlan>";
		MyPair<byte[], String> networkPair = manager.doPost2(url, xml.getBytes(), null);
		if(networkPair.first == null) {
			retString = networkPair.second;
		} else {
			String networkRet = new String(networkPair.first);
			try {
				retString = ResultParse(networkRet, PROTOCOL_GET_VERIFYCODE);
				// The digits check comes before Integer.valueOf, so a code such as "12" leaves
				// retNum at -1 and only "0" sets it to 0.
				if(TextUtils.isDigitsOnly(retString)) {
					int tmpRet = Integer.valueOf(retString);
					if(tmpRet == 0) {
						retNum = 0;
					}
				}
			} catch (IOException e) {
				retString = e.getMessage();
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				retString = e.getMessage();
				e.printStackTrace();
			} finally {
				// Logs the raw reply whether the parse succeeded or threw.
				Debugger.printLog("GetVerifyCode() ret = " + networkRet);
			}
		}
        return MyPair.of(retNum, retString);
	}
	
	/**
	 * Follows the same result contract as GetVerifyCode, but sends the code to be checked along
	 * with the user id.
	 */
	public MyPair<Integer, String> checkVerifyCode(String url, String userId, String code) {
		int retNum = -1;
		String retString = "";
		String xml = "<wlan xmlns=\"wlan.verify.code.set\">";
		xml += "<userid>" + userId + "</userid>";
		xml += "<code>" + code + "</code>";
		xml += "</wlan>";
		MyPair<byte[], String> networkPair = manager.doPost2(url, xml.getBytes(), null);
		if(networkPair.first == null) {
			retString = networkPair.second;
		} else {
			String networkRet = new String(networkPair.first);
			try {
				retString = ResultParse(networkRet, PROTOCOL_SET_VERIFYCODE);
				if(TextUtils.isDigitsOnly(retString)) {
					int tmpRet = Integer.valueOf(retString);
					if(tmpRet == 0) {
						retNum = 0;
					}
				}
			} catch (IOException e) {
				retString = e.getMessage();
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				retString = e.getMessage();
				e.printStackTrace();
			} finally {
				Debugger.printLog("checkVerifyCode() ret = " + networkRet);
			}
		}
        return MyPair.of(retNum, retString);
	}
	
	public String GetLeftCount(String url, String userId) {
		String ret = null;
		String xml = "<wlan xmlns=\"wlan.connect.surplus.count\">";
		xml += "<userid>" + userId + "</userid>";
		xml += "</wlan>";
		Log.i("", "------wlan.connect.surplus.count--request" + xml);
        byte[] result = manager.doPost(url, xml.getBytes(), null);
        if(result != null) {
        	String networkRet = new String(result);
        	Log.i("", "------wlan.connect.surplus.count--resuatl" + networkRet);
        	try {
				// The returned value is the error code; the count itself goes into leftcount and
				// is read through LeftCount().
				ret = LeftCountParse(networkRet, PROTOCOL_GET_LEFTCOUNT);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
        }
        return ret;
    }
	
	public String LeftCount()
	{
		return leftcount;
	}
	
	/**
	 * Walks the reply's tags: an error element other than "0" clears leftcount and returns at
	 * once, conncnt text is stored in leftcount, and the closing wlan tag ends the walk. Example:
	 * "<wlan><error>0</error><conncnt>5</conncnt></wlan>" sets leftcount to "5" and returns "0". A
	 * parse error inside the loop is caught and returns the value read so far, while setInput and
	 * IO errors reach the caller.
	 */
	public String ResultParse(String result, int parseType) throws IOException, XmlPullParserException
	{
		String ret = "-1";
		XmlPullParser parser = Xml.newPullParser();
		ByteArrayInputStream bis =  new ByteArrayInputStream(result.getBytes("UTF-8"));
		// The reader uses the platform default charset to decode bytes that were encoded as UTF-8;
		// that default is UTF-8 on Android.
		InputStreamReader reader = new InputStreamReader(bis);
        parser.setInput(reader);
		try{
	      int eventType = parser.getEventType();
	      for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
	    	  switch (eventType) {
	    	  		case XmlPullParser.START_DOCUMENT:
	    	  			break;
	    	  		case XmlPullParser.START_TAG:
	    	  			String tagname = parser.getName();
	    	  			// The wlan start tag matters only for upgrade replies, where
	    	  			// ParseUpdateClient takes over reading from here.
	    	  			if (tagname.equalsIgnoreCase("wlan"))
	    	  			{
	    	  				if(PROTOCOL_UPDATE == parseType)
	    	  				{
	    	  					ret = ParseUpdateClient(parser);
	    	  				}
	    	  			} 
	    	  			else if(tagname.equalsIgnoreCase("error"))
	    	  			{
	    	  				// nextText leaves the parser on the element's end tag, and the loop's
	    	  				// next() then moves past it, so the switch never sees that end tag.
	    	  				ret = parser.nextText();
	    	  				if(!"0".equals(ret))
	    	  				{
	    	  					leftcount = null;
	    	  					return ret;
	    	  				}
	    	  			} else if(tagname.equalsIgnoreCase("conncnt")) {
	    	  				leftcount = parser.nextText();
	    	  			}
	    	  			break;
	    	  		case XmlPullParser.END_TAG:
	    	  			String nodeName = parser.getName();
	    	              if (nodeName.equalsIgnoreCase("conncnt")) {
	    	            	  return ret;
	    	              }
	    	              else if(nodeName.equalsIgnoreCase("wlan"))
	    	              {
	    	            	  return ret;
	    	              }
	    	              break;
		       }
	      }
		}catch (XmlPullParserException e) {
			e.printStackTrace();
		}finally{
		}

		return ret;
	}
	
	/**
	 * Works like ResultParse without the wlan handling: leftcount is kept when an error code is
	 * read, and unless a nonzero error returns early the loop runs until the closing conncnt tag
	 * or the end of the document.
	 */
	public String LeftCountParse(String result, int parseType) throws IOException, XmlPullParserException {
		String ret = "-1";
		XmlPullParser parser = Xml.newPullParser();
		ByteArrayInputStream bis = new ByteArrayInputStream(
				result.getBytes("UTF-8"));
		InputStreamReader reader = new InputStreamReader(bis);
		parser.setInput(reader);
		try {
			int eventType = parser.getEventType();
			for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagname = parser.getName();
					if (tagname.equalsIgnoreCase("error")) {
						ret = parser.nextText();
						if (!"0".equals(ret)) {
							return ret;
						}
					} else if (tagname.equalsIgnoreCase("conncnt")) {
						leftcount = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					String nodeName = parser.getName();
					if (nodeName.equalsIgnoreCase("conncnt")) {
						return ret;
					} 
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
		}

		return ret;
	}
	
	/**
	 * Continues from the parser's current event, which is the wlan start tag when called from
	 * ResultParse. It copies each known child tag into the WlanUpdateClient instance; tags that
	 * are missing keep their earlier values. An error element is not checked here.
	 */
	public String ParseUpdateClient(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		int eventType = parser.getEventType();
		
		WlanUpdateClient update = WlanUpdateClient.getInstance();
		for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String tagname = parser.getName();
				if (tagname.equalsIgnoreCase("version")) {
					update.SetVersion(parser.nextText());
				} else if (tagname.equalsIgnoreCase("postversion")) {
					update.SetPostVersion(parser.nextText());
				} else if (tagname.equalsIgnoreCase("clienttype")) {
					update.SetClientType(parser.nextText());
				} else if (tagname.equalsIgnoreCase("description")) {
					update.SetDescription(parser.nextText());
				} else if (tagname.equalsIgnoreCase("downloadurl")) {
					update.SetDownloadUrl(parser.nextText());
				} else if (tagname.equalsIgnoreCase("publishdate")) {
					update.SetPublishDate(parser.nextText());
				} else if (tagname.equalsIgnoreCase("status")) {
					update.SetStatus(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				String nodeName = parser.getName();
				if (nodeName.equalsIgnoreCase("wlan")) {
					// Returning at the closing wlan tag lets ResultParse finish with "0".
					return "0";
				}
				break;
			}
		}
		return null;
	}
	
	/**
	 * The returned value is the error code; the user name, password and count are stored in
	 * ProxyUserInfo and leftcount.
	 */
	public String GetUserAndPassWord(String url, String userId) {
		String ret = null;
		String xml = "<wlan xmlns=\"wlan.password.temp.get\">";
		xml += "<userid>" + userId + "</userid>";
		xml += "</wlan>";
		Log.i("", "------wlan.cdr.connect--request" + xml);
        byte[] result = manager.doPost(url, xml.getBytes(), null);
        if(result != null) {
        	String networkRet = new String(result);
        	Log.i("", "------wlan.password.temp.get" + networkRet);
        	Debugger.printLog("********GetUserAndPassWord---" + networkRet);
        	try {
				ret = ParseUserAndPWD(networkRet, PROTOCOL_CONNECT);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
        }
        return ret;
	}
	
	/**
	 * Has no end-tag case, so it reads to the end of the document unless an error code other than
	 * "0" returns early. Tags that come before that error have already been applied, for example
	 * "<wlan><username>u</username><error>1</error></wlan>" stores "u" and then returns "1".
	 */
	public String ParseUserAndPWD(String result, int parseType) throws IOException, XmlPullParserException {
		String ret = "-1";
		XmlPullParser parser = Xml.newPullParser();
		ByteArrayInputStream bis = new ByteArrayInputStream(
				result.getBytes("UTF-8"));
		InputStreamReader reader = new InputStreamReader(bis);
		parser.setInput(reader);
		try {
			int eventType = parser.getEventType();
			for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagname = parser.getName();
					if (tagname.equalsIgnoreCase("error")) {
						ret = parser.nextText();
						if (!"0".equals(ret)) {
							return ret;
						}
					}else if (tagname.equalsIgnoreCase("username")) {
	    	  				userInfo.SetUserName(parser.nextText());
	    	  			} else if(tagname.equalsIgnoreCase("password")) {
	    	  				// The password arrives encoded and is passed through uncrypt with a
	    	  				// fixed key before it is stored.
	    	  				String password = uncrypt(parser.nextText(), "DECRYPT_KEY_PLACEHOLDER");
	    	  				
	    	  				Debugger.printLog("********GetUserAndPassWord---password received");
	    	  				userInfo.SetPassWord(password);
	    	  			} else if (tagname.equalsIgnoreCase("conncnt")) {
	    	  				leftcount = parser.nextText();
	    	  			}
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
		}

		return ret;
	}
	
	public String GetUserName()
	{
		return UserName;
	}
	
	public String GetPassWord()
	{
		return PassWord;
	}
	
	/**
	 * The compound ^= keeps only the low 8 bits of secret, XORs them into each UTF-8 byte, and
	 * rebuilds a String with the default charset. Applying the same char twice gives the same
	 * bytes back, for example 0x41 ^ 'A' gives 0 and 0 ^ 'A' gives 0x41 again.
	 */
	private static String encryptAndUncrypt(String value, char secret) throws java.io.UnsupportedEncodingException{
		byte[] bt = value.getBytes("UTF-8");
		for(int i = 0; i < bt.length; i++)
		{
		bt[i] ^= secret;
		}
		return new String(bt, 0, bt.length);
		}

	// Base64-decodes, XORs with every key character in turn, then reverses the result.
	public static String uncrypt(String ciphertext, String key) throws java.io.UnsupportedEncodingException{
		String v = new String(Base64.decode(ciphertext));
		// Each key char is applied in order, so the key "ab" XORs with 'a' and then with 'b'; an
		// empty key skips this step and leaves only the decode and the reverse.
		for(int i=0; i<key.length(); i++)
		{
		char s = key.charAt(i);
		v = encryptAndUncrypt(v, s);
		}

		String plaintext =new StringBuffer(v).reverse().toString();
		return plaintext;
		}
}
