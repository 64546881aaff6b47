/*
 * Which ranking level is shown; printResults uses it to choose the parts of the print header.
 */
package fr.ixvetec.desktop.result_panel;

enum VisualizationType {
    PARCOURS, ETAPE, EPREUVE
}
