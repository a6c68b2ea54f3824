/*
 * Builds MBDocument lists and detail records of dangerous-goods substances from a bundled SQLite
 * database that a single shared instance keeps open read-only. getInstance creates the instance,
 * copies the database file into place if it is absent, reopens the connection, reads the stored
 * version and caches applicationSourceCode, which decides how substances are filtered and read.
 * buildDocument produces a short searchable, sorted list, while fillDocument expands each row of a
 * caller-supplied cursor with hazard labels and provision entries found by substance id. reload
 * replaces the database file, drops the cached provisions document and reopens the connection.
 */
package com.melrevia.mobile.bva.dangerousgoods;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.melrevia.mobile.android.util.StringUtil;
import com.melrevia.mobile.bva.model.Substance;
import com.melrevia.mobile.bva.util.DatabaseHelper;
import com.melrevia.mobile.bva.util.LanguageHelper;
import com.melrevia.mobile.bva.util.LanguageType;
import com.melrevia.mobile.mobbl.core.configuration.mvc.MBDocumentDefinition;
import com.melrevia.mobile.mobbl.core.controller.MBApplicationController;
import com.melrevia.mobile.mobbl.core.model.MBDocument;
import com.melrevia.mobile.mobbl.core.model.MBElement;
import com.melrevia.mobile.mobbl.core.services.a_2;
import com.melrevia.mobile.mobbl.core.services.e;

import java.util.Arrays;
import java.util.List;

/**
 * Only one instance is created, through getInstance; the private constructor stops callers from
 * making more.
 */
public final class DangerousGoodsDatabase
{
  /**
   * Created lazily by getInstance and reused afterwards; reload works on this same object.
   */
  private static DangerousGoodsDatabase         instance;

  /**
   * Field initializers run before the constructor body, so the helper already exists when the
   * constructor checks for the database file.
   */
  public final DatabaseHelper                   dbHelper                          = new DatabaseHelper(MBApplicationController
                                                                                      .b().getApplicationContext());

  /**
   * Cached result of getProvisionsDocument; reload sets it to null so the next provision lookup
   * fetches it again.
   */
  private MBDocument                            provisionsDocument;

  /**
   * Holds the xmlHash read from the version table, or "unknown" when it can't be read; used only
   * for logging.
   */
  private String                                version;

  /**
   * Cached by getInstance from the configuration; "A" or "C" restricts querySubstances to flagged
   * rows, and any non-null value switches fillDocument to positional column reading.
   */
  public static String applicationSourceCode = null;

  /**
   * These names are matched exactly and case-sensitively against the cursor's column names in
   * fillDocument's name-based branch, so they must match the table schema character for character.
   */
  private static String                         columnId                          = "id";
  private static String                         columnType                        = "type";
  private static String                         columnUnno                        = "unno";

  private static String                         columnNameNl                      = "name_nl";
  private static String                         columnNameDe                      = "name_de";
  private static String                         columnNameFr                      = "name_fr";
  private static String                         columnNameEn                      = "name_en";
  private static String                         columnNameDk                      = "name_dk";
  private static String                         columnNameTr                      = "name_tr";

  private static String                         columnClass                       = "class";
  private static String                         columnClassification              = "classification";
  private static String                         columnPackagingGroup              = "packaginggroup";

  private static String                         columnQuantityLimited             = "quantity_limited";
  private static String                         columnQuantityExcepted            = "quantity_excepted";

  private static String                         columnVehicleForTankCarriage      = "vehiclefortankcarriage";
  private static String                         columnTransportCategory           = "transportcategory";
  private static String                         columnTunnelRestrictionCode       = "tunnelrestrictioncode";

  private static String                         columnHazardIdentificationNo      = "hazardidentificationno";

  private static String                         columnTextOnBillNl                = "textonbill_nl";
  private static String                         columnTextOnBillDe                = "textonbill_de";
  private static String                         columnTextOnBillFr                = "textonbill_fr";
  private static String                         columnTextOnBillEn                = "textonbill_en";
  private static String                         columnTextOnBillDk                = "textonbill_dk";
  private static String                         columnTextOnBillTr                = "textonbill_tr";

  private static String                         columnTextOnBillProNl             = "textonbillpro_nl";
  private static String                         columnTextOnBillProDe             = "textonbillpro_de";
  private static String                         columnTextOnBillProFr             = "textonbillpro_fr";
  private static String                         columnTextOnBillProEn             = "textonbillpro_en";
  private static String                         columnTextOnBillProDk             = "textonbillpro_dk";
  private static String                         columnTextOnBillProTr             = "textonbillpro_tr";

  private static String                         columnTextOnBillProLabels         = "textonbillprolabels";

  private static String                         columnTransportNameNl             = "transportname_nl";
  private static String                         columnTransportNameDe             = "transportname_de";
  private static String                         columnTransportNameFr             = "transportname_fr";
  private static String                         columnTransportNameEn             = "transportname_en";
  private static String                         columnTransportNameDk             = "transportname_dk";
  private static String                         columnTransportNameTr             = "transportname_tr";


  // db
  public SQLiteDatabase                                    database;

  // //////////////////////////////////////////////////////////////////////////
  //
  // Database initializing
  //
  // //////////////////////////////////////////////////////////////////////////

