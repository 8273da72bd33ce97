/*
 * Data holder for one action: a type from the ActionType constants, a rect, a title and an image
 * reference, plus a toString for logging.
 */
package com.hy.changxianandroidsdk.data;

import java.util.Arrays;

public class ActionData {

    public static final int ActionTypeOk = 0;
    public static final int ActionTypeCancel = 1;
    public static final int ActionTypeContinue = 2;
    public static final int ActionTypeDownload = 3;
    public static final int ActionTypeQuality = 4;
    public static final int ActionTypeExit = 5;

    public int type;
    public int[] rect;
    public String title;
    public String img;

    @Override
    public String toString() {
        // Arrays.toString prints a null rect as "null" instead of throwing.
        return "ActionData{" +
                "type=" + type +
                ", rect=" + Arrays.toString(rect) +
                ", title='" + title + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
