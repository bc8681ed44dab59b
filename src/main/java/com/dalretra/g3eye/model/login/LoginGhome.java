/*
 * Builds login parameters from stored configuration and carries out the network steps that
 * LoginManager.startLogin puts in order: activating an APN, settling on a proxy address and
 * handing a LoginPara to the LoginCallback. The constructor creates the APN, Wi-Fi and network
 * helpers and registers apnNotifier. setConfiguration and setUserInfo must be called before
 * initLoginData, because it reads both. loginStart runs initLoginData, sets the proxy flag and
 * calls startLogin on a new thread. APN results come back through apnNotifier, which reports to
 * whichever LoginAPNCallback activateNET or activateComAPN stored last.
 */
package com.dalretra.g3eye.model.login;

import android.content.Context;
import android.util.Log;

import com.dalretra.g3eye.model.load.Msg;
import com.dalretra.g3eye.net.NetHelper;
import com.dalretra.g3eye.net.UserInfo;
import com.dalretra.g3eye.net.apn.APN;
import com.dalretra.g3eye.net.apn.APNHelper;
import com.dalretra.g3eye.net.apn.APNNotifier;
import com.dalretra.g3eye.net.wifi.WIFIHelper;
import com.dalretra.g3eye.util.DefaultParameter;
import com.dalretra.utils.ConfigManager;
import com.dalretra.utils.UtilFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：登陆处理实现类
 */
public class LoginGhome extends LoginManager {

    private Context context;
    private UserInfo user;
    private String apnType;
    private String domain;
    private String dns;
    /**
     * 0 or 1, set from proxyState by initUseProxy and copied into LoginPara when initLoginData
     * builds it.
     */
    int useProxy = 0;
    private boolean proxyState;
    private String proxyAdd;
    private String proxyPort;
    /**
     * Null until setConfiguration is called; initLoginData, getProxy and saveProxyState all read
     * and write through it.
     */
    private ConfigManager configuration = null;
    private APNHelper apnHelper;
    private WIFIHelper wifiHelper;
    private NetHelper netHelper;
    /**
     * Holds the callback from the latest activateNET or activateComAPN call; a later activation
     * replaces it, and apnNotifier reports to whatever is stored when the APN result arrives.
     */
    private LoginAPNCallback callback;
    /**
     * Built by initLoginData or supplied by setLoginPara; the proxy, APN and login steps all read
     * and change this same object.
     */
    private LoginPara loginPara;
    private LoginCallback loginCallback;
    private LoginMessageCallback loginMessageCallback; // 与界面通信

    public LoginGhome(Context context) {
        this.context = context;
        // The helpers are created here, and the Wi-Fi state is read only once, so startLogin
        // branches on the state at construction time rather than a fresh reading.
        initNetHelper();
    }

