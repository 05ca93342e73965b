/*
 * Builds a small panel that pairs a status icon with a name label, and switches the icon among
 * four states: unknown, warning, alarm and OK. The panel starts in the unknown state. Each setter
 * queues the icon swap on the Swing event thread with invokeLater, so it can be called from any
 * thread, and the change shows only after the setter returns.
 */
import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class WidgetAlarm {

	/**
	 * The icon images are resolved relative to this class's package and loaded once for each
	 * widget instance.
	 */
	private ImageIcon iconUnknown = new ImageIcon(getClass().getResource("images/unknown.gif"));
	private ImageIcon iconWarning = new ImageIcon(getClass().getResource("images/warning.gif"));
	private ImageIcon iconAlarm = new ImageIcon(getClass().getResource("images/alarm.gif"));
	private ImageIcon iconNoAlarm = new ImageIcon(getClass().getResource("images/noAlarm.gif"));

	private JLabel icon;
	private JLabel labelName;

	public JPanel pane;

	public WidgetAlarm(String name) {
		icon = new JLabel(iconUnknown);
		// The leading space keeps the name from touching the icon.
		labelName = new JLabel(" "+name);
		labelName.setFont(new Font(labelName.getName(),Font.PLAIN,11));

		pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.setBorder(new EmptyBorder(2,2,2,2));
		// The string constraints are BorderLayout region names, so the icon sits to the left and
		// the name fills the remaining width.
		pane.add("West",icon);
		pane.add("Center",labelName);
	}
	
	public void setUnknown() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				icon.setIcon(iconUnknown);
			}
		});
	}
	public void setAlarm() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				icon.setIcon(iconAlarm);
			}
		});
	}
	public void setOK() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				icon.setIcon(iconNoAlarm);
			}
		});
	}
	public void setWarning() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				icon.setIcon(iconWarning);
			}
		});
	}

}
