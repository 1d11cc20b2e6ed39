/*
 * Callback that receives an ActionView together with an ActionEvent as its result.
 */
package net.lorrinex.droidlauncher.remote;

public interface OnResultListener {
	void onResult(ActionView view, ActionEvent event);
}
