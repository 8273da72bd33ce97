/*
 * Builds the ordered parameter map for an ad request or a report. The values come from the request
 * model, the request type, the t value and an optional ad.
 */
package com.jalvelio.adsdk.utils;

import com.jalvelio.adsdk.constant.Constant.REQUEST_TYPE;
import com.jalvelio.adsdk.model.ADModel;
import com.jalvelio.adsdk.model.ADRequestModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * params of the ad request and the reports
 */
public class RequestParamUtils {

    /**
     * @param ad the reported ad, null for INIT_AD
     * @param t  answers so far for INIT_AD, the answer's t for reports
     */
    public static Map<String, Object> getParams(ADRequestModel req, ADModel ad, REQUEST_TYPE type, int t) {
        // LinkedHashMap keeps insertion order, so the encoded params go out as rt, bid, pid, at,
        // pkg, vn, md, os, sv, t, then aid.
        Map<String, Object> params = new LinkedHashMap<>();
        // The type is sent as its enum position, so reordering the REQUEST_TYPE constants changes
        // what the server receives.
        params.put("rt", type.ordinal());
        params.put("bid", req.bannerId);
        params.put("pid", req.pid);
        params.put("at", req.adType);
        params.put("pkg", req.packageName);
        params.put("vn", req.versionName);
        params.put("md", req.model);
        params.put("os", req.osVersion);
        params.put("sv", req.sdkVersion);
        params.put("t", t);
        // When ad is null the map simply has no aid key, which is the case for the initial
        // request.
        if (ad != null) {
            params.put("aid", ad.getId());
        }
        return params;
    }
}
