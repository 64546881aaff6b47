/*
 * Shared accent and warning colours as constants; the class cannot be instantiated.
 */
package fr.ixvetec;

import java.awt.Color;

public final class LookAndFeelTheme {

    public static final Color ACCENT_COLOR = new Color(0x1E, 0x6F, 0xB8);
    public static final Color WARNING_COLOR = new Color(0xC6, 0x28, 0x28);

    private LookAndFeelTheme() {
    }
}
