/*
 * Converts whole numbers to Hebrew letter numerals and tractate names to Hebrew text, each through
 * a static lookup map. Each map is built the first time its public method runs and is then reused.
 * getHebrewNumber splits the number into hundreds, tens and ones and joins the letter for each
 * part. getHebrewMasechta parses the name into a Masechta and looks it up.
 */
package org.alvinia.common.dateutils;

import java.util.HashMap;

import org.alvinia.common.entitys.Masechta;

public class JewishUtil {
	private static HashMap<Integer, String> mLettersMap = null;
	private static HashMap<Masechta, String> mMasechtasMap = null;

	/**
	 * Only parts that are map keys add a letter, so zero parts add nothing and thousands are
	 * dropped: 1000 and 0 both give an empty string, and 20 gives only the tens letter.
	 */
	public static String getHebrewNumber(int n) {
		if (mLettersMap == null) {
			InitLettersMap();
		}
		String num = "";
		// Example 115: h=100, d=15, s=10, o=5; the 15/16 rule below then makes s=9 and o=6, so the
		// result is the letters for 100, 9 and 6.
		int h = ((n / 100) * 100);
		int d = n - h;
		int s = ((d / 10) * 10);
		int o = d - s;
		// 15 and 16 are written 9+6 and 9+7, not 10+5 and 10+6, also after hundreds (115).
		if (d == 15 || d == 16) {
			s = 9;
			o = d - 9;
		}
		if (mLettersMap.containsKey(h)) {
			num += mLettersMap.get(h);
		}
		if (mLettersMap.containsKey(s)) {
			num += mLettersMap.get(s);
		}
		if (mLettersMap.containsKey(o)) {
			num += mLettersMap.get(o);
		}
		return num;
	}

	/**
	 * Holds one letter for each of 1–9, each ten 10–90 and each hundred 100–900, which are exactly
	 * the parts getHebrewNumber can produce below 1000.
	 */
	private static void InitLettersMap() {

		// The initializer block fills an anonymous HashMap subclass, and the serialVersionUID is
		// there because HashMap is Serializable.
		mLettersMap = new HashMap<Integer, String>() {
			private static final long serialVersionUID = 1L;

			{
				put(1, "א");
				put(2, "ב");
				put(3, "ג");
				put(4, "ד");
				put(5, "ה");
				put(6, "ו");
				put(7, "ז");
				put(8, "ח");
				put(9, "ט");
				put(10, "י");
				put(20, "כ");
				put(30, "ל");
				put(40, "מ");
				put(50, "נ");
				put(60, "ס");
				put(70, "ע");
				put(80, "פ");
				put(90, "צ");
				put(100, "ק");
				put(200, "ר");
				put(300, "ש");
				put(400, "ת");
				put(500, "ך");
				put(600, "ם");
				put(700, "ן");
				put(800, "ף");
				put(900, "ץ");
			}
		};

	}

	/**
	 * Returns an empty string when the parsed value is not one of the 40 keys in the map.
	 */
	public static String getHebrewMasechta(String m) {
		if (mMasechtasMap == null) {
			InitMasechtasMap();
		}
		Masechta mas = Masechta.fromString(m);
		if (mMasechtasMap.containsKey(mas)) {
			return mMasechtasMap.get(mas);
		}
		return "";
	}

	private static void InitMasechtasMap() {
		mMasechtasMap = new HashMap<Masechta, String>() {
			private static final long serialVersionUID = 1L;

			{
				put(Masechta.Berachos, "ברכות");
				put(Masechta.Shabbos, "שבת");
				put(Masechta.Eruvin, "עירובין");
				put(Masechta.Pesachim, "פסחים");
				put(Masechta.Shekalim, "שקלים");
				put(Masechta.Yoma, "יומא");
				put(Masechta.Succah, "סוכה");
				put(Masechta.Beitzah, "ביצה");
				put(Masechta.Rosh_hashana, "ראש השנה");
				put(Masechta.Taanis, "תענית");
				put(Masechta.Megillah, "מגילה");
				put(Masechta.Moed_katan, "מועד קטן");
				put(Masechta.Chagigah, "חגיגה");
				put(Masechta.Yevamos, "יבמות");
				put(Masechta.Kesubos, "כתובות");
				put(Masechta.Nedarim, "נדרים");
				put(Masechta.Nazir, "נזיר");
				put(Masechta.Sotah, "סוטה");
				put(Masechta.Gitin, "גיטין");
				put(Masechta.Kidushin, "קידושין");
				put(Masechta.Bava_kama, "בבא קמא");
				put(Masechta.Bava_metzia, "בבא מציעא");
				put(Masechta.Bava_basra, "בבא בתרא");
				put(Masechta.Sanhedrin, "סנהדרין");
				put(Masechta.Makos, "מכות");
				put(Masechta.Shevuos, "שבועות");
				put(Masechta.Avodah_zarah, "עבודה זרה");
				put(Masechta.Horayos, "הוריות");
				put(Masechta.Zevachim, "זבחים");
				put(Masechta.Menachos, "מנחות");
				put(Masechta.Chulin, "חולין");
				put(Masechta.Bechoros, "בכורות");
				put(Masechta.Erchin, "ערכין");
				put(Masechta.Temurah, "תמורה");
				put(Masechta.Kerisos, "כריתות");
				put(Masechta.Meilah, "מעילה");
				put(Masechta.Kinnim, "קנים");
				put(Masechta.Tamid, "תמיד");
				put(Masechta.Midos, "מדות");
				put(Masechta.Nidah, "נידה");
			}
		};
	}

}