    @Override
    public void initLoginData() {
        // 读取APN
        apnType = configuration.get("apn");
        // 读取服务器域名
        domain = configuration.get("domain");
        // 读取域名解析服务器地址
        dns = configuration.get("dns");

        proxyState = configuration.getBoolean("isproxy");
        proxyAdd = configuration.get("proxyAdd");
        proxyPort = configuration.get("proxy_port");

        Log.i("", "-------apnType=" + apnType + "-domain=" + domain + "-dns="
                + dns + "-isProxy=" + proxyState + "-proxyAdd=" + proxyAdd
                + "-proxyPort=" + proxyPort);

        // A missing or blank port falls back to a fixed default, so the Integer.parseInt call in
        // the LoginPara constructor receives digits.
        if (proxyPort == null || "".equals(proxyPort.trim())) {
            proxyPort = "12594";
        }
        // If any one of apn, domain or dns is missing, all three are replaced together, so a
        // partial configuration is never mixed with defaults; only the APN type comes from the
        // device.
        if (null == apnType || "".equals(apnType.trim()) || null == domain
                || "".equals(domain.trim()) || null == dns
                || "".equals(dns.trim())) {
            apnType = apnHelper.getDefaultAPNType();
            domain = "service.example";
            dns = "203.0.113.10";
        }
        // Once isMHomeExpired reports true, the device default APN replaces the configured one and
        // is saved, so later runs also read the default.
        if (isMHomeExpired()) {
            apnType = apnHelper.getDefaultAPNType();
            configuration.save("apn",apnType);
            configuration.commit();
        }
        // Must run before LoginPara is built, because the constructor copies useProxy, which this
        // call derives from proxyState read above.
        initUseProxy();
        loginPara = new LoginPara(apnType, domain, dns, useProxy, proxyAdd,
                proxyPort, user.getUserNumer(), user.getPassword());
        // Wi-Fi state is sampled now as 1 for open or 0 for closed.
        loginPara.setWifiState(wifiHelper.isWIFIOpen() ? 1 : 0);

        // For operators other than CHINA_MOBILE the APN type is taken from the default APN:
        // UNICOM_3GNET gives "internet", CT_CTNET gives "default,dun", and any other type keeps
        // the value chosen above. The field is updated too, so activateComAPN can copy it back
        // later.
        if (apnHelper.getOperator() != APNHelper.Operator.CHINA_MOBILE) {
            APN.APNType type = apnHelper.getDefaultAPN();
            switch (type) {
            case UNICOM_3GNET:
                apnType = "internet";
                break;
            case CT_CTNET:
                apnType = "default,dun";
                break;
            default:
                break;
            }
            loginPara.setApnType(apnType);
        }
    }

