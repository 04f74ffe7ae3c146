// Stand-in for the game's PlayerEntityRenderState: the name tag shown above the player.
package net.minecraft;

public class class_10055 {
	public class_2561 field_53525;
}
