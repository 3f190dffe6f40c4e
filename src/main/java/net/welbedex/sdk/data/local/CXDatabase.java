/*
 * Opens the SDK's SQLite file cx_sdk.db at schema version 1 and creates the users table the first
 * time the file is opened. getInstance is synchronized and builds the helper from the application
 * context, so the whole process shares one helper and its one UserDao.
 */
package net.welbedex.sdk.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's account database, one per process.
 */
public class CXDatabase extends SQLiteOpenHelper {

    private static CXDatabase instance;
    private final UserDao userDao = new UserDao(this);

    private CXDatabase(Context context) {
        super(context, "cx_sdk.db", null, 1);
    }

    public static synchronized CXDatabase getInstance(Context context) {
        if (instance == null) {
            // Storing the application context keeps this singleton from holding on to an Activity.
            instance = new CXDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public UserDao userDao() {
        return userDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is the primary key, so UserDao's replace-on-conflict insert overwrites the row of an
        // account already stored. logout holds 0 or 1.
        db.execSQL("CREATE TABLE users (uid TEXT PRIMARY KEY NOT NULL, username TEXT, token TEXT,"
                + " last_login INTEGER NOT NULL, logout INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