  private DangerousGoodsDatabase()
  {
    // internal constructor for the singleton
    if (!dbHelper.databaseExists())
    {
      // The readable database is requested only to initialize it before the copy. The helper is
      // closed again because the working connection is opened separately in openAndReadVersion.
      dbHelper.getReadableDatabase(); // Dummy call to initialize db
      // Runs only on first start, when no database file exists yet; later replacements go through
      // reload.
      dbHelper.copyDatabase();
      dbHelper.close();
    }
  }

  /**
   * Builds the list query by string concatenation, binding only the search text as a parameter,
   * and returns an open cursor that the caller must close.
   */
  private Cursor querySubstances(String language, int sortOption, String searchString)
  {
    // The language code becomes part of the column name, so a code with no matching name_ column
    // makes rawQuery fail with an SQLiteException, which buildDocument catches.
    String query = "SELECT id, unno, name_" + language;
    String whereStatement = "";
    String[] selectionArgs = null;
    // Only the exact values "A" and "C" add a filter; null or any other value returns every
    // substance.
    if ("A".equals(applicationSourceCode))
    {
      whereStatement = " WHERE tableA == 1";
    }
    else if ("C".equals(applicationSourceCode))
    {
      whereStatement = " WHERE tableC == 1";
    }

    query += " FROM substances";
    // The search clause is joined with AND when a table filter already exists, otherwise it starts
    // the WHERE clause itself.
    if (StringUtil.isNotBlank(searchString))
    {
      if (!StringUtil.isBlank(whereStatement))
      {
        whereStatement += " AND ";
      }
      else
      {
        whereStatement = " WHERE ";
      }
      whereStatement += "name_" + language + " LIKE ?";
      // The text is wrapped in % wildcards and bound rather than concatenated, so quotes in the
      // search text can't break the SQL; for example "acid" matches any name containing it.
      selectionArgs = new String[] { "%" + searchString + "%" };
    }
    query += whereStatement;

    // Without a sort option the list is sorted by name
    if (sortOption == 0 || sortOption == SortOption.NAME)
    {
      // COLLATE LOCALIZED is the Android SQLite collation that sorts by the device locale, so
      // accented names sort as a user of that language expects.
      query += " ORDER BY name_" + language + " COLLATE LOCALIZED";
    }
    else if (sortOption == SortOption.UN_NUMBER)
    {
      query += " ORDER BY unno";
    }

    // A sort option other than 0, NAME or UN_NUMBER adds no ORDER BY. Example: language "nl",
    // source "A", search "acid", NAME gives SELECT id, unno, name_nl FROM substances WHERE tableA
    // == 1 AND name_nl LIKE ? ORDER BY name_nl COLLATE LOCALIZED with the argument "%acid%".
    return database.rawQuery(query, selectionArgs);
  }

  /**
   * indexOf compares with equals, so a column is found only on an exact, case-sensitive match.
   */
  private static boolean containsColumn(List<String> columns, String column)
  {
    return (columns.indexOf(column) != -1);
  }

  /**
   * Each call, not only the first, reopens the database and re-reads the source code, so callers
   * always get a fresh connection and current configuration.
   */
  public static DangerousGoodsDatabase getInstance()
  {

    if (instance == null)
    {
      instance = new DangerousGoodsDatabase();
    }

    // openAndReadVersion closes the previous connection first, so a cursor a caller still holds
    // from the old connection becomes unusable.
    instance.openAndReadVersion();

    // check whether it is A or C
    try
    {
      // Any exception while reading the configuration, including a failed cast, leaves
      // applicationSourceCode null, which means no table filter and name-based reading in
      // fillDocument.
      applicationSourceCode = (String) a_2.a().a("ApplicationState")
          .a("Configuration[0]/@applicationSourceCode");
    }
    catch (final Exception e)
    {
      applicationSourceCode = null;
    }
    return instance;
  }

  /**
   * With no instance yet, getInstance already copies and opens the file; otherwise the existing
   * instance swaps in a fresh copy and reopens it.
   */
  public static void reload()
  {
    if (instance == null)
      getInstance();
    else
    {
      Log.d("ADR", "Replacing database with version: " + instance.version);
      // Cleared before the copy so provision lookups after the reload don't reuse content fetched
      // before it.
      instance.provisionsDocument = null;
      // Unlike the constructor, this copies the file even though a database already exists,
      // overwriting it.
      instance.dbHelper.copyDatabase();
      instance.openAndReadVersion();
      Log.d("ADR", "Replaced database with version: " + instance.version);
    }

  }

  /**
   * Must run before any query, because every query method uses the database field it sets.
   */
  private void openAndReadVersion()
  {
    // Open database, closing the connection that this one replaces
    if (database != null)
      database.close();
    // Opened read-only, so no code path in this class can write to the copied file.
    database = SQLiteDatabase.openDatabase(dbHelper.databasePath, null, SQLiteDatabase.OPEN_READONLY);

    // Find version
    boolean tableExists = true;

    // Looks up sqlite_master first so a database without a version table gets "unknown" instead of
    // failing on the SELECT.
    String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'version'";
    Cursor cursor = database.rawQuery(query, null);
    if (cursor != null)
    {
      tableExists = cursor.getCount() > 0;
      cursor.close();
    }
    else
    {
      tableExists = false;
    }

    if (tableExists)
    {
      // Only the first row of xmlHash is read; further rows are ignored.
      query = "SELECT xmlHash FROM version";
      cursor = database.rawQuery(query, null);

      if (cursor != null)
      {
        cursor.moveToFirst();
        version = cursor.getString(0);
        cursor.close();
      }
      else
      {
        Log.w("ADR", "Database version can't be determined");
        version = "unknown";
      }
    }
    else
    {
      version = "unknown";
    }
    Log.i("ADR", "Opened database version: " + version);
  }

