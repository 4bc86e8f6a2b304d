/*
 * UserStore wrapper around the database account DAO. save encrypts the access token and turns
 * grant types into JSON; load reverses both steps. save changes only a new User built from the
 * argument, so the caller's object keeps its plain token.
 */
package com.lanrera.zxbook.user.account;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.cipher.CipherUtil;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.common.db.AppDatabase;

import java.util.List;

public class SecureUserStore implements UserStore {
    private UserStore dao = AppDatabase.getInstance().getAccountDao();

    @Override
    public void save(User user) {
        User u = new User(user);
        u.accessToken = CipherUtil.encryptSafe(user.accessToken);
        if (user.grantTypes != null) {
            u.setGrantTypesStr(JsonUtil.toJson(user.grantTypes));
        }
        dao.save(u);
    }

    @Override
    public User load() {
        User u = dao.load();
        if (u != null) {
            u.accessToken = CipherUtil.decryptSafe(u.accessToken);
            // A null or empty stored string leaves grantTypes as the DAO returned it.
            if (!TextUtils.isEmpty(u.getGrantTypesStr())) {
                u.grantTypes = JsonUtil.fromJsonType(u.getGrantTypesStr(), new TypeToken<List<String>>() {
                }.getType());
            }
        }
        return u;
    }

    @Override
    public void delete(User user) {
        // Delete needs no field conversion, so the user is passed straight through.
        dao.delete(user);
    }
}
