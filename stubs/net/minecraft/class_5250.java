// Stand-in for the game's MutableText: a literal, its style and the texts appended to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
	public final String text;
	public final List<class_2561> siblings = new ArrayList<>();
	public class_2583 style = new class_2583(null);

	public class_5250(String text) {
		this.text = text;
	}

	public class_5250 method_10852(class_2561 sibling) {
		siblings.add(sibling);
		return this;
	}

	public class_5250 method_27694(UnaryOperator<class_2583> styler) {
		style = styler.apply(style);
		return this;
	}

	@Override
	public String getString() {
		StringBuilder string = new StringBuilder(text);
		siblings.forEach(sibling -> string.append(sibling.getString()));
		return string.toString();
	}

	@Override
	public class_5250 method_27661() {
		class_5250 copy = new class_5250(text);
		copy.siblings.addAll(siblings);
		copy.style = style;
		return copy;
	}
}
