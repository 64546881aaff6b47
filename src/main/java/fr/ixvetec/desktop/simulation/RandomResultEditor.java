/*
 * Edits the electronic card of one puce result: its start, its finish, and one code@time punch per
 * line of the text area. Validation parses everything first and writes to the card only when every
 * parse succeeds. A bad entry therefore leaves the card as it was and reports the text that
 * failed.
 */
package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.result.puce.PuceElectronique;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.Punch;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
final class RandomResultEditor extends GDialog {
    private static final long serialVersionUID = 1L;

    /**
     * The card returned by the result, which _validate changes directly.
     */
    private final transient PuceElectronique _puce;
    private final JTextField _startField = new JTextField(8);
    private final JTextField _finishField = new JTextField(8);
    private final JTextArea _punchArea = new JTextArea(15, 20);

    RandomResultEditor(final SimulationView parent, final PuceResult puceResult) {
        super(parent);
        _puce = puceResult.getPuceElectronique();
        setTitle(L10n.getString("random_result_editor.title", puceResult.getEquipe(), puceResult.getEtape()));
        _initializeUI();
    }

    private void _initializeUI() {
        _startField.setText(DateTimeUtils.formatTime(_puce.getStartTime()));
        _finishField.setText(DateTimeUtils.formatTime(_puce.getFinishTime()));
        // Each punch is shown as code@time on its own line, the format _validate parses back.
        _puce.getPunches().forEach(punch -> _punchArea.append(punch.getCode() + "@"
                + DateTimeUtils.formatTime(punch.getTime()) + "\n"));
        final JScrollPane punches = new JScrollPane(_punchArea);
        punches.setBorder(BorderFactory.createTitledBorder(L10n.getString("random_result_editor.punches")));
        final JPanel content = new JPanel(new BorderLayout(5, 5));
        content.add(createForm("random_result_editor.start", _startField, "random_result_editor.finish", _finishField),
                BorderLayout.NORTH);
        content.add(punches, BorderLayout.CENTER);
        setContent(content, this::_validate);
    }

    private void _validate() {
        // text always holds the input being parsed, so the error message names the field or line
        // that failed.
        String text = _startField.getText();
        try {
            final Date start = DateTimeUtils.parseOptionalTime(text);
            text = _finishField.getText();
            final Date finish = DateTimeUtils.parseOptionalTime(text);
            final List<Punch> punches = new ArrayList<>();
            for (final String line : _punchArea.getText().split("\n")) {
                text = line;
                if (!line.isBlank()) {
                    // With limit -1, "31@" keeps an empty time that fails to parse. A line without
                    // @ has no parts[1] and throws; both cases end in the error message.
                    final String[] parts = line.split("@", -1);
                    punches.add(new Punch(Integer.parseInt(parts[0].trim()), DateTimeUtils.parseTimeStrictly(parts[1])));
                }
            }
            // Reached only after every value has parsed.
            _puce.setStartTime(start);
            _puce.setFinishTime(finish);
            // The punch list is replaced as a whole, in the order of the lines.
            _puce.getPunches().clear();
            _puce.getPunches().addAll(punches);
            dispose();
        } catch (final ParseException | RuntimeException e) {
            // The dialog stays open so the entry can be corrected.
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(this, L10n.getString("random_result_editor.error", text));
        }
    }
}
