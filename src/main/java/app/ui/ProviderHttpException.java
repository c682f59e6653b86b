package app.ui;

import java.io.IOException;

/**
 * Risposta HTTP di errore ricevuta dal provider.
 */
public final class ProviderHttpException extends IOException {
    /**
     * Because this extends IOException, callers that catch IOException also catch HTTP errors from
     * the provider.
     */
    public ProviderHttpException(int code) {
        // The message is built from the HTTP status code.
        super("Il provider ha risposto HTTP " + code);
    }
}
