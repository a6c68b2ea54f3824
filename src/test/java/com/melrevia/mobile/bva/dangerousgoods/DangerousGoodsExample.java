package com.melrevia.mobile.bva.dangerousgoods;

import com.melrevia.mobile.bva.util.LanguageType;
import com.melrevia.mobile.mobbl.core.model.MBDocument;
import com.melrevia.mobile.mobbl.core.services.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the app's callers on the shipped data and prints each document that comes
 * back. Run alone with: mvn -q test -Dtest=DangerousGoodsExample
 */
@RunWith(RobolectricTestRunner.class)
public class DangerousGoodsExample
{
  @Test
  public void run()
  {
    DangerousGoodsDatabase database = DangerousGoodsDatabase.getInstance();
    System.out.println("Search \"mo\":\n" + database.buildDocument(LanguageType.APPLICATION, SortOption.NAME, "mo"));
    System.out.println("By UN number:\n" + database.buildDocument(LanguageType.APPLICATION, SortOption.UN_NUMBER, ""));
    System.out.println("ADR detail:\n" + detail(database, 1));
    DangerousGoodsDatabase.applicationSourceCode = "A";
    System.out.println("ADN detail:\n" + detail(database, 1));
    DangerousGoodsDatabase.reload();
  }

  /** The detail of one substance, as the app's detail screen asks for it. */
  static MBDocument detail(DangerousGoodsDatabase database, long id)
  {
    MBDocument document = new MBDocument(e.a().f("BVADangerousGoodsDetailDoc"));
    database.fillDocument(document,
        database.database.rawQuery("SELECT * FROM substances WHERE id=?", new String[] { String.valueOf(id) }));
    return document;
  }
}
