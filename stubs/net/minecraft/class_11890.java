// Stand-in for the game's player-like entity type that PlayerEntityRenderer renders.
package net.minecraft;

public interface class_11890 {
}
