package library.mlibrary.util.inject;

import android.view.View;

import java.lang.reflect.Field;

import library.mlibrary.util.log.LogDebug;

/**
 * Fills the @Inject fields of a screen, dialog or view holder, its superclasses included, with
 * the views of the given root.
 */
public class InjectUtil {

    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Inject inject = field.getAnnotation(Inject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(inject.value()));
                } catch (Exception e) {
                    LogDebug.e(e);
                }
            }
        }
    }
}
