package com.dalretra.g3eye.net.apn;

import android.net.Uri;

/**
 * 用来进行APN激活工作的，我们的主要工作都在这;
 */
public interface APNHelper {

	/**
	 * APN的类型
	 */
	class APNType {
		public static final String CMWAP = "wap";
		/**
		 * CMNET and UNICOM_3GNET share the value "internet", so the type alone cannot tell them
		 * apart.
		 */
		public static final String CMNET = "internet";
		public static final String UNICOM_3GNET = "internet";
		/**
		 * This is the same string as APNAndroidType.DEFAULT_DUN. APNActivateTask passes
		 * apn.getType() to startUsingNetworkFeature as the feature name.
		 */
		public static final String CT_CTNET = "default,dun";
		public static final String MHOME = "mhome.gd";
	}

	/**
	 * APN的Android网络连接类型，这里目前只用到了default,dun,supl
	 */
	class APNAndroidType {
		public static final String DEFAULT = "default";
		public static final String DEFAULT_DUN = "default,dun";
		public static final String DEFAULT_SUPL = "default,supl";
	}

	/**
	 * APN的名称
	 */
	class APNName {
		public static final String CMWAP = "CMWAP";
		public static final String CMNET = "CMNET";
		public static final String UNICOM_3GNET = "3G连接互联网";
		public static final String CT_CTNET = "中国电信互联网";
		public static final String MHOME = "MHOME";
	}

	/**
	 * APN的接入点名称
	 */
	class APNApn {
		/**
		 * The availability tasks compare these values with NetworkInfo extra info. APNActivateTask
		 * always uses a substring test; APNAvailableTask uses one too, except for ctnet, which
		 * skips the comparison.
		 */
		public static final String CMWAP = "cmwap";
		public static final String CMNET = "cmnet";
		public static final String UNICOM_3GNET = "3gnet";
		public static final String CT_CTNET = "ctnet";
		public static final String MHOME = "mhome.gd";
	}

	/**
	 * APN字段
	 */
	class APNField {
		/**
		 * Column names of the telephony carriers table behind URI_APN_CARRIERS. APNActivater
		 * treats _id as unset or not found when it is -1.
		 */
		public static final String ID = "_id";
		public static final String MCC = "mcc";
		public static final String MNC = "mnc";
		public static final String NUMERIC = "numeric";
		public static final String CURRENT = "current";
		public static final String NAME = "name";
		public static final String USER = "user";
		public static final String PASSWORD = "password";
		public static final String PROXY = "proxy";
		public static final String APN = "apn";
		public static final String PORT = "port";
		public static final String TYPE = "type";
	}

	String CT_CTNET_APN = "CTC";
	String CT_CTNET_USER = "ctnet@mycdma.cn";
	String CT_CTNET_PASSWORD = "vnet.mobi";

	/** 可以获取当前正在使用的APN */
	Uri URI_PREFERAPN = Uri.parse("content://telephony/carriers/preferapn");
	/** 所有有关APN参数在此 */
	Uri URI_APN_CARRIERS = Uri.parse("content://telephony/carriers");

	String CMWAP_PROXY = "10.0.0.172";
	String CMWAP_PORT = "80";

	enum Operator {
		CHINA_MOBILE, // 中国移动
		CHINA_UNICOM, // 中国联通
		CHINA_TELECOM, // 中国电信
	}

	/**
	 * apnOK's deviceName is stored on the APN only on the OMS activation path. checkAndroidNet
	 * ignores it. When stopped, neither method leads to a notification.
	 */
	interface APNCallback {

		/**
		 * 创建APN成功会回调该函数
		 */
		void apnOK(String deviceName);

		/**
		 * 创建APN失败会回调该函数
		 */
		void apnFail();
	}

	interface OperatorCallback {
		/**
		 * 中国移动时执行该函数
		 */
		void onChinaMobile();

		/**
		 * 中国联通时执行该函数
		 */
		void onChinaUnicom();

		/**
		 * 中国电信时执行该函数
		 */
		void onChinaTelecom();
	}

