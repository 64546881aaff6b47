/*
 * Two-code dialog whose title and field labels are read from the balise_replacement_dialog keys;
 * the callback gets both parsed codes.
 */
package fr.ixvetec.desktop.repair_menu;

import fr.ixvetec.desktop.DesktopView;
import fr.ixvetec.utils.ExcludeFromJacocoGeneratedReport;

import java.util.function.BiConsumer;

@ExcludeFromJacocoGeneratedReport
final class BaliseReplacementDialog extends TwoBaliseCodesDialog {

    BaliseReplacementDialog(final DesktopView desktopView, final BiConsumer<Integer, Integer> onValidate) {
        super(desktopView, onValidate, "balise_replacement_dialog");
    }
}
