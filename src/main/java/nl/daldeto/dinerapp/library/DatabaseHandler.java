/*
 * Keeps a local SQLite copy of a user's profile, a list of parcs, and a two-level category tree,
 * with almost every value stored as text. The add methods each insert one row built from their
 * parameters. The reset methods empty tables, which keeps old rows from mixing with a fresh load.
 * The get methods read rows back into maps keyed by column name. Every getter reads columns by
 * position, so the column order in the CREATE statements and the indexes in the getters must
 * change together. Raising the schema version drops and recreates all four tables, which loses
 * every stored row.
 */
package nl.daldeto.dinerapp.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SQLiteOpenHelper creates or opens the database file named by DATABASE_NAME on the first
 * getReadableDatabase or getWritableDatabase call. It runs onCreate for a new file, and onUpgrade
 * when the stored version is lower than DATABASE_VERSION. Every public method here gets its
 * database through those calls, so callers need no separate open step.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 20;
    // Database Name
    private static final String DATABASE_NAME = "android_api";
    // Login table name
    private static final String TABLE_LOGIN = "login";
    // PARC table name
    private static final String TABLE_PARC = "parc";
    //CATEGORY table
    private static final String TABLE_CATEGORY = "category";
    //SUBCATEGORY table
    private static final String TABLE_SUBCATEGORY = "subcategory";
    
 
    // Login Table Columns names
    private static final String KEY_ID = "id";
    /**
     * The UNIQUE constraint makes a second insert with the same username fail.
     * SQLiteDatabase.insert reports that by returning -1 rather than throwing, and addUser does
     * not look at the return value.
     */
    private static final String KEY_USERNAME = "username";
    private static final String KEY_EMAIL = "email";
    /**
     * Holds the same column name, "name", as KEY_NAME. One is used in the login table and the
     * other in the parc table, so the two never meet in one statement.
     */
    private static final String KEY_LASTNAME = "name";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_COMPANYID = "companyid";
    private static final String KEY_LANG = "lang";
    private static final String KEY_SENDMESSAGE = "sendmessage";
    private static final String KEY_ISADMIN = "isadmin";
    private static final String KEY_ADMIN = "admin";
    private static final String KEY_ARRIVAL = "arrive";
    private static final String KEY_LEAVE = "leave";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_ZIP = "zip";
    private static final String KEY_CITY = "city";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_COMPANYNAME = "companyname";
    private static final String KEY_FUNCTION = "function";
    private static final String KEY_AGE = "age";
    private static final String KEY_PUSH = "push";
    private static final String KEY_NEWS = "news";
    private static final String KEY_ABROAD = "abroad";
    private static final String KEY_PUSHKM = "pushkm";
    private static final String KEY_ROOM = "room";
    
    // PARC Table Columns names
    private static final String KEY_AREAID = "areaid";
    /**
     * Is the lookup key in getParcWithName and getAreaId and the sort key in getParcs.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_INFO = "info";
    private static final String KEY_OPEN = "open";
    private static final String KEY_NOTE = "note";
    private static final String KEY_PRICES = "prices";
    private static final String KEY_PHOTO = "photo";
    private static final String KEY_MAP = "map";
    private static final String KEY_BANNERTEXT = "bannertext";
    private static final String KEY_BANNER = "banner";
   
    
    //CATEGORY and SUBCATEGORY Table Column names
    private static final String KEY_NL = "nl";                  //String
    private static final String KEY_EN = "en";                  //String
    private static final String KEY_DU = "du";                  //String
    private static final String KEY_FR = "fr";                  //String
    private static final String KEY_SP = "sp";                  //String
    private static final String KEY_SUBNL = "subnl";            //String
    private static final String KEY_SUBEN = "suben";            //String
    private static final String KEY_SUBDU = "subdu";            //String
    private static final String KEY_SUBFR = "subfr";            //String
    private static final String KEY_SUBSP = "subsp";            //String
    /**
     * getSubCategories selects rows by comparing this TEXT column with the bound parentId, so the
     * match is an exact text match.
     */
    private static final String KEY_PARENT = "parent";          //String
    private static final String KEY_NUMBER = "number";          //String
    /**
     * Is the only column besides id declared INTEGER in the two category tables. Sorting by it is
     * therefore numeric: pos 2 comes before pos 10, where a text sort would put "10" first.
     */
    private static final String KEY_POS = "pos";                //Integer
    private static final String KEY_FILE = "file";              //String
    private static final String KEY_FILE1 = "file1";            //String
    private static final String KEY_FILE2 = "file2";            //String
    private static final String KEY_FILE3 = "file3";            //String
    private static final String KEY_FILE4 = "file4";            //String
    /**
     * Children and first exist only in the subcategory table. Because the category table lacks
     * them, every column from subcatnum onward has an index two lower in the category table than
     * in the subcategory table.
     */
    private static final String KEY_CHILDREN = "children";      //String
    private static final String KEY_FIRST = "first";            //String
    private static final String KEY_SUBCATNUM = "subcatnum";    //String
    private static final String KEY_RESERVE = "reserve";          //String
    private static final String KEY_TYPE = "type";              //String
    private static final String KEY_FILETOP = "filetop";        //String
    private static final String KEY_FILELEFT = "fileleft";      //String
    private static final String KEY_FILEWIDTH = "filewidth";    //String
    private static final String KEY_FILESCALE = "filescale";    //String
    private static final String KEY_LISTTYPE = "listtype";      //String
        
    

    
    
    /**
     * A null cursor factory selects the default cursor. The database file is not touched here,
     * only on the first request for a readable or writable database.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating table
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only this statement uses IF NOT EXISTS; the other three CREATE TABLE statements would
        // fail if their table already existed. The id column is declared INTEGER although every
        // add method passes a String: SQLite's integer affinity stores numeric text such as "42"
        // as the integer 42, and getString returns "42" again. The column order here fixes the
        // cursor indexes used by getUserDetails and updateUser: id 0, username 1, email 2, gender
        // 3, companyid 4, name 5, and so on through room at 23.
        String CREATE_LOGIN_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN + "("
                + KEY_ID + " INTEGER,"
                + KEY_USERNAME + " TEXT UNIQUE,"
                + KEY_EMAIL + " TEXT,"
                + KEY_GENDER + " TEXT,"
                + KEY_COMPANYID + " TEXT,"
                + KEY_LASTNAME + " TEXT,"
                + KEY_LANG + " TEXT,"
                + KEY_SENDMESSAGE + " TEXT,"
                + KEY_ISADMIN + " TEXT,"
                + KEY_ADMIN + " TEXT,"
                + KEY_ARRIVAL + " TEXT,"
                + KEY_LEAVE + " TEXT,"
                + KEY_ADDRESS + " TEXT,"
                + KEY_ZIP + " TEXT,"
                + KEY_CITY + " TEXT,"
                + KEY_PHONE + " TEXT,"
                + KEY_COMPANYNAME + " TEXT,"
                + KEY_FUNCTION + " TEXT,"
                + KEY_AGE + " TEXT,"
                + KEY_PUSH + " TEXT,"
                + KEY_NEWS + " TEXT,"
                + KEY_ABROAD + " TEXT,"
                + KEY_PUSHKM + " TEXT,"
                + KEY_ROOM + " TEXT"
                + ")";
        // All four CREATE statements run in sequence inside the one onCreate call that
        // SQLiteOpenHelper makes, so a new database always gets all four tables.
        db.execSQL(CREATE_LOGIN_TABLE);
        
        //string to create table PARC
        String CREATE_PARC_TABLE = "CREATE TABLE " + TABLE_PARC + "("
                + KEY_ID + " INTEGER,"
                + KEY_AREAID + " TEXT,"             
                + KEY_NAME + " TEXT,"
                + KEY_CITY + " TEXT,"
                + KEY_INFO + " TEXT,"
                + KEY_OPEN + " TEXT,"
                + KEY_NOTE + " TEXT,"
                + KEY_PRICES + " TEXT,"
                + KEY_PHOTO + " TEXT,"
                + KEY_MAP + " TEXT,"
                + KEY_BANNERTEXT + " TEXT, "
                + KEY_BANNER + " TEXT"
                + ")";
        // This order gives the parc cursor indexes: id 0, areaid 1, name 2, up to banner 11.
        // getParcs reads index 2, and getParcWithName and getParcWithId read 0 to 11.
        db.execSQL(CREATE_PARC_TABLE);
        
        //string to create table SUBCATEGORY
                String CREATE_SUBCATEGORY_TABLE = "CREATE TABLE " + TABLE_SUBCATEGORY + "("
                + KEY_ID + " INTEGER,"
                + KEY_NL + " TEXT,"   
                + KEY_EN + " TEXT,"
                + KEY_DU + " TEXT,"
                + KEY_FR + " TEXT,"
                + KEY_SP + " TEXT,"
                + KEY_SUBNL + " TEXT,"
                + KEY_SUBEN + " TEXT,"
                + KEY_SUBDU + " TEXT,"
                + KEY_SUBFR + " TEXT,"
                + KEY_SUBSP + " TEXT,"
                + KEY_PARENT + " TEXT,"
                + KEY_NUMBER + " TEXT,"
                + KEY_POS + " INTEGER,"
                + KEY_FILE + " TEXT,"
                + KEY_FILE1+ " TEXT,"
                + KEY_FILE2 + " TEXT,"
                + KEY_FILE3 + " TEXT,"
                + KEY_FILE4 + " TEXT,"
                + KEY_CHILDREN + " TEXT,"
                + KEY_FIRST + " TEXT,"
                + KEY_SUBCATNUM + " TEXT,"
                + KEY_RESERVE+ " TEXT,"
                + KEY_TYPE + " TEXT,"
                + KEY_FILETOP + " TEXT,"
                + KEY_FILELEFT + " TEXT,"
                + KEY_FILEWIDTH + " TEXT,"
                + KEY_FILESCALE + " TEXT,"
                + KEY_LISTTYPE + " TEXT"
                + ")";
        // Has 29 columns, indexes 0 to 28. Children (19) and first (20) sit between file4 and
        // subcatnum, which puts subcatnum at 21 and listtype at 28.
        db.execSQL(CREATE_SUBCATEGORY_TABLE);
        
        //string to create table CATEGORY
                String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_CATEGORY + "("
                + KEY_ID + " INTEGER,"
                + KEY_NL + " TEXT,"   
                + KEY_EN + " TEXT,"
                + KEY_DU + " TEXT,"
                + KEY_FR + " TEXT,"
                + KEY_SP + " TEXT,"
                + KEY_SUBNL + " TEXT,"
                + KEY_SUBEN + " TEXT,"
                + KEY_SUBDU + " TEXT,"
                + KEY_SUBFR + " TEXT,"
                + KEY_SUBSP + " TEXT,"
                + KEY_PARENT + " TEXT,"
                + KEY_NUMBER + " TEXT,"
                + KEY_POS + " INTEGER,"
                + KEY_FILE + " TEXT,"
                + KEY_FILE1+ " TEXT,"
                + KEY_FILE2 + " TEXT,"
                + KEY_FILE3 + " TEXT,"
                + KEY_FILE4 + " TEXT,"
                + KEY_SUBCATNUM + " TEXT,"
                + KEY_RESERVE+ " TEXT,"
                + KEY_TYPE + " TEXT,"
                + KEY_FILETOP + " TEXT,"
                + KEY_FILELEFT + " TEXT,"
                + KEY_FILEWIDTH + " TEXT,"
                + KEY_FILESCALE + " TEXT,"
                + KEY_LISTTYPE + " TEXT"
                + ")";
        // Has the subcategory layout minus children and first: 27 columns, indexes 0 to 26, ending
        // with listtype at 26. getCategories relies on exactly this layout.
        db.execSQL(CREATE_CATEGORY_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
        // onUpgrade ignores both version numbers. Any step, such as from 19 to 20, drops all four
        // tables and calls onCreate to rebuild them empty, so profile, parc and category data must
        // be loaded again afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARC);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBCATEGORY);
 
        // Create tables again
        onCreate(db);
    }
    
    /**
     * Removes every login row but keeps the table itself; a null where clause makes delete match
     * all rows.
     */
    public void resetTableUser(){
         SQLiteDatabase db = this.getWritableDatabase();
         // After this, getRowCount returns 0 and getUserDetails returns an empty map until addUser
         // runs again.
         db.delete(TABLE_LOGIN, null, null);
    }
    
    /**
     * Empties the parc table without dropping it, so later addParc calls insert into the same
     * schema.
     */
    public void resetTableParc(){
         SQLiteDatabase db = this.getWritableDatabase();
         db.delete(TABLE_PARC, null, null);
    }
   
    /**
     * Clears categories and subcategories together. This keeps a reload of the tree from leaving
     * old subcategories whose parent no longer exists among the new categories.
     */
    public void resetTablesCategories(){
         SQLiteDatabase db = this.getWritableDatabase();
         db.delete(TABLE_CATEGORY, null, null);
         db.delete(TABLE_SUBCATEGORY, null, null);
    }
    
    //add LOGINDATA
    public void addUser(String id, String username, String email, String gender, 
            String companyid, String lastname, String lang, String sendmessage, 
            String isadmin, String admin, String arrive, String leave, 
            String address, String zip, String city, String phone,
            String companyname, String function, String age, String push, 
            String news, String abroad, String pushkm, String room) {
        // Each call adds a new row and keeps existing ones. getUserDetails and updateUser read
        // only the first row the query returns, so calling resetTableUser first keeps the table to
        // the single profile those readers expect.
        SQLiteDatabase db = this.getWritableDatabase();
 
        // Each value is put under its column name, so the order of the put calls does not matter.
        // A null argument is stored as SQL NULL.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_USERNAME, username);
        values.put(KEY_EMAIL, email);
        values.put(KEY_GENDER, gender);
        values.put(KEY_COMPANYID, companyid);
        values.put(KEY_LASTNAME, lastname);
        values.put(KEY_LANG, lang);
        values.put(KEY_SENDMESSAGE, sendmessage);
        values.put(KEY_ISADMIN, isadmin);
        values.put(KEY_ADMIN, admin);
        values.put(KEY_ARRIVAL, arrive);
        values.put(KEY_LEAVE, leave);
        values.put(KEY_ADDRESS, address);
        values.put(KEY_ZIP, zip);
        values.put(KEY_CITY, city);
        values.put(KEY_PHONE, phone);
        values.put(KEY_COMPANYNAME, companyname);
        values.put(KEY_FUNCTION, function);
        values.put(KEY_AGE, age);
        values.put(KEY_PUSH, push);
        values.put(KEY_NEWS, news);
        values.put(KEY_ABROAD, abroad);
        values.put(KEY_PUSHKM, pushkm);
        values.put(KEY_ROOM, room);
        // Inserting Row
        db.insert(TABLE_LOGIN, null, values);
    }

    //add PARC
    public void addParc(String id, String name, String areaid, String city, String info, String open, String note, String prices, String photo, String map, String bannertext, String banner) {
        // The parameter order (id, name, areaid) differs from the column order (id, areaid, name).
        // Values are keyed by column name, so only callers passing arguments by position need to
        // mind it.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_AREAID, areaid);
        values.put(KEY_NAME, name); // Parc name
        values.put(KEY_CITY, city);
        values.put(KEY_INFO, info);
        values.put(KEY_OPEN, open);
        values.put(KEY_NOTE, note);
        values.put(KEY_PRICES, prices);
        values.put(KEY_PHOTO, photo); // Parc photo
        values.put(KEY_MAP, map);
        values.put(KEY_BANNERTEXT, bannertext);
        values.put(KEY_BANNER, banner);
        // Inserting Row
        getWritableDatabase().insert(TABLE_PARC, null, values);
    }
    
    
    //add CATEGORY data
    public void addCategory(String id, String nl, String en, String du, String fr,
            String sp, String subnl, String suben, String subdu, String subfr, String subsp, String parent, String number, int pos, String file, String file1, String file2, String file3, String file4, String subcatnum, String reserve, String type, String filetop, String fileleft, String filewidth, String filescale, String listtype) {
        // The writable database is fetched before the id check, so a skipped id still opens the
        // database.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        
        // The comparison is exact text, so only the string "57" is skipped; "057" or " 57" would
        // be stored. A skipped id gives the caller no signal. id must not be null, since equals is
        // called on it.
        if(!id.equals("57")) //category id 57 is never stored
        {
            values.put(KEY_ID, id); //INTEGER
            values.put(KEY_NL, nl);
            values.put(KEY_EN, en);
            values.put(KEY_DU, du);
            values.put(KEY_FR, fr);
            values.put(KEY_SP, sp);
            values.put(KEY_SUBNL, subnl);
            values.put(KEY_SUBEN, suben);
            values.put(KEY_SUBDU, subdu);
            values.put(KEY_SUBFR, subfr);
            values.put(KEY_SUBSP, subsp);
            values.put(KEY_PARENT, parent);
            values.put(KEY_NUMBER, number);
            // The int pos goes into the INTEGER column unchanged. This is what lets getCategories
            // order rows numerically.
            values.put(KEY_POS, pos);
            values.put(KEY_FILE, file);
            values.put(KEY_FILE1, file1);
            values.put(KEY_FILE2, file2);
            values.put(KEY_FILE3, file3);
            values.put(KEY_FILE4, file4);
            values.put(KEY_SUBCATNUM, subcatnum);
            values.put(KEY_RESERVE, reserve);
            values.put(KEY_TYPE, type);
            values.put(KEY_FILETOP, filetop);
            values.put(KEY_FILELEFT, fileleft);
            values.put(KEY_FILEWIDTH, filewidth);
            values.put(KEY_FILESCALE, filescale); 
            values.put(KEY_LISTTYPE, listtype);
                      
            // There is no uniqueness on id, so loading the same category twice without
            // resetTablesCategories leaves two rows with that id.
            db.insert(TABLE_CATEGORY, null, values);
           
        }
    }
    
    //add SUBCATEGORY data
    public void addSubCategory(String id, String nl, String en, String du, String fr,
            String sp, String subnl, String suben, String subdu, String subfr, String subsp, String parent, String number, int pos, String file, String file1, String file2, String file3, String file4, String children, String first, String subcatnum, String reserve, String type, String filetop, String fileleft, String filewidth, String filescale, String listtype) {
        // Unlike addCategory, no id is filtered out here. Every subcategory passed in becomes a
        // row, including ones with id 57.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id); //INTEGER
        values.put(KEY_NL, nl);
        values.put(KEY_EN, en);
        values.put(KEY_DU, du);
        values.put(KEY_FR, fr);
        values.put(KEY_SP, sp);
        values.put(KEY_SUBNL, subnl);
        values.put(KEY_SUBEN, suben);
        values.put(KEY_SUBDU, subdu);
        values.put(KEY_SUBFR, subfr);
        values.put(KEY_SUBSP, subsp);
        values.put(KEY_PARENT, parent);
        values.put(KEY_NUMBER, number);
        values.put(KEY_POS, pos);
        values.put(KEY_FILE, file);
        values.put(KEY_FILE1, file1);
        values.put(KEY_FILE2, file2);
        values.put(KEY_FILE3, file3);
        values.put(KEY_FILE4, file4);
        // first and children are put in a different order than the table columns. That is harmless
        // because ContentValues maps by name, not position.
        values.put(KEY_FIRST, first);
        values.put(KEY_SUBCATNUM, subcatnum);
        values.put(KEY_CHILDREN, children);
        values.put(KEY_RESERVE, reserve);
        values.put(KEY_TYPE, type);
        values.put(KEY_FILETOP, filetop);
        values.put(KEY_FILELEFT, fileleft);
        values.put(KEY_FILEWIDTH, filewidth);
        values.put(KEY_FILESCALE, filescale); 
        values.put(KEY_LISTTYPE, listtype);
                  
        // As with categories, repeated calls for one id add duplicate rows. getCategory then
        // returns the one with the lowest pos.
        db.insert(TABLE_SUBCATEGORY, null, values);
    }
    
    
    //UPDATE USER DATA in local database
    public void updateUser(String id, String username, String email,
            String lastname, String gender, String companyid, String lang,
            String sendmessage, String isadmin, String admin, String arrive, String leave, String address, String zip, String city, String phone, 
            String companyname, String function, String age, String push, String news, 
            String abroad, String pushkm, String room) {
        // Builds a partial update of the row whose id matches. Each non-empty argument overwrites
        // its column. An empty argument leaves the column alone, unless the stored value is the
        // text "null", in which case the argument is written even when empty. Every argument must
        // be non-null, because equals is called on each one.
        SQLiteDatabase db = this.getWritableDatabase();
        
         ContentValues values = new ContentValues();
        if(!id.equals(""))    values.put(KEY_ID, id);
        if(!username.equals(""))    values.put(KEY_USERNAME, username);
        if(!email.equals(""))    values.put(KEY_EMAIL, email);
        if(!lastname.equals(""))    values.put(KEY_LASTNAME, lastname);
        if(!gender.equals(""))    values.put(KEY_GENDER, gender);
        if(!companyid.equals(""))    values.put(KEY_COMPANYID, companyid);
        if(!lang.equals(""))    values.put(KEY_LANG, lang);
        if(!sendmessage.equals(""))    values.put(KEY_SENDMESSAGE, sendmessage);
        if(!isadmin.equals(""))    values.put(KEY_ISADMIN, isadmin);
        if(!admin.equals(""))    values.put(KEY_ADMIN, admin);
        if(!arrive.equals(""))    values.put(KEY_ARRIVAL, arrive);
        if(!leave.equals(""))    values.put(KEY_LEAVE, leave);
        if(!address.equals(""))    values.put(KEY_ADDRESS, address);
        if(!zip.equals(""))    values.put(KEY_ZIP, zip);
        if(!city.equals(""))    values.put(KEY_CITY, city);
        if(!phone.equals(""))    values.put(KEY_PHONE, phone);
        if(!companyname.equals(""))    values.put(KEY_COMPANYNAME, companyname);
        if(!function.equals(""))    values.put(KEY_FUNCTION, function);
        if(!age.equals(""))    values.put(KEY_AGE, age);
        if(!push.equals(""))    values.put(KEY_PUSH, push);  
        if(!news.equals(""))    values.put(KEY_NEWS, news);
        if(!abroad.equals(""))    values.put(KEY_ABROAD, abroad);
        if(!pushkm.equals(""))    values.put(KEY_PUSHKM, pushkm);
        if(!room.equals(""))    values.put(KEY_ROOM, room);
       
        HashMap<String, String> user = new HashMap<>();
        // Reads the first login row only. Its indexes follow the CREATE order, so index 3 is
        // gender and index 5 is name, even though the parameter list puts lastname before gender.
        Cursor cursor = db.rawQuery("SELECT * FROM login", null);
        
        // move to first row
        cursor.moveToFirst();
        //fill in columns that were stored as "null"
        if(cursor.getCount() > 0){
            String cursor0 = cursor.getString(0);
            String cursor1 = cursor.getString(1);
            String cursor2 = cursor.getString(2);
            String cursor3 = cursor.getString(3);
            String cursor4 = cursor.getString(4);
            String cursor5 = cursor.getString(5);
            String cursor6 = cursor.getString(6);
            String cursor7 = cursor.getString(7);
            String cursor8 = cursor.getString(8);
            String cursor9 = cursor.getString(9);
            String cursor10 = cursor.getString(10);
            String cursor11 = cursor.getString(11);
            String cursor12 = cursor.getString(12);
            String cursor13 = cursor.getString(13);
            String cursor14 = cursor.getString(14);
            String cursor15 = cursor.getString(15);
            String cursor16 = cursor.getString(16);
            String cursor17 = cursor.getString(17);
            String cursor18 = cursor.getString(18);
            String cursor19 = cursor.getString(19);
            String cursor20 = cursor.getString(20);
            String cursor21 = cursor.getString(21);
            String cursor22 = cursor.getString(22);
            String cursor23 = cursor.getString(23);
            
           // A stored text of "null" marks a column to be overwritten. If the stored email is
           // "null" and the email argument is "", this put runs after the non-empty checks and
           // sets the column to "". The empty-string check alone would have left it unchanged.
           if(cursor0.equals("null")) values.put(KEY_ID, id);
           if(cursor1.equals("null")) values.put(KEY_USERNAME, username);
           if(cursor2.equals("null")) values.put(KEY_EMAIL, email);
           if(cursor3.equals("null")) values.put(KEY_GENDER, gender);
           if(cursor4.equals("null")) values.put(KEY_COMPANYID, companyid);
           if(cursor5.equals("null")) values.put(KEY_LASTNAME, lastname);
           if(cursor6.equals("null")) values.put(KEY_LANG, lang);
           if(cursor7.equals("null")) values.put(KEY_SENDMESSAGE, sendmessage);
           if(cursor8.equals("null")) values.put(KEY_ISADMIN, isadmin);
           if(cursor9.equals("null")) values.put(KEY_ADMIN, admin);
           if(cursor10.equals("null")) values.put(KEY_ARRIVAL, arrive);
           if(cursor11.equals("null")) values.put(KEY_LEAVE, leave);
           if(cursor12.equals("null")) values.put(KEY_ADDRESS, address);
           if(cursor13.equals("null")) values.put(KEY_ZIP, zip);
           if(cursor14.equals("null")) values.put(KEY_CITY, city);
           if(cursor15.equals("null")) values.put(KEY_PHONE, phone);
           if(cursor16.equals("null")) values.put(KEY_COMPANYNAME, companyname);
           if(cursor17.equals("null")) values.put(KEY_FUNCTION, function);
           if(cursor18.equals("null")) values.put(KEY_AGE, age);  
           if(cursor19.equals("null")) values.put(KEY_PUSH, push);
           if(cursor20.equals("null")) values.put(KEY_NEWS, news);
           if(cursor21.equals("null")) values.put(KEY_ABROAD, abroad);
           if(cursor22.equals("null")) values.put(KEY_PUSHKM, pushkm); 
           if(cursor23.equals("null")) values.put(KEY_ROOM, room);
           }
        
        // The cursor is closed before the update, so no read cursor on login stays open while the
        // write runs.
        cursor.close();
        
        // The update touches rows whose id equals the id argument. The argument is bound as text
        // and compared against the INTEGER-affinity column, so "5" matches a stored 5. If no row
        // has that id, nothing changes and no row is inserted.
        db.update(TABLE_LOGIN, values, KEY_ID + " = ?", new String[] { id });
    }
    
    
    
    
    
 
    /**
     * Getting user data from database
     * */
    public HashMap<String, String> getUserDetails(){
        // Returns an empty map when the login table is empty. Otherwise it holds the first row's
        // 24 columns keyed by column name, and an SQL NULL cell appears as a null value.
        HashMap<String,String> user = new HashMap<String,String>();
        String selectQuery = "SELECT * FROM " + TABLE_LOGIN;
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Move to first row
        cursor.moveToFirst();
        // The count check keeps getString from running on an empty cursor, where moveToFirst has
        // left no current row.
        if(cursor.getCount() > 0){
            user.put("id", cursor.getString(0));
            user.put("username", cursor.getString(1));
            user.put("email", cursor.getString(2));
            user.put("gender", cursor.getString(3));
            user.put("companyid", cursor.getString(4));
            // The key is "name", the column name, not "lastname" as updateUser's parameter is
            // called.
            user.put("name", cursor.getString(5));
            user.put("lang", cursor.getString(6));
            user.put("sendmessage", cursor.getString(7));
            user.put("isadmin", cursor.getString(8));
            user.put("admin", cursor.getString(9));
            user.put("arrive", cursor.getString(10));
            user.put("leave", cursor.getString(11));
            user.put("address", cursor.getString(12));
            user.put("zip", cursor.getString(13));
            user.put("city", cursor.getString(14));
            user.put("phone", cursor.getString(15));
            user.put("companyname", cursor.getString(16));
            user.put("function", cursor.getString(17));
            user.put("age", cursor.getString(18));
            user.put("push", cursor.getString(19));
            user.put("news", cursor.getString(20));
            user.put("abroad", cursor.getString(21));
            user.put("pushkm", cursor.getString(22));
            user.put("room", cursor.getString(23));
        }
        cursor.close();
        // return user
        return user;
    }
    
    
    /**
     * Getting CATEGORY data from database
     * */
    public ArrayList<HashMap<String,Object>> getCategories(){
        // The list starts empty, so a table with no rows yields an empty list, never null.
        ArrayList<HashMap<String,Object>> categories = new ArrayList<HashMap<String,Object>>();
        // Has no where clause, so every stored category row comes back, ordered by its integer
        // pos.
        String selectCategoriesQuery = "SELECT * FROM " + TABLE_CATEGORY + " ORDER BY " + KEY_POS;
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectCategoriesQuery, null);

        // Move to first CATEGORY ROW
        cursor.moveToFirst();
        // Each loop pass builds a fresh map for the current row and then advances. The loop stops
        // once moveToNext steps past the last row.
        if(cursor.getCount() > 0){ //if table has any data
            while(!cursor.isAfterLast()){ //while CATEGORY table is not at last row
                HashMap<String,Object> category = new HashMap<String,Object>();
                category.put("id", cursor.getString(0));
                category.put("nl", cursor.getString(1));
                category.put("en", cursor.getString(2));
                category.put("du", cursor.getString(3));
                category.put("fr", cursor.getString(4));
                category.put("sp", cursor.getString(5));
                category.put("subnl", cursor.getString(6));
                category.put("suben", cursor.getString(7));
                category.put("subdu", cursor.getString(8));
                category.put("subfr", cursor.getString(9));
                category.put("subsp", cursor.getString(10));
                category.put("parent", cursor.getString(11));
                category.put("number", cursor.getString(12));
                // Reads pos with getString, so callers get text such as "3" even though the column
                // is INTEGER.
                category.put("pos", cursor.getString(13));
                category.put("file", cursor.getString(14));
                category.put("file1", cursor.getString(15));
                category.put("file2", cursor.getString(16));
                category.put("file3", cursor.getString(17));
                category.put("file4", cursor.getString(18));
                // Index 19 is subcatnum here because the category table has no children or first
                // columns. Reusing the getSubCategories indexes would mislabel every field from
                // subcatnum onward.
                category.put("subcatnum", cursor.getString(19));
                category.put("reserve", cursor.getString(20));
                category.put("type", cursor.getString(21));
                category.put("filetop", cursor.getString(22));
                category.put("fileleft", cursor.getString(23));
                category.put("filewidth", cursor.getString(24));
                category.put("filescale", cursor.getString(25));
                category.put("listtype", cursor.getString(26));
                categories.add(category);
                
                // Without this step isAfterLast would never become true and the loop would add the
                // same row forever.
                cursor.moveToNext();
            }
        }
        cursor.close();
        //return categories
        return categories;
    }
    
    
    /**
     * Getting SUBCATEGORY data from database
     * */
    public ArrayList<HashMap<String,Object>> getSubCategories(String parentId){
        // Returns the subcategories whose parent text equals parentId, in pos order; an id with no
        // children gives an empty list. String.valueOf leaves a String unchanged and turns a null
        // parentId into the text "null".
        String selectCategoriesQuery = "SELECT * FROM " + TABLE_SUBCATEGORY  + " WHERE " + KEY_PARENT + " = ? ORDER BY " + KEY_POS ;
        ArrayList<HashMap<String,Object>> categories = new ArrayList<HashMap<String,Object>>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Binding the value as a selection argument passes it to SQLite separately from the SQL
        // text, so no quoting is needed.
        Cursor cursor = db.rawQuery(selectCategoriesQuery, new String[] { String.valueOf(parentId) });

        // Move to first SUBCATEGORY ROW
        cursor.moveToFirst();
        if(cursor.getCount() > 0){ //if cursor has any rows
            while(!cursor.isAfterLast()){
                HashMap<String,Object> category = new HashMap<String, Object>();
                category.put("id", cursor.getString(0));
                category.put("nl", cursor.getString(1));
                category.put("en", cursor.getString(2));
                category.put("du", cursor.getString(3));
                category.put("fr", cursor.getString(4));
                category.put("sp", cursor.getString(5));
                category.put("subnl", cursor.getString(6));
                category.put("suben", cursor.getString(7));
                category.put("subdu", cursor.getString(8));
                category.put("subfr", cursor.getString(9));
                category.put("subsp", cursor.getString(10));
                category.put("parent", cursor.getString(11));
                category.put("number", cursor.getString(12));
                category.put("pos", cursor.getString(13));
                category.put("file", cursor.getString(14));
                category.put("file1", cursor.getString(15));
                category.put("file2", cursor.getString(16));
                category.put("file3", cursor.getString(17));
                category.put("file4", cursor.getString(18));
                // children and first take indexes 19 and 20, which moves subcatnum to 21 and
                // listtype to 28 compared with getCategories.
                category.put("children", cursor.getString(19));
                category.put("first", cursor.getString(20));
                category.put("subcatnum", cursor.getString(21));
                category.put("reserve", cursor.getString(22));
                category.put("type", cursor.getString(23));
                category.put("filetop", cursor.getString(24));
                category.put("fileleft", cursor.getString(25));
                category.put("filewidth", cursor.getString(26));
                category.put("filescale", cursor.getString(27));
                category.put("listtype", cursor.getString(28));
                categories.add(category);
                
                cursor.moveToNext();
            }
        }
        cursor.close();
        //return categories
        return categories;
    }
    
    /**
     * Reads from the subcategory table, not the category table, matching on id. Only the first row
     * is read, so if several rows share an id, ORDER BY pos makes the one with the lowest pos the
     * result. No match returns an empty map, not null.
     */
    public HashMap<String, Object> getCategory(String catId){
        String selectCategoriesQuery = "SELECT * FROM " + TABLE_SUBCATEGORY  + " WHERE " + KEY_ID + " = ? ORDER BY " + KEY_POS ;
        HashMap<String,Object> category = new HashMap<String, Object>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectCategoriesQuery, new String[] { String.valueOf(catId) });

        // Move to first SUBCATEGORY ROW
        cursor.moveToFirst();
        // Only one row is copied, so this is an if with no loop.
        if(cursor.getCount() > 0){ //if cursor has any rows
                category = new HashMap<String, Object>();
                category.put("id", cursor.getString(0));
                category.put("nl", cursor.getString(1));
                category.put("en", cursor.getString(2));
                category.put("du", cursor.getString(3));
                category.put("fr", cursor.getString(4));
                category.put("sp", cursor.getString(5));
                category.put("subnl", cursor.getString(6));
                category.put("suben", cursor.getString(7));
                category.put("subdu", cursor.getString(8));
                category.put("subfr", cursor.getString(9));
                category.put("subsp", cursor.getString(10));
                category.put("parent", cursor.getString(11));
                category.put("number", cursor.getString(12));
                category.put("pos", cursor.getString(13));
                category.put("file", cursor.getString(14));
                category.put("file1", cursor.getString(15));
                category.put("file2", cursor.getString(16));
                category.put("file3", cursor.getString(17));
                category.put("file4", cursor.getString(18));
                category.put("children", cursor.getString(19));
                category.put("first", cursor.getString(20));
                category.put("subcatnum", cursor.getString(21));
                category.put("reserve", cursor.getString(22));
                category.put("type", cursor.getString(23));
                category.put("filetop", cursor.getString(24));
                category.put("fileleft", cursor.getString(25));
                category.put("filewidth", cursor.getString(26));
                category.put("filescale", cursor.getString(27));
                category.put("listtype", cursor.getString(28));
        }
        cursor.close();
        // The map's values are Strings stored as Object, the same shape getSubCategories produces.
        return category;
    }
    
    
    
    /**
     * Getting the number of stored user rows
     * */
    public int getRowCount() {
        // Counts rows by fetching them all and asking the cursor for its count. A fresh or reset
        // table gives 0.
        String countQuery = "SELECT * FROM " + TABLE_LOGIN;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // getCount is taken before close, because a closed cursor can no longer be queried.
        int rowCount = cursor.getCount();
        cursor.close();
 
        // return row count
        return rowCount;
    }
    
    
    /**
     * GET list of parc
     * */
    public ArrayList<String> getParcs(){
        // Returns only the name column (index 2), sorted with SQLite's default binary collation.
        // That means uppercase sorts before lowercase: "Zoo" comes before "apple". Duplicate names
        // are kept.
        String selectQuery = "SELECT * FROM " + TABLE_PARC + " ORDER BY " + KEY_NAME + " ASC";
        
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        ArrayList<String> parcnames = new ArrayList<String>();
        
        // Move to first row
        cursor.moveToFirst();
        
        // An empty parc table returns an empty list.
        if(cursor.getCount() > 0){
            while(!cursor.isAfterLast()){
                parcnames.add(cursor.getString(2));
                cursor.moveToNext();
            }
        }
        
        cursor.close();
    // return parclist
    return parcnames;
       
    }
    
    public HashMap<String, String> getParcWithName(String parcname){
        // Each single quote is doubled so the name can sit inside the quoted SQL literal: Kid's
        // Park becomes Kid''s Park, which SQLite reads back as Kid's Park. A null parcname throws
        // here, before any query runs.
        parcname = parcname.replace("'", "''");
        String selectParcQuery = "SELECT * FROM " + TABLE_PARC + " WHERE " + KEY_NAME + " = '" + parcname + "'" ; 
        
        HashMap<String, String> parc = new HashMap<String,String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectParcQuery, null);
        
        cursor.moveToFirst();
        // Only the first matching row is copied, so with duplicate names the result depends on
        // SQLite's unspecified row order.
        if(cursor.getCount() >0){
            parc.put("id", cursor.getString(0));
            parc.put("areaid", cursor.getString(1));
            parc.put("name", cursor.getString(2));
            parc.put("city", cursor.getString(3));
            parc.put("info", cursor.getString(4));
            parc.put("open", cursor.getString(5));
            parc.put("note", cursor.getString(6));
            parc.put("prices", cursor.getString(7));
            parc.put("photo", cursor.getString(8));
            parc.put("map", cursor.getString(9));
            parc.put("bannertext", cursor.getString(10));
            parc.put("banner", cursor.getString(11));
        }
        cursor.close();
        return parc;
    }
    
    
    public HashMap<String, String> getParcWithId(String parcId){
        // The bound text id is compared against the INTEGER-affinity id column. SQLite applies the
        // column's affinity to the bound value, so "7" matches a stored 7.
        String selectParcQuery = "SELECT * FROM " + TABLE_PARC + " WHERE " + KEY_ID + " = ?" ; 
        
        HashMap<String, String> parc = new HashMap<String,String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectParcQuery, new String[] { String.valueOf(parcId) });
        
        cursor.moveToFirst();
        // An unknown id leaves the map empty. Callers can test isEmpty rather than checking for
        // null.
        if(cursor.getCount() >0){
            parc.put("id", cursor.getString(0));
            parc.put("areaid", cursor.getString(1));
            parc.put("name", cursor.getString(2));
            parc.put("city", cursor.getString(3));
            parc.put("info", cursor.getString(4));
            parc.put("open", cursor.getString(5));
            parc.put("note", cursor.getString(6));
            parc.put("prices", cursor.getString(7));
            parc.put("photo", cursor.getString(8));
            parc.put("map", cursor.getString(9));
            parc.put("bannertext", cursor.getString(10));
            parc.put("banner", cursor.getString(11));
        }
        cursor.close();
        return parc;
    }
    
    public int getAreaId(String parcName){
        // Selects only areaid, so index 0 in the cursor is that column.
        String selectAreaIdQuery = "SELECT " + KEY_AREAID + " FROM " + TABLE_PARC + " WHERE " + KEY_NAME + " = ?";
        // Stays 0 when no parc has the name. The same 0 is returned for a parc whose areaid is 0.
        int areaId = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectAreaIdQuery, new String[] { String.valueOf(parcName) });
        
        cursor.moveToFirst();
        // getInt converts the stored text to an integer, so an areaid of "12" yields 12.
        if(cursor.getCount() >0){
            // The loop visits every matching row and overwrites areaId each time. With duplicate
            // names, the areaid of the last row returned wins.
            while(!cursor.isAfterLast()){
                // only the areaid column is selected
                areaId = cursor.getInt(0);
                cursor.moveToNext();
            }
         }
        cursor.close();
        // The cursor is closed before returning, so only the int leaves this method.
        return areaId;
    }
    
}