	/**
	 * APNActivater.platform calls at most one of these per activation, chosen by isOMSPlatform.
	 */
	interface PlatformCallback {
		/**
		 * OMS平台时执行该函数
		 */
		void OMS();

		/**
		 * Android平台时执行该函数
		 */
		void Android();
	}

	/**
	 * 检测当前连接的是否是OMS平台
	 * 
	 * @return
	 */
	boolean isOMSPlatform();

	/**
	 * 检测所填APN是否已经在数据库中
	 * 
	 * @param apn
	 *            要检测的APN
	 * @return true 存在，反之不存在
	 */
	boolean isApnExist(APN apn);

	/**
	 * 从数据库中获取要APN id
	 * 
	 * @param apn
	 *            要获取id的APN
	 * @return 要获取id的APN的id
	 */
	int getApnIdByName(APN apn);

	/**
	 * 获取当前设备IMSI
	 * 
	 * @return 当前设备IMSI
	 */
	String getIMSI();

	/**
	 * 获取当前设备的MNC
	 * 
	 * @return 当前设备的MNC
	 */
	String getMNC();

	/**
	 * 获取当前请求的APN
	 * 
	 * @param name
	 *            传入的APN的name,不需要按照如下形式：CMWAP,CMNET,UNICOM_CMNET,CT_CTNET;
	 * @return 返回的APNType类型
	 */
	APN.APNType getAPNType(String name);

	/**
	 * 获取默认的APN类型，这里是给Android平台用的，OMS平台直接取CMWAP
	 * 
	 * @return
	 */
	String getDefaultAPNType();

	/**
	 * 获取默认的APN
	 * 
	 * @return 默认的APN
	 */
	APN.APNType getDefaultAPN();

	/**
	 * 获取默认上网的APN
	 * 
	 * @return 默认的APN
	 */
	APN.APNType getDefaultNetAPN();

	/**
	 * 设置停止所有异步线程
	 * 
	 * @param cutThread
	 */
	void setCutThreadFlag(boolean cutThread);

	/**
	 * 获取当前设备的运营商
	 * 
	 * @return 当前设备的运营商
	 */
	Operator getOperator();

	/**
	 * 判断是否有sim卡
	 * 
	 * @return 是否有sim卡
	 */
	boolean hasSIMCard();

	/**
	 * 检测当前设备的运营商，并做相应操作
	 * 
	 * @param operatorCallback
	 *            运营商回调函数
	 */
	void checkOperator(OperatorCallback operatorCallback);

	/**
	 * 插入APN到数据库中;
	 * 
	 * @param apn
	 *            要插入的APN
	 * @return 插入到后的APN id
	 */
	int insertAPN(APN apn);

	/**
	 * 检测传入的APN是否已经被激活;
	 * 
	 * @param apn
	 *            需要检测的APN
	 * @return true 已经激活；反之亦然
	 */
	boolean isAPNActivate(APN apn);

	/**
	 * 检测是否是可用的APN,检测网络的连通性
	 * 
	 * @param apn
	 *            需要检测的APN
	 * @param apnCallback
	 *            检测回调函数
	 */
	void isApnAvailable(APN apn, APNCallback apnCallback);

	/**
	 * 用具体的激活APN的方法，可以重写激活过程
	 * 
	 * @param apn
	 *            要激活的APN
	 */
	void activateApn(APN apn);

	/**
	 * 激活Android平台APN，需要可以在系统APN表中新增数据
	 * 
	 * @param apn
	 *            要激活的APN
	 * @return true 激活成功；反之亦然
	 */
	boolean activateAPNForAndroid(APN apn);

	/**
	 * 激活OMS平台的APN
	 * 
	 * @param apn
	 *            要激活的APN
	 * @param apnCallback
	 */
	void activateAPNForOMS(APN apn, APNCallback apnCallback);

	/**
	 * 获取APN所应用的描述
	 * 
	 * @return APN所应用的描述
	 */
	String getAPNDesc();

	/**
	 * 设置Notify回调监听器
	 * 
	 * @param apnNotifier
	 */
	void setOnNotiferListener(APNNotifier apnNotifier);
}
