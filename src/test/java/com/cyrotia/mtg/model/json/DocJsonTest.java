package com.cyrotia.mtg.model.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.gson.adapters.ChatRoom;
import app.gson.adapters.ExclusionHelper;
import com.cyrotia.mtg.model.misc.OptimizedPoiViewTypeTypeAdapter;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.cyrotia.mtg.model.mobile.MeteoDaysData;
import com.cyrotia.mtg.model.mobile.MeteoHoursData;
import com.cyrotia.mtg.model.mobile.MeteoMetaData;
import com.cyrotia.mtg.model.mobile.MeteoUnits;
import com.cyrotia.mtg.model.mobile.OptimizedMeteoDaysDataTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMeteoHoursDataTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMeteoMetaDataTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMeteoTypeAdapter;
import com.cyrotia.mtg.model.mobile.OptimizedMeteoUnitsTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import java.util.Arrays;
import org.junit.Test;

public class DocJsonTest {

    private static final ChatRoom NAMES = new ChatRoom();
    private static final ExclusionHelper IDS = new ExclusionHelper();
    private static final TypeAdapter VIEW_TYPES = new OptimizedPoiViewTypeTypeAdapter(null, NAMES, IDS);
    private final Gson gson = new GsonBuilder().registerTypeAdapter(PoiViewType.class, VIEW_TYPES).create();

    @Test
    public void nodeDocReadsItsFieldsAndWritesThemBack() throws Exception {
        TypeAdapter adapter = new OptimizedNodeDocTypeAdapter(gson, NAMES, IDS);
        NodeDoc doc = (NodeDoc) adapter.fromJson("{\"type\":\"INFO\",\"name\":\"Lobby\",\"key\":\"k1\","
                + "\"lat\":46.95,\"lng\":8.36,\"zoom\":15,\"poiIds\":[\"p1\",\"p2\"],\"mapOnly\":true,"
                + "\"notAField\":{\"x\":1}}");
        assertEquals("INFO", doc.type);
        assertEquals("Lobby", doc.name);
        assertEquals(46.95, doc.lat, 0);
        assertEquals(15, doc.zoom);
        assertTrue(doc.mapOnly);

        String json = adapter.toJson(doc);
        assertTrue(json, json.contains("\"name\":\"Lobby\""));
        NodeDoc again = (NodeDoc) adapter.fromJson(json);
        assertEquals("k1", again.key);
        assertEquals(8.36, again.lng, 0);
        assertEquals(doc.poiIds, again.poiIds);
        assertTrue(again.mapOnly);
    }

    @Test
    public void anActivityNodeKeepsItsScreenAndExtrasThroughARoundTrip() throws Exception {
        TypeAdapter adapter = new OptimizedNodeDocTypeAdapter(gson, NAMES, IDS);
        NodeDoc doc = (NodeDoc) adapter.fromJson("{\"type\":\"ACTIVITY\",\"name\":\"Routes\","
                + "\"activityClassName\":\".RouteListActivity\",\"params\":{\"activityTitle\":\"Routes\"}}");
        NodeDoc again = (NodeDoc) adapter.fromJson(adapter.toJson(doc));
        assertEquals(".RouteListActivity", again.activityClassName);
        assertEquals("Routes", again.params.get("activityTitle"));
    }

    @Test
    public void poiDocReadsItsFieldsAndWritesThemBack() throws Exception {
        TypeAdapter adapter = new OptimizedPoiDocTypeAdapter(gson, NAMES, IDS);
        PoiDoc doc = (PoiDoc) adapter.fromJson("{\"title\":\"Chapel\",\"lat\":46.9,\"lng\":8.4,"
                + "\"viewType\":\"web\",\"tags\":[\"church\",\"view\"],\"showOnMap\":false}");
        assertEquals("Chapel", doc.title);
        assertEquals(PoiViewType.web, doc.viewType);
        assertEquals(Arrays.asList("church", "view"), doc.tags);

        PoiDoc again = (PoiDoc) adapter.fromJson(adapter.toJson(doc));
        assertEquals("Chapel", again.title);
        assertEquals(46.9, again.lat, 0);
        assertEquals(PoiViewType.web, again.viewType);
        assertEquals(doc.tags, again.tags);
        assertEquals(false, again.showOnMap);
    }

    @Test
    public void meteoReadsItsSectionsAndWritesThemBack() throws Exception {
        Gson plain = new Gson();
        Gson sections = new GsonBuilder()
                .registerTypeAdapter(MeteoMetaData.class, new OptimizedMeteoMetaDataTypeAdapter(plain, NAMES, IDS))
                .registerTypeAdapter(MeteoUnits.class, new OptimizedMeteoUnitsTypeAdapter(plain, NAMES, IDS))
                .registerTypeAdapter(MeteoHoursData.class, new OptimizedMeteoHoursDataTypeAdapter(plain, NAMES, IDS))
                .registerTypeAdapter(MeteoDaysData.class, new OptimizedMeteoDaysDataTypeAdapter(plain, NAMES, IDS))
                .create();
        TypeAdapter adapter = new OptimizedMeteoTypeAdapter(sections, NAMES, IDS);
        Meteo meteo = (Meteo) adapter.fromJson("{\"metadata\":{\"name\":\"Stans\",\"latitude\":46.95},"
                + "\"units\":{\"temperature\":\"C\"},"
                + "\"data_1h\":{\"time\":[\"2020-07-01 10:00\"],\"temperature\":[21.5]},"
                + "\"data_day\":{\"temperature_max\":[25.0]}}");
        Meteo again = (Meteo) adapter.fromJson(adapter.toJson(meteo));
        assertEquals("Stans", again.getMetadata().getName());
        assertEquals(46.95, again.getMetadata().getLatitude(), 0);
        assertEquals("C", again.getUnits().getTemperature());
        assertEquals(Arrays.asList(21.5), again.getData_1h().getTemperature());
        assertEquals(Arrays.asList(25.0), again.getData_day().getTemperature_max());
    }

    @Test
    public void anEnumValueTheTableDoesNotKnowReadsAsNull() throws Exception {
        assertNull(VIEW_TYPES.fromJson("\"hologram\""));
        assertEquals(PoiViewType.business, VIEW_TYPES.fromJson("\"business\""));
        assertEquals("\"business\"", VIEW_TYPES.toJson(PoiViewType.business));
        PoiDoc doc = (PoiDoc) new OptimizedPoiDocTypeAdapter(gson, NAMES, IDS).fromJson("{\"viewType\":\"hologram\"}");
        assertNull(doc.viewType);
    }
}
