package fr.ixvetec.desktop.swing_ext;

import fr.ixvetec.L10n;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;
import fr.ixvetec.utils.FileUtils;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

@ExcludeFromJacocoGeneratedReport
public final class GFileSaver {

    private GFileSaver() {
    }

    /**
     * Asks where to save a file of that extension (without its dot); the extension is ensured and an existing file
     * is replaced only when the user says so.
     *
     * @return the chosen file, null when cancelled
     */
    public static File chooseFile(final Component parent, final String directory, final String extension) {
        final JFileChooser chooser = new JFileChooser(directory);
        chooser.setFileFilter(new FileNameExtensionFilter("*." + extension, extension));
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        final File file = new File(FileUtils.ensureExtension(chooser.getSelectedFile().getAbsolutePath(),
                "." + extension));
        if (file.exists() && JOptionPane.showConfirmDialog(parent, L10n.getString("confirm_file_overwrite", file),
                L10n.getString("confirmation_title"), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
            return null;
        }
        return file;
    }
}
