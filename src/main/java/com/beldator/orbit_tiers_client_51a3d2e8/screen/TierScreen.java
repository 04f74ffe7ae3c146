/*
 * Profile card for one TierProfile: avatar, name, an optional Discord pill, rank and points, then
 * tier cards per mode sorted strongest first. Avatar bytes are decoded into a texture once in
 * method_25426, and that id is passed to method_4615 in method_25432. Each method_25394 call
 * recomputes the panel geometry into fields, which the click handler and tooltip read afterwards,
 * so clicks use the layout of the last frame drawn. drawTier records the hovered card during the
 * card loop, and drawTierTooltip uses it at the end of the same frame.
 */
package com.beldator.orbit_tiers_client_51a3d2e8.screen;

import com.beldator.orbit_tiers_client_51a3d2e8.OrbitTiersClient;
import com.beldator.orbit_tiers_client_51a3d2e8.service.TierProfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class TierScreen extends class_437 {
	private static final int PANEL_WIDTH = 360;
	private static final int TIER_CARD_WIDTH = 36;
	private static final int TIER_CARD_HEIGHT = 42;
	private static final int TIER_ICON_SLOT = 22;
	private static final int TIER_ICON_SIZE = 18;
	/**
	 * Panel height assumes ceil(tiers / TIER_COLUMNS) rows, so 9 tiers reserve 2 rows.
	 */
	private static final int TIER_COLUMNS = 8;
	/**
	 * Share of the avatar width kept as a centred square; see method_25426 for the arithmetic.
	 */
	private static final int AVATAR_CROP_PERCENT = 74;
	private static final int NICKNAME_TOP_OFFSET = 76;
	/**
	 * Fallback when no avatar decoded; only the 8×8 face region at (8,8) of this 64×64 skin is
	 * drawn.
	 */
	private static final class_2960 DEFAULT_AVATAR_TEXTURE = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");
	/**
	 * Colours are 0xAARRGGBB; the panel and card fills are partly transparent.
	 */
	private static final int PANEL_COLOR = 0x701A1B27;
	private static final int CARD_COLOR = 0xB52B2D3A;
	private static final int MUTED_COLOR = 0xFFA6A7B3;
	/**
	 * Used both to order cards (highest first) and in the tooltip. Keys are upper-case, so tiers
	 * are upper-cased before lookup, and unlisted tiers count 0.
	 */
	private static final Map<String, Integer> TIER_POINTS = Map.of(
			"LT5", 1, "HT5", 2,
			"LT4", 3, "HT4", 4,
			"LT3", 6, "HT3", 10,
			"LT2", 20, "HT2", 30,
			"LT1", 45, "HT1", 60);
	/**
	 * Card accent palette keyed by upper-case tier; each use supplies its own fallback for
	 * unlisted tiers.
	 */
	private static final Map<String, Integer> TIER_COLORS = Map.of(
			"LT5", 0xFF57CB60,
			"HT5", 0xFF85E189,
			"LT4", 0xFF00AEE9,
			"HT4", 0xFF4BC6FA,
			"LT3", 0xFFE0843E,
			"HT3", 0xFFFEA668,
			"LT2", 0xFFB71824,
			"HT2", 0xFFEA3C3F,
			"LT1", 0xFFF3BA25,
			"HT1", 0xFFFBDD67);
	/**
	 * Maps normalized mode names and aliases to icon file names under textures/tier_icons, so
	 * "bow" and "archery" both use arco.png; unlisted names are used unchanged as the file name.
	 */
	private static final Map<String, String> MODE_TEXTURES = Map.ofEntries(
			Map.entry("arco", "arco"),
			Map.entry("bow", "arco"),
			Map.entry("archery", "arco"),
			Map.entry("axe", "axe"),
			Map.entry("cart", "cart"),
			Map.entry("creeper", "creeper"),
			Map.entry("debuff", "debuff"),
			Map.entry("diamond_smp", "diamond_smp"),
			Map.entry("diamondsmp", "diamond_smp"),
			Map.entry("diamond_vanilla", "diamond_vanilla"),
			Map.entry("diamondvanilla", "diamond_vanilla"),
			Map.entry("elytra", "elytra"),
			Map.entry("manhunt", "manhunt"),
			Map.entry("ogv", "ogv"),
			Map.entry("speed", "speed"),
			Map.entry("trident", "trident"),
			Map.entry("sword", "sword"),
			Map.entry("crystal", "crystal"),
			Map.entry("mace", "mace"),
			Map.entry("pot", "pot"),
			Map.entry("nethpot", "nethpot"),
			Map.entry("neth_pot", "nethpot"),
			Map.entry("smp", "smp"),
			Map.entry("spearmace", "spearmace"),
			Map.entry("spear_mace", "spearmace"),
			Map.entry("uhc", "uhc"),
			Map.entry("bed", "bed"));

	private final TierProfile profile;
	/**
	 * Set only after a successful decode; while null, the default face is drawn.
	 */
	private class_2960 avatarTexture;
	private int avatarTextureWidth;
	private int avatarTextureHeight;
	private int avatarCropX;
	private int avatarCropSize;

	/**
	 * Layout written by every method_25394 call and read by method_25402 and drawTierTooltip; all
	 * zero before the first frame.
	 */
	private int panelLeft;
	private int panelTop;
	private int panelHeight;
	private int closeLeft;
	private int closeTop;

	/**
	 * Card under the cursor in the current frame, filled by drawTier and read once the loop ends.
	 */
	private String hoveredMode;
	private String hoveredTier;

	public TierScreen(TierProfile profile) {
		super(class_2561.method_43470("Perfil de " + profile.username()));
		this.profile = profile;
	}

	@Override
	protected void method_25426() {
		// An empty array means no avatar, so avatarTexture stays null and the default face is
		// used.
		if (profile.avatarBytes().length == 0) {
			return;
		}
		try (ByteArrayInputStream input = new ByteArrayInputStream(profile.avatarBytes())) {
			class_1011 image = class_1011.method_4309(input);
			this.avatarTextureWidth = image.method_4307();
			this.avatarTextureHeight = image.method_4323();
			// Centred square crop of 74% of the width, at least 1 pixel: a 64-wide image gives
			// 64*74/100 = 47 and an x offset of (64-47)/2 = 8.
			this.avatarCropSize = Math.max(1, avatarTextureWidth * AVATAR_CROP_PERCENT / 100);
			this.avatarCropX = Math.max(0, (avatarTextureWidth - avatarCropSize) / 2);
			// The id comes from the hash of the lower-cased name, so spellings differing only in
			// case share one texture id.
			avatarTexture = class_2960.method_60655(OrbitTiersClient.MOD_ID, "avatar_" + Integer.toHexString(profile.username().toLowerCase(Locale.ROOT).hashCode()));
			class_310.method_1551().method_1531().method_4616(avatarTexture, new class_1043(() -> avatarTexture.toString(), image));
		} catch (IOException ignored) {
			avatarTexture = null;
		}
	}

	@Override
	public void method_25432() {
		// Skipped when decoding was skipped or failed, since no id was registered then.
		if (avatarTexture != null) {
			class_310.method_1551().method_1531().method_4615(avatarTexture);
		}
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// A missing or blank Discord shifts the ranking section up by 20 pixels, since the pill is
		// not drawn.
		boolean hasDiscord = profile.discord() != null && !profile.discord().isBlank();
		int sectionOffset = hasDiscord ? 116 : 96;
		// Ceiling division with a one-row minimum: 0 tiers give 1 row. With Discord and 9 tiers
		// the height is 116 + 116 + 2*48 = 328.
		int tierRows = Math.max(1, (profile.tiers().size() + TIER_COLUMNS - 1) / TIER_COLUMNS);
		panelHeight = sectionOffset + 116 + tierRows * 48;
		// Centred, but clamped at least 8 pixels from the left and top edges when the window is
		// smaller than the panel.
		panelLeft = Math.max(8, (field_22789 - PANEL_WIDTH) / 2);
		panelTop = Math.max(8, (field_22790 - panelHeight) / 2);
		int panelRight = panelLeft + PANEL_WIDTH;
		int panelBottom = panelTop + panelHeight;

		context.method_25294(panelLeft - 3, panelTop - 3, panelRight + 3, panelBottom + 3, 0x45080911);
		context.method_25294(panelLeft, panelTop, panelRight, panelBottom, PANEL_COLOR);
		context.method_25294(panelLeft + 1, panelTop + 1, panelRight - 1, panelTop + 3, 0xFF00AA5A);
		drawBorder(context, panelLeft, panelTop, PANEL_WIDTH, panelHeight, 0xB3343645);

		closeLeft = panelRight - 30;
		closeTop = panelTop + 8;
		drawCircleButton(context, closeLeft + 10, closeTop + 10, 0xFF30323F, mouseX >= closeLeft && mouseX <= closeLeft + 20 && mouseY >= closeTop && mouseY <= closeTop + 20);
		context.method_27534(field_22793, class_2561.method_43470("×"), closeLeft + 10, closeTop + 3, 0xFFD9DAE3);

		int center = PANEL_WIDTH / 2;
		context.method_27534(field_22793, class_2561.method_43470("ORBIT TIERS"), panelLeft + center, panelTop + 7, 0xFF00AA5A);
		context.method_27534(field_22793, class_2561.method_43470("PERFIL DO JOGADOR"), panelLeft + center, panelTop + 19, MUTED_COLOR);
		if (avatarTexture != null) {
			// Draws the cropped square region of the avatar scaled to 54×54 on screen.
			context.method_25302(class_10799.field_56883, avatarTexture, panelLeft + center - 27, panelTop + 32, avatarCropX, 0, 54, 54, avatarCropSize, avatarCropSize, avatarTextureWidth, avatarTextureHeight);
		} else {
			context.method_25302(class_10799.field_56883, DEFAULT_AVATAR_TEXTURE, panelLeft + center - 27, panelTop + 32, 8, 8, 54, 54, 8, 8, 64, 64);
		}
		context.method_27534(field_22793, class_2561.method_43470(profile.username()), panelLeft + center, panelTop + NICKNAME_TOP_OFFSET, 0xFFFFFFFF);
		if (hasDiscord) {
			drawPill(context, panelLeft + center - 72, panelTop + 87, 144, 14, "◆ " + profile.discord(), 0xFFE4E7F0);
		}

		int sectionTop = panelTop + sectionOffset;
		drawSectionLabel(context, "RESUMO DO RANKING", panelLeft + 20, sectionTop, panelRight - 20);
		int rankTop = sectionTop + 17;
		int halfWidth = 155;
		context.method_25294(panelLeft + 18, rankTop, panelLeft + 25 + halfWidth, rankTop + 42, CARD_COLOR);
		drawBorder(context, panelLeft + 18, rankTop, halfWidth + 7, 42, 0xFF3D4050);
		context.method_27535(field_22793, class_2561.method_43470("POSIÇÃO"), panelLeft + 30, rankTop + 6, MUTED_COLOR);
		context.method_27535(field_22793, class_2561.method_43470("#" + profile.overallRank()), panelLeft + 30, rankTop + 19, 0xFFFFFFFF);
		int pointsLeft = panelLeft + 31 + halfWidth;
		context.method_25294(pointsLeft, rankTop, panelRight - 18, rankTop + 42, CARD_COLOR);
		drawBorder(context, pointsLeft, rankTop, halfWidth + 7, 42, 0xFF3D4050);
		context.method_27535(field_22793, class_2561.method_43470("PONTOS"), pointsLeft + 12, rankTop + 6, MUTED_COLOR);
		// Uses the singular "ponto" only for exactly 1.
		context.method_27535(field_22793, class_2561.method_43470(profile.points() + (profile.points() == 1 ? " ponto" : " pontos")), pointsLeft + 12, rankTop + 19, 0xFF00AA5A);

		int tiersTop = rankTop + 53;
		drawSectionLabel(context, "TIERS POR MODO", panelLeft + 20, tiersTop, panelRight - 20);
		int boxTop = tiersTop + 17;
		int boxBottom = panelBottom - 16;
		context.method_25294(panelLeft + 18, boxTop, panelRight - 18, boxBottom, CARD_COLOR);
		drawBorder(context, panelLeft + 18, boxTop, PANEL_WIDTH - 36, boxBottom - boxTop, 0x553D4050);

		List<Map.Entry<String, String>> tiers = new ArrayList<>(profile.tiers().entrySet());
		// Sorts by points, descending. List.sort is stable, so equal or unknown (0) tiers keep the
		// map's order among themselves; e.g. {sword=HT3, axe=lt1} draws axe (45) before sword
		// (10).
		tiers.sort(Comparator.comparingInt((Map.Entry<String, String> entry) -> TIER_POINTS.getOrDefault(entry.getValue().toUpperCase(Locale.ROOT), 0)).reversed());
		int x = panelLeft + 24;
		int y = boxTop + 8;
		// Cleared every frame so the tooltip appears only while a card is actually under the
		// cursor.
		hoveredMode = null;
		hoveredTier = null;
		for (Map.Entry<String, String> tier : tiers) {
			drawTier(context, tier.getKey(), tier.getValue(), x, y, mouseX, mouseY);
			x += TIER_CARD_WIDTH + 4;
			// Starts a new row, 48 pixels lower, when the next 36-pixel card would pass panelRight
			// - 22.
			if (x + TIER_CARD_WIDTH > panelRight - 22) {
				x = panelLeft + 24;
				y += TIER_CARD_HEIGHT + 6;
			}
		}

		// Drawn after every card so it sits on top of them.
		if (hoveredMode != null) {
			drawTierTooltip(context, hoveredTier, mouseX, mouseY);
		}
	}

	private void drawTier(class_332 context, String mode, String tier, int x, int y, int mouseX, int mouseY) {
		// Upper-casing lets the colour, the points and the label agree whatever casing the profile
		// uses.
		String normalized = tier.toUpperCase(Locale.ROOT);
		String textureName = modeTextureName(mode);
		class_2960 icon = class_2960.method_60655(OrbitTiersClient.MOD_ID, "textures/tier_icons/" + textureName + ".png");
		int accent = TIER_COLORS.getOrDefault(normalized, 0xFFF1F2F6);
		context.method_25294(x, y, x + TIER_CARD_WIDTH, y + TIER_CARD_HEIGHT, 0xFF242633);
		context.method_25294(x, y, x + TIER_CARD_WIDTH, y + 3, accent);
		drawBorder(context, x, y, TIER_CARD_WIDTH, TIER_CARD_HEIGHT, 0xFF3D4050);
		int iconLeft = x + (TIER_CARD_WIDTH - TIER_ICON_SLOT) / 2;
		int iconTop = y + 3;
		context.method_25294(iconLeft, iconTop, iconLeft + TIER_ICON_SLOT, iconTop + TIER_ICON_SLOT, 0xFF181818);
		drawBorder(context, iconLeft, iconTop, TIER_ICON_SLOT, TIER_ICON_SLOT, 0xFF3D4050);
		// The whole 64×64 icon image is scaled into an 18-pixel square, inset 2 pixels inside its
		// 22-pixel slot.
		context.method_25302(class_10799.field_56883, icon, iconLeft + 2, iconTop + 2, 0, 0, TIER_ICON_SIZE, TIER_ICON_SIZE, 64, 64, 64, 64);
		context.method_27534(field_22793, class_2561.method_43470(normalized), x + TIER_CARD_WIDTH / 2, y + 25, accent);
		// Bounds are inclusive; the 4-pixel gap between cards keeps two cards from both matching
		// the cursor.
		if (mouseX >= x && mouseX <= x + TIER_CARD_WIDTH && mouseY >= y && mouseY <= y + TIER_CARD_HEIGHT) {
			hoveredMode = mode;
			hoveredTier = normalized;
		}
	}

	private static String modeTextureName(String mode) {
		// NFKD plus mark stripping removes accents, any run of non-alphanumerics becomes one
		// underscore, and an edge underscore is trimmed. So "Neth Pot" gives "neth_pot", which
		// maps to nethpot, and "Poção" gives "pocao"; null gives an empty name.
		String normalized = Normalizer.normalize(mode == null ? "" : mode, Normalizer.Form.NFKD)
				.replaceAll("\\p{M}+", "")
				.toLowerCase(Locale.ROOT)
				.replaceAll("[^a-z0-9]+", "_")
				.replaceAll("^_|_$", "");
		return MODE_TEXTURES.getOrDefault(normalized, normalized);
	}

	private void drawTierTooltip(class_332 context, String tier, int mouseX, int mouseY) {
		// hoveredMode is the raw mode key, while tier has already been upper-cased by drawTier.
		String tierName = hoveredMode + ": " + tier;
		int tierPoints = TIER_POINTS.getOrDefault(tier, 0);
		String points = tierPoints + (tierPoints == 1 ? " ponto" : " pontos");
		int tooltipWidth = Math.max(field_22793.method_1727(tierName), field_22793.method_1727(points)) + 18;
		int tooltipHeight = 34;
		// Offset 8 pixels from the cursor, but clamped so the box ends at least 8 pixels inside
		// the panel's right and bottom edges.
		int tooltipX = Math.min(mouseX + 8, panelLeft + PANEL_WIDTH - tooltipWidth - 8);
		int tooltipY = Math.min(mouseY + 8, panelTop + panelHeight - tooltipHeight - 8);
		context.method_25294(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, 0xF20B0C12);
		drawBorder(context, tooltipX, tooltipY, tooltipWidth, tooltipHeight, TIER_COLORS.getOrDefault(tier, 0xFF626577));
		context.method_27535(field_22793, class_2561.method_43470(tierName), tooltipX + 9, tooltipY + 5, TIER_COLORS.getOrDefault(tier, 0xFFF4F5FA));
		context.method_27535(field_22793, class_2561.method_43470(points), tooltipX + 9, tooltipY + 18, 0xFFD2D5E2);
	}

	private void drawSectionLabel(class_332 context, String text, int x, int y, int right) {
		context.method_27535(field_22793, class_2561.method_43470(text), x, y, MUTED_COLOR);
		// The rule starts 10 pixels after the text and is omitted when the text already reaches
		// right.
		int lineStart = x + field_22793.method_1727(text) + 10;
		if (lineStart < right) {
			context.method_25294(lineStart, y + 4, right, y + 5, 0xFF3D4050);
		}
	}

	private void drawPill(class_332 context, int x, int y, int w, int h, String text, int color) {
		context.method_25294(x, y, x + w, y + h, 0xFF30323F);
		context.method_27534(field_22793, class_2561.method_43470(text), x + w / 2, y + 3, color);
	}

	private void drawCircleButton(class_332 context, int centerX, int centerY, int color, boolean hovered) {
		int fill = hovered ? 0xFF454856 : color;
		context.method_25294(centerX - 10, centerY - 10, centerX + 10, centerY + 10, fill);
		drawBorder(context, centerX - 10, centerY - 10, 20, 20, 0xFF555866);
	}

	/**
	 * Top and bottom rows span the full width; the sides cover only the rows between them, so
	 * corner pixels are not drawn twice.
	 */
	private static void drawBorder(class_332 context, int x, int y, int width, int height, int color) {
		context.method_25294(x, y, x + width, y + 1, color);
		context.method_25294(x, y + height - 1, x + width, y + height, color);
		context.method_25294(x, y + 1, x + 1, y + height - 1, color);
		context.method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
	}

	@Override
	public boolean method_25402(class_11909 click, boolean doubled) {
		double mouseX = click.comp_4798();
		double mouseY = click.comp_4799();
		// Only button 0 is handled here; any other button goes to the superclass.
		if (click.method_74245() != 0) {
			return super.method_25402(click, doubled);
		}
		// Uses the close-button position stored by the last method_25394 call.
		if (mouseX >= closeLeft && mouseX <= closeLeft + 30 && mouseY >= closeTop && mouseY <= closeTop + 30) {
			closeScreen();
			return true;
		}
		// A click outside the panel also closes it; clicks inside are consumed and do nothing.
		if (mouseX < panelLeft || mouseX > panelLeft + PANEL_WIDTH || mouseY < panelTop || mouseY > panelTop + panelHeight) {
			closeScreen();
			return true;
		}
		return true;
	}

	@Override
	public boolean method_25404(class_11908 input) {
		// When method_74231 is false, the input is passed on; otherwise method_25419 runs and the
		// event is consumed.
		if (!input.method_74231()) {
			return super.method_25404(input);
		}
		method_25419();
		return true;
	}

	private void closeScreen() {
		if (field_22787 != null) {
			field_22787.method_1507(null);
		}
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
