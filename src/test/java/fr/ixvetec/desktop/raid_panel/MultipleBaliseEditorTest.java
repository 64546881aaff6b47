/*
 * Tests MultipleBaliseEditor.parseCodes: spaces, commas and semicolons separate entries, 40-42
 * expands to 40, 41, 42, and a repeated 32 is kept once in first-seen order. Malformed text,
 * reversed ranges, 0, a negative code and 1-2000 are refused with IllegalArgumentException.
 */
package fr.ixvetec.desktop.raid_panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class MultipleBaliseEditorTest {

    @Test
    void codesAndRangesAreReadInOrderOnce() {
        assertEquals(List.of(31, 32, 40, 41, 42, 33), MultipleBaliseEditor.parseCodes(" 31,32 40-42;32 33 "));
    }

    @Test
    void wrongEntriesAreRefused() {
        for (final String text : List.of("", "31 x", "45-40", "0", "3-4-5", "-4", "1-2000")) {
            assertThrows(IllegalArgumentException.class, () -> MultipleBaliseEditor.parseCodes(text), text);
        }
    }
}
