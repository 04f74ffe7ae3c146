// Stand-in for the game's PlayerListEntry: one tab list line.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_640(GameProfile method_2966) {
}
