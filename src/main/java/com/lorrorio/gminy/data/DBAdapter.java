/*
 * Keeps a local SQLite copy of downloaded content and hands it back either as model objects or as
 * open cursors for list screens. Many store methods follow one pattern: read the ids stored for
 * the same scope, then inside one transaction upsert each incoming item, delete items flagged
 * isDeleted, and finally delete stored rows that no incoming item matched. Detail getters mark
 * their row as visited through setVisited, which on a first visit starts a background walk that
 * raises read_items counters up through the categories to the module. Every method shares the one
 * writable handle opened in the constructor, so the adapter is obtained through getInstance before
 * any call.
 */
package com.lorrorio.gminy.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.BudgetProject;
import com.lorrorio.gminy.data.models.Category;
import com.lorrorio.gminy.data.models.Comment;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.Council;
import com.lorrorio.gminy.data.models.CouncilData;
import com.lorrorio.gminy.data.models.Coupon;
import com.lorrorio.gminy.data.models.CouponCategory;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.File;
import com.lorrorio.gminy.data.models.Image;
import com.lorrorio.gminy.data.models.Module;
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.data.models.Offer;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.PollQuestion;
import com.lorrorio.gminy.data.models.PollResult;
import com.lorrorio.gminy.data.models.PollResultAnswer;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.RssNews;
import com.lorrorio.gminy.data.models.SocialMedia;
import com.lorrorio.gminy.data.models.Text;
import com.lorrorio.gminy.data.models.Verification;
import com.lorrorio.gminy.utils.DateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A db adapter class to provide simple access to the DB storage.
 */
public class DBAdapter {
    /**
     * Log tag shared by every error message written from the catch blocks below.
     */
    private static final String TAG = "gminylogDB";

    /**
     * Schema version handed to SQLiteOpenHelper; when it is higher than the version recorded in an
     * existing database file, DBHelper.onUpgrade runs, which drops all tables and recreates them
     * empty, so raising it discards every locally stored row.
     */
    private static final int DATABASE_VERSION = 45;

    /**
     * Name of the database file; opening a different name gives a new empty file instead of
     * upgrading the existing one.
     */
    private static final String DATABASE_NAME = "gminyBarlinek.db";


    /**
     * Helper that owns the database file; closing it through close() also closes the handle held
     * in mDb.
     */
    private DBHelper mDbHelper;
    /**
     * Context kept for reading default SharedPreferences, both for the user id used by favourites
     * and for the preference removed in DBHelper.onUpgrade; it is the context passed to the first
     * getInstance call.
     */
    private Context mContext;
    /**
     * Single writable handle used by every query here, including the background walk started by
     * setVisited; it is obtained once in the constructor and not reopened afterwards.
     */
    private SQLiteDatabase mDb;
    /**
     * Process-wide instance; close() resets it to null so the next getInstance builds a new
     * adapter and reopens the database.
     */
    private static DBAdapter INSTANCE = null;

