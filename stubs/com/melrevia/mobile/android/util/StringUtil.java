// Stand-in for the string helpers of the app's framework library, which can't be had here: only
// the members that the app calls.
package com.melrevia.mobile.android.util;

public final class StringUtil
{
  private StringUtil()
  {
  }

  /** True for null, the empty string and a string of white space only. */
  public static boolean isBlank(String value)
  {
    return value == null || value.trim().isEmpty();
  }

  public static boolean isNotBlank(String value)
  {
    return !isBlank(value);
  }
}
