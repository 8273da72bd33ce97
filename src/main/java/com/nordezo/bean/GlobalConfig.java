/*
 * A bean for the config's lifetime. decode reads only lifeCycle, while encode also writes the app
 * key and timestamp set through the setters. So encode's output carries up to three keys, but
 * decode restores only one of them.
 */
package com.nordezo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app-wide part of a config reply: the config's lifetime, kept with the app key and the time
 * it was saved.
 */
public class GlobalConfig extends BaseModel {
    private static final String KEY_LIFE_CYCLE = "lifeCycle";

    private String appkey;
    private long timeStamp;
    public long lifeCycle;

    public void setAppkey(String pAppkey) {
        appkey = pAppkey;
    }

    public void setTimeStamp(long pTimeStamp) {
        timeStamp = pTimeStamp;
    }

    @Override
    public void decode(JSONObject jsonObject) {
        // A missing lifeCycle gives 0; appkey and timeStamp keep their current values.
        lifeCycle = jsonObject.optLong(KEY_LIFE_CYCLE);
    }

    @Override
    public JSONObject encode(Object object) {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so an appkey that was never set is
            // absent from the output.
            jsonObject.put("appkey", appkey);
            jsonObject.put("timeStamp", timeStamp);
            jsonObject.put(KEY_LIFE_CYCLE, lifeCycle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // For example, appkey k, timeStamp 5 and lifeCycle 60 print GlobalConfig{appkey='k',
        // timeStamp=5, lifeCycle=60}.
        return "GlobalConfig{appkey='" + appkey + "', timeStamp=" + timeStamp + ", lifeCycle=" + lifeCycle + '}';
    }
}
