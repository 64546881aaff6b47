/*
 * Shows a puce result as a read-only, monospaced text ticket that can be printed and, unless the
 * dialog is read-only, moved to another equipe. The constructor stores the presenter, result and
 * reduced flag, then _initializeUI builds the text area and buttons. _createText composes the
 * ticket from the result, with _line writing each labelled row and _appendEpreuves writing the
 * per-balise lines. The move action asks the presenter to move the result and then regenerates the
 * text from the same result object, so the ticket shows its state after the move.
 */
package fr.ixvetec.desktop.sportident_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.balise.Balise;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.result.puce.PuceResult;
import fr.ixvetec.result.puce.Punch;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// The ticket of a puce result: times, each epreuve's balises (unless reduced) and the totals.
@ExcludeFromJacocoGeneratedReport
public class SportIdentPuceResultDialog extends GDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the presenter and result are left out when the Swing dialog is serialized.
     */
    private final transient DesktopPresenter _presenter;
    private final transient PuceResult _result;
    /**
     * When true, the ticket leaves out the per-epreuve balise lines and, with them, the
     * after-finish note.
     */
    private final boolean _isReducedResult;
    /**
     * 30 rows by 40 columns set the preferred size that pack uses.
     */
    private final JTextArea _ticket = new JTextArea(30, 40);

    public SportIdentPuceResultDialog(final DesktopPresenter presenter, final PuceResult result,
                                      final boolean isReadOnly, final boolean isReducedResult) {
        super(presenter.getFrame());
        _presenter = presenter;
        _result = result;
        _isReducedResult = isReducedResult;
        _initializeUI(isReadOnly);
    }

    private void _initializeUI(final boolean isReadOnly) {
        setTitle(L10n.getString("sportident_ticket.title", _result.getPuceElectronique().getId()));
        // A fixed-width font keeps the columns that String.format pads in _line and
        // _appendEpreuves aligned.
        _ticket.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        _ticket.setEditable(false);
        _ticket.setText(_createText());
        add(new JScrollPane(_ticket));
        final JPanel buttons = new JPanel();
        // Print is always offered; the move button is added only when the dialog is not read-only.
        buttons.add(_createButton("print", this::_print));
        if (!isReadOnly) {
            buttons.add(_createButton("move", () -> {
                _presenter.movePuceResultToOtherEquipe(_result);
                // Rebuilt after the move so the ticket shows the result's current equipe and
                // figures.
                _ticket.setText(_createText());
            }));
        }
        // One button serves as both the default button (Enter) and the cancel button (Escape)
        // through GDialog.
        final JButton closeButton = _createButton("close", this::dispose);
        buttons.add(closeButton);
        add(buttons, BorderLayout.SOUTH);
        setDefaultButton(closeButton);
        setCancelButton(closeButton);
        // Called last so the size accounts for the ticket and every button added above.
        pack();
    }

    private JButton _createButton(final String key, final Runnable action) {
        final JButton button = new JButton(L10n.getString("sportident_ticket." + key));
        // The ActionEvent is ignored; only the given action runs.
        button.addActionListener(e -> action.run());
        return button;
    }

    private void _print() {
        try {
            // JTextArea.print shows the print dialog; a null header or footer format prints none.
            _ticket.print(_format(_presenter.getRaid().getPrintHeader()),
                    _format(_presenter.getRaid().getPrintFooter()));
        } catch (final PrinterException e) {
            // On a printer failure, the user gets a beep and an error dialog with the exception
            // message.
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(this, L10n.getString("sportident_ticket.print_error", e.getMessage()));
        }
    }

    // the raid's header or footer printed as it is, braces and apostrophes included; none when empty
    private static MessageFormat _format(final String text) {
        // Quoting the whole text makes MessageFormat emit it literally, and doubling inner
        // apostrophes keeps each one; e.g. "Raid {0} l'été" becomes "'Raid {0} l''été'" and prints
        // unchanged, page number placeholder included.
        return text.isEmpty() ? null : new MessageFormat("'" + text.replace("'", "''") + "'");
    }

    private String _createText() {
        final StringBuilder text = new StringBuilder();
        _line(text, "equipe", _result.getEquipe());
        _line(text, "parcours", _result.getParcours());
        _line(text, "etape", _result.getEtape());
        _line(text, "start", DateTimeUtils.formatTime(_result.getStartTime()));
        _line(text, "finish", DateTimeUtils.formatTime(_result.getFinishTime()));
        // Short-circuit: for a reduced result, _appendEpreuves is never called and marked stays
        // false.
        final boolean marked = !_isReducedResult && _appendEpreuves(text);
        text.append('\n');
        _line(text, "points", _result.getPoints());
        _line(text, "pm_count", _result.getPmCount());
        _line(text, "pm_penalty", _result.getPmPenaltyMinutes());
        _line(text, "penalites", _result.getPenaliteMinutes());
        _line(text, "total_time", DateTimeUtils.formatDuration(_result.getTotalTime()));
        // The footnote explaining the asterisk is appended only when at least one balise line was
        // marked.
        return marked ? text.append("\n* ").append(L10n.getString("sportident_ticket.after_finish")).toString()
                : text.toString();
    }

    // @return whether a balise of an epreuve done after the finish was marked
    private boolean _appendEpreuves(final StringBuilder text) {
        boolean marked = false;
        for (final PuceResult.EpreuveScore score : _result.getEpreuveScores()) {
            text.append('\n').append(score.getEpreuve().getName()).append('\n');
            for (final Balise balise : score.getEpreuve().getBaliseVector()) {
                // Linear search over all the puce's punches for the first one with this balise's
                // code, done once per balise.
                final Punch punch = _result.getPuceElectronique().getPunches().stream()
                        .filter(p -> p.getCode() == balise.getCode()).findFirst().orElse(null);
                // A punched balise gets its time and points, and an unpunched one listed as
                // missing gets its penalty; a balise that is neither punched nor missing gets no
                // line.
                if (punch != null) {
                    final boolean afterFinish = _presenter.isBaliseOfEpreuveDoneAfterFinish(_result, balise.getCode());
                    marked |= afterFinish;
                    // The code is right-aligned in 6 columns, followed by an asterisk for after
                    // the finish or a space, the time left-aligned in 16 and the points
                    // right-aligned in 5; e.g. code 31 done after the finish starts "    31*".
                    text.append(String.format("%6d%s %-16s%5d%n", balise.getCode(), afterFinish ? "*" : " ",
                            DateTimeUtils.formatTime(punch.getTime()), balise.getPoints()));
                } else if (score.getMissingBalises().contains(balise)) {
                    // Two spaces replace the marker column so the penalty text lines up roughly
                    // with the time column.
                    text.append(String.format("%6d  %s%n", balise.getCode(),
                            L10n.getString("sportident_ticket.pm", balise.getPenalty())));
                }
            }
        }
        return marked;
    }

    private static void _line(final StringBuilder text, final String key, final Object value) {
        // The label is left-justified in 24 columns and the value is printed through %s, so a null
        // value shows as "null".
        text.append(String.format("%-24s %s%n", L10n.getString("sportident_ticket." + key), value));
    }
}
