// Stand-in for the game's ClientPlayNetworkHandler: holds the tab list.
package net.minecraft;

import java.util.Collection;

public class class_634 {
	private final Collection<class_640> playerList;

	public class_634(Collection<class_640> playerList) {
		this.playerList = playerList;
	}

	public Collection<class_640> method_2880() {
		return playerList;
	}
}
