package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.goterl.lazysodium.LazySodiumJava;
import com.goterl.lazysodium.SodiumJava;
import com.goterl.lazysodium.interfaces.Box;
import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Bea's device gets its chat user from the chat service and sends its public key; Ann, the hotel's
 * staff, sends the hotel's own room (its id is the hotel's) with Bea in it; Bea's next fetch shows
 * Ann's text in that room, her chat list shows the hotel, and an image she sends there reaches Ann.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final Box.Native bn = new LazySodiumJava(new SodiumJava());
    private StandInServer server;

    @Before
    public void start() throws Exception {
        Files.write(new File(data.getRoot(), "partners.json").toPath(),
                "[{\"hotelId\":\"h1\",\"hotelName\":\"Hotel\",\"destinationId\":\"c1\",\"blobIds\":[\"b1\"]}]".getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(data.getRoot());
        if (AGApplication.sodium == null) AGApplication.sodium = new LazySodiumJava(new SodiumJava());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aGuestInTheHotelsRoomReadsItsTextSeesTheHotelInTheChatListAndSendsAnImage() throws Exception {
        String bea = guestOfHotel("bea-device");
        HotelInfoPreferences.storeToken(bea);
        assertEquals("4", new ChatSync.FetchMessagesTask().fetchMessages());
        ChatUser beaUser = ChatDB.getInstance().getChatUserById(null);
        assertTrue(new ChatSync.SendMessagesTask(null).send());

        String ann = guestOfHotel("ann-device");
        HttpRequestHelper.setToken(ann);
        Map<String, Object> ask = new HashMap<>();
        ask.put("from", 0L);
        ResponseData annView = HttpRequestHelper.sendPostRequest("https://chat-service.example/rest/chat/getMessages", ask);
        String annId = (String) ((Map) ((List) annView.getBody().get("users")).get(0)).get("id");

        byte[] roomPublic = new byte[32];
        byte[] roomPrivate = new byte[32];
        assertTrue(bn.cryptoBoxKeypair(roomPublic, roomPrivate));
        byte[] sealedKey = new byte[32 + 48];
        assertTrue(bn.cryptoBoxSeal(sealedKey, roomPrivate, 32, Base64.decode(beaUser.publicKey, Base64.NO_WRAP)));
        byte[] text = "Grüezi Bea".getBytes(StandardCharsets.UTF_8);
        byte[] sealedText = new byte[text.length + 48];
        assertTrue(bn.cryptoBoxSeal(sealedText, text, text.length, roomPublic));
        long now = System.currentTimeMillis();
        String payload = "{\"messages\": [{\"id\":\"m1\",\"roomId\":\"h1\",\"senderId\":\"" + annId + "\",\"type\":\"TEXT\","
                + "\"dateCreated\":" + now + ",\"content\":\"" + b64(sealedText) + "\"}],"
                + "\"rooms\": [{\"id\":\"h1\",\"name\":\"\",\"dateCreated\":" + now + ",\"ownerId\":\"" + annId + "\","
                + "\"publicKey\":\"" + b64(roomPublic) + "\",\"hotelId\":\"h1\"}],"
                + "\"roomUsers\": [{\"roomId\":\"h1\",\"userId\":\"" + annId + "\",\"hotelId\":\"h1\",\"dateAdded\":" + now + "},"
                + "{\"roomId\":\"h1\",\"userId\":\"" + beaUser.id + "\",\"hotelId\":\"h1\",\"roomPrivateKey\":\"" + b64(sealedKey)
                + "\",\"dateAdded\":" + now + "}],"
                + "\"users\": [{\"id\":\"" + annId + "\",\"nickName\":\"Ann\",\"dateCreated\":" + now + "}]}";
        ResponseHolder sent = HttpRequestHelper.sendHttpRequestForContact("https://chat-service.example/rest/chat/sendMessages",
                payload, ResponseData.class, false);
        assertNull(sent.getResponseCode());

        HotelInfoPreferences.storeToken(bea);
        assertEquals("3", new ChatSync.FetchMessagesTask().fetchMessages());
        List<Message> shown = ChatDB.getInstance().getMessagesByRoomId("h1", 30, 0, 0);
        assertEquals(1, shown.size());
        assertEquals("Grüezi Bea", shown.get(0).getText());
        assertEquals(annId, shown.get(0).getUser().getId());

        ChatStartActivity list = Robolectric.buildActivity(ChatStartActivity.class).setup().get();
        RecyclerView hotels = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && hotels.getAdapter() == null; i++) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        hotels.measure(0, 0);
        hotels.layout(0, 0, 1000, 2000);
        assertEquals(1, hotels.getAdapter().getItemCount());
        assertTrue(ChatSyncTest.shows(hotels, "Hotel"));

        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        new File(BaseChatActivity.chatDirectory).mkdirs();
        Files.write(new File(BaseChatActivity.chatDirectory, "p1.jpg").toPath(), jpeg);
        ChatAttachment photo = new ChatAttachment();
        photo.id = "p1";
        photo.chatRoomId = "h1";
        photo.senderId = ChatDB.getInstance().getChatUserById(null).id;
        photo.content = "p1.jpg";
        photo.type = "IMAGE";
        photo.dateCreated = photo.dateReceivedLocal = System.currentTimeMillis();
        photo.hotelId = "h1";
        photo.sent = "false";
        photo.sentMedia = "false";
        ChatDB.getInstance().insertMessageOrThrow(photo);
        assertTrue(new ChatSync.SendMessagesTask(null).send());

        HttpURLConnection media = (HttpURLConnection) new URL("https://chat-api.example/rest/chat/media/p1").openConnection();
        media.setRequestProperty("Authorization", "Bearer " + ann);
        byte[] sealed = media.getInputStream().readAllBytes();
        byte[] opened = new byte[sealed.length - 48];
        assertTrue(bn.cryptoBoxSealOpen(opened, sealed, sealed.length, roomPublic, roomPrivate));
        assertArrayEquals(jpeg, opened);
    }

    /** Registers a device and loads the hotel with it; returns the device's token. */
    private static String guestOfHotel(String deviceId) {
        HttpRequestHelper.setToken(null);
        String token = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                new DeviceForm(deviceId), TokenHolder.class).getResponse().getToken();
        HttpRequestHelper.setToken(token);
        HttpRequestHelper.sendHttpRequest("http://tours.example/rest/qrresolver/validateWithConfirmation",
                new QRData("c1", "b1"), QRResponseDataHolder.class);
        return token;
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
