/*
 * Stores and reads culture, culture-text and society rows through one shared DatabaseHelper, held
 * by a process-wide singleton. Each write compiles one parameterised statement, binds every list
 * item and commits all rows in a single transaction, so one failing row rolls back the batch and
 * the method returns false. The database is closed at the end of each batch. Reads go through
 * helper.query, which returns a cursor already on its first row, or null when nothing matches.
 * saveCultures splits its list with an existence check on cId and sends rows to the insert or
 * update path.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.event.Society;
import app.core.data.model.Culture;
import app.core.data.model.CultureText;

import com.renvenix.vdcs.utils.GlobalContext;

import java.util.ArrayList;

public class DataRepository
{

    /**
     * Created by the first getInstance call; the context passed then is the one DatabaseHelper
     * keeps.
     */
    private static DataRepository instance = null;
    /**
     * Holds the SQL of the latest read; each read sets it and then passes it to helper.query.
     */
    private String lastQuery = "";

    private DatabaseHelper helper;

    private DataRepository(Context context)
    {
        helper = DatabaseHelper.getInstance(context);
    }

    public static synchronized DataRepository getInstance(Context context)
    {
        if (instance == null) createInstance(context);
        return instance;
    }

    private static void createInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DataRepository(context);
        }
    }

    /**
     * Returns true for an empty list without opening the database, and false for null. Ids are
     * bound as text, e.g. id 7 as "7", to match the VARCHAR cId column and the string saveCultures
     * passes to exists.
     */
    private boolean insertCultures(ArrayList<Culture> arrCultures)
    {
        if (arrCultures != null)
        {
            if (arrCultures.size() == 0) return true;

            SQLiteDatabase db = helper.getWritableDatabase();

            try
            {
                db.beginTransaction();

                String query = "Insert into tbl_culture (cId, cCode, cName, cDesc ) values (? , ? , ? , ?);";
                SQLiteStatement stmt = db.compileStatement(query);
                for (Culture row : arrCultures)
                {
                    stmt.bindString(1, "" + row.getId());
                    stmt.bindString(2, row.getCode());
                    stmt.bindString(3, row.getName());
                    // Android's bindString rejects null, so a culture with a null code, name or
                    // description throws, the whole batch rolls back and the method returns false.
                    stmt.bindString(4, row.getDescription());

                    stmt.executeInsert();
                    stmt.clearBindings();
                }
                // Reached only after every row is inserted; without this call, endTransaction in
                // the finally block rolls back all rows.
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                // The failure is reported through GlobalContext before returning false; the
                // finally block still ends the transaction and closes the database.
                GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
                GlobalContext.getInstance().onFailure(e);
                return false;
            }
            finally
            {
                db.endTransaction();
                // The next getWritableDatabase call reopens the closed database.
                db.close();
            }

            return true;
        }

        return false;
    }
    /**
     * Follows the same transaction pattern as insertCultures but matches on cId; cDesc keeps its
     * stored value, and an id with no row changes nothing and raises no error.
     */
    private boolean updateCultures(ArrayList<Culture> arrCultures)
    {
        if (arrCultures != null)
        {
            if (arrCultures.size() == 0) return true;

            SQLiteDatabase db = helper.getWritableDatabase();

            try
            {
                db.beginTransaction();

                String query = "UPDATE tbl_culture SET cCode =  ? ,cName = ?  WHERE cId = ?;";
                SQLiteStatement stmt = db.compileStatement(query);
                for (Culture row : arrCultures)
                {
                    stmt.bindString(1, row.getCode());
                    stmt.bindString(2, row.getName());
                    stmt.bindString(3, "" + row.getId());

                    stmt.executeUpdateDelete();
                    stmt.clearBindings();
                }
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
                GlobalContext.getInstance().onFailure(e);
                return false;
            }
            finally
            {
                db.endTransaction();
                db.close();
            }

            return true;
        }

        return false;
    }
    /**
     * arrCultures must not be null, because the loop dereferences it. Example: ids 1 and 5 with
     * only 1 stored send 5 to insertCultures and 1 to updateCultures. The insert result is not
     * used; the method returns the update result, which is true when nothing needs updating.
     */
    public boolean saveCultures(ArrayList<Culture> arrCultures)
    {
        ArrayList<Culture> toUpdate = new ArrayList<>();
        ArrayList<Culture> toInsert = new ArrayList<>();
        for (Culture culture : arrCultures)
        {
            // Runs one COUNT query per culture and compares ids as strings, the same form the
            // insert binds.
            if (helper.exists("tbl_culture", "cId", "" + culture.getId()))
            {
                toUpdate.add(culture);
            }
            else
            {
                toInsert.add(culture);
            }
        }
        insertCultures(toInsert);
        return updateCultures(toUpdate);
    }

    /**
     * Also deletes every culture-text row, so translations must be inserted again; the results of
     * both clearTable calls are ignored.
     */
    public void clearCulture()
    {
        helper.clearTable("tbl_culture");
        helper.clearTable("tbl_culture_text");
    }
    public void clearSociety()
    {
        helper.clearTable("tbl_society");
    }

    /**
     * Converts the numeric id to the string form stored in cId, e.g. 3 becomes "3".
     */
    public String getCultureText(int cultureId, String key)
    {
        return getCultureValue("" + cultureId, key);
    }

    // falls back to the key itself when no single translation is found
    public String getCultureValue(String cultureId, String key)
    {
        lastQuery = "Select * from tbl_culture_text where  cKey=? and cId = ?";
        Cursor cursor = helper.query(lastQuery, new String[] {String.valueOf(key), String.valueOf(cultureId)});
        // With zero rows helper.query returns null; two or more matching rows also fall through to
        // returning the key.
        if (cursor != null && cursor.getCount() == 1)
        {
            // No move is needed, because helper.query left the cursor on the first row.
            String value = cursor.getString(cursor.getColumnIndex("cValue"));
            cursor.close();
            return value;
        }
        if (cursor != null)
            cursor.close();
        return key;
    }

    // ///////////// ********************************** \\\\\\\\\\\\\\\\\\\\\\\
    // /////////// SOCIETY \\\\\\\\\\\\\\
    // ///////////// ********************************** \\\\\\\\\\\\\\\\\\\\\\\

    // the SocietyId column is kept in mandliCode and the Mandlicode column in societyId
    public Society getSociety(String societyId)
    {

        try
        {
            lastQuery = "Select * from tbl_society WHERE SocietyId=?;";
            Cursor cursor = helper.query(lastQuery, new String[] {String.valueOf(societyId)});
            // With several matching rows only the first is read. An exception is reported to
            // GlobalContext and gives null, the same result as no match.
            if (cursor != null && cursor.getCount() > 0)
            {

                cursor.moveToPosition(0);
                Society society = new Society();
                society.setMandliCode(cursor.getString(cursor.getColumnIndex("SocietyId")));
                society.setMandliName(cursor.getString(cursor.getColumnIndex("MandliName")));
                society.setSocietyId(cursor.getString(cursor.getColumnIndex("Mandlicode")));
                society.setMilkType(cursor.getString(cursor.getColumnIndex("MilkType")));
                cursor.close();
                return society;
            }
        }
        catch (Exception e)
        {
                GlobalContext.getInstance().onFailure(e);
        }
        return null;
    }


    /**
     * Returns an empty list when the table is empty, since helper.query then returns null; rows
     * use the same column mapping as getSociety.
     */
    public ArrayList<Society> getAllSocieties()
    {
        ArrayList<Society> list = new ArrayList<>();
        lastQuery = "Select * from tbl_society;";
        Cursor cursor = helper.query(lastQuery);
        if (cursor != null)
        {
            for (int i = 0; i < cursor.getCount(); i++)
            {
                cursor.moveToPosition(i);
                Society society = new Society();
                society.setMandliCode(cursor.getString(cursor.getColumnIndex("SocietyId")));
                society.setMandliName(cursor.getString(cursor.getColumnIndex("MandliName")));
                society.setSocietyId(cursor.getString(cursor.getColumnIndex("Mandlicode")));
                society.setMilkType(cursor.getString(cursor.getColumnIndex("MilkType")));
                list.add(society);
            }
        }
        return list;
    }


    /**
     * Has the same contract as insertCultures. Rows are inserted without a prior check, so
     * inserting the same culture and key twice leaves two rows, and getCultureValue then returns
     * the key itself.
     */
    public boolean insertCultureTexts(ArrayList<CultureText> arrCultureTexts)
    {
        if (arrCultureTexts != null)
        {
            if (arrCultureTexts.size() == 0) return true;

            SQLiteDatabase db = helper.getWritableDatabase();

            try
            {
                db.beginTransaction();

                String query = "Insert into tbl_culture_text (cId, cCode, cKey, cValue ) values (? , ? , ? , ?);";
                SQLiteStatement stmt = db.compileStatement(query);
                for (CultureText row : arrCultureTexts)
                {
                    stmt.bindString(1, "" + row.getId());
                    stmt.bindString(2, row.getCode());
                    stmt.bindString(3, row.getKey());
                    stmt.bindString(4, row.getValue());

                    stmt.executeInsert();
                    stmt.clearBindings();
                }
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
                GlobalContext.getInstance().onFailure(e);
                return false;
            }
            finally
            {
                db.endTransaction();
                db.close();
            }

            return true;
        }

        return false;
    }

    /**
     * Binds getMandliCode into SocietyId and getSocietyId into Mandlicode, the reverse of
     * getSociety's mapping, so a stored society reads back with the same field values.
     */
    public boolean insertSocieties(ArrayList<Society> arrSocieties)
    {
        if (arrSocieties != null)
        {
            if (arrSocieties.size() == 0) return true;

            SQLiteDatabase db = helper.getWritableDatabase();

            try
            {
                db.beginTransaction();

                String query = "Insert into tbl_society (SocietyId, MandliName, Mandlicode, MilkType ) values (? , ? , ? , ?);";
                SQLiteStatement stmt = db.compileStatement(query);
                for (Society row : arrSocieties)
                {
                    stmt.bindString(1, row.getMandliCode());
                    stmt.bindString(2, row.getMandliName());
                    stmt.bindString(3, row.getSocietyId());
                    stmt.bindString(4, row.getMilkType());

                    stmt.executeInsert();
                    stmt.clearBindings();
                }
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                GlobalContext.getInstance().onSuccess(" Error= ", "" + e.toString());
                GlobalContext.getInstance().onFailure(e);
                return false;
            }
            finally
            {
                db.endTransaction();
                db.close();
            }

            return true;
        }

        return false;
    }
}
