package lib.plistpng.parser;

/**
 * A plist that cannot be read, is not well formed, or lacks a value a caller asks for.
 */
public class PListException extends Exception {
    public PListException(String message) {
        super(message);
    }

    public PListException(Throwable cause) {
        super(cause);
    }
}
