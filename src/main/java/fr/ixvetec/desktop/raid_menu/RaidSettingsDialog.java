/*
 * Dialog for editing a raid's name, its categories and the printed page header and footer, working
 * on copies until the user validates. The constructor builds the widgets, loads the presenter's
 * values into them and then attaches undo support. Text edits, category additions and deletions
 * all enable the validate button. Validating writes the trimmed texts and the edited category
 * vector back to the presenter, runs the update callback, marks the presenter modified and closes.
 * Cancelling just disposes, so the presenter keeps its original values.
 */
package fr.ixvetec.desktop.raid_menu;

import fr.ixvetec.L10n;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.categorie.CategorieVector;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.IButtonState;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.GIconButton;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.desktop.undo.UndoRedoManager;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;

@ExcludeFromJacocoGeneratedReport
public final class RaidSettingsDialog extends GDialog implements IButtonState
{
	// data
	private final transient RaidMenuPresenter _presenter;
	/**
	 * Working copy of the presenter's categories: filled with copies in _initializeData, edited by
	 * the add and delete buttons, and handed to the presenter only on validate.
	 */
	private final transient CategorieVector _categories = new CategorieVector();
	/**
	 * Run after validation has pushed the new values into the presenter, so the caller can refresh
	 * its view.
	 */
	private final transient Runnable _updateCallback;

	// components
	private JTextField _headerTextField;
	private JTextField _footerTextField;
	private JTable _categorieTable;
	private JTextField _raidNameTextField;
	private JButton _deleteButton;
	private JButton _validateButton;



	//======================================================================
	//= Ctor
	//======================================================================
	RaidSettingsDialog(final DesktopView parent, final RaidMenuPresenter presenter, final Runnable updateCallback)
	{
		super(parent);

		_presenter = presenter;
		_updateCallback = updateCallback;

		// Order matters: the widgets must exist before _initializeData fills them, and undo
		// listeners are attached last so the initial setText calls are not recorded as undoable
		// edits.
		_initializeUI();
		_initializeData();
		_initializeUX();
	} // RaidSettingsDialog()



	/**
	 * Called by the text document listeners and after category changes; it only ever enables
	 * validate, so reverting an edit by hand leaves the button enabled.
	 */
	@Override
	public void updateButtonsState()
	{
		_validateButton.setEnabled(true);
	} // updateButtonsState()



	private void _initializeUI()
	{
		// Document modality blocks the parent window while the dialog is open.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setTitle(L10n.getString("raid_settings.title"));
		setLayout(new BorderLayout());

		add(_createRaidNamePanel(), BorderLayout.NORTH);
		add(_createCategoriesPanel(), BorderLayout.CENTER);
		add(_createButtonPanel(), BorderLayout.SOUTH);

		// The minimum size is set before pack so the packed size never falls below 500 by 400.
		setMinimumSize(new Dimension(500, 400));
		pack();
	} // _initializeUI()



	private void _initializeData()
	{
		// Caret is moved to 0 after each setText so a long value shows its beginning rather than
		// its end.
		_raidNameTextField.setText(_presenter.getRaidName());
		_raidNameTextField.setCaretPosition(0);

		final CategorieVector categories = _presenter.getCategories();
		for (final Categorie categorie : categories)
		{
			// Each category is copied, so editing the working vector never alters the presenter's
			// own objects before validation.
			_categories.add(new Categorie(categorie));
		}
		_categorieTable.setModel(_createCategorieTableModel(_categories));

		_headerTextField.setText(_presenter.getPageHeader());
		_headerTextField.setCaretPosition(0);
		_footerTextField.setText(_presenter.getPageFooter());
		_footerTextField.setCaretPosition(0);

		// The setText calls above fired the document listeners and enabled validate, so it is
		// disabled again here: the dialog opens with nothing to validate.
		_validateButton.setEnabled(false);
	} // _initializeData()



	private void _initializeUX()
	{
		// A single manager is shared by the three text fields, attached to the root pane.
		final UndoRedoManager undoRedoManager = new UndoRedoManager(this.rootPane);
		_raidNameTextField.getDocument().addUndoableEditListener(undoRedoManager);
		_headerTextField.getDocument().addUndoableEditListener(undoRedoManager);
		_footerTextField.getDocument().addUndoableEditListener(undoRedoManager);
	} // _initializeUX()



	private void _updateCategoriesTable()
	{
		// Delete is enabled only while at least one row is selected; this runs on mouse clicks in
		// the table and after each add or delete.
		_deleteButton.setEnabled(_categorieTable.getSelectedRowCount() > 0);
	} // _updateCategoriesTable()



