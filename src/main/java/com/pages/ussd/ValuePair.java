/*
 * Holds a raw comma-separated string and parses it as two integers.
 */
package com.pages.ussd;

import android.text.TextUtils;

public class ValuePair {

    public String value;

    public int[] parseIntPair() {
        int[] pairs = new int[] {0, 0};

        // 4,8
        if (!TextUtils.isEmpty(value)) {
            String[] items = value.split(",");
            // Anything other than exactly two parts gives {0, 0}, and a part that fails to parse
            // stays 0. So "4,x" gives {4, 0} and "4" gives {0, 0}.
            if (items.length == 2) {                // length equals 2
                int i, v;
                for (i = 0; i < 2; i++) {
                    try {
                        v = Integer.valueOf(items[i]);
                        pairs[i] = v;
                    } catch (NumberFormatException e) {

                    }
                }
            }
        }

        return pairs;
    }
}
