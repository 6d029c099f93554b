/*
 * Holds a global lock state, kept in static fields, that comes from a version string and the SDK
 * level. setSdkLevel must be called before parseVersion, because the unlock threshold is picked
 * while parsing. reset and clear both return to the unset state, with the version at 0.
 */
package com.pages.log;

public class VersionCheck {

    final private static int STATE_UNSET = 0;
    final private static int STATE_UNLOCKED = 10001;
    final private static int STATE_LOCKED = 10000;
    private static int sdkLevel;
    private static int gateState = STATE_UNSET;
    private static int parsedVersion = 0;

    public static final void reset() {
        parsedVersion = 0;
        gateState = STATE_UNSET;
    }

    public static final void setSdkLevel(int sdk) {
        sdkLevel = sdk;
    }

    /**
     * Reads the number after the last dot (without "B") and unlocks
     * when it reaches the threshold for the current level.
     */
    public static final void parseVersion(String version) {
        // The state becomes locked before any check, so a null or dot-free string leaves it locked
        // with version 0, and hasState then reports true.
        gateState = STATE_LOCKED;
        parsedVersion = 0;

        if(version == null) return;
        int idx = version.lastIndexOf(".");
        if (-1 != idx) {
            // Example: "1.2.21B" yields "21B" and then 21, which unlocks at level 1 (threshold 18)
            // and at any other level (threshold 21); 20 would unlock only at level 1.
            parsedVersion = parseInt(version.substring(idx + 1)
                    .replace("B", ""));
            if (sdkLevel == 1) {
                if (parsedVersion >= 18) {
                    gateState = STATE_UNLOCKED;
                }
            } else {
                if (parsedVersion >= 21) {
                    gateState = STATE_UNLOCKED;
                }
            }
        }
    }

    public static final int getVersion () {
        return parsedVersion;
    }

    public static boolean isUnlocked () {
        return gateState == STATE_UNLOCKED;
    }

    public static final boolean hasState () {
        return gateState != STATE_UNSET;
    }

    public static final void clear () {
        parsedVersion = 0;
        gateState = STATE_UNSET;
    }

    public static final int parseInt (String str) {
        int ret = 0;
        try {
            // Any parse failure, including null or non-numeric text, yields 0, which is below both
            // thresholds.
            ret = Integer.valueOf(str);
        } catch ( Exception e ) {
        }
        return ret;
    }
}
