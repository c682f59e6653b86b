/*
 * Two constants, TUTTI and PREFERITI, with no fields or behaviour.
 */
package app.ui;

public enum ContentFilter {
    TUTTI,
    PREFERITI;
}
