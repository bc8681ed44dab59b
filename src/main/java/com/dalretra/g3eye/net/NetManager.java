/*
 * Implements NetHelper by starting a new thread for each request, doing the blocking network work
 * there and reporting through the given callback. Callbacks therefore run on that worker thread,
 * so any UI update made from one has to be posted to the main thread. getProxy is the only
 * operation that reads cutThread, checking it before and after creating its ProxyManager; the
 * others run to completion regardless.
 */
package com.dalretra.g3eye.net;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NetManager implements NetHelper {

	/**
	 * Volatile so a worker thread sees, at its next check, a value set from another thread.
	 */
	private volatile boolean cutThread;
	private Context context;
	public NetManager(Context context){
		this.context = context;
	}
	@Override
	public void getMobileNumber(final NumberCallback callback) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				GetCallMobileResponse getMobileResponse = new GetCallMobileResponse();
				// getCallMobile returns either null or a GetMobileResponse, so this cast holds.
				GetMobileResponse mobileResponse = (GetMobileResponse)getMobileResponse.getCallMobile();
				
				
				if( mobileResponse!=null && mobileResponse.uid!=null ){
					String num = mobileResponse.uid;
					callback.getNumber(num);
				}else{
					callback.getNumberFail();
				}
			}
		}).start();
	
		
	}
	@Override
	public void checkVersion( final String phoneNum, final VersionCallback callback) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				VersionUpdate updata = new VersionUpdate(context,phoneNum,false);
				if(updata.requestVersion()){
					callback.getVersion();
				}else{
					callback.getVersionFail();
				}
				
			}
		}).start();
	}

	@Override
	public void getProxy( final ProxyCallback callback, final String userNum) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(cutThread)
				{
					callback.getProxyFail();
					return;
				}
				ProxyManager manager = new ProxyManager(userNum,false);
				// Checked again after the manager is built, so a cut requested in the meantime
				// still stops the thread before the request is made.
				if(cutThread)
				{
					callback.getProxyFail();
					return;
				}
				String  proxyAdd = manager.getProxy();
				Log.i("", "------proxyAdd=" + proxyAdd);
				// An empty address is treated as a failure, the same as null.
				if(proxyAdd!=null && !"".equals(proxyAdd)){
					callback.getProxy(proxyAdd);
				}else{
					callback.getProxyFail();
				}
				
			}
		}).start();
		
	}

	@Override
	public void checkFlow(final FlowCallback callback,final String userNum) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				GPRSManager gprsManager = new GPRSManager(userNum,false);
				List<GPRSInfo> infos =gprsManager.getGPRSInfo();
				// GPRSManager returns an empty list when the fetch or the parse fails, and an
				// empty list is reported as a failure.
				if (infos.size() >0 && null != infos){
					callback.getFlow(infos);
				}else{
					callback.getFlowFail();
				}
				
			}
		}).start();
	
		
	}
	@Override
	public void getPublicVideo(final VideoCallback callback) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				PublicVideo pv = new PublicVideo();
				
				PublicVideoParser pvp = new PublicVideoParser(pv,false);
				ArrayList<PublicVideo> pvs = pvp.getVideo();
				// A null result and an empty result both report failure.
				if(pvs != null && pvs.size() > 0 ){
					callback.getVideo(pvs);
				}else if(pvs == null || pvs.size() == 0){
					callback.getVideoFail();
				}
			}
		}).start();
		
		
		
	}
	@Override
	public void setCutThreadFlag(boolean cutThread) {
		this.cutThread = cutThread;
	}

}
