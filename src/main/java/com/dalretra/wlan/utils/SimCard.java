/*
 * Reports whether a ready SIM is present and tracks the subscriber ID across runs by storing it in
 * a private preferences file. getInstance must run before any other member, since it sets the
 * static Context and creates the store. Later calls replace the Context but keep the first store.
 * isSimCardUUIDChanged compares the live ID with the stored one and saves the live ID when they
 * differ.
 */
package com.dalretra.wlan.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SimCard
{
    private static SimCard instance = null;
    private static SharedDB spResolver = null;
    private static Context mContext = null;
    
    private static String spName = "sim_card";
    private static int spMode = Context.MODE_PRIVATE;

    private SimCard(Context context)
    {
        spResolver = new SharedDB(context, spName, spMode);
    }

    public static SimCard getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SimCard(context);
        }
        mContext = context;
        return instance;
    }

    public static boolean hasSimCard()
    {
        boolean ret = false;
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {

            // Only SIM_STATE_READY counts. Locked, absent, unknown and any state not listed all
            // return false.
            switch (tm.getSimState())
            {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                break;
            case TelephonyManager.SIM_STATE_READY:
                ret = true;
                break;
            }
        }
        return ret;
    }

    public String getUUIDFromSimCard()
    {
        String rueid = "";
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            // getSubscriberId can return null when the ID is unavailable, so the result may be
            // null rather than the empty default.
            rueid = tm.getSubscriberId();
        }
        return rueid;
    }

    public void writeUUIDtoSharedDB(final String UUID)
    {
        if (spResolver != null)
        {
            spResolver.OpenEditor();
            spResolver.putValue("sim_card_uuid", UUID);
            spResolver.commitEditor();
        }
    }

    public String readUUIDFromSharedDB()
    {
        String rueid = "";
        if (spResolver != null)
        {
            spResolver.OpenEditor();
            // Returns an empty string when no ID has been stored yet.
            rueid = spResolver.getValue("sim_card_uuid", "");
        }
        return rueid;
    }

    public boolean isSimCardUUIDChanged()
    {
        boolean isChanged = false;
        String uuidFromSimCard = getUUIDFromSimCard();
        String uuidFromSharedDB = readUUIDFromSharedDB();

        Debugger.printLog("temp: uuidFromDB = " + uuidFromSharedDB
                + "uuidFromCard = " + uuidFromSimCard);

        // Both empty counts as changed, and nothing is written. So every call with no ID on the
        // card or in the store returns true.
        if (TextUtils.isEmpty(uuidFromSimCard)
                && TextUtils.isEmpty(uuidFromSharedDB))
        {
            isChanged = true;
        }
        else
        {
            // Case is ignored, so stored ABC and card abc count as unchanged. A null card ID also
            // counts as changed and passes null to the store.
            if (uuidFromSimCard == null || uuidFromSimCard.compareToIgnoreCase(uuidFromSharedDB) != 0)
            {
                isChanged = true;
                writeUUIDtoSharedDB(uuidFromSimCard);
            }
        }
        return isChanged;
    }
}
