/*
 * Finds a Converter for a class. An exact-class entry wins; otherwise the class's directly
 * declared interfaces are searched recursively, depth-first and in declaration order. Superclasses
 * are not searched, DEFAULT is never returned, and null means no match.
 */
package convert;

import java.util.Hashtable;

public final class ConverterRegistry {
    public static final ToStringConverter DEFAULT = new ToStringConverter();
    public final Hashtable converters = new Hashtable();

    public final Converter findConverter(Class cls) {
        Converter converter = (Converter) this.converters.get(cls);
        if (converter != null) {
            return converter;
        }
        Class[] interfaces = cls.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Converter converter2 = findConverter(interfaces[i]);
            if (converter2 != null) {
                return converter2;
            }
        }
        return null;
    }
}
