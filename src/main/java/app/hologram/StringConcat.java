package app.hologram;

public final class StringConcat {

	/**
	 * Imita {@link StringBuilder#append(String)}, pero con {@code char} al medio.
	 * El retorno es el mismo {@link StringBuilder} mutado.
	 */
	public static StringBuilder appendAll(
		StringBuilder builder,
		final String first,
		final char middle,
		final String last
	) {
		// For example, "a", '-' and "b" append "a-b". A null String is appended as "null".
		return builder.append(first).append(middle).append(last);
	}
}
