/*
 * Keeps one process-wide instance, built when the class loads, that returns a fixed channel id and
 * values from a small config map. The map is filled once in the private constructor and never
 * changed afterwards.
 */
package com.ixlavik.lib.internal;

import java.util.HashMap;

/**
 * The SDK's channel id and config values, held for the whole process.
 */
public class IxlavikCache
{

    /**
     * Creating the instance eagerly means get() needs no locking.
     */
    private static final IxlavikCache sCache = new IxlavikCache();

    public static IxlavikCache get()
    {
        return sCache;
    }

    private final String mChannelId = "google";

    private final HashMap<String, String> mConfigs = new HashMap<String, String>();

    private IxlavikCache()
    {
        mConfigs.put("game_type", "leisure");
        mConfigs.put("sdk_version", "1.0.0");
    }

    public String getChannelId()
    {
        return mChannelId;
    }

    public String getConfig(String key)
    {
        String config = mConfigs.get(key);
        // An unknown key yields an empty string rather than null. For example, getConfig("x")
        // returns "".
        return (config == null) ? "" : config;
    }

}
