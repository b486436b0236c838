package com.dranoto.sg.connection;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 资源包：按名字保存的字节块 (sg_other, sg_item, sg_fight, sg_head).
 * Each pack is a database file under Config.dataDir, so what it holds lasts across starts.
 */
public final class ConfigStore {
    private SQLiteDatabase database;
    private long lastAccess;

    private ConfigStore(SQLiteDatabase database) {
        this.database = database;
        touch();
    }

    // Opens the pack, creating it when missing. Returns null when it cannot be opened.
    public static ConfigStore open(String name) {
        try {
            File dir = new File(Config.dataDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, name + ".db"), null);
            db.execSQL("CREATE TABLE IF NOT EXISTS pack (name TEXT PRIMARY KEY, data BLOB)");
            return new ConfigStore(db);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The bytes stored under name, or null when there are none
    public final byte[] readBytes(String name) {
        touch();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT data FROM pack WHERE name=?", new String[]{name});
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final byte[] load(String name) {
        return readBytes(name);
    }

    // Stores data under name, replacing what was there
    public final void save(String name, byte[] data) {
        touch();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("data", data);
        this.database.insertWithOnConflict("pack", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final void discard(String name) {
        touch();
        this.database.delete("pack", "name=?", new String[]{name});
    }

    public final void touch() {
        this.lastAccess = System.currentTimeMillis();
    }

    public final long lastAccessTime() {
        return this.lastAccess;
    }

    public final void release() {
        this.database.close();
    }
}
