package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A device registers with the auth service and gets a token, which then stands for its account;
 * a login given to that account opens it with its password only.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(data.getRoot());
        HttpRequestHelper.setToken(null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aDeviceRegistersAndItsTokenStandsForItsAccount() {
        TokenHolder first = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                new DeviceForm("device-1"), TokenHolder.class).getResponse();
        assertNotNull(first.getToken());
        TokenHolder again = HttpRequestHelper.sendHttpRequest("https://tourapp.example/rest/auth/registerAnonym",
                new DeviceForm("device-1"), TokenHolder.class).getResponse();
        assertEquals(first.getUserId(), again.getUserId());
        assertNotEquals(first.getToken(), again.getToken());

        AuthForm names = new AuthForm(null, null, "Anna", "Muster");
        assertEquals("401", HttpRequestHelper.sendHttpRequest("https://service.example/rest/user/updateSelf", names,
                TokenHolderDelayed.class).getResponseCode());
        HttpRequestHelper.setToken(first.getToken());
        TokenHolderDelayed self = HttpRequestHelper.sendHttpRequest("https://service.example/rest/user/updateSelf", names,
                TokenHolderDelayed.class).getResponse();
        assertEquals(first.getUserId(), self.getUserId());
        assertEquals("Anna", self.getFirstName());
    }

    @Test
    public void aRegisteredLoginOpensItsAccountWithItsPasswordOnly() {
        TokenHolder device = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                new DeviceForm("device-2"), TokenHolder.class).getResponse();
        HttpRequestHelper.setToken(device.getToken());
        AuthForm register = new AuthForm("anna@mail.example", "secret-1", "Anna", "Muster");
        TokenHolderDelayed registered = HttpRequestHelper.sendHttpRequest("https://guide-service.example/rest/auth/delayedRegister",
                register, TokenHolderDelayed.class).getResponse();
        assertEquals(device.getUserId(), registered.getUserId());
        assertEquals("409", HttpRequestHelper.sendHttpRequest("https://guide-service.example/rest/auth/delayedRegister",
                register, TokenHolderDelayed.class).getResponseCode());

        ResponseHolder<TokenHolderDelayed> wrong = HttpRequestHelper.sendHttpRequest("https://guide-service.example/rest/auth/delayedLogin",
                new AuthForm("anna@mail.example", "secret-2"), TokenHolderDelayed.class);
        assertEquals("401", wrong.getResponseCode());
        TokenHolderDelayed login = HttpRequestHelper.sendHttpRequest("https://guide-service.example/rest/auth/delayedLogin",
                new AuthForm("anna@mail.example", "secret-1"), TokenHolderDelayed.class).getResponse();
        assertEquals(device.getUserId(), login.getUserId());
        assertEquals("Muster", login.getLastName());
    }
}
