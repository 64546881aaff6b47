/*
 * Builds the vertical toolbar of file and raid buttons and provides methods that swap their icons
 * and tooltips to show saving and backup states. Each button passes its click to a
 * ToolbarPresenter created in the constructor with this view, and that presenter and its backup
 * worker call back into the view. update() enables the summary and penalty buttons from the
 * current raid's contents. The backup frequency is stored here: the frequency dialog sets it and
 * the presenter reads it on each backup round.
 */
package fr.ixvetec.desktop.file_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Menu de gestion des fichiers GeRaid
 */
@ExcludeFromJacocoGeneratedReport
public final class ToolbarView extends JPanel implements StatefulComponent {
    /**
     * Assigned before _initializeUI() builds the buttons whose listeners use it.
     */
    private final transient ToolbarPresenter _presenter;
    /**
     * These buttons are kept as fields, unlike the new and open buttons, because later calls
     * change their icons or enabled state.
     */
    private JButton _saveButton;
    private JButton _backupButton;
    /**
     * Replaced only by a positive value from chooseFrequencyDialog().
     */
    private int _backupFrequencyInMn = 1;   // 1 minute by default
    private JButton _startBackupButton;
    private JButton _summaryButton;
    private JButton _penaltyButton;

    public ToolbarView(DesktopPresenter desktopPresenter) {
        _presenter = new ToolbarPresenter(this, desktopPresenter);
        _initializeUI();
    }


    /**
     * Override the default view on the save button (green v)
     */
    public void setSavingOkState() {
        _saveButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/success-32.png")));
    }

