/*
 * An IllegalArgumentException subtype that carries only a message, used to reject input.
 */
package app.ui;

public class InvalidInputException extends IllegalArgumentException {
    public InvalidInputException(final String message) {
        super(message);
    }
}
