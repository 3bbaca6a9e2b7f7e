/*
 * Static logging wrapper over android.util.Log that drops any message below a fixed threshold of
 * ERROR, plus helpers that format bytes as hex text. Every level method funnels into output, which
 * appends the throwable's stack trace when one is given. logValue writes only when the parameter
 * flag is set, and then at DEBUG. With both constants as they are, logValue writes nothing.
 */
package com.zennolor.avc.diga.wwmusicstreaming.mcucontrol;

import android.util.Log;

/**  
 * @memo ログクラス
 * @details
 * logcat にログを出力します。
 * パラメータログを出す場合は、 mParamLogLebel 変数を true にしてください。
 * mLevel 変数を変えればログレベルの調整が行えます。
 */
final class McuControlLog {

    /**
     * Android priorities rise from VERBOSE to ASSERT. With ERROR here, only the e() methods reach
     * logcat; v, d, i and w return 0.
     */
    private static final int  mLevel = Log.ERROR;
    public static final boolean mParamLogLebel = false;
    
    /**
     * Not instantiable; every member is static.
     */
    private McuControlLog() { }
    
    /**
     * Returns what Log.println returns, or 0 when the level is filtered out. The stack trace text
     * is appended directly after msg, with no separator.
     */
    private static int output(int logLevel, String tag, String msg, Throwable tr) {
        if (logLevel >= mLevel) {
            if (tr != null) {
                return Log.println(logLevel, tag, msg + Log.getStackTraceString(tr));
            } else {
                return Log.println(logLevel, tag, msg);
            }
        } else {
            return 0;
        }
    }
    
    public static int v(String tag, String msg) {
        return output(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return output(android.util.Log.VERBOSE, tag, msg, tr);
    }

    public static int d(String tag, String msg) {
        return output(android.util.Log.DEBUG, tag, msg, null);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return output(android.util.Log.DEBUG, tag, msg, tr);
    }

    public static int i(String tag, String msg) {
        return output(android.util.Log.INFO, tag, msg, null);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return output(android.util.Log.INFO, tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        return output(android.util.Log.WARN, tag, msg, null);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return output(android.util.Log.WARN, tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        return output(android.util.Log.ERROR, tag, msg, null);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return output(android.util.Log.ERROR, tag, msg, tr);
    }

    public static void logValue(String tag, String logString, String value) {
        if (mParamLogLebel) {
            d(tag, logString + value);
        }
    }

    /**
     * Formats each byte unsigned as two lowercase hex digits, separated by commas. For example,
     * {1, -1} gives "0x01, 0xff". Null gives an empty string.
     */
    public static String byteArrayToString(byte [] value) {
        if (value == null)
            return "";
        
        final StringBuilder outputBuilder = new StringBuilder();
        int count = value.length;

        for (int index = 0; index < count; index++) {
            int unsignedValue = value[index] & 0x000000FF;
            String leadingZero = (unsignedValue < 0x10) ? "0" : ""; 
            String tailSeparator = (index == count -1) ? "" : ", ";
            outputBuilder.append("0x").append(leadingZero)
                .append(Integer.toHexString(unsignedValue))
                .append(tailSeparator);
        }
        return outputBuilder.toString();
    }

    /**
     * Takes the low length bytes of value, least significant first, and prepends each one so the
     * text reads most significant first. Value 0x1234 with length 3 gives "0x001234". The shift is
     * arithmetic, so bytes past the fourth repeat the sign: -1 with length 5 gives "0xffffffffff".
     * Length 0 gives "0x".
     */
    public static String intToHexByteString(int value, int length) {
        String outputString = "";
        int mask = 0x000000FF;
        int currentValue = value;
        
        for (int index = 0; index < length; index++) {
            int unsignedValue = currentValue & mask;    
            currentValue = currentValue >> 8;
                    
            String leadingZero = (unsignedValue < 0x10) ? "0" : ""; 
            outputString = leadingZero + Integer.toHexString(unsignedValue) + outputString;
        }
        return "0x" + outputString;
    }
}
