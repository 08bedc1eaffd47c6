/*
 * Translates SyncStatus constants to integer ids and back. The FieldIdReader supplies the id of
 * each value read, and the IndexWriter emits the id chosen on write. Read switches over nine ids
 * and returns null for any other. Write compares the value against the nine constants by
 * reference, in a different order from read. Each constant has the same id on both sides, for
 * example New with 242 and SyncFailed with 357.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedSyncStatusTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;
    private Gson gson;
    
    public OptimizedSyncStatusTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        int id = this.optimizedJsonReader.selectValue(in);
        switch (id) {
            case 268:
                return SyncStatus.Updated;
            case 51:
                return SyncStatus.Deleted;
            case 422:
                return SyncStatus.Sync;
            case 357:
                return SyncStatus.SyncFailed;
            case 560:
                return SyncStatus.SyncDeletedFailed;
            case 242:
                return SyncStatus.New;
            case 492:
                return SyncStatus.WrongConfig;
            case 336:
                return SyncStatus.DoNotSync;
            case 171:
                return SyncStatus.SyncDeleted;
            // An id with no case, including -1, reads as null.
            default:
                return null;
        }
    }
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        else {
            Object obj = value;
            // A new SyncStatus constant needs an id in this chain and a matching case in read;
            // otherwise it is written as -1 and reads back as null.
            this.optimizedJsonWriter.writeValue(out, obj == SyncStatus.New ? 242 : obj == SyncStatus.Updated ? 268 : obj == SyncStatus.SyncDeleted ? 171 : obj == SyncStatus.SyncFailed ? 357 : obj == SyncStatus.SyncDeletedFailed ? 560 : obj == SyncStatus.DoNotSync ? 336 : obj == SyncStatus.Deleted ? 51 : obj == SyncStatus.Sync ? 422 : obj == SyncStatus.WrongConfig ? 492 : -1);
        }
    }
}