    /**
     * Creates the adapter on the first call only; later calls return the same object and their
     * context argument is ignored.
     */
    public static DBAdapter getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DBAdapter(context);
        }
        return INSTANCE;
    }

    /**
     * getWritableDatabase opens or creates the file right here, so onCreate or onUpgrade runs
     * during construction, on the calling thread, before the instance is returned.
     */
    private DBAdapter(Context ctx) {
        this.mContext = ctx;
        this.mDbHelper = new DBHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Closes the database through the helper and clears the singleton; this object's handle is
     * then closed, so callers need a fresh instance from getInstance for further work.
     */
    public void close() {
        mDbHelper.close();
        INSTANCE = null;
    }

    /**
     * Selects the constant 1 so no column is read; the result is true when the modules table holds
     * at least one row and false for an empty table.
     */
    public boolean dataExist() {
        Cursor c = mDb.query("modules", new String[]{"1"}, null, null, null, null, null);
        boolean exist = c.moveToFirst();
        c.close();
        return exist;
    }

    /**
     * Removes every module row but leaves categories and all content tables as they are.
     */
    public void deleteModules(){
        mDb.execSQL("delete from modules");
    }


    /**
     * Adds or updates modules
     *
     * @param modules
     */
    public void storeModules(Module[] modules) {
        // Reconciles the modules table with a full list from the caller. The current list is read
        // with includeVerifiedOnly true, so modules with verifiedOnly 0 or 1 are candidates for
        // removal; rows holding any other value are not in that list and are not pruned here. Each
        // incoming module is taken out of the list, flagged ones are deleted, the rest are updated
        // or inserted, and rows still in the list at the end are deleted.
        ContentValues values = new ContentValues();

        // Removal from this list relies on Module.equals, so a stored row survives only when some
        // incoming module compares equal to it; for example with stored entries A, B and C and
        // incoming entries equal to A and C, B stays in the list and its row is deleted after the
        // loop.
        ArrayList<Module> oldModules = getAllModules(true);

        // The whole sync, including the final pruning, runs in one transaction and is committed
        // together at the end.
        mDb.beginTransaction();
        for (int i = 0; i < modules.length; ++i) {
            try {
                // Removing before the isDeleted check takes a flagged module out of the leftover
                // list too, so its row is deleted once, by id, on the next line rather than again
                // after the loop.
                oldModules.remove(modules[i]);
                if (modules[i].isDeleted) {
                    mDb.delete("modules", "_id=?", new String[]{"" + modules[i].id});
                } else {
                    // The same ContentValues object is reused for every module, so it is cleared
                    // first; otherwise an _id put for an earlier insert would still be present in
                    // the next update.
                    values.clear();
                    values.put("name", modules[i].name);
                    values.put("color", modules[i].color);
                    values.put("icon", modules[i].icon);
                    values.put("type", modules[i].type);
                    values.put("items", modules[i].items);
                    values.put("sort_order", modules[i].sortOrder);
                    values.put("contents_type", modules[i].childrenType);
                    values.put("unread", modules[i].unread);
                    values.put("councilId", modules[i].councilId);
                    values.put("councilModule",modules[i].councilModule);
                    values.put("verifiedOnly",modules[i].verifiedOnly);
                    // Overwrites the stored download timestamp with the value carried by the
                    // incoming module, unlike updateModule, which leaves that column alone.
                    // read_items is not written, so an update keeps the counter built up by
                    // setVisited and an insert starts it at the column default 0.
                    values.put("contents_last_download_ts", modules[i].lastContentsDownloadTimestamp);
                    // Existence is tested by a separate query; _id is added to the values only on
                    // the insert path, because the update already targets the row through its
                    // WHERE clause.
                    if (moduleExists(modules[i].id)) {
                        mDb.update("modules", values, "_id=?", new String[]{"" + modules[i].id});
                    } else {
                        values.put("_id", modules[i].id);
                        mDb.insertOrThrow("modules", null, values);
                    }
                }
            } catch (Exception e) {
                // A failure is logged per module and the loop continues; the transaction is still
                // marked successful below, so the rows written for the other modules are kept.
                Log.e(TAG, "Exception at storeModules " + modules[i].id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Anything left here matched no incoming module and its row is removed.
        for (int i = 0; i < oldModules.size(); ++i) {
            mDb.delete("modules", "_id=?", new String[]{"" + oldModules.get(i).id});
        }

        // Marking the transaction successful before endTransaction is what commits it;
        // endTransaction alone would roll back every change of this sync.
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Update modules
     *
     * @param module
     */
    public void updateModule(Module module) {
        // Rewrites the editable columns of one module that is already stored. Only an update is
        // issued, so nothing is inserted when no row has this id, and contents_last_download_ts
        // and read_items keep their stored values.
        ContentValues values = new ContentValues();

        // The transaction wraps a single update; because the catch swallows exceptions, it is
        // marked successful even when the update threw.
        mDb.beginTransaction();

            try {
                values.clear();
                values.put("name", module.name);
                values.put("color", module.color);
                values.put("icon", module.icon);
                values.put("type", module.type);
                values.put("items", module.items);
                values.put("sort_order", module.sortOrder);
                values.put("contents_type", module.childrenType);
                values.put("unread", module.unread);
                values.put("councilId", module.councilId);
                values.put("councilModule", module.councilModule);
                values.put("verifiedOnly", module.verifiedOnly);
                mDb.update("modules", values, "_id=?", new String[]{"" + module.id});
            } catch (Exception e) {
                Log.e(TAG, "Exception at updateModule " + module.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }


        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }
    /**
     * Updates module contents last download time.
     *
     * @param moduleId
     * @param timestamp
     */
    public void storeModuleLastContentsDownloadTime(long moduleId, long timestamp) {
        // Stores when the module's contents were last downloaded; it changes nothing when no
        // module has this id. getModuleLastContentsDownloadTime reads the value back.
        ContentValues values = new ContentValues();
        values.put("contents_last_download_ts", timestamp);
        mDb.update("modules", values, "_id=?", new String[]{"" + moduleId});
    }
    /**
     * Scans modules in sort_order, verifiedOnly ones included, and returns the first whose type
     * equals Module.TYPE_VERIFICATION, or null when none matches.
     */
    public Module getVerificationModule(){
        ArrayList<Module> modules = getAllModules(true);
        for(Module module : modules){
            if(module.type.equals(Module.TYPE_VERIFICATION)){
                return module;
            }
        }
        return null;
    }
    /**
     * Lists modules by sort_order. Modules with verifiedOnly 0 are always listed and those with 1
     * only when includeVerifiedOnly is true. Any other value is not listed.
     */
    public ArrayList<Module> getAllModules(boolean includeVerifiedOnly) {
        // Each row becomes a Module; NULL in items, read_items or unread is mapped to 0
        // explicitly, and contents_last_download_ts is not copied into the object.
        ArrayList<Module> modules = new ArrayList<>();
        Cursor c = mDb.query("modules", null, null, null, null, null, "sort_order");
        if (c.moveToFirst()) {
            do {
                Module module = new Module();
                module.id = c.getLong(c.getColumnIndex("_id"));
                module.name = c.getString(c.getColumnIndex("name"));
                module.icon = c.getString(c.getColumnIndex("icon"));
                module.color = c.getString(c.getColumnIndex("color"));
                module.type = c.getString(c.getColumnIndex("type"));
                module.councilModule = c.getInt(c.getColumnIndex("councilModule"));
                module.verifiedOnly = c.getInt(c.getColumnIndex("verifiedOnly"));
                module.councilId = c.getString(c.getColumnIndex("councilId"));
                module.childrenType = c.getString(c.getColumnIndex("contents_type"));
                if (!c.isNull(c.getColumnIndex("items"))) {
                    module.items = c.getInt(c.getColumnIndex("items"));
                } else {
                    module.items = 0;
                }
                if (!c.isNull(c.getColumnIndex("read_items"))) {
                    module.readItems = c.getInt(c.getColumnIndex("read_items"));
                } else {
                    module.readItems = 0;
                }
                if (!c.isNull(c.getColumnIndex("unread"))) {
                    module.unread = c.getInt(c.getColumnIndex("unread"));
                } else {
                    module.unread =0;
                }
                // The two checks are independent: a module with verifiedOnly 1 can pass only the
                // second, so it is added once when includeVerifiedOnly is true and skipped
                // otherwise, while a value such as 2 passes neither.
                if(module.verifiedOnly==0){
                    modules.add(module);
                }
                if(includeVerifiedOnly) {
                    if (module.verifiedOnly == 1) {
                        modules.add(module);
                    }}

            } while (c.moveToNext());
        }
        c.close();
        return modules;
    }

    /**
     * Gets module contents last download time.
     *
     * @param moduleId
     */
    public long getModuleLastContentsDownloadTime(long moduleId) {
        // Returns 0 both when the module row is missing and when its timestamp was never set,
        // because the column defaults to 0; the two cases give the same result.
        long timestamp = 0;
        Cursor c = mDb.query("modules", new String[]{"contents_last_download_ts"}, "_id=?", new String[]{"" + moduleId}, null, null, null);
        if (c.moveToFirst()) {
            timestamp = c.getLong(0);
        }
        c.close();
        return timestamp;
    }

    /**
     * Gets content type for selected module.
     *
     * @param moduleId
     */
    public String getModuleContentsType(long moduleId) {
        // Returns null when the module is unknown or its contents_type column is NULL.
        String contentType = null;
        Cursor c = mDb.query("modules", new String[]{"contents_type"}, "_id=?", new String[]{"" + moduleId}, null, null, null);
        if (c.moveToFirst()) {
            contentType = c.getString(0);
        }
        c.close();
        return contentType;
    }

    /**
     * Gets module's name.
     *
     * @param moduleId
     * @return
     */
    public String getModuleName(long moduleId) {
        // Returns null for an unknown module, unlike getCategoryName, which returns an empty
        // string in that case.
        String moduleName = null;
        Cursor c = mDb.query("modules", new String[]{"name"}, "_id=?", new String[]{"" + moduleId}, null, null, null);
        if (c.moveToFirst()) {
            moduleName = c.getString(0);
        }
        c.close();
        return moduleName;
    }

    /**
     * Projects the constant 1 so only the presence of a row is tested; storeModules uses it to
     * choose between update and insert.
     */
    private boolean moduleExists(long moduleId) {
        boolean exists;
        Cursor c = mDb.query("modules", new String[]{"1"}, "_id=?", new String[]{"" + moduleId}, null, null, null);
        exists = c.moveToFirst();
        c.close();
        return exists;
    }


    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Adds or updates categories
     *
     * @param categories
     * @param moduleId
     */
    public void storeCategories(Category[] categories, long moduleId, long parentCatId) {

        // Reconciles the categories of one module under one parent category. The leftover list
        // comes from getAllCategories with the same module and parent, so categories under other
        // parents are not touched by the final delete. read_items and the download timestamp are
        // not written, so an update keeps both.
        ContentValues values = new ContentValues();

        // As in storeModules, matching relies on Category.equals; an incoming category equal to a
        // stored one keeps that row out of the final delete.
        ArrayList<Category> oldCats = getAllCategories(moduleId, parentCatId);

        mDb.beginTransaction();
        for (int i = 0; i < categories.length; ++i) {
            try {
                oldCats.remove(categories[i]);
                if (categories[i].isDeleted) {
                    mDb.delete("categories", "_id=?", new String[]{"" + categories[i].id});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("name", categories[i].name);
                    values.put("subtitle", categories[i].subtitle);
                    values.put("thumb", categories[i].thumb);
                    values.put("items", categories[i].items);
                    values.put("sort_order", categories[i].sortOrder);
                    values.put("contents_type", categories[i].childrenType);
                    // The lookup is by id alone, so a category already stored under another module
                    // or parent is found and moved here, since module_id and parent_cat_id are
                    // part of the written values.
                    if (categoryExists(categories[i].id)) {
                        mDb.update("categories", values, "_id=?", new String[]{"" + categories[i].id});
                    } else {
                        values.put("_id", categories[i].id);
                        mDb.insertOrThrow("categories", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeCategories " + categories[i].id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldCats.size(); ++i) {
            mDb.delete("categories", "_id=?", new String[]{"" + oldCats.get(i).id});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Builds Category objects with id, module, parent, name, subtitle and thumb, in sort_order; a
     * parentCatId of 0 also matches rows inserted without a parent, because parent_cat_id defaults
     * to 0.
     */
    public ArrayList<Category> getAllCategories(long moduleId, long parentCatId) {
        ArrayList<Category> categories = new ArrayList<>();
        Cursor c = mDb.query("categories", null, "module_id=? AND parent_cat_id=?", new String[]{"" + moduleId, "" + parentCatId}, null, null, "sort_order");
        if (c.moveToFirst()) {
            do {
                Category cat = new Category();
                cat.id = c.getLong(c.getColumnIndex("_id"));
                cat.moduleId = c.getLong(c.getColumnIndex("module_id"));
                cat.parentCatId = c.getLong(c.getColumnIndex("parent_cat_id"));
                cat.name = c.getString(c.getColumnIndex("name"));
                cat.subtitle = c.getString(c.getColumnIndex("subtitle"));
                cat.thumb = c.getString(c.getColumnIndex("thumb"));
                categories.add(cat);
            } while (c.moveToNext());
        }
        c.close();
        return categories;
    }

    /**
     * Gets Categories
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of Categories
     */
    public Cursor getCategories(long moduleId, long parentCatId) {
        // Same filter and order as getAllCategories but returns the open cursor, which the caller
        // owns and closes.
        return mDb.query("categories", null, "module_id=? AND parent_cat_id=?", new String[]{"" + moduleId, "" + parentCatId}, null, null, "sort_order");
    }

    /**
     * Gets category contents last download time.
     *
     * @param catId
     */
    public long getCategoryLastContentsDownloadTime(long catId) {
        // Returns 0 for an unknown category and for one whose timestamp was never stored, since
        // the column defaults to 0.
        long timestamp = 0;
        Cursor c = mDb.query("categories", new String[]{"contents_last_download_ts"}, "_id=?", new String[]{"" + catId}, null, null, null);
        if (c.moveToFirst()) {
            timestamp = c.getLong(0);
        }
        c.close();
        return timestamp;
    }

    /**
     * Updates catId contents last download time.
     *
     * @param catId
     * @param timestamp
     */
    public void storeCategoryLastContentsDownloadTime(long catId, long timestamp) {
        // Only updates; nothing happens when the category row does not exist yet. The overload
        // that also takes a module id inserts in that case.
        ContentValues values = new ContentValues();
        values.put("contents_last_download_ts", timestamp);
        mDb.update("categories", values, "_id=?", new String[]{"" + catId});
    }

    /**
     * Upsert variant: when no category has catId, a bare row holding only the id, module id and
     * timestamp is inserted, so the timestamp can be read before the category itself is
     * downloaded. That row gets parent_cat_id 0 from the default and a NULL name until
     * storeCategories updates it.
     */
    public void storeCategoryLastContentsDownloadTime(long catId, long moduleId, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("contents_last_download_ts", timestamp);
        if (mDb.update("categories", values, "_id=?", new String[]{"" + catId}) == 0) {
            values.put("module_id", moduleId);
            values.put("contents_last_download_ts", timestamp);
            values.put("_id", catId);
            mDb.insertOrThrow("categories", null, values);
        }
    }

    /**
     * Gets content type for selected category.
     *
     * @param catId
     */
    public String getCategoryContentsType(long catId) {
        // Returns null when the category is unknown or has no contents_type.
        String contentType = null;
        Cursor c = mDb.query("categories", new String[]{"contents_type"}, "_id=?", new String[]{"" + catId}, null, null, null);
        if (c.moveToFirst()) {
            contentType = c.getString(0);
        }
        c.close();
        return contentType;
    }

    /**
     * Gets category's name.
     *
     * @param catId
     * @return
     */
    public String getCategoryName(long catId) {
        // An unknown id gives an empty string rather than null; a stored row with a NULL name
        // still gives null.
        String name = null;
        Cursor c = mDb.query("categories", new String[]{"name"}, "_id=?", new String[]{"" + catId}, null, null, null);
        if (c.moveToFirst()) {
            name = c.getString(0);
        } else {
            name = "";
        }
        c.close();
        return name;
    }

    /**
     * Existence test by id that storeCategories uses to choose between update and insert.
     */
    private boolean categoryExists(long catId) {
        boolean exists;
        Cursor c = mDb.query("categories", new String[]{"1"}, "_id=?", new String[]{"" + catId}, null, null, null);
        exists = c.moveToFirst();
        c.close();
        return exists;
    }

    // ---------------------------------------------------------------------------------------------------------------


    /**
     * Adds or updates peoples
     *
     * @param peoples
     * @param moduleId
     */
    public void storePeoples(Person[] peoples, long moduleId, long parentCatId) {

        // Reconciles the people of one module and parent category. Instead of a separate existence
        // query, it tries the update first and inserts only when no row changed. The socialMedia
        // and docs arrays are stored as Gson JSON; a null array is written as the JSON text null
        // and reads back as null.
        ContentValues values = new ContentValues();
        // getAllPeople fills only id, name and surname; these objects exist to be matched and
        // removed through Person.equals.
        ArrayList<Person> oldObjects = getAllPeople(moduleId, parentCatId);

        mDb.beginTransaction();
        // One Gson instance serves the whole loop.
        Gson gson = new Gson();
        for (Person person : peoples) {
            try {
                oldObjects.remove(person);
                if (person.isDeleted) {
                    mDb.delete("peoples", "_id=?", new String[]{String.valueOf(person.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("name", person.name);
                    values.put("surname", person.surname);
                    values.put("function", person.function);
                    values.put("quote", person.quote);
                    values.put("descr", person.descr);
                    values.put("phone", person.phone);
                    values.put("email", person.email);
                    values.put("img", person.img);
                    values.put("social_media_json", gson.toJson(person.socialMedia));
                    values.put("docs_json", gson.toJson(person.docs));
                    values.put("likes", person.likes);
                    values.put("dislikes", person.dislikes);
                    values.put("comments", person.comments);
                    values.put("sort_order", person.sortOrder);
                    // update returns the number of rows changed; 0 means this id is new, so _id is
                    // added and the row inserted. insertOrThrow raises on a constraint failure,
                    // which the catch below logs before moving on.
                    if (mDb.update("peoples", values, "_id=?", new String[]{String.valueOf(person.id)}) == 0) {
                        values.put("_id", person.id);
                        mDb.insertOrThrow("peoples", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storePeoples " + person.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldObjects.size(); ++i) {
            mDb.delete("peoples", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Ordered by sort_order; only id, name and surname are filled, the other fields keep their
     * defaults.
     */
    public ArrayList<Person> getAllPeople(long moduleId, long parentCatId) {
        ArrayList<Person> peoples = new ArrayList<>();
        Cursor c = mDb.query("peoples", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "sort_order");
        if (c.moveToFirst()) {
            do {
                Person person = new Person();
                person.id = c.getLong(c.getColumnIndex("_id"));
                person.name = c.getString(c.getColumnIndex("name"));
                person.surname = c.getString(c.getColumnIndex("surname"));
                peoples.add(person);
            } while (c.moveToNext());
        }
        c.close();
        return peoples;
    }

    /**
     * Gets People
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of Peoples
     */
    public Cursor getPeoples(long moduleId, long parentCatId) {
        // Returns the open cursor in sort_order; the caller closes it.
        return mDb.query("peoples", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "sort_order");
    }

    /**
     * Gets Person with id
     *
     * @param personId
     * @return Person object
     */
    public Person getPersonWithId(long personId) {
        // Loads every column of one person and decodes the JSON arrays back into SocialMedia and
        // Document arrays; returns null when the id is unknown.
        Person person;
        Gson gson = new Gson();

        Cursor c = mDb.query("peoples", null, "_id=?", new String[]{String.valueOf(personId)}, null, null, null);
        if (c.moveToFirst()) {
            person = new Person();
            person.id = c.getLong(c.getColumnIndex("_id"));
            person.name = c.getString(c.getColumnIndex("name"));
            person.surname = c.getString(c.getColumnIndex("surname"));
            person.function = c.getString(c.getColumnIndex("function"));
            person.quote = c.getString(c.getColumnIndex("quote"));
            person.descr = c.getString(c.getColumnIndex("descr"));
            person.phone = c.getString(c.getColumnIndex("phone"));
            person.email = c.getString(c.getColumnIndex("email"));
            person.img = c.getString(c.getColumnIndex("img"));
            person.socialMedia = gson.fromJson(c.getString(c.getColumnIndex("social_media_json")), SocialMedia[].class);
            person.docs = gson.fromJson(c.getString(c.getColumnIndex("docs_json")), Document[].class);
            person.likes = c.getInt(c.getColumnIndex("likes"));
            person.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            person.comments = c.getInt(c.getColumnIndex("comments"));
        } else {
            person = null;
        }
        c.close();
        // The visit is recorded after the cursor is closed, and also for an unknown id; then the
        // update in setVisited matches no row and no counter walk starts.
        setVisited("peoples", "visited", personId);
        return person;
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void storePlaces(Place[] places, long moduleId, long parentCatId) {

        // Same reconciliation as storePeoples for places; places have no sort_order column, so
        // their lists are ordered by name, and images are stored as JSON next to social media and
        // documents.
        ContentValues values = new ContentValues();
        // Only places of this module and parent category are candidates for the final delete.
        ArrayList<Place> oldObjects = getAllPlaces(moduleId, parentCatId);
        mDb.beginTransaction();
        Gson gson = new Gson();
        for (Place place : places) {
            try {
                oldObjects.remove(place);
                if (place.isDeleted) {
                    mDb.delete("places", "_id=?", new String[]{String.valueOf(place.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("name", place.name);
                    values.put("abstr", place.abstr);
                    values.put("descr", place.descr);
                    values.put("phone", place.phone);
                    values.put("email", place.email);
                    values.put("addr", place.addr);
                    values.put("web", place.web);
                    values.put("social_media_json", gson.toJson(place.socialMedia));
                    values.put("imgs_json", gson.toJson(place.imgs));
                    values.put("docs_json", gson.toJson(place.docs));
                    values.put("likes", place.likes);
                    values.put("dislikes", place.dislikes);
                    values.put("comments", place.comments);
                    if (mDb.update("places", values, "_id=?", new String[]{String.valueOf(place.id)}) == 0) {
                        values.put("_id", place.id);
                        mDb.insertOrThrow("places", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storePlaces " + place.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldObjects.size(); ++i) {
            mDb.delete("places", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public ArrayList<Place> getAllPlaces(long moduleId, long parentCatId) {
        ArrayList<Place> places = new ArrayList<>();
        // Ordered by name; only id and name are filled because the list serves the matching in
        // storePlaces.
        Cursor c = mDb.query("places", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "name");
        if (c.moveToFirst()) {
            do {
                Place place = new Place();
                place.id = c.getLong(c.getColumnIndex("_id"));
                place.name = c.getString(c.getColumnIndex("name"));
                places.add(place);
            } while (c.moveToNext());
        }
        c.close();
        return places;
    }

    /**
     * Gets places
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of places
     */
    public Cursor getPlaces(long moduleId, long parentCatId) {
        // Returns the open cursor ordered by name; the caller closes it.
        return mDb.query("places", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "name");
    }

    /**
     * Gets Place with id
     *
     * @param placeId
     * @return Place object
     */
    public Place getPlaceWithId(long placeId) {
        // Restores the three JSON arrays with Gson; a column holding JSON null gives a null array,
        // and an unknown id returns null.
        Place place;
        Gson gson = new Gson();

        Cursor c = mDb.query("places", null, "_id=?", new String[]{String.valueOf(placeId)}, null, null, null);
        if (c.moveToFirst()) {
            place = new Place();
            place.id = c.getLong(c.getColumnIndex("_id"));
            place.name = c.getString(c.getColumnIndex("name"));
            place.abstr = c.getString(c.getColumnIndex("abstr"));
            place.descr = c.getString(c.getColumnIndex("descr"));
            place.phone = c.getString(c.getColumnIndex("phone"));
            place.email = c.getString(c.getColumnIndex("email"));
            place.addr = c.getString(c.getColumnIndex("addr"));
            place.web = c.getString(c.getColumnIndex("web"));
            place.socialMedia = gson.fromJson(c.getString(c.getColumnIndex("social_media_json")), SocialMedia[].class);
            place.imgs = gson.fromJson(c.getString(c.getColumnIndex("imgs_json")), Image[].class);
            place.docs = gson.fromJson(c.getString(c.getColumnIndex("docs_json")), Document[].class);
            place.likes = c.getInt(c.getColumnIndex("likes"));
            place.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            place.comments = c.getInt(c.getColumnIndex("comments"));
        } else {
            place = null;
        }
        c.close();
        setVisited("places", "visited", placeId);
        return place;
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void storeNews(News[] news, long moduleId, long parentCatId) {

        // Reconciles the news of one module and parent category. Besides the raw publ_ts, a
        // formatted publ_ts_string produced by DateHelper.tsToDateTime is stored, so list cursors
        // carry both values.
        ContentValues values = new ContentValues();
        ArrayList<News> oldObjects = getAllNews(moduleId, parentCatId);
        mDb.beginTransaction();
        Gson gson = new Gson();
        for (News newsItem : news) {
            try {
                oldObjects.remove(newsItem);
                if (newsItem.isDeleted) {
                    mDb.delete("news", "_id=?", new String[]{String.valueOf(newsItem.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("title", newsItem.title);
                    values.put("abstr", newsItem.abstr);
                    values.put("descr", newsItem.descr);
                    values.put("publ_ts", newsItem.publTs);
                    // The formatted date is fixed when the item is stored; a later change in
                    // DateHelper's output affects only items stored after it.
                    values.put("publ_ts_string", DateHelper.tsToDateTime(newsItem.publTs));
                    values.put("author", newsItem.author);
                    values.put("editorial", newsItem.editorial);
                    values.put("email", newsItem.email);
                    values.put("phone", newsItem.phone);
                    values.put("author_photo", newsItem.authorPhoto);
                    values.put("imgs_json", gson.toJson(newsItem.imgs));
                    values.put("likes", newsItem.likes);
                    values.put("dislikes", newsItem.dislikes);
                    values.put("comments", newsItem.comments);
                    if (mDb.update("news", values, "_id=?", new String[]{String.valueOf(newsItem.id)}) == 0) {
                        values.put("_id", newsItem.id);
                        mDb.insertOrThrow("news", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeNews " + newsItem.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldObjects.size(); ++i) {
            mDb.delete("news", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public ArrayList<News> getAllNews(long moduleId, long parentCatId) {
        ArrayList<News> news = new ArrayList<>();
        // Newest publ_ts first; the objects carry id, author and category id, which is what the
        // matching in storeNews works with.
        Cursor c = mDb.query("news", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "publ_ts DESC");
        if (c.moveToFirst()) {
            do {
                News newsItem = new News();
                newsItem.id = c.getLong(c.getColumnIndex("_id"));
                newsItem.author = c.getString(c.getColumnIndex("author"));
                newsItem.categoryId = c.getLong(c.getColumnIndex("parent_cat_id"));
                news.add(newsItem);
            } while (c.moveToNext());
        }
        c.close();
        return news;
    }

    /**
     * Gets news
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of news
     */
    public Cursor getNews(long moduleId, long parentCatId) {
        // Returns the open cursor, newest publ_ts first; the caller closes it.
        return mDb.query("news", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "publ_ts DESC");
    }

    /**
     * Gets News with id
     *
     * @param newsId
     * @return News object
     */
    public News getNewsWithId(long newsId) {
        // categoryId is taken from parent_cat_id; publ_ts_string is not read back, so the object
        // holds only the raw timestamp.
        News news;
        Gson gson = new Gson();

        Cursor c = mDb.query("news", null, "_id=?", new String[]{String.valueOf(newsId)}, null, null, null);
        if (c.moveToFirst()) {
            news = new News();
            news.id = c.getLong(c.getColumnIndex("_id"));
            news.categoryId = c.getLong(c.getColumnIndex("parent_cat_id"));
            news.title = c.getString(c.getColumnIndex("title"));
            news.abstr = c.getString(c.getColumnIndex("abstr"));
            news.descr = c.getString(c.getColumnIndex("descr"));
            news.publTs = c.getLong(c.getColumnIndex("publ_ts"));
            news.author = c.getString(c.getColumnIndex("author"));
            news.editorial = c.getString(c.getColumnIndex("editorial"));
            news.email = c.getString(c.getColumnIndex("email"));
            news.phone = c.getString(c.getColumnIndex("phone"));
            news.authorPhoto = c.getString(c.getColumnIndex("author_photo"));
            news.imgs = gson.fromJson(c.getString(c.getColumnIndex("imgs_json")), Image[].class);
            news.likes = c.getInt(c.getColumnIndex("likes"));
            news.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            news.comments = c.getInt(c.getColumnIndex("comments"));
        } else {
            news = null;
        }
        c.close();
        setVisited("news", "visited", newsId);
        return news;
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void storeEvents(Event[] events, long moduleId, long parentCatId) {

        // Reconciles events, but the leftover list from getAllEvents holds only events whose
        // event_ts lies after the current time, so past events the server no longer sends are not
        // deleted here; they only stop appearing in getEvents.
        ContentValues values = new ContentValues();
        ArrayList<Event> oldObjects = getAllEvents(moduleId, parentCatId);

        mDb.beginTransaction();
        for (Event event : events) {
            try {
                oldObjects.remove(event);
                if (event.isDeleted) {
                    mDb.delete("events", "_id=?", new String[]{String.valueOf(event.id)});
                } else {
                    // A new Gson is built per event here, while the other store methods build one
                    // before the loop; both produce the same JSON.
                    Gson gson = new Gson();
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("title", event.title);
                    values.put("abstr", event.abstr);
                    values.put("descr", event.descr);
                    values.put("addr", event.addr);
                    values.put("organizer", event.organizer);
                    values.put("email", event.email);
                    values.put("phone", event.phone);
                    values.put("publ_ts", event.publTs);
                    values.put("event_ts", event.eventTs);
                    // Only event_ts gets a formatted string column; publ_ts is stored raw.
                    values.put("event_ts_string", DateHelper.tsToDateTime(event.eventTs));
                    values.put("author", event.author);
                    values.put("editorial", event.editorial);
                    values.put("author_photo", event.authorPhoto);
                    values.put("imgs_json", gson.toJson(event.imgs));
                    values.put("likes", event.likes);
                    values.put("dislikes", event.dislikes);
                    values.put("comments", event.comments);
                    if (mDb.update("events", values, "_id=?", new String[]{String.valueOf(event.id)}) == 0) {
                        values.put("_id", event.id);
                        mDb.insertOrThrow("events", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeEvents " + event.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldObjects.size(); ++i) {
            mDb.delete("events", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public ArrayList<Event> getAllEvents(long moduleId, long parentCatId) {
        ArrayList<Event> events = new ArrayList<>();
        // event_ts is compared with the current time in seconds, currentTimeMillis divided by
        // 1000, so timestamps are expected in whole seconds; for example at 1,000,000,000,000 ms
        // the clause reads event_ts > 1000000000. The number is concatenated into the SQL text
        // rather than passed as a selection argument.
        Cursor c = mDb.query("events", null, "module_id=? AND parent_cat_id=? AND event_ts > " + System.currentTimeMillis() / 1000, new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "event_ts");
        if (c.moveToFirst()) {
            do {
                Event event = new Event();
                event.id = c.getLong(c.getColumnIndex("_id"));
                events.add(event);
            } while (c.moveToNext());
        }
        c.close();
        return events;
    }

    /**
     * Gets events
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of events
     */
    public Cursor getEvents(long moduleId, long parentCatId) {
        // Same future-only filter and ascending event_ts order, so the nearest upcoming event
        // comes first; the caller closes the cursor.
        return mDb.query("events", null, "module_id=? AND parent_cat_id=? AND event_ts > " + System.currentTimeMillis() / 1000, new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "event_ts");
    }

    /**
     * Gets Event with id
     *
     * @param eventId
     * @return Event object
     */
    public Event getEventWithId(long eventId) {
        // Loads by id without the time filter, so an event that has already passed is still
        // returned; null for an unknown id.
        Event event;
        Gson gson = new Gson();

        Cursor c = mDb.query("events", null, "_id=?", new String[]{String.valueOf(eventId)}, null, null, null);
        if (c.moveToFirst()) {
            event = new Event();
            event.id = c.getLong(c.getColumnIndex("_id"));
            event.title = c.getString(c.getColumnIndex("title"));
            event.abstr = c.getString(c.getColumnIndex("abstr"));
            event.descr = c.getString(c.getColumnIndex("descr"));
            event.addr = c.getString(c.getColumnIndex("addr"));
            event.organizer = c.getString(c.getColumnIndex("organizer"));
            event.phone = c.getString(c.getColumnIndex("phone"));
            event.email = c.getString(c.getColumnIndex("email"));
            event.publTs = c.getLong(c.getColumnIndex("publ_ts"));
            event.eventTs = c.getLong(c.getColumnIndex("event_ts"));
            event.author = c.getString(c.getColumnIndex("author"));
            event.editorial = c.getString(c.getColumnIndex("editorial"));
            event.authorPhoto = c.getString(c.getColumnIndex("author_photo"));
            event.imgs = gson.fromJson(c.getString(c.getColumnIndex("imgs_json")), Image[].class);
            event.likes = c.getInt(c.getColumnIndex("likes"));
            event.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            event.comments = c.getInt(c.getColumnIndex("comments"));
        } else {
            event = null;
        }
        c.close();
        setVisited("events", "visited", eventId);
        return event;
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void storeTexts(Text[] texts, long moduleId, long parentCatId) {

        // Reconciles the texts of one module and parent category with the update-then-insert
        // pattern; no date or JSON columns are involved.
        ContentValues values = new ContentValues();

        ArrayList<Text> oldObjects = getAllTexts(moduleId, parentCatId);

        mDb.beginTransaction();
        for (Text text : texts) {
            try {
                oldObjects.remove(text);
                if (text.isDeleted) {
                    mDb.delete("texts", "_id=?", new String[]{String.valueOf(text.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("title", text.title);
                    values.put("text", text.text);
                    values.put("likes", text.likes);
                    values.put("dislikes", text.dislikes);
                    values.put("comments", text.comments);
                    if (mDb.update("texts", values, "_id=?", new String[]{String.valueOf(text.id)}) == 0) {
                        values.put("_id", text.id);
                        mDb.insertOrThrow("texts", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeTexts " + text.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldObjects.size(); ++i) {
            mDb.delete("texts", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public ArrayList<Text> getAllTexts(long moduleId, long parentCatId) {
        ArrayList<Text> texts = new ArrayList<>();
        // No ORDER BY is given, so rows come in whatever order SQLite returns them; only ids are
        // filled.
        Cursor c = mDb.query("texts", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
        if (c.moveToFirst()) {
            do {
                Text text = new Text();
                text.id = c.getLong(c.getColumnIndex("_id"));
                texts.add(text);
            } while (c.moveToNext());
        }
        c.close();
        return texts;
    }

    /**
     * Gets texts
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of texts
     */
    public Cursor getTexts(long moduleId, long parentCatId) {
        // Returns the open, unordered cursor; the caller closes it.
        return mDb.query("texts", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * Gets Text with id
     *
     * @param textId
     * @return Text object
     */
    public Text getTextWithId(long textId) {
        // Returns null for an unknown id; the visit is recorded either way, with no effect when
        // the row is missing.
        Text text;

        Cursor c = mDb.query("texts", null, "_id=?", new String[]{String.valueOf(textId)}, null, null, null);
        if (c.moveToFirst()) {
            text = new Text();
            text.id = c.getLong(c.getColumnIndex("_id"));
            text.title = c.getString(c.getColumnIndex("title"));
            text.text = c.getString(c.getColumnIndex("text"));
            text.likes = c.getInt(c.getColumnIndex("likes"));
            text.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            text.comments = c.getInt(c.getColumnIndex("comments"));
        } else {
            text = null;
        }
        c.close();
        setVisited("texts", "visited", textId);
        return text;
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void storeFiles(File[] files, long moduleId, long parentCatId) {
        // Reconciles files of one module and parent category; here the transaction starts before
        // the leftover list is read, unlike the other store methods, which gives the same result.
        // Incoming files are matched with File.equals, upserted or deleted, and unmatched stored
        // files are removed.
        ContentValues values = new ContentValues();
        mDb.beginTransaction();
        ArrayList<File> oldObjects = getAllFiles(moduleId, parentCatId);
        for (File file : files) {
            try {
                oldObjects.remove(file);
                if (file.isDeleted) {
                    mDb.delete("files", "_id=?", new String[]{String.valueOf(file.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("url", file.url);
                    values.put("type", file.type);
                    values.put("title", file.title);
                    values.put("likes", file.likes);
                    values.put("dislikes", file.dislikes);
                    values.put("comments", file.comments);
                    if (mDb.update("files", values, "_id=?", new String[]{String.valueOf(file.id)}) == 0) {
                        values.put("_id", file.id);
                        mDb.insertOrThrow("files", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeFiles " + file.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldObjects.size(); ++i) {
            mDb.delete("files", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public ArrayList<File> getAllFiles(long moduleId, long parentCatId) {
        ArrayList<File> files = new ArrayList<>();
        Cursor c = mDb.query("files", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
        if (c.moveToFirst()) {
            do {
                File file = new File();
                // url is read along with id, so both fields are set on the objects that
                // File.equals compares during storeFiles.
                file.url = c.getString(c.getColumnIndex("url"));
                file.id = c.getLong(c.getColumnIndex("_id"));
                files.add(file);
            } while (c.moveToNext());
        }
        c.close();
        return files;
    }

    /**
     * Gets files
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of files
     */
    public Cursor getFiles(long moduleId, long parentCatId) {
        // Returns the open, unordered cursor; the caller closes it.
        return mDb.query("files", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * Gets url and type of the file with id
     *
     * @param fileId
     * @return pair of url and type, or null if not found
     */
    public Pair<String, String> getFileUrlAndType(long fileId) {
        // Returns the url as first and type as second of a Pair, or null when no file has that id;
        // fetching a file counts as a visit.
        String url;
        String type;
        Pair<String, String> fileData;
        Cursor cursor = mDb.query("files", new String[]{"url", "type"}, "_id=?", new String[]{String.valueOf(fileId)}, null, null, null);
        if (cursor.moveToFirst()) {
            url = cursor.getString(0);
            type = cursor.getString(1);
            fileData = new Pair<>(url, type);
        } else {
            fileData = null;
        }
        cursor.close();
        setVisited("files", "visited", fileId);
        return fileData;
    }

    /**
     * Marks one row as visited and, only when that changed the row, propagates the read to its
     * categories and module. The condition fieldName=0 makes the update a no-op for rows already
     * visited or missing, so reopening an item adds nothing. Table and field names are
     * concatenated into SQL, so they come from the fixed names used in this class.
     */
    private void setVisited(final String tableName, final String fieldName, final long objectId) {
        ContentValues values = new ContentValues();
        values.clear();
        values.put(fieldName, 1);

        // update returns the count of changed rows: 1 on the first visit, 0 on later visits or for
        // a missing id; only the first case starts the walk.
        if (mDb.update(tableName, values, "_id=? AND " + fieldName + "=0", new String[]{String.valueOf(objectId)}) > 0) {
            // A new single-thread executor per first visit runs the walk off the calling thread,
            // so the detail getter returns before the counters change; the walk uses the shared
            // mDb handle.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Mutable copies of the captured finals, because each pass of the loop moves
                    // one level up by changing the table and id.
                    String givenTable = tableName;
                    long givenObjectId = objectId;

                    while (true) {
                        long moduleId = 0;
                        long categoryId = 0;
                        // Reads where the current object hangs: its module and parent category. On
                        // the first pass this is the visited item, on later passes a category row.
                        String query = "SELECT module_id, parent_cat_id FROM " + givenTable + " WHERE _id=?";
                        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(givenObjectId)});
                        if (cursor.moveToFirst()) {
                            moduleId = cursor.getLong(0);
                            categoryId = cursor.getLong(1);
                        } else {    // object not found
                            cursor.close();
                            break;
                        }
                        cursor.close();

                        // A positive parent_cat_id means a category level to count. Example: news
                        // 10 in category 5 of module 2, with category 5 having parent_cat_id 0.
                        // Pass one reads news 10 and increments category 5; pass two reads
                        // category 5, finds parent 0 and module 2, increments module 2 and stops.
                        if (categoryId > 0) {
                            // walk up to the parent category and increment its read counter
                            if (givenTable.equals("company_coupons")) {
                                givenTable = "coupon_categories";
                            } else {
                                givenTable = "categories";
                            }

                            // The condition read_items < items keeps the counter from passing the
                            // item count; with items 3 and read_items 3 nothing changes, and if
                            // items is NULL the comparison is not true, so nothing changes either.
                            query = "UPDATE " + givenTable + " SET read_items=(read_items+1)  WHERE read_items < items AND _id=?";

                            try {
                                // rawQuery compiles the UPDATE, but SQLite runs it only when the
                                // cursor is stepped, which moveToFirst does; closing the cursor
                                // without moving it would skip the update.
                                cursor = mDb.rawQuery(query, new String[]{String.valueOf(categoryId)});
                                cursor.moveToFirst();
                                cursor.close();
                            } catch (Exception e) {
                                Log.e(TAG, "Exception at setVisited " + givenTable + "  : " + e.getClass() + ", " + e.getMessage());
                                e.printStackTrace();
                            }

                            // The next pass looks up this category's own module and parent, one
                            // level higher.
                            givenObjectId = categoryId;
                        } else if (moduleId > 0) {
                            // module found, increment its read counter
                            try {
                                // Same capped increment on the module row; the walk ends after it
                                // since modules have no parent.
                                query = "UPDATE modules SET read_items=(read_items+1)  WHERE read_items < items AND _id=?";
                                cursor = mDb.rawQuery(query, new String[]{String.valueOf(moduleId)});
                                cursor.moveToFirst();
                                cursor.close();
                            } catch (Exception e) {
                                Log.e(TAG, "Exception at setVisited modules  : " + e.getClass() + ", " + e.getMessage());
                                e.printStackTrace();
                            }

                            break;
                        } else {    // unknown results
                            // Neither a parent category nor a module id is positive, for example
                            // when both columns hold 0, so there is nothing to count.
                            break;
                        }
                    }
                }
            });
            // The walk already queued still runs; the thread then ends instead of idling.
            executor.shutdown();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Adds object to favourites.
     */
    public void addToFavourites(String objectType, long objectId) {
        // Records a favourite under the user id held in default preferences, 0 when none is
        // stored. insert does not check for an existing row, so adding the same object twice
        // stores two rows; on failure insert returns -1 instead of throwing.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        long userId = pref.getLong(Prefs.PREF_USER_ID, 0);
        ContentValues values = new ContentValues();
        values.put("object_id", objectId);
        values.put("object_type", objectType);
        values.put("user_id", userId);
        mDb.insert("favourites", null, values);
    }

    /**
     * Removes object from favourites.
     */
    public void removeFromFavourites(String objectType, long objectId) {
        // Deletes every favourite row for this object and type, whatever user_id it was saved
        // under.
        mDb.delete("favourites", "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType});
    }

    /**
     * Checks whether object is in favourites.
     */
    public boolean isInFavourites(String objectType, long objectId) {
        // Tests existence by object and type only; the user id is not part of this filter, unlike
        // in getFavourites.
        Cursor c = mDb.query("favourites", new String[]{"_id"}, "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType}, null, null, null);
        boolean result = c.moveToFirst();
        c.close();
        return result;
    }

    /**
     * Gets favourites.
     *
     * @return favourites cursor.
     */
    public Cursor getFavourites() {
        // Collects the current user's favourites and returns one MergeCursor over the content rows
        // themselves. Favourites are first grouped by type into comma-separated id lists: rows
        // NEWS 3, NEWS 7 and PLACE 2 give NEWS → "3,7" and PLACE → "2". One SELECT per type then
        // runs against that type's table; groups follow HashMap order, not type order. Returns
        // null when the user has no favourites.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        long userId = pref.getLong(Prefs.PREF_USER_ID, 0);
        Cursor c = mDb.query("favourites", null, "user_id=?", new String[]{String.valueOf(userId)}, null, null, "object_type");
        HashMap<String, String> ids = new HashMap<>();

        if (c.moveToFirst()) {
            do {
                String objectType = c.getString(c.getColumnIndex("object_type"));
                long objectId = c.getLong(c.getColumnIndex("object_id"));
                if (ids.containsKey(objectType)) {
                    String v = ids.get(objectType);
                    // The stored string is never empty, because the first id of each type starts
                    // it, so the append happens every time.
                    if (!TextUtils.isEmpty(v)) {
                        v += "," + objectId;
                    }
                    ids.put(objectType, v);
                } else {
                    ids.put(objectType, String.valueOf(objectId));
                }
            } while (c.moveToNext());
        }
        c.close();

        List<Cursor> cursors = new ArrayList<>();

        for (String key : ids.keySet()) {
            // The ids come from the integer column object_id via getLong, so the IN list holds
            // only numbers. The type is added as a literal column so each row reports which type
            // it came from.
            // budget_projects has no module_id and parent_cat_id, which FavouritesListAdapter reads
            // from every row, so they are added as 0.
            String query = "SELECT *, '" + key + "' as object_type" + (key.equals("BUDGETPROJECT") ? ", 0 as module_id, 0 as parent_cat_id" : "") + "  FROM " + getTableForObjectType(key) + " WHERE _id IN (" + ids.get(key) + ")";
            cursors.add(mDb.rawQuery(query, null));
        }

        if (cursors.size() > 0) {
            // MergeCursor concatenates the per-type cursors and closing it closes all of them, so
            // the caller closes only the returned cursor.
            return new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
        }
        return null;
    }

    /**
     * Upserts the comments of one object and deletes those flagged isDeleted; comments missing
     * from the array stay stored, since there is no leftover step. Every written row records
     * commentDownloadTimestamp, and getCommentsLastDownloadTime returns the newest such value.
     */
    public void storeComments(Comment[] comments, long objectId, String objectType, long commentDownloadTimestamp) {
        ContentValues values = new ContentValues();
        mDb.beginTransaction();
        for (Comment comment : comments) {
            try {
                if (comment.isDeleted) {
                    mDb.delete("comments", "_id=?", new String[]{String.valueOf(comment.id)});
                } else {
                    values.clear();
                    values.put("object_type", objectType);
                    values.put("object_id", objectId);
                    values.put("comment_download_ts", commentDownloadTimestamp);
                    values.put("text", comment.text);
                    values.put("author", comment.author);
                    values.put("created_at", comment.createdAt);
                    // Like news and events, the display string is computed once, at store time.
                    values.put("created_at_string", DateHelper.tsToDateTime(comment.createdAt));
                    values.put("user_id", comment.userId);
                    values.put("likes", comment.likes);
                    values.put("dislikes", comment.dislikes);
                    if (mDb.update("comments", values, "_id=?", new String[]{String.valueOf(comment.id)}) == 0) {
                        values.put("_id", comment.id);
                        mDb.insertOrThrow("comments", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeComments " + comment.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Overwrites both counters of one comment with the given values; nothing happens when the
     * comment is not stored.
     */
    public void updateCommentLikesDislikes(Comment comment) {
        ContentValues values = new ContentValues();
        values.put("likes", comment.likes);
        values.put("dislikes", comment.dislikes);
        mDb.update("comments", values, "_id=?", new String[]{String.valueOf(comment.id)});
    }

    /**
     * Gets comments for object.
     *
     * @return comments cursor.
     */
    public Cursor getComments(long objectId, String objectType) {
        // Oldest first by created_at; the caller closes the cursor.
        return mDb.query("comments", null, "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType}, null, null, "created_at");
    }

    /**
     * Orders by comment_download_ts descending with a limit of 1, so the result is the largest
     * value among the object's comments, or 0 when none are stored.
     */
    public long getCommentsLastDownloadTime(long objectId, String objectType) {
        long lastDownloadTime = 0;
        Cursor c = mDb.query("comments", new String[]{"comment_download_ts"}, "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType}, null, null, "comment_download_ts DESC", "1");
        if (c.moveToFirst()) {
            lastDownloadTime = c.getLong(0);
        }
        c.close();
        return lastDownloadTime;
    }

    /**
     * Deletes the comment locally only; the owning object's comments column changes only when
     * updateCommentsCount is called.
     */
    public void removeComment(long commentId) {
        mDb.delete("comments", "_id=?", new String[]{String.valueOf(commentId)});
    }

    /**
     * queryNumEntries runs a count with the given filter, so this counts comment rows stored
     * locally for the object.
     */
    private long getCommentsCount(long objectId, String objectType) {
        long count = DatabaseUtils.queryNumEntries(mDb, "comments", "object_id=? AND object_type=?", new String[]{String.valueOf(objectId), objectType});
        return count;
    }

    /**
     * Writes likes and dislikes into the object's own table; an object type with no table mapping
     * is ignored.
     */
    public void updateContentLikesDislikes(long objectId, String objectType, int likes, int dislikes) {
        String tableName = getTableForObjectType(objectType);
        if (!TextUtils.isEmpty(tableName)) {
            ContentValues values = new ContentValues();
            values.put("likes", likes);
            values.put("dislikes", dislikes);
            mDb.update(tableName, values, "_id=?", new String[]{String.valueOf(objectId)});
        }
    }

    /**
     * Sets the object's comments column to the number of comments held locally; for example after
     * removing one of four stored comments, this writes 3.
     */
    public void updateCommentsCount(long objectId, String objectType) {
        String tableName = getTableForObjectType(objectType);
        if (!TextUtils.isEmpty(tableName)) {
            long comments = getCommentsCount(objectId, objectType);
            ContentValues values = new ContentValues();
            values.put("comments", comments);
            mDb.update(tableName, values, "_id=?", new String[]{String.valueOf(objectId)});
        }
    }

    /**
     * Maps the upper-case type strings used by favourites and comments to table names; any other
     * string, lower-case spellings included, yields null.
     */
    private String getTableForObjectType(String objectType) {
        switch (objectType) {
            case "NEWS":
                return "news";
            case "RADIO":
                return "radio";
            case "TEXT":
                return "texts";
            case "FILE":
                return "files";
            case "EVENT":
                return "events";
            case "OBIT":
                return "obits";
            case "POLL":
                return "polls";
            case "BUDGETPROJECT":
                return "budget_projects";
            case "REPORT":
                return "reports";
            case "PLACE":
                return "places";
            case "PERSON":
                return "peoples";
            case "COMPANY":
                return "companies";
            default:
                return null;
        }
    }

    /**
     * Adds or updates companies
     *
     * @param companies
     * @param moduleId
     */
    public void storeCompanies(Company[] companies, long moduleId, long parentCatId) {

        // Reconciles the companies of one module and parent category and, per company, replaces
        // its offers and coupons when they were sent. The unread_coupons, unread_docs and
        // unread_offers columns take the company's couponsDisplayAppValue, docsDisplayAppValue and
        // offersDisplayAppValue.
        ContentValues values = new ContentValues();
        ArrayList<Company> oldObjects = getAllCompanies(moduleId, parentCatId);
        mDb.beginTransaction();
        Gson gson = new Gson();
        for (Company company : companies) {
            try {
                oldObjects.remove(company);
                if (company.isDeleted) {
                    mDb.delete("companies", "_id=?", new String[]{String.valueOf(company.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("name", company.name);
                    values.put("abstr", company.abstr);
                    values.put("descr", company.descr);
                    values.put("phone", company.phone);
                    values.put("email", company.email);
                    values.put("addr", company.addr);
                    values.put("web", company.web);
                    values.put("logo", company.logo);
                    values.put("social_media_json", gson.toJson(company.socialMedia));
                    values.put("docs_json", gson.toJson(company.docs));
                    values.put("likes", company.likes);
                    values.put("dislikes", company.dislikes);
                    values.put("comments", company.comments);
                    values.put("unread_coupons", company.couponsDisplayAppValue);
                    values.put("unread_docs", company.docsDisplayAppValue);
                    values.put("unread_offers", company.offersDisplayAppValue);
                    if (mDb.update("companies", values, "_id=?", new String[]{String.valueOf(company.id)}) == 0) {
                        values.put("_id", company.id);
                        mDb.insertOrThrow("companies", null, values);
                    }

                    // A non-null offers array replaces the company's stored offers: all are
                    // deleted, then each non-deleted one is inserted fresh. An empty array
                    // therefore clears them and a null array keeps them. Offers inserted here get
                    // module_id and parent_cat_id 0 from the column defaults.
                    if (company.offers != null) {
                        mDb.delete("company_offers", "company_id=?", new String[]{String.valueOf(company.id)});
                        // A new ContentValues keeps the company values just written out of the
                        // offer rows; the variable stays pointed at this new object for later
                        // companies, which clear it before use.
                        values = new ContentValues();
                        for (Offer offer : company.offers) {
                            values.clear();
                            values.put("_id", offer.id);
                            values.put("company_id", company.id);
                            values.put("company_name", offer.companyName);
                            values.put("company_addr", offer.companyAddr);
                            values.put("company_logo", offer.companyLogo);
                            values.put("abstr", offer.abstr);
                            values.put("descr", offer.descr);
                            values.put("display", offer.display);
                            values.put("file", offer.file);
                            values.put("lead_generate", offer.leadGenerate);
                            values.put("title", offer.title);
                            values.put("url", offer.url);
                            values.put("photo", offer.photo);
                            values.put("terms", offer.terms);
                            values.put("rules", offer.rules);
                            values.put("button_text", offer.cta);
                            if (!offer.isDeleted) {
                                // insertOrThrow raises if another company already holds this offer
                                // id; the exception jumps to the per-company catch, skipping this
                                // company's remaining offers and coupons while earlier writes
                                // stay.
                                mDb.insertOrThrow("company_offers", null, values);
                            }
                        }
                    }

                    // Coupons follow the same replace rule; each keeps its own category id in
                    // parent_cat_id, so it also appears under that coupon category, while
                    // company_name is taken from the company rather than the coupon.
                    if (company.coupons != null) {
                        mDb.delete("company_coupons", "company_id=?", new String[]{String.valueOf(company.id)});
                        values = new ContentValues();
                        for (Coupon coupon : company.coupons) {
                            values.clear();
                            values.put("_id", coupon.id);
                            values.put("company_id", company.id);
                            values.put("parent_cat_id",coupon.catId );
                            values.put("company_name", company.name);
                            values.put("company_addr",coupon.companyAddr);
                            values.put("company_id",company.id);
                            values.put("title", coupon.title);
                            values.put("descr", coupon.descr);
                            values.put("rules", coupon.rules);
                            values.put("url", coupon.url);
                            values.put("photo", coupon.photo);
                            values.put("valid_till", coupon.validTill);
                            if (!coupon.isDeleted) {
                                mDb.insertOrThrow("company_coupons", null, values);
                            }
                        }
                    }


                      }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeCompanies " + company.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Unmatched companies are deleted; their rows in company_offers and company_coupons are
        // not removed here.
        for (int i = 0; i < oldObjects.size(); ++i) {
            mDb.delete("companies", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Ids only, ordered by name, for the matching in storeCompanies.
     */
    public ArrayList<Company> getAllCompanies(long moduleId, long parentCatId) {
        ArrayList<Company> companies = new ArrayList<>();
        Cursor c = mDb.query("companies", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "name");
        if (c.moveToFirst()) {
            do {
                Company company = new Company();
                company.id = c.getLong(c.getColumnIndex("_id"));
                companies.add(company);
            } while (c.moveToNext());
        }
        c.close();
        return companies;
    }

    /**
     * Gets Companies
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of Companies
     */
    public Cursor getCompanies(long moduleId, long parentCatId) {

        // Returns the open cursor ordered by name; the caller closes it.
        return mDb.query("companies", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "name");
    }

    /**
     * Gets Company with id
     *
     * @param companyId
     * @return company object
     */
    public Company getCompanyWithId(long companyId) {
        // Maps the unread columns back into the DisplayAppValue fields; offers and coupons are not
        // loaded here, getOffers and getCouponsOfCompany return those. Returns null for an unknown
        // id.
        Company company;
        Gson gson = new Gson();

        Cursor c = mDb.query("companies", null, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        if (c.moveToFirst()) {
            company = new Company();
            company.id = c.getLong(c.getColumnIndex("_id"));
            company.name = c.getString(c.getColumnIndex("name"));
            company.abstr = c.getString(c.getColumnIndex("abstr"));
            company.descr = c.getString(c.getColumnIndex("descr"));
            company.phone = c.getString(c.getColumnIndex("phone"));
            company.email = c.getString(c.getColumnIndex("email"));
            company.addr = c.getString(c.getColumnIndex("addr"));
            company.web = c.getString(c.getColumnIndex("web"));
            company.logo = c.getString(c.getColumnIndex("logo"));
            company.socialMedia = gson.fromJson(c.getString(c.getColumnIndex("social_media_json")), SocialMedia[].class);
            company.docs = gson.fromJson(c.getString(c.getColumnIndex("docs_json")), Document[].class);
            company.likes = c.getInt(c.getColumnIndex("likes"));
            company.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            company.comments = c.getInt(c.getColumnIndex("comments"));
            company.couponsDisplayAppValue = c.getInt(c.getColumnIndex("unread_coupons"));
            company.docsDisplayAppValue = c.getInt(c.getColumnIndex("unread_docs"));
            company.offersDisplayAppValue = c.getInt(c.getColumnIndex("unread_offers"));
        } else {
            company = null;
        }
        c.close();
        setVisited("companies", "visited", companyId);
        return company;
    }
    /**
     * Returns the stored logo, or null for an unknown company; no visit is recorded.
     */
    public String getCompanyLogo(long companyId){
        String logo = null;

        Cursor c = mDb.query("companies", new String[]{"logo"}, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        if (c.moveToFirst()) {
            logo=c.getString(0);
        }
        c.close();
        return logo;
    }
    /**
     * Returns the stored name, or null for an unknown company; no visit is recorded.
     */
    public String getCompanyName(long companyId) {
        String name = null;
        Cursor c = mDb.query("companies", new String[]{"name"}, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        if (c.moveToFirst()) {
            name = c.getString(0);
        }
        c.close();
        return name;
    }

    /**
     *
     * Adds or updates coupons categories
     *
      * @param couponCategories
     * @param moduleId
     * @param parentCatId
     */  public void storeCouponCategories(CouponCategory[] couponCategories, long moduleId, long parentCatId) {

        // The leftover list comes from getAllCouponCategories, which reads the whole table, so
        // moduleId and parentCatId are written into rows but do not limit the cleanup: any coupon
        // category missing from this array is deleted together with its coupons. Each kept
        // category stores its coupons through storeCoupons inside this same transaction.
        ContentValues values = new ContentValues();
        ArrayList<CouponCategory> oldObjects = getAllCouponCategories();
        mDb.beginTransaction();
        for (CouponCategory couponCategory : couponCategories) {
            try {
                oldObjects.remove(couponCategory);
                if (couponCategory.isDeleted) {
                    mDb.delete("coupon_categories", "_id=?", new String[]{String.valueOf(couponCategory.id)});
                    // Coupons are tied to a category only through parent_cat_id, so they are
                    // deleted explicitly along with it.
                    mDb.delete("company_coupons","parent_cat_id=?", new String[]{String.valueOf(couponCategory.id)});

                } else {
                    values.clear();
                    values.put("title", couponCategory.title);
                    values.put("items", couponCategory.items);
                    values.put("thumb",couponCategory.thumb);
                    values.put("module_id",moduleId);
                    values.put("parent_cat_id",parentCatId);
                    if (mDb.update("coupon_categories", values, "_id=?", new String[]{String.valueOf(couponCategory.id)}) == 0) {
                        values.put("_id", couponCategory.id);
                        mDb.insertOrThrow("coupon_categories", null, values);
                    }
                    // storeCoupons is skipped for a null or empty array, so a category sent
                    // without coupons keeps the ones already stored.
                    if (couponCategory.coupons != null && couponCategory.coupons.length > 0) {
                        storeCoupons(couponCategory.id, moduleId, couponCategory.coupons);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "Exception at storeCouponCategories " + couponCategory.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldObjects.size(); ++i) {

            // Both the category and its coupons are removed, as for a flagged category.
            mDb.delete("coupon_categories", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
            mDb.delete("company_coupons","parent_cat_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});

        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Every coupon category, ordered by title, with only ids filled for matching.
     */
    public ArrayList<CouponCategory> getAllCouponCategories() {
        ArrayList<CouponCategory> categories = new ArrayList<>();
        Cursor c = mDb.query("coupon_categories", null, null, null, null, null, "title");
        if (c.moveToFirst()) {
            do {
                CouponCategory couponCategory = new CouponCategory();
                couponCategory.id = c.getLong(c.getColumnIndex("_id"));
                categories.add(couponCategory);
            } while (c.moveToNext());

        }
        c.close();

        return categories;
    }

    /**
     * Gets CouponCategories
     *
     *
     * @return cursor of CouponCategories
     */
    public Cursor getCouponCategories() {
        // Returns the open cursor over all coupon categories by title; the caller closes it.
        return mDb.query("coupon_categories", null,null, null, null, null, "title");
    }
    /**
     * Falls back to an empty string for an unknown category, as getCategoryName does.
     */
    public String getCouponCategoryName(long categoryId) {
        String name = null;
        Cursor c = mDb.query("coupon_categories", new String[]{"title"}, "_id=?", new String[]{"" + categoryId}, null, null, null);
        if (c.moveToFirst()) {
            name = c.getString(0);
        } else {
            name = "";
        }
        c.close();
        return name;
    }

    /**
     * Runs inside the transaction of storeCouponCategories and has no catch of its own, so an
     * exception ends this category's coupon work and is logged by the caller. It reads every
     * stored coupon but deletes only leftovers whose parent_cat_id is this category. Example:
     * category 4 holds 11 and 12, category 5 holds 20; incoming for 4 is just 12, so 11 is deleted
     * and 20 kept.
     */
    private void storeCoupons(long categoryId, long moduleId, Coupon[] coupons) {
        ContentValues values = new ContentValues();
        ArrayList<Coupon> oldObjects = getAllCoupons();
        for (Coupon coupon : coupons) {
            oldObjects.remove(coupon);
            if (coupon.isDeleted) {
                mDb.delete("company_coupons", "_id=?", new String[]{String.valueOf(coupon.id)});
            } else {
                values.clear();
                values.put("module_id", moduleId);
                values.put("parent_cat_id", categoryId);
                values.put("company_id", coupon.companyId);
                values.put("company_name", coupon.companyName);
                values.put("company_addr", coupon.companyAddr);
                values.put("title", coupon.title);
                values.put("descr", coupon.descr);
                values.put("rules", coupon.rules);
                values.put("url", coupon.url);
                values.put("photo", coupon.photo);
                values.put("valid_till", coupon.validTill);
                // Update first, insert with _id only when no row matched; module_id is written
                // here, unlike for coupons stored through storeCompanies.
                if (mDb.update("company_coupons", values, "_id=?", new String[]{String.valueOf(coupon.id)}) == 0) {
                    values.put("_id", coupon.id);
                    mDb.insertOrThrow("company_coupons", null, values);
                }
            }
        }
        for (int i = 0; i < oldObjects.size(); ++i) {

            mDb.delete("company_coupons", "_id=? AND parent_cat_id=?", new String[]{String.valueOf(oldObjects.get(i).id), String.valueOf(categoryId)});
        }
    }

    /**
     * Ids of every stored coupon, whatever its category or company.
     */
    public ArrayList<Coupon> getAllCoupons() {
        ArrayList<Coupon> coupons = new ArrayList<>();
        Cursor c = mDb.query("company_coupons", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Coupon coupon = new Coupon();
                coupon.id = c.getLong(c.getColumnIndex("_id"));
                coupons.add(coupon);
            } while (c.moveToNext());

        }
        c.close();
        return coupons;
    }

    /**
     * Every verification with all its columns, in no particular order.
     */
    public ArrayList<Verification> getAllVerifications() {
        ArrayList<Verification> verifications = new ArrayList<>();
        Cursor c = mDb.query("verifications", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Verification verification = new Verification();
                verification.id = c.getLong(c.getColumnIndex("_id"));
                verification.name = c.getString(c.getColumnIndex("name"));
                verification.photo = c.getString(c.getColumnIndex("photo"));
                verification.valid_till = c.getString(c.getColumnIndex("valid_till"));
                verification.admin_comment = c.getString(c.getColumnIndex("admin_comment"));
                verification.status = c.getString(c.getColumnIndex("status"));
                verification.author = c.getString(c.getColumnIndex("author"));
                verifications.add(verification);
            } while (c.moveToNext());

        }
        c.close();
        return verifications;
    }

    /**
     * Reconciles the whole verifications table with the incoming array; moduleId and parentCatId
     * are not used, since the table has no such columns. Existence is checked with
     * verificationExists before choosing update or insert.
     */
    public void storeVerifications(Verification[] verifications, long moduleId, long parentCatId) {
        ContentValues values = new ContentValues();
        mDb.beginTransaction();
        ArrayList<Verification> oldObjects = getAllVerifications();
        for (Verification verification : verifications) {
            // This removal sits outside the try, so it happens even when the write for this item
            // then fails, which keeps a failed item out of the final delete.
            oldObjects.remove(verification);
            try {
                if (verification.isDeleted) {
                    mDb.delete("verifications", "_id=?", new String[]{String.valueOf(verification.id)});
                } else {
                    values.clear();
                    values.put("name", verification.name);
                    values.put("author", verification.author);
                    values.put("valid_till", verification.valid_till);
                    values.put("admin_comment", verification.admin_comment);
                    values.put("status", verification.status);
                    values.put("photo", verification.photo);
                    if (verificationExists(verification.id)) {
                        mDb.update("verifications", values, "_id=?", new String[]{"" + verification.id});
                    } else {
                        values.put("_id", verification.id);
                        mDb.insertOrThrow("verifications", null, values);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "Exception at storeVerifications " + verification.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        for (Verification verification : oldObjects) {
            mDb.delete("verifications", "_id=?", new String[]{String.valueOf(verification.id)});
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();

    }

    /**
     * Gets Coupons
     *
     * @param companyId
     * @return cursor of Coupons
     */
    public Cursor getCouponsOfCompany(long companyId) {

        // Coupons of one company in any category, unordered; the caller closes the cursor.
        return mDb.query("company_coupons", null, "company_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
    }
    public Cursor getCouponsByCategory(long categoryId) {

        // Coupons of one category, ordered by descending company_id so each company's coupons sit
        // together; the caller closes the cursor.
        return mDb.query("company_coupons", null, "parent_cat_id=?", new String[]{String.valueOf(categoryId)}, null, null, "company_id DESC");
    }

    /**
     * Existence test by id only.
     */
    public boolean couponExists(long couponId) {
        boolean exists;
        Cursor c = mDb.query("company_coupons", new String[]{"1"}, "_id=?", new String[]{"" + couponId}, null, null, null);
        exists = c.moveToFirst();
        c.close();
        return exists;
    }
    /**
     * Existence test by id; storeVerifications uses it to choose between update and insert.
     */
    public boolean verificationExists(long verId) {
        boolean exists;
        Cursor c = mDb.query("verifications", new String[]{"1"}, "_id=?", new String[]{"" + verId}, null, null, null);
        exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Gets Coupon with id
     *
     * @param couponId
     * @return coupon object
     */
    public Coupon getCoupon(long couponId) {
        // The id is taken from the argument rather than the row; valid_till is read as a long.
        // Visiting a coupon starts the setVisited walk through coupon_categories.
        Coupon coupon;

        Cursor c = mDb.query("company_coupons", null, "_id=?", new String[]{String.valueOf(couponId)}, null, null, null);
        if (c.moveToFirst()) {
            coupon = new Coupon();
            coupon.id = couponId;
            coupon.title = c.getString(c.getColumnIndex("title"));
            coupon.validTill = c.getLong(c.getColumnIndex("valid_till"));
            coupon.descr = c.getString(c.getColumnIndex("descr"));
            coupon.companyId = c.getLong(c.getColumnIndex("company_id"));
            coupon.photo = c.getString(c.getColumnIndex("photo"));
            coupon.url= c.getString(c.getColumnIndex("url"));
            coupon.rules=c.getString(c.getColumnIndex("rules"));
            coupon.companyName=c.getString(c.getColumnIndex("company_name"));
            coupon.companyAddr=c.getString(c.getColumnIndex("company_addr"));
        } else {
            coupon = null;
        }
        c.close();
        setVisited("company_coupons", "visited", couponId);
        return coupon;
    }
    /**
     * Returns the open cursor over all verifications; the caller closes it.
     */
    public Cursor getVerifications() {
        return mDb.query("verifications", null,null, null, null, null, null);
    }
    /**
     * Returns a Verification with every stored column, or null for an unknown id; no visit is
     * recorded.
     */
    public Verification getVerification(long id) {
        Verification verification;
        Cursor c = mDb.query("verifications", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (c.moveToFirst()) {
            verification = new Verification();
            verification.id = id;
            verification.name = c.getString(c.getColumnIndex("name"));
            verification.author = c.getString(c.getColumnIndex("author"));
            verification.valid_till = c.getString(c.getColumnIndex("valid_till"));
            verification.admin_comment = c.getString(c.getColumnIndex("admin_comment"));
            verification.status= c.getString(c.getColumnIndex("status"));
            verification.photo = c.getString(c.getColumnIndex("photo"));
        } else {
            verification = null;
        }
        c.close();
        return verification;
    }
    /**
     * Reconciles offers with the incoming array. The leftover list from getAllOffers holds only
     * offers with display greater than 0, so stored offers with display 0 are not deleted by the
     * final loop. There is no per-item catch here, unlike most store methods.
     */
    public void storeOffers(Offer[] offers, long moduleId, long parentCatId) {

        ContentValues values = new ContentValues();
        ArrayList<Offer> oldObjects = getAllOffers();
        mDb.beginTransaction();
        for (Offer offer : offers) {
            oldObjects.remove(offer);
            if (offer.isDeleted) {
                mDb.delete("company_offers", "_id=?", new String[]{String.valueOf(offer.id)});
            } else {
                values.clear();
                values.put("company_id", offer.companyId);
                values.put("module_id", moduleId);
                values.put("parent_cat_id", parentCatId);
                values.put("company_name", offer.companyName);
                values.put("company_addr", offer.companyAddr);
                values.put("company_logo", offer.companyLogo);
                values.put("abstr", offer.abstr);
                values.put("descr", offer.descr);
                values.put("display", offer.display);
                values.put("file", offer.file);
                values.put("lead_generate", offer.leadGenerate);
                values.put("title", offer.title);
                values.put("url", offer.url);
                values.put("photo", offer.photo);
                values.put("terms", offer.terms);
                values.put("rules",offer.rules);
                values.put("button_text",offer.cta);
                // Existence is checked first, as in storeModules, rather than update-then-insert.
                if (offerExists(offer.id)) {
                    mDb.update("company_offers", values, "_id=?", new String[]{"" + offer.id});
                } else {
                    values.put("_id", offer.id);
                    mDb.insertOrThrow("company_offers", null, values);
                }
            }
        }
        for (int i = 0; i < oldObjects.size(); ++i) {

            mDb.delete("company_offers", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Upserts obits and deletes flagged ones; there is no leftover step, so obits missing from
     * later responses stay stored. Obits have no likes columns; only the comment count is written.
     */
    public void storeObits(Obit[] obits, long moduleId, long parentCatId) {

        ContentValues values = new ContentValues();
        mDb.beginTransaction();
        for (Obit obit : obits) {
            try {
                if (obit.isDeleted) {
                    mDb.delete("obits", "_id=?", new String[]{String.valueOf(obit.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("name", obit.name);
                    values.put("surname", obit.surname);
                    values.put("date", obit.date);
                    values.put("descr", obit.descr);
                    values.put("photo", obit.photo);
                    values.put("age", obit.age);
                    values.put("comments", obit.comments);
                    if (mDb.update("obits", values, "_id=?", new String[]{String.valueOf(obit.id)}) == 0) {
                        values.put("_id", obit.id);
                        mDb.insertOrThrow("obits", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeObits " + obit.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Deletes one coupon by id; the read_items counters of its category are not adjusted.
     */
    public void deleteCoupon(long couponId) {
        mDb.delete("company_coupons", "_id=?", new String[]{"" + couponId});
    }
    /**
     * Deletes one verification by id.
     */
    public void deleteVerification(long verificationId) {
        mDb.delete("verifications", "_id=?", new String[]{"" + verificationId});
    }

    /**
     * Existence test by id, whatever the offer's display value.
     */
    public boolean offerExists(long offerId) {
        boolean exists;
        Cursor c = mDb.query("company_offers", new String[]{"1"}, "_id=?", new String[]{"" + offerId}, null, null, null);
        exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Only offers with display greater than 0, highest id first, with only ids filled.
     */
    public ArrayList<Offer> getAllOffers() {
        ArrayList<Offer> offers = new ArrayList<>();
        Cursor c = mDb.query("company_offers", null, "display>0", null, null, null, "_id DESC");
        if (c.moveToFirst()) {
            do {
                Offer offer = new Offer();
                offer.id = c.getLong(c.getColumnIndex("_id"));
                offers.add(offer);
            } while (c.moveToNext());

        }
        c.close();
        return offers;
    }

    /**
     * Checks whether company has offers
     *
     * @return true if company have offers, false otherwise
     */
    public boolean hasCompanyOffers(long companyId) {
        // Goes through getOffers, so only displayed offers count; a company whose offers all have
        // display 0 reports false.
        boolean result = false;
        Cursor c = getOffers(companyId);
        if (c.moveToFirst()) {
            result = true;
        }
        c.close();
        return result;
    }
    /**
     * Any stored coupon of the company counts, in any category.
     */
    public boolean hasCompanyCoupons(long companyId) {
        boolean result = false;
        Cursor c = getCouponsOfCompany(companyId);
        if (c.moveToFirst()) {
            result = true;
        }
        c.close();
        return result;
    }

    /**
     * Gets offers with the latest first
     *
     * @param companyId
     * @return cursor of offers
     */
    public Cursor getOffers(long companyId) {
        // A companyId of 0 or below lists displayed offers of every company; a positive one
        // filters by company. Both orders are by descending _id, and the caller closes the cursor.
        Cursor c;
        if (companyId > 0) {
            c = mDb.query("company_offers", null, "company_id=? AND display>0", new String[]{String.valueOf(companyId)}, null, null, "_id DESC");
        } else {
            c = mDb.query("company_offers", null, "display>0", null, null, null, "_id DESC");
        }
        return c;

    }

    /**
     * Gets Offer with id
     *
     * @param offerId
     * @return offer object
     */
    public Offer getOffer(long offerId) {
        // Reads the row regardless of display; terms, rules, company name and address are not set
        // here, getOfferTerms and getOfferRules fetch the long texts separately. The display and
        // lead_generate integers become true when greater than 0.
        Offer offer;

        Cursor c = mDb.query("company_offers", null, "_id=?", new String[]{String.valueOf(offerId)}, null, null, "_id DESC");
        if (c.moveToFirst()) {
            offer = new Offer();
            offer.id = offerId;
            offer.title = c.getString(c.getColumnIndex("title"));
            offer.abstr = c.getString(c.getColumnIndex("abstr"));
            offer.descr = c.getString(c.getColumnIndex("descr"));
            offer.companyId = c.getLong(c.getColumnIndex("company_id"));
            offer.companyLogo = c.getString(c.getColumnIndex("company_logo"));
            offer.display = (c.getInt(c.getColumnIndex("display")) > 0);
            offer.leadGenerate = (c.getInt(c.getColumnIndex("lead_generate")) > 0);
            offer.photo = c.getString(c.getColumnIndex("photo"));
            offer.file=c.getString(c.getColumnIndex("file"));
            offer.url=c.getString(c.getColumnIndex("url"));
            offer.cta=c.getString(c.getColumnIndex("button_text"));

        } else {
            offer = null;
        }
        c.close();
        setVisited("company_offers", "visited", offerId);
        return offer;
    }

    /**
     * Gets terms of offer
     *
     * @param offerId
     * @return offer terms
     */
    public String getOfferTerms(long offerId) {
        // Returns null when no offer has that id.
        String terms;

        Cursor c = mDb.query("company_offers", new String[]{"terms"}, "_id=?", new String[]{String.valueOf(offerId)}, null, null, null);
        if (c.moveToFirst()) {
            terms = c.getString(0);
        } else {
            terms = null;
        }
        c.close();
        return terms;
    }
    /**
     * Returns the offer's rules text, or null when no offer has that id.
     */
    public String getOfferRules(long offerId) {
        String rules;

        Cursor c = mDb.query("company_offers", new String[]{"rules"}, "_id=?", new String[]{String.valueOf(offerId)}, null, null, null);
        if (c.moveToFirst()) {
            rules = c.getString(0);
        } else {
            rules = null;
        }
        c.close();
        return rules;
    }
    /**
     * Decodes the company's documents from JSON; returns null for an unknown company or a stored
     * JSON null.
     */
    public Document[] getCompanyDocs(long companyId) {
        String docsJson;
        Document[] companyDocs;

        Cursor c = mDb.query("companies", new String[]{"docs_json"}, "_id=?", new String[]{String.valueOf(companyId)}, null, null, null);
        if (c.moveToFirst()) {
            docsJson = c.getString(0);
            Gson gson = new Gson();
            companyDocs = gson.fromJson(docsJson, Document[].class);
        } else {
            companyDocs = null;
        }
        c.close();
        return companyDocs;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public Cursor getObits(long moduleId, long parentCatId) {
        // Obits of one module and parent category, highest id first; the caller closes the cursor.
        return mDb.query("obits", null, "module_id=? AND parent_cat_id=?",
                new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "_id DESC");
    }

    /**
     * Gets Obit with id
     *
     * @param obitId
     * @return Obit object
     */
    public Obit getObitWithId(long obitId) {
        // date is read as a long and age as an int; returns null for an unknown id and records the
        // visit as other getters do.
        Obit obit;

        Cursor c = mDb.query("obits", null, "_id=?", new String[]{String.valueOf(obitId)}, null, null, null);
        if (c.moveToFirst()) {
            obit = new Obit();
            obit.id = c.getLong(c.getColumnIndex("_id"));
            obit.name = c.getString(c.getColumnIndex("name"));
            obit.surname = c.getString(c.getColumnIndex("surname"));
            obit.date = c.getLong(c.getColumnIndex("date"));
            obit.descr = c.getString(c.getColumnIndex("descr"));
            obit.photo = c.getString(c.getColumnIndex("photo"));
            obit.age = c.getInt(c.getColumnIndex("age"));
            obit.comments = c.getInt(c.getColumnIndex("comments"));
        } else {
            obit = null;
        }
        c.close();
        setVisited("obits", "visited", obitId);
        return obit;
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void storePolls(Poll[] polls, long moduleId, long parentCatId) {
        // Reconciles the polls of one module and parent category. filled and results_json are not
        // in the written values, so a sync keeps the local filled flag and stored results.
        // questions are stored as Gson JSON and active is written as 1 or 0.
        ContentValues values = new ContentValues();
        ArrayList<Poll> oldObjects = getAllPolls(moduleId, parentCatId);
        mDb.beginTransaction();
        Gson gson = new Gson();

        for (Poll poll : polls) {
            try {
                oldObjects.remove(poll);
                if (poll.isDeleted) {
                    mDb.delete("polls", "_id=?", new String[]{String.valueOf(poll.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("name", poll.name);
                    values.put("active_till", poll.activeTill);
                    values.put("active", poll.active ? 1 : 0);
                    values.put("terms", poll.terms);
                    values.put("likes", poll.likes);
                    values.put("dislikes", poll.dislikes);
                    values.put("comments", poll.comments);
                    values.put("questions_json", gson.toJson(poll.questions));
                    if (mDb.update("polls", values, "_id=?", new String[]{String.valueOf(poll.id)}) == 0) {
                        values.put("_id", poll.id);
                        mDb.insertOrThrow("polls", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storePolls " + poll.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldObjects.size(); ++i) {
            mDb.delete("polls", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Ids only, unordered, for the matching in storePolls.
     */
    public ArrayList<Poll> getAllPolls(long moduleId, long parentCatId) {
        ArrayList<Poll> polls = new ArrayList<>();
        Cursor c = mDb.query("polls", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
        if (c.moveToFirst()) {
            do {
                Poll poll = new Poll();
                poll.id = c.getLong(c.getColumnIndex("_id"));
                polls.add(poll);
            } while (c.moveToNext());
        }
        c.close();
        return polls;
    }

    /**
     * Gets polls
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of polls
     */
    public Cursor getPolls(long moduleId, long parentCatId) {
        // Returns the open, unordered cursor; the caller closes it.
        return mDb.query("polls", null, "module_id=? AND parent_cat_id=?",
                new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * Gets Poll with id
     *
     * @param pollId
     * @param markVisited
     * @return Poll object
     */
    public Poll getPollWithId(long pollId, boolean markVisited) {
        // With markVisited false the poll is read without counting a visit. active and filled
        // become true only for the value 1; results come from results_json and are null when none
        // were stored.
        Poll poll;
        Gson gson = new Gson();

        Cursor c = mDb.query("polls", null, "_id=?", new String[]{String.valueOf(pollId)}, null, null, null);
        if (c.moveToFirst()) {
            poll = new Poll();
            poll.id = c.getLong(c.getColumnIndex("_id"));
            poll.name = c.getString(c.getColumnIndex("name"));
            poll.activeTill = c.getLong(c.getColumnIndex("active_till"));
            poll.terms = c.getString(c.getColumnIndex("terms"));
            poll.active = (c.getInt(c.getColumnIndex("active")) == 1);
            poll.questions = gson.fromJson(c.getString(c.getColumnIndex("questions_json")), PollQuestion[].class);
            poll.filled = (c.getInt(c.getColumnIndex("filled")) == 1);
            poll.results = gson.fromJson(c.getString(c.getColumnIndex("results_json")), PollResult[].class);
            poll.likes = c.getInt(c.getColumnIndex("likes"));
            poll.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            poll.comments = c.getInt(c.getColumnIndex("comments"));
        } else {
            poll = null;
        }
        c.close();
        if (markVisited) {
            setVisited("polls", "visited", pollId);
        }
        return poll;
    }

    /**
     * Sorts each result's answers alphabetically by text, in place in the caller's arrays, then
     * stores all results as JSON in results_json. Only an update is issued, so results for a poll
     * that is not stored yet are not kept; no transaction is used for the single write.
     */
    public void storePollResults(PollResult[] results, long pollId) {
        ContentValues values = new ContentValues();
        Gson gson = new Gson();

        for (PollResult result : results) {
            Arrays.sort(result.answers, new Comparator<PollResultAnswer>() {
                @Override
                public int compare(PollResultAnswer o1, PollResultAnswer o2) {
                    return o1.text.compareTo(o2.text);
                }
            });
        }

        try {
            values.put("results_json", gson.toJson(results));
            mDb.update("polls", values, "_id=?", new String[]{String.valueOf(pollId)});
        } catch (Exception e) {
            Log.e(TAG, "Exception at storePollResults " + pollId + "  : " + e.getClass() + ", " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Sets filled to 1 for each id. An unknown poll gets a stub row holding just _id and filled,
     * so the flag is already present when storePolls later updates that row, since storePolls does
     * not write filled. The stub has a NULL module_id, so getPolls does not list it until then.
     */
    public void markPollsAsFilled(Long... pollIds) {
        if (pollIds != null && pollIds.length > 0) {
            ContentValues values = new ContentValues();
            mDb.beginTransaction();
            for (Long pollId : pollIds) {
                try {
                    values.clear();
                    values.put("filled", 1);
                    if (mDb.update("polls", values, "_id=?", new String[]{String.valueOf(pollId)}) == 0) {
                        values.put("_id", pollId);
                        mDb.insertOrThrow("polls", null, values);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception at markPollsAsFilled : " + e.getClass() + ", " + e.getMessage());
                    e.printStackTrace();
                }
            }
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }
    }

    /**
     * Resets filled on every poll row, stub rows included.
     */
    public void clearFilledPolls() {
        ContentValues values = new ContentValues();
        try {
            values.put("filled", 0);
            mDb.update("polls", values, null, null);
        } catch (Exception e) {
            Log.e(TAG, "Exception at clearFilledPolls: " + e.getClass() + ", " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void storeBudget(Budget[] items, long moduleId, long parentCatId) {
        // Upserts budgets and deletes flagged ones together with their projects; there is no
        // leftover step. Projects are stored before the budget row, so an exception rethrown by
        // storeBudgetProjects reaches the catch here and skips this budget's own upsert.
        ContentValues values = new ContentValues();
        mDb.beginTransaction();
        for (Budget item : items) {
            try {
                if (item.isDeleted) {
                    mDb.delete("budget", "_id=?", new String[]{String.valueOf(item.id)});
                    mDb.delete("budget_projects", "budget_id=?", new String[]{String.valueOf(item.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("name", item.name);
                    values.put("terms", item.terms);
                    values.put("max_votes", item.maxVotes);
                    values.put("rules", item.rules);
                    values.put("enabled", item.enabled ? 1 : 0);
                    values.put("lasts_till", item.lastsTill);
                    values.put("lasts_till_ts", item.lastsTillTs);
                    values.put("descr", item.descr);
                    values.put("status", item.status);
                    storeBudgetProjects(item.projects);
                    if (mDb.update("budget", values, "_id=?", new String[]{String.valueOf(item.id)}) == 0) {
                        values.put("_id", item.id);
                        mDb.insertOrThrow("budget", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeBudgets " + item.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Runs inside the transaction of storeBudget. Unlike the other loops it logs and rethrows, so
     * the first failing project stops the rest of the array. voted is not written, so the local
     * vote mark survives a sync, and budget_id comes from each project rather than from the
     * enclosing budget.
     */
    private void storeBudgetProjects(BudgetProject[] projects) {
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        for (BudgetProject item : projects) {
            try {
                if (item.isDeleted) {
                    mDb.delete("budget_projects", "_id=?", new String[]{String.valueOf(item.id)});
                } else {
                    values.clear();
                    values.put("name", item.name);
                    values.put("abstr", item.abstr);
                    values.put("descr", item.descr);
                    values.put("budget_id", item.budgetId);
                    values.put("author", item.author);
                    values.put("email", item.email);
                    values.put("phone", item.phone);
                    values.put("winner", item.winner ? 1 : 0);
                    values.put("votes", item.votes);
                    values.put("editorial", item.editorial);
                    values.put("author_photo", item.authorPhoto);
                    values.put("likes", item.likes);
                    values.put("dislikes", item.dislikes);
                    values.put("comments", item.comments);
                    values.put("imgs_json", gson.toJson(item.imgs));
                    if (mDb.update("budget_projects", values, "_id=?", new String[]{String.valueOf(item.id)}) == 0) {
                        values.put("_id", item.id);
                        mDb.insertOrThrow("budget_projects", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeBudgetProjects " + item.id + "  : " + e.getClass() + ", " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Gets budget
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of Budget
     */
    public Cursor getBudgets(long moduleId, long parentCatId) {
        // Only budgets with enabled=1 for the module and parent category; the caller closes the
        // cursor.
        return mDb.query("budget", null, "module_id=? AND parent_cat_id=? AND enabled=1", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, null);
    }

    /**
     * Gets budget projects
     *
     * @param budgetId
     * @return cursor of BudgetProject
     */
    public Cursor getBudgetProjects(long budgetId) {
        // Reads the budget first: when its status equals 2 only projects with winner=1 are
        // returned, for any other status every project of the budget. The budget row has to exist,
        // because status is read from the returned object.
        Budget budget = getBudgetWithId(budgetId);
        String whereClause = budget.status != 2 ? "budget_id=?" : "budget_id=? AND winner=1";
        return mDb.query("budget_projects", null, whereClause, new String[]{String.valueOf(budgetId)}, null, null, null);
    }

    /**
     * Gets Budget with id
     *
     * @param budgetId
     * @return Budget object
     */
    public Budget getBudgetWithId(long budgetId) {
        // enabled becomes true only for the value 1; no visit is recorded for budgets. Returns
        // null for an unknown id.
        Budget budgetItem;

        Cursor c = mDb.query("budget", null, "_id=?", new String[]{String.valueOf(budgetId)}, null, null, null);
        if (c.moveToFirst()) {
            budgetItem = new Budget();
            budgetItem.id = c.getLong(c.getColumnIndex("_id"));
            budgetItem.name = c.getString(c.getColumnIndex("name"));
            budgetItem.terms = c.getString(c.getColumnIndex("terms"));
            budgetItem.maxVotes = c.getInt(c.getColumnIndex("max_votes"));
            budgetItem.rules = c.getString(c.getColumnIndex("rules"));
            budgetItem.enabled = c.getInt(c.getColumnIndex("enabled")) == 1;
            budgetItem.lastsTill = c.getString(c.getColumnIndex("lasts_till"));
            budgetItem.lastsTillTs = c.getLong(c.getColumnIndex("lasts_till_ts"));
            budgetItem.descr = c.getString(c.getColumnIndex("descr"));
            budgetItem.status = c.getInt(c.getColumnIndex("status"));
        } else {
            budgetItem = null;
        }
        c.close();

        return budgetItem;
    }

    /**
     * Gets BudgetProject with id
     *
     * @param projectId
     * @return BudgetProject object
     */
    public BudgetProject getBudgetProjectWithId(long projectId) {
        // Restores imgs from JSON; no visit is recorded, since budget_projects has no visited
        // column. Returns null for an unknown id.
        BudgetProject budgetProjectItem;
        Gson gson = new Gson();

        Cursor c = mDb.query("budget_projects", null, "_id=?", new String[]{String.valueOf(projectId)}, null, null, null);
        if (c.moveToFirst()) {
            budgetProjectItem = new BudgetProject();
            budgetProjectItem.id = c.getLong(c.getColumnIndex("_id"));
            budgetProjectItem.name = c.getString(c.getColumnIndex("name"));
            budgetProjectItem.abstr = c.getString(c.getColumnIndex("abstr"));
            budgetProjectItem.descr = c.getString(c.getColumnIndex("descr"));
            budgetProjectItem.budgetId = c.getLong(c.getColumnIndex("budget_id"));
            budgetProjectItem.author = c.getString(c.getColumnIndex("author"));
            budgetProjectItem.email = c.getString(c.getColumnIndex("email"));
            budgetProjectItem.phone = c.getString(c.getColumnIndex("phone"));
            budgetProjectItem.winner = c.getInt(c.getColumnIndex("winner")) == 1;
            budgetProjectItem.votes = c.getInt(c.getColumnIndex("votes"));
            budgetProjectItem.editorial = c.getString(c.getColumnIndex("editorial"));
            budgetProjectItem.authorPhoto = c.getString(c.getColumnIndex("author_photo"));
            budgetProjectItem.imgs = gson.fromJson(c.getString(c.getColumnIndex("imgs_json")), Image[].class);
            budgetProjectItem.likes = c.getInt(c.getColumnIndex("likes"));
            budgetProjectItem.dislikes = c.getInt(c.getColumnIndex("dislikes"));
            budgetProjectItem.comments = c.getInt(c.getColumnIndex("comments"));
        } else {
            budgetProjectItem = null;
        }
        c.close();
        return budgetProjectItem;
    }

    /**
     * Checks if BudgetProject was already voted
     *
     * @param projectId
     * @return true if is voted, false otherwise
     */
    public boolean isBudgetProjectVoted(long projectId) {
        // Returns false for an unknown project and for any voted value other than 1.
        boolean voted = false;
        Cursor c = mDb.query("budget_projects", new String[]{"voted"}, "_id=?", new String[]{String.valueOf(projectId)}, null, null, null);
        if (c.moveToFirst()) {
            voted = c.getInt(c.getColumnIndex("voted")) == 1;
        }
        c.close();
        return voted;
    }

    /**
     * Marks BudgetProjects as voted
     *
     * @param projectIds
     */
    public void markBudgetProjectsAsVoted(Long... projectIds) {
        // Same stub approach as markPollsAsFilled: an unknown id gets a row with only _id and
        // voted, which storeBudgetProjects later fills in without touching voted.
        if (projectIds != null && projectIds.length > 0) {
            ContentValues values = new ContentValues();
            mDb.beginTransaction();
            for (Long projectId : projectIds) {
                try {
                    values.clear();
                    values.put("voted", 1);
                    if (mDb.update("budget_projects", values, "_id=?", new String[]{String.valueOf(projectId)}) == 0) {
                        values.put("_id", projectId);
                        mDb.insertOrThrow("budget_projects", null, values);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception at markBudgetProjectsAsVoted : " + e.getClass() + ", " + e.getMessage());
                    e.printStackTrace();
                }
            }
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        }
    }

    /**
     * Resets voted on every project row, stubs included.
     */
    public void clearVotedBudgetProjects() {
        ContentValues values = new ContentValues();
        try {
            values.put("voted", 0);
            mDb.update("budget_projects", values, null, null);
        } catch (Exception e) {
            Log.e(TAG, "Exception at clearVotedBudgetProjects: " + e.getClass() + ", " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void storeReports(Report[] reports, long moduleId, long parentCatId) {
        // Reconciles the reports of one module and parent category with update-then-insert; lat
        // and lon go into REAL columns.
        ContentValues values = new ContentValues();

        ArrayList<Report> oldObjects = getAllReports(moduleId, parentCatId);

        mDb.beginTransaction();
        for (Report report : reports) {
            try {
                oldObjects.remove(report);
                if (report.isDeleted) {
                    mDb.delete("reports", "_id=?", new String[]{String.valueOf(report.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("address", report.address);
                    values.put("lat", report.lat);
                    values.put("lon", report.lon);
                    values.put("author", report.author);
                    values.put("name", report.name);
                    values.put("descr", report.descr);
                    values.put("admin_comment", report.adminComment);
                    values.put("photo", report.photo);
                    values.put("thumbnail", report.thumbnail);
                    values.put("status", report.status);
                    values.put("admin", report.admin);
                    values.put("editorial", report.editorial);
                    values.put("answered_at", report.answeredAt);
                    values.put("created_at", report.createdAt);
                    values.put("likes", report.likes);
                    values.put("dislikes", report.dislikes);
                    values.put("comments", report.comments);
                    if (mDb.update("reports", values, "_id=?", new String[]{String.valueOf(report.id)}) == 0) {
                        values.put("_id", report.id);
                        mDb.insertOrThrow("reports", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeReports " + report.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldObjects.size(); ++i) {
            mDb.delete("reports", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public ArrayList<Report> getAllReports(long moduleId, long parentCatId) {
        ArrayList<Report> reports = new ArrayList<>();
        // Newest created_at first, with only ids filled for matching.
        Cursor c = mDb.query("reports", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "created_at DESC");
        if (c.moveToFirst()) {
            do {
                Report report = new Report();
                report.id = c.getLong(c.getColumnIndex("_id"));
                reports.add(report);
            } while (c.moveToNext());

        }
        c.close();

        return reports;
    }

    /**
     * Gets reports
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of reports
     */
    public Cursor getReports(long moduleId, long parentCatId) {
        // Same filter and newest-first order as getAllReports; the caller closes the cursor.
        return mDb.query("reports", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "created_at DESC");
    }

    /**
     * Gets Report with id
     *
     * @param reportId
     * @return Report object
     */
    public Report getReportWithId(long reportId) {
        // Fills the report from its columns except lat and lon, which are not read back into the
        // object here; null for an unknown id.
        Report report;

        Cursor c = mDb.query("reports", null, "_id=?", new String[]{String.valueOf(reportId)}, null, null, null);
        if (c.moveToFirst()) {
            report = new Report();
            report.id = c.getLong(c.getColumnIndex("_id"));
            report.address = c.getString(c.getColumnIndex("address"));
            report.author = c.getString(c.getColumnIndex("author"));
            report.name = c.getString(c.getColumnIndex("name"));
            report.descr = c.getString(c.getColumnIndex("descr"));
            report.adminComment = c.getString(c.getColumnIndex("admin_comment"));
            report.photo = c.getString(c.getColumnIndex("photo"));
            report.thumbnail = c.getString(c.getColumnIndex("thumbnail"));
            report.status = c.getInt(c.getColumnIndex("status"));
            report.admin = c.getString(c.getColumnIndex("admin"));
            report.editorial = c.getString(c.getColumnIndex("editorial"));
            report.answeredAt = c.getLong(c.getColumnIndex("answered_at"));
            report.createdAt = c.getLong(c.getColumnIndex("created_at"));
            report.comments = c.getInt(c.getColumnIndex("comments"));
            report.likes = c.getInt(c.getColumnIndex("likes"));
            report.dislikes = c.getInt(c.getColumnIndex("dislikes"));
        } else {
            report = null;
        }
        c.close();
        setVisited("reports", "visited", reportId);
        return report;
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void storeRadio(Radio[] radios, long moduleId, long parentCatId) {
        // Reconciles the radio stations of one module and parent category; station_id is stored
        // separately from _id and is what getRadioName looks up.
        ContentValues values = new ContentValues();
        ArrayList<Radio> oldObjects = getAllRadios(moduleId, parentCatId);
        mDb.beginTransaction();
        Gson gson = new Gson();
        for (Radio radio : radios) {
            try {
                oldObjects.remove(radio);
                if (radio.isDeleted) {
                    mDb.delete("radio", "_id=?", new String[]{String.valueOf(radio.id)});
                } else {
                    values.clear();
                    values.put("module_id", moduleId);
                    values.put("parent_cat_id", parentCatId);
                    values.put("name", radio.name);
                    values.put("abstr", radio.abstr);
                    values.put("descr", radio.descr);
                    values.put("url", radio.url);
                    values.put("station_id", radio.stationId);
                    values.put("imgs_json", gson.toJson(radio.imgs));
                    values.put("sort_order", radio.sortOrder);
                    values.put("likes", radio.likes);
                    values.put("dislikes", radio.dislikes);
                    values.put("comments", radio.comments);
                    if (mDb.update("radio", values, "_id=?", new String[]{String.valueOf(radio.id)}) == 0) {
                        values.put("_id", radio.id);
                        mDb.insertOrThrow("radio", null, values);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeRadio " + radio.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oldObjects.size(); ++i) {
            mDb.delete("radio", "_id=?", new String[]{String.valueOf(oldObjects.get(i).id)});
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    public ArrayList<Radio> getAllRadios(long moduleId, long parentCatId) {
        ArrayList<Radio> radios = new ArrayList<>();
        // Ordered by sort_order, with only ids filled for matching.
        Cursor c = mDb.query("radio", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "sort_order");
        if (c.moveToFirst()) {
            do {
                Radio radio = new Radio();
                radio.id = c.getLong(c.getColumnIndex("_id"));
                radios.add(radio);
            } while (c.moveToNext());
        }
        c.close();
        return radios;
    }

    /**
     * Gets radios
     *
     * @param moduleId
     * @param parentCatId
     * @return cursor of radios
     */
    public Cursor getRadio(long moduleId, long parentCatId) {
        // Returns the open cursor in sort_order; the caller closes it.
        return mDb.query("radio", null, "module_id=? AND parent_cat_id=?", new String[]{String.valueOf(moduleId), String.valueOf(parentCatId)}, null, null, "sort_order");
    }

    /**
     * Returns the first station by sort_order across every module, using LIMIT 1, or null when
     * none is stored. The cursor is closed right after the Radio constructor, so the object takes
     * what it needs from the current row during construction.
     */
    public Radio getAnyRadio() {
        Radio radio;
        Cursor c = mDb.query("radio", null, null, null, null, null, "sort_order", "1");
        if (c.moveToFirst()) {
            radio = new Radio(c);
        } else {
            radio = null;
        }
        c.close();
        return radio;
    }

    /**
     * Gets Radio with id
     *
     * @param radioId
     * @return Radio object
     */
    public Radio getRadioWithId(long radioId) {
        // Builds the Radio through its cursor constructor while the row is current; null for an
        // unknown id, and the visit is recorded.
        Radio radio;

        Cursor c = mDb.query("radio", null, "_id=?", new String[]{String.valueOf(radioId)}, null, null, null);
        if (c.moveToFirst()) {
            radio = new Radio(c);
        } else {
            radio = null;
        }
        c.close();
        setVisited("radio", "visited", radioId);
        return radio;
    }

    /**
     * Gets Radio name with stationId
     *
     * @param stationId
     * @return Radio name
     */
    public String getRadioName(long stationId) {
        // Searches by station_id, not _id, and returns the first match's name, or null when none
        // matches.
        String name = null;
        Cursor c = mDb.query("radio", new String[]{"name"}, "station_id=?", new String[]{String.valueOf(stationId)}, null, null, null);
        if (c.moveToFirst()) {
            name = c.getString(0);
        }
        c.close();
        return name;
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void storeRssNews(RssNews[] news, long moduleId, long parentCatId) {
        // Replaces the whole rss_news table, not just this category: every stored item is deleted,
        // then each incoming item is inserted under its own id. A failed insert, such as a
        // repeated id in the array, is logged and skipped, and isDeleted flags are not considered.
        // The delete and inserts share one transaction.
        ContentValues values = new ContentValues();

        mDb.beginTransaction();
        mDb.execSQL("delete from rss_news");

        for (RssNews newsItem : news) {
            try {
                values.clear();
                values.put("parent_cat_id", parentCatId);
                values.put("_id", newsItem.id);
                values.put("module_id", moduleId);
                values.put("title", newsItem.title);
                values.put("descr", newsItem.descr);
                values.put("publ_ts", newsItem.publTs);
                values.put("publ_ts_string", DateHelper.tsToDateTime(newsItem.publTs));
                values.put("editorial", newsItem.editorial);
                values.put("url", newsItem.url);
                mDb.insertOrThrow("rss_news", null, values);
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeRssNews " + newsItem.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Gets rss news
     *
     * @return cursor of rss news
     */
    public Cursor getRssNews(long parentCatId) {
        // Items of one category, newest publ_ts first; the caller closes the cursor.
        return mDb.query("rss_news", null, "parent_cat_id=?", new String[]{String.valueOf(parentCatId)}, null, null, "publ_ts DESC");
    }

    /**
     * Gets RssNews with id
     *
     * @param rssNewsId
     * @return RssNews object
     */
    public RssNews getRssNewsWithId(long rssNewsId) {
        // Returns the stored formatted date along with the raw timestamp; no visit is recorded.
        RssNews rssNewsItem;

        Cursor c = mDb.query("rss_news", null, "_id=?", new String[]{String.valueOf(rssNewsId)}, null, null, null);
        if (c.moveToFirst()) {
            rssNewsItem = new RssNews();
            rssNewsItem.id = c.getLong(c.getColumnIndex("_id"));
            rssNewsItem.title = c.getString(c.getColumnIndex("title"));
            rssNewsItem.descr = c.getString(c.getColumnIndex("descr"));
            rssNewsItem.publTs = c.getLong(c.getColumnIndex("publ_ts"));
            rssNewsItem.publTsString = c.getString(c.getColumnIndex("publ_ts_string"));
            rssNewsItem.editorial = c.getString(c.getColumnIndex("editorial"));
            rssNewsItem.url = c.getString(c.getColumnIndex("url"));

        } else {
            rssNewsItem = null;
        }
        c.close();
        return rssNewsItem;
    }

    /**
     * Replaces the selection: the table is emptied and then each council inserted. Since the table
     * starts empty, selectedCouncilExists finds a row only when an id occurs twice in the list,
     * and the later entry then updates the earlier one; ids 3, 5, 3 give two rows, row 3 holding
     * the third entry's values.
     */
    public void storeSelectedCouncils(ArrayList<Council> councils){
        ContentValues values = new ContentValues();

        mDb.beginTransaction();
        mDb.execSQL("delete from selectedCouncil");
        for (int i = 0; i < councils.size(); ++i) {
            try {
                    values.clear();
                    values.put("name", councils.get(i).name);
                    values.put("slugs", councils.get(i).slug);
                    values.put("unitSlug", councils.get(i).unitSlug);
                    values.put("fcmAndroid",councils.get(i).fcmAndroid);
                    values.put("fcmIos", councils.get(i).fcmIos);
                    if (selectedCouncilExists(councils.get(i).id)) {
                        mDb.update("selectedCouncil", values, "_id=?", new String[]{"" + councils.get(i).id});
                    } else {
                        values.put("_id", councils.get(i).id);

                        mDb.insertOrThrow("selectedCouncil", null, values);
                    }

            } catch (Exception e) {
                Log.e(TAG, "Exception at storeSelectedCouncils " + councils.get(i).id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Upserts every council by id; councils absent from the array stay stored.
     */
    public void storeCouncils(Council[] councils) {

        ContentValues values = new ContentValues();

        mDb.beginTransaction();
        for (int i = 0; i < councils.length; ++i) {
            try {

                values.clear();
                values.put("name", councils[i].name);
                values.put("slugs", councils[i].slug);
                values.put("unitSlug", councils[i].unitSlug);
                values.put("fcmAndroid",councils[i].fcmAndroid);
                values.put("fcmIos", councils[i].fcmIos);
                if (councilExists(councils[i].id)) {
                    mDb.update("council", values, "_id=?", new String[]{"" + councils[i].id});
                } else {
                    values.put("_id", councils[i].id);
                    mDb.insertOrThrow("council", null, values);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeCouncils " + councils[i].id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }
    /**
     * The table is emptied first, outside the transaction, and then receives this response's
     * rules, privacy and verification texts, so it holds only the latest response, which
     * getResponseCouncils reads back.
     */
    public void storeResponseCouncils(CouncilData council) {

        ContentValues values = new ContentValues();

        mDb.execSQL("delete from councilResponse");
        mDb.beginTransaction();

            try {

                values.clear();
                values.put("rules", council.rules);
                values.put("privacy", council.privacy);
                values.put("verificationDetails", council.verificationDetails);

                if (councilDataExists(council.id)) {
                    mDb.update("councilResponse", values, null,null);
                } else {
                    values.put("id", council.id);
                    mDb.insertOrThrow("councilResponse", null, values);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception at storeResponseCouncils " + council.id + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }



    /**
     * Returns the first row's texts, or null when the table is empty; the id column is not read
     * into the object.
     */
    public CouncilData getResponseCouncils() {
        CouncilData councilData;
        Cursor c = mDb.query("councilResponse", null,null, null, null, null, null);
        if (c.moveToFirst()) {
            councilData = new CouncilData();
            councilData.rules = c.getString(c.getColumnIndex("rules"));
            councilData.privacy = c.getString(c.getColumnIndex("privacy"));
            councilData.verificationDetails = c.getString(c.getColumnIndex("verificationDetails"));

        } else {
            councilData = null;
        }
        c.close();
        return councilData;
    }

    /**
     * Existence test in selectedCouncil that storeSelectedCouncils uses to choose update or
     * insert.
     */
    private boolean selectedCouncilExists(long councilId) {
        boolean exists;
        Cursor c = mDb.query("selectedCouncil", new String[]{"1"}, "_id=?", new String[]{"" + councilId}, null, null, null);
        exists = c.moveToFirst();
        c.close();
        return exists;
    }
    /**
     * Existence test in council that storeCouncils uses to choose update or insert.
     */
    private boolean councilExists(long councilId) {
        boolean exists;
        Cursor c = mDb.query("council", new String[]{"1"}, "_id=?", new String[]{"" + councilId}, null, null, null);
        exists = c.moveToFirst();
        c.close();
        return exists;
    }
    /**
     * councilId is not used; the result is true whenever the table holds any row.
     */
    private boolean councilDataExists(long councilId) {
        boolean exists;
        Cursor c = mDb.query("councilResponse", null,null, null, null, null, null);
        exists = c.moveToFirst();
        c.close();
        return exists;
    }



    /**
     * Every stored council; the slug field is read from the column named slugs.
     */
    public ArrayList<Council> getAllCouncils() {
        ArrayList<Council> councils = new ArrayList<>();
        Cursor c = mDb.query("council", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Council council = new Council();
                council.id = c.getLong(c.getColumnIndex("_id"));
                council.name = c.getString(c.getColumnIndex("name"));
                council.slug = c.getString(c.getColumnIndex("slugs"));
                council.unitSlug = c.getString(c.getColumnIndex("unitSlug"));
                council.fcmAndroid = c.getString(c.getColumnIndex("fcmAndroid"));
                council.fcmIos = c.getString(c.getColumnIndex("fcmIos"));
                councils.add(council);

            } while (c.moveToNext());

        }
        c.close();
        return councils;
    }

    /**
     * Every selected council, read the same way as getAllCouncils but from selectedCouncil.
     */
    public ArrayList<Council> getAllSelectedCouncils() {
        ArrayList<Council> councils = new ArrayList<>();
        Cursor c = mDb.query("selectedCouncil", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Council council = new Council();
                council.id = c.getLong(c.getColumnIndex("_id"));
                council.name = c.getString(c.getColumnIndex("name"));
                council.slug = c.getString(c.getColumnIndex("slugs"));
                council.unitSlug = c.getString(c.getColumnIndex("unitSlug"));
                council.fcmAndroid = c.getString(c.getColumnIndex("fcmAndroid"));
                council.fcmIos = c.getString(c.getColumnIndex("fcmIos"));
                councils.add(council);

            } while (c.moveToNext());

        }
        c.close();
        return councils;
    }

    /**
     * Positions in whatever order the query returns them, since no ORDER BY is given.
     */
    public ArrayList<Integer> getAllSelectedCouncilsPositions() {
        ArrayList<Integer> positions = new ArrayList<>();
        Cursor c = mDb.query("SELECTED_COUNCILS_POSITION", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                positions.add(c.getInt(c.getColumnIndex("position")));

            } while (c.moveToNext());

        }
        c.close();
        return positions;
    }

    /**
     * Replaces every stored position; repeated values are allowed, because _id is left out and
     * SQLite assigns a new key for each insert.
     */
    public void storeSelectedCouncilsPositions(ArrayList<Integer> positions) {

        ContentValues values = new ContentValues();

        mDb.beginTransaction();
        mDb.execSQL("delete from SELECTED_COUNCILS_POSITION");
        for (int i = 0; i < positions.size(); ++i) {
            try {

                values.clear();
                values.put("position", positions.get(i));

                    mDb.insertOrThrow("SELECTED_COUNCILS_POSITION", null, values);
                } catch (Exception e) {
                Log.e(TAG, "Exception at storeCouncilsPosition " + positions.get(i) + "  : " + e.getClass() + ", " + e.getMessage());
                e.printStackTrace();
            }
        }


        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }
    // ---------------------------------------------------------------------------------------------------------------
    private class DBHelper extends SQLiteOpenHelper {

        /**
         * Table definitions. Each _id integer primary key aliases SQLite's rowid. The visited and
         * read_items defaults of 0 matter: setVisited only marks rows where visited equals 0, and
         * the walk adds 1 to read_items, which would stay NULL without a default.
         */
        private static final String TABLE_MODULES_CREATE =
                "create table modules (_id integer primary key, name  text, color text, icon text, items integer, read_items integer default 0, contents_last_download_ts integer default 0, type text, sort_order integer,contents_type text,unread integer default 0,councilModule integer default 0, councilId integer default 0,verifiedOnly integer default 0);";
        /**
         * parent_cat_id defaults to 0 here, which is the value a top-level lookup passes;
         * read_items and contents_last_download_ts start at 0.
         */
        private static final String TABLE_CATEGORIES_CREATE =
                "create table categories (_id integer primary key, module_id integer, parent_cat_id integer default 0, name text, subtitle text, contents_last_download_ts integer default 0, contents_type text, items integer, read_items integer default 0, sort_order integer,thumb text);";
        private static final String TABLE_COUNCILS_CREATE =
                "create table council (_id integer primary key, name  text, slugs text, unitSlug text, fcmAndroid text,fcmIos text);";
        private static final String TABLE_SELECTED_COUNCILS_CREATE =
                "create table selectedCouncil (_id integer primary key, name  text, slugs text, unitSlug text, fcmAndroid text,fcmIos text);";
        /**
         * Holds only integer positions; the _id key is assigned automatically by each insert.
         */
        private static final String TABLE_SELECTED_COUNCILS_POSITION_CREATE =
                "create table SELECTED_COUNCILS_POSITION (_id integer primary key, position  integer );";
        /**
         * Every content table below carries module_id and parent_cat_id, which setVisited reads to
         * find where an item hangs.
         */
        private static final String TABLE_PEOPLES_CREATE =
                "create table peoples (_id integer primary key, module_id integer, parent_cat_id integer, name text, surname text, function text, quote text, descr text, phone text, email text, img text, social_media_json text, docs_json text, visited integer default 0, likes integer default 0, dislikes integer default 0,comments integer default 0,sort_order integer default 0);";
        private static final String TABLE_PLACES_CREATE =
                "create table places (_id integer primary key, module_id integer, parent_cat_id integer, name text, abstr text, descr text, phone text, email text, addr text, web text, social_media_json text, imgs_json text, docs_json text, visited integer default 0, likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_NEWS_CREATE =
                "create table news (_id integer primary key, module_id integer, parent_cat_id integer, title text, abstr text, descr text, publ_ts integer, publ_ts_string text, author text, editorial text, email text, phone text, author_photo text, imgs_json text, visited integer default 0, likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_EVENTS_CREATE =
                "create table events (_id integer primary key, module_id integer, parent_cat_id integer, title text, abstr text, descr text, addr text, organizer text, email text, phone text, publ_ts integer, event_ts integer, event_ts_string text, author text, editorial text, author_photo text, imgs_json text, visited integer default 0, likes integer default 0, dislikes integer default 0,comments integer default 0);";
        /**
         * Unlike the other tables this one uses IF NOT EXISTS; onCreate runs on an empty database,
         * so the clause changes nothing there.
         */
        private static final String TABLE_TEXTS_CREATE =
                "create table if not exists texts (_id integer primary key, module_id integer, parent_cat_id integer, title text, text text, visited integer default 0, likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_FILES_CREATE =
                "create table files (_id integer primary key, module_id integer, parent_cat_id integer, url text, type text, title text, visited integer default 0, likes integer default 0, dislikes integer default 0,comments integer default 0);";
        /**
         * No unique constraint on object_type and object_id, so duplicate favourites can be
         * stored.
         */
        private static final String TABLE_FAVOURITES_CREATE =
                "create table favourites (_id integer primary key, object_type text, object_id integer, user_id integer );";
        private static final String TABLE_COMMENTS_CREATE =
                "create table comments (_id integer primary key, text text, author text, created_at integer, created_at_string text, object_type text, object_id integer, user_id integer,comment_download_ts integer, likes integer default 0, dislikes integer default 0);";
        private static final String TABLE_COMPANIES_CREATE =
                "create table companies (_id integer primary key, module_id integer, parent_cat_id integer, name text, abstr text, descr text, phone text, email text, addr text, web text, social_media_json text, docs_json text, visited integer default 0, logo text, likes integer default 0, dislikes integer default 0,comments integer default 0,unread_coupons integer default 0,unread_docs integer default 0,unread_offers integer default 0);";
        /**
         * company_id is NOT NULL, so an offer row without a company id makes insertOrThrow raise;
         * module_id and parent_cat_id default to 0.
         */
        private static final String TABLE_OFFERS_CREATE =
                "create table company_offers (_id integer primary key, company_id integer not null, module_id integer default 0, parent_cat_id integer default 0, title text, abstr text, descr text, url text, display integer, lead_generate integer, photo text, file text, terms text, rules text, button_text text, company_name text, company_logo text, company_addr text, visited integer default 0);";
        /**
         * Coupons carry both company_id and parent_cat_id, so they can be listed per company or
         * per coupon category.
         */
        private static final String TABLE_COUPONS_CREATE =
                "create table company_coupons (_id integer primary key, module_id integer default 0, parent_cat_id integer default 0, company_id integer not null, company_name text, company_addr text, title text, rules text, descr text, url text, valid_till integer, photo text, visited integer default 0);";
        /**
         * Has items and read_items, the pair that the setVisited walk increments for coupons.
         */
        private static final String TABLE_COUPONS_CATEGORIES_CREATE =
                "create table coupon_categories (_id integer primary key, title text, thumb text, module_id integer, parent_cat_id integer default 0, items integer, read_items integer default 0 );";
        private static final String TABLE_OBITS_CREATE =
                "create table obits (_id integer primary key, module_id integer, parent_cat_id integer, name text, surname text, date integer, descr text, photo text, age integer, visited integer default 0, comments integer default 0);";
        private static final String TABLE_POLLS_CREATE =
                "create table polls (_id integer primary key, module_id integer, parent_cat_id integer, name text, active_till integer, active integer, terms text, questions_json text, visited integer default 0, filled integer default 0, results_json text, likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_BUDGETS_CREATE =
                "create table budget (_id integer primary key, module_id integer, parent_cat_id integer, name text, terms text, max_votes integer, rules text, enabled integer, lasts_till text, lasts_till_ts integer,descr text, status integer );";
        /**
         * budget_projects has neither module_id nor parent_cat_id, which is why favourites add
         * them as constants and why getters here do not call setVisited for projects.
         */
        private static final String TABLE_BUDGET_PROJECTS_CREATE =
                "create table budget_projects (_id integer primary key, name text, abstr text, descr text, budget_id integer, author text, phone text, email text, winner integer, votes integer, editorial text, author_photo text, imgs_json text, voted integer default 0, likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_REPORTS_CREATE =
                "create table reports (_id integer primary key, module_id integer, parent_cat_id integer, address text, lat real, lon real, author text, name text, descr text, admin_comment text, photo text, thumbnail text, status integer, admin text, editorial text, answered_at integer, created_at integer, visited integer default 0, likes integer default 0, dislikes integer default 0,comments integer default 0);";
        private static final String TABLE_RADIO_CREATE =
                "create table radio (_id integer primary key, module_id integer, parent_cat_id integer, name text, abstr text, descr text, url text, station_id integer, imgs_json text, visited integer default 0, likes integer default 0, dislikes integer default 0, comments integer default 0, sort_order integer );";

        private static final String TABLE_RSS_CREATE =
                "create table rss_news (_id integer primary key, module_id integer, parent_cat_id integer, title text, descr text, editorial text, url text, visited integer default 0, publ_ts_string text, publ_ts integer );";

        private static final String TABLE_PEOPLES_CREATE_INDEX1 =
                "CREATE INDEX if not exists peoples_index1 on peoples (module_id, parent_cat_id);";
        private static final String TABLE_PLACES_CREATE_INDEX1 =
                "CREATE INDEX if not exists places_index1 on places (module_id, parent_cat_id);";
        private static final String TABLE_NEWS_CREATE_INDEX1 =
                "CREATE INDEX if not exists news_index1 on news (module_id, parent_cat_id);";
        private static final String TABLE_EVENTS_CREATE_INDEX1 =
                "CREATE INDEX if not exists events_index1 on events (module_id, parent_cat_id);";
        private static final String TABLE_TEXTS_CREATE_INDEX1 =
                "CREATE INDEX if not exists texts_index1 on texts (module_id, parent_cat_id);";
        private static final String TABLE_FILES_CREATE_INDEX1 =
                "CREATE INDEX if not exists files_index1 on files (module_id, parent_cat_id);";
        /**
         * Covers the object_id and object_type filter used by removeFromFavourites and
         * isInFavourites.
         */
        private static final String TABLE_FAVOURITES_CREATE_INDEX1 =
                "CREATE INDEX if not exists favourites_index1 on favourites (object_id, object_type);";
        private static final String TABLE_COMMENTS_CREATE_INDEX1 =
                "CREATE INDEX if not exists comments_index1 on comments (object_id, object_type);";
        private static final String TABLE_OFFERS_CREATE_INDEX1 =
                "CREATE INDEX if not exists offers_index1 on company_offers (company_id);";
        private static final String TABLE_COUPONS_CREATE_INDEX1 =
                "CREATE INDEX if not exists coupons_index1 on company_coupons (company_id);";
        private static final String TABLE_COUPONS_CREATE_INDEX2 =
                "CREATE INDEX if not exists coupons_index2 on company_coupons (parent_cat_id);";
        private static final String TABLE_OBITS_CREATE_INDEX1 =
                "CREATE INDEX if not exists obits_index1 on obits (module_id, parent_cat_id);";
        private static final String TABLE_POLLS_CREATE_INDEX1 =
                "CREATE INDEX if not exists polls_index1 on polls (module_id, parent_cat_id);";
        private static final String TABLE_BUDGETS_CREATE_INDEX1 =
                "CREATE INDEX if not exists budgets_index1 on budget (module_id, parent_cat_id);";
        private static final String TABLE_BUDGET_PROJECTS_CREATE_INDEX1 =
                "CREATE INDEX if not exists budget_projects_index1 on budget_projects (budget_id);";
        private static final String TABLE_REPORTS_CREATE_INDEX1 =
                "CREATE INDEX if not exists reports_index1 on reports (module_id, parent_cat_id);";
        private static final String TABLE_RSS_CREATE_INDEX1 =
                "CREATE INDEX if not exists rss_news_index1 on rss_news (parent_cat_id);";
        private static final String TABLE_RADIO_CREATE_INDEX1 =
                "CREATE INDEX if not exists radio_index1 on radio (module_id, parent_cat_id);";
        private static final String TABLE_CATEGORIES_CREATE_INDEX1 =
                "CREATE INDEX if not exists categories_index1 on categories (module_id, parent_cat_id);";
        /**
         * Same index name and definition as TABLE_COMMENTS_CREATE_INDEX1; with IF NOT EXISTS,
         * whichever of the two runs second in onCreate does nothing.
         */
        private static final String TABLE_COMMENTS_CREATE_INDEX =
                "CREATE INDEX if not exists comments_index1 on comments (object_id, object_type);";

        /**
         * verifications has no module or category columns; valid_till and status are stored as
         * text.
         */
        private static final String TABLE_VERIFICATIONS_CREATE =
                "create table verifications (_id integer primary key, name text, author text, valid_till text, admin_comment text, status text, photo text );";
        /**
         * The key column here is named id, not _id, unlike every other table.
         */
        private static final String TABLE_RESPONSE_COUNCILS_CREATE =
                "create table councilResponse (id integer primary key, rules text, privacy text, verificationDetails text );";

        /**
         * Passes the file name and version through; the version decides whether the base class
         * calls onCreate or onUpgrade when the database is opened.
         */
        public DBHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs when the file is first created and again at the end of onUpgrade after everything
         * was dropped. Tables are created before the indexes that reference them.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_MODULES_CREATE);
            db.execSQL(TABLE_CATEGORIES_CREATE);
            db.execSQL(TABLE_COUNCILS_CREATE);
            db.execSQL(TABLE_SELECTED_COUNCILS_CREATE);
            db.execSQL(TABLE_SELECTED_COUNCILS_POSITION_CREATE);
            db.execSQL(TABLE_PEOPLES_CREATE);
            db.execSQL(TABLE_PLACES_CREATE);
            db.execSQL(TABLE_NEWS_CREATE);
            db.execSQL(TABLE_EVENTS_CREATE);
            db.execSQL(TABLE_TEXTS_CREATE);
            db.execSQL(TABLE_FILES_CREATE);
            db.execSQL(TABLE_FAVOURITES_CREATE);
            db.execSQL(TABLE_COMMENTS_CREATE);
            db.execSQL(TABLE_OBITS_CREATE);
            db.execSQL(TABLE_POLLS_CREATE);
            db.execSQL(TABLE_BUDGETS_CREATE);
            db.execSQL(TABLE_BUDGET_PROJECTS_CREATE);
            db.execSQL(TABLE_REPORTS_CREATE);
            db.execSQL(TABLE_RADIO_CREATE);
            db.execSQL(TABLE_RSS_CREATE);
            db.execSQL(TABLE_COMPANIES_CREATE);
            db.execSQL(TABLE_COUPONS_CATEGORIES_CREATE);
            db.execSQL(TABLE_COUPONS_CREATE);
            db.execSQL(TABLE_OFFERS_CREATE);
            db.execSQL(TABLE_CATEGORIES_CREATE_INDEX1);
            db.execSQL(TABLE_COMMENTS_CREATE_INDEX);
            db.execSQL(TABLE_PEOPLES_CREATE_INDEX1);
            db.execSQL(TABLE_PLACES_CREATE_INDEX1);
            db.execSQL(TABLE_NEWS_CREATE_INDEX1);
            db.execSQL(TABLE_EVENTS_CREATE_INDEX1);
            db.execSQL(TABLE_TEXTS_CREATE_INDEX1);
            db.execSQL(TABLE_FILES_CREATE_INDEX1);
            db.execSQL(TABLE_FAVOURITES_CREATE_INDEX1);
            db.execSQL(TABLE_COMMENTS_CREATE_INDEX1);
            db.execSQL(TABLE_OBITS_CREATE_INDEX1);
            db.execSQL(TABLE_POLLS_CREATE_INDEX1);
            db.execSQL(TABLE_BUDGETS_CREATE_INDEX1);
            db.execSQL(TABLE_BUDGET_PROJECTS_CREATE_INDEX1);
            db.execSQL(TABLE_REPORTS_CREATE_INDEX1);
            db.execSQL(TABLE_RADIO_CREATE_INDEX1);
            db.execSQL(TABLE_RSS_CREATE_INDEX1);
            db.execSQL(TABLE_COUPONS_CREATE_INDEX1);
            db.execSQL(TABLE_COUPONS_CREATE_INDEX2);
            db.execSQL(TABLE_VERIFICATIONS_CREATE);
            db.execSQL(TABLE_RESPONSE_COUNCILS_CREATE);

        }

        /**
         * Any upgrade, from any older version, discards all local data: indexes and tables are
         * dropped and onCreate rebuilds the schema empty. Favourites, comments and the local
         * filled and voted marks are lost as well.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP INDEX IF EXISTS categories_index1");
            db.execSQL("DROP INDEX IF EXISTS comments_index1");
            db.execSQL("DROP INDEX IF EXISTS coupons_index1");
            db.execSQL("DROP INDEX IF EXISTS offers_index1");
            db.execSQL("DROP INDEX IF EXISTS peoples_index1");
            db.execSQL("DROP INDEX IF EXISTS places_index1");
            db.execSQL("DROP INDEX IF EXISTS news_index1");
            db.execSQL("DROP INDEX IF EXISTS events_index1");
            db.execSQL("DROP INDEX IF EXISTS texts_index1");
            db.execSQL("DROP INDEX IF EXISTS files_index1");
            db.execSQL("DROP INDEX IF EXISTS favourites_index1");
            db.execSQL("DROP INDEX IF EXISTS comments_index1");
            db.execSQL("DROP INDEX IF EXISTS obits_index1");
            db.execSQL("DROP INDEX IF EXISTS polls_index1");
            db.execSQL("DROP INDEX IF EXISTS budgets_index1");
            db.execSQL("DROP INDEX IF EXISTS budget_projects_index1");
            db.execSQL("DROP INDEX IF EXISTS reports_index1");
            db.execSQL("DROP INDEX IF EXISTS radio_index1");
            db.execSQL("DROP INDEX IF EXISTS coupons_index1");
            db.execSQL("DROP INDEX IF EXISTS coupons_index2");
            db.execSQL("DROP INDEX IF EXISTS rss_news_index1");
            db.execSQL("DROP INDEX IF EXISTS rss_news");

            // IF EXISTS keeps the drop from failing when an older database lacks one of these
            // tables.
            db.execSQL("DROP TABLE IF EXISTS modules");
            db.execSQL("DROP TABLE IF EXISTS council");
            db.execSQL("DROP TABLE IF EXISTS selectedCouncil");
            db.execSQL("DROP TABLE IF EXISTS SELECTED_COUNCILS_POSITION");
            db.execSQL("DROP TABLE IF EXISTS categories");
            db.execSQL("DROP TABLE IF EXISTS peoples");
            db.execSQL("DROP TABLE IF EXISTS places");
            db.execSQL("DROP TABLE IF EXISTS news");
            db.execSQL("DROP TABLE IF EXISTS events");
            db.execSQL("DROP TABLE IF EXISTS texts");
            db.execSQL("DROP TABLE IF EXISTS files");
            db.execSQL("DROP TABLE IF EXISTS favourites");
            db.execSQL("DROP TABLE IF EXISTS comments");
            db.execSQL("DROP TABLE IF EXISTS companies");
            db.execSQL("DROP TABLE IF EXISTS company_offers");
            db.execSQL("DROP TABLE IF EXISTS company_coupons");
            db.execSQL("DROP TABLE IF EXISTS obits");
            db.execSQL("DROP TABLE IF EXISTS polls");
            db.execSQL("DROP TABLE IF EXISTS budget");
            db.execSQL("DROP TABLE IF EXISTS budget_projects");
            db.execSQL("DROP TABLE IF EXISTS reports");
            db.execSQL("DROP TABLE IF EXISTS radio");
            db.execSQL("DROP TABLE IF EXISTS coupon_categories");
            db.execSQL("DROP TABLE IF EXISTS verifications");
            db.execSQL("DROP TABLE IF EXISTS rss_news");
            db.execSQL("DROP TABLE IF EXISTS councilResponse");
            onCreate(db);
            // The stored modules download timestamp is removed, so it is absent alongside the
            // emptied modules table; mContext is the outer adapter's field, reachable because
            // DBHelper is an inner class.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(Prefs.PREF_MODULES_LAST_DOWNLOAD_TS).apply();

        }
    }
}
