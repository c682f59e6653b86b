package app.ui;

/**
 * Reordering or inserting constants changes their ordinal() values.
 */
public enum PresenceState {
    DENTRO,
    FUORI,
    SENZA_RETE;
}
