/*
 * Keeps one RMS record under a store name. writeBytes deletes and recreates the store before
 * adding the data, and readBytes opens the existing store and returns its first record.
 * writeStrings and readStrings frame a string array as a count plus modified-UTF strings on top of
 * those two calls, so such data round-trips only through readStrings.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * One named record store holding one record. Each write replaces what the store held; null data
 * leaves it empty, so readBytes gives null back.
 */
public final class DataStore {
    private String name;

    public DataStore(String name) {
        this.name = name;
    }

    /**
     * The count, then each string, in order.
     */
    public final void writeStrings(String[] strings) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count lets readStrings size its array, and writeUTF puts a two-byte length before
        // each string.
        out.writeInt(strings.length);
        for (int i = 0; i < strings.length; i++) {
            out.writeUTF(strings[i]);
        }
        writeBytes(bytes.toByteArray());
    }

    /**
     * A missing, empty or garbled store throws.
     */
    public final String[] readStrings() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readBytes()));
        String[] strings = new String[in.readInt()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = in.readUTF();
        }
        return strings;
    }

    public final void writeBytes(byte[] data) throws Exception {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        }
        // The store is created even when data is null, so readBytes later finds it and returns
        // null instead of throwing.
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (data != null) {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    public final byte[] readBytes() throws Exception {
        // Passing false means a store that was never written throws RecordStoreNotFoundException
        // to the caller.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            return records.hasNextElement()? records.nextRecord(): null;
        } finally {
            store.closeRecordStore();
        }
    }
}
