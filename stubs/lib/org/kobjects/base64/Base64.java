/*
 * Stand-in for org.kobjects.base64.Base64 (shipped inside ksoap2, which no registry here serves):
 * only the member this project calls, handed on to java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
