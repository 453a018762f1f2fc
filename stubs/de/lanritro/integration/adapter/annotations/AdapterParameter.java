/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.adapter.annotations;

import de.lanritro.integration.adapter.core.AdapterParameterDataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a configuration bean field the host fills by its name; an unset one takes defaultValue. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AdapterParameter {
	AdapterParameterDataType dataType();

	String displayName();

	String description();

	boolean optional();

	String defaultValue() default "";
}
