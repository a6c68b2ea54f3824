package com.melrevia.mobile.bva.util;

/**
 * Whose language LanguageHelper gives.
 */
public enum LanguageType
{
  APPLICATION
}
