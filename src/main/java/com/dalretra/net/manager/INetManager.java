/*
 * Lifecycle pair, onInit and onSave, each given a Context, that DataManagerRegistry forwards to
 * every registered manager.
 */
package com.dalretra.net.manager;

import android.content.Context;

public interface INetManager {

	   
	  public void onInit(Context contexts); 
	 
	 
	  public void onSave(Context contexts); 
	  
}
