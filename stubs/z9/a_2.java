// Stands for Gson's @Expose under the name the code uses (annotations can't hand on; Retrofit's Gson doesn't read @Expose).
package z9;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a_2 {
}
