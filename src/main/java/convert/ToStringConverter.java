/*
 * Converts by calling toString. If that throws, including a NullPointerException for a null
 * argument, the exception's own toString is returned.
 */
package convert;

public final class ToStringConverter implements Converter {

    @Override // convert.Converter
    public final String convert(Object response) {
        try {
            return response.toString();
        } catch (Exception e) {
            return e.toString();
        }
    }
}
