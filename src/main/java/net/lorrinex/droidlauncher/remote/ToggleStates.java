/*
 * Holds four final flags, fixed at construction: whether the left and right controls are enabled,
 * and whether each is pressed.
 */
package net.lorrinex.droidlauncher.remote;

public class ToggleStates {
	public final boolean leftEnabled;
	public final boolean rightEnabled;
	
	public final boolean leftPressed;
	public final boolean rightPressed;
	
	public ToggleStates(boolean leftEnabled, boolean utilityEnabled, boolean rightEnabled, boolean leftPressed, boolean rightPressed) {
		this.leftEnabled = leftEnabled;
		this.rightEnabled = rightEnabled;
		this.leftPressed = leftPressed;
		this.rightPressed = rightPressed;
	}
}
