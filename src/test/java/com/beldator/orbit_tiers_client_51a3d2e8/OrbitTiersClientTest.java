/*
 * Runs the mod end to end inside the host: one Main, built once in start, loads the mod, serves
 * ranking data from stubs/users.json and plays a client whose chat lines go through chat. chat
 * clears the shared output buffer and returns what that one line printed. The tests share that
 * game and the service's cache, so the first /tier alice is made in start, and tests that change
 * global state (the origin property, the tab list) put it back in finally. The checks cover
 * command registration, profile merging, error replies, tab completion, name tags, the mixin
 * package contents and the profile screen's drawing and input.
 */
package com.beldator.orbit_tiers_client_51a3d2e8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldator.orbit_tiers_client_51a3d2e8.screen.TierScreen;
import com.beldator.orbit_tiers_client_51a3d2e8.service.OrbitTiersService;
import com.beldator.orbit_tiers_client_51a3d2e8.service.TierProfile;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;

import host.Main;
import host.Servers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2583;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_634;
import net.minecraft.class_742;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The start's host runs the mod as the game does: own player Carol; Alice, alex, Bob and Dave three blocks away.
class OrbitTiersClientTest {
	/**
	 * Shared by every test: chat resets it before each line, so each call returns only that line's
	 * output, and the PrintStream flushes on every println so nothing stays buffered.
	 */
	private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
	private static Main game;
	private static String firstLookup;

