/*
 * Registers the client-side /tier command, which takes an optional single-word player name and
 * defaults to the sender's own name. It offers names from the online player list as completions
 * and hands the lookup to OrbitTiersService.fetch.
 */
package com.beldator.orbit_tiers_client_51a3d2e8.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.beldator.orbit_tiers_client_51a3d2e8.service.OrbitTiersService;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class TierCommand {
	private TierCommand() {
	}

	public static void register() {
		// The bare literal queries the name from the source player's method_5477, while the
		// "player" branch uses the typed word. Nothing is added until Fabric fires the
		// registration callback.
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommandManager.literal("tier")
				.executes(context -> query(
						context.getSource(),
						context.getSource().getPlayer().method_5477().getString()
				))
				.then(ClientCommandManager.argument("player", StringArgumentType.word())
						.suggests((context, builder) -> suggestOnlinePlayers(builder))
						.executes(context -> query(
								context.getSource(),
								StringArgumentType.getString(context, "player")
						)))));
	}

	private static CompletableFuture<Suggestions> suggestOnlinePlayers(SuggestionsBuilder builder) {
		class_310 client = class_310.method_1551();
		// Without a method_1562 result there is no player list, so an empty suggestion set is
		// returned.
		if (client.method_1562() == null) {
			return builder.buildFuture();
		}
		String typed = builder.getRemainingLowerCase();
		// Keeps names whose lower-case form starts with the lower-cased typed text, so typing "st"
		// offers both "Steve" and "stone_1", listed case-insensitively.
		client.method_1562().method_2880().stream()
				.map(entry -> entry.method_2966().name())
				.filter(name -> name.toLowerCase(Locale.ROOT).startsWith(typed))
				.sorted(String.CASE_INSENSITIVE_ORDER)
				.forEach(builder::suggest);
		return builder.buildFuture();
	}

	private static int query(FabricClientCommandSource source, String username) {
		String target = username.trim();
		if (target.isEmpty()) {
			source.sendError(class_2561.method_43470("Digite um nick válido."));
			return 0;
		}
		// Returns 1 whatever fetch later reports; the outcome reaches the player only through the
		// sendFeedback and sendError callbacks.
		source.sendFeedback(class_2561.method_43470("Consultando OrbitTiers para " + target + "..."));
		OrbitTiersService.fetch(target, source.getClient(), source::sendFeedback, source::sendError);
		return 1;
	}
}
