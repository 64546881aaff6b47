/*
 * Opens a small standalone window that adds and subtracts two durations typed as H:MM:SS. _compute
 * parses both fields to milliseconds with _parseMilliseconds. If either field fails to parse, it
 * beeps and shows an error. Otherwise it displays the sum and the first minus the second, both
 * formatted by DateTimeUtils.formatDuration.
 */
package fr.ixvetec.desktop.tools_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
public final class TimeCalculator extends JFrame {

    /**
     * Hours take one to four digits, and minutes and seconds take two digits from 00 to 59; e.g.
     * 12:05:30 matches, while 1:5:30 and 1:60:00 do not.
     */
    private static final Pattern DURATION = Pattern.compile("(\\d{1,4}):([0-5]\\d):([0-5]\\d)");

    private final JTextField _firstField = new JTextField("0:00:00", 8);
    private final JTextField _secondField = new JTextField("0:00:00", 8);
    private final JLabel _sumLabel = new JLabel();
    private final JLabel _differenceLabel = new JLabel();

    public TimeCalculator() {
        super(L10n.getString("time_calculator.title"));
        // Closing disposes only this window.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        _initializeUI();
    }

    private void _initializeUI() {
        final JPanel fields = new JPanel(new GridLayout(0, 2, 10, 5));
        // keys and components are parallel arrays: label i sits to the left of component i in the
        // two-column grid.
        final String[] keys = {"first", "second", "sum", "difference"};
        final JComponent[] components = {_firstField, _secondField, _sumLabel, _differenceLabel};
        for (int i = 0; i < keys.length; i++) {
            fields.add(new JLabel(L10n.getString("time_calculator." + keys[i])));
            fields.add(components[i]);
        }
        final JButton computeButton = new JButton(L10n.getString("time_calculator.compute"));
        computeButton.addActionListener(event -> _compute());
        getRootPane().setDefaultButton(computeButton);
        final JPanel panel = new JPanel(new BorderLayout(5, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(fields, BorderLayout.CENTER);
        panel.add(computeButton, BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
    }

    private void _compute() {
        final long first = _parseMilliseconds(_firstField.getText());
        final long second = _parseMilliseconds(_secondField.getText());
        // -1 is the parse-failure marker; a duration that matches the pattern is never negative.
        if (first < 0 || second < 0) {
            DesktopView.beep();
            MessagePane.showErrorMessageDialog(this, L10n.getString("time_calculator.error"));
            return;
        }
        _sumLabel.setText(DateTimeUtils.formatDuration(first + second));
        _differenceLabel.setText(DateTimeUtils.formatDuration(first - second));
    }

    /**
     * @return the duration in milliseconds, -1 when the text is not H:MM:SS
     */
    private static long _parseMilliseconds(final String text) {
        final Matcher matcher = DURATION.matcher(text.trim());
        // e.g. " 1:02:03 " is trimmed, then gives ((1*60+2)*60+3)*1000 = 3723000 ms.
        return matcher.matches() ? ((Long.parseLong(matcher.group(1)) * 60 + Long.parseLong(matcher.group(2))) * 60
                + Long.parseLong(matcher.group(3))) * 1000 : -1;
    }
}
