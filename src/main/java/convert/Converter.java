/*
 * Turns an object into its String form.
 */
package convert;

public interface Converter {
    String convert(Object obj);
}
