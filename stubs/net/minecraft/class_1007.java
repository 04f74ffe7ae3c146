// Stand-in for the game's PlayerEntityRenderer: fills the render state's name tag.
package net.minecraft;

public class class_1007 {
	public void method_62604(class_11890 player, class_10055 state, float tickProgress) {
		state.field_53525 = ((class_1657) player).method_5477();
	}
}
