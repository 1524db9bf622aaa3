/*
 * Provides a one-variable statistics panel. Pressing Enter in the input field checks the text with
 * validateInput and hands the raw text to MyTableModel. The model keeps every entry as a string
 * and, after each add, edit or delete, recomputes the mean and sample standard deviation, writes
 * them into the two output fields through MyNumberFormat, and fires a table refresh.
 * MyTableCellRenderer then asks the model whether each row lies within three standard deviations
 * of the mean and paints it red if not. The buttons delete the selected rows, clear everything or
 * show a help image, and every button press returns focus to the input field.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.NumberFormatter;

public class StatX extends JPanel 
             implements WindowListener, ActionListener, TableModelListener, PropertyChangeListener, ChangeListener, FocusListener {
    
    /**
     * Switches console tracing in setValueAt and actionPerformed; it is false here, so those
     * branches are skipped.
     */
    private  boolean        DEBUG = false;
    
    /**
     * Entry field; the Enter binding, focusGained, the window callbacks and actionPerformed all
     * send focus or text back here.
     */
    JFormattedTextField     textField;
    /**
     * Output fields written only by MyTableModel.updateModel, which reaches them through the
     * enclosing instance.
     */
    JFormattedTextField     meanField;
    JFormattedTextField     sigmaField;
    JButton                 insButton;
    JButton                 removeButton;
    JButton                 clearButton;
    JButton                 helpButton;
    JPanel                  statPanel;
    JScrollPane             scrollPane;
    JTable                  table;
    JLabel                  meanLbl;
    JLabel                  stdevLbl;
    ImageIcon               helpIcon;
    ImageIcon               meanIcon;
    ImageIcon               stdevIcon;
    
    /**
     * The table's only model; the renderer and the button handler both read and change it, and its
     * cached mean and sigma drive the red marking.
     */
    MyTableModel            tabModel;
    MyTableCellRenderer     tableRenderer;
    
    static class MyNumberFormat extends DecimalFormat {
        /**
         * Plain form: groups thousands and shows at most six fraction digits; sciForm keeps up to
         * six mantissa digits and a two-digit exponent.
         */
        DecimalFormat longDecForm = new DecimalFormat("#,###.######");
        DecimalFormat sciForm = new DecimalFormat("0.######E00");
        
        public MyNumberFormat() { 
            super();
        }            
        /**
         * Overrides the double path of DecimalFormat, which NumberFormatter reaches when meanField
         * and sigmaField display their Double values.
         */
        public StringBuffer format(double x, StringBuffer where, FieldPosition pos) {         
            // The symbols are reset on every call: comma as decimal separator, space for
            // grouping. Both forms get them.
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator(' ');
            longDecForm.setDecimalFormatSymbols(dfs);
            sciForm.setDecimalFormatSymbols(dfs);
            
            // Chooses scientific form when |ln|x|| > 7, that is when |x| is above about 1097 or
            // below about 0.000912: 2000 gives 2E03 and 0.0005 gives 5E-04, while 500 stays 500.
            // Zero is excluded first because log(0) is negative infinity, which would push it into
            // scientific form; NaN fails the comparison and takes the plain form.
            if(x != 0.0 && Math.abs(Math.log(Math.abs(x))) > 7)
                return sciForm.format(x, where, pos);
            else
                return longDecForm.format(x, where, pos);
        }            
    }
    
    public StatX() {
                setLayout(new GridBagLayout());       
        
        MyNumberFormat              mf = new MyNumberFormat();
        // The parser behind commitEdit uses the default locale, while Enter checks with
        // inputFormat; the table receives the typed text, not this formatter's value.
        NumberFormatter             nf = new NumberFormatter(NumberFormat.getInstance());
        
        textField = new JFormattedTextField(nf);
        textField.setText("");
        textField.setColumns(8);
        textField.addPropertyChangeListener(this);
        textField.setHorizontalAlignment(JFormattedTextField.RIGHT);
        // Leaving the field keeps the text as typed. By default it would be parsed again with the
        // machine's locale and rewritten, so "3,5" could come back as "35".
        textField.setFocusLostBehavior(JFormattedTextField.PERSIST);
        // Enter is rebound to the check action, so only text accepted by validateInput reaches the
        // table; rejected text beeps and is selected for retyping.
        textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
        textField.getActionMap().put("check", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!validateInput(textField.getText())) {
                    Toolkit.getDefaultToolkit().beep();
                    textField.selectAll();
                    System.out.println("invalid");
                }
                else  { 
                    try {
                        // commitEdit runs before the row is added; if it throws ParseException,
                        // the catch leaves the table unchanged and gives no beep.
                        textField.commitEdit();
                        tabModel.addRow(textField.getText());
                        // Selecting the text after adding lets the next number simply overwrite
                        // it.
                        textField.selectAll();
                    } catch (ParseException exc) {
                    }
                }
            }});
        
        removeButton = new JButton("Cancella");
        clearButton = new JButton("Azzera");
        helpButton = new JButton("?");
        // helpIcon is the picture shown by the help dialog in actionPerformed.
        helpIcon = new ImageIcon(getImageFromJAR("StatXhelp.png"), "help on StatX");
        meanIcon = new ImageIcon(getImageFromJAR("media.png"), "media");
        stdevIcon = new ImageIcon(getImageFromJAR("stdev.png"), "dev standard");
        
        meanLbl = new JLabel("");
        meanLbl.setIcon(new ImageIcon(getImageFromJAR("media.gif")));
        stdevLbl = new JLabel("");
        stdevLbl.setIcon(new ImageIcon(getImageFromJAR("stdev.gif")));
        
        JPanel meanPanel = new JPanel();
        meanPanel.setBorder(new TitledBorder(new EtchedBorder(),"Media"));
        // Both output fields share one MyNumberFormat, so mean and sigma switch between plain and
        // scientific form by the same rule.
        meanField = new JFormattedTextField(new NumberFormatter(mf));
        meanField.setColumns(7);
        meanPanel.add(meanLbl);
        meanPanel.add(meanField);
        
        JPanel sigmaPanel = new JPanel();
        sigmaPanel.setBorder(new TitledBorder(new EtchedBorder(), "Deviazione standard"));
        sigmaField = new JFormattedTextField(new NumberFormatter(mf));
        sigmaField.setColumns(7);
        sigmaPanel.add(stdevLbl);
        sigmaPanel.add(sigmaField);
        
        this.statPanel = new JPanel();
        statPanel.setLayout(new BoxLayout(this.statPanel, BoxLayout.PAGE_AXIS));
        statPanel.add(meanPanel);
        statPanel.add(sigmaPanel);        

        
        // The model must exist before the table. This panel registers as its listener, but
        // tableChanged is empty, so only the table itself reacts.
        tabModel = new MyTableModel();    
        table = new JTable(tabModel);
        table.setRowSelectionAllowed(true);
        table.getModel().addTableModelListener(this);
        table.getColumnModel().getColumn(0).setPreferredWidth(40);
        table.getColumnModel().getColumn(1).setPreferredWidth(160);

        //Set up the renderer that marks values outside 3 sigma.
        tableRenderer = new MyTableCellRenderer();
        // Every class that getColumnClass can report gets the same renderer, so both columns are
        // coloured. Column 0 reports Integer and column 1 reports String.
        table.setDefaultRenderer(Integer.class, tableRenderer);
        table.setDefaultRenderer(Double.class, tableRenderer);
        table.setDefaultRenderer(String.class, tableRenderer);

        scrollPane = new JScrollPane(table);
        
        scrollPane.setMinimumSize(new Dimension(160,250));
        scrollPane.setMaximumSize(new Dimension(160,250));
        scrollPane.setPreferredSize(new Dimension(160,250));
        
        JPanel formPanel = new JPanel();
        formPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        formPanel.add(textField);
      
        // One GridBagConstraints object is reused for every add, so each setting carries into
        // later components until reset. Row 0 holds the input across two columns, row 1 the table
        // and the statistics, row 2 help, and rows 3 and 4 the two buttons in column 0.
        GridBagConstraints gc = new GridBagConstraints();
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0.0;
        gc.gridwidth = 2;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.ipady = 5;
        add(formPanel, gc);        
        
        // ipady is cleared here so only the input row gets the extra 5 pixels of height.
        gc.ipady = 0;
        JPanel helpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 20, 0));
        helpPanel.add(helpButton);
        gc.gridy = 2;
        add(helpPanel, gc);
        
        gc.gridwidth = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.LINE_END;
        gc.gridx = 0;
        gc.gridy = 3;
        add(removeButton, gc);
        
        gc.gridy = 4;
        add(clearButton, gc);
        
        gc.weightx = 0.0;
        // Row 1 is the only row with vertical weight, so spare height goes there; the value also
        // carries over to statPanel, which is added next.
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridwidth = 1;
        gc.gridx = 0;
        gc.gridy = 1;
        add(scrollPane, gc);        

        // Only the statistics panel has horizontal weight, so spare width goes to column 1 rather
        // than to the 160-pixel table column.
        gc.weightx = 0.2;
        gc.gridx = 1;
        gc.gridy = 1;
        gc.ipadx = 10;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.CENTER;
        add(statPanel,gc);
        
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        removeButton.addActionListener(this);
        clearButton.addActionListener(this);
        helpButton.addActionListener(this);
    
        textField.setText("");
        textField.setEnabled(true);
        textField.setVisible(true);
        textField.setFocusable(true);
}
 
    
    /**
     * Lets windowOpened and windowActivated put focus in the entry field; the standalone
     * createAndShowGUI calls this with its frame.
     */
    void addWindowListener(Window w){
        w.addWindowListener(this);
    }
    
    /**
     * Accepts a string only if inputFormat parses it completely after upper-casing, so 1e3 is read
     * like 1E3. With a comma as decimal separator, "3,5" is consumed to index 3 and accepted.
     * "1.5" stops at index 1 and "3,5x" at index 3, so both are rejected. An empty string parses
     * to null and is rejected.
     */
    public static boolean validateInput(String data) {
        Number d;
        boolean ok = false;
        ParsePosition pos = new ParsePosition(0);
        pos.setIndex(0);
        DecimalFormat dformat = inputFormat();
        d = dformat.parse(data.toUpperCase(), pos);
                
        if (data.length() == pos.getIndex() && d != null) {
            ok = true;
        }
            return ok;
        }
    
    /**
     * Format that entries are read with, by validateInput and getDbl: comma as the decimal
     * separator and no grouping, whatever the machine's locale.
     */
    static DecimalFormat inputFormat() {
        // A new instance is returned on every call, so validateInput and getDbl never share one
        // format object.
        DecimalFormat dformat = new DecimalFormat("");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(',');
        dfs.setGroupingSeparator('\0');    // elimina caratteri separatori
        dformat.setDecimalFormatSymbols(dfs);
        return dformat;
    }
    
    /**
     * Both opening and reactivating the window return focus to the entry field.
     */
    public void windowOpened(WindowEvent e) {
        this.textField.requestFocusInWindow();       
       }
       public void windowClosing(WindowEvent e) {
       }
       public void windowClosed(WindowEvent e) {
       }
       public void windowActivated(WindowEvent e) {
           this.textField.requestFocusInWindow();    
       }
       public void windowDeactivated(WindowEvent e) {
       }
       public void windowIconified(WindowEvent e) {
       }
       public void windowDeiconified(WindowEvent e) {
       }
       
   
    
    /**
     * Launches this panel on its own. The window listener is registered before pack and setVisible
     * so that the windowOpened event reaches it.
     */
    private static void createAndShowGUI() {
        JFrame frame = new JFrame("StatX");
       	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        StatX statx = new StatX();
        statx.setOpaque(true);
        frame.setPreferredSize(new Dimension(360, 500) );
        frame.setContentPane(statx);
        statx.addWindowListener(frame);
        frame.pack();
        frame.setVisible(true);
    }
    
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               createAndShowGUI();
            }
       });
    }
    
    /**
     * Holds the entries as strings in data, in input order, and caches mean and sigma. Each
     * mutating method ends in updateModel, so the cache and the displayed fields follow the rows.
     */
    class MyTableModel extends AbstractTableModel {
        private String[] columnNames = { "i", "X_i" };
        private Vector data = new Vector();
        private double mean, sigma;
        
        public int getColumnCount() {
            return columnNames.length;
        }
        public int getRowCount() {
            return data.size();
        }
        
        public String getColumnName(int col) {
            return columnNames[col];
        }
        
        public void addRow(String value) {
            data.addElement(new String(value));
            updateModel();
        }
        void deleteRow(int row){
            if(row != -1){
                data.removeElementAt(row);
                updateModel();
            }
        }  
        
        void deleteSelectedRows(int num, int[] rows){
            if(num <= 0) return;
            // Removes from the last selected index back to the first, relying on the ascending
            // order JTable.getSelectedRows returns. For rows {1, 3}, row 3 goes first; removing
            // row 1 first would shift the old row 3 to index 2.
            for (int i=num-1; i>=0; i--) {
                data.removeElementAt(rows[i]);
            }
            updateModel();
        }
        
        
        /**
         * Parses with the same format as validateInput, whatever the machine's locale. Text it
         * rejects becomes NaN, and that NaN carries into mean and sigma.
         */
        protected double getDbl(int index){
            double  d;
            Number n;
            // A fresh formatter is built on each call, and updateModel calls this twice per row:
            // once for the mean and once for the deviations.
            NumberFormatter nf = new NumberFormatter(inputFormat());
            
            String fd = ((String)data.elementAt(index)).toUpperCase();
            try {
                n = (Number)nf.stringToValue(fd);
                d = n.doubleValue();
            } catch (Exception e) {
                d = Double.NaN;
            }
            return d;
        }  
        
        protected void updateModel() {
            // Works in two passes: the mean first, then the squared deviations from it divided by
            // n - 1, the sample standard deviation. For 2, 4 and 9 the mean is 5, the squares are
            // 9, 1 and 16, 26 / 2 = 13, and sigma is about 3.606. A single entry gives sigma 0
            // instead of dividing by zero.
            sigma = mean = 0.0;
            if(data.size() > 0) {
                for(int i = 0; i < data.size(); i++)
                    mean += getDbl(i);
                mean /= data.size();
                for(int i = 0; i < data.size(); i++)
                    sigma += Math.pow(getDbl(i) - mean, 2);    
                sigma = data.size() > 1 ? Math.sqrt(sigma / (data.size() - 1)) : 0.0;
                
                meanField.setValue(new Double(mean));
                sigmaField.setValue(new Double(sigma));
            } else {
                meanField.setText("");
                sigmaField.setText("");
            }
            // Fired last so the renderer repaints every row against the new mean and sigma.
            fireTableDataChanged();
        }    
        
        /**
         * Uses the mean and sigma cached by the last updateModel. With 2, 4 and 9, three sigma is
         * about 10.8, so all three pass. When sigma is 0, only values equal to the mean pass. A
         * NaN entry fails, and because it also makes the mean NaN, every row fails.
         */
        public boolean isWithin3Sigma(int index) {
            return Math.abs(getDbl(index) - mean) <= 3 * sigma;
        }  
        
        void deleteAllRows(){
            data.removeAllElements();
            updateModel();
        }
        
        /**
         * Column 0 is computed as the 1-based position, not stored, so the numbers close up after
         * deletions.
         */
        public Object getValueAt(int row, int col) {
            if(col == 0) 
                return new Integer(row+1);
            else
                return data.elementAt(row);   
        }
        /*
         * JTable uses this method to determine the default renderer/
         * editor for each cell.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }
        
        /*
         * Only the value column is editable.
         */
        public boolean isCellEditable(int row, int col) {
            //Note that the data/cell address is constant,
            //no matter where the cell appears onscreen.
            if (col < 1) { 
                return false;
            } else {
                return true;
            }
        }
        
        /*
         * Stores an edited value if it is a valid number.
         */
        public void  setValueAt(Object value, int row, int col) {
            if (DEBUG) {
                System.out.println("Setting value at " + row + "," + col
                        + " to " + value
                        + " (an instance of "
                        + value.getClass() + ")");
            }
            
            // Edits go through the same check as typed entries; a rejected edit beeps and the old
            // string stays.
            if (!validateInput(value.toString())) {
                Toolkit.getDefaultToolkit().beep();
            }
            else {
                // The value from the cell editor is stored as given before the statistics are
                // recomputed.
                data.setElementAt(value, row);
                updateModel();
                fireTableCellUpdated(row, col);
            }
            
            if (DEBUG) {
                System.out.println("New value of data:");
                printDebugData();
            }
        }
        
        private void printDebugData() {
            int numRows = getRowCount();
            int numCols = getColumnCount();
            
            for (int i=0; i < numRows; i++) {
                System.out.print("    row " + i + ":");
                for (int j=0; j < numCols; j++) {
                    System.out.print("  " + data.elementAt(i));
                }
                System.out.println();
            }
            System.out.println("--------------------------");
        }
    }
    
    class MyTableCellRenderer extends DefaultTableCellRenderer {
                
        /**
         * One renderer instance paints every cell, so the foreground is set on both branches;
         * otherwise a red left by one cell would carry into the next.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            
            // DefaultTableCellRenderer returns itself here, which is why the cast below holds.
            Component cell = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            
            if(!tabModel.isWithin3Sigma(row)) {
                cell.setForeground(Color.red);
            } else {
                cell.setForeground(Color.black);
            }
            ((DefaultTableCellRenderer)cell).setHorizontalAlignment(JTextField.RIGHT);
            return cell;
        }
    }
    
    // Connessioni listeners
    public void tableChanged( TableModelEvent evt ) {
    }
    public void propertyChange( PropertyChangeEvent evt ) {
    }
    public void stateChanged(ChangeEvent e) {
    }
    
    /**
     * Receives focus-gained events from the tab pane in LabCalc and forwards focus into the entry
     * field.
     */
    public void focusGained(FocusEvent e) {
        textField.requestFocusInWindow();
    }
    
    public void focusLost(FocusEvent e) {
    }   
    
    /**
     * Selects a single cell; a -1 in either index, as JTable reports when nothing is selected,
     * leaves the selection as it is.
     */
    public void selectCell(int row, int col) 
    {   
        if(row != -1 && col != -1) {            
            table.setRowSelectionInterval(row, row);
            table.setColumnSelectionInterval(col, col);          
        }        
    }
    
    void addToGridBag(JPanel panel, Component comp, int x, int y,
            int w, int h, double wx, double wy) {
        // Requires panel to use GridBagLayout, or the cast throws ClassCastException. The
        // constraints are registered after add, and the layout reads them at its next pass.
        GridBagLayout gbl = (GridBagLayout)panel.getLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.weightx = wx;
        gbc.weighty = wy;
        panel.add(comp);
        gbl.setConstraints(comp, gbc);
    }
    
    /** Reazione agli eventi azione dei pulsanti **/
    public void actionPerformed(ActionEvent evt) {
        // Each check compares the event source with one button, and the tail of the method runs
        // after any of them.
        if (evt.getSource() == removeButton) {
            if (DEBUG) {
                System.out.println("Removing row from table");
            }
            // Passes the selected count and indices straight to the model, which ignores the call
            // when nothing is selected.
            tabModel.deleteSelectedRows(table.getSelectedRowCount(), table.getSelectedRows());
        }
        if (evt.getSource() == clearButton) {
            if (DEBUG) {
                System.out.println("Resetting the table");
            }
            tabModel.deleteAllRows();
            textField.setText("");
        }
        if (evt.getSource() == helpButton) {
             JOptionPane.showMessageDialog(null,"","Help",JOptionPane.INFORMATION_MESSAGE, helpIcon);
        }
        textField.setText(textField.getText());
        // Every button press ends by returning focus to the entry field, so typing can continue
        // without a click.
        textField.requestFocusInWindow();
   }
    
    // Metodo che carica il file immagine specificato usando il metodo getResource()
    // chiamato sulla classe corrente e restituisce l'immagine,
    // oppure null se il file specificato non puo' essere caricato.
    protected Image getImageFromJAR(String filename) {
        if (filename == null)
            return null;
        
        Image image = null;
        
        //Ottieni il toolkit di default
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        
        try {
            // Class.getResource resolves the name relative to this class's package;
            // Toolkit.getImage returns at once and loads the pixels later.
            image = toolkit.getImage(getClass().getResource(filename));
        } catch(Exception e) {
            return null;
        }
        return image;
    }
    
}
