/*
 * Wraps android.util.Log behind a process-wide minimum level, which starts at ERROR. Each
 * v/d/i/w/e overload funnels into printLog with a fixed priority. A Throwable is logged as its
 * cause's message and its own message, not as a stack trace.
 */
package com.zennelor.nexsign.client.uaf.client.common;

public final class Log {
  public Log() {
    // Throwing keeps this static-only class from being instantiated, even through reflection.
    throw new AssertionError();
  }

  public static int level = android.util.Log.ERROR;
  
  public static void setLogEnabled(boolean isEnabled) {
    // true lowers the threshold to VERBOSE so everything prints; false restores ERROR.
    Log.level = isEnabled ? android.util.Log.VERBOSE : android.util.Log.ERROR;
  }

  public static void setLogLevel(int level) {
    Log.level = level;
  }

  public static int v(String tag, String msg) {
    return printLog(android.util.Log.VERBOSE, tag, msg, null);
  }

  public static int v(String tag, String msg, Throwable tr) {
    return printLog(android.util.Log.VERBOSE, tag, msg, tr);
  }

  public static int v(String tag, Throwable tr) {
    return printLog(android.util.Log.VERBOSE, tag, "", tr);
  }

  public static int d(String tag, String msg) {
    return printLog(android.util.Log.DEBUG, tag, msg, null);
  }

  public static int d(String tag, String msg, Throwable tr) {
    return printLog(android.util.Log.DEBUG, tag, msg, tr);
  }

  public static int d(String tag, Throwable tr) {
    return printLog(android.util.Log.DEBUG, tag, "", tr);
  }

  public static int w(String tag, String msg) {
    return printLog(android.util.Log.WARN, tag, msg, null);
  }

  public static int w(String tag, String msg, Throwable tr) {
    return printLog(android.util.Log.WARN, tag, msg, tr);
  }

  public static int w(String tag, Throwable tr) {
    return printLog(android.util.Log.WARN, tag, "", tr);
  }

  public static int i(String tag, String msg) {
    return printLog(android.util.Log.INFO, tag, msg, null);
  }

  public static int i(String tag, String msg, Throwable tr) {
    return printLog(android.util.Log.INFO, tag, msg, tr);
  }

  public static int i(String tag, Throwable tr) {
    return printLog(android.util.Log.INFO, tag, "", tr);
  }

  public static int e(String tag, String msg) {
    return printLog(android.util.Log.ERROR, tag, msg, null);
  }

  public static int e(String tag, String msg, Throwable tr) {
    return printLog(android.util.Log.ERROR, tag, msg, tr);
  }

  public static int e(String tag, Throwable tr) {
    return printLog(android.util.Log.ERROR, tag, "", tr);
  }

  public static int printLog(int priority, String tag, String msg, Throwable tr) {

    // Priorities rise from VERBOSE (2) to ERROR (6). With level ERROR, a w call (WARN, 5) gives 6
    // > 5 and returns 0.
    if (level > priority) {
      return 0;
    }

    int numChars = 0;

    // msg must not be null; the empty string passed by the Throwable-only overloads skips the
    // message line.
    if (!msg.isEmpty()) {
      numChars = android.util.Log.println(priority, tag, msg);
    }

    if (tr != null) {
      if (tr.getCause() != null) {
        // String.valueOf prints a null exception message as "null" instead of failing.
        numChars += android.util.Log.println(priority, tag, String.valueOf(tr.getCause().getMessage()));
      }
      numChars += android.util.Log.println(priority, tag, String.valueOf(tr.getMessage()));
    }

    // Sum of the characters each println reported, or 0 if nothing printed.
    return numChars;
  }

  public static String getStackTraceString(Throwable t) {
    return android.util.Log.getStackTraceString(t);
  }
}
