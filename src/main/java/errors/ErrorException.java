package errors;

/**
 * The error an {@link ErrorHandler} is handed; it carries the message and cause of the failure.
 */
public class ErrorException extends Exception {

    public ErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
