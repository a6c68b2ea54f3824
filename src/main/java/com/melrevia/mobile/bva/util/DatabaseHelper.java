package com.melrevia.mobile.bva.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The substances database ships as an asset; this helper copies it to the app's database path.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
  private static final String DATABASE_NAME = "dangerousgoods.db";

  private final Context       context;

  public String               databasePath;

  public DatabaseHelper(Context context)
  {
    super(context, DATABASE_NAME, null, 1);
    this.context = context;
    databasePath = context.getDatabasePath(DATABASE_NAME).getPath();
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // The tables come with the copied asset
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // A new database replaces the file as a whole
  }

  public boolean databaseExists()
  {
    return new File(databasePath).exists();
  }

  /** Copies the database asset over databasePath. */
  public void copyDatabase()
  {
    try (InputStream in = context.getAssets().open(DATABASE_NAME);
        OutputStream out = new FileOutputStream(databasePath))
    {
      in.transferTo(out);
    }
    catch (IOException ex)
    {
      throw new IllegalStateException("Can't copy the database to " + databasePath, ex);
    }
  }
}
