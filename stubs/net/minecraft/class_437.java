// Stand-in for the game's Screen: its title, size, text renderer and client, set when the client opens it.
package net.minecraft;

public abstract class class_437 {
	private final class_2561 title;
	public int field_22789;
	public int field_22790;
	protected class_327 field_22793;
	protected class_310 field_22787;

	protected class_437(class_2561 title) {
		this.title = title;
	}

	public class_2561 method_25440() {
		return title;
	}

	public final void method_25423(class_310 client, int width, int height) {
		field_22787 = client;
		field_22789 = width;
		field_22790 = height;
		field_22793 = new class_327();
		method_25426();
	}

	protected void method_25426() {
	}

	public void method_25432() {
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
	}

	public boolean method_25402(class_11909 click, boolean doubled) {
		return false;
	}

	/**
	 * Escape does nothing here, while the game's screen closes itself on Escape and reports the
	 * key as handled.
	 */
	public boolean method_25404(class_11908 input) {
		return false;
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	public boolean method_25421() {
		return true;
	}
}
