/*
 * Shows a label with a read-only field that displays text, a signed integer, an unsigned integer,
 * a float or "UNKNOWN" greyed out. Every setter queues the text on the Swing event thread and
 * enables the field again. Only setFloat also keeps its value, so getFloat returns the last float
 * set, whatever the field shows now.
 */
import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class WidgetText {

	private JLabel labelName;
	private JTextField textValue;
	
	public JPanel pane;

	private float fVal;
	
	public WidgetText(String name) {
		
		textValue = new JTextField(6);
		labelName = new JLabel(name+" ");
		
		pane = new JPanel();
		
		labelName.setFont(new Font(labelName.getName(),Font.PLAIN,11));
		textValue.setFont(new Font(textValue.getName(),Font.BOLD,11));
		textValue.setEditable(false);
		
		pane.setLayout(new BorderLayout());
		pane.setBorder(MyBorderFactory.getWidgetBorder());
		pane.add("Center",labelName);
		pane.add("East",textValue);
		
	}
	
	public void setText(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textValue.setText(text);
				textValue.setEnabled(true);
			}
		});		
	}
	
	public void setInteger(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textValue.setText(Integer.toString(value));
				textValue.setEnabled(true);
			}
		});		
	}
	
	public void setUnsigned(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Masking with 0xFFFFFFFFL widens the bits to an unsigned long, so -1 shows as
				// 4294967295.
				textValue.setText(Long.toString(value&0xFFFFFFFFL));
				textValue.setEnabled(true);
			}
		});		
	}
	
	public void setFloat(final float value) {
		// Stored on the calling thread right away, so getFloat returns it before the field is
		// repainted.
		fVal = value;
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The space flag prefixes non-negative numbers with a space so they line up with
				// negative ones: 3.14159 gives " 3.14" and -2.5 gives "-2.50".
				textValue.setText(String.format("% .2f",value));
				textValue.setEnabled(true);
			}
		});		
	}

	public void setUnknown() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textValue.setText("UNKNOWN");
				textValue.setEnabled(false);
			}
		});
	}
	
	public float getFloat() {
		return fVal;
	}
}
