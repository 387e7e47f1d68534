package app.hologram;

import com.google.gson.JsonObject;

import io.talviren.android.ocr.ParamsKeyEnum;

public final class JsonParamNull {

	/**
	 * Indica si el parámetro indicado es nulo.
	 */
	public static boolean isNullParam(
		final ParamsKeyEnum param,
		final JsonObject json
	) {
		// Precondition: the key must exist, as checked by JsonParamPresence.hasParam. Gson's get
		// returns null for a missing key.
		return json.get(String.valueOf(param.getId())).isJsonNull();
	}
}