  // //////////////////////////////////////////////////////////////////////////
  //
  // Document building
  //
  // //////////////////////////////////////////////////////////////////////////

  public final MBDocument buildDocument(LanguageType languageType, int sortType, String searchText)
  {
    // The language code picks which name_ column is listed and sorted.
    String language = LanguageHelper.getLanguageCode(languageType);
    MBDocumentDefinition definition = e.a().f("BVADangerousGoodsListDoc");
    MBDocument document = new MBDocument(definition);
    Cursor cursor;
    try
    {
      // A failing localized query is retried with "en", so the list falls back to English names
      // rather than showing nothing.
      cursor = querySubstances(language, sortType, searchText);
    }
    catch (SQLiteException ex)
    {
      // Fall back to the English names
      cursor = querySubstances("en", sortType, searchText);
    }
    Log.d("ADR", "Found " + cursor.getCount() + " substances");
    // On an empty result moveToFirst leaves the cursor after the last row, so the loop body never
    // runs and the document stays without DangerousGood entries.
    cursor.moveToFirst();
    while (!cursor.isAfterLast())
    {
      Substance substance = new Substance();
      substance.id = cursor.getLong(0);
      // Column positions follow the SELECT in querySubstances: 0 is id, 1 is unno and 2 is the
      // localized name.
      substance.unno = cursor.getInt(1);
      substance.name = cursor.getString(2);
      MBElement dangerousGood = document.g("DangerousGood");
      dangerousGood.a(String.valueOf(substance.id), "id", true);
      dangerousGood.a(substance.getUnNumber(), "unNumber", true);
      dangerousGood.a(substance.name, "name", true);
      cursor.moveToNext();
    }
    // The cursor is opened here, so it is also closed here before the document is returned.
    cursor.close();
    return document;
  }