	//----------------------------------------------------------------------
	// Categories Panel
	//----------------------------------------------------------------------
	private JPanel _createCategoriesPanel()
	{
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));

		panel.add(_createRaidCategoriesPanel(), BorderLayout.CENTER);
		panel.add(_createPrintPanel(), BorderLayout.SOUTH);

		return panel;
	} // _createCategoriesPanel()



	//----------------------------------------------------------------------
	// Raid Name Panel
	//----------------------------------------------------------------------
	private JPanel _createRaidNamePanel()
	{
		final JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));

		panel.add(new JLabel(L10n.getString("raid_settings.name")), BorderLayout.WEST);
		_raidNameTextField = new JTextField();
		_raidNameTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(final DocumentEvent documentEvent) { /* Do nothing */ }
			@Override
			public void removeUpdate(final DocumentEvent documentEvent) { updateButtonsState(); }
			@Override
			public void insertUpdate(final DocumentEvent documentEvent) { updateButtonsState(); }
		});
		panel.add(_raidNameTextField, BorderLayout.CENTER);

		return panel;
	} // _createRaidNamePanel()



	//----------------------------------------------------------------------
	// Categories Panel
	//----------------------------------------------------------------------
	private JPanel _createRaidCategoriesPanel()
	{
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(null, L10n.getString("raid_settings.categorie.title"), TitledBorder.LEADING, TitledBorder.TOP));

		panel.add(_createCategorieButtonPanel(), BorderLayout.NORTH);
		panel.add(_createCategorieList(), BorderLayout.CENTER);

		return panel;
	} // _createRaidCategoriesPanel()



	private JPanel _createCategorieButtonPanel()
	{
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		panel.add(_createAddCategorieButton());
		panel.add(_createRemoveCategorieButton());

		return panel;
	} // _createCategorieButtonPanel()



	private JScrollPane _createCategorieList()
	{
		_categorieTable = new JTable();
		_categorieTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_categorieTable.setSize(new Dimension(292, 120));
		// Selection is tracked through mouse clicks, so the delete button state follows clicks
		// rather than every selection change.
		_categorieTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent mouseEvent) { _updateCategoriesTable(); }
		});
		// Column reordering is disabled so the view's columns stay in model order.
		_categorieTable.getTableHeader().setReorderingAllowed(false);
		// Stops a cell edit when the table loses focus, so clicking another button commits the
		// edit instead of leaving it pending.
		_categorieTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		// make a scrollable view
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(295, 125));
		scrollPane.setViewportView(_categorieTable);

		return scrollPane;
	} // _createCategorieList()



	private JButton _createAddCategorieButton()
	{
		final JButton button = new GIconButton("add-24.png");
		button.setToolTipText(L10n.getString("raid_settings.categorie.add"));
		button.addActionListener(event -> {
			// open the editor on a new empty categorie
			final CategorieEditorDialog editor = new CategorieEditorDialog(this, new Categorie(), _categories, c-> {
				_categorieTable.setModel(_createCategorieTableModel(c));
				// The new category is expected as the last row, so it is selected, scrolled into
				// view and focused; with three rows, lastRow is 2.
				final int lastRow = _categorieTable.getRowCount() - 1;
				_categorieTable.setRowSelectionInterval(lastRow, lastRow);
				_categorieTable.scrollRectToVisible(_categorieTable.getCellRect(lastRow, 0, true));
				_categorieTable.requestFocusInWindow();
				// The fresh selection makes delete available, and the change enables validate.
				_updateCategoriesTable();
				updateButtonsState();
			});
			editor.setLocationRelativeTo(this);
			editor.setVisible(true);
		});

		return button;
	} // _createAddCategorieButton()



	@NotNull
	private CategorieTableModel _createCategorieTableModel(final CategorieVector categories) { return new CategorieTableModel(categories, this); }



	private JButton _createRemoveCategorieButton()
	{
		_deleteButton = new GIconButton("delete-24.png");
		_deleteButton.setEnabled(false);
		_deleteButton.setToolTipText(L10n.getString("raid_settings.categorie.delete"));
		_deleteButton.addActionListener(event -> {
			// remove all the selected rows
			final int[] selectedRows = _categorieTable.getSelectedRows();
			// Walking from the highest selected index down means a removal only shifts rows after
			// it, so the lower indices still in selectedRows name the rows the user picked; with
			// rows 1 and 3 selected, row 3 goes first and row 1 is untouched.
			for (int i = selectedRows.length-1; i >= 0; --i)
			{
				// Column 1 holds the short name, used to find the category in the working vector.
				final String categorieShortName = (String)_categorieTable.getModel().getValueAt(selectedRows[i], 1);
				final Categorie categorie = _categories.getCategorieFromShortName(categorieShortName);
				assert categorie != null;
				// A category still used by an equipe in the current raid is kept and reported, and
				// the loop goes on with the other selected rows.
				if (_presenter._desktopPresenter.getRaid().isCategoryUsedByEquipe(categorie))
				{
					DesktopView.beep();
					MessagePane.showErrorMessageDialog(rootPane, L10n.getString("raid_settings.categorie.delete.error", categorie.getLongName()));
				}
				else
				{
					_categories.remove(categorie);
					// The model is rebuilt after each removal; selectedRows was captured before
					// the loop, so replacing the model does not change which indices remain to be
					// processed.
					_categorieTable.setModel(_createCategorieTableModel(_categories));
				}
			}
			updateButtonsState();
			// Refreshes delete from the table's current selection, which may have been cleared by
			// the model rebuilds.
			_updateCategoriesTable();
		});

		return _deleteButton;
	} // _createRemoveCategorieButton()



	//----------------------------------------------------------------------
	// Print Panel
	//----------------------------------------------------------------------
	private JPanel _createPrintPanel()
	{
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new TitledBorder(null, L10n.getString("raid_settings.print.title"), TitledBorder.LEADING, TitledBorder.TOP));

		final GridBagConstraints c11 = new GridBagConstraints();
		c11.gridy = 0;
		c11.gridx = 0;
		// Labels sit in column 0, aligned to the trailing edge with no extra weight, while the
		// fields in column 1 take the weight.
		c11.anchor = GridBagConstraints.LINE_END;
		c11.weightx = 0d;
		c11.ipadx = 10;
		panel.add(new JLabel(L10n.getString("raid_settings.print.header")), c11);

		final GridBagConstraints c12 = new GridBagConstraints();
		c12.gridy = 0;
		c12.gridx = 1;
		c12.anchor = GridBagConstraints.LINE_START;
		// Weight 1 with horizontal fill lets the field absorb all extra width when the dialog is
		// resized.
		c12.weightx = 1d;
		c12.gridwidth = 3;
		c12.fill = GridBagConstraints.HORIZONTAL;
		panel.add(_createHeaderTextField(), c12);

		final GridBagConstraints c21 = new GridBagConstraints();
		c21.gridy = 1;
		c21.gridx = 0;
		c21.anchor = GridBagConstraints.LINE_END;
		c21.weightx = 0d;
		c21.ipadx = 10;
		panel.add(new JLabel(L10n.getString("raid_settings.print.footer")), c21);

		final GridBagConstraints c22 = new GridBagConstraints();
		c22.gridy = 1;
		c22.gridx = 1;
		c22.anchor = GridBagConstraints.LINE_START;
		c22.weightx = 1d;
		c22.gridwidth = 3;
		c22.fill = GridBagConstraints.HORIZONTAL;
		panel.add(_createFooterTextField(), c22);

		return panel;
	} // _createPrintPanel()



	private JTextField _createHeaderTextField()
	{
		_headerTextField = new JTextField();
		_headerTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(final DocumentEvent documentEvent) { /* Do nothing */ }
			@Override
			public void removeUpdate(final DocumentEvent documentEvent) { updateButtonsState(); }
			@Override
			public void insertUpdate(final DocumentEvent documentEvent) { updateButtonsState(); }
		});
		return _headerTextField;
	} // _createHeaderTextField()



	private JTextField _createFooterTextField()
	{
		_footerTextField = new JTextField();
		_footerTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(final DocumentEvent documentEvent) { /* Do nothing */ }
			@Override
			public void removeUpdate(final DocumentEvent documentEvent) { updateButtonsState(); }
			@Override
			public void insertUpdate(final DocumentEvent documentEvent) { updateButtonsState(); }
		});
		return _footerTextField;
	} // _createFooterTextField()



	//----------------------------------------------------------------------
	// Bottom Panel
	//----------------------------------------------------------------------
	private JPanel _createButtonPanel()
	{
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 50, 5));

		panel.add(_createValidateButton());
		panel.add(_createCancelButton());

		return panel;
	} // _createButtonPanel()



	private JButton _createValidateButton()
	{
		_validateButton = new JButton(L10n.getString("validate"));
		_validateButton.addActionListener(event -> {
			// update presenter info
			_presenter.setRaidName(_raidNameTextField.getText().trim());
			_presenter.setPageHeader(_headerTextField.getText().trim());
			_presenter.setPageFooter(_footerTextField.getText().trim());
			// The working vector itself is handed over; the dialog is disposed right after and
			// does not touch it again.
			_presenter.setCategories(_categories);

			// update the view
			_updateCallback.run();

			// validate the operation
			_presenter.setModified(true);
			dispose();
		});
		// Registered as the dialog's default button.
		setDefaultButton(_validateButton);

		return _validateButton;
	} // _createValidateButton()



	private JButton _createCancelButton()
	{
		final JButton button = new JButton(L10n.getString("cancel"));
		// Cancel only closes the dialog: nothing was written to the presenter, so every edit is
		// discarded.
		button.addActionListener(event -> dispose());
		setCancelButton(button);

		return button;
	} // _createCancelButton()
} // RaidSettingsDialog
