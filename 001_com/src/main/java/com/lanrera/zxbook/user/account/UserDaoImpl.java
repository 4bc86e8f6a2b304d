/*
 * Room-style store for the cached user row. The constructor builds an insertion adapter with an
 * INSERT OR REPLACE statement that binds 17 columns, and a deletion adapter keyed on _id. save and
 * delete run these inside a transaction, and load reads the first row back into a User through its
 * all-field constructor. The column list, bind indexes 1 to 17 and the constructor argument order
 * must stay in step.
 */
package com.lanrera.zxbook.user.account;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

/**
 * Store for the `user` table. Every save and delete runs between __db.beginTransaction() and __db.endTransaction().
 */
public class UserDaoImpl implements UserStore {
    /**
     * Database that owns the transactions and queries used below.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused by every save.
     */
    private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

    private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

    public UserDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes save an upsert: a user whose _id already exists
                // overwrites that row instead of failing on the key.
                return "INSERT OR REPLACE INTO `user`(`_id`,`thirdPartyId`,`phone`,`status`,`sex`,`phoneRegion`,`nickname`,`icon`,`safePassword`,`createFrom`,`createIp`,`lmodifyIp`,`accessToken`,`refreshToken`,`lmodify`,`createTime`,`grantTypesStr`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, User value) {
                // Bind indexes are 1-based and follow the column list above. Primitive fields are
                // bound directly, while each String is checked and bound as NULL when null, so
                // null is never passed to bindString.
                stmt.bindLong(1, value.id);
                if (value.thirdPartyId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.thirdPartyId);
                }
                if (value.phone == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.phone);
                }
                // status and sex are ints, widened to long for bindLong.
                stmt.bindLong(4, value.status);
                stmt.bindLong(5, value.sex);
                if (value.phoneRegion == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.phoneRegion);
                }
                if (value.nickname == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.nickname);
                }
                if (value.icon == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.icon);
                }
                if (value.safePassword == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.safePassword);
                }
                if (value.createFrom == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.createFrom);
                }
                if (value.createIp == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.createIp);
                }
                if (value.lmodifyIp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.lmodifyIp);
                }
                if (value.accessToken == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.accessToken);
                }
                if (value.refreshToken == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.refreshToken);
                }
                stmt.bindLong(15, value.lmodify);
                stmt.bindLong(16, value.createTime);
                // grantTypesStr is read through its getter, unlike the public fields above.
                if (value.getGrantTypesStr() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getGrantTypesStr());
                }
            }
        };
        this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
            @Override
            public String createQuery() {
                // Only the id locates the row, so the other fields of the user passed to delete
                // are ignored.
                return "DELETE FROM `user` WHERE `_id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, User value) {
                // The single placeholder gets the user's id, for example id 7 deletes the row
                // where _id = 7.
                stmt.bindLong(1, value.id);
            }
        };
    }

    @Override
    public void save(User user) {
        // __db.setTransactionSuccessful() is reached only when the write did not throw. __db.endTransaction() runs in finally either
        // way.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUser.insert(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(User user) {
        // Works like save: a throwing delete skips setTransactionSuccessful, so endTransaction
        // rolls the change back.
        __db.beginTransaction();
        try {
            __deletionAdapterOfUser.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public User load() {
        // LIMIT 1 with no ORDER BY returns whichever row SQLite yields first; if the table ever
        // holds several users, this query does not fix which one comes back.
        final String _sql = "SELECT * from user LIMIT 1";
        int _argCount = 0;
        // The query has no bind arguments, and the pooled statement is released in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name before the cursor moves, so a missing column
            // throws even when the table is empty.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfThirdPartyId = _cursor.getColumnIndexOrThrow("thirdPartyId");
            final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
            final int _cursorIndexOfPhoneRegion = _cursor.getColumnIndexOrThrow("phoneRegion");
            final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfSafePassword = _cursor.getColumnIndexOrThrow("safePassword");
            final int _cursorIndexOfCreateFrom = _cursor.getColumnIndexOrThrow("createFrom");
            final int _cursorIndexOfCreateIp = _cursor.getColumnIndexOrThrow("createIp");
            final int _cursorIndexOfLmodifyIp = _cursor.getColumnIndexOrThrow("lmodifyIp");
            final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
            final int _cursorIndexOfRefreshToken = _cursor.getColumnIndexOrThrow("refreshToken");
            final int _cursorIndexOfLmodify = _cursor.getColumnIndexOrThrow("lmodify");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfGrantTypesStr = _cursor.getColumnIndexOrThrow("grantTypesStr");
            final User _result;
            // An empty table yields null rather than an exception.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpThirdPartyId;
                _tmpThirdPartyId = _cursor.getString(_cursorIndexOfThirdPartyId);
                final String _tmpPhone;
                _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                final int _tmpSex;
                _tmpSex = _cursor.getInt(_cursorIndexOfSex);
                final String _tmpPhoneRegion;
                _tmpPhoneRegion = _cursor.getString(_cursorIndexOfPhoneRegion);
                final String _tmpNickname;
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmpSafePassword;
                _tmpSafePassword = _cursor.getString(_cursorIndexOfSafePassword);
                final String _tmpCreateFrom;
                _tmpCreateFrom = _cursor.getString(_cursorIndexOfCreateFrom);
                final String _tmpCreateIp;
                _tmpCreateIp = _cursor.getString(_cursorIndexOfCreateIp);
                final String _tmpLmodifyIp;
                _tmpLmodifyIp = _cursor.getString(_cursorIndexOfLmodifyIp);
                final String _tmpAccessToken;
                _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
                final String _tmpRefreshToken;
                _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
                final long _tmpLmodify;
                _tmpLmodify = _cursor.getLong(_cursorIndexOfLmodify);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final String _tmpGrantTypesStr;
                _tmpGrantTypesStr = _cursor.getString(_cursorIndexOfGrantTypesStr);
                // Arguments must follow the User constructor's parameter order; swapping two
                // String columns would still compile but put values into the wrong fields.
                _result = new User(_tmpId,_tmpThirdPartyId,_tmpPhone,_tmpStatus,_tmpSex,_tmpPhoneRegion,_tmpNickname,_tmpIcon,_tmpSafePassword,_tmpCreateFrom,_tmpCreateIp,_tmpLmodifyIp,_tmpAccessToken,_tmpRefreshToken,_tmpLmodify,_tmpCreateTime,_tmpGrantTypesStr);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released on every path, including exceptions
            // thrown by getColumnIndexOrThrow.
            _cursor.close();
            _statement.release();
        }
    }
}
