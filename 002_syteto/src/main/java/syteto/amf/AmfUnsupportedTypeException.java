package syteto.amf;

/**
 * Thrown when AMF data cannot be decoded: a type marker that is not supported (AMF3 data,
 * references, ...) or data that ends too early.
 */
public class AmfUnsupportedTypeException extends Exception {

    public AmfUnsupportedTypeException(String message) {
        super(message);
    }
}
