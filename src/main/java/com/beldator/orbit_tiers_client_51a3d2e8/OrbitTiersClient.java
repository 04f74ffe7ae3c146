/*
 * Client entry point: registers the /tier command and attaches
 * OrbitTiersService.refreshVisibleProfiles to Fabric's end-of-tick event, so it runs after every
 * client tick.
 */
package com.beldator.orbit_tiers_client_51a3d2e8;

import com.beldator.orbit_tiers_client_51a3d2e8.command.TierCommand;
import com.beldator.orbit_tiers_client_51a3d2e8.service.OrbitTiersService;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class OrbitTiersClient implements ClientModInitializer {
	public static final String MOD_ID = "orbit_tiers_client_51a3d2e8";

	@Override
	public void onInitializeClient() {
		TierCommand.register();
		ClientTickEvents.END_CLIENT_TICK.register(OrbitTiersService::refreshVisibleProfiles);
	}
}
