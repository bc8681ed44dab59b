/*
 * Declares network operations that report through callbacks. Each callback interface has a success
 * method, carrying the result where there is one, and a failure method with no arguments.
 * setCutThreadFlag sets a flag that implementations may check to stop work early.
 */
package com.dalretra.g3eye.net;

import java.util.ArrayList;
import java.util.List;

public interface NetHelper{

	public void getMobileNumber(NumberCallback callback);
	public void checkVersion(String phoneNum, VersionCallback callback);
	public void getProxy(ProxyCallback callback,String userNum);
	public void checkFlow(FlowCallback callback,String userNum);
	public void getPublicVideo(VideoCallback callback);
	
	public void setCutThreadFlag( boolean cutThread);
	
	public interface VideoCallback{
		public void getVideo( ArrayList<PublicVideo> pvs);
		public void getVideoFail();
	}
	
	public interface FlowCallback{
		public void getFlow(List<GPRSInfo> gprsInfos);
		public void getFlowFail();
	}
	
	public interface ProxyCallback{
		public void getProxy(String proxyAdr);
		public void getProxyFail();
	}
	public interface NumberCallback{
		public void getNumber(String num);
		public void getNumberFail();
	}
	
	public interface VersionCallback{
		public void getVersion();
		public void getVersionFail();
	}
	
	
}
