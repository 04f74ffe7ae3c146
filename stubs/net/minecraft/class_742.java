// Stand-in for the game's AbstractClientPlayerEntity.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
	public class_742(GameProfile profile, double x, double y, double z) {
		super(profile, x, y, z);
	}
}