  /**
   * Takes ownership of the cursor: it is read from the first row and closed at the end, so the
   * caller must not use it afterwards.
   */
  public void fillDocument(MBDocument document, Cursor cursor)
  {
    // Null source code means the cursor's columns are looked up by name; any other value expects
    // the fixed 39-column order read in the else branch.
    if (applicationSourceCode == null)
    {
      cursor.moveToFirst();
      while (!cursor.isAfterLast())
      {
        // Columns missing from the cursor are skipped, leaving the Substance field at whatever
        // value a new Substance holds, so a cursor with only some columns still works.
        List<String> columnNames = Arrays.asList(cursor.getColumnNames());
        Substance substance = new Substance();
        if (containsColumn(columnNames, columnId))
          substance.id = cursor.getLong(columnNames.indexOf(columnId));

        if (containsColumn(columnNames, columnType))
          substance.type = cursor.getInt(columnNames.indexOf(columnType));

        if (containsColumn(columnNames, columnUnno))
          substance.unno = cursor.getInt(columnNames.indexOf(columnUnno));

        if (containsColumn(columnNames, columnNameNl))
          substance.nameNl = cursor.getString(columnNames.indexOf(columnNameNl));

        if (containsColumn(columnNames, columnNameDe))
          substance.nameDe = cursor.getString(columnNames.indexOf(columnNameDe));

        if (containsColumn(columnNames, columnNameFr))
          substance.nameFr = cursor.getString(columnNames.indexOf(columnNameFr));

        if (containsColumn(columnNames, columnNameEn))
          substance.nameEn = cursor.getString(columnNames.indexOf(columnNameEn));

        if (containsColumn(columnNames, columnNameDk))
          substance.nameDk = cursor.getString(columnNames.indexOf(columnNameDk));

        if (containsColumn(columnNames, columnNameTr))
          substance.nameTr = cursor.getString(columnNames.indexOf(columnNameTr));

        if (containsColumn(columnNames, columnClass))
          substance.substanceClass = cursor.getString(columnNames.indexOf(columnClass));

        if (containsColumn(columnNames, columnClassification))
          substance.classification = cursor.getString(columnNames.indexOf(columnClassification));

        if (containsColumn(columnNames, columnPackagingGroup))
          substance.packagingGroup = cursor.getString(columnNames.indexOf(columnPackagingGroup));

        if (containsColumn(columnNames, columnQuantityLimited))
          substance.quantityLimited = cursor.getString(columnNames.indexOf(columnQuantityLimited));

        if (containsColumn(columnNames, columnQuantityExcepted))
          substance.quantityExcepted = cursor.getString(columnNames.indexOf(columnQuantityExcepted));

        if (containsColumn(columnNames, columnVehicleForTankCarriage))
          substance.vehicleForTankCarriage = cursor.getString(columnNames.indexOf(columnVehicleForTankCarriage));

        if (containsColumn(columnNames, columnTransportCategory))
          substance.transportCategory = cursor.getString(columnNames.indexOf(columnTransportCategory));

        if (containsColumn(columnNames, columnTunnelRestrictionCode))
          substance.tunnelRestrictionCode = cursor.getString(columnNames.indexOf(columnTunnelRestrictionCode));

        if (containsColumn(columnNames, columnHazardIdentificationNo))
          substance.hazardIdentificationNo = cursor.getString(columnNames.indexOf(columnHazardIdentificationNo));

        if (containsColumn(columnNames, columnTextOnBillNl))
          substance.textOnBillNl = cursor.getString(columnNames.indexOf(columnTextOnBillNl));

        if (containsColumn(columnNames, columnTextOnBillDe))
          substance.textOnBillDe = cursor.getString(columnNames.indexOf(columnTextOnBillDe));

        if (containsColumn(columnNames, columnTextOnBillFr))
          substance.textOnBillFr = cursor.getString(columnNames.indexOf(columnTextOnBillFr));

        if (containsColumn(columnNames, columnTextOnBillEn))
          substance.textOnBillEn = cursor.getString(columnNames.indexOf(columnTextOnBillEn));

        if (containsColumn(columnNames, columnTextOnBillDk))
          substance.textOnBillDk = cursor.getString(columnNames.indexOf(columnTextOnBillDk));

        if (containsColumn(columnNames, columnTextOnBillTr))
          substance.textOnBillTr = cursor.getString(columnNames.indexOf(columnTextOnBillTr));

        if (containsColumn(columnNames, columnTextOnBillProNl))
          substance.textOnBillProNl = cursor.getString(columnNames.indexOf(columnTextOnBillProNl));

        if (containsColumn(columnNames, columnTextOnBillProDe))
          substance.textOnBillProDe = cursor.getString(columnNames.indexOf(columnTextOnBillProDe));

        if (containsColumn(columnNames, columnTextOnBillProFr))
          substance.textOnBillProFr = cursor.getString(columnNames.indexOf(columnTextOnBillProFr));

        if (containsColumn(columnNames, columnTextOnBillProEn))
          substance.textOnBillProEn = cursor.getString(columnNames.indexOf(columnTextOnBillProEn));

        if (containsColumn(columnNames, columnTextOnBillProDk))
          substance.textOnBillProDk = cursor.getString(columnNames.indexOf(columnTextOnBillProDk));

        if (containsColumn(columnNames, columnTextOnBillProTr))
          substance.textOnBillProTr = cursor.getString(columnNames.indexOf(columnTextOnBillProTr));

        if (containsColumn(columnNames, columnTextOnBillProLabels))
          substance.textOnBillProLabels = cursor.getString(columnNames.indexOf(columnTextOnBillProLabels));

        if (containsColumn(columnNames, columnTransportNameNl))
          substance.transportNameNl = cursor.getString(columnNames.indexOf(columnTransportNameNl));

        if (containsColumn(columnNames, columnTransportNameDe))
          substance.transportNameDe = cursor.getString(columnNames.indexOf(columnTransportNameDe));

        if (containsColumn(columnNames, columnTransportNameFr))
          substance.transportNameFr = cursor.getString(columnNames.indexOf(columnTransportNameFr));

        if (containsColumn(columnNames, columnTransportNameEn))
          substance.transportNameEn = cursor.getString(columnNames.indexOf(columnTransportNameEn));

        if (containsColumn(columnNames, columnTransportNameDk))
          substance.transportNameDk = cursor.getString(columnNames.indexOf(columnTransportNameDk));

        if (containsColumn(columnNames, columnTransportNameTr))
          substance.transportNameTr = cursor.getString(columnNames.indexOf(columnTransportNameTr));


        // Every field is passed for each row whether or not its column was present, under keys
        // such as nameNL and textOnBillDE that differ from the database column names.
        MBElement dangerousGood = document.g("DangerousGood");

        dangerousGood.a(String.valueOf(substance.id), "id", true);
        dangerousGood.a(String.valueOf(substance.getUnNumber()), "unNumber", true);
        dangerousGood.a(String.valueOf(substance.type), "type", true);

        dangerousGood.a(substance.nameNl, "nameNL", true);
        dangerousGood.a(substance.nameDe, "nameDE", true);
        dangerousGood.a(substance.nameFr, "nameFR", true);
        dangerousGood.a(substance.nameEn, "nameEN", true);
        dangerousGood.a(substance.nameDk, "nameDK", true);
        dangerousGood.a(substance.nameTr, "nameTR", true);

        dangerousGood.a(substance.substanceClass, "class", true);
        dangerousGood.a(substance.classification, "classification", true);

        dangerousGood.a(substance.packagingGroup, "packagingGroup", true);

        dangerousGood.a(substance.quantityLimited, "quantityLimit", true);

        dangerousGood.a(substance.quantityExcepted, "quantityExcepted", true);

        dangerousGood.a(substance.vehicleForTankCarriage, "vehicleForTankCarriage", true);

        dangerousGood.a(substance.transportCategory, "transportCategory", true);

        dangerousGood.a(substance.tunnelRestrictionCode, "tunnelRestrictionCode", true);

        dangerousGood.a(substance.textOnBillNl, "textOnBillNL", true);
        dangerousGood.a(substance.textOnBillDe, "textOnBillDE", true);
        dangerousGood.a(substance.textOnBillFr, "textOnBillFR", true);
        dangerousGood.a(substance.textOnBillEn, "textOnBillEN", true);
        dangerousGood.a(substance.textOnBillDk, "textOnBillDK", true);
        dangerousGood.a(substance.textOnBillTr, "textOnBillTR", true);

        dangerousGood.a(substance.textOnBillProNl, "textOnBillProNL", true);
        dangerousGood.a(substance.textOnBillProDe, "textOnBillProDE", true);
        dangerousGood.a(substance.textOnBillProFr, "textOnBillProFR", true);
        dangerousGood.a(substance.textOnBillProEn, "textOnBillProEN", true);
        dangerousGood.a(substance.textOnBillProDk, "textOnBillProDK", true);
        dangerousGood.a(substance.textOnBillProTr, "textOnBillProTR", true);

        dangerousGood.a(substance.textOnBillProLabels, "textOnBillProLabels", true);

        dangerousGood.a(substance.transportNameNl, "transportNameNL", true);
        dangerousGood.a(substance.transportNameDe, "transportNameDE", true);
        dangerousGood.a(substance.transportNameFr, "transportNameFR", true);
        dangerousGood.a(substance.transportNameEn, "transportNameEN", true);
        dangerousGood.a(substance.transportNameDk, "transportNameDK", true);
        dangerousGood.a(substance.transportNameTr, "transportNameTR", true);

        // The hazard identification number is passed with a path rather than a plain key, and
        // addLabels and the provision calls below then add their content under the hazard label
        // and provision paths.
        dangerousGood.a(substance.hazardIdentificationNo, "/HazardIdentification[0]/@number");
        MBElement hazardLabels = (MBElement) dangerousGood.a("/HazardLabels[0]");
        // Labels and provisions are looked up by the substance id, so they require the id column
        // to be present in the cursor.
        addLabels(substance.id, hazardLabels);
        MBElement provisions = (MBElement) dangerousGood.a("/Provisions[0]");

        // Each call names the table to query, the element name to create and the provision name
        // whose items supply descriptions or PDFs; the last two differ in several calls.
        addProvisionRows(substance.id, "specialprovisions", "SpecialProvision", "SpecialProvisions", provisions);
        addProvisionRows(substance.id, "packaginginstructions", "PackagingInstruction", "PackagingInstrucions",
            provisions);
        addProvisionRows(substance.id, "specialpackingprovisions", "SpecialPackingProvision", "SpecialPackingProvisions",
            provisions);
        addProvisionRows(substance.id, "mixedpackingprovisions", "MixedPackingProvision", "MixedPackingProvisions",
            provisions);
        addProvisionRows(substance.id, "portabletankinstructions", "PortableTanksAndBulkContainersInstruction",
            "PortableTanksAndBulkContainersInstructions", provisions);
        addProvisionRows(substance.id, "portabletankspecialprovisions",
            "PortableTanksAndBulkContainersSpecialProvision", "PortableTanksAndBulkContainersSpecialProvisions",
            provisions);
        addProvisionRows(substance.id, "tankcodes", "ADRTankCode", "ADRTankTankCodes", provisions);
        addProvisionRows(substance.id, "adrtank_specialprovisions", "ADRTankSpecialProvision",
            "ADRTankSpecialProvisions", provisions);
        addProvisionRows(substance.id, "specialprovisionsforcarriagepackages", "SpecialProvisionsForCarriagePackage",
            "SpecialProvisionsForCarriagePackages", provisions);
        addProvisionRows(substance.id, "specialprovisionsforcarriagebulks", "SpecialProvisionsForCarriageBulk",
            "SpecialProvisionsForCarriageBulk", provisions);
        addProvisionRows(substance.id, "specialprovisionsforcarriagehandlings",
            "SpecialProvisionsForCarriageLoadingUnloadingAndHandling",
            "SpecialProvisionsForCarriageLoadingUnloadingAndHandling", provisions);
        addProvisionRows(substance.id, "specialprovisionsforcarriageoperations",
            "SpecialProvisionsForCarriageOperation", "SpecialProvisionsForCarriageOperation", provisions);
        // These three provisions take their item id from the substance row itself instead of a
        // separate table.
        addSingleProvision(substance.id, "VehicleForTankCarriage", substance.vehicleForTankCarriage, provisions);
        addSingleProvision(substance.id, "ClassificationCode", substance.classification, provisions);
        addSingleProvision(substance.id, "QuantitiesExcepted", substance.quantityExcepted, provisions);
        cursor.moveToNext();
      }
      // Closed in both branches, so the cursor can't be reused after fillDocument returns.
      cursor.close();
    }
    else
    {
      // Columns are read by position, so the cursor must supply id, type, unno, four names,
      // tableA, tableC and the rest in exactly this order, 39 columns in all.
      cursor.moveToFirst();
      while (!cursor.isAfterLast())
      {
        Substance substance = new Substance();
        substance.id = cursor.getLong(0);
        substance.type = cursor.getInt(1);
        substance.unno = cursor.getInt(2);
        substance.nameNl = cursor.getString(3);
        substance.nameDe = cursor.getString(4);
        substance.nameFr = cursor.getString(5);
        substance.nameEn = cursor.getString(6);
        // Integer flags are stored as booleans: any non-zero value counts as true.
        substance.tableA = cursor.getInt(7) != 0;
        substance.tableC = cursor.getInt(8) != 0;
        substance.substanceClass = cursor.getString(9);
        substance.classification = cursor.getString(10);
        substance.packagingGroup = cursor.getString(11);
        substance.numberOfBlueCones = cursor.getInt(12);
        substance.textOnBillNl = cursor.getString(13);
        substance.textOnBillDe = cursor.getString(14);
        substance.textOnBillFr = cursor.getString(15);
        substance.textOnBillEn = cursor.getString(16);
        substance.textOnBillProNl = cursor.getString(17);
        substance.textOnBillProDe = cursor.getString(18);
        substance.textOnBillProFr = cursor.getString(19);
        substance.textOnBillProEn = cursor.getString(20);
        substance.textOnBillProLabels = cursor.getString(21);
        substance.transportNameNl = cursor.getString(22);
        substance.transportNameDe = cursor.getString(23);
        substance.transportNameFr = cursor.getString(24);
        substance.transportNameEn = cursor.getString(25);
        substance.quantityLimited = cursor.getString(26);
        substance.quantityExcepted = cursor.getString(27);
        substance.typeOfTankVessel = cursor.getString(28);
        substance.cargoTankDesign = cursor.getString(29);
        substance.cargoTankType = cursor.getString(30);
        substance.openingPressure = cursor.getString(31);
        substance.maximumDegreeOfFilling = cursor.getString(32);
        substance.relativeDensity = cursor.getString(33);
        substance.typeOfSamplingDevice = cursor.getString(34);
        // Stored as the string "true" or "false" instead of the raw integer.
        substance.pumpRoomBelowDeckPermitted = String.valueOf(cursor.getInt(35) != 0);
        substance.temperatureClass = cursor.getString(36);
        substance.explosionGroup = cursor.getString(37);
        substance.antiExplosionProtectionRequired = cursor.getString(38);

        MBElement dangerousGood = document.g("DangerousGood");

        dangerousGood.a(String.valueOf(substance.id), "id", true);
        dangerousGood.a(String.valueOf(substance.getUnNumber()), "unNumber", true);
        dangerousGood.a(substance.tableA, "tableA");
        dangerousGood.a(substance.tableC, "tableC");
        dangerousGood.a(String.valueOf(substance.type), "type", true);

        dangerousGood.a(substance.nameNl, "nameNL", true);
        dangerousGood.a(substance.nameDe, "nameDE", true);
        dangerousGood.a(substance.nameFr, "nameFR", true);
        dangerousGood.a(substance.nameEn, "nameEN", true);

        dangerousGood.a(substance.substanceClass, "class", true);
        dangerousGood.a(substance.packagingGroup, "packagingGroup", true);
        dangerousGood.a(String.valueOf(substance.numberOfBlueCones), "numberOfBlueCones", true);

        dangerousGood.a(substance.textOnBillNl, "textOnBillNL", true);
        dangerousGood.a(substance.textOnBillDe, "textOnBillDE", true);
        dangerousGood.a(substance.textOnBillFr, "textOnBillFR", true);
        dangerousGood.a(substance.textOnBillEn, "textOnBillEN", true);

        dangerousGood.a(substance.textOnBillProNl, "textOnBillProNL", true);
        dangerousGood.a(substance.textOnBillProDe, "textOnBillProDE", true);
        dangerousGood.a(substance.textOnBillProFr, "textOnBillProFR", true);
        dangerousGood.a(substance.textOnBillProEn, "textOnBillProEN", true);

        dangerousGood.a(substance.textOnBillProLabels, "textOnBillProLabels", true);

        dangerousGood.a(substance.transportNameNl, "transportNameNL", true);
        dangerousGood.a(substance.transportNameDe, "transportNameDE", true);
        dangerousGood.a(substance.transportNameFr, "transportNameFR", true);
        dangerousGood.a(substance.transportNameEn, "transportNameEN", true);

        dangerousGood.a(substance.quantityLimited, "quantityLimited", true);
        dangerousGood.a(substance.quantityExcepted, "quantityExcepted", true);

        dangerousGood.a(substance.openingPressure, "openingPressure", true);
        dangerousGood.a(substance.maximumDegreeOfFilling, "maximumDegreeOfFilling", true);
        dangerousGood.a(substance.relativeDensity, "relativeDensity", true);
        dangerousGood.a(substance.pumpRoomBelowDeckPermitted, "pumpRoomBelowDeckPermitted", true);
        dangerousGood.a(substance.antiExplosionProtectionRequired, "antiExplosionProtectionRequired", true);

        dangerousGood.a(substance.hazardIdentificationNo, "/HazardIdentification[0]/@number");
        MBElement hazardLabels = (MBElement) dangerousGood.a("/HazardLabels[0]");
        addLabels(substance.id, hazardLabels);
        MBElement provisions = (MBElement) dangerousGood.a("/Provisions[0]");

        // These table names differ from the first branch, so each branch only works against the
        // schema it was written for.
        addProvisionRows(substance.id, "special_provisions", "SpecialProvisions", "SpecialProvisions", provisions);
        addProvisionRows(substance.id, "equipment_required", "EquipmentRequired", "EquipmentRequired", provisions);
        addProvisionRows(substance.id, "carriage_permitted", "CarriagePermitted", "CarriagePermitted", provisions);
        addProvisionRows(substance.id, "cargotankequipment", "CargoTankEquipment", "CargoTankEquipment", provisions);
        addProvisionRows(substance.id, "ventilation", "Ventilation", "Ventilation", provisions);
        addProvisionRows(substance.id, "specialprovisionsforcarriageloadingunloadingandhandling",
            "SpecialProvisionsForCarriageLoadingUnloadingAndHandling",
            "SpecialProvisionsForCarriageLoadingUnloadingAndHandling", provisions);

        // Remarks depend on the table the substance belongs to
        String remarksProvisionName = null;
        // tableA is checked first, so a substance flagged in both tables gets only the table A
        // remarks; one in neither table gets no Remarks entry at all.
        if (substance.tableA)
        {
          remarksProvisionName = "RemarksTableA";
        }
        else if (substance.tableC)
        {
          remarksProvisionName = "RemarksTableC";
        }
        if (remarksProvisionName != null)
        {
          addProvisionRows(substance.id, "remarks", "Remarks", remarksProvisionName, provisions);
        }

        // As in the first branch, these item ids come from the substance's own columns rather than
        // from provision tables.
        addSingleProvision(substance.id, "TypeOfTankVessel", substance.typeOfTankVessel, provisions);
        addSingleProvision(substance.id, "CargoTankDesign", substance.cargoTankDesign, provisions);
        addSingleProvision(substance.id, "CargoTankType", substance.cargoTankType, provisions);
        addSingleProvision(substance.id, "ClassificationCode", substance.classification, provisions);
        addSingleProvision(substance.id, "TypeOfSamplingDevice", substance.typeOfSamplingDevice, provisions);
        addSingleProvision(substance.id, "TemperatureClass", substance.temperatureClass, provisions);
        addSingleProvision(substance.id, "ExplosionGroup", substance.explosionGroup, provisions);
        Log.d("ADN", "Creating QuantitiesExcepted element " + substance.quantityExcepted);
        // A blank quantityExcepted still creates the element, marked empty by addSingleProvision.
        addSingleProvision(substance.id, "QuantitiesExcepted", substance.quantityExcepted, provisions);
        cursor.moveToNext();
      }
      cursor.close();
    }
  }

