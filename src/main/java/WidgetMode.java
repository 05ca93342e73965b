/*
 * Offers a choice between a manual and an automatic mode with two radio buttons in one
 * ButtonGroup, so selecting one deselects the other. Manual starts selected. The enable and select
 * setters queue their changes on the Swing event thread.
 */
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class WidgetMode {
	public JRadioButton rbModeManual;
	public JRadioButton rbModeAuto;
	final ButtonGroup modeGroup;
	public JPanel pane;

	public void setEnabled(final boolean enabled) 
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(enabled)
				{
					rbModeManual.setEnabled(true);
					rbModeAuto.setEnabled(true);
				}
				else
				{
					rbModeManual.setEnabled(false);
					rbModeAuto.setEnabled(false);
				}
			}
		});		
	}
	
	/**
	 * Within a ButtonGroup, setSelected(false) on the selected button is ignored, so passing false
	 * does not clear the selection. A mode changes only when the other button is selected.
	 */
	public void setManualSelected(final boolean selected)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(selected)
				{
					rbModeManual.setSelected(true);
				}
				else
					rbModeManual.setSelected(false);
			}
		});		
	}

	public void setAutoSelected(final boolean selected)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(selected)
				{
					rbModeAuto.setSelected(true);
				}
				else
					rbModeAuto.setSelected(false);
			}
		});		
	}

	public WidgetMode(String manualLabel,String autoLabel) {
		// The true flag makes manual the initial selection.
		rbModeManual = new JRadioButton(manualLabel,true);
		rbModeAuto = new JRadioButton(autoLabel,false);
		modeGroup = new ButtonGroup();
		
		pane = new JPanel();

		
		// Grouping the buttons makes them mutually exclusive.
		modeGroup.add(rbModeManual);
		modeGroup.add(rbModeAuto);
		pane.setLayout(new GridLayout(2,1));
		pane.setBorder(new EmptyBorder(3,3,3,3));
		pane.add(rbModeManual);
		pane.add(rbModeAuto);

	}

}
