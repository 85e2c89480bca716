/*
 * Checks that names parse into the masechta, daf and video item types and convert back into each
 * of their printed forms. Masechta names are parsed from several spellings, a Daf is built from a
 * "<masechta>_<daf>" name, and a VideoItem is written to and parsed back from an underscore-joined
 * string.
 */
package org.alvinia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.entitys.VideoItem;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.utils.JewishCalender;
import org.junit.Test;

/** Parsing and round trips of the masechta, daf and video item names. */
public class EntitiesTest {

    @Test
    public void masechtaNamesParseInEveryStoredForm() {
        // Surrounding spaces, case and the separator do not matter: a space, an underscore or none
        // all give Bava_basra.
        assertEquals(Masechta.Bava_basra, Masechta.fromString(" bava basra "));
        assertEquals(Masechta.Bava_basra, Masechta.fromString("Bava_basra"));
        assertEquals(Masechta.Bava_basra, Masechta.fromString("bavabasra"));
        assertEquals(Masechta.Rosh_hashana, Masechta.fromString(Masechta.Rosh_hashana.toString()));
        // An unknown name gives null.
        assertNull(Masechta.fromString("Nothing"));
    }

    @Test
    public void dafNamesGiveTheMasechtaTheDafAndTheServerNames() {
        // The masechta name itself contains an underscore, so only the last one splits off the daf
        // number.
        Daf two = new Daf("rosh_hashana_5");
        assertEquals(Masechta.Rosh_hashana, two.getMasechta());
        assertEquals(5, two.getDafIndex());
        Daf one = new Daf("berachos_12");
        assertEquals(Masechta.Berachos, one.getMasechta());
        assertEquals("Berachos 12", one.getDecoretedName());

        Daf full = new Daf(0, 3, "bava_metzia_3", "i", "s", "r", "p",
                JewishCalender.getDateForDaf(Masechta.Bava_metzia.ordinal(), 3));
        assertEquals(Masechta.Bava_metzia, full.getMasechta());
        // Each form keeps its own spelling: spaces and capitals for display, an underscore and a
        // slash for the server path, a space and .html for the local file.
        assertEquals("Bava Metzia 3", full.getDecoretedName());
        assertEquals("Bava_metzia/3", full.toServerExt());
        assertEquals("Bava metzia_3.html", full.toLocalFileName());
    }

    @Test
    public void videoItemRoundTrip() {
        VideoItem item = new VideoItem(VideoType.SHIUR, Masechta.Shabbos, 3, 1500);
        // Four numbers joined by underscores, in the order type, masechta, daf and position; SHIUR
        // and Shabbos each give 1 here.
        assertEquals("1_1_3_1500", item.toString());
        VideoItem back = VideoItem.parseString(item.toString());
        assertEquals(VideoType.SHIUR, back.getType());
        assertEquals(Masechta.Shabbos, back.getMasechta());
        assertEquals(3, back.getDaf());
        assertEquals(1500, back.getPosition());
        // The parsed item gives the same display name as a Daf built for that masechta and daf.
        assertEquals("Shabbos 3", back.getDafDecoratedName());
    }
}