  /**
   * Fetched once and cached, since addSingleProvision and addProvisionRows call this for every
   * provision of every substance.
   */
  private MBDocument getProvisionsDocument()
  {
    if (provisionsDocument == null)
      provisionsDocument = a_2.a().a("Provisions");

    return provisionsDocument;
  }

  /**
   * Uses the application's language setting, not the language passed to buildDocument.
   */
  private static String getLanguageCode()
  {
    return LanguageHelper.getLanguageCode(LanguageType.APPLICATION);
  }

  /**
   * Adds one Label entry for each row in labels whose label id matches an entry with a non-blank
   * filename in the Labels data.
   */
  private void addLabels(long id, MBElement labels)
  {
    // Obtained once per substance before the loop, so the matching below walks this same list for
    // every label row.
    List<MBElement> labelsFromXml = a_2.a().a("Labels").j("Label");
    String language = getLanguageCode();

    // Fill in labels
    Cursor cursor = database.rawQuery("SELECT * FROM labels WHERE substance_id=?",
        new String[] { String.valueOf(id) });
    // A substance with no label rows is flagged isEmpty so the view can tell "no labels" from
    // labels that failed to load.
    int count = cursor.getCount();
    Log.d("ADR", "Found " + count + " labels for substance id " + id);
    labels.a(count <= 0, "isEmpty");
    cursor.moveToFirst();
    while (!cursor.isAfterLast())
    {
      // Column 1 of SELECT * is taken as the label id; rows with a blank id are skipped.
      String labelId = cursor.getString(1);
      if (StringUtil.isNotBlank(labelId))
      {
        String filename = null;
        String name = null;
        String description = null;
        String xmlLabel = null;

        for (MBElement labelFromXml : labelsFromXml)
        {

          // Holds the last compared model number; after a break it is the matching one, which is
          // then passed as modelNumber.
          xmlLabel = (String) labelFromXml.a("/ModelNumber[0]/@text()");

          if (labelId.equals(xmlLabel))
          {
            // Found label in xml
            filename = (String) labelFromXml.a("/Filename[0]/@text()");
            // This lookup only probes whether the language path exists; if it throws, the reads
            // below switch to "EN".
            try
            {
              labelFromXml.a("/Name[0]/" + language + "[0]/@text()");
            }
            catch (Exception e)
            {
              language = "EN";
            }
            name = (String) labelFromXml.a("/Name[0]/" + language + "[0]/@text()");
            description = (String) labelFromXml.a("/Description[0]/" + language + "[0]/@text()");

            break;
          }
        }

        if (StringUtil.isNotBlank(filename))
        {
          // The text from the last dot onward is removed and the rest lowercased, so "Label.PNG"
          // becomes "label".
          int extensionIndex = filename.lastIndexOf('.');
          filename = filename.substring(0, extensionIndex);
          MBElement labelElement = labels.g("Label");
          labelElement.a(xmlLabel, "modelNumber", true);
          labelElement.a(filename.toLowerCase(), "filename", true);
          labelElement.g("Name").a(name, "text()", true);
          labelElement.g("Description").a(description, "text()", true);
        }
      }
      cursor.moveToNext();
    }
    cursor.close();
  }

