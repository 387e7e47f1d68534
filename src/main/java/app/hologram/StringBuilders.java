package app.hologram;

public final class StringBuilders {

	/**
	 * Crea un {@link java.lang.StringBuilder} vacío y le agrega el texto dado
	 * con {@link java.lang.StringBuilder#append(String)}.
	 */
	public static StringBuilder newStringBuilder(
		final String baseString
	) {
		// A null baseString is appended as the four characters "null", per StringBuilder.append.
		return new StringBuilder().append(baseString);
	}
}
