/*
 * Keeps named byte-record stores in one SQLite file, Config.dataDir/rms.db. Each store is a table
 * of (id INTEGER PRIMARY KEY, value) rows, and the rms table lists the store names. open() creates
 * the file, the rms table and the store table when missing. insert, update, readRecord,
 * deleteRecord and size then act on that table until close(), after which each of them throws a
 * bare Exception.
 */
package com.dranoto.sg.connection;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranoto.sg.logic.LogicConstants;

import java.io.File;

public final class RecordStore {
     private String tableName;
     private SQLiteDatabase database;

     /**
      * Failures here are only printed, so a bad path first shows up in the openOrCreateDatabase
      * call that follows.
      */
     private static void ensureDirectory() {
        try {
            File dir = new File(Config.dataDir);
            if(!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

     private RecordStore(String name) throws Exception {
        this.tableName = null;
        this.database = null;
        if(name == null || name.length() <= 0) {
            throw new Exception();
        } else {
            ensureDirectory();
            this.database = SQLiteDatabase.openOrCreateDatabase(Config.dataDir + "/rms.db", null);
            this.tableName = name;

            try {
                // A query on a missing table throws, and that exception is what triggers CREATE
                // TABLE; an existing table is left as it is.
                this.database.rawQuery("SELECT * FROM rms", null);
            } catch (Exception e) {
                this.database.execSQL("CREATE TABLE rms (name TEXT)");
            }

            try {
                this.database.rawQuery("SELECT * FROM " + this.tableName, null);
            } catch (Exception e) {
                this.database.execSQL("CREATE TABLE " + this.tableName + " (id INTEGER PRIMARY KEY,value COLLATE BINARY)");
                // The name goes into rms only when its table is newly created, so reopening a
                // store adds no duplicate row.
                this.database.execSQL("INSERT INTO rms(name) VALUES(?)", new Object[]{this.tableName});
            }

        }
    }

     public static RecordStore open(String name) throws Exception {
        String storeName = name;
        // With clientVersion 2024, sg_user is redirected to bd_user; deleteStore applies the same
        // mapping, so both reach one table.
        if(LogicConstants.clientVersion == 2024 && name.equals("sg_user")) {
            storeName = "bd_user";
        }

        return new RecordStore(storeName);
    }

     public static void deleteStore(String name) throws Exception {
        SQLiteDatabase db = null;
        ensureDirectory();
        String storeName = name;
        if(LogicConstants.clientVersion == 2024 && name.equals("sg_user")) {
            storeName = "bd_user";
        }

        try {
            db = SQLiteDatabase.openOrCreateDatabase(Config.dataDir + "/rms.db", null);
            // DROP TABLE on a missing table throws, so deleting a nonexistent store ends in a bare
            // Exception and no rms row is removed.
            db.execSQL("DROP TABLE " + storeName);
            db.execSQL("DELETE FROM rms WHERE name=?", new Object[]{storeName});
        } catch (Exception e) {
            throw new Exception();
        } finally {
            if(db != null) {
                db.close();
            }

        }

    }

     public final int insert(byte[] data, int length) throws Exception {
        if(this.database == null) {
            throw new Exception();
        } else {
            if(length > 0) {
                byte[] record;
               label55: {
                   int index;
                   // A shorter length stores only the first bytes: length 3 of a 5-byte array
                   // stores bytes 0 to 2. A length above data.length throws
                   // ArrayIndexOutOfBoundsException from this loop, outside the try, before any
                   // write.
                   if(length != data.length) {
                       record = new byte[length];
                       index = 0;

                       while(true) {
                           if(index >= length) {
                               break label55;
                           }

                           record[index] = data[index];
                           ++index;
                       }
                   }

                   record = data;
                   break label55;
               }

                data = record;
                ContentValues values = new ContentValues();
                values.put("value", data);

                try {
                    this.database.insert(this.tableName, null, values);
                    // The returned id is read from the last row of a full table scan, e.g. 3 when
                    // rows 1 and 2 already exist.
                    Cursor cursor = this.database.rawQuery("SELECT * FROM " + this.tableName, null);
                    cursor.moveToLast();
                    length = cursor.getInt(cursor.getColumnIndex("id"));
                } catch (Exception e) {
                    throw new Exception();
                }
            } else {
                length = -1;
            }

            return length;
        }
    }

     public final void update(int id, byte[] data, int length) throws Exception {
        if(this.database == null) {
            throw new Exception();
        } else {
            // length only gates the write, and the whole data array is stored; an id with no row
            // changes nothing and raises no error.
            if(data != null && length > 0) {
                ContentValues values = new ContentValues();
                values.put("value", data);
                this.database.update(this.tableName, values, "id=" + id, null);
            }

        }
    }

     public final void close() {
        // Nulling the handle makes a second close() a no-op and makes later operations throw.
        if(this.database != null) {
            this.database.close();
            this.database = null;
        }

    }

     public final void deleteRecord(int id) throws Exception {
        if(this.database == null) {
            throw new Exception();
        } else {
            try {
                StringBuilder query = (new StringBuilder("DELETE FROM ")).append(this.tableName).append(" WHERE id=");
                this.database.execSQL(query.append(id).toString());
            } catch (Exception e) {
                throw new Exception();
            }
        }
    }

     public final int size() throws Exception {
        if(this.database == null) {
            throw new Exception();
        } else {
            Cursor cursor = null;

            int count;
            try {
                // The finally swallows the NullPointerException from closing a cursor that was
                // never created when the query failed.
                cursor = this.database.rawQuery("SELECT * FROM " + this.tableName, null);
                count = cursor.getCount();
            } catch (Exception e) {
                throw new Exception();
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    ;
                }

            }

            return count;
        }
    }

     public final byte[] readRecord(int id) throws Exception {
        if(this.database == null) {
            throw new Exception();
        } else if(id <= 0) {
            throw new Exception();
        } else {
            Cursor cursor = null;
            byte[] value = null;
            byte[] result;
           label46: {
               label52: {
                   label51: {
                       try {
                           StringBuilder query = (new StringBuilder("SELECT * FROM ")).append(this.tableName).append(" WHERE id=");
                           cursor = this.database.rawQuery(query.append(id).toString(), null);
                           // With no matching row, value stays null and null is returned.
                           if (cursor.moveToFirst()) {
                               value = cursor.getBlob(cursor.getColumnIndex("value"));
                           }
                       } catch (Exception e) {
                           // A query failure jumps to the throw below, whose finally still closes
                           // the cursor.
                           break label52;
                       }

                       try {
                           cursor.close();
                       } catch (Exception e) {
                           ;
                       }
                       break label51;
                   }

                   result = value;
                   break label46;
               }

               try {
                   throw new Exception();
               } finally {
                   try {
                       cursor.close();
                   } catch (Exception e) {
                       ;
                   }
               }
           }

            return result;
        }
    }
 }
