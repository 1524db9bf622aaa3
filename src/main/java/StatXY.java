import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.ParsePosition;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.NumberFormatter;

/**
 * Two-variable panel. Pairs are kept as text in the table model, as in StatX. The least-squares
 * line y = a + b*x and Pearson's correlation coefficient r are recomputed after every change.
 */
public class StatXY extends JPanel implements ActionListener, FocusListener {
    
    JFormattedTextField     xField;
    JFormattedTextField     yField;
    JFormattedTextField     aField;
    JFormattedTextField     bField;
    JFormattedTextField     rField;
    JButton                 removeButton;
    JButton                 clearButton;
    JPanel                  statPanel;
    JScrollPane             scrollPane;
    JTable                  table;
    
    MyTableModel            tabModel;
    
    public StatXY() {
        setLayout(new GridBagLayout());
        
        // No formatter, so moving from one field to the other leaves the typed text as it is.
        xField = new JFormattedTextField();
        yField = new JFormattedTextField();
        // Enter in either field runs "check": the pair is added only if both values pass
        // StatX.validateInput, otherwise the first failing field is selected.
        AbstractAction check = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                JFormattedTextField bad = !StatX.validateInput(xField.getText()) ? xField
                        : !StatX.validateInput(yField.getText()) ? yField : null;
                if (bad != null) {
                    Toolkit.getDefaultToolkit().beep();
                    bad.selectAll();
                    bad.requestFocusInWindow();
                    System.out.println("invalid");
                }
                else {
                    tabModel.addRow(xField.getText(), yField.getText());
                    xField.selectAll();
                    yField.selectAll();
                    xField.requestFocusInWindow();
                }
            }};
        
        JPanel formPanel = new JPanel();
        formPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        for (JFormattedTextField field : new JFormattedTextField[] { xField, yField }) {
            field.setColumns(8);
            field.setHorizontalAlignment(JFormattedTextField.RIGHT);
            field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
            field.getActionMap().put("check", check);
            formPanel.add(new JLabel(field == xField ? "X" : " Y"));
            formPanel.add(field);
        }
        
        removeButton = new JButton("Cancella");
        clearButton = new JButton("Azzera");
        
        this.statPanel = new JPanel();
        statPanel.setLayout(new BoxLayout(this.statPanel, BoxLayout.PAGE_AXIS));
        aField = addResultField("Intercetta a");
        bField = addResultField("Pendenza b");
        rField = addResultField("Correlazione r");
        
        tabModel = new MyTableModel();
        table = new JTable(tabModel);
        table.setRowSelectionAllowed(true);
        ((DefaultTableCellRenderer)table.getDefaultRenderer(Object.class))
                .setHorizontalAlignment(JLabel.RIGHT);
        table.getColumnModel().getColumn(0).setPreferredWidth(40);
        
        scrollPane = new JScrollPane(table);
        scrollPane.setMinimumSize(new Dimension(200,250));
        scrollPane.setPreferredSize(new Dimension(200,250));
        
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridwidth = 2;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.ipady = 5;
        add(formPanel, gc);
        
        gc.ipady = 0;
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.LINE_END;
        gc.gridy = 2;
        add(removeButton, gc);
        
        gc.gridy = 3;
        add(clearButton, gc);
        
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridy = 1;
        add(scrollPane, gc);
        
        gc.weightx = 0.2;
        gc.gridx = 1;
        gc.ipadx = 10;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.CENTER;
        add(statPanel, gc);
        
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        removeButton.addActionListener(this);
        clearButton.addActionListener(this);
    }
    
    /**
     * Adds to statPanel a result field under its own titled border, formatted as StatX's Media.
     */
    JFormattedTextField addResultField(String title) {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(new EtchedBorder(), title));
        JFormattedTextField field = new JFormattedTextField(
                new NumberFormatter(new StatX.MyNumberFormat()));
        field.setColumns(7);
        panel.add(field);
        statPanel.add(panel);
        return field;
    }
    
    class MyTableModel extends AbstractTableModel {
        private String[] columnNames = { "i", "X_i", "Y_i" };
        private Vector<String[]> data = new Vector<String[]>();
        
        public int getColumnCount() {
            return columnNames.length;
        }
        public int getRowCount() {
            return data.size();
        }
        
        public String getColumnName(int col) {
            return columnNames[col];
        }
        
        public void addRow(String x, String y) {
            data.addElement(new String[] { x, y });
            updateModel();
        }
        
        /**
         * Removes from the highest index down, as StatX does, so each removal cannot shift the
         * rows still waiting to be removed.
         */
        void deleteSelectedRows(int[] rows) {
            if (rows.length == 0) return;
            for (int i = rows.length - 1; i >= 0; i--) {
                data.removeElementAt(rows[i]);
            }
            updateModel();
        }
        
        void deleteAllRows() {
            data.removeAllElements();
            updateModel();
        }
        
        // Column 1 is X and column 2 is Y. The stored text has passed validateInput.
        protected double getDbl(int row, int col) {
            String fd = data.elementAt(row)[col - 1].toUpperCase();
            return StatX.inputFormat().parse(fd, new ParsePosition(0)).doubleValue();
        }
        
        /**
         * b = Sxy / Sxx, a = mean(y) - b * mean(x), r = Sxy / sqrt(Sxx * Syy). For (1; 2),
         * (2; 4), (3; 6): a = 0, b = 2, r = 1. Fewer than two pairs blank the three fields.
         */
        protected void updateModel() {
            int n = data.size();
            if (n > 1) {
                double mx = 0.0, my = 0.0, sxx = 0.0, syy = 0.0, sxy = 0.0;
                for (int i = 0; i < n; i++) {
                    mx += getDbl(i, 1);
                    my += getDbl(i, 2);
                }
                mx /= n;
                my /= n;
                for (int i = 0; i < n; i++) {
                    double dx = getDbl(i, 1) - mx, dy = getDbl(i, 2) - my;
                    sxx += dx * dx;
                    syy += dy * dy;
                    sxy += dx * dy;
                }
                double b = sxy / sxx;
                aField.setValue(my - b * mx);
                bField.setValue(b);
                rField.setValue(sxy / Math.sqrt(sxx * syy));
            } else {
                aField.setText("");
                bField.setText("");
                rField.setText("");
            }
            fireTableDataChanged();
        }
        
        public Object getValueAt(int row, int col) {
            if (col == 0)
                return row + 1;
            else
                return data.elementAt(row)[col - 1];
        }
        
        /*
         * Only the X and Y columns are editable.
         */
        public boolean isCellEditable(int row, int col) {
            return col > 0;
        }
        
        /*
         * As in StatX: an edit that fails validateInput keeps the old value, with a beep.
         */
        public void setValueAt(Object value, int row, int col) {
            if (!StatX.validateInput(value.toString())) {
                Toolkit.getDefaultToolkit().beep();
            }
            else {
                data.elementAt(row)[col - 1] = value.toString();
                updateModel();
            }
        }
    }
    
    /** Reazione agli eventi azione dei pulsanti **/
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == removeButton) {
            tabModel.deleteSelectedRows(table.getSelectedRows());
        }
        if (evt.getSource() == clearButton) {
            tabModel.deleteAllRows();
            xField.setText("");
            yField.setText("");
        }
        xField.requestFocusInWindow();
    }
    
    /**
     * Focus given to the tab strip is handed to the X field, as StatX does.
     */
    public void focusGained(FocusEvent e) {
        xField.requestFocusInWindow();
    }
    
    public void focusLost(FocusEvent e) {
    }
}
