package com.melrevia.mobile.bva.dangerousgoods;

/**
 * Sort orders of the search list. 0 is no option, which sorts by name as well.
 */
public final class SortOption
{
  public static final int NAME      = 1;
  public static final int UN_NUMBER = 2;

  private SortOption()
  {
  }
}
