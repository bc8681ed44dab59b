/*
 * Declares the contract for a login flow, with its message codes and callback types. An
 * implementation builds a LoginPara (initLoginData, initUseProxy), brings up the network
 * (activateNET, activateComAPN, getProxy) and moves on through LoginAPNCallback,
 * LoginProxyCallback and LoginCallback, while LoginMessageCallback carries Msg objects to the UI.
 */
package com.dalretra.g3eye.model.login;

import com.dalretra.g3eye.model.load.Msg;
import com.dalretra.g3eye.net.UserInfo;
import com.dalretra.utils.ConfigManager;

public interface LoginHelper {

    /**
     * Codes for informational messages; they do not overlap the error codes in LoginErrInfo.
     */
    class LoginInfo {

        /*** 初始密码, 提示用户修改 */
        public static final int LOGIN_INIT_PSW = 6;

        /*** 消息隐藏到后台 */
        public static final int LOGIN_HIDE_BACK = 7;
    }

    /**
     * Error codes passed in Msg objects; LoginGhome sends LOGIN_NET_ERR when an APN fails to come
     * up.
     */
    class LoginErrInfo {
        
        /*** 登陆失败  */
        public static final int LOGIN_ERR = 14;
        
        /*** 密码错误 */
        public static final int LOGIN_PWD_ERR = 15;

        /*** 用户已满 */
        public static final int LOGIN_USER_FULL_ERR = 16;

        /*** 登陆失败，网络异常 */
        public static final int LOGIN_NET_ERR = 17;

    }

    /**
     * 处理登陆消息通知
     */
    public interface LoginMessageCallback {
        
        /**
         * 提示错误消息
         */
        public void ErrMsg(Msg msg);

        /**
         * 正确消息提示
         */
        public void okMsg(Msg msg);
    }

    /**
     * 登陆代理服务器回调接口
     */
    public interface LoginProxyCallback {

        public void getProxy();

        public void getProxyFail();
    }

    /**
     * APN激活回调接口
     */
    public interface LoginAPNCallback {
        public void apnOK();
        public void apnFail();
    }
    
    /**
     * 登陆回调接口
     */
    public interface LoginCallback{
        /**
         * Called by login() with the finished parameters.
         */
        public void startLogin(LoginPara loginPara);
    }

    public void initLoginData();

    public void initUseProxy();

    public void login();

    public void activateNET(LoginAPNCallback callback);

    public void activateComAPN(LoginAPNCallback callback);

    /**
     * In LoginGhome, every branch ends by calling callback.getProxy() once an address is chosen.
     */
    public void getProxy(LoginProxyCallback callback);

    public void setConfiguration(ConfigManager configuration);

    public void setUserInfo(UserInfo user);

    public void setLoginPara(LoginPara loginPara);

    public void setLoginCallback(LoginCallback callback);

    /**
     * 登陆初始化
     */
    public void loginStart();

    /**
     * 中断登陆
     */
    public void cutOffLogin(boolean isCut);

    /**
     * 登陆信息及错误信息显示
     */
    public void setLoginMessage(LoginMessageCallback loginMessageCallback);
}
