package com.dalretra.net.manager;

import android.content.Context;

/**
 * Implementations are registered with DataManagerRegistry, which forwards onInit and onSave to
 * each of them.
 */
public abstract interface INetManager {

	   
	  public abstract void onInit(Context contexts); 
	 
	 
	  public abstract void onSave(Context contexts); 
	  
}
