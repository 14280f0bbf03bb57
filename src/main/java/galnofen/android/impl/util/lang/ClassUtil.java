/*
 * Walks the superclass chain of a class, collecting each interface it declares and, recursively,
 * their super-interfaces, in first-seen order and without duplicates.
 */
package galnofen.android.impl.util.lang;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Reflection helpers.
 */
public class ClassUtil {

    /**
     * Every interface that clz or one of its superclasses implements, super-interfaces included.
     */
    public static List<Class<?>> getAllInterfaces(Class<?> clz) {
        // The linked set keeps discovery order, so the direct interfaces of clz come before those
        // of its superclasses.
        LinkedHashSet<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        for (Class<?> c = clz; c != null; c = c.getSuperclass()) {
            addInterfaces(c, interfaces);
        }
        return new ArrayList<Class<?>>(interfaces);
    }

    private static void addInterfaces(Class<?> clz, LinkedHashSet<Class<?>> interfaces) {
        for (Class<?> i : clz.getInterfaces()) {
            // Recursing only on first insertion means a shared super-interface is expanded once.
            if (interfaces.add(i)) {
                addInterfaces(i, interfaces);
            }
        }
    }
}
