package com.dalretra.wlan.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UniqueMsgSifter
{
    private final LinkedHashMap<Integer, Integer> msgFitler = new LinkedHashMap<Integer, Integer>();
    
    public UniqueMsgSifter(final int[] msgIds)
    {
        putMsg(msgIds);
    }
    
    private void putMsg(final int msgid)
    {
        this.msgFitler.put(msgid, 0);        
    }

    private void putMsg(final int[] msgids)
    {
        for (int msgid : msgids)
        {
            this.msgFitler.put(msgid, 0);
        }
    }

    private void delMsg(final int msgid)
    {
        this.msgFitler.remove(msgid);
    }

    private void delMsg(final int[] msgids)
    {
        for (int msgid : msgids)
        {
            this.msgFitler.remove(msgid);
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
        this.msgFitler.clear();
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
        Iterator<Map.Entry<Integer, Integer>> it = this.msgFitler.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Integer, Integer> entry = it.next();
            entry.setValue(0);
        }
    }
    
    public boolean isValidMsg(final int msgid)
    {
        return this.msgFitler.containsKey(msgid);
    }
    
    private boolean isUniqueMsg(final int msgid)
    {
        int times = this.msgFitler.get(msgid);
        return (1 == times);
    }
    
    private void inc(final int msgid)
    {
        int times = this.msgFitler.get(msgid);
        ++times;
        this.msgFitler.put(msgid, times);
    }
    
    public boolean sift(final int msgid)
    {
        inc(msgid);
        return isUniqueMsg(msgid);
    }
}
