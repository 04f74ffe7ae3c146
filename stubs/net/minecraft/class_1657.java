// Stand-in for the game's PlayerEntity: an account at a position.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 implements class_11890 {
	private final GameProfile profile;
	private final double x;
	private final double y;
	private final double z;

	public class_1657(GameProfile profile, double x, double y, double z) {
		this.profile = profile;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public GameProfile method_7334() {
		return profile;
	}

	public class_2561 method_5477() {
		return class_2561.method_43470(profile.name());
	}

	public double method_5858(class_1657 other) {
		return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
	}
}