  /**
   * Adds one element named after the provision, using itemId from the substance row to pick a
   * matching item and attach its description or PDF in the application language.
   */
  @SuppressWarnings("unchecked")
  private void addSingleProvision(long id, String name, String itemId, MBElement parent)
  {
    MBDocument provisions = getProvisionsDocument();

    // Provision items are selected by the name attribute, so name must match a Provision entry in
    // the provisions document.
    List<MBElement> items = (List<MBElement>) provisions.a("/Provision[name='" + name + "']/Item");
    // A provision with no item list is skipped without any element, unlike the empty case below.
    if (items == null)
    {
      Log.d("ADR", "Skipping single provision " + name + " for substance id " + id);
      return;
    }

    MBElement provisionElement = parent.g(name);
    // Marked empty first so that every early return below leaves a correctly flagged element.
    provisionElement.a(true, "isEmpty");
    // Nothing is added when the catalog has no items or the substance has no value for this
    // provision.
    if (items.isEmpty() || !StringUtil.isNotBlank(itemId))
      return;
    // The flag depends only on itemId being non-blank; id, type and content are added only if an
    // item with that id is found.
    provisionElement.a(false, "isEmpty");
    MBElement foundItem = null;
    // The first item whose id equals itemId wins; the comparison is case-sensitive.
    for (MBElement item : items)
    {
      if (item.b("id").equals(itemId))
      {
        foundItem = item;
        break;
      }
    }

    if (foundItem != null)
    {
      provisionElement.a(itemId, "id", true);

      String type = foundItem.b("type");
      provisionElement.a(type, "type", true);

      // The code is upper-cased here before it becomes part of the lookup path.
      String language = getLanguageCode().toUpperCase();
      // Type "XML" reads a Description text; every other type, not only PDF, reads the PDF path.
      if ("XML".equals(type))
      {
        try
        {
          foundItem.a("/Description[0]/" + language + "[0]/@text()");
        }
        catch (Exception e)
        {
          language = "EN";
        }

        String description = (String) foundItem.a("/Description[0]/" + language + "[0]/@text()");
        provisionElement.g("Description").a(description, "text()", true);
      }
      else
      {
        try
        {
          foundItem.a("/PDF[0]/" + language + "[0]/@text()");
        }
        catch (Exception e)
        {
          language = "EN";
        }
        String pdf = (String) foundItem.a("/PDF[0]/" + language + "[0]/@text()");
        provisionElement.g("PDF").a(pdf, "text()", true);
      }
    }
  }

