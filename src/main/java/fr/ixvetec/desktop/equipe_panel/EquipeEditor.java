/*
 * Edits one equipe, new or existing. The constructor copies the equipe's fields, its categorie,
 * the parcours's variantes, its puce ids and its equipier names into the widgets, then lays them
 * out. On confirmation saveEquipe checks name and dossard, parses the two text areas into new puce
 * and equipier collections and hands everything to the presenter's createEquipe or modifyEquipe. A
 * refusal, from these checks or an IllegalArgumentException from the presenter, keeps the dialog
 * open with a beep and an error message; success passes the equipe to the callback and closes.
 */
package fr.ixvetec.desktop.equipe_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.equipe.Equipe;
import fr.ixvetec.core.equipe.Equipier;
import fr.ixvetec.core.equipe.EquipierVector;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.core.parcours.Variante;
import fr.ixvetec.core.puce.Puce;
import fr.ixvetec.core.puce.PuceVector;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.GComboBox;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.desktop.swing_ext.MessagePane;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

@ExcludeFromJacocoGeneratedReport
public final class EquipeEditor extends GDialog {

    private static final long serialVersionUID = 1L;

    private final transient DesktopPresenter _desktopPresenter;
    /**
     * The editor never calls the equipe's setters itself; any change goes through the presenter.
     */
    private final transient Equipe _equipe;
    private final transient Parcours _parcours;
    private final transient Consumer<Equipe> _callback;
    /**
     * Chooses createEquipe or modifyEquipe, the title, whether the puce check starts ticked and
     * whether the variante can change.
     */
    private final boolean _isNew;
    private final JTextField _nameField = new JTextField(20);
    private final JTextField _dossardField = new JTextField(8);
    private final JTextField _phoneField = new JTextField(12);
    private final JCheckBox _licensedBox = new JCheckBox(L10n.getString("equipe_editor.licensed"));
    private final JCheckBox _notClassifiedBox = new JCheckBox(L10n.getString("equipe_editor.not_classified"));
    private final JCheckBox _absentBox = new JCheckBox(L10n.getString("equipe_editor.absent"));
    private final JCheckBox _checkPucesBox = new JCheckBox(L10n.getString("equipe_editor.check_puces"));
    private final GComboBox<Categorie> _categorieCombo = new GComboBox<>();
    private final GComboBox<Variante> _varianteCombo = new GComboBox<>();
    private final JTextArea _puceArea = new JTextArea(6, 14);
    private final JTextArea _equipierArea = new JTextArea(6, 20);

    public EquipeEditor(final DesktopView desktopView, final DesktopPresenter desktopPresenter, final Equipe equipe,
                        final Parcours parcours, final Variante variante, final Consumer<Equipe> callback,
                        final boolean isNew) {
        super(desktopView);
        _desktopPresenter = desktopPresenter;
        _equipe = equipe;
        _parcours = parcours;
        _callback = callback;
        _isNew = isNew;
        setTitle(isNew ? L10n.getString("equipe_editor.title.new", parcours)
                       : L10n.getString("equipe_editor.title.edit", equipe));
        _nameField.setText(equipe.getName());
        _dossardField.setText(equipe.getDossard());
        _phoneField.setText(equipe.getPhone());
        _licensedBox.setSelected(equipe.isLicensed());
        _notClassifiedBox.setSelected(equipe.isNotClassified());
        _absentBox.setSelected(equipe.isAbsent());
        // Imported equipes may hold ids of no known card.
        _checkPucesBox.setSelected(isNew);
        desktopPresenter.getRaid().getCategorieVector().forEach(_categorieCombo::addItem);
        if (equipe.getCategorie() != null) {
            // Selects the raid's categorie with the same short name, not the equipe's own object,
            // so the combo is given one of its own items.
            _categorieCombo.setSelectedItem(desktopPresenter.getRaid().getCategorieVector()
                    .getCategorieFromShortName(equipe.getCategorie().getShortName()));
        }
        parcours.getVarianteVector().forEach(_varianteCombo::addItem);
        if (variante != null) {
            _varianteCombo.setSelectedItem(variante);
        }
        // Moves belong to the displacement dialog.
        _varianteCombo.setEnabled(isNew);
        // One puce id per line, in the equipe's puce order.
        _puceArea.setText(String.join("\n", equipe.getPuceIds()));
        // Each name ends with a newline, giving one equipier per line.
        equipe.getEquipierVector().forEach(equipier -> _equipierArea.append(equipier.getName() + "\n"));
        _initializeUI();
    }

