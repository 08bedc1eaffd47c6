/*
 * Converts TransferFile.OWNER_TYPE constants to and from the integer codes that the FieldIdReader
 * and IndexWriter handle, so the enum travels as a number instead of its name. Reading and writing
 * use the same four code pairs, so a value written here reads back as the same constant.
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

public class OptimizedTransferFile$OWNER_TYPETypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

    private Gson gson;
    private FieldIdReader optimizedJsonReader;
    private IndexWriter optimizedJsonWriter;

    public OptimizedTransferFile$OWNER_TYPETypeAdapter(final Gson gson, final FieldIdReader optimizedJsonReader, final IndexWriter optimizedJsonWriter) {
        this.gson = gson;
        this.optimizedJsonReader = optimizedJsonReader;
        this.optimizedJsonWriter = optimizedJsonWriter;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        // selectValue yields the code taken from the stream; any code other than the four listed
        // comes back as null.
        int f = optimizedJsonReader.selectValue(in);
        switch (f) {
            case 501:
                return TransferFile.OWNER_TYPE.PARTNER;
            case 113:
                return TransferFile.OWNER_TYPE.HTL;
            case 267:
                return TransferFile.OWNER_TYPE.DST;
            case 173:
                return TransferFile.OWNER_TYPE.CMP;
            default:
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // A null constant is written as a JSON null rather than as a code.
        if (value == null) {
            out.nullValue();
            return;
        }
        // A value that matches none of the four constants leaves f at -1, and that -1 is what gets
        // written.
        int f = -1;
        if (value == TransferFile.OWNER_TYPE.PARTNER) f=501;
        else if (value == TransferFile.OWNER_TYPE.HTL) f=113;
        else if (value == TransferFile.OWNER_TYPE.DST) f=267;
        else if (value == TransferFile.OWNER_TYPE.CMP) f=173;
        optimizedJsonWriter.writeValue(out, f);
    }

}
