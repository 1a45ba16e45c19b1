/*
 * Field annotation carrying a single string, kept at runtime so reflection can read it.
 */
package wiki.depasquale.mcache.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PrefName {

    /**
     * Falls back to "default" when the annotation on a field gives no value.
     */
    String value() default "default";
}
