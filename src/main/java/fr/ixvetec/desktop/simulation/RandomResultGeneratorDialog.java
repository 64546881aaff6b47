package fr.ixvetec.desktop.simulation;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.raid_panel.MultipleBaliseEditor;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.utils.DateTimeUtils;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog that collects the settings for random result generation and hands them to the
 * presenter on validation. The start and gap values are static, so they carry over between
 * dialogs. The custom PM list is per instance and starts empty each time.
 */
@ExcludeFromJacocoGeneratedReport
final class RandomResultGeneratorDialog extends GDialog {
    /**
     * Transient because the dialog is a Serializable Swing component and the presenter is not
     * meant to be serialized with it.
     */
    private final transient SimulationPresenter _presenter;
    /**
     * The list owns its entries through this model. The add and delete handlers change it
     * directly, and _generateRandomResults reads it.
     */
    private final DefaultListModel<Integer> _pmListModel = new DefaultListModel<>();

    private JList<Integer> _pmList;
    private JSpinner _resultCountSpinner;
    private JSpinner _pmCountSpinner;
    private JSpinner _startHourSpinner;
    private JSpinner _startMinuteSpinner;
    private JSpinner _startSecondSpinner;
    private JLabel _errorLabel;
    private JSpinner _gapMinuteSpinner;
    private JSpinner _gapSecondSpinner;
    private JButton _deleteBaliseButton;

    // Values held in memory to persist the values the next time the dialog is shown.
    private static int _gapMinutes = 0;
    /**
     * The gap defaults to 10 seconds until the user changes it. These static fields are written
     * only by the spinner change listeners.
     */
    private static int _gapSeconds = 10;
    private static int _startHours = 0;
    private static int _startMinutes = 0;
    private static int _startSeconds = 0;

    // --- Constructor -------------------------------------------------

    RandomResultGeneratorDialog(final SimulationView parent, final SimulationPresenter presenter) {
        super(parent);
        _presenter = presenter;
        _initializeUI();
    }

    // --- Methods -----------------------------------------------------

    /**
     * Create and layout the content pane.
     */
    private void _initializeUI() {
        // Document-modal makes setVisible block until dispose, so the caller can refresh its
        // buttons right after showing the dialog.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("random_result_generator_dialog.title"));

        final JPanel pane = new JPanel(new BorderLayout());
        pane.add(_getContentPanel(), BorderLayout.CENTER);
        pane.add(_getButtonPanel(), BorderLayout.SOUTH);
        setContentPane(pane);

        // The dialog is sized once here from the preferred sizes of the panels.
        pack();

        // This must run after _getContentPanel, which creates both _pmList and
        // _deleteBaliseButton. Nothing is selected yet, so delete starts disabled.
        _updateButtonState();
    }

    /**
     * Create the content panel.
     * @return Container pane.
     */
    private JPanel _getContentPanel() {
        final JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

        contentPanel.add(_getParamsPanel());
        contentPanel.add(_getErrorPanel());

        return contentPanel;
    }

    /**
     * Create the panel containing the parameters of the dialog.
     * @return Boxed parameters panel.
     */
    private JScrollPane _getParamsPanel() {
        final JScrollPane scrollPane = new JScrollPane();

        final JPanel paramsPanel = new JPanel();
        paramsPanel.setLayout(new BoxLayout(paramsPanel, BoxLayout.Y_AXIS));

        // Panels are stacked top to bottom in this order.
        paramsPanel.add(_createTotalResultsPanel());
        paramsPanel.add(_createAveragePMPanel());
        paramsPanel.add(_createPMPanel());
        paramsPanel.add(_createGapPanel());
        paramsPanel.add(_createStartPanel());

        scrollPane.setViewportView(paramsPanel);
        scrollPane.setPreferredSize(new Dimension(400, 400));

        return scrollPane;
    }

    /**
     * Create the error panel
     * @return The error panel
     */
    private JPanel _getErrorPanel() {
        final JPanel errorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // A single space gives the empty label a text height, so pack() reserves a row for later
        // error messages.
        _errorLabel = new JLabel(" ");
        _errorLabel.setForeground(Color.red);
        errorPanel.add(_errorLabel);

        return errorPanel;
    }

