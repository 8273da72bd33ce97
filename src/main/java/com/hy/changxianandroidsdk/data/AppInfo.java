package com.hy.changxianandroidsdk.data;

import java.util.List;

/**
 * The item to try, as the item-info server describes it.
 */
public class AppInfo {
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    public long id;
    public String app_name;
    public String pack_name;
    public String download_url;
    public String md5_apk;
    public int orientation;
    public List<LayerData> layers;

    public boolean isVertical() {
        return orientation != ORIENTATION_LANDSCAPE;
    }
}
