/*
 * Puts the login steps in order as a chain of callbacks and leaves each step to the subclass.
 * startLogin picks one of four paths from the Wi-Fi and proxy flags. Wi-Fi with a proxy gets the
 * proxy, then logs in. Wi-Fi without a proxy logs in directly. No Wi-Fi with a proxy activates the
 * net APN, gets the proxy, activates the service APN, then logs in. No Wi-Fi without a proxy
 * activates the service APN, then logs in. cutThread is checked before each step and inside each
 * callback, so setting it stops the chain at its next step.
 */
package com.dalretra.g3eye.model.login;

import android.util.Log;

public abstract class LoginManager implements LoginHelper {

    private boolean isProxy;
    private boolean isWIFI;

    public void setProxy(boolean isProxy) {
        this.isProxy = isProxy;
    }

    public void setWIFI(boolean isWIFI) {
        this.isWIFI = isWIFI;
    }

    /** 控制登陆线程 */
    private boolean cutThread = false;

    /**
     * Final, so subclasses supply the steps but cannot change their order.
     */
    public final void startLogin() {
        // 走网络 否则走GWAP
        if (isWIFI) {
            Log.i("", "----IS WIFI");
            if (isProxy) {
                if (!cutThread) {
                    getProxyAdd();
                }
            } else {
                if (!cutThread) {
                    login();
                }
            }
        } else {
            Log.i("", "----NO WIFI");
            if (isProxy) {
                if (!cutThread) {
                    activateNET(new LoginAPNCallback() {

                        @Override
                        public void apnOK() {
                            if (!cutThread) {
                                getProxyAdd();
                            }
                        }

                        public void apnFail() {
                        }
                    });
                }
            } else {
                if (!cutThread) {
                    activateComAPNLogin();
                }
            }
        }
    }

    private final void getProxyAdd() {
        if (!cutThread) {
            getProxy(new LoginProxyCallback() {
                @Override
                public void getProxy() {
                    // isWIFI is checked again to pick the next step: on Wi-Fi the login follows
                    // directly, otherwise the service APN must come up first.
                    if (isWIFI) {
                        if (!cutThread) {
                            login();
                        }
                    } else {
                        if (!cutThread) {
                            activateComAPNLogin();
                        }
                    }
                }

                @Override
                public void getProxyFail() {

                }
            });
        }
    }

    private final void activateComAPNLogin() {
        if (!cutThread) {
            activateComAPN(new LoginAPNCallback() {

                @Override
                public void apnOK() {
                    if (!cutThread) {
                        login();
                    }
                }

                @Override
                public void apnFail() {

                }
            });
        }
    }

    /**
     * Called from cutOffLogin in LoginGhome; true stops the chain, false lets a new run proceed.
     */
    public void setCutThreadFlag(boolean cut) {
        cutThread = cut;
        Log.i("", "-------------XXXXXXcutLoginThread=" + cutThread);
    }

}
