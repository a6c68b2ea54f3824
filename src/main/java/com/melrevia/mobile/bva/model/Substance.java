/*
 * Plain data holder for one row of substances, with no logic but getUnNumber, which formats the
 * number for display. The fields fall into groups: identity and type, language variants of the
 * name, bill texts, professional bill texts and transport name, the table flags and ADR-style
 * classification values, and a run of tank-vessel values.
 */
package com.melrevia.mobile.bva.model;

import java.util.Locale;

/**
 * One row of the substances table, as DangerousGoodsDatabase reads it.
 */
public class Substance
{
  public long    id;
  public int     type;
  public int     unno;
  public String  name;

  /**
   * Each language group has six variants, suffixed with the upper-case codes LanguageHelper gives,
   * with DK for Danish; the same suffix set repeats for bill texts, professional bill texts and
   * transport names.
   */
  public String  nameNl;
  public String  nameDe;
  public String  nameFr;
  public String  nameEn;
  public String  nameDk;
  public String  nameTr;

  public boolean tableA;
  public boolean tableC;

  public String  substanceClass;
  public String  classification;
  public String  packagingGroup;
  public int     numberOfBlueCones;

  public String  quantityLimited;
  public String  quantityExcepted;

  public String  vehicleForTankCarriage;
  public String  transportCategory;
  public String  tunnelRestrictionCode;
  public String  hazardIdentificationNo;

  public String  textOnBillNl;
  public String  textOnBillDe;
  public String  textOnBillFr;
  public String  textOnBillEn;
  public String  textOnBillDk;
  public String  textOnBillTr;

  public String  textOnBillProNl;
  public String  textOnBillProDe;
  public String  textOnBillProFr;
  public String  textOnBillProEn;
  public String  textOnBillProDk;
  public String  textOnBillProTr;

  public String  textOnBillProLabels;

  public String  transportNameNl;
  public String  transportNameDe;
  public String  transportNameFr;
  public String  transportNameEn;
  public String  transportNameDk;
  public String  transportNameTr;

  /**
   * All of these are kept as String, even flags such as pumpRoomBelowDeckPermitted, so no
   * conversion happens in this class.
   */
  public String  typeOfTankVessel;
  public String  cargoTankDesign;
  public String  cargoTankType;
  public String  openingPressure;
  public String  maximumDegreeOfFilling;
  public String  relativeDensity;
  public String  typeOfSamplingDevice;
  public String  pumpRoomBelowDeckPermitted;
  public String  temperatureClass;
  public String  explosionGroup;
  public String  antiExplosionProtectionRequired;

  /** The UN number as the documents show it: four digits with leading zeros, 4 gives "0004". */
  public String getUnNumber()
  {
    // Locale.ROOT keeps ASCII digits whatever the default locale is; 4 is only a minimum width, so
    // 12345 stays "12345", and a negative value keeps its sign inside the width, so -4 gives
    // "-004".
    return String.format(Locale.ROOT, "%04d", unno);
  }
}
