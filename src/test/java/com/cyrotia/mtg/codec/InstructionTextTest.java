package com.cyrotia.mtg.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InstructionTextTest {

    @Test
    public void aRouteInstructionIsSpokenInEnglishAndGerman() {
        HtmlInstructions head = InstructionsCodec.encodeEn("Head <b>north</b> on <b>Seestrasse</b> toward <b>Bahnhofplatz</b>");
        assertEquals("Head north on Seestrasse toward Bahnhofplatz", head.makeText(LanguageCode.EN));
        // "head" is spelled at random as either verb
        assertTrue(head.makeText(LanguageCode.DE).matches("(Gehen|Folgen) Sie nach Norden durch Seestrasse Richtung Bahnhofplatz"));

        // instruction "turn" (2), direction "left" (48), construction "onto" (4)
        HtmlInstructions turn = new HtmlInstructions(2, 48, 4, "Hauptstrasse", null, null);
        assertEquals("Turn left onto Hauptstrasse", turn.makeText(LanguageCode.EN));
        assertEquals("Biegen Sie links auf Hauptstrasse ab", turn.makeText(LanguageCode.DE));
        // languages without a decoder of their own fall back to English
        assertEquals("Turn left onto Hauptstrasse", turn.makeText(LanguageCode.FR));
    }

    @Test
    public void aHeadInstructionWithTwoTowardStreetsIsEncoded() {
        String body = "Head <b>north</b> on <b>Seestrasse</b> toward <b>Bahnhofplatz</b>/<b>Route 3</b>";
        HtmlInstructions head = InstructionsCodec.encodeEn(body);
        assertEquals(1, head.getInstructionCode());
        assertEquals(body, head.getBody());
    }

    @Test
    public void aBridgeIsNamedBeforeItsTypeWordInGerman() {
        HtmlInstructions turn = new HtmlInstructions(2, 48, 4, "мост Александра Невского", null, null);
        assertEquals("Biegen Sie links auf Aleksandra Nevskogo Brücke ab", turn.makeText(LanguageCode.DE));
    }

    @Test
    public void aDirectionCodeWithoutANameIsShownAsNoInstruction() {
        // north (2) plus west (8): in range, but no direction has this code
        HtmlInstructions head = new HtmlInstructions(1, 10, 1, "Seestrasse", null, null);
        assertTrue(head.toString().contains("directionCode=[10 (DCODE_NOINSTRUCTION)]"));
    }
}
