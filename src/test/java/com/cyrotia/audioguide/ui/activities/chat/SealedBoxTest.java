package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.goterl.lazysodium.LazySodiumJava;
import com.goterl.lazysodium.SodiumJava;
import com.goterl.lazysodium.interfaces.Box;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sealed boxes of the chat (room keys sealed to a user's public key, texts sealed to a room's
 * public key) made and opened as ChatSync does it, with the bundled libsodium loaded in the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SealedBoxTest {

    private final Box.Native bn = new LazySodiumJava(new SodiumJava());

    @Test
    public void roomKeySealedToUserOpensOnlyWithThatUsersKeyPair() {
        byte[] userPublic = new byte[32];
        byte[] userPrivate = new byte[32];
        assertTrue(bn.cryptoBoxKeypair(userPublic, userPrivate));
        byte[] roomPublic = new byte[32];
        byte[] roomPrivate = new byte[32];
        assertTrue(bn.cryptoBoxKeypair(roomPublic, roomPrivate));

        byte[] sealedKey = new byte[roomPrivate.length + 48];
        assertTrue(bn.cryptoBoxSeal(sealedKey, roomPrivate, roomPrivate.length, userPublic));
        byte[] content = Base64.decode(Base64.encodeToString(sealedKey, Base64.NO_WRAP), Base64.NO_WRAP);
        byte[] opened = new byte[content.length - 48];
        assertTrue(bn.cryptoBoxSealOpen(opened, content, content.length, userPublic, userPrivate));
        assertArrayEquals(roomPrivate, opened);

        byte[] message = "Grüezi".getBytes(StandardCharsets.UTF_8);
        byte[] sealedText = new byte[message.length + 48];
        assertTrue(bn.cryptoBoxSeal(sealedText, message, message.length, roomPublic));
        byte[] text = new byte[sealedText.length - 48];
        assertTrue(bn.cryptoBoxSealOpen(text, sealedText, sealedText.length, roomPublic, opened));
        assertEquals("Grüezi", new String(text, StandardCharsets.UTF_8));

        assertFalse(bn.cryptoBoxSealOpen(text, sealedText, sealedText.length, userPublic, userPrivate));
    }
}
