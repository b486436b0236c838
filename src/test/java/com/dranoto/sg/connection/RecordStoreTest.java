/*
 * Round-trips records through RecordStore under Robolectric: inserts two, reads one back, updates
 * and deletes the other, then checks that the count survives close and reopen and that deleteStore
 * empties the store.
 */
package com.dranoto.sg.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved-account store (sg_user) that the login screens read and write. */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Before
    public void setUp() {
        // Points Config.dataDir at the test app's files folder before any store is opened.
        Config.dataDir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
    }

    @Test
    public void storesReadsCountsAndDeletesRecords() throws Exception {
        RecordStore store = RecordStore.open("sg_user");
        // insert returns the record id that readRecord, update and deleteRecord take.
        int first = store.insert("alice".getBytes(), 5);
        int second = store.insert("bob".getBytes(), 3);
        assertEquals(2, store.size());
        assertArrayEquals("bob".getBytes(), store.readRecord(second));
        store.update(first, "carol".getBytes(), 5);
        assertArrayEquals("carol".getBytes(), store.readRecord(first));
        store.deleteRecord(first);
        // After first is deleted only bob is left, so the size drops from 2 to 1.
        assertEquals(1, store.size());
        store.close();
        // A store opened again sees what was written before.
        RecordStore reopened = RecordStore.open("sg_user");
        // The reopened store still holds one record, so the data lasts past close.
        assertEquals(1, reopened.size());
        reopened.close();
        // After deleteStore the same name opens with zero records.
        RecordStore.deleteStore("sg_user");
        RecordStore fresh = RecordStore.open("sg_user");
        assertEquals(0, fresh.size());
        fresh.close();
    }
}
