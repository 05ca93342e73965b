/*
 * Shows a label with a read-only field holding one of two texts given at construction, or
 * "UNKNOWN" greyed out. Each setter queues the text and the enabled state together on the Swing
 * event thread, so the greyed look always matches the unknown text.
 */
import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class WidgetState {
	
	private JTextField textValue;
	private JLabel labelName;
	
	private String label0;
	private String label1;
	
	public JPanel pane;
	
	
	public WidgetState(String name,String label0,String label1) {
		this.label0 = label0;
		this.label1 = label1;
		
		// The 6 columns only set the preferred width, and longer texts still fit.
		textValue = new JTextField(6);
		labelName = new JLabel(name);
		
		pane = new JPanel();
		
		labelName.setFont(new Font(labelName.getName(),Font.PLAIN,11));
		textValue.setFont(new Font(textValue.getName(),Font.BOLD,11));
		textValue.setEditable(false);
		
		pane.setLayout(new BorderLayout());
		pane.setBorder(MyBorderFactory.getWidgetBorder());
		pane.add("Center",labelName);
		pane.add("East",textValue);
	}
	
	public void setUnknown() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textValue.setText("UNKNOWN");
				textValue.setEnabled(false);
			}
		});
	}
	/**
	 * Shows label0 as given at construction and re-enables the field after setUnknown.
	 */
	public void set0() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textValue.setText(label0);
				textValue.setEnabled(true);
			}
		});		
	}
	public void set1() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textValue.setText(label1);
				textValue.setEnabled(true);
			}
		});		
	}
}
