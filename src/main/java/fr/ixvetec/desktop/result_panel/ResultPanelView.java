/*
 * Swing panel for the results tab. It builds a tabbed pane holding a single ClassificationView and
 * places an initially hidden info button in the tab strip's trailing area. Nearly every public
 * call is forwarded to the ClassificationView. The panel creates its own ResultPanelPresenter and
 * passes itself in, so presenter and view refer to each other. The combo boxes and epreuve list
 * come from the caller and are shared with the classification view.
 */
package fr.ixvetec.desktop.result_panel;

import fr.ixvetec.L10n;
import fr.ixvetec.core.categorie.Categorie;
import fr.ixvetec.core.epreuve.Epreuve;
import fr.ixvetec.core.etape.Etape;
import fr.ixvetec.core.parcours.Parcours;
import fr.ixvetec.desktop.DesktopPresenter;
import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.desktop.swing_ext.StatefulComponent;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

@ExcludeFromJacocoGeneratedReport
public final class ResultPanelView
        extends JPanel
        implements StatefulComponent
{
    private final DesktopView _desktopView;
    /**
     * Transient, so Java serialization of the panel leaves the presenter out.
     */
    private final transient ResultPanelPresenter _presenter;
    private final JComboBox<Categorie> _categoriesComboBox;
    private final JComboBox<Etape> _etapesComboBox;
    private final JComboBox<Parcours> _parcoursComboBox;
    private final JList<Epreuve> _epreuvesList;
    private final ClassificationView _classificationView;

    public ResultPanelView(DesktopView parent,
                           DesktopPresenter presenter,
                           JComboBox<Parcours> parcoursComboBox,
                           JList<Epreuve> epreuvesList,
                           JComboBox<Etape> etapesComboBox,
                           JComboBox<Categorie> categoriesComboBox)
    {
        super(new BorderLayout());
        _desktopView = parent;
        // Must be created before _initializeUI, because both the classification view and the info
        // button's listener use the presenter.
        _presenter = new ResultPanelPresenter(presenter, this);
        _parcoursComboBox = parcoursComboBox;
        _epreuvesList = epreuvesList;
        _etapesComboBox = etapesComboBox;
        _categoriesComboBox = categoriesComboBox;
        // The classification view is built last, once every component it receives has been stored.
        _classificationView = _initializeUI();
    }

    @Override
	public void update(DesktopPresenter presenter)
    {
        _classificationView.update(presenter);
    }

    public void refreshResultTable()
    {
        _classificationView.refreshResultTable();
    }

    public void cleanTable()
    {
        _classificationView.cleanTable();
    }

    public void fillCategorieComboBox()
    {
        _classificationView.fillCategoriesComboBox();
    }

    /**
     * Returns an int; the presenter widens it to long.
     */
    public int getPublishingFrequencyInS()
    {
        return _classificationView.getPublishingFrequencyInS();
    }

    public boolean isCumulativePenalites()
    {
        return _classificationView.isCumulativePenalitesCheckBoxSelected();
    }

    void setExportSuccess()
    {
        _classificationView.setExportSuccess();
    }

    void setExportFailure()
    {
        _classificationView.setExportFailure();
    }

    void setExportNormal()
    {
        _classificationView.setExportNormal();
    }

    boolean saveAndPublishResultsOfAllParcours()
    {
        return _classificationView.saveAndPublishResultsOfAllParcours();
    }

    private ClassificationView _initializeUI()
    {
        // A single button instance is passed to the classification view and also placed in the tab
        // strip.
        JButton equipeArrivalStateLabel = _createEquipeArrivalStateLabel();
        ClassificationView classificationView = new ClassificationView(_desktopView,
                                                                       equipeArrivalStateLabel,
                                                                       _presenter,
                                                                       _parcoursComboBox,
                                                                       _epreuvesList,
                                                                       _etapesComboBox,
                                                                       _categoriesComboBox);
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.addTab(L10n.getString("result_view.tab1.title1"), classificationView);
        // Left-aligned flow with a 5-pixel horizontal gap and no vertical gap, made transparent so
        // the tab strip background shows through.
        JPanel trailingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        trailingPanel.setOpaque(false);
        trailingPanel.add(equipeArrivalStateLabel);
        // Attaches the panel through a look-and-feel client property; a look and feel that ignores
        // this key does not display the panel.
        tabbedPane.putClientProperty("JTabbedPane.trailingComponent", trailingPanel);
        add(tabbedPane, BorderLayout.CENTER);
        return classificationView;
    }

    private JButton _createEquipeArrivalStateLabel()
    {
        // The icon is loaded from the classpath, so it must exist at that path when the panel is
        // built.
        ImageIcon icon = new ImageIcon(ResultPanelView.class.getClassLoader().getResource("fr/ixvetec/icon/info-24.png"));
        JButton courseStateButton = new JButton(null, icon);
        courseStateButton.setForeground(Color.WHITE);
        // Reads the current parcours and étape at click time; either may be null when nothing is
        // selected.
        courseStateButton.addActionListener(event -> _presenter.displayDialogWithListOfNotArrivedEquipes((Parcours) _parcoursComboBox.getSelectedItem(),
                                                                                                        (Etape) _etapesComboBox.getSelectedItem()));
        // Starts hidden, so nothing appears in the tab strip until its visibility is changed.
        courseStateButton.setVisible(false);
        return courseStateButton;
    }
}