    /**
     * Create the panel for the total number of results
     * @return The panel for the total number of results.
     */
    private JPanel _createTotalResultsPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.total_results")));
        panel.add(_createTotalResultsSpinner());
        return panel;
    }

    /**
     * Create the spinner for the total number of results
     * @return The spinner for the total number of results.
     */
    private JSpinner _createTotalResultsSpinner() {
        // At least one result is always generated, and at most 999.
        final SpinnerModel spinnerModel = new SpinnerNumberModel(1, 1, 999, 1);
        _resultCountSpinner = new JSpinner(spinnerModel);
        return _resultCountSpinner;
    }


    /**
     * Creates the panel for the average number of PM.
     * @return The panel for the average number of PM
     */
    private JPanel _createAveragePMPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(new TitledBorder(null, L10n.getString("random_result_generator_dialog.random_PM"), TitledBorder.LEADING, TitledBorder.CENTER));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.total_PM")));
        panel.add(_createAverageNbPMSpinner());
        return panel;
    }

    /**
     * Creates the spinner for the average number of PM for the result.
     * @return The spinner for the average number of PM for the result.
     */
    private JSpinner _createAverageNbPMSpinner() {
        // Zero means no random PM is requested.
        final SpinnerModel spinnerModel = new SpinnerNumberModel(0, 0, 99, 1);
        _pmCountSpinner = new JSpinner(spinnerModel);
        return _pmCountSpinner;
    }

    /**
     * Create the panel for the PM list.
     * @return The panel for the PM list.
     */
    private JPanel _createPMPanel() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(null, L10n.getString("random_result_generator_dialog.custom_PM"), TitledBorder.LEADING, TitledBorder.CENTER));

        panel.add(_createControlPanel());
        panel.add(_createPMList());

        return panel;
    }


    /**
     * Creates a panel that holds button to control the PM list, i.e: add, delete, etc.
     * @return The control panel
     */
    private JPanel _createControlPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(_createAddMultiplePMBalisesButton());
        panel.add(_createDeletePMButton());
        return panel;
    }

    /**
     * Creates a button that opens a dialog to select multiple balises to add to the list of custom PM.
     * @return The button that open the multiple balise editor.
     */
    private JButton _createAddMultiplePMBalisesButton() {
        final JButton button = new GIconButton("add-24.png");          //$NON-NLS-1$
        button.setToolTipText(L10n.getString("random_result_generator_dialog.add.tooltip"));
        button.addActionListener(event -> {
            final MultipleBaliseEditor editor = new MultipleBaliseEditor(this, codes -> {
                // Each code is checked on its own, so a duplicate does not stop the others from
                // being added. The list therefore never holds the same code twice. A duplicate's
                // error stays shown after the later codes.
                _errorLabel.setText("");
                for (final int code : codes) {
                    // Check if balise is already added/mandatory in this list.
                    if (_pmListModel.contains(code)) { //Test if val already in list
                        _errorLabel.setText(L10n.getString("random_result_generator_dialog.error1"));
                    } else {
                        _pmListModel.addElement(code);
                        _updateButtonState();
                    }
                }
                // Scrolls to the newest entry. With an empty list the index is -1, which JList
                // ignores.
                _pmList.ensureIndexIsVisible(_pmList.getModel().getSize() - 1);
            });

            // A null reference centers the editor on the screen.
            editor.setLocationRelativeTo(null);
            editor.setVisible(true);
        });

        return button;
    }

    /**
     * Creates a button to delete the selected PM.
     * @return The delete PM button.
     */
    private JButton _createDeletePMButton() {
        _deleteBaliseButton = new GIconButton("delete-24.png");     //$NON-NLS-1$
        _deleteBaliseButton.setToolTipText(L10n.getString("random_result_generator_dialog.delete.tooltip"));
        _deleteBaliseButton.addActionListener(event -> {
            // Single selection mode means at most one entry is removed. removeElement drops the
            // first match, which is the only one since the list has no duplicates.
            if (_pmList.getSelectedIndex() != -1) {
                _pmListModel.removeElement(_pmList.getSelectedValue());
            }

            _pmList.repaint();

            // The selected entry is gone, so the button state is re-evaluated.
            _updateButtonState();
        });
        return _deleteBaliseButton;
    }

    /**
     * Update a button state.
     */
    private void _updateButtonState() {
        // Delete is enabled only while a PM entry is selected.
        _deleteBaliseButton.setEnabled(_pmList.getSelectedIndex() > -1);
    }

    /**
     * Create the gap panel, with gap duration, etc.
     * @return The gap panel, with gap time, etc.
     */
    private JPanel _createGapPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.gap")));
        panel.add(_createGapMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createGapSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    /**
     * Creates the spinner for the gap time, in minutes.
     * @return The spinner for the gap time, in minutes.
     */
    private JSpinner _createGapMinuteSpinner() {
        // Starts from the last value chosen in any dialog. The 0–59 range keeps the gap at most 59
        // min 59 s, and "00" shows two digits.
        final SpinnerModel spinnerModel = new SpinnerNumberModel(_gapMinutes, 0, 59, 1);
        _gapMinuteSpinner = new JSpinner(spinnerModel);
        _gapMinuteSpinner.setEditor(new JSpinner.NumberEditor(_gapMinuteSpinner, "00"));
        // Written back to the static field so the next dialog reopens with this value. The cast
        // holds because the model was built from int values.
        _gapMinuteSpinner.addChangeListener(event -> _gapMinutes = (Integer) ((JSpinner) event.getSource()).getValue());
        return _gapMinuteSpinner;
    }

    /**
     * Creates the spinner for the gap time, in seconds.
     * @return The spinner for the gap time, in seconds.
     */
    private JSpinner _createGapSecondSpinner() {
        final SpinnerModel spinnerModel = new SpinnerNumberModel(_gapSeconds, 0, 59, 1);
        _gapSecondSpinner = new JSpinner(spinnerModel);
        _gapSecondSpinner.setEditor(new JSpinner.NumberEditor(_gapSecondSpinner, "00"));
        _gapSecondSpinner.addChangeListener(event -> _gapSeconds = (Integer) ((JSpinner) event.getSource()).getValue());
        return _gapSecondSpinner;
    }

    /**
     * Creates the PM list for the selection of the custom PM.
     * @return The scroll pane holding the list.
     */
    private JScrollPane _createPMList() {
        _pmList = new JList<>();
        _pmList.setModel(_pmListModel);
        // Single selection is what lets the delete button act on exactly one entry.
        _pmList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Keeps the delete button in sync with the selection.
        _pmList.addListSelectionListener(event -> _updateButtonState());

        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(_pmList);
        scrollPane.setPreferredSize(new Dimension(100, 100));

        return scrollPane;
    }

    /**
     * Create the start panel.
     * @return The start panel.
     */
    private JPanel _createStartPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(L10n.getString("random_result_generator_dialog.start")));
        panel.add(_createStartHourSpinner());
        panel.add(new JLabel(L10n.getString("hour_abbreviation")));
        panel.add(_createStartMinuteSpinner());
        panel.add(new JLabel(L10n.getString("minute_abbreviation")));
        panel.add(_createStartSecondSpinner());
        panel.add(new JLabel(L10n.getString("second_abbreviation")));
        return panel;
    }

    /**
     * Creates the spinner for the start time, in hours.
     * @return The spinner for the start time, in hours
     */
    private JSpinner _createStartHourSpinner() {
        // Hours range from 0 to 23, so the start time stays within one day.
        final SpinnerModel spinnerModel = new SpinnerNumberModel(_startHours, 0, 23, 1);
        _startHourSpinner = new JSpinner(spinnerModel);
        _startHourSpinner.setEditor(new JSpinner.NumberEditor(_startHourSpinner, "00"));
        _startHourSpinner.addChangeListener(event -> _startHours = (Integer) ((JSpinner) event.getSource()).getValue());
        return _startHourSpinner;
    }

    /**
     * Creates the spinner for the start time, in minutes.
     * @return The spinner for the start time, in minutes.
     */
    private JSpinner _createStartMinuteSpinner() {
        final SpinnerModel spinnerModel = new SpinnerNumberModel(_startMinutes, 0, 59, 1);
        _startMinuteSpinner = new JSpinner(spinnerModel);
        _startMinuteSpinner.setEditor(new JSpinner.NumberEditor(_startMinuteSpinner, "00"));
        _startMinuteSpinner.addChangeListener(event -> _startMinutes = (Integer) ((JSpinner) event.getSource()).getValue());
        return _startMinuteSpinner;
    }

    /**
     * Creates the spinner for the start time, in seconds.
     * @return The spinner for the start time, in seconds.
     */
    private JSpinner _createStartSecondSpinner() {
        final SpinnerModel spinnerModel = new SpinnerNumberModel(_startSeconds, 0, 59, 1);
        _startSecondSpinner = new JSpinner(spinnerModel);
        _startSecondSpinner.setEditor(new JSpinner.NumberEditor(_startSecondSpinner, "00"));
        _startSecondSpinner.addChangeListener(event -> _startSeconds = (Integer) ((JSpinner) event.getSource()).getValue());
        return _startSecondSpinner;
    }

    /**
     * Creates the button panel with the OK and the Cancel buttons.
     * @return The button panel.
     */
    private JPanel _getButtonPanel() {
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(_createValidateButton());
        buttonPanel.add(_createCancelButton());
        return buttonPanel;
    }

    /**
     * Create the validate button, which generates the results chosen.
     * @return The validate button.
     */
    private JButton _createValidateButton() {
        final JButton validateButton = new JButton(L10n.getString("random_result_generator_dialog.validate"));

        validateButton.addActionListener(event -> {
            // Results are generated before the dialog closes. Validation always closes the dialog,
            // and errors are not shown here.
            _generateRandomResults();

            dispose();
        });

        return validateButton;
    }

    /**
     * Reads every spinner and passes the values to the presenter. Start and gap are both Dates
     * built from new Date(0) with only their time fields set. For example, a gap of 1 min 30 s is
     * new Date(0) with minutes 1 and seconds 30.
     */
    private void _generateRandomResults() {
        // Get attributes for result generation.
        Date startTime = DateTimeUtils.setHoursToDate(new Date(0), (int) _startHourSpinner.getValue());
        startTime = DateTimeUtils.setMinutesToDate(startTime, (int) _startMinuteSpinner.getValue());
        startTime = DateTimeUtils.setSecondsToDate(startTime, (int) _startSecondSpinner.getValue());

        Date timeGapBetweenBalises = DateTimeUtils.setMinutesToDate(new Date(0), (int) _gapMinuteSpinner.getValue());
        timeGapBetweenBalises = DateTimeUtils.setSecondsToDate(timeGapBetweenBalises, (int) _gapSecondSpinner.getValue());

        final int totalEquipesToGenerate = (int) _resultCountSpinner.getValue();
        final int totalRandomPmToGenerate = (int) _pmCountSpinner.getValue();
        // Building a set drops the list order; the presenter receives an unordered collection of
        // codes.
        final Set<Integer> codesToBeSetAsPm = new HashSet<>();

        for (int i = 0; i < _pmListModel.getSize(); i++) {
            codesToBeSetAsPm.add(_pmListModel.getElementAt(i));
        }


        // The presenter does nothing when no parcours is selected.
        _presenter.generateRandomResults(totalEquipesToGenerate, totalRandomPmToGenerate, codesToBeSetAsPm, startTime, timeGapBetweenBalises);
    }

    /**
     * Creates the cancel button, which closes the dialog without saving.
     * @return The cancel button.
     */
    private JButton _createCancelButton() {
        final JButton cancelButton = new JButton(L10n.getString("cancel"));

        cancelButton.addActionListener(event -> dispose());

        setCancelButton(cancelButton);

        return cancelButton;
    }
}
