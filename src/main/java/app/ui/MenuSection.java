package app.ui;

/**
 * Sections of the sidebar menu.
 */
public enum MenuSection {
    HOME,
    DIRETTA,
    FILM,
    SERIE,
    PREFERITI,
    CERCA,
    IMPOSTAZIONI,
    /**
     * No sidebar item exists for NESSUNA; SidebarController builds items only for the other seven.
     */
    NESSUNA;

    MenuSection() {}
}
