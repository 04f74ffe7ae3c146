/*
 * Extends the player renderer so that, at the end of method_62604, a player whose profile is
 * already in OrbitTiersService's cache gets their best tier appended to the displayed name as a
 * symbol and a coloured label.
 */
package com.beldator.orbit_tiers_client_51a3d2e8.mixin;

import com.beldator.orbit_tiers_client_51a3d2e8.TierLabelFormatter;
import com.beldator.orbit_tiers_client_51a3d2e8.service.OrbitTiersService;
import com.beldator.orbit_tiers_client_51a3d2e8.service.TierProfile;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin {
	// Appends the cached best tier to the player's name tag.
	@Inject(method = "method_62604", at = @At("TAIL"), remap = false)
	private void orbitTiers$appendBestTier(class_11890 player, class_10055 state, float tickProgress, CallbackInfo callbackInfo) {
		// Looks up by the name from method_7334; players not cached yet are skipped.
		TierProfile profile = OrbitTiersService.cached(((class_1657) player).method_7334().name());
		if (profile == null) {
			return;
		}
		var displayName = state.field_53525;
		if (displayName == null) {
			return;
		}

		// Rebuilds field_53525 from method_27661 of the current name. For example, a best mode
		// "sword" at "HT3" yields "Name | ⚔ HT3" with HT3 in 0xFFFF8A00, and with no best tier the
		// name is left alone.
		profile.bestTier().ifPresent(best -> state.field_53525 = displayName.method_27661()
				.method_10852(class_2561.method_43470(" | "))
				.method_10852(class_2561.method_43470(TierLabelFormatter.emoji(best.mode())))
				.method_10852(class_2561.method_43470(" "))
				.method_10852(class_2561.method_43470(best.tier()).method_27694(style -> style.method_36139(TierLabelFormatter.color(best.tier())))));
	}
}
