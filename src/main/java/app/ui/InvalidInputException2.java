package app.ui;

/**
 * Argomento non valido, con il messaggio da mostrare.
 */
public final class InvalidInputException2 extends IllegalArgumentException {
    /**
     * Unchecked, so callers do not have to declare it. The message is meant to be shown to the
     * user.
     */
    public InvalidInputException2(String message) {
        super(message);
    }
}
