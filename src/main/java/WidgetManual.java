/*
 * Sets a manual position with a slider over 0..32767, shown to the user as a fraction from 0.0 to
 * 1.0 in a text field beneath it. Moving the slider rewrites the field and the cached sliderVal.
 * Pressing Enter in the field parses a fraction and moves the slider, whose change listener then
 * updates the same two values. sliderVal is volatile, so getValue can be read from any thread
 * without touching Swing.
 */
import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WidgetManual {

	/**
	 * Written on the event thread and read by getValue from other threads.
	 */
	private volatile int sliderVal;

	private JSlider sliderManualPos = new JSlider(JSlider.HORIZONTAL,0,32767,0);
	private JLabel labelName;
	private JTextField fieldManualPos;

	public JPanel pane;

	public WidgetManual(String name) {

		labelName = new JLabel(name);
		fieldManualPos = new JTextField("0,0");

		pane = new JPanel();

		// Labels sit at the quarter points of 32767, rounded down, for example 32767/4 = 8191.75
		// gives 8191.
		Hashtable labelTable = new Hashtable();
		labelTable.put( new Integer( 0 ), new JLabel("0.0") );
		labelTable.put( new Integer( 8191 ), new JLabel("0.25") );
		labelTable.put( new Integer( 16383 ), new JLabel("0.5") );
		labelTable.put( new Integer( 24575), new JLabel("0.75") );
		labelTable.put( new Integer( 32767), new JLabel("1.0") );
		sliderManualPos.setLabelTable( labelTable );

		// 32767/2047 gives about 16 tick intervals across the slider.
		sliderManualPos.setMajorTickSpacing(2047);
		sliderManualPos.setPaintTicks(true);
		sliderManualPos.setPaintLabels(true);
		
		pane.setLayout(new BorderLayout());
		pane.setBorder(MyBorderFactory.getWidgetBorder());
		pane.add("North",labelName);
		pane.add("Center",sliderManualPos);
		pane.add("South",fieldManualPos);

		sliderManualPos.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				// Dividing by 32767 maps the raw value to a fraction, for example 16383 shows as
				// "0.500".
				fieldManualPos.setText(String.format("%.3f",(float)sliderManualPos.getValue()/32767));
				sliderVal = sliderManualPos.getValue();
			}
		});

		fieldManualPos.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				if(event.getKeyCode() == KeyEvent.VK_ENTER) {
					float val;
					try {
						// Commas become dots so "0,25" parses. Unparseable text becomes -1 and is
						// ignored below.
						val = Float.parseFloat(fieldManualPos.getText().replace(',', '.'));
					} catch (Exception e) {
						val = -1;
					}

					// Values above 1 clamp to the full 32767, and negative values leave the slider
					// unchanged. For example, "0,25" gives (int)(8191.75) = 8191.
					if(val > 1.)
						val = 1;

					if(val >= 0)
						sliderManualPos.setValue((int)(32767*val));										
				}
			}
		});		
	}

	public void setValue(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The change listener fires only when the value actually changes, so the next two
				// lines set the field and the cache even if the slider was already at this value.
				sliderManualPos.setValue(value);
				fieldManualPos.setText(String.format("%.3f",(float)value/32767));
				sliderVal = value;
			}
		});		
	}
	
	public int getValue() {
		return sliderVal;
	}
	
	public void setEnabled(final boolean enabled) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(enabled) {
					sliderManualPos.setEnabled(true);
					fieldManualPos.setEnabled(true);					
				} else {
					sliderManualPos.setEnabled(false);
					fieldManualPos.setEnabled(false);										
				}
			}
		});		
	}
	
}
