/*
 * Lays out a name label, an editable value field and a checkbox in one row of three equal cells.
 * Setters queue their changes on the Swing event thread. getValue and getActive read the
 * components directly on the calling thread. Values are written with String.format and read back
 * by parsing the field after turning commas into dots, so the initial "0,0" reads as 0.0.
 */
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class WidgetArc {

	private JLabel labelName;
	private JTextField fieldValue;
	private JCheckBox checkboxActive;
	
	public JPanel pane;

	public WidgetArc(String name) {

		labelName = new JLabel(" "+name);
		fieldValue = new JTextField("0,0");
		checkboxActive = new JCheckBox();

		pane = new JPanel();
		pane.setLayout(new GridLayout(1,3));
		pane.setBorder(new EmptyBorder(2,2,2,2));
		pane.add(labelName);
		pane.add(fieldValue);
		pane.add(checkboxActive);
	}

	public void setValue(final float v) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// String.format uses the default locale, so the decimal separator may be a comma,
				// which getValue accepts.
				fieldValue.setText(String.format("%.3f",v));
			}
		});
	}

	public void setValue(final float v, final int precision) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Precision 0, 1 or 2 selects that many decimals, and any other value gives three.
				// For example, precision 5 or -1 formats 1.5 as "1.500".
				switch(precision) {
				case 0:fieldValue.setText(String.format("%.0f",v));break;
				case 1:fieldValue.setText(String.format("%.1f",v));break;
				case 2:fieldValue.setText(String.format("%.2f",v));break;
				default:fieldValue.setText(String.format("%.3f",v));
				}
			}
		});
	}
	
	public float getValue() {
		// Every comma becomes a dot, so "2,750" parses as 2.75. Text that is not a number throws
		// NumberFormatException to the caller.
		return Float.parseFloat(fieldValue.getText().replace(',','.'));
	}
	
	public boolean getActive() {
		if(checkboxActive.isSelected())
			return true;
		else
			return false;
	}
	
	public void setActive(final boolean active) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				checkboxActive.setSelected(active);
			}
		});
	}
	
	public void setEnabled(final boolean enabled) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(enabled) {
					fieldValue.setEnabled(true);
					checkboxActive.setEnabled(true);
				} else {
					fieldValue.setEnabled(false);
					checkboxActive.setEnabled(false);					
				}
			}
		});
	}
	
	/**
	 * Unlike setEnabled, a false checkBox flag also hides the checkbox, while the field is only
	 * greyed out.
	 */
	public void setFieldAndCheckBoxEnabled(final boolean field,final boolean checkBox) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(field) {
					fieldValue.setEnabled(true);
				} else {
					fieldValue.setEnabled(false);					
				}
				if(checkBox) {
					checkboxActive.setEnabled(true);
					checkboxActive.setVisible(true);
				} else {
					checkboxActive.setEnabled(false);
					checkboxActive.setVisible(false);
				}
			}
		});
	}

	/**
	 * Runs directly on the calling thread, and the new text gets no leading space, unlike the name
	 * set in the constructor.
	 */
	public void setName(String name) {
		labelName.setText(name);
	}
	
}
