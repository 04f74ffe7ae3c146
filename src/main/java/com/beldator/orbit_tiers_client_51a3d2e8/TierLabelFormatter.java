/*
 * Turns a game-mode name into a one-character symbol and a tier label into a colour, for the short
 * tier suffix shown on name tags.
 */
package com.beldator.orbit_tiers_client_51a3d2e8;

import java.util.Locale;
import java.util.Map;

public final class TierLabelFormatter {
	/**
	 * Fully opaque 0xAARRGGBB colours; color matches keys exactly, so "ht3" or any unlisted label
	 * falls back to opaque white.
	 */
	private static final Map<String, Integer> TIER_COLORS = Map.of(
			"LT5", 0xFF58A6FF,
			"HT5", 0xFF4C8DFF,
			"LT4", 0xFF3B82F6,
			"HT4", 0xFF2563EB,
			"LT3", 0xFFFFA62B,
			"HT3", 0xFFFF8A00,
			"LT2", 0xFFEF4444,
			"HT2", 0xFFDC2626,
			"LT1", 0xFFB91C1C,
			"HT1", 0xFF7F1D1D);

	private TierLabelFormatter() {
	}

	public static String emoji(String mode) {
		// Lowercases and drops spaces and underscores before matching, so "Diamond SMP",
		// "diamond_smp" and "DIAMONDSMP" all give ♦; unmatched modes get ✦.
		return switch (mode.toLowerCase(Locale.ROOT).replace(" ", "").replace("_", "")) {
			case "sword" -> "⚔";
			case "axe" -> "🪓";
			case "mace", "spearmace" -> "⚒";
			case "diamondsmp", "diamondvanilla" -> "♦";
			case "crystal" -> "💎";
			case "uhc" -> "❤";
			case "pot", "nethpot" -> "🧪";
			case "smp" -> "🌐";
			case "ogv" -> "⭐";
			case "bed" -> "🛏";
			case "manhunt" -> "🏃";
			case "elytra" -> "🪽";
			case "speed" -> "⚡";
			case "arco", "bow", "archery" -> "🏹";
			case "debuff" -> "☣";
			case "cart" -> "🛒";
			case "creeper" -> "☠";
			case "trident" -> "🔱";
			default -> "✦";
		};
	}

	public static int color(String tier) {
		return TIER_COLORS.getOrDefault(tier, 0xFFFFFFFF);
	}
}
