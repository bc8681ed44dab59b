/*
 * Callback pair that receives a Context for saving and for initialising.
 */
package com.dalretra.wlan.utils;

import android.content.Context;

public interface IContextListener
{
    void onSave(Context activity);
    void onInit(Context activity);    
}