	@BeforeAll
	static void start() throws Exception {
		game = new Main(Path.of("stubs/users.json"), List.of("Carol", "Alice", "alex", "Bob", "Dave"), new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
		// Made once before any test, so later tests reading OrbitTiersService.cached find Alice
		// loaded whatever order JUnit runs them in; the reply is kept so its first lines can be
		// checked.
		firstLookup = chat("/tier alice");
	}

	private static String chat(String line) throws Exception {
		OUTPUT.reset();
		game.chat(line);
		return OUTPUT.toString(StandardCharsets.UTF_8);
	}

	@Test
	void modLoadsAsTheGameLoadsIt() {
		// The cast holds because the dispatcher's register only takes literal builders; the mod's
		// /tier must be one of the root's children.
		assertTrue(game.dispatcher.getRoot().getArguments().stream().anyMatch(node -> ((com.mojang.brigadier.builder.LiteralArgumentBuilder<?>) node).getLiteral().equals("tier")));
		// The entrypoint must also have registered at least one end-of-tick listener.
		assertFalse(ClientTickEvents.END_CLIENT_TICK.listeners.isEmpty());
	}

	@Test
	void tierOpensTheProfileMergedByTheLookupRules() {
		assertTrue(firstLookup.startsWith("Consultando OrbitTiers para alice...\nscreen: Perfil de Alice\n"), firstLookup);
		// Looked up as alice, read back here as ALICE and elsewhere as alice, so the cache keys
		// can't depend on case.
		TierProfile alice = OrbitTiersService.cached("ALICE");
		// Newer testedAt wins per mode, older never overwrites; Bed and malformed tiers are dropped.
		assertEquals(Map.of("Sword", "LT1", "Axe", "LT3", "Crystal", "HT4", "Uhc", "LT4"), alice.tiers());
		assertEquals(58, alice.points());
		// Carol (60) is first; the all-digit name (120) is skipped.
		assertEquals(2, alice.overallRank());
		// Servers answers every account lookup with the offline-mode UUID of the name, hyphens
		// removed, and the profile keeps that id as it came.
		assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""), alice.uuid());
		assertEquals("alice.pvp", alice.discord());
		// Array form: the first tier is the gamemode's, the rest follow the fixed mode order.
		assertEquals(Map.of("Mace", "HT3", "Axe", "LT2", "Crystal", "HT5"), OrbitTiersService.cached("bob").tiers());
	}

	@Test
	void tierWithoutPlayerLooksUpTheOwnNick() throws Exception {
		// With no argument the own player, the first nick given to Main, is looked up.
		assertTrue(chat("/tier").contains("screen: Perfil de Carol\n"));
	}

	@Test
	void tierSaysWhyNot() throws Exception {
		assertTrue(chat("/tier Nobody").contains("error: OrbitTiers não encontrou o jogador Nobody.\n"));
		// The name tag refresh is still loading Dave, three blocks away, when the command asks for him.
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(game.client);
		assertTrue(chat("/tier Dave").contains("error: OrbitTiers não encontrou o jogador Dave.\n"));
		// Main set this property when the game started, so origin is not null and restoring it in
		// finally can't throw; the other tests need the real data server back.
		String origin = System.getProperty("orbittiers.origin");
		// missing.json doesn't exist, so this server's /users.json has an empty body and answers
		// 404.
		HttpServer noData = Servers.start(Path.of("missing.json"));
		try {
			System.setProperty("orbittiers.origin", "http://127.0.0.1:" + noData.getAddress().getPort());
			assertTrue(chat("/tier Alice").contains("error: Falha ao consultar OrbitTiers: OrbitTiers HTTP 404\n"));
		} finally {
			System.setProperty("orbittiers.origin", origin);
			noData.stop(0);
		}
	}

	@Test
	void tabCompletesPlayersFromTheTabList() throws Exception {
		// Tab after "a" lists the tab-list names starting with a in either case, joined by a
		// space; Carol, Bob and Dave are left out.
		assertEquals("alex Alice\n", chat("/tier a\t"));
		class_634 tabList = game.client.networkHandler;
		// With no network handler there is no tab list, and the empty suggestions print as a bare
		// newline; the handler is put back for the other tests.
		game.client.networkHandler = null;
		try {
			assertEquals("\n", chat("/tier \t"));
		} finally {
			game.client.networkHandler = tabList;
		}
	}

	@Test
	void nearbyNameTagsShowTheBestTier() throws Exception {
		// Copied before Eve is added, so index 1 is still Alice, following the nick order given to
		// Main.
		List<class_742> players = new ArrayList<>(game.client.field_1687.method_18456());
		// Eve stands seven blocks away, against three for the other players.
		class_742 eve = new class_742(new GameProfile(UUID.randomUUID(), "Eve"), 7, 0, 0);
		game.client.field_1687.method_18456().add(eve);
		// An empty line runs no command, only the 40 ticks and the name tags.
		String tags = chat("");
		assertTrue(tags.contains("name tag: Alice | ⚔ LT1\nname tag: alex\nname tag: Bob | 🪓 LT2\nname tag: Dave\n"), tags);
		class_5250 alice = (class_5250) game.nameTag(players.get(1));
		assertEquals(new class_2583(0xB91C1C), ((class_5250) alice.siblings.get(3)).style);
		// The farther player is never looked up, so nothing is cached for her.
		assertNull(OrbitTiersService.cached("eve"));
	}

	@Test
	void mixinPackageHoldsOnlyItsMixins() throws Exception {
		// Reads the built config from target/classes, so the classes must be compiled first.
		var config = JsonParser.parseString(Files.readString(Path.of("target/classes/orbit_tiers_client_51a3d2e8.mixins.json"))).getAsJsonObject();
		List<String> mixins = new ArrayList<>();
		config.getAsJsonArray("client").forEach(name -> mixins.add(name.getAsString() + ".class"));
		// The package name becomes a folder path; every class file in it, nested and anonymous
		// classes included, must be named in the client list.
		try (var classes = Files.list(Path.of("target/classes", config.get("package").getAsString().split("\\.")))) {
			classes.forEach(file -> assertTrue(mixins.contains(file.getFileName().toString()), file.toString()));
		}
	}

	private static class_332 draw(TierScreen screen, int mouseX, int mouseY) {
		// A fresh 640 by 360 canvas per call, so texts holds only what this one render drew.
		class_332 context = new class_332(new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB));
		screen.method_25394(context, mouseX, mouseY, 0.0F);
		return context;
	}

	@Test
	void screenDrawsTheProfile() {
		TierScreen screen = new TierScreen(OrbitTiersService.cached("alice"));
		game.client.method_1507(screen);
		// Opening the screen registers the avatar as a texture whose path starts with avatar_.
		assertTrue(game.client.method_1531().textures.keySet().stream().anyMatch(id -> id.path().startsWith("avatar_")));
		assertEquals(List.of("×", "ORBIT TIERS", "PERFIL DO JOGADOR", "Alice", "◆ alice.pvp", "RESUMO DO RANKING", "POSIÇÃO", "#2",
				"PONTOS", "58 pontos", "TIERS POR MODO", "LT1", "LT3", "HT4", "LT4"), draw(screen, 0, 0).texts);
		// With the mouse at (170, 260) the last two texts drawn are the Sword tooltip.
		List<String> hovered = draw(screen, 170, 260).texts;
		assertEquals(List.of("Sword: LT1", "45 pontos"), hovered.subList(hovered.size() - 2, hovered.size()));
		// A profile worth one point is written in the singular, and this one draws no ◆ line.
		TierScreen eve = new TierScreen(new TierProfile("Eve", null, Map.of("Pot", "LT5"), new byte[0], Map.of(), 1, 5, null));
		game.client.method_1507(eve);
		List<String> texts = draw(eve, 0, 0).texts;
		assertTrue(texts.contains("1 ponto"));
		assertFalse(texts.stream().anyMatch(text -> text.startsWith("◆")));
	}

	@Test
	void screenAnswersMouseAndKeys() {
		TierScreen screen = new TierScreen(OrbitTiersService.cached("alice"));
		game.client.method_1507(screen);
		draw(screen, 0, 0);
		// A left click at (300, 200), key 65 and a right click at (10, 10) all leave the screen
		// open.
		screen.method_25402(new class_11909(300, 200, 0), false);
		screen.method_25404(new class_11908(65));
		screen.method_25402(new class_11909(10, 10, 1), false);
		assertEquals(screen, game.client.field_1755);
		// A left click at (475, 55) closes it.
		screen.method_25402(new class_11909(475, 55, 0), false);
		assertNull(game.client.field_1755);
		game.client.method_1507(screen);
		// So does a left click at (10, 10), where the right click above did not close it.
		screen.method_25402(new class_11909(10, 10, 0), false);
		assertNull(game.client.field_1755);
		game.client.method_1507(screen);
		// Key 256, GLFW's Escape, closes it too.
		screen.method_25404(new class_11908(256));
		assertNull(game.client.field_1755);
		assertFalse(screen.method_25421());
	}
}
