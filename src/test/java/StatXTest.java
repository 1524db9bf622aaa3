/*
 * Drives a StatX panel as a user would, pressing Enter through the field's own binding, clicking
 * its buttons and editing cells, then checks the rows and the mean and deviation text; the last
 * test also swaps the default locale.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

class StatXTest {

    /**
     * JUnit Jupiter builds a new instance per test, so each test starts empty.
     */
    StatX statx = new StatX();

    /** Types the text into the field and presses Enter, through the field's own key binding. */
    static void enter(JFormattedTextField field, String text) {
        field.setText(text);
        Object key = field.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        field.getActionMap().get(key).actionPerformed(new ActionEvent(field, 0, null));
    }

    void enterAll(String... values) {
        for (String v : values)
            enter(statx.textField, v);
    }

    @Test
    void valuesGiveMeanAndDeviation() {
        enterAll("2", "4", "6");
        assertEquals(3, statx.tabModel.getRowCount());
        assertEquals("4", statx.meanField.getText());
        // Deviations from 4 are -2, 0 and 2; their squares sum to 8, and √(8/2) = 2, so the
        // expected text needs the n - 1 divisor.
        assertEquals("2", statx.sigmaField.getText());
    }

    @Test
    void emptyOrMalformedEntriesAddNoRow() {
        // Empty, dot-decimal and alphabetic text are each refused, leaving no row and a blank
        // mean.
        enterAll("", "3.5", "abc");
        assertEquals(0, statx.tabModel.getRowCount());
        assertEquals("", statx.meanField.getText());
    }

    @Test
    void valueBeyondThreeSigmaIsRed() {
        // Mean 8.33, sample deviation 28.87, so three deviations are 86.6: 100 is 91.67 off and
        // red, each 0 is 8.33 off and black; one outlier among n values lies at most (n - 1)/√n
        // deviations away, 3.18 here.
        enterAll("0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "100");
        for (int col = 0; col < 2; col++) {
            assertEquals(Color.red, foreground(11, col));
            assertEquals(Color.black, foreground(0, col));
        }
    }

    Color foreground(int row, int col) {
        return statx.table.prepareRenderer(statx.table.getCellRenderer(row, col), row, col)
                .getForeground();
    }

    @Test
    void cellEditIsKeptOnlyIfValid() {
        enterAll("2", "4");
        // The dot form is refused, keeping "2"; the valid "6" then gives mean (6 + 4)/2 = 5.
        statx.tabModel.setValueAt("4.5", 0, 1);
        assertEquals("2", statx.tabModel.getValueAt(0, 1));
        assertEquals("3", statx.meanField.getText());
        statx.tabModel.setValueAt("6", 0, 1);
        assertEquals("5", statx.meanField.getText());
    }

    @Test
    void cancellaRemovesSelectedRowsAndAzzeraAll() {
        enterAll("2", "4", "6");
        statx.table.setRowSelectionInterval(0, 0);
        statx.table.addRowSelectionInterval(2, 2);
        // Rows 0 and 2 go, leaving "4" and mean 4.
        statx.removeButton.doClick();
        assertEquals(1, statx.tabModel.getRowCount());
        assertEquals("4", statx.tabModel.getValueAt(0, 1));
        assertEquals("4", statx.meanField.getText());
        statx.clearButton.doClick();
        assertEquals(0, statx.tabModel.getRowCount());
        assertEquals("", statx.meanField.getText());
        assertEquals("", statx.textField.getText());
    }

    @Test
    void decimalsReadAndShownWithCommaOutsideItalianLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            statx = new StatX();
            enterAll("2", "4");
            // Leaving the field, as a click on a button does, must keep "6,5" as typed.
            statx.textField.setText("6,5");
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(statx.textField,
                    new FocusEvent(statx.textField, FocusEvent.FOCUS_LOST));
            enter(statx.textField, statx.textField.getText());
            // 2, 4 and 6,5 give 12,5/3 = 4,1666..., shown comma-separated to six decimals.
            assertEquals("4,166667", statx.meanField.getText());
            assertEquals("2,254625", statx.sigmaField.getText());
            statx.clearButton.doClick();
            enterAll("2000,5", "3000");
            assertEquals("2,50025E03", statx.meanField.getText());
        } finally {
            // The default locale is global, so it is restored even on failure.
            Locale.setDefault(before);
        }
    }
}
