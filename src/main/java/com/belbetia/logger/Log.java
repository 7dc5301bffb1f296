package com.belbetia.logger;

import android.content.Context;

import java.util.IllegalFormatException;

/**
 * App logger on top of android.util.Log.
 *
 * Levels follow the android.util.Log priorities (VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6):
 * level(0) keeps everything (dev), level(4) drops debug lines and keeps info, warnings and errors
 * (release).
 *
 * Tags are class names. Calls without a class take the calling class from the stack. A package
 * set with ignoreFromPackageLogging is cut from the front of those names, so with "com.belbetia"
 * the tag of com.belbetia.belbetia_service.ServiceRegistry is "belbetia_service.ServiceRegistry".
 *
 * Messages: with useFormat(true) the first value is a String.format pattern for the others. A
 * first value without any conversion ('%') that still gets arguments is a prefix, tag style:
 * d("APIRequest", "Param key %s", key) logs "APIRequest: Param key ...". There is deliberately no
 * d(String, String, Object...) overload: d("%s: %s", a, b) must keep "%s: %s" as the pattern.
 */
public class Log {

    private static final int DEBUG = android.util.Log.DEBUG;
    private static final int INFO = android.util.Log.INFO;
    private static final int WARN = android.util.Log.WARN;
    private static final int ERROR = android.util.Log.ERROR;

    private static volatile int level = 0;
    private static volatile boolean useFormat = false;
    private static volatile String ignoredPackage = null;

    // settings

    /**
     * 0 logs everything, 4 drops debug lines. Lines with a priority below the level are dropped.
     */
    public static void level(int newLevel) {
        level = newLevel;
    }

    public static void useFormat(boolean format) {
        useFormat = format;
    }

    public static void ignoreFromPackageLogging(String packageName) {
        ignoredPackage = packageName;
    }

    // debug

    public static void d(Object format, Object... args) {
        if (isDropped(DEBUG)) return;
        android.util.Log.println(DEBUG, callerTag(), message(format, args));
    }

    public static void d(Context context, String message) {
        if (isDropped(DEBUG)) return;
        android.util.Log.println(DEBUG, tag(context.getClass()), message);
    }

    public static void d(Class<?> clazz, Object format, Object... args) {
        if (isDropped(DEBUG)) return;
        android.util.Log.println(DEBUG, tag(clazz), message(format, args));
    }

    /**
     * Logs the name of the calling method, e.g. "onLowMemory()". A log() helper in between is
     * skipped, so Base.log() reports the method that called log().
     */
    public static void functionCall(Class<?> clazz) {
        if (isDropped(DEBUG)) return;
        StackTraceElement caller = caller();
        android.util.Log.println(DEBUG, tag(clazz), (caller != null ? caller.getMethodName() : "?") + "()");
    }

    // info

    public static void i(String message) {
        if (isDropped(INFO)) return;
        android.util.Log.println(INFO, callerTag(), message);
    }

    // warning

    public static void w(String tag, String message, Exception ex) {
        if (isDropped(WARN)) return;
        android.util.Log.w(tag, message, ex);
    }

    // error

    public static void e(Exception ex) {
        if (isDropped(ERROR)) return;
        android.util.Log.e(callerTag(), String.valueOf(ex), ex);
    }

    public static void e(Class<?> clazz, Exception ex) {
        if (isDropped(ERROR)) return;
        android.util.Log.e(tag(clazz), String.valueOf(ex), ex);
    }

    public static void e(String format, Object... args) {
        if (isDropped(ERROR)) return;
        android.util.Log.println(ERROR, callerTag(), message(format, args));
    }

    public static void e(Class<?> clazz, String format, Object... args) {
        if (isDropped(ERROR)) return;
        android.util.Log.println(ERROR, tag(clazz), message(format, args));
    }

    // helpers

    private static boolean isDropped(int priority) {
        return priority < level;
    }

    private static String message(Object format, Object... args) {
        String text = String.valueOf(format);
        if (args == null || args.length == 0) {
            return text;
        }

        // A first value without conversions is a prefix (a tag-style first argument).
        if (text.indexOf('%') < 0) {
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            String tail = message(args[0], rest);
            return tail.isEmpty() ? text : text + ": " + tail;
        }

        if (useFormat) {
            try {
                return String.format(text, args);
            } catch (IllegalFormatException ignored) {
                // falls through to plain joining
            }
        }

        StringBuilder builder = new StringBuilder(text);
        for (Object arg : args) {
            if (!"".equals(arg)) {
                builder.append(' ').append(arg);
            }
        }
        return builder.toString();
    }

    private static String callerTag() {
        StackTraceElement caller = caller();
        return caller != null ? tag(caller.getClassName()) : "Log";
    }

    /**
     * First stack frame outside this class and outside the classes' log(...) helpers.
     */
    private static StackTraceElement caller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(Log.class.getName())
                    && !element.getMethodName().equals("log")) {
                return element;
            }
        }
        return null;
    }

    private static String tag(Class<?> clazz) {
        return clazz != null ? tag(clazz.getName()) : "Log";
    }

    private static String tag(String className) {
        String prefix = ignoredPackage;
        if (prefix != null && className.startsWith(prefix + ".")) {
            return className.substring(prefix.length() + 1);
        }
        return className;
    }
}
