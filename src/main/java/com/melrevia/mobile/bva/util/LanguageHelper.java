package com.melrevia.mobile.bva.util;

import java.util.Locale;

public final class LanguageHelper
{
  private LanguageHelper()
  {
  }

  /**
   * The device's language as the upper-case code that the database columns and the documents use:
   * NL, DE, FR, EN, DK for Danish, TR; any other language gives its own code in upper case.
   */
  public static String getLanguageCode(LanguageType type)
  {
    String code = Locale.getDefault().getLanguage().toUpperCase(Locale.ROOT);
    return "DA".equals(code) ? "DK" : code;
  }
}
