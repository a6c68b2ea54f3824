/*
 * Robolectric tests of DangerousGoodsDatabase on the shipped asset database: copying and opening,
 * reload replacing a changed file, list documents filtered and sorted, ADR and ADN detail layouts,
 * and language fallback. The tests share the static singleton and the static
 * applicationSourceCode, both reset before each test, and the default Locale, restored after it.
 * ownDatabase swaps in a hand-built database file, names and attributes collect attribute values
 * from a document, logged checks the Robolectric log, and detail documents come from
 * DangerousGoodsExample.detail.
 */
package com.melrevia.mobile.bva.dangerousgoods;

import static com.melrevia.mobile.bva.dangerousgoods.DangerousGoodsExample.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.melrevia.mobile.bva.util.LanguageType;
import com.melrevia.mobile.mobbl.core.model.MBDocument;
import com.melrevia.mobile.mobbl.core.model.MBElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DangerousGoodsDatabaseTest
{
  /**
   * JUnit creates a new instance for each test, so this holds the locale from before that test;
   * restoreLocale puts it back, so the nl, de and Italian defaults set in one test do not leak
   * into later ones.
   */
  private final Locale locale = Locale.getDefault();

  /** Each test gets new app folders, so the singleton of an earlier test is dropped. */
  @Before
  public void dropInstance() throws Exception
  {
    Field instance = DangerousGoodsDatabase.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    // The source code is static as well; without this reset an "A" or "C" from one test would keep
    // filtering the next one.
    DangerousGoodsDatabase.applicationSourceCode = null;
  }

  @After
  public void restoreLocale()
  {
    Locale.setDefault(locale);
  }

  @Test
  public void getInstanceCopiesOpensAndReadsVersionAndSourceCode()
  {
    File file = RuntimeEnvironment.getApplication().getDatabasePath("dangerousgoods.db");
    // The file must be absent first, so the assertion that follows proves that getInstance copied
    // the asset.
    assertFalse(file.exists());
    DangerousGoodsDatabase.applicationSourceCode = "A";

    DangerousGoodsDatabase database = DangerousGoodsDatabase.getInstance();

    assertTrue(file.exists());
    assertTrue(database.database.isOpen() && database.database.isReadOnly());
    assertTrue(logged("Opened database version: 2025-1"));
    // getInstance clears the source code that was set before it.
    assertNull(DangerousGoodsDatabase.applicationSourceCode);

    SQLiteDatabase first = database.database;
    DangerousGoodsDatabase.getInstance();
    // A second getInstance call closes the connection the first one opened, so callers must not
    // hold on to database.database across calls.
    assertFalse(first.isOpen());
  }

  @Test
  public void reloadReplacesChangedFileWithAsset()
  {
    // Version 'old' with an empty, three-column substances table; the list is empty, which shows
    // that getInstance keeps an existing file instead of copying over it.
    ownDatabase("CREATE TABLE version (xmlHash TEXT)", "INSERT INTO version VALUES ('old')",
        "CREATE TABLE substances (id INTEGER, unno INTEGER, name_en TEXT)");
    assertEquals(0, names(DangerousGoodsDatabase.getInstance(), "").size());

    DangerousGoodsDatabase.reload();

    // Both the old and the new version are logged around the replacement; afterwards the asset's
    // three substances are back.
    assertTrue(logged("Replacing database with version: old"));
    assertTrue(logged("Replaced database with version: 2025-1"));
    assertEquals(3, names(DangerousGoodsDatabase.getInstance(), "").size());
  }

  @Test
  public void buildDocumentGivesIdUnNumberAndNameOfMatches()
  {
    MBDocument document = DangerousGoodsDatabase.getInstance().buildDocument(LanguageType.APPLICATION,
        SortOption.NAME, "mo");

    List<MBElement> goods = document.j("DangerousGood");
    // The search ignores case and matches anywhere in the name: "mo" hits "Ammonia" and "Motor
    // spirit" but not "Acetone".
    assertEquals(2, goods.size());
    assertEquals("3", goods.get(0).b("id"));
    assertEquals("1005", goods.get(0).b("unNumber"));
    assertEquals("Ammonia, anhydrous", goods.get(0).b("name"));
    assertEquals("Motor spirit", goods.get(1).b("name"));
  }

  @Test
  public void buildDocumentFiltersOnSearchAndTable()
  {
    DangerousGoodsDatabase database = DangerousGoodsDatabase.getInstance();
    // White space only and null both count as no search. "A" keeps rows of table A and "C" rows of
    // table C, and a search text narrows that further: "mo" with "A" leaves only Motor spirit.
    assertEquals(List.of("Acetone", "Ammonia, anhydrous", "Motor spirit"), names(database, "  "));
    DangerousGoodsDatabase.applicationSourceCode = "A";
    assertEquals(List.of("Acetone", "Motor spirit"), names(database, null));
    assertEquals(List.of("Motor spirit"), names(database, "mo"));
    DangerousGoodsDatabase.applicationSourceCode = "C";
    assertEquals(List.of("Ammonia, anhydrous", "Motor spirit"), names(database, ""));
  }

  @Test
  public void buildDocumentSortsByNameOrUnNumber()
  {
    DangerousGoodsDatabase database = DangerousGoodsDatabase.getInstance();
    // By name the order is Acetone 1090, Ammonia 1005, Motor spirit 1203; by UN number the same
    // rows run 1005, 1090, 1203.
    assertEquals(List.of("1090", "1005", "1203"),
        attributes(database.buildDocument(LanguageType.APPLICATION, SortOption.NAME, null), "DangerousGood", "unNumber"));
    assertEquals(List.of("1005", "1090", "1203"),
        attributes(database.buildDocument(LanguageType.APPLICATION, SortOption.UN_NUMBER, null), "DangerousGood", "unNumber"));
  }

  @Test
  public void adrLayoutFillsFieldsHazardLabelsAndProvisions()
  {
    // With no source code set, the detail uses the ADR layout; id 1 is Motor spirit.
    MBElement good = (MBElement) detail(DangerousGoodsDatabase.getInstance(), 1).a("DangerousGood[0]");

    assertEquals("1203", good.b("unNumber"));
    assertEquals("Motor spirit", good.b("nameEN"));
    assertEquals("D/E", good.b("tunnelRestrictionCode"));
    assertEquals("33", good.a("HazardIdentification[0]/@number"));
    assertEquals("false", good.a("HazardLabels[0]/@isEmpty"));
    // The label filename is "label_" followed by the label's model number.
    assertEquals("label_3", good.a("HazardLabels[0]/Label[0]/@filename"));
    assertEquals("Flammable liquids", good.a("HazardLabels[0]/Label[0]/Name[0]/@text()"));
    MBElement provisions = (MBElement) good.a("Provisions[0]");
    assertEquals(List.of("243", "664"), attributes(provisions, "SpecialProvision", "id"));
    assertEquals("p001_en.pdf", provisions.a("PackagingInstruction[0]/PDF[0]/@text()"));
    // A provision with no content is still present, marked isEmpty "true".
    assertEquals("true", provisions.a("SpecialPackingProvision[0]/@isEmpty"));
    assertEquals(1, ((MBElement) provisions.a("VehicleForTankCarriage[0]")).j("PDF").size());
    assertEquals("fl_en.pdf", provisions.a("VehicleForTankCarriage[0]/PDF[0]/@text()"));
    assertEquals(1, ((MBElement) provisions.a("ClassificationCode[0]")).j("Description").size());
  }

  @Test
  public void adnLayoutFillsPositionalFieldsRemarksAndSingleProvisions()
  {
    DangerousGoodsDatabase database = DangerousGoodsDatabase.getInstance();
    // Source code "A" switches the detail to the ADN layout with the table-A fields.
    DangerousGoodsDatabase.applicationSourceCode = "A";
    MBElement good = (MBElement) detail(database, 1).a("DangerousGood[0]");

    assertEquals("true", good.b("tableA"));
    assertEquals("1", good.b("numberOfBlueCones"));
    assertEquals("1 L", good.b("quantityLimited"));
    assertEquals("true", good.b("pumpRoomBelowDeckPermitted"));
    assertEquals("yes", good.b("antiExplosionProtectionRequired"));
    MBElement provisions = (MBElement) good.a("Provisions[0]");
    assertEquals("Table A remark: keep away from heat.", provisions.a("Remarks[0]/Description[0]/@text()"));
    assertEquals(List.of("PP", "EX"), attributes(provisions, "EquipmentRequired", "id"));
    assertEquals("N", provisions.a("TypeOfTankVessel[0]/@id"));
    assertEquals(1, ((MBElement) provisions.a("TypeOfTankVessel[0]")).j("Description").size());
    assertEquals("Tank vessel for liquids.", provisions.a("TypeOfTankVessel[0]/Description[0]/@text()"));
  }

  @Test
  public void adnLayoutTableCRemarksAndBlankSingleProvisions()
  {
    DangerousGoodsDatabase database = DangerousGoodsDatabase.getInstance();
    DangerousGoodsDatabase.applicationSourceCode = "C";

    // With "C", substance 3 gets remark 31, and substance 2's blank tank-vessel type becomes an
    // empty element with no id.
    assertEquals("31", detail(database, 3).a("DangerousGood[0]/Provisions[0]/Remarks[0]/@id"));
    MBElement vessel = (MBElement) detail(database, 2).a("DangerousGood[0]/Provisions[0]/TypeOfTankVessel[0]");
    assertEquals("true", vessel.b("isEmpty"));
    assertNull(vessel.b("id"));
  }

  @Test
  public void languagesWithoutColumnOrTextFallBackToEnglish()
  {
    DangerousGoodsDatabase database = DangerousGoodsDatabase.getInstance();
    Locale.setDefault(new Locale("nl"));
    // Dutch has its own column and text, so both the list and the provision come in Dutch.
    assertEquals("Aceton", names(database, "").get(0));
    assertEquals("Benzine voor motoren met vonkontsteking valt onder deze post.",
        detail(database, 1).a("DangerousGood[0]/Provisions[0]/SpecialProvision[0]/Description[0]/@text()"));

    Locale.setDefault(new Locale("de"));
    MBElement good = (MBElement) detail(database, 1).a("DangerousGood[0]");
    // German rows here lack these texts, so the label name, the PDF and the single classification
    // description fall back to English.
    assertEquals("Flammable liquids", good.a("HazardLabels[0]/Label[0]/Name[0]/@text()"));
    assertEquals("p001_en.pdf", good.a("Provisions[0]/PackagingInstruction[0]/PDF[0]/@text()"));
    MBElement classification = (MBElement) good.a("Provisions[0]/ClassificationCode[0]");
    assertEquals(1, classification.j("Description").size());
    assertEquals("Flammable liquid, flash-point up to 60 °C.", classification.a("Description[0]/@text()"));

    Locale.setDefault(Locale.ITALIAN);
    // Italian has no column at all, so the English name "Acetone" is used.
    assertEquals("Acetone", names(database, "").get(0));
  }

  @Test
  public void versionIsUnknownWithoutVersionTable()
  {
    ownDatabase("CREATE TABLE substances (id INTEGER)");
    // Without a version table the version is logged as "unknown" and nothing fails.
    assertTrue(logged("Opened database version: unknown"));
  }

  @Test
  public void ownRowsGiveLabelsAndProvisionTablesAsFound()
  {
    // Of labels '2.3' and '99' only 2.3 comes through. The empty specialprovisions table still
    // gives one empty SpecialProvision, while the packaging instruction table, which does not
    // exist, gives no element at all.
    ownDatabase("CREATE TABLE substances (id INTEGER, unno INTEGER)", "INSERT INTO substances VALUES (7, 1005)",
        "CREATE TABLE labels (substance_id INTEGER, modelnumber TEXT)",
        "INSERT INTO labels VALUES (7, '2.3'), (7, '99')",
        "CREATE TABLE specialprovisions (substance_id INTEGER, provision_id TEXT)");

    MBElement good = (MBElement) detail(DangerousGoodsDatabase.getInstance(), 7).a("DangerousGood[0]");

    List<MBElement> labels = good.j("HazardLabels").get(0).j("Label");
    assertEquals(1, labels.size());
    assertEquals("label_2.3", labels.get(0).b("filename"));
    MBElement provisions = (MBElement) good.a("Provisions[0]");
    assertEquals(1, provisions.j("SpecialProvision").size());
    assertEquals("true", provisions.a("SpecialProvision[0]/@isEmpty"));
    assertEquals(0, provisions.j("PackagingInstruction").size());
  }

  /** Writes a small database of its own at the app's database path and opens it. */
  private static void ownDatabase(String... statements)
  {
    // The first getInstance is only there for dbHelper.databasePath; the last one reopens on the
    // hand-built file, which is kept because it exists.
    DangerousGoodsDatabase database = DangerousGoodsDatabase.getInstance();
    new File(database.dbHelper.databasePath).delete();
    SQLiteDatabase own = SQLiteDatabase.openOrCreateDatabase(database.dbHelper.databasePath, null);
    for (String statement : statements)
      own.execSQL(statement);
    own.close();
    DangerousGoodsDatabase.getInstance();
  }

  private static List<String> names(DangerousGoodsDatabase database, String searchText)
  {
    // Sort option 0 is no option, so the list comes in name order.
    return attributes(database.buildDocument(LanguageType.APPLICATION, 0, searchText), "DangerousGood", "name");
  }

  private static List<String> attributes(MBElement element, String childName, String attribute)
  {
    List<String> values = new ArrayList<String>();
    for (MBElement child : element.j(childName))
      values.add(child.b(attribute));
    return values;
  }

  private static boolean logged(String message)
  {
    // Only the "ADR" tag is searched, and the message must match exactly.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADR"))
    {
      if (item.msg.equals(message))
        return true;
    }
    return false;
  }
}
