/*
 * Describes one overlay layer: its kind from the LayerType constants, its alignment from the Align
 * constants, its bounds, text, whether it can be moved, the actions it offers, and two timing
 * values. It holds only data and a toString. Nothing here checks that type or align holds one of
 * the listed constants.
 */
package com.hy.changxianandroidsdk.data;

import java.util.Arrays;
import java.util.List;

public class LayerData {

    public static final int AlignLeft = 0;
    public static final int AlignRight = 1;

    public static final int LayerTypeFixed = 1;
    public static final int LayerTypeStartup = 2;
    public static final int LayerTypeAdditional = 3;
    public static final int LayerTypeDownload = 4;
    public static final int LayerTypeEnd = 5;

    public int type;
    public int align;
    public int[] rect;
    public String title;
    public String message;
    public boolean movable;

    public List<ActionData> actions;

    public long appearTime;
    public long duration;

    @Override
    public String toString() {
        return "LayerData{" +
                "type=" + type +
                ", align=" + align +
                ", rect=" + Arrays.toString(rect) +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", movable=" + movable +
                ", actions=" + actions +
                ", appearTime=" + appearTime +
                ", duration=" + duration +
                '}';
    }
}
