/*
 * Builds a document-modal about dialog with a logo, title and version lines, the creator and
 * developer name lists, a license text, and clickable labels that open web pages in the system
 * browser. The constructor sets the content pane, binds Escape to hide the dialog and then packs
 * it, so the window size follows the finished layout. Label texts come from L10n keys and the
 * names come from the constant arrays. A click on a link label opens its address through
 * java.awt.Desktop, and failures there are ignored.
 */
package fr.ixvetec.desktop.help_menu;

import fr.ixvetec.IxveTec;
import fr.ixvetec.L10n;
import fr.ixvetec.LookAndFeelTheme;
import fr.ixvetec.desktop.swing_ext.GDialog;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

/**
 * Main window of the about dialog
 */
@ExcludeFromJacocoGeneratedReport
final class AboutBox extends GDialog {
    /**
     * Opened when the news label in the title panel is clicked.
     */
    private static final String WEBSITE_NEWS_URL = "https://news.example/geraid/#news";
    /**
     * Opened when the forge label in the license panel is clicked.
     */
    private static final String FORGE_URL = "https://forge.example/ixvetec";
    /**
     * One list row per entry, shown in the first names list inside a white panel with a gray
     * border.
     */
    private static final String[] CREATOR_NAMES = {"Paul MARTIN (logiciel GeRaid)", "Luc BERNARD (API SPORTIdent)"};  // Nom et prénom
    /**
     * Shown in a scrolling list five rows tall, so any entry past the fifth needs scrolling.
     */
    private static final String[] DEVELOPER_NAMES = {"Alain DUBOIS", "Marc LEROY", "Pierre MOREAU", "Julien GIRARD", "Hugo ROUSSEL"}; // Nom et prénom


    public AboutBox(JFrame parent) {
        super(parent);
        _initializeUI();
        _addEscapeListener();
        // Packed last, once the content pane is in place, so the dialog takes its preferred size.
        pack();
    }

    private void _initializeUI() {
        // Blocks input to the parent frame's document while shown, and makes setVisible(true) wait
        // until the dialog is hidden.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setTitle(L10n.getString("help_menu.about.item"));
        setResizable(false);
        setContentPane(_createBackgroundPanel());
    }

    private JPanel _createBackgroundPanel() {
        // The logo column sits on the west side and all text goes in the center, 3 pixels apart.
        JPanel bigPanel = new JPanel(new BorderLayout(3, 0));

        // Add a border to the big panel that will contain all the widgets
        Border line = BorderFactory.createLineBorder(Color.black);
        // 20 pixels of padding inside the black line on every side.
        Border space = BorderFactory.createEmptyBorder(20, 20, 20, 20);
        Border compound = BorderFactory.createCompoundBorder(line, space);
        bigPanel.setBorder(compound);
        bigPanel.setLocation(new Point(0, 16));

        bigPanel.add(_createLogoPanel(), BorderLayout.WEST);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(_createTitlePanel(), BorderLayout.NORTH);
        panel.add(_createAuthorsPanel(), BorderLayout.CENTER);
        panel.add(_createLicensePanel(), BorderLayout.SOUTH);
        bigPanel.add(panel, BorderLayout.CENTER);
        return bigPanel;
    }

