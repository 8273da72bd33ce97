package com.nordezo.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily display limit for one block: the allowed impressions per day and that day's zero-point
 * timestamp in milliseconds.
 */
public class ShowLimit extends BaseModel {
    public static final String KEY_IMPRESSION = "impression";
    public static final String KEY_BLOCKID = "blockId";
    private static final String KEY_ZERO_POINT = "zero_point";

    /**
     *【"impression": 10, "blockId": "695469599", "zero_point": 1568121600000 】
     * impression  每天的展示限量
     * blockId 广告ID
     * zero_point   为毫秒时间戳 每天的零点时间
     */

    private String blockId;

    private int impression;

    private long dayZeroPoint;

    public ShowLimit(){
    }

    /**
     * Decodes at once. A null object throws.
     */
    public ShowLimit(JSONObject pJSONObject){
        decode(pJSONObject);
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String pBlockId) {
        blockId = pBlockId;
    }

    public int getImpression() {
        return impression;
    }

    public void setImpression(int pImpression) {
        impression = pImpression;
    }

    public long getDayZeroPoint() {
        return dayZeroPoint;
    }

    public void setDayZeroPoint(long pDayZeroPoint) {
        dayZeroPoint = pDayZeroPoint;
    }

    @Override
    public void decode(JSONObject pJSONObject) {
        // Missing keys fall back to "", 0 and 0L rather than throwing.
        blockId = pJSONObject.optString(KEY_BLOCKID);
        impression = pJSONObject.optInt(KEY_IMPRESSION);
        dayZeroPoint = pJSONObject.optLong(KEY_ZERO_POINT);

    }

    @Override
    public JSONObject encode(Object object) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_BLOCKID,blockId);
            jsonObject.put(KEY_IMPRESSION,impression);
            jsonObject.put(KEY_ZERO_POINT,dayZeroPoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ShowLimit{" +
                "blockId='" + blockId + '\'' +
                ", impression=" + impression +
                ", dayZeroPoint=" + dayZeroPoint +
                '}';
    }
}
