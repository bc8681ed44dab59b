/*
 * Counts how often each registered message ID is seen and lets only the first sighting since the
 * last reset through. Registering or resetting an ID sets its count to 0. sift adds one and
 * returns true only when the count is then exactly 1. resetAll zeroes every count while keeping
 * the registrations.
 */
package com.dalretra.wlan.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UniqueMsgSifter
{
    private final LinkedHashMap<Integer, Integer> msgFilter = new LinkedHashMap<Integer, Integer>();
    
    public UniqueMsgSifter(final int[] msgIds)
    {
        putMsg(msgIds);
    }
    
    /**
     * Also backs resetMsg: putting an existing ID overwrites its count with 0.
     */
    private void putMsg(final int msgid)
    {
        this.msgFilter.put(msgid, 0);        
    }

    private void putMsg(final int[] msgids)
    {
        for (int msgid : msgids)
        {
            this.msgFilter.put(msgid, 0);
        }
    }

    private void delMsg(final int msgid)
    {
        this.msgFilter.remove(msgid);
    }

    private void delMsg(final int[] msgids)
    {
        for (int msgid : msgids)
        {
            this.msgFilter.remove(msgid);
        }
    }
    
    public void regMsg(final int msgid)
    {
        putMsg(msgid);
    }

    public void regMsg(final int[] msgids)
    {
        putMsg(msgids);
    }

    public void unregMsg(final int msgid)
    {
        delMsg(msgid);
    }

    public void unregMsg(final int[] msgids)
    {
        delMsg(msgids);
    }
    
    public void unregAllMsg()
    {
        this.msgFilter.clear();
    }
    
    public void resetMsg(final int msgid)
    {
        putMsg(msgid);
    }

    public void resetMsg(final int[] msgids)
    {
        putMsg(msgids);
    }
    
    public void resetAll()
    {
        Iterator<Map.Entry<Integer, Integer>> it = this.msgFilter.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Integer, Integer> entry = it.next();
            entry.setValue(0);
        }
    }
    
    public boolean isValidMsg(final int msgid)
    {
        return this.msgFilter.containsKey(msgid);
    }
    
    private boolean isUniqueMsg(final int msgid)
    {
        // Unboxing throws NullPointerException for an ID that is not registered, so check
        // isValidMsg first.
        int times = this.msgFilter.get(msgid);
        return (1 == times);
    }
    
    private void inc(final int msgid)
    {
        int times = this.msgFilter.get(msgid);
        ++times;
        this.msgFilter.put(msgid, times);
    }
    
    /**
     * After a reset, three sifts of a registered ID return true, false, false.
     */
    public boolean sift(final int msgid)
    {
        inc(msgid);
        return isUniqueMsg(msgid);
    }
}
