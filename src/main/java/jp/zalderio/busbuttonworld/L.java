/*
 * Logging helper that tags each message with the calling class, method and line. Debug messages
 * appear only when BuildConfig.DEBUG is true; errors are always logged.
 */
package jp.zalderio.busbuttonworld;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * ログを出力するためのクラス
 */

public class L {

    public static void d(String message) {
        if (BuildConfig.DEBUG) {
            String tag = getTag();
            Log.d(tag, message);
        }
    }

    public static void e(String message) {
        Log.e(getTag(), message);
    }

    public static void e(String message, Throwable tr) {
        Log.e(getTag(), message, tr);
    }

    // 呼び出し元のクラス名・メソッド名・行番号からタグを作る
    private static String getTag() {
        StackTraceElement[] traceElements = Thread.currentThread()
                .getStackTrace();
        // Index 4 is read as the caller of d or e, since each calls getTag directly. For example,
        // a call from speechText in Announce is tagged "Announce#speechText:" plus its line.
        StackTraceElement traceElement = traceElements[4];

        String str = traceElement.getClassName();
        String[] arr = Pattern.compile("[\\.]+").split(str);
        return arr[arr.length - 1] + "#" + traceElement.getMethodName()
                + ":" + traceElement.getLineNumber();
    }

}