    private void _initializeUI() {
        final JPanel form = createForm("equipe_editor.name", _nameField, "equipe_editor.dossard", _dossardField,
                "equipe_editor.phone", _phoneField, "equipe_editor.categorie", _categorieCombo,
                "equipe_editor.variante", _varianteCombo);
        form.add(_licensedBox);
        form.add(_notClassifiedBox);
        form.add(_absentBox);
        form.add(_checkPucesBox);
        final JPanel content = new JPanel(new BorderLayout(5, 5));
        content.add(form, BorderLayout.NORTH);
        content.add(_createScrollPane("equipe_editor.puce_lines", _puceArea), BorderLayout.WEST);
        content.add(_createScrollPane("equipe_editor.equipier_lines", _equipierArea), BorderLayout.CENTER);
        // The confirm action runs saveEquipe; the dialog closes only on a null result.
        setContent(content, () -> {
            final String error = saveEquipe();
            if (error == null) {
                dispose();
            } else {
                DesktopView.beep();
                MessagePane.showErrorMessageDialog(this, error);
            }
        });
    }

    private static JScrollPane _createScrollPane(final String titleKey, final JTextArea area) {
        final JScrollPane scrollPane = new JScrollPane(area);
        scrollPane.setBorder(BorderFactory.createTitledBorder(L10n.getString(titleKey)));
        return scrollPane;
    }

    private static List<String> _lines(final JTextArea area) {
        // Splits on newlines, trims, drops blank lines and keeps the first of any duplicates:
        // "A1\n \nA1\nB2" gives [A1, B2].
        return Arrays.stream(area.getText().split("\n")).map(String::trim).filter(line -> !line.isEmpty())
                .distinct().toList();
    }

    // Null when saved, else the reason of the refusal.
    /*package*/
    String saveEquipe() {
        final String name = _nameField.getText().trim();
        final String dossard = _dossardField.getText().trim();
        // Name is checked before dossard, so when both are empty only the name error is reported.
        if (name.isEmpty()) {
            return L10n.getString("equipe_editor.empty_name");
        }
        if (dossard.isEmpty()) {
            return L10n.getString("equipe_editor.empty_dossard");
        }
        final PuceVector puces = new PuceVector();
        // Ids are passed as typed after trimming; any check of them is left to the presenter,
        // along with the check-puces flag.
        _lines(_puceArea).forEach(id -> puces.add(new Puce(id)));
        final EquipierVector equipiers = new EquipierVector();
        _lines(_equipierArea).forEach(equipierName -> equipiers.add(new Equipier(equipierName)));
        // Read even when editing, where the combo is disabled and shows the variante the editor
        // was opened with.
        final Variante variante = (Variante) _varianteCombo.getSelectedItem();
        final Categorie categorie = (Categorie) _categorieCombo.getSelectedItem();
        final String phone = _phoneField.getText().trim();
        try {
            // A new equipe is created without a parcours argument; a modification also passes the
            // parcours the editor was opened on.
            if (_isNew) {
                _desktopPresenter.createEquipe(_equipe, name, phone, dossard, _licensedBox.isSelected(), puces,
                        equipiers, categorie, variante, _notClassifiedBox.isSelected(), _absentBox.isSelected(),
                        _checkPucesBox.isSelected());
            } else {
                _desktopPresenter.modifyEquipe(_equipe, name, phone, dossard, _licensedBox.isSelected(), puces,
                        equipiers, categorie, _parcours, variante, _notClassifiedBox.isSelected(),
                        _absentBox.isSelected(), _checkPucesBox.isSelected());
            }
        } catch (final IllegalArgumentException e) {
            // The presenter's refusal message becomes the error shown to the user.
            return e.getMessage();
        }
        // Reached only once the presenter has accepted the creation or modification.
        _callback.accept(_equipe);
        return null;
    }
}
