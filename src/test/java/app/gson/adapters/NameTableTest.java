package app.gson.adapters;

import static org.junit.Assert.assertEquals;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.StringReader;
import java.io.StringWriter;
import org.junit.Test;

public class NameTableTest {

    @Test
    public void everyNameWrittenByIndexIsReadBackAsTheSameIndex() throws Exception {
        ExclusionHelper writer = new ExclusionHelper();
        StringWriter out = new StringWriter();
        JsonWriter w = new JsonWriter(out);
        w.beginObject();
        for (int i = 0; i < 632; i++) {
            writer.writeName(w, i);
            writer.writeValue(w, i);
        }
        w.endObject();
        w.close();

        ChatRoom names = new ChatRoom();
        JsonReader r = new JsonReader(new StringReader(out.toString()));
        r.beginObject();
        for (int i = 0; i < 632; i++) {
            assertEquals(i, names.selectName(r));
            assertEquals(i, names.selectValue(r));
        }
        r.endObject();
    }

    @Test
    public void aNameReadInIsWrittenBackOutAndUnknownNamesAreMinusOne() throws Exception {
        ChatRoom names = new ChatRoom();
        JsonReader r = new JsonReader(new StringReader("{\"poiDoc\":1,\"POIDOC\":2}"));
        r.beginObject();
        int id = names.selectName(r);
        r.skipValue();
        assertEquals(-1, names.selectName(r));
        r.skipValue();

        StringWriter out = new StringWriter();
        JsonWriter w = new JsonWriter(out);
        w.beginObject();
        new ExclusionHelper().writeName(w, id);
        new ExclusionHelper().writeValue(w, -1);
        w.endObject();
        w.close();
        assertEquals("{\"poiDoc\":null}", out.toString());
    }
}
