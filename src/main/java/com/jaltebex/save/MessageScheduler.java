/*
 * Groups three unrelated static helpers: a delayed handler message, a lookup from country code to
 * flag tile, and the Elo expected score and K factor, both using the rating's stored tenths.
 */
package com.jaltebex.save;

import android.os.Handler;

import java.util.Locale;

public class MessageScheduler {
	/**
	 * Two-letter country codes in the order of the flag tiles (SolitaireAssets.worldTiles), 20
	 * to a row.
	 */
	private static final String COUNTRIES = ""
			+ "adaeafagaialamaoarasatauawaxazbabbbdbebf"
			+ "bgbhbibjbmbnbobrbsbtbwbybzcacccdcfcgchci"
			+ "ckclcmcncocrcucvcxcyczdedjdkdmdodzeceeeg"
			+ "eheresetfifjfkfmfofrgagbgdgegfggghgiglgm"
			+ "gngpgqgrgtgugwgyhkhnhrhthuidieiliminioiq"
			+ "irisitjejmjojpkekgkhkikmknkpkrkwkykzlalb"
			+ "lclilklrlsltlulvlymamcmdmemgmhmkmlmmmnmo"
			+ "mpmqmrmsmtmumvmwmxmymznancnenfngninlnonp"
			+ "nrnunzompapepfpgphpkplpmpnprpsptpwpyqare"
			+ "rorsrurwsasbscsdsesgshsisjskslsmsnsosrst"
			+ "svsysztctdtgthtjtktltmtntotrtttvtwtzuaug"
			+ "usuyuzvavcvevgvivnvuwfwsyeytzazmzw";

	/**
	 * Sends message 0 to the handler after ms milliseconds.
	 */
	public static void schedule(Handler handler, int ms) {
		handler.sendEmptyMessageDelayed(0, ms);
	}

	/**
	 * Returns the flag tile of a two-letter country code, in either case. An unknown code gives 0.
	 */
	public static int select(String country) {
		if (country == null || country.length() != 2) return 0;
		// Locale.US keeps the lower-casing independent of the device language.
		String code = country.toLowerCase(Locale.US);
		// Stepping by two keeps matches on code boundaries: a match at character 4 returns tile 2.
		for (int i = 0; i < COUNTRIES.length(); i += 2) {
			if (COUNTRIES.startsWith(code, i)) return i / 2;
		}
		return 0;
	}

	/**
	 * Expected score of the player against the opponent (Elo), from 0 to 1. Ratings are in the
	 * stored tenths, so 4000 is the usual 400: a player rated 4000 above the opponent gets about
	 * 0.91, and equal ratings give 0.5.
	 */
	public static float scaleFor(int opponentRating, int rating) {
		// Example: an opponent 2000 tenths above gives 1 / (1 + 10^0.5), about 0.24.
		return (float) (1.0 / (1.0 + Math.pow(10.0, (opponentRating - rating) / 4000.0)));
	}

	/**
	 * Most a match can change the rating (Elo K), in the stored tenths, for a shown rating. It is
	 * 40 points below 1200, 32 below 2000 and 24 from there on.
	 */
	public static float scaleFor(int rating) {
		// The bounds are exclusive: 1199 gives 400, 1200 gives 320 and 2000 gives 240.
		if (rating < 1200) return 400.0f;
		if (rating < 2000) return 320.0f;
		return 240.0f;
	}
}
