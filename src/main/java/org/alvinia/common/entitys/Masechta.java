/*
 * Lists the tractates as enum constants whose declaration order fixes their ordinals, which
 * VideoItem writes into its saved string and DafHttpService uses to sort daf names. toString shows
 * a constant with spaces in place of underscores, and fromString maps loose text back to a
 * constant, first by exact name after normalising and then by a case-insensitive scan, returning
 * null when nothing matches.
 */
package org.alvinia.common.entitys;

import java.util.Locale;

/**
 * Enumerator for all types of {@link Masechta} (like שבת,חגיגה etc...)
 */
public enum Masechta {

    Berachos,
    Shabbos,
    Eruvin,
    Pesachim,
    Shekalim,
    Yoma,
    Succah,
    Beitzah,
    Rosh_hashana,
    Taanis,
    Megillah,
    Moed_katan,
    Chagigah,
    Yevamos,
    Kesubos,
    Nedarim,
    Nazir,
    Sotah,
    Gitin,
    Kidushin,
    Bava_kama,
    Bava_metzia,
    Bava_basra,
    Sanhedrin,
    Makos,
    Shevuos,
    Avodah_zarah,
    Horayos,
    Zevachim,
    Menachos,
    Chulin,
    Bechoros,
    Erchin,
    Temurah,
    Kerisos,
    Meilah,
    Nidah,
    Kinnim,
    Tamid,
    Midos;

    @Override
    public String toString() {

       // Multi-word names come out spaced, e.g. Bava_kama becomes "Bava kama"; one-word names are
       // unchanged.
       return name().replace("_"," ");
    }

    /**
     * A null argument throws NullPointerException at the trim call; unrecognised text returns null
     * rather than throwing.
     */
    static public Masechta fromString(String name){

        // Normalises to the constants' spelling, e.g. "  BAVA KAMA " becomes "bava kama", then
        // "bava_kama", then "Bava_kama", which valueOf accepts.
        name = name.trim().toLowerCase(Locale.US);

        name = name.contains(" ") ? name.replace(" ","_") : name;
        name = asUpperCaseFirstChar(name);

        try {
            // valueOf is case-sensitive and throws IllegalArgumentException on no match, which is
            // swallowed so the scan below can try.
            return Masechta.valueOf(name);
        } catch (Exception e) {
            //Maybe the name represents a Masechta of more than one word, like בבא בתרא = Bava_basra
        }

        // Catches input typed without a separator: "bavakama" is normalised to "Bavakama", fails
        // valueOf and matches here through the space-free form.
        for (Masechta masechta : Masechta.values()) {

            String masechtaString = masechta.toString();
            String noUnderLine = masechtaString.replace("_","");
            String noSpace = masechtaString.replace(" ","");

            if(masechtaString.equalsIgnoreCase(name) ||
                    noUnderLine.equalsIgnoreCase(name) ||
                    noSpace.equalsIgnoreCase(name)){

                return masechta;

            }
        }

        return null;
    }

    /**
     * Returns null or empty input unchanged; otherwise capitalises only the first character, e.g.
     * "shabbos" becomes "Shabbos".
     */
    private static final String asUpperCaseFirstChar(String str)
    {
        if ((str == null) || (str.length() == 0)) return str;
        return new StringBuilder().append(Character.toUpperCase(str.charAt(0))).append(str.length() > 1 ? str.substring(1) : "").toString();
    }

}
