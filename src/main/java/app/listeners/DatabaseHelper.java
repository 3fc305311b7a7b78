/*
 * Copies a bundled SQLite file from the app assets into the databases directory, then serves small
 * reads and writes on three tables. Callers run createDatabase first so that the file exists.
 * After that, each accessor gets its connection from SQLiteOpenHelper and touches a fixed row or
 * key: row '1' and row '2' of tb_a, tb_c looked up by id, and tb_b matched on column a. The get,
 * set, update, insert and delete methods catch their own exceptions and fall back to a default.
 * close shuts both the connection made by openDatabase and the helper's own.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Serves both as the asset name to copy from and as the on-device database name, so the two
     * must match.
     */
    public static String databaseName = "data.db";
    /**
     * Set only by openDatabase; close releases it.
     */
    public SQLiteDatabase database;
    public final Context context;

    public DatabaseHelper(Context context) {
        // Version 2 with empty onCreate and onUpgrade means the helper never builds or migrates a
        // schema, so every table must already exist in the copied file.
        super(context, databaseName, null, 2);
        this.context = context;
    }

    // Copies the bundled database from the assets when it is not present yet.
    public void createDatabase()
    {
        // Appending "" turns the File returned by getDatabasePath into its path string.
        String myPath = context.getDatabasePath(databaseName)+"";
        File databaseFile = new File(myPath);

        // An existing file is kept as is, so a changed asset does not replace a copy already on
        // the device.
        if (!databaseFile.exists())
        {
            // Opening once makes SQLiteOpenHelper create the databases directory and a file, so
            // the FileOutputStream below has a place to write.
            this.getReadableDatabase();

            try {
                // Releases that connection before the file underneath it is overwritten.
                this.close();
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // The IOException is rethrown as an unchecked Error, so createDatabase declares no
                // checked exception.
                throw new Error("Error copying database");
            }

        }

    }

    public final void copyDatabaseFromAssets() throws IOException
    {
        try {
            InputStream myInput = context.getAssets().open(databaseName);
            String myOutput = context.getDatabasePath(databaseName)+"";

            FileOutputStream myOutPut = new FileOutputStream(myOutput);

            // Copies in 1024-byte chunks until read signals end of stream; for example, a
            // 2500-byte asset takes writes of 1024, 1024 and 452 bytes.
            byte[] bBuffer = new byte[1024];
            int bLength;
            try {
                while ((bLength = myInput.read(bBuffer)) > 0)
                {
                    myOutPut.write(bBuffer, 0, bLength);
                }

                myOutPut.flush();
            } finally {
                // Both streams are closed even when a read or write fails.
                myOutPut.close();
                myInput.close();
            }

        }
        catch (SQLiteException bSQLException){

        }
    }

    public void openDatabase()
    {
        try
        {
            String myPath = context.getDatabasePath(databaseName)+"";
            // Read-only and separate from the helper's connection; the get, set and update methods
            // below do not use this field.
            database = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException bSQLiteExption)
        {

        }
    }

    @Override
    public synchronized void close()
    {
        // database stays null if openDatabase was never called or if its open failed.
        if(database != null)
        {
            database.close();
        }

        // Closes the connection that SQLiteOpenHelper hands out to the accessors.
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns column 1 of the tb_c row whose id equals key, which is bound as a parameter; with no
     * such row or on any error it returns the string "0".
     */
    public String getValue(String key)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String value="0";
        try
        {

            // The helper keeps one open connection and returns it on repeat calls, so only the
            // cursor is closed here.
            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM tb_c WHERE id=?", new String[]{key});

            if (cursor.moveToFirst())
            {
                value=cursor.getString(1);
            }

        }
        catch(Exception e)
        {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return value;

    }

    /**
     * Parses column 1 of row '2' of tb_a as an int; a missing row, a NULL value or non-numeric
     * text all yield 0.
     */
    public int getUserState()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int value=0;
        try
        {

            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM tb_a WHERE id='2'", null);

            if (cursor.moveToFirst())
            {
                value=Integer.parseInt(cursor.getString(1));
            }

        }
        catch(Exception e)
        {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return value;

    }

    /**
     * Parses column 3 of row '2'; isSlowConnection compares this same column with "1".
     */
    public int getConnectionMode()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int value=0;
        try
        {

            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM tb_a WHERE id='2'", null);

            if (cursor.moveToFirst())
            {
                value=Integer.parseInt(cursor.getString(3));
            }

        }
        catch(Exception e)
        {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return value;

    }

    /**
     * Same pattern as getUserState, reading column 2 of row '2'.
     */
    public int getLanguage()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int value=0;
        try
        {

            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM tb_a WHERE id='2'", null);

            if (cursor.moveToFirst())
            {
                value=Integer.parseInt(cursor.getString(2));
            }

        }
        catch(Exception e)
        {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return value;

    }

    /**
     * Reads the same tb_c column as getValue but parses it: a row holding "5" gives 5 here and "5"
     * there, while a missing row gives 0 here and "0" there.
     */
    public int getEntryCount(String key)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int value=0;
        try
        {

            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM tb_c WHERE id=?", new String[]{key});

            if (cursor.moveToFirst())
            {
                value=Integer.parseInt(cursor.getString(1));
            }

        }
        catch(Exception e)
        {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return value;

    }

    public Boolean isSlowConnection()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Only the exact text "1" yields true; "01", a NULL value (the equals call throws and is
        // caught) or a missing row leave it false.
        Boolean value=false;
        try
        {

            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM tb_a WHERE id='2'", null);

            if (cursor.moveToFirst())
            {
                if(cursor.getString(3).equals("1"))
                {
                    value=true;
                }
            }

        }
        catch(Exception e)
        {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return value;

    }

    public int[] getCounters()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Starts as {0, 0}, which is also the result when row '2' is missing.
        int[] array= new int[2];
        try
        {

            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM tb_a WHERE id='2'", null);

            if (cursor.moveToFirst())
            {
                array[0]=Integer.parseInt(cursor.getString(4));
                array[1]=Integer.parseInt(cursor.getString(5));
            }

        }
        catch(Exception e)
        {
            // Both slots are reset even if the first parse succeeded; for example, column 4 "7"
            // with column 5 "x" returns {0, 0}, not {7, 0}.
            array[0]=0;
            array[1]=0;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }


        return array;

    }

    /**
     * Returns columns 1 to 5 of row '1' of tb_a in order; each slot stays "0" unless the row
     * exists, and a column holding SQL NULL comes back as null.
     */
    public String[] getSettings()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String[] array= new String[]{
                "0","0","0","0","0"
        };
        try
        {

            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM tb_a WHERE id='1'", null);

            if (cursor.moveToFirst())
            {
                array[0]=cursor.getString(1);
                array[1]=cursor.getString(2);
                array[2]=cursor.getString(3);
                array[3]=cursor.getString(4);
                array[4]=cursor.getString(5);
            }

        }
        catch(Exception e)
        {
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return array;

    }

    /**
     * Returns 1 if any tb_b row has column a equal to key, otherwise 0, and also 0 on error.
     */
    public int containsKeyword(String key)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int value=0;
        try
        {

            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM tb_b WHERE a=?", new String[]{key});

            if (cursor.moveToFirst())
            {
                value=1;
            }

        }
        catch(Exception e)
        {

        }
        finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        return value;

    }

    public String[] getKeywords()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String[] array=null;
        int i;

        try
        {

            db = this.getWritableDatabase();
            // Takes at most 20 rows, those with the highest id first.
            cursor = db.rawQuery("SELECT * FROM tb_b order by id desc limit 20", null);

            // An empty result leaves array null, so callers must handle null rather than an empty
            // array.
            if(cursor.getCount()==0)
            {

            }
            else
            {
                // The array is sized to the row count, which is at most 20, so the index i never
                // overruns it.
                array=new String[cursor.getCount()];

                i=0;
                if (cursor.moveToFirst())
                {
                    do {
                        // Keeps column 1 of each row in cursor order.
                        array[i]=cursor.getString(1);
                        i++;
                    } while (cursor.moveToNext());
                }

            }

        }
        catch(Exception e)
        {

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return array;

    }

    /**
     * Overwrites columns d and e of row '1' of tb_a; LocationUpdateListener passes coordinates
     * scaled by a million, as strings.
     */
    public void updateSettingsPair(String latitude, String longitude)
    {
        SQLiteDatabase db = null;
        ContentValues values=null;
        try
        {

            db = this.getWritableDatabase();
            values = new ContentValues();
            values.put("d",latitude);
            values.put("e",longitude);
            db.update("tb_a",values, "id='1'", null);

        }
        catch(Exception e)
        {
        }

    }

    /**
     * Writes columns a, b and c of row '1' in one update, so all three change together.
     */
    public void updateSettingsTriple(String userId, String token, String name)
    {
        SQLiteDatabase db = null;
        ContentValues values=null;
        try
        {

            db = this.getWritableDatabase();
            values = new ContentValues();
            values.put("a",userId);
            values.put("b",token);
            values.put("c",name);
            db.update("tb_a",values, "id='1'", null);

        }
        catch(Exception e)
        {
        }

    }

    /**
     * Stores both ints as text in columns d and e of row '2'; for example, day 14 is stored as
     * "14".
     */
    public void updateCounters(int day, int count)
    {
        SQLiteDatabase db = null;
        ContentValues values=null;
        try
        {

            db = this.getWritableDatabase();
            values = new ContentValues();
            values.put("d",String.valueOf(day));
            values.put("e",String.valueOf(count));
            db.update("tb_a",values, "id='2'", null);

        }
        catch(Exception e)
        {
        }

    }

    /**
     * Sets column a of the tb_c row whose id is key; a key with no row adds nothing.
     */
    public void updateEntry(String key, String value)
    {
        SQLiteDatabase db = null;
        ContentValues values=null;
        try
        {

            db = this.getWritableDatabase();
            values = new ContentValues();
            values.put("a",value);
            db.update("tb_c",values, "id=?", new String[]{key});

        }
        catch(Exception e)
        {
        }

    }

    /**
     * setUserState, setLanguage and setConnectionMode each write one column of row '2'; an update that matches no
     * row changes nothing.
     */
    public void setUserState(String value)
    {
        SQLiteDatabase db = null;
        ContentValues values=null;
        try
        {

            db = this.getWritableDatabase();
            values = new ContentValues();
            values.put("a",value);
            db.update("tb_a",values, "id='2'", null);

        }
        catch(Exception e)
        {
        }

    }

    public void setLanguage(String value)
    {
        SQLiteDatabase db = null;
        ContentValues values=null;
        try
        {

            db = this.getWritableDatabase();
            values = new ContentValues();
            values.put("b",value);
            db.update("tb_a",values, "id='2'", null);

        }
        catch(Exception e)
        {
        }

    }

    public void setConnectionMode(String value)
    {
        SQLiteDatabase db = null;
        ContentValues values=null;
        try
        {

            db = this.getWritableDatabase();
            values = new ContentValues();
            values.put("c",value);
            db.update("tb_a",values, "id='2'", null);

        }
        catch(Exception e)
        {
        }

    }

    /**
     * Looks up value in tb_b column a and inserts a new row only when no match is found, so
     * repeated calls store it once. If the lookup itself fails, nullValue stays true and the
     * insert is still attempted.
     */
    public void insertIfMissing(String value) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        ContentValues values=null;
        Boolean nullValue=true;
        try
        {

            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM tb_b WHERE a=?", new String[]{value});

            if (cursor.moveToFirst())
            {
                nullValue=false;
            }

        }
        catch(Exception e)
        {
        }
        finally {
            if (cursor != null)
            {
                cursor.close();
            }

        }

        if(nullValue)
        {
            try
            {

                db = this.getWritableDatabase();
                values = new ContentValues();
                values.put("a",value);
                db.insert("tb_b",null,values);

            }
            catch(Exception e)
            {
            }

        }

    }

    /**
     * Removes every tb_b row whose column a equals value; the value is bound as a parameter, so
     * quotes in the text need no escaping.
     */
    public void deleteKeyword(String value)
    {

        SQLiteDatabase db = null;

        try
        {

            db = this.getWritableDatabase();
            db.execSQL("DELETE FROM tb_b WHERE a=?", new Object[]{value});

        }
        catch(Exception e)
        {

        }

    }

}
