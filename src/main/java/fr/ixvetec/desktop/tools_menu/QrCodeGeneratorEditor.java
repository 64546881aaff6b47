/*
 * Encodes the raid name and the selected parcours name, joined by a semicolon, as a QR code of 300
 * by 300 pixels, shows it, and on Validate saves it as a PNG. Each change of selection rebuilds
 * _image through _updateImage. _save writes whatever _image holds at that moment and does nothing
 * when there is none, as with an empty parcours list or after an encoding failure.
 */
package fr.ixvetec.desktop.tools_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.GlobalSettings;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GFileSaver;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the QR code {@code raidName;parcoursName} of a chosen parcours; Validate saves it as a PNG image.
 */
@ExcludeFromJacocoGeneratedReport
public final class QrCodeGeneratorEditor extends GDialog {

    /**
     * Side in pixels of both the encoded matrix and the label that shows it.
     */
    private static final int SIZE = 300;

    private final transient GlobalSettings _globalSettings;
    private final String _raidName;
    private final JComboBox<String> _parcoursComboBox;
    private final JLabel _imageLabel = new JLabel();
    /**
     * Null when no parcours is selected or encoding failed; _save relies on this check.
     */
    private transient BufferedImage _image;

    public QrCodeGeneratorEditor(final JFrame owner, final GlobalSettings globalSettings, final String raidName,
                                 final List<String> parcoursNames) {
        super(owner);
        _globalSettings = globalSettings;
        _raidName = raidName;
        _parcoursComboBox = new JComboBox<>(parcoursNames.toArray(new String[0]));
        setTitle(L10n.getString("qrcode_generator.title"));
        _parcoursComboBox.addActionListener(event -> _updateImage());
        _imageLabel.setPreferredSize(new Dimension(SIZE, SIZE));
        final JPanel content = new JPanel(new BorderLayout(5, 5));
        // createForm receives a single pair: the label key and the combo box it labels.
        content.add(createForm("parcours_semicolon", _parcoursComboBox), BorderLayout.NORTH);
        content.add(_imageLabel, BorderLayout.CENTER);
        // setContent wires Validate to _save, Cancel to dispose, and Enter and Escape to those
        // buttons, then packs.
        setContent(content, this::_save);
        // The listener is added after the combo box is filled, so the initial selection never
        // fires it; this call draws the first image.
        _updateImage();
    }

    private void _updateImage() {
        final String parcoursName = (String) _parcoursComboBox.getSelectedItem();
        // Cleared first, so a failed encoding or an empty selection leaves no stale image of a
        // previous parcours.
        _image = null;
        try {
            if (parcoursName != null) {
                // The UTF-8 hint lets names with non-ASCII characters be encoded.
                _image = MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(_raidName + ";" + parcoursName,
                        BarcodeFormat.QR_CODE, SIZE, SIZE, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8")));
            }
        } catch (final WriterException e) {
            _showError(e);
        }
        // A null icon clears the label.
        _imageLabel.setIcon(_image == null ? null : new ImageIcon(_image));
    }

    private void _save() {
        // Short-circuit: the file chooser opens only when there is an image; cancel or a declined
        // overwrite returns null and nothing is written.
        final File file = _image == null ? null
                : GFileSaver.chooseFile(this, _globalSettings.getWorkingDirectoryPath(), "png");
        if (file != null) {
            try {
                ImageIO.write(_image, "png", file);
                // The dialog closes only after a successful write; on an IOException it stays open
                // behind the error message.
                dispose();
            } catch (final IOException e) {
                _showError(e);
            }
        }
    }

    private void _showError(final Exception e) {
        DesktopView.beep();
        MessagePane.showErrorMessageDialog(this, L10n.getString("qrcode_generator.error", e.getMessage()));
    }
}
