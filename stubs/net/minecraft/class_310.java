// Stand-in for the game's MinecraftClient: one client, a task queue that the host's tick loop runs, and the open screen.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
	private static final class_310 INSTANCE = new class_310();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final class_1060 textureManager = new class_1060();
	public class_638 field_1687;
	public class_746 field_1724;
	public class_634 networkHandler;
	public class_437 field_1755;

	public static class_310 method_1551() {
		return INSTANCE;
	}

	public class_634 method_1562() {
		return networkHandler;
	}

	public void method_1507(class_437 screen) {
		if (field_1755 != null) {
			field_1755.method_25432();
		}
		field_1755 = screen;
		if (screen != null) {
			// Every screen opens at a fixed 640 by 360, where the game passes the window's scaled
			// size.
			screen.method_25423(this, 640, 360);
		}
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	public void runTasks() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
	}

	public class_1060 method_1531() {
		return textureManager;
	}
}
