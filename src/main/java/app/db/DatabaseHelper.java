/*
 * Opens one process-wide SQLite database that holds three all-VARCHAR tables with no keys, and
 * offers raw queries, an existence check, delete-all and single-statement execution. query leaves
 * the database open for the cursor it returns, while execute closes the database after each
 * statement. The database field is shared by both and reassigned on every call through
 * getWritableDatabase.
 */
package app.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.GlobalContext;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static DatabaseHelper instance = null;
    /**
     * Reassigned by each query and execute call; after execute closes it, the next call reopens it
     * through getWritableDatabase.
     */
    private SQLiteDatabase database;
    private Context context = null;
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context)
    {
        super(context, "vdcs_1.4.2.db", null, DATABASE_VERSION);
        this.context = context;
        AppPreferences.init(context);
    }

    public static synchronized DatabaseHelper getInstance(Context context)
    {
        // The first caller's context is kept for the life of the process; contexts passed later
        // are ignored.
        if (instance == null) instance = new DatabaseHelper(context);
        return instance;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // /////////// TEXT QUERIES /////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////

    public boolean exists(String table, String field, String value)
    {
        // table and field are concatenated into the SQL, so they must be plain identifiers; only
        // value is bound. COUNT(*) always yields one row, so the cursor comes back on it and
        // getInt(0) reads the count, e.g. 2 matches give true.
        String query = "Select COUNT(*) from " + table + " where " + field + " = ?;";
        Cursor cursor = instance.query(query, new String[] {String.valueOf(value)});
        boolean found = cursor != null && cursor.getInt(0) > 0;
        if (cursor != null)
            cursor.close();
        return found;
    }

    public Cursor query(String sq)
    {
        return query(sq, null);
    }

    // returns the cursor moved to its first row, or null when there are no rows; the database
    // stays open for the cursor, which the caller closes
    public Cursor query(String sq, String[] args)
    {
        this.database = this.getWritableDatabase();
        Cursor cursor = this.database.rawQuery(sq, args);
        if (cursor != null && cursor.moveToFirst())
        {
            return cursor;
        }
        if (cursor != null)
            cursor.close();
        return null;
    }

    /**
     * The stored context must be an Activity, or the cast throws ClassCastException.
     */
    public void showMessage(final String msg)
    {
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                GlobalContext.showToast(msg);
            }
        });
    }

    public boolean clearTable(String table)
    {
        // The table name is concatenated rather than bound; returns execute's result.
        return instance.execute("DELETE FROM " + table);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // No primary key or unique constraint is declared, so repeated inserts add duplicate rows
        // rather than failing.
        String sq = "CREATE TABLE IF NOT EXISTS tbl_culture" + "(cId VARCHAR,cCode VARCHAR,cName VARCHAR,cDesc VARCHAR);";
        db.execSQL(sq);

        sq = "CREATE TABLE IF NOT EXISTS tbl_culture_text" + "(cId VARCHAR,cCode VARCHAR,cKey VARCHAR,cValue VARCHAR);";
        db.execSQL(sq);

        sq = "CREATE TABLE IF NOT EXISTS tbl_society" + "(SocietyId VARCHAR,MandliName VARCHAR,Mandlicode VARCHAR,MilkType VARCHAR);";
        db.execSQL(sq);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        // Foreign key enforcement is switched on only for writable connections.
        if (!db.isReadOnly())
        {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i("@DB", "old:" + oldVersion + " new: " + newVersion);
        AppPreferences.init(context);
        // Stored preferences are wiped, while tables are created only if missing, so existing rows
        // are kept.
        AppPreferences.clear();

        String sq = "CREATE TABLE IF NOT EXISTS tbl_culture" + "(cId VARCHAR,cCode VARCHAR,cName VARCHAR,cDesc VARCHAR);";
        db.execSQL(sq);

        sq = "CREATE TABLE IF NOT EXISTS tbl_culture_text" + "(cId VARCHAR,cCode VARCHAR,cKey VARCHAR,cValue VARCHAR);";
        db.execSQL(sq);

        sq = "CREATE TABLE IF NOT EXISTS tbl_society" + "(SocietyId VARCHAR,MandliName VARCHAR,Mandlicode VARCHAR,MilkType VARCHAR);";
        db.execSQL(sq);
    }

    public boolean execute(String query)
    {
        this.database = this.getWritableDatabase();
        boolean flag;

        try
        {
            this.database.execSQL(query);
            flag = true;
        }
        catch (Exception e)
        {
            flag = false;
            // Constraint errors are recognised by SQLite's message text and shown as toasts; any
            // other failure only returns false.
            if (e.toString().contains("UNIQUE constraint failed"))
            {
                showMessage("Record already exist");
            }
            else if (e.toString().contains("FOREIGN KEY constraint failed"))
            {
                showMessage("Record mapped with another entry");
            }
        }
        finally
        {
            this.database.close();
        }
        return flag;
    }
}
