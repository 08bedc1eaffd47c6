package app.gson.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrotia.model.SyncStatus;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.Meteo;
import com.google.gson.Gson;
import java.util.Arrays;
import org.junit.Test;
import tg.mob.dbtask.ObjectStore;

/**
 * Reads and writes documents through the Gson that ObjectStore builds, so the generated adapters
 * registered by OptimizedTypeAdapterFactory are the ones that run.
 */
public class RegisteredFactoryTest {

    private final Gson gson = ObjectStore.createGsonBuilder().create();

    @Test
    public void theFactoryServesTheGeneratedAdapters() {
        assertTrue(gson.getAdapter(NodeDoc.class) instanceof FieldIndexedAdapter);
        assertTrue(gson.getAdapter(Meteo.class) instanceof FieldIndexedAdapter);
    }

    @Test
    public void nodeDocRoundTrips() {
        NodeDoc doc = gson.fromJson("{\"type\":\"INFO\",\"name\":\"Lobby\",\"lat\":46.95,\"poiIds\":[\"p1\"],"
                + "\"location\":{\"lat\":46.9,\"lng\":8.3,\"radius\":200,\"destinationId\":\"d1\"}}", NodeDoc.class);
        NodeDoc again = gson.fromJson(gson.toJson(doc), NodeDoc.class);
        assertEquals("Lobby", again.name);
        assertEquals(Arrays.asList("p1"), again.poiIds);
        assertEquals(200, again.location.getRadius());
        assertEquals("d1", again.location.getDestinationId());
        assertEquals(8.3, again.location.getLng(), 0);
    }

    @Test
    public void poiDocRoundTripsAndAnUnknownEnumValueReadsAsNull() {
        PoiDoc doc = gson.fromJson("{\"title\":\"Chapel\",\"viewType\":\"business\"}", PoiDoc.class);
        PoiDoc again = gson.fromJson(gson.toJson(doc), PoiDoc.class);
        assertEquals("Chapel", again.title);
        assertEquals(PoiViewType.business, again.viewType);
        assertNull(gson.fromJson("{\"viewType\":\"hologram\"}", PoiDoc.class).viewType);
        assertNull(gson.fromJson("\"Archived\"", SyncStatus.class));
        assertEquals("\"SyncFailed\"", gson.toJson(SyncStatus.SyncFailed));
    }

    @Test
    public void meteoRoundTrips() {
        Meteo meteo = gson.fromJson("{\"metadata\":{\"name\":\"Stans\",\"latitude\":46.95},"
                + "\"units\":{\"temperature\":\"C\"},"
                + "\"data_1h\":{\"time\":[\"2020-07-01 10:00\"],\"temperature\":[21.5]},"
                + "\"data_day\":{\"temperature_max\":[25.0]}}", Meteo.class);
        Meteo again = gson.fromJson(gson.toJson(meteo), Meteo.class);
        assertEquals("Stans", again.getMetadata().getName());
        assertEquals("C", again.getUnits().getTemperature());
        assertEquals(Arrays.asList(21.5), again.getData_1h().getTemperature());
        assertEquals(Arrays.asList(25.0), again.getData_day().getTemperature_max());
    }
}
