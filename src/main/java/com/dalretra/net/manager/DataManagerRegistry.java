/*
 * A process-wide singleton that keeps a list of INetManager objects. It forwards onInit and onSave
 * to each of them in registration order. Because it implements INetManager itself, it can be
 * handed around as one more manager.
 */
package com.dalretra.net.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public class DataManagerRegistry implements INetManager {

	   /**
	    * Order of insertion is the order of the onInit and onSave calls.
	    */
	   private ArrayList<INetManager> mDataManagers=new ArrayList<INetManager>(); 
	   
	   private static DataManagerRegistry instance =  null;
	   
	  private DataManagerRegistry(){ 
	  } 
	  
	  /**
	   * Created on the first call and then held in a static field for the life of the process.
	   */
	  public static DataManagerRegistry getInstance(){
		  if (instance == null) {
			  instance=new DataManagerRegistry();
		  }
		  return instance;
	  }
	   
	  public void onInit(Context context) { 
	    Iterator<INetManager> iterator=this.mDataManagers.iterator(); 
	    
	    // Stops when the iterator runs out. Registering a manager while this loop runs makes the
	    // ArrayList iterator fail fast with ConcurrentModificationException.
	    while (true) {
	      if (!iterator.hasNext())
	        return; 
	      INetManager manager = iterator.next();
	      manager.onInit(context);
	    }
	  } 
	
	  public void onSave(Context context) { 
	    Iterator<INetManager> iterator=this.mDataManagers.iterator();
	    
	    // Same fan-out as onInit, written as a do/while that exits from inside.
	    do{
	      if (!iterator.hasNext()) 
	        return;
	      INetManager manager = iterator.next();
	      manager.onSave(context);
	     }
	    while (true);
	  }
	
	   
	  public void registerDataManager(INetManager manager) { 
	    // contains() uses equals(), so a manager equal to one already registered is ignored and
	    // each one is called once per pass.
	    if (!this.mDataManagers.contains(manager)) 
	      this.mDataManagers.add(manager);
	  }
}
