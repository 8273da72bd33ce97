/*
 * Tracks, per block id, how many impressions were counted on the current local day, storing each
 * record as a JSON string in preferences under the block id itself. getShowLimit reads and decodes
 * the record; if its stored day start is not today's midnight it zeroes the count and writes that
 * back. A missing or unparseable record is replaced by a fresh zero-count one. updateShowLimit
 * loads through getShowLimit, adds one to the count and saves it again.
 */
package com.nordezo.helper;

import android.text.TextUtils;

import com.nordezo.bean.ShowLimit;
import com.nordezo.utils.PreferenceUtil;
import com.talvetro.ad.video.housead.utils.LogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLimitHelper {
    private static final String TAG = "VideoAd_ShowLimitHelper";
    /**
     * Returns null only when no usable record exists and pBlockId is empty, because
     * insertShowLimit then stores nothing.
     */
    public static ShowLimit getShowLimit(String pBlockId) {
        ShowLimit showLimit = null;
        String str = PreferenceUtil.getString(pBlockId, null);
        JSONObject jsonObject = null;
        long timeMillis = getCurrentDayZeroPoint();
        try {
            if (!"".equals(str) && str != null) {
                jsonObject = new JSONObject(str);
                showLimit = new ShowLimit(jsonObject);
                // Example: a record saved yesterday holds yesterday's midnight, which differs from
                // today's, so the count is written back as 0 while the old day start is kept.
                if (timeMillis != showLimit.getDayZeroPoint()) {
                    showLimit.setImpression(0);
                    updateShowLimitByTime(showLimit);
                }
                return showLimit;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // nothing stored yet or stored data unreadable: start a fresh record
        showLimit = insertShowLimit(pBlockId);
        return showLimit;
    }

    /**
     * Overwrites any existing record for the id with a zero count stamped with today's midnight.
     */
    public static ShowLimit insertShowLimit(String pBlockId) {
        ShowLimit showLimit;
        if (TextUtils.isEmpty(pBlockId)) {
            LogUtil.e(TAG, "insertShowLimit blockId not be null");
            showLimit = null;
        } else {
            showLimit = new ShowLimit();
            showLimit.setBlockId(pBlockId);
            showLimit.setImpression(0);
            showLimit.setDayZeroPoint(getCurrentDayZeroPoint());
            JSONObject jsonObject = showLimit.encode(null);
            PreferenceUtil.putString(pBlockId, jsonObject.toString());
        }
        return showLimit;
    }

    public static void updateShowLimit(String pBlockId) {
        if(TextUtils.isEmpty(pBlockId)){
            LogUtil.e(TAG, "updateShowLimit blockId not be null");
        }else{
            ShowLimit showLimit = getShowLimit(pBlockId);
            if(showLimit == null){
                insertShowLimit(pBlockId);
            }else{
                long timeMillis = getCurrentDayZeroPoint();
                // getShowLimit keeps the old day start when it zeroes a stale count, so the first
                // count of a new day takes the else branch: the day start is set to today and the
                // count to 1, not 0 + 1.
                if(timeMillis == showLimit.getDayZeroPoint()){
                    showLimit.setImpression(showLimit.getImpression() + 1);
                }else{
                    showLimit.setDayZeroPoint(timeMillis);
                    showLimit.setImpression(1);
                }
                JSONObject jsonObject = showLimit.encode(null);
                PreferenceUtil.putString(pBlockId, jsonObject.toString());
            }
        }
    }

    /**
     * Midnight of the current day in the default time zone, in epoch millis; every moment of one
     * day maps to the same value, so equality of these values compares days.
     */
    private static long getCurrentDayZeroPoint() {
        Calendar current = Calendar.getInstance();
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);
        return current.getTimeInMillis();
    }

    /**
     * Writes under the record's own block id; a null record is ignored.
     */
    private static void updateShowLimitByTime(ShowLimit showLimit) {
        if (showLimit != null) {
            JSONObject jsonObject = showLimit.encode(null);
            PreferenceUtil.putString(showLimit.getBlockId(), jsonObject.toString());
        }
    }
}
