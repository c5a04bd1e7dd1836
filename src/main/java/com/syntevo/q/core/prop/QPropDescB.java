package com.syntevo.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a boolean system property on the {@code extends BooleanProp} clause of its class.
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.RUNTIME)
public @interface QPropDescB {
	String key();

	boolean def();

	boolean needsRestart();

	boolean deprecated() default false;

	String desc();
}
