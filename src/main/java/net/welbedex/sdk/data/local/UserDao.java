/*
 * Maps UserEntity objects to and from rows of the users table through the CXDatabase helper. Every
 * read goes through one query method, which reads all five columns sorted newest login first.
 * Every write builds its ContentValues in one helper, so reads and writes share the same column
 * names. Inserts replace any row with the same uid, and update and delete match rows by uid.
 */
package net.welbedex.sdk.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the "users" table. Every call blocks; LocalStore runs them off the main thread.
 */
public class UserDao {

    private final CXDatabase database;

    UserDao(CXDatabase database) {
        this.database = database;
    }

    public UserEntity findById(String uid) {
        // uid is the primary key, so at most one row matches. When none matches, the method
        // returns null.
        List<UserEntity> users = query("uid = ?", new String[]{uid});
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Newest login first.
     */
    public List<UserEntity> getAllUsers() {
        return query(null, null);
    }

    public void insert(UserEntity user) {
        // CONFLICT_REPLACE turns an insert for a stored uid into a replacement of that whole row.
        database.getWritableDatabase().insertWithOnConflict("users", null, values(user), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(UserEntity user) {
        // When the uid is absent, no row changes and nothing is inserted.
        database.getWritableDatabase().update("users", values(user), "uid = ?", new String[]{user.getUid()});
    }

    public void delete(UserEntity user) {
        database.getWritableDatabase().delete("users", "uid = ?", new String[]{user.getUid()});
    }

    private List<UserEntity> query(String selection, String[] args) {
        List<UserEntity> users = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query("users",
                new String[]{"uid", "username", "token", "last_login", "logout"},
                selection, args, null, null, "last_login DESC");
        try {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection above: 0 uid, 1 username, 2 token, 3
                // last_login, 4 logout. Any nonzero logout value reads as true.
                users.add(new UserEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getInt(4) != 0));
            }
        } finally {
            // Closing the cursor in finally releases it even when a read fails.
            cursor.close();
        }
        return users;
    }

    private static ContentValues values(UserEntity user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());
        values.put("username", user.getUsername());
        values.put("token", user.getToken());
        values.put("last_login", user.getLastLogin());
        // SQLite has no boolean type, so logout is stored as 1 or 0.
        values.put("logout", user.isLogout() ? 1 : 0);
        return values;
    }
}
