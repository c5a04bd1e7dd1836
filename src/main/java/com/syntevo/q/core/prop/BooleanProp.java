package com.syntevo.q.core.prop;

/**
 * A boolean setting, given as the Java system property that the subclass's {@link QPropDescB} names.
 */
public class BooleanProp {

	/**
	 * Returns the system property {@code key} ({@code -Dkey=true}), else {@code def}; read on every call.
	 */
	public boolean getValue() {
		final QPropDescB desc = getClass().getAnnotatedSuperclass().getAnnotation(QPropDescB.class);
		final String value = System.getProperty(desc.key());
		return value != null ? Boolean.parseBoolean(value) : desc.def();
	}
}