  /**
   * Queries tableName for the substance's rows and adds one elementName entry per row whose item
   * id matches an item of the named provision, or a single empty entry when there are no rows.
   */
  @SuppressWarnings("unchecked")
  private void addProvisionRows(long id, String tableName, String elementName, String provisionName, MBElement parent)
  {
    MBDocument provisions = getProvisionsDocument();

    // The item list comes from provisionName, while the output elements are named elementName.
    List<MBElement> items = (List<MBElement>) provisions
        .a("/Provision[name='" + provisionName + "']/Item");
    String language = getLanguageCode();

    Cursor cursor = null;
    try{
      // The table name is concatenated into the SQL, so it must be one of the fixed names passed
      // in by fillDocument.
      cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE substance_id=?",
          new String[]{String.valueOf(id)});
    } catch(SQLiteException e){
      // A missing table only logs and returns, so no empty element is added for that provision.
      Log.d("ADR", "Skipping provision " + provisionName + " for substance id " + id);
      return;
    }
    int count = cursor.getCount();
    Log.d("ADR", "Found " + count + " " + provisionName + " for substance id " + id);
    // Example: a substance with no rows in tankcodes gets one ADRTankCode entry flagged isEmpty,
    // so the view can still show the section as empty.
    if (count == 0)
    {
      // Make sure if a provision is not defined, it is listed as empty in the document
      MBElement emptyProvision = parent.g(elementName);
      emptyProvision.a(true, "isEmpty");
    }
    cursor.moveToFirst();
    while (!cursor.isAfterLast())
    {
      // As in addLabels, column 1 of SELECT * holds the item id.
      String itemId = cursor.getString(1);
      if (StringUtil.isNotBlank(itemId))
      {
        String description = null;
        String pdf = null;
        String type = null;
        String xmlId = null;

        // Stops at the first item whose id matches; xmlId is passed to the element as the id of
        // that item.
        for (MBElement item : items)
        {
          xmlId = item.b("id");

          if (itemId.equals(xmlId))
          {
            type = item.b("type");
            // Only "XML" and "PDF" load content; any other type still creates the element, with
            // neither a Description nor a PDF.
            if (type.equals("XML"))
            {
              try
              {
                description = (String) item.a("/Description[0]/" + language
                        + "[0]/@text()");
              }
              catch (Exception e)
              {
                language = "EN";
              }

              description = (String) item.a("/Description[0]/" + language
                      + "[0]/@text()");
            }
            else if (type.equals("PDF"))
            {
              try
              {
                pdf = (String) item.a("/PDF[0]/" + language + "[0]/@text()");
              }
              catch (Exception e)
              {
                language = "EN";
              }

              pdf = (String) item.a("/PDF[0]/" + language + "[0]/@text()");
            }
            break;
          }
        }

        // A row whose id matches no item leaves type null and adds nothing, so a provision whose
        // rows all fail to match gets no element at all.
        if (StringUtil.isNotBlank(type))
        {
          // Each matching row creates its own element, so several rows give several entries with
          // the same element name.
          MBElement provision = parent.g(elementName);
          provision.a(false, "isEmpty");
          provision.a(xmlId, "id", true);
          provision.a(type, "type", true);
          if (description != null)
          {
            MBElement descriptionElement = provision.g("Description");
            descriptionElement.a(description, "text()", true);
          }

          if (pdf != null)
          {
            MBElement pdfElement = provision.g("PDF");
            pdfElement.a(pdf, "text()", true);
          }

        }
      }
      cursor.moveToNext();
    }
    // The cursor is opened in this method, so it is also closed here once all rows are processed.
    cursor.close();
  }
}
