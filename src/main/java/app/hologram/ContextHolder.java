/*
 * Holds one Android Context in a public, reassignable field.
 */
package app.hologram;

import android.content.Context;

public class ContextHolder {

	//region Vars
	public Context context;
	//endregion

	public ContextHolder(Context context) {
		this.context = context;
	}
}
