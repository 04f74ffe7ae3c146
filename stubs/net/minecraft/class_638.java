// Stand-in for the game's ClientWorld: its players and its game time in ticks.
package net.minecraft;

import java.util.List;

public class class_638 {
	private final List<class_742> players;
	public long time;

	public class_638(List<class_742> players) {
		this.players = players;
	}

	public long method_75260() {
		return time;
	}

	public List<class_742> method_18456() {
		return players;
	}
}
