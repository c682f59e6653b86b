/*
 * Holds a fixed table of twelve integer ids in a public static array; the class has no other
 * members.
 */
package app.resources;

public abstract class ThemeAttrs {

    public static final int[] ids = {
        16842948,
        16842987,
        16842993,
        2130968781,
        2130968782,
        2130968783,
        2130968784,
        2130968785,
        2130968854,
        2130969035,
        2130969074,
        2130969085
    };

}
