// Replaces a missing in-house framework class: marks a controller method as a view resource for the permission service.
package framework.right.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ViewResource {

	String name();

	String description();
}
