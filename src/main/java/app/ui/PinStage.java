package app.ui;

/** Le quattro fasi dell'inserimento del PIN. */
public enum PinStage {
    /**
     * The declaration order fixes each stage's ordinal, so reordering the constants changes any
     * value derived from ordinal().
     */
    SBLOCCA,
    VERIFICA,
    NUOVO,
    RIPETI
}
