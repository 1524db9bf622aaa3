/*
 * Drives a StatXY panel by setting X and pressing Enter in the Y field, editing cells and clicking
 * the buttons, then compares the intercept, slope and correlation text with hand-computed lines.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StatXYTest {

    StatXY statxy = new StatXY();

    void enterPair(String x, String y) {
        statxy.xField.setText(x);
        StatXTest.enter(statxy.yField, y);
    }

    void assertLine(String a, String b, String r) {
        assertEquals(a, statxy.aField.getText());
        assertEquals(b, statxy.bField.getText());
        assertEquals(r, statxy.rField.getText());
    }

    @Test
    void pairsGiveInterceptSlopeAndCorrelation() {
        enterPair("1", "1");
        assertLine("", "", "");
        enterPair("2", "3");
        enterPair("3", "2");
        assertEquals(3, statxy.tabModel.getRowCount());
        // Means are 2 and 2; dx -1, 0, 1 and dy -1, 1, 0 give Sxx 2, Syy 2, Sxy 1, so b = 0,5, a =
        // 2 - 1 = 1, r = 1/√4.
        assertLine("1", "0,5", "0,5");
    }

    @Test
    void badValuesAreRefusedInFieldsAndCells() {
        enterPair("1.5", "2");
        // The failing field's text is left selected for retyping.
        assertEquals("1.5", statxy.xField.getSelectedText());
        enterPair("1", "abc");
        assertEquals("abc", statxy.yField.getSelectedText());
        assertEquals(0, statxy.tabModel.getRowCount());

        enterPair("1", "2");
        enterPair("2", "4");
        statxy.tabModel.setValueAt("x", 1, 2);
        assertEquals("4", statxy.tabModel.getValueAt(1, 2));
        statxy.tabModel.setValueAt("3", 1, 2);
        // Pairs (1; 2) and (2; 3) give b = 1/1 = 1, a = 2,5 - 1,5 = 1 and r = 1.
        assertLine("1", "1", "1");
    }

    @Test
    void cancellaRemovesSelectedRowsAndAzzeraAll() {
        enterPair("1", "2");
        enterPair("5", "0");
        enterPair("2", "4");
        enterPair("7", "1");
        enterPair("3", "6");
        statxy.table.setRowSelectionInterval(1, 1);
        statxy.table.addRowSelectionInterval(3, 3);
        statxy.removeButton.doClick();
        assertEquals(3, statxy.tabModel.getRowCount());
        assertEquals("2", statxy.tabModel.getValueAt(1, 1));
        // Rows 1 and 3 go, leaving (1; 2), (2; 4), (3; 6) on y = 2x.
        assertLine("0", "2", "1");
        statxy.clearButton.doClick();
        assertEquals(0, statxy.tabModel.getRowCount());
        assertLine("", "", "");
        assertEquals("", statxy.xField.getText());
        assertEquals("", statxy.yField.getText());
    }
}
