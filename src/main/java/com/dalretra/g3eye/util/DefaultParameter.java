package com.dalretra.g3eye.util;

/** Start-up defaults of the login. */
public class DefaultParameter {
	/** true: the login asks the configuration service for its proxy; false: saved or fixed proxy. */
	public static boolean CONFIG_GET_PROXY_FROM_NET = true;
}
