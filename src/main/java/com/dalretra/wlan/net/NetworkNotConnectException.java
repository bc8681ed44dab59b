/*
 * Checked exception type with no added fields or constructors.
 */
package com.dalretra.wlan.net;

public class NetworkNotConnectException extends Exception {
}
