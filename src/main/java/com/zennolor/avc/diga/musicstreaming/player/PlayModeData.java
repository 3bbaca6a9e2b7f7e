/*
 * Holds a play mode as a random flag plus a RepeatMode, and converts it to and from six int codes,
 * PLAY_ONE_REPEAT (0) to PLAY_RANDOM_ONE (5). changeNewPlayModeRepeat and changeNewPlayModeRandom
 * split an int code into the two fields. changeOldPlayMode and getPlayModeOldName join the fields
 * back into a code. Every code from 0 to 5 survives this round trip. For example, 5 becomes random
 * true with ONE_REPEAT and converts back to 5.
 */
package com.zennolor.avc.diga.musicstreaming.player;

public class PlayModeData {
    public static final int PLAY_ONE_REPEAT		= 0;
    public static final int PLAY_ALL			= 1;
    public static final int PLAY_ALL_REPEAT		= 2;
    public static final int PLAY_RANDOM			= 3;
    public static final int PLAY_RANDOM_REPEAT	= 4;
    public static final int PLAY_RANDOM_ONE  	= 5;

    private boolean mIsRandomMode;
    private RepeatMode mRepeatMode;

    public enum RepeatMode {
        NON_REPEAT,
        ALL_REPEAT,
        ONE_REPEAT;

        /**
         * valueOf matches constant names exactly, including case. An unknown name or a null makes
         * it throw, and the catch logs the stack trace and returns NON_REPEAT instead.
         */
        public static RepeatMode toRepeatMode(String str) {
            try {
                return valueOf(str);
            } catch (Exception e) {
                e.printStackTrace();
                return NON_REPEAT;
            }
        }
    }

    /**
     * The default state is random off with NON_REPEAT, which changeOldPlayMode turns into PLAY_ALL
     * (1).
     */
    public PlayModeData() {
        initialize();
    }

    private void initialize() {
        mRepeatMode = RepeatMode.NON_REPEAT;
        mIsRandomMode = false;
    }

    /**
     * Stores both values as given; a null repeatMode is kept.
     */
    public PlayModeData(boolean isRandomMode, RepeatMode repeatMode) {
        mRepeatMode = repeatMode;
        mIsRandomMode = isRandomMode;
    }

    public void setRandomMode(boolean isRandomMode) {
        this.mIsRandomMode = isRandomMode;
    }

    public boolean getRandomMode() {
        return this.mIsRandomMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.mRepeatMode = repeatMode;
    }

    public RepeatMode getRepeatMode() {
        return this.mRepeatMode;
    }

    /**
     * Any other code gives NON_REPEAT. This covers PLAY_ALL, PLAY_RANDOM and unknown values: 9,
     * for example, maps to NON_REPEAT.
     */
    public static RepeatMode changeNewPlayModeRepeat(int oldPlayMode) {
        RepeatMode repeatMode = RepeatMode.NON_REPEAT;

        switch (oldPlayMode) {
            case PLAY_ALL_REPEAT:
            case PLAY_RANDOM_REPEAT:
                repeatMode = RepeatMode.ALL_REPEAT;
                break;
            case PLAY_ONE_REPEAT:
            case PLAY_RANDOM_ONE:
                repeatMode = RepeatMode.ONE_REPEAT;
                break;
            default:
                break;
        }

        return repeatMode;
    }

    public static int changeOldPlayMode(boolean isLandomMode, RepeatMode repeatMode) {
        int mode;

        if (repeatMode == RepeatMode.ALL_REPEAT) {
            mode = (isLandomMode
                    ? PLAY_RANDOM_REPEAT
                    : PLAY_ALL_REPEAT);
        } else if (repeatMode == RepeatMode.ONE_REPEAT) {
            mode = (isLandomMode
                    ? PLAY_RANDOM_ONE
                    : PLAY_ONE_REPEAT);
        } else {
            // Both NON_REPEAT and a null repeatMode reach this branch, giving PLAY_RANDOM (3) or
            // PLAY_ALL (1).
            mode = (isLandomMode
                    ? PLAY_RANDOM
                    : PLAY_ALL);
        }
        return mode;
    }

    public static boolean changeNewPlayModeRandom(int oldPlayMode) {
        return (oldPlayMode == PLAY_RANDOM
                || oldPlayMode == PLAY_RANDOM_REPEAT
                || oldPlayMode == PLAY_RANDOM_ONE);
    }

    public int getPlayModeOldName() {
        return changeOldPlayMode(mIsRandomMode, mRepeatMode);
    }
}
