/*
 * Opens the key-value database through greenDAO's helper and creates the KVStoreEntity table when
 * the file is first created.
 */
package com.veltetor.kvstore;

import android.content.Context;

import com.veltetor.database.KVStoreEntityDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class KVStoreOpenHelper extends DatabaseOpenHelper {

    KVStoreOpenHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
        // false means the table is created without IF NOT EXISTS, which holds because onCreate
        // runs only for a new file.
        KVStoreEntityDao.createTable(db, false);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Only delegates to super, so raising the version number adds no migration here.
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