    /**
     * Override the default view on the save button (blue floppy)
     */
    public void setSavingNormalState() {
        _saveButton.setIcon(new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/save-32.png")));
    }

    /**
     * Update the view of the button according to the raid
     */
    @Override
    public void update(DesktopPresenter presenter) {
        // Update the state of the summary buttons if the raid contains or not circuits.
        _summaryButton.setEnabled(presenter.getRaid().getParcoursVector().isNotEmpty());

        // Update the state of the penalty button if the race has teams, and therefore potentially circuits to define.
        _penaltyButton.setEnabled(!presenter.getRaid().getEquipeVector().isEmpty());
    }

    /**
     * Override the default view on the backup button (green v)
     */
    public void setBackupOkState() {
        // Set after each successful automatic backup round; the presenter restores the normal icon
        // one second later.
        _backupButton.setIcon(new ImageIcon(DesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/success-32.png")));
    }

    /**
     * Override the default view on the backup button (blue icon)
     */
    public void setBackupNormalState() {
        _backupButton.setIcon(new ImageIcon(DesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/backup-32.png")));
    }

    /**
     * Override the default view on the backup button (red !)
     */
    void setBackupNotOkState() {
        // Shown when the backup folder is missing at the start of an automatic backup round.
        _backupButton.setIcon(new ImageIcon(DesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/error-32.png")));
    }

    /**
     * @return the current frequency of backups
     */
    int getBackupFrequencyInMn() {
        return _backupFrequencyInMn;
    }


    /**
     * Show the stop icon and tooltip on the automatic backup button
     */
    void startBackupButton() {
        // Called once the backup worker has started, so the next click on this button stops it.
        _startBackupButton.setIcon(new ImageIcon(DesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/stop-backup-32.png")));
        _startBackupButton.setToolTipText(L10n.getString("file_panel.backup.stop"));
    }

    /**
     * Show the start icon and tooltip on the automatic backup button
     */
    void stopBackupButton() {
        // Called after the worker is stopped; this tooltip differs from the one set when the
        // button is created.
        _startBackupButton.setIcon(new ImageIcon(DesktopView.class.getClassLoader().getResource("fr/ixvetec/icon/start-backup-32.png")));
        _startBackupButton.setToolTipText(L10n.getString("file_panel.backup.start"));
    }

    /**
     * @return true if the user clicks on ok
     */
    boolean chooseFrequencyDialog() {
        // The dialog opens with the current frequency preset, and its parent is the frame that
        // holds this view's root pane.
        FrequencyDialog frequencyDialog = new FrequencyDialog((JFrame) getRootPane().getParent(), _backupFrequencyInMn);
        int frequency = frequencyDialog.showDialog();
        // Only a positive result is kept and starts backups: 10 sets the frequency to 10 minutes
        // and returns true, while 0 or less keeps the old value and returns false.
        if (frequency > 0) {
            _backupFrequencyInMn = frequency;
            return true;
        }
        return false;
    }

    private void _initializeUI() {
        // Inner padding of 10 pixels on top and 5 on the other sides, placed inside a one-pixel
        // light gray line by the compound border below.
        Border compound = BorderFactory.createEmptyBorder(10, 5, 5, 5);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        Border line = new LineBorder(Color.LIGHT_GRAY, 1, false);
        panel.setBorder(BorderFactory.createCompoundBorder(line, compound));
        // Buttons are stacked top to bottom in this order, with 5-pixel struts between them.
        panel.add(_createNewFileButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(_createOpenFileButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(_createSaveFileButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(_createBackupButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(_createStartBackupButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(_createGeneralSettingsButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(_createSummaryButton());
        panel.add(Box.createVerticalStrut(5));
        panel.add(_createPenaliteEditorButton());
        // The bordered column is nested inside this panel rather than being the panel itself.
        add(panel);
    }

    private JButton _createNewFileButton() {
        JButton button = new GIconButton("new-32.png", 32);
        button.setToolTipText(L10n.getString("file_panel.new"));
        button.addActionListener((ActionEvent e) -> _presenter.createNewRaidFile());
        return button;
    }

    private JButton _createOpenFileButton() {
        JButton button = new GIconButton("open-32.png", 32);
        button.setToolTipText(L10n.getString("file_panel.open"));
        button.addActionListener((ActionEvent e) -> _presenter.openRaidFile());
        return button;
    }

    private JButton _createSaveFileButton() {
        _saveButton = new GIconButton("save-32.png", 32);
        _saveButton.setToolTipText(L10n.getString("file_panel.save"));
        _saveButton.addActionListener((ActionEvent e) -> _presenter.saveCurrentRaid());
        return _saveButton;
    }

    private JButton _createBackupButton() {
        _backupButton = new GIconButton("backup-32.png", 32);
        _backupButton.setToolTipText(L10n.getString("file_panel.backup"));
        // Runs a one-off backup of the current raid, separate from the automatic backup that the
        // next button toggles.
        _backupButton.addActionListener((ActionEvent e) -> _presenter.backupCurrentRaid());
        return _backupButton;
    }

    private JButton _createStartBackupButton() {
        _startBackupButton = new GIconButton("start-backup-32.png", 32);
        _startBackupButton.setToolTipText(L10n.getString("file_panel.backup.tooltip"));
        // Each click starts or stops automatic backup, depending on whether the presenter holds a
        // worker.
        _startBackupButton.addActionListener(action -> _presenter.startOrStopBackup());
        return _startBackupButton;
    }

    private Component _createGeneralSettingsButton() {
        JButton button = new GIconButton("settings-32.png", 32);
        button.setToolTipText(L10n.getString("file_panel.general-settings.tooltip"));
        button.addActionListener(e -> _presenter.configureGlobalSettings());
        return button;
    }

    private Component _createSummaryButton() {
        // Starts enabled; update() disables it while the raid has no circuits.
        _summaryButton = new GIconButton("summary-32.png", 32);
        _summaryButton.setToolTipText(L10n.getString("file_panel.raid_summary.tooltip"));
        _summaryButton.addActionListener(e -> _presenter.displayRaidSummary());
        return _summaryButton;
    }

    private Component _createPenaliteEditorButton() {
        // Enabled by update() only when the raid has at least one team.
        _penaltyButton = new GIconButton("penalty-32.png", 32);
        _penaltyButton.setToolTipText(L10n.getString("file_panel.penalite_editor.tooltip"));
        _penaltyButton.addActionListener(e -> _presenter.managePenalties());
        return _penaltyButton;
    }
}
