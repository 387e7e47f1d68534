package app.hologram;

import com.google.gson.JsonObject;

import io.talviren.android.ocr.ParamsKeyEnum;

public final class JsonParamPresence {

	/**
	 * Indica si el parámetro está presente dentro del {@link JsonObject}.
	 */
	public static boolean hasParam(
		final ParamsKeyEnum param,
		final JsonObject json
	) {
		// The key is String.valueOf of the id. A key holding JSON null still counts as present.
		return json.has(String.valueOf(param.getId()));
	}
}