    /**
     * M计划是否过期
     */
    private boolean isMHomeExpired() {
        // Compares the current time with a fixed end timestamp in this pattern; a parse failure
        // counts as expired, so initLoginData then switches to the default APN.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endDate = "2012-01-01 00:00:00";
        Date currentDate = new Date();
        Date endDateDF;
        try {
            endDateDF = sdf.parse(endDate);
            return currentDate.after(endDateDF);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void initUseProxy() {
        // false gives 0 and true gives 1.
        if (!proxyState) {
            useProxy = 0;
        } else {
            if (proxyState) {
                useProxy = 1;
            }
        }
    }

    @Override
    public void login() {
        Log.i("", "-----------loginPara~~~~=" + loginPara);
        // loginCallback must already be set through setLoginCallback.
        loginCallback.startLogin(loginPara);
    }

    @Override
    public void activateNET(LoginAPNCallback callback) {
        this.callback = callback;
        // Activates the default net APN whatever type is configured; the outcome arrives later
        // through apnNotifier.
        apnHelper.activateApn(new APN(apnHelper.getDefaultNetAPN()));
    }

    @Override
    public void activateComAPN(LoginAPNCallback callback) {
        this.callback = callback;
        
        // On OMS platforms the cached apnType is copied onto loginPara, and if none is cached,
        // initLoginData rebuilds loginPara from configuration.
        if(apnHelper.isOMSPlatform()){
            if (null!=apnType && !"".equals(apnType)) {
                loginPara.setApnType(apnType);
            } else {
                initLoginData();
            }
        }
        
        Log.i("", "------activateComAPN="+loginPara.getApnType());
        // getAPNType turns the string on loginPara into the APN to activate; apnNotifier reports
        // the result.
        apnHelper.activateApn(new APN(apnHelper
                .getAPNType(loginPara.getApnType())));
    }

    @Override
    public void getProxy(final LoginProxyCallback callback) {
        // Either asks the network for a proxy keyed by the user number or goes straight to the
        // saved or default address; every branch here ends by calling callback.getProxy(), never
        // getProxyFail.
        if (DefaultParameter.CONFIG_GET_PROXY_FROM_NET) {
            // 从网络获取代理地址
            netHelper.getProxy(new NetHelper.ProxyCallback() {
                @Override
                public void getProxy(String proxy) {
                    proxyAdd = proxy;
                    Log.i("", "------proxyAdd=" + proxyAdd);
                    // An empty answer is not saved, but the chain still goes on with proxyAdd as
                    // it was received.
                    if (null != proxyAdd && !"".equals(proxyAdd)) {
                        saveProxyState(proxyAdd);
                    }
                    Log.i("", "------GET PROXY SUCCESS --" + proxyAdd);
                    callback.getProxy();
                }

                @Override
                public void getProxyFail() {
                    Log.i("", "-------Get proxy fail , use default proxy !!!!!!");
                    // Fallback order is the saved "proxyAdd" key first, then a fixed address.
                    proxyAdd = configuration.get("proxyAdd");
                    if (null == proxyAdd || "".equals(proxyAdd)) {
                        proxyAdd = "203.0.113.20";
                    }
                    Log.i("", "------defaultProxy=" + proxyAdd);
                    saveProxyState(proxyAdd);
                    callback.getProxy();
                }

            }, user.getUserNumer());
        } else {
            Log.i("", "-------do not get proxy from net , use default proxy !!!!!!");
            // The same fallback as the network failure path.
            proxyAdd = configuration.get("proxyAdd");
            if (null == proxyAdd || "".equals(proxyAdd)) {
                proxyAdd = "203.0.113.20";
            }
            Log.i("", "------defaultProxy=" + proxyAdd);
            saveProxyState(proxyAdd);
            callback.getProxy();
        }
    }

    /**
     * 记录代理状态
     * @param proxyAdd  代理服务器地址
     */
    private void saveProxyState(String proxyAdd) {
        // Updates the in-memory parameters and stores both the address and isproxy=true, so the
        // next initLoginData reads the proxy as enabled with this address.
        loginPara.setProxyAdd(proxyAdd);
        configuration.save("proxyAdd", proxyAdd);
        configuration.saveBoolean("isproxy", true);
        configuration.commit();
    }

    @Override
    public void setConfiguration(ConfigManager configuration) {
        this.configuration = configuration;
    }

    @Override
    public void setLoginPara(LoginPara loginPara) {
        this.loginPara = loginPara;
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        this.user = userInfo;
    }

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    private void initNetHelper() {
        apnHelper = UtilFactory.createAPNHelper(context);
        wifiHelper = UtilFactory.createWIFIHelper(context);
        netHelper = UtilFactory.createNetHelper(context);
        apnHelper.setOnNotiferListener(apnNotifier);
        setWIFI(wifiHelper.isWIFIOpen());
    }

    private APNNotifier apnNotifier = new APNNotifier() {

        @Override
        public void apnAvailable(APN apn) {
            // Records the device name of the active APN; on OMS platforms that name also becomes
            // the APN type. Then the stored callback goes on with the login chain.
            loginPara.setDeviceName(apn.getDeviceName());
            if (apnHelper.isOMSPlatform()) {
                loginPara.setApnType(apn.getDeviceName());
            }
            callback.apnOK();
        }

        @Override
        public void apnNotAvailable(APN apn, int code) {
            // The error code is dropped, so this is handled like the failure without a code.
            apnNotAvailable(apn);
        }

        @Override
        public void apnNotAvailable(APN apn) {
            // Tells the login chain first, then, if a UI listener is set, sends it LOGIN_NET_ERR
            // with 500L.
            callback.apnFail();
            if(loginMessageCallback!=null){
                loginMessageCallback.ErrMsg(new Msg(LoginErrInfo.LOGIN_NET_ERR,500L));
            }
        }
    };

    @Override
    public void loginStart() {
        // initLoginData must run before setProxy, because the proxy flag is read from the
        // loginPara it has just built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 初始化登陆数据
                initLoginData();
                // 设置是否使用代理
                setProxy(loginPara.getUseProxy() == 1);
                startLogin();
            }
        }).start();
    }

    @Override
    public void cutOffLogin(boolean isCut) {
        // The flag goes to the base class and to both helpers, so each stage of the chain can
        // stop.
        setCutThreadFlag(isCut);
        apnHelper.setCutThreadFlag(isCut);
        netHelper.setCutThreadFlag(isCut);
        Log.i("", "----------XXXXXX");
    }

    @Override
    public void setLoginMessage(LoginMessageCallback loginMessageCallback) {
        this.loginMessageCallback = loginMessageCallback;
    }

}
