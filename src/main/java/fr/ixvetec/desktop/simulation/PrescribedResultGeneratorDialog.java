/*
 * Collects the settings of a prescribed result: a start time, a gap between punches and, when the
 * parcours has more than one variante, the variante to use. Confirming the form opens a
 * MultipleBaliseEditor for the punched codes. The editor's callback hands the variante, start, gap
 * and codes to the presenter's generatePrescribedResult and then closes this dialog.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.core.parcours.VarianteVector;
import fr.ixvetec.desktop.raid_panel.MultipleBaliseEditor;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

@ExcludeFromJacocoGeneratedReport
final class PrescribedResultGeneratorDialog extends GDialog {
    private static final long serialVersionUID = 1L;

    private final transient SimulationPresenter _presenter;
    private final GComboBox<Variante> _varianteComboBox;
    private final JSpinner _startSpinner = _createTimeSpinner("00:00:00", "HH:mm:ss");
    /**
     * Only minutes and seconds are editable, so the gap defaults to ten seconds and stays under an
     * hour.
     */
    private final JSpinner _gapSpinner = _createTimeSpinner("00:00:10", "mm:ss");

    // variantes is null when the parcours has only one.
    PrescribedResultGeneratorDialog(final SimulationView parent, final SimulationPresenter presenter,
                                    final VarianteVector variantes) {
        super(parent);
        _presenter = presenter;
        // Without a combo box, the variante passed on is null.
        _varianteComboBox = variantes == null ? null : new GComboBox<>(variantes.getVector());
        setTitle(L10n.getString("prescribed_result_generator_dialog.title"));
        _initializeUI();
    }

    private void _initializeUI() {
        // The labels reuse the random generator dialog's keys.
        final JPanel form = createForm("random_result_generator_dialog.start", _startSpinner,
                "random_result_generator_dialog.gap", _gapSpinner);
        if (_varianteComboBox != null) {
            // Indexes 0 and 1 put the variante row above the start and gap rows.
            form.add(new JLabel(L10n.getString("prescribed_result_generator_dialog.variante")), 0);
            form.add(_varianteComboBox, 1);
        }
        setContent(form, this::_askCodes);
    }

    // The codes punched, in order, are asked last.
    private void _askCodes() {
        // This dialog is disposed only when the editor delivers codes through this callback, after
        // the result has been generated.
        final MultipleBaliseEditor editor = new MultipleBaliseEditor(this, codes -> {
            _presenter.generatePrescribedResult(_varianteComboBox == null ? null
                    : (Variante) _varianteComboBox.getSelectedItem(), (Date) _startSpinner.getValue(),
                    (Date) _gapSpinner.getValue(), codes);
            dispose();
        });
        editor.setLocationRelativeTo(this);
        editor.setVisible(true);
    }

    private static JSpinner _createTimeSpinner(final String time, final String pattern) {
        // The model has no lower or upper bound, and its arrows step by one second.
        final JSpinner spinner = new JSpinner(new SpinnerDateModel(DateTimeUtils.parseTime(time), null, null,
                Calendar.SECOND));
        spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
        return spinner;
    }
}
