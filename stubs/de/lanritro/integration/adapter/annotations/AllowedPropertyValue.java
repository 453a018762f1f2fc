/* Stand-in for the host integration server's class of this name; the host is not available here. */
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AllowedPropertyValue {
	String displayName();

	String value();
}