    private void _addEscapeListener() {
        // Escape only hides the dialog; each About click in the help menu builds a new AboutBox
        // anyway.
        ActionListener escListener = (ActionEvent e) -> setVisible(false);
        // Registered on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape works whichever
        // component has focus.
        getRootPane().registerKeyboardAction(escListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private JPanel _createLogoPanel() {
        JLabel label = new JLabel();
        // The icon path is resolved from the classpath root through the class loader.
        label.setIcon(new ImageIcon(getClass().getClassLoader().getResource("fr/ixvetec/icon/logo64.png")));

        // An accent color around the logo.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Opaque so the accent background is painted around the logo.
        panel.setOpaque(true);
        panel.setBackground(LookAndFeelTheme.ACCENT_COLOR);
        panel.add(label);
        return panel;
    }

    private JPanel _createAuthorsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        JLabel label1 = new JLabel(L10n.getString("about_view.text2"));
        // In a vertical BoxLayout each child's X alignment sets its horizontal placement, so this
        // setting moves the heading.
        label1.setAlignmentX(Component.RIGHT_ALIGNMENT);
        panel.add(label1);

        JList<String> creatorsList = new JList<>(CREATOR_NAMES);
        creatorsList.setSelectionModel(new DisabledItemSelectionModel());
        // A left-aligned flow layout keeps the list at its preferred width inside the white box.
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel1.setBorder(new LineBorder(Color.GRAY));
        panel1.setBackground(Color.WHITE);
        panel1.add(creatorsList);

        panel.add(panel1);
        JLabel label2 = new JLabel(L10n.getString("about_view.text3"));
        label2.setAlignmentX(Component.RIGHT_ALIGNMENT);
        panel.add(label2);

        JList<String> developersList = new JList<>(DEVELOPER_NAMES);
        developersList.setSelectionModel(new DisabledItemSelectionModel());
        // Five visible rows set the scroll pane's height, so a longer name array scrolls instead
        // of making the dialog taller.
        developersList.setVisibleRowCount(5);
        JScrollPane panel2 = new JScrollPane(developersList);
        panel.add(panel2);

        return panel;
    }

    private JLabel _createNewsLabel() {
        JLabel websiteUrlLabel = new JLabel(L10n.getString("about_view.news_url"));
        websiteUrlLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        websiteUrlLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                try {
                    // Any URI syntax or I/O failure is swallowed, so a failed click shows nothing.
                    Desktop.getDesktop().browse(new URI(WEBSITE_NEWS_URL));
                } catch (URISyntaxException | IOException ignored) {
                }
            }
        });
        return websiteUrlLabel;
    }

    private JPanel _createLicensePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // 10 pixels above and below separate the license block from the authors panel.
        panel.setBorder(new EmptyBorder(10, 0, 10, 0));
        panel.setOpaque(false);
        JLabel licenseLabel = new JLabel(L10n.getString("about_view.license"));
        licenseLabel.setHorizontalAlignment(SwingConstants.LEFT);
        panel.add(licenseLabel);

        JLabel forgeUrlLabel = new JLabel(L10n.getString("about_view.forge_url"));
        // The text is centered within its label, and the hand cursor marks it as clickable.
        forgeUrlLabel.setHorizontalAlignment(SwingConstants.CENTER);
        forgeUrlLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        forgeUrlLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                try {
                    Desktop.getDesktop().browse(new URI(FORGE_URL));
                } catch (URISyntaxException | IOException ignored) {
                }
            }
        });
        panel.add(forgeUrlLabel);
        return panel;
    }

    private JPanel _createTitlePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(0, 5, 0, 0));
        JLabel titleLabel1 = new JLabel(L10n.getString("about_view.title1"));
        panel.add(titleLabel1);

        JLabel titleLabel2 = new JLabel(L10n.getString("about_view.title2"));
        panel.add(titleLabel2);

        // The version from the launcher is inserted into the localized text as its argument.
        String version = L10n.getString("about_view.text1", IxveTec.SessionLauncher.getVersion());
        JLabel versionLabel = new JLabel(version);
        versionLabel.setForeground(LookAndFeelTheme.WARNING_COLOR);
        versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(versionLabel);

        // Version of the running Java runtime, read from the standard system property.
        String javaVersion = System.getProperty("java.version");
        JLabel javaVersionLabel = new JLabel(L10n.getString("about_view.java_version", javaVersion));
        javaVersionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(javaVersionLabel);

        JLabel newsLabel = _createNewsLabel();
        panel.add(newsLabel);
        // The 20-pixel bottom border spaces the title block from the authors panel below it.
        newsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        newsLabel.setBorder(new EmptyBorder(0, 0, 20, 0));
        return panel;
    }
}
