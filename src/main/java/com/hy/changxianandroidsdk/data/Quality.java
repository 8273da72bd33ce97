/*
 * Stores the video quality choice as an int index under the preference key "KEY_QUALITY".
 * QualityOptions maps display names and indexes to the two options. option() returns the stored
 * index if it lies within the known range and otherwise the high option. isSetted reports whether
 * a positive value was saved.
 */
package com.hy.changxianandroidsdk.data;

import com.hy.changxianandroidsdk.util.PreferenceManager;

public class Quality {

    public enum QualityOptions {
        QualityOptionSmooth("流畅", 1),
        QualityOptionHigh("高清", 2),
        ;

        private String name;
        private int index;
        QualityOptions(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public static QualityOptions getOptions(String name) {
            for (QualityOptions options : values()) {
                if (options.name.equals(name)) {
                    return options;
                }
            }

            // A name with no match, including null, returns the high option, since equals(null) is
            // false.
            return QualityOptionHigh;
        }

        public static QualityOptions getOptions(int index) {
            for (QualityOptions options : values()) {
                if (options.index == index) {
                    return options;
                }
            }

            return QualityOptionHigh;
        }
    }

    public static void setOption(QualityOptions option) {
        PreferenceManager.instance().save("KEY_QUALITY", option.index);
    }

    public static int option() {
        int index = PreferenceManager.instance().retriveIntPreference("KEY_QUALITY");
        // A stored value outside 1..2, e.g. 0 or 3, returns 2.
        if (index < QualityOptions.QualityOptionSmooth.index || index > QualityOptions.QualityOptionHigh.index) {
            return QualityOptions.QualityOptionHigh.index;
        }

        return index;
    }

    public static boolean isSetted() {
        // A stored 3 counts as set here, even though option() reports 2 for it.
        return PreferenceManager.instance().retriveIntPreference("KEY_QUALITY") > 0;
    }

    public static String strQuality(QualityOptions option) {
        return option.getName();
    }
}
