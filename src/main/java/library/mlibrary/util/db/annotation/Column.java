package library.mlibrary.util.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column. An id of type int or long with autoGen is an INTEGER PRIMARY KEY
 * AUTOINCREMENT: it is left out of inserts and filled in only by DbManager.saveBindingId.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean isId() default false;

    boolean autoGen() default true;
}
