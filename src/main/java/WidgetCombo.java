/*
 * Shows a label next to a non-editable drop-down built from a string array, and maps between
 * positions and values of that same array. setValue removes the registered listener while it
 * selects an item, so changes made by the program do not reach it, then attaches it again. Only a
 * listener registered through addItemListener is handled this way.
 */
import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WidgetCombo {
	
	private JLabel labelName;
	private JComboBox boxValue;
	private String[] values;
	private MonitorInterface.CustomItemListener event;
	
	public JPanel pane;
	
	public String getValueAt(int index) {
		return values[index];
	}
	
	/**
	 * Returns the first matching index, or -1 when no entry equals the value.
	 */
	public int getIndexValue(String value) {
		for(int i=0;i<values.length;i++) {
			if(values[i].equals(value))
				return i;
		}
		
		return -1;
	}
	
	public WidgetCombo(String name,String values[]) {
		this.values = values;
		
		boxValue = new JComboBox(values);
		labelName = new JLabel(name+" ");
		
		pane = new JPanel();
		
		labelName.setFont(new Font(labelName.getName(),Font.PLAIN,11));
		boxValue.setFont(new Font(boxValue.getName(),Font.BOLD,11));
		boxValue.setEditable(false);
		
		pane.setLayout(new BorderLayout());
		pane.setBorder(MyBorderFactory.getWidgetBorder());
		pane.add("Center",labelName);
		pane.add("East",boxValue);
	}
	
	/**
	 * Only the most recent listener is remembered, so setValue detaches only that one and any
	 * earlier listener still sees changes made by the program.
	 */
	public void addItemListener(MonitorInterface.CustomItemListener event) {
		this.event = event;
		
		boxValue.addItemListener(event);
	}
	
	public void setValue(final String item) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				boxValue.removeItemListener(event);
				boxValue.setSelectedItem(item);			
				boxValue.addItemListener(event);
				boxValue.setEnabled(true);
			}
		});					
	}
	
	public void setUnknown() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The listener stays attached here, so it is notified when the box falls back to
				// the first entry.
				boxValue.setSelectedIndex(0);
				boxValue.setEnabled(false);
			}
		});
	}
}
