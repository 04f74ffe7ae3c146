// Stand-in for the game's TextureManager: the textures registered at run time.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
	public final Map<class_2960, class_1043> textures = new HashMap<>();

	public void method_4616(class_2960 id, class_1043 texture) {
		textures.put(id, texture);
	}

	/**
	 * Removing frees nothing here, unlike the game's, which closes the texture.
	 */
	public void method_4615(class_2960 id) {
		textures.remove(id);
	}
}
