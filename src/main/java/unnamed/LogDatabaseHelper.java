/*
 * Opens a caller-named SQLite database at schema version 1 with one logdatas table, storing an id,
 * an added time, an action and log text per row.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixderex.mp3.android.utils.MyLogger;

public final class LogDatabaseHelper extends SQLiteOpenHelper
{
  private static final MyLogger logger = MyLogger.getLogger("LogController");

  public LogDatabaseHelper(Context context, String name)
  {
    super(context, name, null, 1);
  }

  private static void createTables(SQLiteDatabase db)
  {
    try
    {
      // IF NOT EXISTS makes this do nothing when the table is already there, so it also works
      // after the drop in onUpgrade.
      db.execSQL("CREATE TABLE IF NOT EXISTS logdatas( _id INTEGER PRIMARY KEY, added_time INTEGER, action TEXT, log_data TEXT);");
      return;
    }
    catch (SQLException e)
    {
      logger.d("++++couldn't create table in downloads database");
      // Rethrown after logging so that opening the database fails instead of going on without the
      // table.
      throw e;
    }
  }

  @Override
  public final void onCreate(SQLiteDatabase db)
  {
    logger.d("+++DatabaseHelper create new database!!!");
    createTables(db);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    logger.d("+++updateDatabase,fromVersion:" + oldVersion + ",toVersion:" + newVersion);
    try
    {
      // Any upgrade discards every stored log row, and the table is rebuilt empty below.
      db.execSQL("DROP TABLE IF EXISTS logdatas");
    }
    catch (SQLException e)
    {
      logger.d("++++ouldn't drop table in downloads database");
      throw e;
    }
    createTables(db);
  }
}
