package org.obtenex.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ResourceBundle;

import org.junit.Test;

/**
 * Checks that the captions the panels build from compound keys ("key|param|...") resolve to
 * readable text: body names are filled in and no "<...>" marker of a missing key is left.
 */
public class MessagesTest {

    private static void assertResolved(String compoundKey, String... expectedParts) {
        String text = Messages.getString(compoundKey);
        assertFalse(compoundKey + " -> " + text, text.contains("<"));
        assertFalse(compoundKey + " -> " + text, text.contains("{"));
        assertFalse(compoundKey + " -> " + text, text.contains("}"));
        for (String part : expectedParts) {
            assertTrue(compoundKey + " -> " + text + " lacks " + part, text.contains(part));
        }
    }

    @Test
    public void compoundCaptionsNameTheirBodies() {
        // set-time caption of a body panel and Sky panel labels (one body parameter)
        assertResolved("EventNames.Rise.nocontext|BodyNames.Sun", "Sun");
        assertResolved("EventNames.Set.nocontext|BodyNames.Moon", "Moon");
        assertResolved("CelestialBodyPanel.NowCaption|BodyNames.Jupiter", "Jupiter");
        assertResolved("SnapshotNames.OverHorizon|BodyNames.Neptune", "Neptune");
        // panel caption and its category rows
        assertResolved("EventNames.Coniunction|BodyNames.Regulus", "Regulus");
        assertResolved("EventNames.Coniunction.FullTransit|BodyNames.Mars", "Mars");
        // Sky panel category row with two bodies: the planet is occulted by the Moon
        assertResolved("EventNames.Coniunction.nocontext.FullTransit|BodyNames.Venus|BodyNames.Moon",
                "Venus", "Moon");
        assertResolved("EventNames.Coniunction.nocontext|BodyNames.Spica|BodyNames.Saturn", "Spica", "Saturn");
        assertEquals("Occultation of Venus by Moon",
                Messages.getString("EventNames.Coniunction.nocontext.FullTransit|BodyNames.Venus|BodyNames.Moon"));
        // keys looked up both with and without a parameter
        assertResolved("EventNames.NewMoon.nocontext");
        assertResolved("EventNames.NewMoon.nocontext|BodyNames.Moon");
        // toolbar tooltip built from an already resolved caption (text parameter)
        String caption = Messages.getString("EventNames.Rise.nocontext|BodyNames.Mercury");
        assertResolved("ToolBar.OneBackwards|" + caption, caption, "Mercury");
        assertResolved("ToolBar.OneForwards|" + caption, caption);
        assertResolved("AboutWin.VersionString|0.3|87|20080111", "0.3", "87", "20080111");
        assertResolved("ConfigWin.Location.UserHint|,", ",");
    }

    @Test
    public void everyBundleKeyResolves() {
        ResourceBundle bundle = ResourceBundle.getBundle("org.obtenex.digest.messages");
        int count = 0;
        for (String key : bundle.keySet()) {
            // Extra parameters are ignored by keys that take fewer.
            assertResolved(key + "|BodyNames.Mars|BodyNames.Moon|x");
            count++;
        }
        assertTrue("only " + count + " keys", count >= 284);
    }
}
