/*
 * Constructing LabCalc must leave its static tabbedPane with exactly two tabs, X then XY, whose
 * components are the static statx and statxy panels.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class LabCalcTest {

    @Test
    void startHoldsTheXAndXYTabs() {
        // Only the constructor's side effects on these statics matter.
        new LabCalc();
        assertEquals(2, LabCalc.tabbedPane.getTabCount());
        assertEquals("X", LabCalc.tabbedPane.getTitleAt(0));
        assertSame(LabCalc.statx, LabCalc.tabbedPane.getComponentAt(0));
        assertEquals("XY", LabCalc.tabbedPane.getTitleAt(1));
        assertSame(LabCalc.statxy, LabCalc.tabbedPane.getComponentAt(1));
    }
}
