package com.cyrotia.audioguide.ui.components.hotels;

import static org.junit.Assert.assertEquals;

import app.gson.adapters.ChatRoom;
import app.gson.adapters.ExclusionHelper;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import java.util.Arrays;
import org.junit.Test;

public class HotelInfoJsonTest {

    @Test
    public void aPushedNotificationLandsInTheFieldsPushHistoryStoresItFrom() throws Exception {
        TypeAdapter adapter = new HotelInfoTypeAdapter(new Gson(), new ChatRoom(), new ExclusionHelper());
        HotelInfo2 info = (HotelInfo2) adapter.fromJson("{\"id\":\"n1\",\"title\":\"Spa open\",\"ownerId\":\"h1\","
                + "\"ownerInfo\":\"Hotel\",\"description\":\"Until 8\",\"updated\":5,\"month\":7,\"imageUrls\":[\"a.png\"]}");
        HotelInfo2 again = (HotelInfo2) adapter.fromJson(adapter.toJson(info));
        assertEquals("n1", again.title);
        assertEquals("Spa open", again.phone);
        assertEquals("h1", again.description);
        assertEquals("Hotel", again.address);
        assertEquals("Until 8", again.website);
        assertEquals(Long.valueOf(5), again.createdAt);
        assertEquals(Long.valueOf(7), again.updatedAt);
        assertEquals(Arrays.asList("a.png"), again.tags);
    }
}
