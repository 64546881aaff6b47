/*
 * Builds icon buttons from images under the classpath icon folder, scaled to a square of the given
 * side, 24 pixels by default.
 */
package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button showing an icon of {@code fr/ixvetec/icon/}.
 */
@ExcludeFromJacocoGeneratedReport
public class GIconButton extends JButton {

    private static final long serialVersionUID = 1L;

    public GIconButton(final String iconName) {
        this(iconName, 24);
    }

    public GIconButton(final String iconName, final int size) {
        super(createIcon(iconName, size));
    }

    public static ImageIcon createIcon(final String iconName, final int size) {
        // Resolved through the class loader, so the path is relative to the classpath root and has
        // no leading slash.
        final URL url = GIconButton.class.getClassLoader().getResource("fr/ixvetec/icon/" + iconName);
        final ImageIcon icon = new ImageIcon(url);
        // The image is scaled smoothly to size by size; a non-square source is stretched to a
        // square.
        return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }
}
