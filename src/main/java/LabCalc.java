/*
 * Starts the calculator window. main schedules createAndShowGUI on the Swing event thread, which
 * builds a 450x500 frame whose content pane is a LabCalc panel. The constructor places a StatX and
 * a StatXY panel as the X and XY tabs of a tabbed pane filling the centre, and keeps all three in
 * static fields that createAndShowGUI reads.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class LabCalc extends JPanel {
    
    static StatX    statx;
    static StatXY   statxy;
    static JTabbedPane tabbedPane;
    
    public LabCalc() {
        super(new BorderLayout());
        
        statx = new StatX();
        statxy = new StatXY();
        
        statx.setFocusable(true);
        statx.setVisible(true);
        statxy.setVisible(true);
        statxy.setFocusable(true);
  
        //Create the tabbed pane and tabs.
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("X", null, statx, "Analisi statistica per una variabile");
        tabbedPane.addTab("XY", null, statxy, "Analisi statistica per due variabili");        
        // Both panels listen for the tab pane gaining focus; StatX answers by moving focus into
        // its entry field.
        tabbedPane.addFocusListener(statx);
        tabbedPane.addFocusListener(statxy);

        //Add the tabbed pane to this panel.
        add(tabbedPane, BorderLayout.CENTER);
        
    }
    
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               createAndShowGUI();
            }
        });
    }
    
    private static void createAndShowGUI() {
        JFrame frame = new JFrame("LabCalc");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setPreferredSize(new Dimension(450, 500) );

        JComponent newContentPane = new LabCalc();
        newContentPane.setOpaque(true); // content panes must be opaque
        frame.setContentPane(newContentPane);
        frame.pack();
        // statx is only set inside the LabCalc constructor, so this must follow new LabCalc(); it
        // runs after pack, which has made the components displayable.
        statx.textField.requestFocusInWindow();  
        frame.setVisible(true);
    }
              
}
