/*
 * Builds a Swing editor for a device recipe and holds its values: PI controller variables,
 * sequencer instructions, filter coefficients, arc-management values, plasma thresholds, pulse and
 * plasma-off timeouts, and PLL phase selection. Values arrive through the set… methods, which
 * store an integer code in a float array at once and queue the matching field update on the event
 * thread. The get… methods turn the arrays back into integers, mostly by multiplying per-unit
 * values by 32767. set() goes the other way: one queued task parses and range-checks every field,
 * keeps the previous value on failure, then raises variablesDirty and variablesReadyToStore.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Each value has up to three forms: the integer code exchanged through the get/set methods, the
 * float held in an array (per unit for most groups), and the text shown in a field. Getters read
 * only the arrays. Only set() turns field text back into array values, so typed edits reach the
 * getters only after set() has run.
 */
public class WidgetControlVariables
{
	/**
	 * Top-level panel that the caller places. The constructor fills it with five sections, and
	 * showArcAndFilterPane later replaces its children and its layout.
	 */
	public JPanel pane;
	
	/**
	 * Size of fieldControlVar and controlVariables. set() and setEnabled loop over this many
	 * entries, while the variables grid places indices 0 to 25 by hand.
	 */
	private 	int CONTROL_VARIABLES_COUNT = 26;
	/**
	 * Twelve thresholds in ON/OFF pairs: even indices are ON, odd indices are OFF, and each pair
	 * shares one calibration maximum for scaling.
	 */
	private 	int THRESHOLD_VARIABLES_COUNT = 12;
	/**
	 * arcVariables is sized with this value, the largest count getArcCount can return, so loops
	 * bounded by getArcCount stay inside the array.
	 */
	private     int ARC_VARIABLES_COUNT = 10;
	/**
	 * getArcCount returns one of these two counts, depending on the CPU version. When it returns
	 * 9, set() never reads or writes index 9 (widgetArc9).
	 */
	private     int ARC_VARIABLES_COUNT_VER_20015 = 9;
	private     int ARC_VARIABLES_COUNT_VER_20020 = 10;
	private		int SYNC_VARIABLES_COUNT = 2;
	/**
	 * recipeAdditionalPar is sized with this, the largest count getRecipeAdditionalParCnt can
	 * return.
	 */
	private		int RECIPE_ADDITIONAL_PAR_CNT = 7;
	/**
	 * When getRecipeAdditionalParCnt returns this count, set() validates only parameters 0 to 2,
	 * and parameters 3 to 6 keep whatever setRecipeAdditionalPar last stored.
	 */
	private     int RECIPE_ADDITIONAL_PAR_CNT_VER_20015 = 3;
	private     int RECIPE_ADDITIONAL_PAR_CNT_VER_20020 = 7;
	/**
	 * Number of 32-bit parameters served by getInt32Par and setInt32Par. Index 0 is the raw arc
	 * timeout.
	 */
	private 	int INT32_PARAM_COUNT = 1;
	/**
	 * Set by setRAMEnabled. While it is false, set() skips the filter coefficients and the
	 * instructions entirely.
	 */
	private		boolean ramEnabled = false;
	/**
	 * Gates set(): while this is false, set() returns false without queuing any work.
	 */
	private 	boolean enabled = false;
	private 	boolean variablesDirty = false;
	/**
	 * Raised only at the very end of set()'s event-thread task, after every section has been
	 * validated, and cleared by the caller.
	 */
	private 	boolean variablesReadyToStore = false;
	private 	JPanel timeoutPane;
	private 	JPanel filtersPane;
	private 	JPanel instructionsPane;
	private 	JPanel variablesPane;
	private 	JPanel arcPane;
	private 	JPanel syncPane;
	private 	JPanel thresholdsPane;
	private 	JPanel pulsePane;
	
	private 	JPanel recipePaneVariables;
	private 	JPanel recipePaneArc;
	private 	JPanel recipePaneSync;
	private 	JPanel recipePaneInstructions;
	private 	JPanel recipePaneFilters;
	private 	JPanel recipePaneThresholds;
	private 	JPanel recipePanePulseMode;
	/**
	 * Stacks pulse mode, thresholds and sync from top to bottom. This panel is then wrapped in the
	 * ...Top panel at NORTH, where BorderLayout gives it its preferred height instead of
	 * stretching it to fill the grid cell.
	 */
	private 	JPanel recipePaneThresholdsAndPulseAndSync;
	private 	JPanel recipePaneThresholdsAndPulseAndSyncTop;
	
	private 	JCheckBox checkboxArcFreezeMotors;
	private 	JTextField fieldArcTimeout;
	/**
	 * Raw arc timeout, 50 raw units per unit shown in fieldArcTimeout: set() multiplies the typed
	 * number by 50, and setArcTimeout divides by 50 for display. It is also exposed as 32-bit
	 * parameter 0.
	 */
	private 	volatile int arcTimeout = 0;

	private 	JCheckBox checkboxPulseMode;
	private 	JTextField fieldPulseTimeout;
	/**
	 * Raw pulse timeout with the same 50-to-1 display scaling as the arc timeout. set() keeps it
	 * at or below 32767.
	 */
	private 	volatile int pulseTimeout = 0;
	
	private 	JCheckBox checkboxPlasmaOffMode;
	private 	JTextField fieldPlasmaOffTimeout;
	/**
	 * Raw plasma-off timeout, shown unscaled. set() keeps it between 0 and 32767.
	 */
	private 	volatile int plasmaOffTimeout = 0;
	
	private 	JTextField[] fieldThresholdVar;
	/**
	 * Per-unit thresholds, each the raw code divided by 32767. The fields show them multiplied by
	 * their pair's calibration maximum.
	 */
	private 	volatile float[] thresholdVariables;
	
	private 	JTextField[] fieldControlVar;
	/**
	 * Per-unit control values (raw code / 32767). The fields show them directly with four
	 * decimals, with no calibration scaling.
	 */
	private 	volatile float[] controlVariables;
	
	JComboBox<String> syncPhaseSelect;
	JComboBox<String> refPhaseSelect;
	/**
	 * Index 0 mirrors refPhaseSelect and index 1 mirrors syncPhaseSelect, both as combo indices.
	 * set() copies both selections here, and setSyncVariable pushes values the other way.
	 */
	private 	volatile float[] syncVariables;
	
	/**
	 * Instruction kind chosen for each row. The item index is the code that updateUnit copies into
	 * instructions[], and that getInstructionParam, setInstructionParam and set() switch on.
	 */
	private 	JComboBoxString[] instructionChoices;
	private 	JTextField[] instructionParams;
	/**
	 * Parameter editor for kinds 3 to 9, whose items updateUnit rebuilds. For those kinds, the
	 * selected index is the parameter value.
	 */
	private 	JComboBoxString[] instructionComboParams;
	private 	JTextField[] instructionPositions0;
	private		JTextField[] instructionPositions1;
	private 	JLabel[] instructionUnits;
	
	/**
	 * Last kind applied by updateUnit for each row. It starts at -1, so the first pass of
	 * updateUnit sees every row as changed. This array, not the combo, decides how parameters are
	 * converted and validated.
	 */
	private 	volatile int[] instructions;
	/**
	 * Parameter in display units: per unit for kind 0, kind 1 and unknown kinds, seconds for kind
	 * 2, and a combo index for kinds 3 to 9.
	 */
	private 	volatile float[] instructionParamValues;
	/**
	 * Instruction positions in per-unit form, kept between 0 and 1 by set(). The getters multiply
	 * them by 32767.
	 */
	private		volatile float[] instructionPos0Values;
	private		volatile float[] instructionPos1Values;
	
	/**
	 * Error function for controller 0; its selected index is the code returned by getInput0. The
	 * two controllers have different item lists, so the same index names different inputs: index 0
	 * is phase here, but amplitude with quarter Smith chart blocking for controller 1.
	 */
	private 	JComboBox<String> choiceInput0;
			
	private 	JComboBox<String> choiceInput1;
	
	private 	JTextField[] fieldFilterPhaseCoefIIR;
	private 	JTextField[] fieldFilterPhaseCoefFIR;
	private 	JTextField[] fieldFilterAmplitudeCoefIIR;
	private 	JTextField[] fieldFilterAmplitudeCoefFIR;
	
	/**
	 * Whole-number coefficients held as floats. set() keeps them between 0 and 65535, and the
	 * getters truncate them to int.
	 */
	private 	volatile float[] FilterPhaseIIRcoefValues;
	private 	volatile float[] FilterPhaseFIRcoefValues;
	private 	volatile float[] FilterAmplitudeIIRcoefValues;
	private 	volatile float[] FilterAmplitudeFIRcoefValues;
	
	/**
	 * Arc values 0 to 8. Each index also owns the same bit in the activation word, from widgetArc0
	 * at bit 0 to widgetArc8 at bit 256.
	 */
	private 	WidgetArc widgetArc0;
	private 	WidgetArc widgetArc1;
	private 	WidgetArc widgetArc2;
	private 	WidgetArc widgetArc3;
	private 	WidgetArc widgetArc4;
	private 	WidgetArc widgetArc5;
	private 	WidgetArc widgetArc6;
	private 	WidgetArc widgetArc7;
	private 	WidgetArc widgetArc8;
	
	//General Recipe Parameters
	private     WidgetArc widgetAdditionalPar_00;
	private     WidgetArc widgetAdditionalPar_01;
	private     WidgetArc widgetAdditionalPar_02;
	/**
	 * Arc value index 9, at activation bit 512. It is declared and laid out among the additional
	 * recipe parameters, but it is scaled by the calibration's maximum bias like arc values 6 to
	 * 8.
	 */
	private		WidgetArc widgetArc9;
	private     WidgetArc widgetAdditionalPar_03;
	private     WidgetArc widgetAdditionalPar_04;
	private     WidgetArc widgetAdditionalPar_05;
	private     WidgetArc widgetAdditionalPar_06;
	
	/**
	 * Per-unit arc values, each the raw code divided by 32767. Indices 3 and 4 are displayed times
	 * the maximum IRMS, and 6 to 9 times the maximum bias.
	 */
	private 	volatile float[] arcVariables;
	/**
	 * Additional parameters kept as raw codes, not per unit. Only the displays of parameters 3, 5
	 * and 6 are scaled.
	 */
	private 	volatile float[] recipeAdditionalPar; 
	
	/**
	 * Source of the maxima that turn per-unit arc and threshold values into displayed units and
	 * back. In set(), a maximum of 0 makes the stored value 0 instead of dividing by it.
	 */
	private 	WidgetCalibVariables calibration;
	// Made once, with the panel, on the event thread. The counts below are also read on the
	// monitor thread, where making a Swing component races the event thread and can throw.
	private 	WidgetVersions version = new WidgetVersions();
	
	/**
	 * Java forbids creating an array of the generic type JComboBox<String>. This non-generic
	 * subclass lets the instruction arrays be created with new JComboBoxString[16].
	 */
	class JComboBoxString extends JComboBox<String>
	{
		
	}
	
	//----------------------------------------------------------------------------------
	
	private boolean checkRange(float minValue, float value, float maxValue)
	{
		// Inclusive at both ends. set() calls it with per-unit limits for arc values and with raw
		// limits for additional parameters. A NaN value fails both comparisons, so it is rejected.
		boolean ret = false;
		
		if(value >= minValue && value <= maxValue)
		{
			ret = true;
		}
		
		return ret;
	}
	
	//----------------------------------------------------------------------------------
	
	public boolean getVariablesDirty()
	{
		return variablesDirty;
	}

	public void clrVariablesDirty()
	{
		variablesDirty = false;
	}
	
	/**
	 * Lets callers mark the values changed without running set(). It does not touch
	 * variablesReadyToStore.
	 */
	public void setVariablesDirty()
	{
		variablesDirty = true;
	}
	
	public boolean getVariablesReadyToStore()
	{
		return variablesReadyToStore;
	}

	public void clrVariablesReadyToStore()
	{
		variablesReadyToStore = false;
	}
	
	public int getReferencePhase()
	{
		// Reads the combo itself rather than syncVariables[0], so it reflects a selection that
		// set() has not copied yet.
		return refPhaseSelect.getSelectedIndex();
	}
	
	public WidgetControlVariables(WidgetCalibVariables widgetCalibVariables)
	{
		// Creates every field with the text "0" and every backing value as 0, then builds the
		// panels. Every widget must exist before the layout code further down adds it. Instruction
		// rows start at -1 in instructions[], and their editors are configured later by the task
		// that updateUnits queues.
		calibration = widgetCalibVariables;	
		pane = new JPanel();
		timeoutPane = new JPanel();
		filtersPane = new JPanel();
		instructionsPane = new JPanel();
		variablesPane = new JPanel();
		arcPane = new JPanel();
		thresholdsPane = new JPanel();
		pulsePane = new JPanel();
		syncPane = new JPanel();
		
		recipePaneVariables = new JPanel();
		recipePaneArc = new JPanel();
		recipePaneInstructions = new JPanel();
		recipePaneFilters = new JPanel();
		recipePaneThresholds  = new JPanel();
		recipePanePulseMode = new JPanel();
		recipePaneSync = new JPanel();
		recipePaneThresholdsAndPulseAndSync = new JPanel();
		recipePaneThresholdsAndPulseAndSyncTop = new JPanel();
		
		checkboxArcFreezeMotors = new JCheckBox("Arc Freeze Motors");
		fieldArcTimeout = new JTextField("0");
		
		checkboxPulseMode = new JCheckBox("Pulse Mode");
		fieldPulseTimeout = new JTextField("0");
		
		checkboxPlasmaOffMode = new JCheckBox("Plasma Off Mode");
		fieldPlasmaOffTimeout = new JTextField("0");
		
		fieldThresholdVar = new JTextField[THRESHOLD_VARIABLES_COUNT];
		thresholdVariables = new float[THRESHOLD_VARIABLES_COUNT];
		
		fieldControlVar = new JTextField[CONTROL_VARIABLES_COUNT];
		controlVariables = new float[CONTROL_VARIABLES_COUNT];
		
		syncVariables = new float[SYNC_VARIABLES_COUNT];
		

		// Sixteen sequencer rows. Each row has a kind combo, two position fields, a text and a
		// combo parameter editor, and a unit label, plus matching backing arrays of the same
		// length.
		instructionChoices = new JComboBoxString[16];
		instructionParams = new JTextField[16];
		instructionComboParams = new JComboBoxString[16];
		instructionPositions0 = new JTextField[16];
		instructionPositions1 = new JTextField[16];
		instructionUnits = new JLabel[16];
		instructions = new int[16];
		instructionParamValues = new float[16];
		instructionPos0Values = new float[16];
		instructionPos1Values = new float[16];

		choiceInput0 = new JComboBox<String>();
		choiceInput1 = new JComboBox<String>();
		
		fieldFilterPhaseCoefIIR = new JTextField[16];
		fieldFilterPhaseCoefFIR = new JTextField[16];
		fieldFilterAmplitudeCoefIIR = new JTextField[16];
		fieldFilterAmplitudeCoefFIR = new JTextField[16];
		
		FilterPhaseIIRcoefValues = new float[16];
		FilterPhaseFIRcoefValues = new float[16];
		FilterAmplitudeIIRcoefValues = new float[16];
		FilterAmplitudeFIRcoefValues = new float[16];
		
		
		widgetArc0 = new WidgetArc("Input  d|Z| / dt ");
		widgetArc1 = new WidgetArc("Output d|Z| / dt ");
		widgetArc2 = new WidgetArc("   ");
		widgetArc3 = new WidgetArc("   ");
		widgetArc4 = new WidgetArc("   ");
		widgetArc5 = new WidgetArc("   ");
		widgetArc6 = new WidgetArc("   ");
		widgetArc7 = new WidgetArc("   ");
		widgetArc8 = new WidgetArc("Out DC Bias dU [V]");
		
		//General Recipe Parameters
		widgetAdditionalPar_00 = new WidgetArc("Arc Bias Sensitivity Thld [V]");
		widgetAdditionalPar_01 = new WidgetArc("Arc BiasDt Band");
		widgetAdditionalPar_02 = new WidgetArc("Arc Bias Band");
		widgetArc9 = new WidgetArc("DC Bias Threshold [V]");
		widgetAdditionalPar_03 = new WidgetArc("Time to arm Arc detection [us]");
		widgetAdditionalPar_04 = new WidgetArc("DC Bias Filter");
		widgetAdditionalPar_05 = new WidgetArc("Scale RF In");
		widgetAdditionalPar_06 = new WidgetArc("Scale RF Out");
		
		// Sized by the largest counts, so the version-dependent counts only shorten the loops in
		// set().
		arcVariables = new float[ARC_VARIABLES_COUNT];
		recipeAdditionalPar = new float[RECIPE_ADDITIONAL_PAR_CNT]; 
		
		for(int i = 0; i < CONTROL_VARIABLES_COUNT; ++i)
		{
			fieldControlVar[i] = new JTextField("0");
			controlVariables[i] = 0;
		}
		
		for(int i = 0; i < THRESHOLD_VARIABLES_COUNT; ++i)
		{
			fieldThresholdVar[i] = new JTextField("0");
			thresholdVariables[i] = 0;
		}
		
		for(int i = 0; i < ARC_VARIABLES_COUNT; ++i)
		{
			arcVariables[i] = 0;
		}
		
		for (int i = 0; i < RECIPE_ADDITIONAL_PAR_CNT; ++i)
		{
			recipeAdditionalPar[i] = 0;
		}
		
		
		for(int i = 0; i < 16; ++i)
		{
			fieldFilterPhaseCoefIIR[i] = new JTextField("0");
			fieldFilterPhaseCoefFIR[i] = new JTextField("0");
			fieldFilterAmplitudeCoefIIR[i] = new JTextField("0");
			fieldFilterAmplitudeCoefFIR[i] = new JTextField("0");
		}
		
		for(int i = 0; i < 16; ++i)
		{
			// The order of these items defines kind codes 0 to 9, as used by updateUnit,
			// getInstructionParam, setInstructionParam and set(). Inserting or reordering items
			// changes what every stored code means.
			instructionChoices[i] = new JComboBoxString();
			instructionChoices[i].addItem("NULL");
			instructionChoices[i].addItem("Old Time Control Emulation");
			instructionChoices[i].addItem("Timeout");
			instructionChoices[i].addItem("Condition");
			instructionChoices[i].addItem("PI Control");
			instructionChoices[i].addItem("Synchronized PI Control");
			instructionChoices[i].addItem("Get Synchronization");
			instructionChoices[i].addItem("Set Synchronization");
			instructionChoices[i].addItem("Clear Synchronization");
			instructionChoices[i].addItem("Ignition");
			
			instructionPositions0[i] = new JTextField("0");
			instructionPositions1[i] = new JTextField("0");
			instructionParams[i] = new JTextField("0");
			instructionComboParams[i] = new JComboBoxString();
			// Hidden at first, so that each row shows the text editor until updateUnit picks an
			// editor for its kind.
			instructionComboParams[i].setVisible(false);
			
			instructionUnits[i] = new JLabel();
			
			instructions[i] = -1;
		}
		// Queued rather than run here, so the rows are configured in a later event-thread task.
		// Because instructions[] starts at -1, each row's selected index 0 counts as a change and
		// gets the kind-0 editor.
		updateUnits();
		
		// Item order gives the codes returned by getInput0 and accepted by setInput0.
		choiceInput0.addItem("Input - Phase");
		choiceInput0.addItem("Input - Amplitude");
		choiceInput0.addItem("Tracking Function");
		
		choiceInput1.addItem("Input - Amplitude w/Quarter Smith Chart Blocking");
		choiceInput1.addItem("Input - Amplitude");
		choiceInput1.addItem("Input - Phase");
		choiceInput1.addItem("Tracking Function");
		
		// Initial section order: variables, filters, instructions, arc, then the thresholds group.
		// showArcAndFilterPane(true) later puts arc before instructions.
		pane.setLayout(new GridLayout(5, 1));
		pane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		pane.add(recipePaneVariables);
		pane.add(recipePaneFilters);
		pane.add(recipePaneInstructions);
		pane.add(recipePaneArc);	
		pane.add(recipePaneThresholdsAndPulseAndSyncTop);
	
//-------------------------------------------------------------------------		
		thresholdsPane.setLayout(new GridLayout(6, 4));
		thresholdsPane.setBorder(MyBorderFactory.getPaneBorder());
		thresholdsPane.add(fieldThresholdVar[0]);
		thresholdsPane.add(new JLabel(" IRMS Threshold ON [A] "));
		thresholdsPane.add(fieldThresholdVar[1]);
		thresholdsPane.add(new JLabel(" IRMS Threshold OFF [A] "));
		thresholdsPane.add(fieldThresholdVar[2]);
		thresholdsPane.add(new JLabel(" Bias Threshold ON [V] "));
		thresholdsPane.add(fieldThresholdVar[3]);
		thresholdsPane.add(new JLabel(" Bias Threshold OFF [V] "));
		thresholdsPane.add(fieldThresholdVar[4]);
		thresholdsPane.add(new JLabel(" Vpeak Threshold ON [V] "));
		thresholdsPane.add(fieldThresholdVar[5]);
		thresholdsPane.add(new JLabel(" Vpeak Threshold OFF [V] "));
		thresholdsPane.add(fieldThresholdVar[6]);
		thresholdsPane.add(new JLabel(" VRMS Threshold ON [V] "));
		thresholdsPane.add(fieldThresholdVar[7]);
		thresholdsPane.add(new JLabel(" VRMS Threshold OFF [V] "));
		thresholdsPane.add(fieldThresholdVar[8]);
		thresholdsPane.add(new JLabel(" Input Current ON [A] "));
		thresholdsPane.add(fieldThresholdVar[9]);
		thresholdsPane.add(new JLabel(" Input Current OFF [A] "));
		thresholdsPane.add(fieldThresholdVar[10]);
		thresholdsPane.add(new JLabel(" Input Voltage ON [V] "));
		thresholdsPane.add(fieldThresholdVar[11]);
		thresholdsPane.add(new JLabel(" Input Voltage OFF [V] "));

//------------------------------------------------------------------------------
		pulsePane.setLayout(new GridLayout(4, 2));
		pulsePane.setBorder(MyBorderFactory.getPaneBorder());
		pulsePane.add(new JLabel(" Pulse Mode Active "));
		pulsePane.add(checkboxPulseMode);
		pulsePane.add(new JLabel(" Pulse Timeout [us]"));
		pulsePane.add(fieldPulseTimeout);
		pulsePane.add(new JLabel(" Plasma Off Mode Active "));
		pulsePane.add(checkboxPlasmaOffMode);
		pulsePane.add(new JLabel(" Plasma Off Timeout [ms]"));
		pulsePane.add(fieldPlasmaOffTimeout);
		
//-------------------------------------------------------------------------------
		variablesPane.setLayout(new GridLayout(18, 3));
		variablesPane.setBorder(MyBorderFactory.getPaneBorder());
		variablesPane.add(new JLabel(""));
		variablesPane.add(new JLabel("          Controller 0"));
		variablesPane.add(new JLabel("          Controller 1"));
		variablesPane.add(new JLabel(" Error function: "));
		variablesPane.add(choiceInput0);
		variablesPane.add(choiceInput1);
		variablesPane.add(new JLabel(" Kp [p.u.] "));
		variablesPane.add(fieldControlVar[0]);
		variablesPane.add(fieldControlVar[1]);
		variablesPane.add(new JLabel(" Ki [p.u.] "));
		variablesPane.add(fieldControlVar[2]);
		variablesPane.add(fieldControlVar[3]);
		variablesPane.add(new JLabel(" Limit P - H [p.u.] "));
		variablesPane.add(fieldControlVar[4]);
		variablesPane.add(fieldControlVar[5]);
		variablesPane.add(new JLabel(" Limit P - L [p.u.] "));
		variablesPane.add(fieldControlVar[6]);
		variablesPane.add(fieldControlVar[7]);
		variablesPane.add(new JLabel(" Limit - H [p.u.] "));
		variablesPane.add(fieldControlVar[8]);
		variablesPane.add(fieldControlVar[9]);
		variablesPane.add(new JLabel(" Limit - L [p.u.] "));
		variablesPane.add(fieldControlVar[10]);
		variablesPane.add(fieldControlVar[11]);
		variablesPane.add(new JLabel(" Capacitors limits H [p.u.] "));
		variablesPane.add(fieldControlVar[12]);
		variablesPane.add(fieldControlVar[13]);
		variablesPane.add(new JLabel(" Capacitors limits L [p.u.] "));
		variablesPane.add(fieldControlVar[14]);
		variablesPane.add(fieldControlVar[15]);
		// Motor hysteresis breaks the usual pairing: controller 0 gets 16 (H) and 17 (L), and
		// controller 1 gets 18 and 19. The limits check in set() groups 16 to 19 together, so the
		// mapping stays consistent with it.
		variablesPane.add(new JLabel(" Motor Hysteresis H [p.u.] "));
		variablesPane.add(fieldControlVar[16]);
		variablesPane.add(fieldControlVar[18]);
		variablesPane.add(new JLabel(" Motor Hysteresis L [p.u.] "));
		variablesPane.add(fieldControlVar[17]);
		variablesPane.add(fieldControlVar[19]);
		variablesPane.add(new JLabel(" Control threshold [p.u.] "));
		variablesPane.add(fieldControlVar[20]);
		variablesPane.add(fieldControlVar[21]);
		// Slave MBox hysteresis follows the same split: controller 0 gets 22 and 23, and
		// controller 1 gets 24 and 25.
		variablesPane.add(new JLabel(" Slave MBox Hysteresis H [p.u.] "));
		variablesPane.add(fieldControlVar[22]);
		variablesPane.add(fieldControlVar[24]);
		variablesPane.add(new JLabel(" Slave MBox Hysteresis L [p.u.] "));
		variablesPane.add(fieldControlVar[23]);
		variablesPane.add(fieldControlVar[25]);
		
//-------------------------------------------------------------------------------
		for(int i = 0; i < SYNC_VARIABLES_COUNT; ++i)
		{
			syncVariables[i] = 0;
		}
		
		syncPane.setLayout(new GridLayout(2, 2));
		syncPane.setBorder(MyBorderFactory.getPaneBorder());

		syncPane.add(new JLabel(" PLL Reference Phase Select "));
		// Both phase combos share one item list, so an index means the same signal in
		// syncVariables[0] and syncVariables[1].
		refPhaseSelect = new JComboBox<String>();
		refPhaseSelect.addItem("Input Voltage");
		refPhaseSelect.addItem("Input Current");
		refPhaseSelect.addItem("Output Voltage/EXT1");
		refPhaseSelect.addItem("Output Current/EXT2");
		syncPane.add(refPhaseSelect);
		
		syncPane.add(new JLabel(" PLL SYNC Phase Select "));
		syncPhaseSelect = new JComboBox<String>();
		syncPhaseSelect.addItem("Input Voltage");
		syncPhaseSelect.addItem("Input Current");
		syncPhaseSelect.addItem("Output Voltage/EXT1");
		syncPhaseSelect.addItem("Output Current/EXT2");
		syncPane.add(syncPhaseSelect);
		
//-------------------------------------------------------------------------------
		
		instructionsPane.setLayout(new GridLayout(17, 5));
		instructionsPane.setBorder(MyBorderFactory.getPaneBorder());
		instructionsPane.add(new JLabel(""));
		instructionsPane.add(new JLabel(" POSITION 0 "));
		instructionsPane.add(new JLabel(" POSITION 1 "));
		instructionsPane.add(new JLabel(" INSTRUCTION "));
		instructionsPane.add(new JLabel(" PARAMETER "));
		instructionsPane.add(new JLabel(" PARAMETER UNIT "));
		
		for(int i = 0; i < 16; ++i)
		{
			instructionsPane.add(new JLabel("Instruction " + Integer.toString(i)));
			instructionsPane.add(instructionPositions0[i]);
			instructionsPane.add(instructionPositions1[i]);
			instructionsPane.add(instructionChoices[i]);
			
			// Holds both parameter editors in one grid cell. updateUnit switches which one is
			// visible for the chosen kind.
			JPanel panel = new JPanel(new CardLayout());
        	panel.add(instructionParams[i]);
        	panel.add(instructionComboParams[i]);
        	instructionsPane.add(panel);
        	
			instructionsPane.add(instructionUnits[i]);
		}	
		
//-------------------------------------------------------------------------------
		filtersPane.setLayout(new GridLayout(18, 5));
		filtersPane.setBorder(MyBorderFactory.getPaneBorder());
		filtersPane.add(new JLabel(""));
		filtersPane.add(new JLabel(" PHASE FILTER - IIR"));
		filtersPane.add(new JLabel(" PHASE FILTER - FIR"));
		filtersPane.add(new JLabel(" AMPLITUDE FILTER - IIR"));
		filtersPane.add(new JLabel(" AMPLITUDE FILTER - FIR"));
		
		for(int i = 0; i < 16; ++i)
		{
			filtersPane.add(new JLabel("Coefficient " + Integer.toString(i)));

			// Coefficient 0 has no IIR field on screen for phase or amplitude. set() still parses
			// fieldFilter…IIR[0], so a value loaded by the setter passes through unchanged.
			if(0 != i)
			{
				filtersPane.add(fieldFilterPhaseCoefIIR[i]);
			} else
			{
				filtersPane.add(new JLabel(" "));
			}
			filtersPane.add(fieldFilterPhaseCoefFIR[i]);

			if(0 != i)
			{
				filtersPane.add(fieldFilterAmplitudeCoefIIR[i]);
			} else
			{
				filtersPane.add(new JLabel(" "));
			}
			filtersPane.add(fieldFilterAmplitudeCoefFIR[i]);
		}

		recipePaneVariables.setLayout(new BorderLayout());
		recipePaneVariables.setBorder(MyBorderFactory.getWidgetBorder());
		recipePaneVariables.add(BorderLayout.NORTH, new JLabel(" Control Variables"));
		recipePaneVariables.add(BorderLayout.CENTER, variablesPane);
		
		recipePaneInstructions.setLayout(new BorderLayout());
		recipePaneInstructions.setBorder(MyBorderFactory.getWidgetBorder());
		recipePaneInstructions.add(BorderLayout.NORTH, new JLabel(" Sequencer Instructions"));
		recipePaneInstructions.add(BorderLayout.CENTER, instructionsPane);
		
		recipePaneFilters.setLayout(new BorderLayout());
		recipePaneFilters.setBorder(MyBorderFactory.getWidgetBorder());
		recipePaneFilters.add(BorderLayout.NORTH, new JLabel(" Filters"));
		recipePaneFilters.add(BorderLayout.CENTER, filtersPane);
		
		recipePaneArc.setLayout(new BorderLayout());
		recipePaneArc.setBorder(MyBorderFactory.getWidgetBorder());
		recipePaneArc.add(BorderLayout.NORTH, new JLabel(" Arc Management"));
		recipePaneArc.add(BorderLayout.CENTER, arcPane);
		
//-------------------------------------------------Arc panel ---------------------------------
		
		arcPane.setLayout(new GridLayout(13, 1));
		arcPane.setBorder(MyBorderFactory.getPaneBorder());
		arcPane.add(checkboxArcFreezeMotors);
		arcPane.add(timeoutPane);
		arcPane.add(widgetArc0.pane);
		arcPane.add(widgetArc1.pane);
		arcPane.add(widgetArc8.pane);
		//Arc-related parameters from recipe
		arcPane.add(widgetAdditionalPar_00.pane);
		arcPane.add(widgetAdditionalPar_01.pane);
		arcPane.add(widgetAdditionalPar_02.pane);
		arcPane.add(widgetArc9.pane);
		arcPane.add(widgetAdditionalPar_03.pane);
		arcPane.add(widgetAdditionalPar_04.pane);
		arcPane.add(widgetAdditionalPar_05.pane);
		arcPane.add(widgetAdditionalPar_06.pane);
		

//-------------------------------------------------		
		timeoutPane.setLayout(new GridLayout(1, 3));
		timeoutPane.setBorder(MyBorderFactory.getPaneBorder());
		timeoutPane.add(new JLabel("   Arc Timeout [us]"));
		timeoutPane.add(fieldArcTimeout);
		timeoutPane.add(new JLabel(""));
		
		recipePaneThresholds.setLayout(new BorderLayout());
		recipePaneThresholds.setBorder(MyBorderFactory.getWidgetBorder());
		recipePaneThresholds.add(BorderLayout.NORTH, new JLabel(" Plasma Burning Thresholds (for AC auto and DC auto mode) "));
		recipePaneThresholds.add(BorderLayout.CENTER, thresholdsPane);
		
		recipePanePulseMode.setLayout(new BorderLayout());
		recipePanePulseMode.setBorder(MyBorderFactory.getWidgetBorder());
		recipePanePulseMode.add(BorderLayout.NORTH, new JLabel(" Pulse Mode "));
		recipePanePulseMode.add(BorderLayout.CENTER, pulsePane);
		
		recipePaneSync.setLayout(new BorderLayout());
		recipePaneSync.setBorder(MyBorderFactory.getWidgetBorder());
		recipePaneSync.add(BorderLayout.NORTH, new JLabel(" Sync interface control "));
		recipePaneSync.add(BorderLayout.CENTER, syncPane);
		
		recipePaneThresholdsAndPulseAndSync.setLayout(new BorderLayout());
		recipePaneThresholdsAndPulseAndSync.add(BorderLayout.NORTH, recipePanePulseMode);
		recipePaneThresholdsAndPulseAndSync.add(BorderLayout.CENTER, recipePaneThresholds);
		recipePaneThresholdsAndPulseAndSync.add(BorderLayout.SOUTH, recipePaneSync);
		
		// The group sits at NORTH, so it keeps its preferred height inside the grid cell it is
		// given.
		recipePaneThresholdsAndPulseAndSyncTop.setLayout(new BorderLayout());
		recipePaneThresholdsAndPulseAndSyncTop.add(BorderLayout.NORTH, recipePaneThresholdsAndPulseAndSync);		
	}
	
	public void showArcAndFilterPane(boolean show)
	{
		// Both branches rebuild pane from scratch. With show true there are five rows, with arc
		// placed before instructions. With show false there are three rows, and the filters and
		// arc sections are left out while their widgets keep their values.
		if(show)
		{
			pane.removeAll();
			pane.setLayout(new GridLayout(5, 1));
			pane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			pane.add(recipePaneVariables);
			pane.add(recipePaneFilters);
			pane.add(recipePaneArc);
			pane.add(recipePaneInstructions);
			pane.add(recipePaneThresholdsAndPulseAndSyncTop);
		}
		else
		{
			pane.removeAll();
			pane.setLayout(new GridLayout(3, 1));
			pane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			pane.add(recipePaneVariables);
			pane.add(recipePaneInstructions);
			pane.add(recipePaneThresholdsAndPulseAndSyncTop);	
		}
	}
	
	public int getArcVariable(int index) 
	{
		// Truncates rather than rounds. A stored 0.25 gives (int)(0.25 × 32767) = (int)8191.75 =
		// 8191. set() feeds values back through setArcVariable with Math.round, so values that
		// went through set() usually map back to their code.
		return ((int)(arcVariables[index] * 32767));
	}
	
	public int getRecipeAdditionalPar(int index)
	{
		// Returns the stored raw code truncated to int. No per-unit scaling applies to these
		// parameters.
		return (int)recipeAdditionalPar[index];
	}
	
	public int getVariable(int index)
	{
		// Per-unit value times 32767, truncated. A typed 0.25 becomes 8191.
		return ((int)(controlVariables[index] * 32767));
	}
	
	public int getSyncVariable(int index)
	{
		// Returns the combo index stored for sync slot 0 or 1.
		return ((int)syncVariables[index]);
	}
	
	public int getThresholdVariable(int index)
	{
		// Per-unit threshold times 32767, truncated. The calibration maxima matter only for
		// display and for parsing in set().
		return (int)(thresholdVariables[index] * 32767);
	}
	
	public void setVariable(final int index, int value) 
	{
		// Stores the value on the caller's thread, then queues the field update. The task reads
		// the array when it runs, so a later call for the same index that lands first makes the
		// field show the newer value. A code of 32767 shows as "1.0000".
		controlVariables[index] = (float)value / 32767;
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		fieldControlVar[index].setText(String.format("%.4f", controlVariables[index]));
	        		
	        	}
	      	}
		);
	}

	public void setSyncVariable(final int index, final int value) 
	{
		// Stores the raw index first, then moves the matching combo on the event thread: index 0
		// drives the reference-phase combo and index 1 the sync-phase combo.
		syncVariables[index] = value;
		
		switch(index)
		{
		case 0:
			{
				SwingUtilities.invokeLater(
					new Runnable() 
					{
			        	public void run() 
			        	{
			        		refPhaseSelect.setSelectedIndex(value);
			        	}
					}
				);
				
				break;
			}
		case 1:
			{
				SwingUtilities.invokeLater(
					new Runnable() 
					{
			        	public void run() 
			        	{
			        		syncPhaseSelect.setSelectedIndex(value);
			        	}
					}
				);
				
				break;	
			}
		default:
			{
				break;
			}
		}
		
	}
	
	public int getArcActivationBits()
	{
		// Packs the activation bits: widgetArcN sets bit N for N from 0 to 9, and the
		// freeze-motors checkbox sets bit 15. For example, arc 0 and arc 8 active with freeze set
		// gives 1 | 256 | 32768 = 33025. Bits 10 to 14 are always 0.
		int ret = 0;

		if(widgetArc0.getActive() == true)
		{
			ret |= 1;
		}
				
		if(widgetArc1.getActive() == true)
		{
			ret |= 2;
		}
		
		if(widgetArc2.getActive() == true)
		{
			ret |= 4;
		}
		
		if(widgetArc3.getActive() == true)
		{
			ret |= 8;
		}
		
		if(widgetArc4.getActive() == true)
		{
			ret |= 16;
		}

		if(widgetArc5.getActive() == true)
		{
			ret |= 32;
		}
		
		if(widgetArc6.getActive() == true)
		{
			ret |= 64;
		}
		
		if(widgetArc7.getActive() == true)
		{
			ret |= 128;
		}
		
		if(widgetArc8.getActive() == true)
		{
			ret |= 256;
		}
		
		if(widgetArc9.getActive() == true)
		{
			ret |= 512;
		}
				
		if(checkboxArcFreezeMotors.isSelected() == true)
		{
			ret |= (1 << 15);
		}		
		
		return ret;
	}
	
	public int getPulseActivationBits()
	{
		// Bit 0 is pulse mode and bit 1 is plasma-off mode. Both checked gives 3.
		int ret = 0;
		
		if(checkboxPulseMode.isSelected() == true)
		{
			ret |= 1;
		}
		
		if(checkboxPlasmaOffMode.isSelected() == true)
		{
			ret |= 2;
		}
		
		return ret;
	}
	
	public void setArcVariable(final int index, final int value)
	{
		// Stores raw / 32767 at once; the queued task scales the value into display units by
		// index. For example, code 16384 at index 3 with a maximum IRMS of 10 shows about 5.0.
		// Indices 8 and 9 use the two-argument setValue with 0.
		arcVariables[index] = (float)value / 32767;
		 
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		switch(index)
	        		{
	        		case 0:
	        			{
	        				widgetArc0.setValue(arcVariables[index]);
	        				
	        				break;
	        			}
	        		case 1:
	        			{
	        				widgetArc1.setValue(arcVariables[index]);
	        				
	        				break;
	        			}
	        		case 2:
	        			{
	        				widgetArc2.setValue(arcVariables[index]);
	        				
	        				break;
	        			}
	        		case 3:
	        			{
	        				widgetArc3.setValue((arcVariables[index] * calibration.getMaxIRMS()));
	        				
	        				break;
	        			}
	        		case 4:
	        			{
	        				widgetArc4.setValue((arcVariables[index] * calibration.getMaxIRMS()));
	        				
	        				break;
	        			}
	        		case 5:
	        			{
	        				widgetArc5.setValue(arcVariables[index]);
	        				
	        				break;
	        			}
	        		case 6:
	        			{
	        				widgetArc6.setValue((arcVariables[index] * calibration.getMaxBias()));
	        				
	        				break;
	        			}
	        		case 7:
	        			{
	        				widgetArc7.setValue((arcVariables[index] * calibration.getMaxBias()));
	        				
	        				break;
	        			}
	        		case 8:
	        			{
	        				widgetArc8.setValue((arcVariables[index] * calibration.getMaxBias()), 0);
	        				
	        				break;	
	        			}
	        		case 9:
	        			{
	        				widgetArc9.setValue(
	        						(arcVariables[index] * calibration.getMaxBias()),
	        						0
	        				        );
	        				break;
	        			}
	        		default:
			        {
				        break;
			        }
	        		}
	        	}
	      	}
		);
	}
	
	public void setRecipeAdditionalPar(final int index, final float value)
	{
		// Stores the raw code unchanged. Only the queued display converts it: parameter 3 is shown
		// times 1.52, and parameters 5 and 6 are shown divided by 32767.
		recipeAdditionalPar[index] = value;
		
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					switch(index)
					{
						case 0:
						{
							widgetAdditionalPar_00.setValue(recipeAdditionalPar[index], 0);
							break;
						}
						case 1:
						{
							widgetAdditionalPar_01.setValue(recipeAdditionalPar[index], 0);
						    break;
						}
						case 2:
						{
							widgetAdditionalPar_02.setValue(recipeAdditionalPar[index], 0);
							break;
						}
						case 3:
						{
							// Rounded display of the raw value times 1.52. Raw 100 shows as 152,
							// and set() turns 152 back into Math.round(152 / 1.52) = 100.
							widgetAdditionalPar_03.setValue((int)Math.round(recipeAdditionalPar[index] * 1.52f), 0);
							break;
						}
						case 4:
						{
							widgetAdditionalPar_04.setValue(recipeAdditionalPar[index], 0);
							break;
						}
						case 5:
						{
							// Raw 32767 shows as 1. set() multiplies the shown value by 32767
							// again before range-checking it.
							widgetAdditionalPar_05.setValue(recipeAdditionalPar[index] / 32767, 3);
							break;
						}
						case 6:
						{
							widgetAdditionalPar_06.setValue((recipeAdditionalPar[index]) / 32767 , 3);
							break;
						}
					}
				}
			}
		)
		
			;
	}
	
	public void setThresholdVariable(final int index, final int value)
	{
		// Per-unit value stored at once; the queued task shows it times its pair's calibration
		// maximum. For example, code 3277 at index 6 with a maximum VRMS of 1000 is 3277 / 32767 ≈
		// 0.1000091, shown as "100.0092".
		thresholdVariables[index] = (float)value / 32767;
		
		SwingUtilities.invokeLater(
			new Runnable()
			{
		        public void run()
		        {
		        	switch(index)
		        	{
		        	case 0:
		        	case 1:
		        		{
		        			fieldThresholdVar[index].setText(String.format("%.4f", 
		        					thresholdVariables[index] * calibration.getMaxIRMS()));
		        			
		        			break;
		        		}
		               	case 2:
		             	case 3:
		        		{
		        			fieldThresholdVar[index].setText(String.format("%.4f", 
		        				thresholdVariables[index] * calibration.getMaxBias()));
		        			break;
		        		}
		        	case 4:
		        	case 5:
		        		{
		        			fieldThresholdVar[index].setText(String.format("%.4f", 
		        				thresholdVariables[index] * calibration.getMaxVpeak()));
		        			break;
		        		}
		        	case 6:
		        	case 7:
		        		{
		        			fieldThresholdVar[index].setText(String.format("%.4f", 
		        				thresholdVariables[index] * calibration.getMaxVRMS()));
		        			break;
		        		}
		        	case 8:
		        	case 9:
		        		{
		        			fieldThresholdVar[index].setText(String.format("%.4f", 
		        					thresholdVariables[index] * calibration.getMaxInputCurrent()));
		        			break;
		        		}
		        	case 10:
		        	case 11:
		        		{
		        			fieldThresholdVar[index].setText(String.format("%.4f", 
		        					thresholdVariables[index] * calibration.getMaxInputVoltage()));
		        			break;
		        		}
		        	default:
		        	{
		        		break;
		        	}
		        	}
		        }
		    }
		);
	}
	
	public void setArcActivationBits(final int activationBits)
	{
		// The reverse of getArcActivationBits: bits 0 to 9 drive widgetArc0 to widgetArc9, and bit
		// 15 drives the freeze-motors checkbox. Bits 10 to 14 and bits above 15 are ignored. Every
		// widget is set on or off explicitly, so no previous state survives.
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run()
	        	{
	        		if((activationBits & 1) != 0)
	        		{
	        			widgetArc0.setActive(true);
	        		} else
	        		{
	        			widgetArc0.setActive(false);
	        		}
	        		
					if((activationBits & 2) != 0)
	        		{
	        			widgetArc1.setActive(true);
	        		} else
	        		{
	        			widgetArc1.setActive(false);
	        		}
					
					if((activationBits & 4) != 0)
	        		{
	        			widgetArc2.setActive(true);
	        		} else
	        		{
	        			widgetArc2.setActive(false);
	        		}
					
					if((activationBits & 8) != 0)
	        		{
	        			widgetArc3.setActive(true);
	        		} else
	        		{
	        			widgetArc3.setActive(false);
	        		}
					
					if((activationBits & 16) != 0)
	        		{
	        			widgetArc4.setActive(true);
	        		} else
	        		{
	        			widgetArc4.setActive(false);
	        		}
					
					if((activationBits & 32) != 0)
	        		{
	        			widgetArc5.setActive(true);
	        		} else
	        		{
	        			widgetArc5.setActive(false);
	        		}
					
					if((activationBits & 64) != 0)
	        		{
	        			widgetArc6.setActive(true);
	        		} else
	        		{
	        			widgetArc6.setActive(false);
	        		}
					
					if((activationBits & 128) != 0)
	        		{
	        			widgetArc7.setActive(true);
	        		} else
	        		{
	        			widgetArc7.setActive(false);
	        		}
					
					if((activationBits & 256) != 0)
	        		{
	        			widgetArc8.setActive(true);
	        		} else
	        		{
	        			widgetArc8.setActive(false);
	        		}
					
					if((activationBits & 512) != 0)
	        		{
	        			widgetArc9.setActive(true);
	        		} else
	        		{
	        			widgetArc9.setActive(false);
	        		}		
					
					if((activationBits & (1 << 15)) != 0)
	        		{
						checkboxArcFreezeMotors.setSelected(true);
	        		} else
	        		{
	        			checkboxArcFreezeMotors.setSelected(false);
	        		}
	        	}
			}
		);
	}
	
	public void setPulseActivationBits(final int activationBits)
	{
		// Sets both checkboxes from bits 0 and 1, clearing any whose bit is 0.
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run()
	        	{
					if((activationBits & 1) != 0)
	        		{
	        			checkboxPulseMode.setSelected(true);
	        		} else
	        		{
	        			checkboxPulseMode.setSelected(false);
	        		}
					
					if((activationBits & 2) != 0)
	        		{
	        			checkboxPlasmaOffMode.setSelected(true);
	        		} else
	        		{
	        			checkboxPlasmaOffMode.setSelected(false);
	        		}
				}
			}
		);
	}
	
	public int getArcTimeout()
	{
		// Raw value, already multiplied by 50 relative to the field.
		return arcTimeout;
	}
	
	public int getPulseTimeout()
	{
		return pulseTimeout;
	}
	
	public int getPlasmaOffTimeout()
	{
		return plasmaOffTimeout;
	}
	
	public void setArcTimeout(final int timeout)
	{
		// Stores the raw value; the field shows it with integer division by 50. Raw 1025 shows
		// "20", and a later set() stores 20 × 50 = 1000, so the remainder is dropped.
		arcTimeout = timeout;
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
    				fieldArcTimeout.setText(Integer.toString(timeout / 50));
	        	}
			}
		);
	}
	
	public void setPulseTimeout(final int timeout)
	{
		pulseTimeout = timeout;
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		fieldPulseTimeout.setText(Integer.toString(timeout / 50));
	        	}
			}
		);
	}
	
	public void setPlasmaOffTimeout(final int timeout)
	{
		// Unlike the arc and pulse timeouts, this one is shown as is, with no scaling by 50.
		plasmaOffTimeout = timeout;
		
		SwingUtilities.invokeLater(
				new Runnable() 
				{
		        	public void run() 
		        	{
		        		fieldPlasmaOffTimeout.setText(Integer.toString(timeout));
		        	}
				}
			);
	}
	
	public void updateUnit(int index)
	{
		// Touches Swing components, so it belongs on the event thread. updateUnits and
		// setInstruction call it only from queued tasks.
		int sequencer = instructionChoices[index].getSelectedIndex();
		
		// Acts only when the kind has changed. Calling it again for the same kind leaves the
		// parameter and its editor as they are, which lets setInstructionParam keep a loaded
		// value.
		if(instructions[index] != sequencer)
		{
			// A parameter from the previous kind means nothing for the new one, so it drops to 0.
			// A value loaded with setInstructionParam survives only if its task runs after this
			// change.
			instructionParamValues[index] = 0;
			instructions[index] = sequencer;
			
			// Kinds 0 to 2 and unknown kinds use the text editor, with a "[s]" unit for kind 2.
			// Kinds 3, 4, 5 and 9 get the four-item condition list. Kinds 6, 7 and 8 get the
			// three-item signal list.
			switch(sequencer)
			{
			case 0:
			{
				instructionParams[index].setVisible(true);
				instructionComboParams[index].setVisible(false);
				instructionParams[index].setText("0");
				instructionUnits[index].setText("");
				
				break;
			}
			case 1:
			{
				instructionParams[index].setVisible(true);
				instructionComboParams[index].setVisible(false);
				instructionParams[index].setText("0");
				instructionUnits[index].setText("");
				
				break;
			}
			case 2:
			{
				instructionParams[index].setVisible(true);
				instructionComboParams[index].setVisible(false);
				instructionParams[index].setText("0");
				instructionUnits[index].setText("  [s]");
				
				break;
			}
			case 3:
			{
				instructionParams[index].setVisible(false);
				instructionComboParams[index].setVisible(true);
				// Clearing before adding keeps the list from growing each time the row switches
				// between combo kinds.
				instructionComboParams[index].removeAllItems();
				
				instructionComboParams[index].addItem("No Condition");
				instructionComboParams[index].addItem("AC Auto");
				instructionComboParams[index].addItem("DC Auto");
				instructionComboParams[index].addItem("Input Auto");
					
				instructionComboParams[index].setSelectedIndex(0);
				instructionUnits[index].setText("");
				
				break;
			}
			case 4:
			{
				instructionParams[index].setVisible(false);
				instructionComboParams[index].setVisible(true);
				instructionComboParams[index].removeAllItems();
				
				instructionComboParams[index].addItem("No Condition");
				instructionComboParams[index].addItem("AC Auto");
				instructionComboParams[index].addItem("DC Auto");
				instructionComboParams[index].addItem("Input Auto");
					
				instructionComboParams[index].setSelectedIndex(0);
				instructionUnits[index].setText("");
				
				break;
			}
			case 5:
			{
				instructionParams[index].setVisible(false);
				instructionComboParams[index].setVisible(true);
				instructionComboParams[index].removeAllItems();
				
				instructionComboParams[index].addItem("No Condition");
				instructionComboParams[index].addItem("AC Auto");
				instructionComboParams[index].addItem("DC Auto");
				instructionComboParams[index].addItem("Input Auto");
					
				instructionComboParams[index].setSelectedIndex(0);
				instructionUnits[index].setText("");
				
				break;
			}
			case 6:
			{
				instructionParams[index].setVisible(false);
				instructionComboParams[index].setVisible(true);
				instructionComboParams[index].removeAllItems();
				
				instructionComboParams[index].addItem("None");
				instructionComboParams[index].addItem("Signal A");
				instructionComboParams[index].addItem("Signal B");
				instructionComboParams[index].setSelectedIndex(0);
				instructionUnits[index].setText("");
				
				break;
			}
			case 7:
			{
				instructionParams[index].setVisible(false);
				instructionComboParams[index].setVisible(true);
				instructionComboParams[index].removeAllItems();
				
				instructionComboParams[index].addItem("None");
				instructionComboParams[index].addItem("Signal A");
				instructionComboParams[index].addItem("Signal B");
				instructionComboParams[index].setSelectedIndex(0);
				instructionUnits[index].setText("");
				
				break;
			}
			case 8:
			{
				instructionParams[index].setVisible(false);
				instructionComboParams[index].setVisible(true);
				instructionComboParams[index].removeAllItems();
				
				instructionComboParams[index].addItem("None");
				instructionComboParams[index].addItem("Signal A");
				instructionComboParams[index].addItem("Signal B");
				instructionComboParams[index].setSelectedIndex(0);
				instructionUnits[index].setText("");
				
				break;
			}
			case 9:
			{
				instructionParams[index].setVisible(false);
				instructionComboParams[index].setVisible(true);
				instructionComboParams[index].removeAllItems();

				instructionComboParams[index].addItem("No Condition");
				instructionComboParams[index].addItem("AC Auto");
				instructionComboParams[index].addItem("DC Auto");
				instructionComboParams[index].addItem("Input Auto");

				instructionComboParams[index].setSelectedIndex(0);
				instructionUnits[index].setText("");

				break;
			}
			default:
			{
				instructionParams[index].setVisible(true);
				instructionComboParams[index].setVisible(false);
				instructionParams[index].setText("0");
				instructionUnits[index].setText("");
				
				break;
			}
			}
		}
	}
	
	public void updateUnits()
	{
		// One task updates all 16 rows. Each row changes only if its selection differs from
		// instructions[].
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		for(int i = 0; i < 16; ++i)
	        		{
	        			updateUnit(i);
	        		}
	        	}
			}
		);
	}
	
	public char getInput0()
	{
		// Masks the selected index to 8 bits. With no selection, the index -1 becomes 255.
		return (char)(choiceInput0.getSelectedIndex() & 255);
	}
	
	public void setInput0(final int param)
	{
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		// Goes straight to the combo, which is the only place this setting is held;
	        		// nothing changes until the task runs.
	        		choiceInput0.setSelectedIndex(param);
	        	}
			}
		);
	}
	
	public char getInput1()
	{
		return (char)(choiceInput1.getSelectedIndex() & 255);
	}
	
	public void setInput1(final int param)
	{
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		choiceInput1.setSelectedIndex(param);
	        	}
			}
		);
	}
	
	public int getInstructionPos0(int index)
	{
		// Position times 32767, truncated, so 1.0 gives 32767.
		return (int)(instructionPos0Values[index] * 32767);
	}
	
	public void setInstructionPos0(final int index, int pos0)
	{
		// Stores pos0 / 32767 at once and shows it with four decimals later. set() accepts only
		// positions from 0 to 1.
		instructionPos0Values[index] = (float)pos0 / 32767;
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run()
	        	{
	        		instructionPositions0[index].setText(String.format("%.4f", instructionPos0Values[index]));
	        	}
			}
		);
	}
	
	public int getInstructionPos1(int index)
	{
		return (int)(instructionPos1Values[index] * 32767);
	}
	
	public void setInstructionPos1(final int index, int pos1)
	{
		instructionPos1Values[index] = (float)pos1 / 32767;
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run()
	        	{
	        		instructionPositions1[index].setText(String.format("%.4f", instructionPos1Values[index]));	        		
	        	}
			}
		);
	}
	
	public int getInstruction(int index)
	{
		// Returns the kind last applied by updateUnit, not the combo's current selection. Before
		// the first queued update pass it returns -1.
		return instructions[index];
	}
	
	public void setInstruction(final int index, final int instruction)
	{
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run()
	        	{
	        		// Selecting first and then calling updateUnit applies the new kind in the same
	        		// task. Any setInstructionParam for this row queued afterwards will see the
	        		// new kind.
	        		instructionChoices[index].setSelectedIndex(instruction);
	        		updateUnit(index);
	        	}
			}
		);
	}
	
	public int getInstructionParam(int index)
	{
		float value = instructionParamValues[index];
		
		// Converts by the applied kind. Kinds 0 and 1 and unknown kinds give value times 32767,
		// truncated. Kind 2 gives seconds times 763, rounded, so 2 s becomes 1526. Kinds 3 to 9
		// give the combo index.
		switch(instructions[index])
		{
		case 0:
		{
			return (int)(value * 32767);
		}		
		case 1:
		{
			return (int)(value * 32767);
		}
		case 2:
		{
			return (int)Math.round(value * 763);
		}
		case 3:
		{
			return (int)value;
		}
		case 4:
		{
			return (int)value;
		}
		case 5:
		{
			return (int)value;
		}
		case 6:
		{
			return (int)value;
		}
		case 7:
		{
			return (int)value;
		}
		case 8:
		{
			return (int)value;
		} 
		case 9:
		{
			return (int)value;
		}
		default:
		{
			return (int)(value * 32767);
		}
		}
	}
	
	/**
	 * The display task reads instructions[index] when it runs. The matching setInstruction must
	 * therefore be queued first, or the parameter is shown in the wrong form. The backing value is
	 * stored by the same task, in the units getInstructionParam and set() use.
	 */
	public void setInstructionParam(final int index, final float value)
	{
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		float v = value;
	        		
	        		switch(instructions[index])
	        		{
	        		case 0:
	        		{
	        			// Kinds 0 and 1 always show 0, whatever value is passed in, matching
	        			// set(), which accepts only 0 for them.
	        			instructionParams[index].setText(String.format("%.4f", (float)0));
	        			
	        			break;
	        		}	        		
	        		case 1:
	        		{
	        			instructionParams[index].setText(String.format("%.4f", (float)0));
	        			
	        			break;
	        		}
	        		case 2:
	        		{
	        			// Raw ticks back to seconds: 1526 / 763 shows "2.0000".
	        			instructionParams[index].setText(String.format("%.4f", (float)v / 763));
	        			
	        			break;
	        		}
	        		case 3:
	        		{
	        			// An index beyond the current list falls back to item 0. For example, 5
	        			// for a four-item condition list selects item 0.
	        			if(instructionComboParams[index].getItemCount() > (int)v)
	        			{
	        				instructionComboParams[index].setSelectedIndex((int)v);
	        			}
	        			else
	        			{
	        				instructionComboParams[index].setSelectedIndex(0);
	        			}
	        			
	        			break;
	        		}
	        		case 4:
	        		{
	        			if(instructionComboParams[index].getItemCount() > (int)v)
	        			{
	        				instructionComboParams[index].setSelectedIndex((int)v);
	        			}
	        			else
	        			{
	        				instructionComboParams[index].setSelectedIndex(0);
	        			}
	        			
	        			break;
	        		}
	        		case 5:
	        		{
	        			if(instructionComboParams[index].getItemCount() > (int)v)
	        			{
	        				instructionComboParams[index].setSelectedIndex((int)v);
	        			}
	        			else
	        			{
	        				instructionComboParams[index].setSelectedIndex(0);
	        			}
	        			
	        			break;
	        		}
	        		case 6:
		        	{
		        		if(instructionComboParams[index].getItemCount() > (int)v)
		        		{
		        			instructionComboParams[index].setSelectedIndex((int)v);
		        		}
		        		else
		        		{
		        			instructionComboParams[index].setSelectedIndex(0);
		        		}
		        
		        		break;
		        	}
	        		case 7:
	        		{
	        			if(instructionComboParams[index].getItemCount() > (int)v)
	        			{
	        				instructionComboParams[index].setSelectedIndex((int)v);
	        			}
	        			else
	        			{
	        				instructionComboParams[index].setSelectedIndex(0);
	        			}
	        			
	        			break;
	        		}
	        		case 8:
	        		{
	        			if(instructionComboParams[index].getItemCount() > (int)v)
	        			{
	        				instructionComboParams[index].setSelectedIndex((int)v);
	        			}
	        			else
	        			{
	        				instructionComboParams[index].setSelectedIndex(0);
	        			}
	        			
	        			break;
	        		}
					case 9:
					{
						if(instructionComboParams[index].getItemCount() > (int)v)
						{
							instructionComboParams[index].setSelectedIndex((int)v);
						}
						else
						{
							instructionComboParams[index].setSelectedIndex(0);
						}

						break;
					}
	        		default:
		        	{
		        		// Unknown kinds treat the value as a per-unit code: 32767 shows as
		        		// "1.0000".
		        		instructionParams[index].setText(String.format("%.4f", (float)v / 32767));
		        		
		        		break;
		        	}
	        		}
	        		// seconds for a timeout (2), the combo index for 3 to 9, otherwise per unit
	        		instructionParamValues[index] = (instructions[index] == 2) ? v / 763 : (instructions[index] >= 3 && instructions[index] <= 9) ? (int)v : v / 32767;
	        	}
			}
		);
	}
	
	public int getFilterPhaseIIRcoefValue(int index)
	{
		// Coefficients are whole numbers stored as floats, so truncation loses nothing for values
		// written by set() or the setters.
		return (int)FilterPhaseIIRcoefValues[index];
	}
	
	public void setFilterPhaseIIRcoefValue(final int index, final int value)
	{
		// The int is widened to float. Every int from 0 to 65535 is exactly representable, so
		// "%.0f" shows it unchanged.
		FilterPhaseIIRcoefValues[index] = value;
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		fieldFilterPhaseCoefIIR[index].setText(String.format("%.0f", FilterPhaseIIRcoefValues[index]));
	        	}
			}
		);
	}
	
	public int getFilterPhaseFIRcoefValue(int index)
	{
		return (int)FilterPhaseFIRcoefValues[index];
	}
	
	public void setFilterPhaseFIRcoefValue(final int index, final int value)
	{
		FilterPhaseFIRcoefValues[index] = value;
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		fieldFilterPhaseCoefFIR[index].setText(String.format("%.0f", FilterPhaseFIRcoefValues[index]));
	        	}
			}
		);
	}

	public int getFilterAmplitudeIIRcoefValue(int index)
	{
		return (int)FilterAmplitudeIIRcoefValues[index];
	}

	public void setFilterAmplitudeIIRcoefValue(final int index, final int value)
	{
		FilterAmplitudeIIRcoefValues[index] = value;
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		fieldFilterAmplitudeCoefIIR[index].setText(String.format("%.0f", FilterAmplitudeIIRcoefValues[index]));
	        	}
			}
		);
	}
	
	public int getFilterAmplitudeFIRcoefValue(int index)
	{
		return (int)FilterAmplitudeFIRcoefValues[index];
	}
	
	public int getCount()
	{
		// Always 26, regardless of CPU version, unlike the arc and additional-parameter counts.
		return CONTROL_VARIABLES_COUNT;
	}
	
	public int getArcCount()
	{
		
		// Returns 10 once the CPU version reaches the feature version for 20020; every other case
		// returns 9. The version object is the one created with the panel, which the comment on
		// that field explains.
		if(version.getVersionCPU() >= 
				version.featureIntroducedInJavaProtocolVersion(20020))
		{
			return ARC_VARIABLES_COUNT_VER_20020;
		}
		else if(version.getVersionCPU() >= 
				version.featureIntroducedInJavaProtocolVersion(20015))
		{
			return ARC_VARIABLES_COUNT_VER_20015;
		}
		else
		{
			return ARC_VARIABLES_COUNT_VER_20015;
		}
		
	}

	public int getThresholdCount()
	{
		return THRESHOLD_VARIABLES_COUNT;
	}
	
	public int getSyncCount()
	{
		return SYNC_VARIABLES_COUNT;
	}

	public int getRecipeAdditionalParCnt()
	{
		
		// Returns 7 once the CPU version reaches the feature version for 20020, and 3 otherwise.
		// This bounds the additional-parameter loop in set().
		if(version.getVersionCPU() >= 
				version.featureIntroducedInJavaProtocolVersion(20020))
		{
			return RECIPE_ADDITIONAL_PAR_CNT_VER_20020;
		}
		else if(version.getVersionCPU() >= 
				version.featureIntroducedInJavaProtocolVersion(20015))
		{
			return RECIPE_ADDITIONAL_PAR_CNT_VER_20015;
		}
		else
		{
			return RECIPE_ADDITIONAL_PAR_CNT_VER_20015;
		}
	}
	
	public int getINT32ParCnt()
	{
		return INT32_PARAM_COUNT;
	}
	
	public void setFilterAmplitudeFIRcoefValue(final int index, final int value)
	{
		FilterAmplitudeFIRcoefValues[index] = value;
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		fieldFilterAmplitudeCoefFIR[index].setText(String.format("%.0f", FilterAmplitudeFIRcoefValues[index]));
	        	}
			}
		);
	}
	
	public void setEnabled(final boolean enable)
	{
		// The flag takes effect at once for set(), before the queued task changes any widgets.
		enabled = enable;
		
		if(enabled == false)
		{
			// Disabling also locks the instruction and filter editors. Enabling does not unlock
			// them, so they need a separate setRAMEnabled(true).
			setRAMEnabled(false);
		}
				
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		if(enable == true)
					{
	        			choiceInput0.setEnabled(true);
						choiceInput1.setEnabled(true);
						
						for(int i = 0; i < CONTROL_VARIABLES_COUNT; ++i)
						{
							fieldControlVar[i].setEnabled(true);
						}
						
						for(int i = 0; i < THRESHOLD_VARIABLES_COUNT; ++i)
						{
							fieldThresholdVar[i].setEnabled(true);
						}
						
						widgetArc0.setEnabled(true);
						widgetArc1.setEnabled(true);
						widgetArc2.setEnabled(true);
						widgetArc3.setEnabled(true);
						widgetArc4.setEnabled(true);
						widgetArc5.setEnabled(true);
						widgetArc6.setEnabled(true);
						widgetArc7.setEnabled(true);
						
						// widgetArc8, widgetArc9 and the additional parameters become editable
						// only on a CPU at or above the 20015 feature version, through
						// setFieldAndCheckBoxEnabled(true, false) for the additional ones. On
						// older CPUs they stay as they were.
						if(version.getVersionCPU() >= 
							version.featureIntroducedInJavaProtocolVersion(20015))
						{
							widgetArc8.setEnabled(true);
							widgetAdditionalPar_00.setFieldAndCheckBoxEnabled(true, false);
							widgetAdditionalPar_01.setFieldAndCheckBoxEnabled(true, false);
							widgetAdditionalPar_02.setFieldAndCheckBoxEnabled(true, false);
							widgetArc9.setEnabled(true);
							widgetAdditionalPar_03.setFieldAndCheckBoxEnabled(true, false);
							widgetAdditionalPar_04.setFieldAndCheckBoxEnabled(true, false);
							widgetAdditionalPar_05.setFieldAndCheckBoxEnabled(true, false);
							widgetAdditionalPar_06.setFieldAndCheckBoxEnabled(true, false);
						}
						
						checkboxArcFreezeMotors.setEnabled(true);
						fieldArcTimeout.setEnabled(true);
						checkboxPulseMode.setEnabled(true);
						fieldPulseTimeout.setEnabled(true);
						refPhaseSelect.setEnabled(true);
						syncPhaseSelect.setEnabled(true);
						checkboxPlasmaOffMode.setEnabled(true);
						fieldPlasmaOffTimeout.setEnabled(true);
					}
					else
					{
						// The disable path turns off every widget, including the version-gated
						// ones, whatever the CPU version.
						choiceInput0.setEnabled(false);
						choiceInput1.setEnabled(false);	
						
						for(int i = 0; i < CONTROL_VARIABLES_COUNT; ++i)
						{
							fieldControlVar[i].setEnabled(false);
						}
						
						for(int i = 0; i < THRESHOLD_VARIABLES_COUNT; ++i)
						{
							fieldThresholdVar[i].setEnabled(false);
						}
						
						widgetArc0.setEnabled(false);
						widgetArc1.setEnabled(false);
						widgetArc2.setEnabled(false);
						widgetArc3.setEnabled(false);
						widgetArc4.setEnabled(false);
						widgetArc5.setEnabled(false);
						widgetArc6.setEnabled(false);
						widgetArc7.setEnabled(false);
						widgetArc8.setEnabled(false);
						//Arc-related parameters from recipe
						widgetAdditionalPar_00.setEnabled(false);
						widgetAdditionalPar_01.setEnabled(false);
						widgetAdditionalPar_02.setEnabled(false);
						widgetArc9.setEnabled(false);
						widgetAdditionalPar_03.setEnabled(false);
						widgetAdditionalPar_04.setEnabled(false);
						widgetAdditionalPar_05.setEnabled(false);
						widgetAdditionalPar_06.setEnabled(false);
						
						checkboxArcFreezeMotors.setEnabled(false);
						fieldArcTimeout.setEnabled(false);
						checkboxPulseMode.setEnabled(false);
						fieldPulseTimeout.setEnabled(false);
						refPhaseSelect.setEnabled(false);
						syncPhaseSelect.setEnabled(false);
						checkboxPlasmaOffMode.setEnabled(false);
						fieldPlasmaOffTimeout.setEnabled(false);
					} 
	        	}
			}
		);	
	}
	
	public void setRAMEnabled(final boolean enable)
	{
		// Stored at once so that a set() queued after this call sees it. The widget changes follow
		// in a task.
		ramEnabled = enable;
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
					if(enable == true)
					{
						for(int i = 0; i < 16; ++i)
						{
							instructionChoices[i].setEnabled(true);
							instructionParams[i].setEnabled(true);
							instructionComboParams[i].setEnabled(true);
							instructionPositions0[i].setEnabled(true);
							instructionPositions1[i].setEnabled(true);
						}
						
						for(int i = 0; i < 16; ++i)
						{
							fieldFilterPhaseCoefIIR[i].setEnabled(true);
							fieldFilterPhaseCoefFIR[i].setEnabled(true);
							fieldFilterAmplitudeCoefIIR[i].setEnabled(true);
							fieldFilterAmplitudeCoefFIR[i].setEnabled(true);
						}
					} else
					{
						for(int i = 0; i < 16; ++i)
						{
							instructionChoices[i].setEnabled(false);
							instructionParams[i].setEnabled(false);
							instructionComboParams[i].setEnabled(false);
							instructionPositions0[i].setEnabled(false);
							instructionPositions1[i].setEnabled(false);
						}
						
						for(int i = 0; i < 16; ++i)
						{
							fieldFilterPhaseCoefIIR[i].setEnabled(false);
							fieldFilterPhaseCoefFIR[i].setEnabled(false);
							fieldFilterAmplitudeCoefIIR[i].setEnabled(false);
							fieldFilterAmplitudeCoefFIR[i].setEnabled(false);
						}
					}
				}
			}
		);
	}
	
	public boolean set()
	{
		// Returns false and queues nothing while the panel is disabled. Otherwise it returns true
		// as soon as the task is queued, before any field has been parsed or validated.
		if(enabled == false)
		{
			return false; 
		}
		
		SwingUtilities.invokeLater(
			new Runnable() 
			{
	        	public void run() 
	        	{
	        		// error and errCnt are shared by every section and reset before each one, so
	        		// each section shows at most one dialog. errCnt is the last index recorded as
	        		// failing.
	        		int error = 0;
	        		float value = 0;
	        		int errCnt = -1;
	        		
	        		for(int i = 0; i < CONTROL_VARIABLES_COUNT; ++i)
	        		{	        			
	        			try
	        			{
		        			// String.format uses the default locale, which can write a decimal
		        			// comma. Swapping commas for dots lets such text, or a typed "0,5",
		        			// parse as 0.5.
		        			value = Float.parseFloat(fieldControlVar[i].getText().replace(',', '.'));
		        			
		        			// Accepted ranges by index: 0 to 3 and 20 to 25 accept -1 to 1; 4, 5,
		        			// 8, 9 and 12 to 19 accept 0 to 1; 6, 7, 10 and 11 accept -1 to 0. A
		        			// value outside its range keeps the previous controlVariables entry.
		        			if(((value >= -1 && value <= 1) && (i < 4 || i == 20 || i == 21 || i == 22 || i == 23 || i == 24 || i == 25)) ||
		        					((value >= 0 && value <= 1) && (i == 4 || i == 5 || i == 8 || i == 9 || i == 12 || i == 13 || i == 14|| i == 15 || i == 16|| i == 17 || i == 18 || i == 19 )) ||
		        					((value >= -1 && value <= 0) && (i == 6|| i == 7 || i == 10 || i == 11))
		        					)
		        			{
			        			controlVariables[i] = value;
			        		} else
			        		{
			        			error = 1;	
			        			errCnt = i;
			        		}
	        			} catch(NumberFormatException nfe)
	        			{
	        				error = 1;
	        			}
	        			
	        			// Rewrites every field from the stored value, so rejected or unparsable
	        			// text reverts on screen, and accepted text is normalised to four
	        			// decimals.
	        			fieldControlVar[i].setText(String.format("%.4f", controlVariables[i]));
	        		}
	        		
	        		if(error != 0)
	        		{
	        			// showMessageDialog is modal, so the rest of this task waits until the
	        			// dialog is dismissed.
	        			JOptionPane.showMessageDialog(null, "Variable " + Integer.toString(errCnt) + " error.\nPrevious value used.", "Error!", JOptionPane.ERROR_MESSAGE);
	        		}
			        
	        		error = 0;
	        		// Bounded by getArcCount, so on CPUs that report 9, widgetArc9 is neither
	        		// validated nor redisplayed here.
	        		for(int i = 0; i < getArcCount(); ++i)
	        		{
	        			boolean errorAdd = false;
	        			
		        		try
		        		{
		        			switch(i)
		        			{
		        			case 0:
		        			{
		        				value = widgetArc0.getValue();
		        				
		        				errorAdd = checkRange(-1, value, 1);
		        				
		        				break;
		        			}	        			
		        			case 1:
		        			{
		        				value = widgetArc1.getValue();
		        				
		        				errorAdd = checkRange(-1, value, 1);
		        				
		        				break;
	        				}
		        			case 2:
	        				{	
		        				value = widgetArc2.getValue();
		        				
		        				errorAdd = checkRange(-1, value, 1);
		        				
		        				break;
	        				}
		        			case 3:
	        				{
		        				value = widgetArc3.getValue();

		        				// With no calibrated maximum, the value is forced to 0, which
		        				// passes the range check and stores 0.
		        				if(calibration.getMaxIRMS() == 0)
		        				{
		        					value = 0;
		        				} else
		        				{		        					
		        					value = value / calibration.getMaxIRMS();
		        				}
		        				
		        				errorAdd = checkRange(-1, value, 1);
		        				
		        				break;
	        				}
		        			case 4:
	        				{
		        				value = widgetArc4.getValue();
		        				
		        				if(calibration.getMaxIRMS() == 0)	        					
		        				{
		        					value = 0;
		        				} else
		        				{		        					
		        					value = value / calibration.getMaxIRMS();
		        				}
			        			
		        				errorAdd = checkRange(-1, value, 1);
			        			
		        				break;
	        				}
		        			case 5:
		        			{
		        				value = widgetArc5.getValue();
		        				
		        				errorAdd = checkRange(-1, value, 1);
			        			
		        				break;
		        			}
		        			case 6:
		        			{
		        				value = widgetArc6.getValue();
		        				
		        				if(calibration.getMaxBias() == 0)	        					
		        				{
		        					value = 0;
		        				} else
		        				{
		        					value = value / calibration.getMaxBias();
		        				}
			        			
		        				errorAdd = checkRange(-1, value, 1);
			        			
		        				break;
		        			}
		        			case 7:
		        			{
		        				value = widgetArc7.getValue();

		        				if(calibration.getMaxBias() == 0)	        					
		        				{
		        					value = 0;
		        				} else
		        				{
		        					value = value / calibration.getMaxBias();
		        				}
			        			
		        				errorAdd = checkRange(-1, value, 1);
			        			
		        				break;
		        			}
		        			case 8:
		        			{
		        				value = widgetArc8.getValue();
		        				
		        				if(calibration.getMaxBias() == 0)	        					
		        				{
		        					value = 0;
		        				} else
		        				{		        					
		        					value = value / calibration.getMaxBias();
		        				}
			        			
		        				errorAdd = checkRange(-1, value, 1);
			        			
		        				break;	        				
		        			}
		        			case 9:
		        				{
		        					value = widgetArc9.getValue();
		        				
		        					if(calibration.getMaxBias() == 0)	        					
		        					{
		        						value = 0;
		        					} else
		        					{		        					
		        						value = value / calibration.getMaxBias();
		        					}
			        			
		        					errorAdd = checkRange(-1, value, 1);
			        			
		        					break;
		        				}
		        			default:
		        			{
		        				value = 0;
		        				
		        				break;
		        			}
		        			}
		        			
		        			// errorAdd holds checkRange's result, so true means the value is in
		        			// range and is kept.
		        			if(true == errorAdd)
		        			{
		        				arcVariables[i] = value;
		        			} else
		        			{
		        				error = 1;
		        				errCnt = i;
		        			}
		        		} catch(NumberFormatException nfe)
		        		{
		        			error = 1;
		        			errCnt = i;
		        		}	        		
		        		
		        		// Rounds back to a raw code and sends it through setArcVariable, which
		        		// re-stores the value and redisplays it in calibrated units. For example,
		        		// maximum bias 200 and a typed 50 at index 8 give 0.25, then
		        		// round(8191.75) = 8192, then about 0.25000, shown as about 50.
		        		setArcVariable(i, Math.round(arcVariables[i] * 32767));
	        		}
	        		
	        		if(error != 0)
	        		{
	        			JOptionPane.showMessageDialog(null, "Arc variable " + Integer.toString(errCnt) + " error.\nPrevious value used.", "Error!", JOptionPane.ERROR_MESSAGE);
	        		}
	        
	        		//Handling of additional parameters from the recipe
	        		error = 0;
	        		value = 0;
	        		// Values here are raw codes, and each parameter has its own limits. An
	        		// accepted value is passed to setRecipeAdditionalPar.
	        		for(int i = 0; i < getRecipeAdditionalParCnt(); ++i)
	        		{
	        			boolean errorAdd = false;
	        			
	        			try
		        		{
		        			switch(i)
		        			{
						    case 0:// threshold
						    {
						    	// Allows the typed threshold to range from minus to plus the
						    	// calibration's maximum bias; there is no per-unit conversion.
						    	int arcBiasThreshold = calibration.getMaxBias();

						    	value = widgetAdditionalPar_00.getValue();
						    	
						    	errorAdd = checkRange(-arcBiasThreshold, value, arcBiasThreshold);
						    	
		        				break;
				            }
		        			case 1:
		        			{
		        				value = widgetAdditionalPar_01.getValue();
		        				errorAdd = checkRange(0, value, 15);
		        				break;
		        			}
		        			case 2:
		        			{
		        				value = widgetAdditionalPar_02.getValue();
		        				errorAdd = checkRange(0, value, 15);
		        				break;
		        			}
		        			case 3:
						     {
						    	    // Converts the shown value back to raw by dividing by 1.52 and
						    	    // rounding. A shown 152 gives 100, which must lie between 0
						    	    // and 65535.
						    	    value = Math.round(widgetAdditionalPar_03.getValue() / 1.52f);
						    	    errorAdd = checkRange(0, value, 65535);
							    	break;
		        				 }
		        			case 4:
		        			{
		        				value = widgetAdditionalPar_04.getValue();
		        				errorAdd = checkRange(0, value, 15);
		        				break;
		        			}
		        			case 5:
		    				{
		    					// The shown value is per unit, so multiplying by 32767 gives the
		    					// raw code. Only shown values from 0 to 1 pass.
		    					value = widgetAdditionalPar_05.getValue() * 32767;
		        				errorAdd = checkRange(0, value, 32767);
		    				    break;
		    				}
		    				case 6:
		    				{
		    					value = widgetAdditionalPar_06.getValue() * 32767;
		        				errorAdd = checkRange(0, value, 32767);
		    				    break;
		    				}
		        			default: 
		        			{
		        				value = 0;
		        				break;
		        			}
		        			}
		        			
		        			// An accepted value is stored through setRecipeAdditionalPar. A
		        			// rejected one re-sends the stored value, which repaints the widget
		        			// with the previous value.
		        			if(true == errorAdd)
		        			{
		        				setRecipeAdditionalPar(i, value);
		        			} 
		        			if (false == errorAdd)
		        			{
		        				// set back the previous values
		        				setRecipeAdditionalPar(i, recipeAdditionalPar[i]);
		        				error = 1;
		        				errCnt = i; 
		        			}
		        		} catch(NumberFormatException nfe)
		        		{
		        			error = 1;
		        			errCnt = i;
		        		}
	        			
	        		}
	        			if(error != 0)
		        		{
		        			JOptionPane.showMessageDialog(null, 
		        				"Additional variable " +
		        			Integer.toString(errCnt) + " error.\nPrevious value used.", 
		        			"Error!", 
		        			JOptionPane.ERROR_MESSAGE);
		        		}
	        			error = 0;
	        			
	        		// Parses each threshold in displayed units, divides by its pair's calibration
	        		// maximum, and keeps only results from -1 to 1. For example, 50 V with a
	        		// maximum VRMS of 1000 gives 0.05, then round(1638.35) = 1638, which
	        		// redisplays as about 49.9893.
	        		for(int i = 0; i < THRESHOLD_VARIABLES_COUNT; ++i)
	        		{
		        		try
		        		{
		        			value = 
		        				Float.parseFloat(fieldThresholdVar[i].getText().replace(',', '.'));

		        			switch(i)
		        			{
		        			case 0:
		        			case 1:
		        				{
		        					if(calibration.getMaxIRMS() == 0)
		    	        			{
		    	        				value = 0;
		    	        			} else
		    	        			{
		    	        				value = value / calibration.getMaxIRMS();
		    	        			}
		        					
		        					break;
		        				}
		        			case 2:
		        			case 3:
		        				{
		        					if(calibration.getMaxBias() == 0)
		    	        			{
		    	        				value = 0;
		    	        			} else
		    	        			{
		    	        				value = value / calibration.getMaxBias();
		    	        			}
		        					
		        					break;
		        				}
		        			case 4:
	        				case 5:
	        					{
	        						if(calibration.getMaxVpeak() == 0)
		    	        			{
		    	        				value = 0;
		    	        			} else
		    	        			{
		    	        				value = value / calibration.getMaxVpeak();
		    	        			}
	        						
	        						break;
	        					}
		        			case 6:
		        			case 7:
		        				{
		        					if(calibration.getMaxVRMS() == 0)
		    	        			{
		    	        				value = 0;
		    	        			} else
		    	        			{
		    	        				value = value / calibration.getMaxVRMS();
		    	        			}
		        					
		        					break;
		        				}
		        			case 8:
		        			case 9:
		        				{
		        					if(calibration.getMaxInputCurrent() == 0)
		    	        			{
		    	        				value = 0;
		    	        			} else
		    	        			{
		    	        				value = value / calibration.getMaxInputCurrent();
		    	        			}
		        					
		        					break;
		        				}
		        			case 10:
		        			case 11:
		        				{
		        					if(calibration.getMaxInputVoltage() == 0)
		    	        			{
		    	        				value = 0;
		    	        			} else
		    	        			{
		    	        				value = value / calibration.getMaxInputVoltage();
		    	        			}
		        					
		        					break;
		        				}
		        			default:
		        				{
		        					value = 0;
		        					
		        					break;
		        				}
		        			}
		        			
		        			if(value >= -1 && value <= 1)
			        		{
			        			thresholdVariables[i] = value;
			        		} 
		        			else
			        		{
			        			error = 1;
			        			errCnt = i;
			        		}
		        			
		        		} catch(NumberFormatException nfe)
		        		{
		        			error = 1;
		        			errCnt = i;
		        		}
		        		
		        		// Re-sends every threshold, accepted or not, so each field shows the
		        		// stored value in calibrated units after rounding to a raw code.
		        		setThresholdVariable(i, Math.round(thresholdVariables[i] * 32767));
	        		}
	        		
	        		if(error != 0)
	        		{
	        			JOptionPane.showMessageDialog(null, 
	        					"Threshold variable " + 
	        					Integer.toString(errCnt) + " error.\nPrevious value used.", 
	        					"Error!", 
	        					JOptionPane.ERROR_MESSAGE);
	        		}
	        		
	        		int newArcTimeout = 0;
	        		try
	        		{
	        			error = 0;
	        			value = 0;
	        			
	        			newArcTimeout = 
	        					Integer.parseInt(fieldArcTimeout.getText());
	        			
	        			// The range check applies to the typed value, before the multiplication by
	        			// 50, so raw arc timeouts can reach 999999 × 50 = 49999950.
	        			if(newArcTimeout < 0 || newArcTimeout > 999999)
		        		{
		        			error = 1;
		        		} else
		        		{
		        			newArcTimeout = newArcTimeout * 50;
		        		}
	        		} catch(NumberFormatException nfe)
	        		{
	        			error = 1;
	        		}
	        		
	        		if(error != 0)
	        		{
	        			// Re-sending the stored value repaints the field, so the rejected text is
	        			// replaced by the previous timeout.
	        			setArcTimeout(getArcTimeout());
	        			JOptionPane.showMessageDialog(null, 
	        					"Arc timeout error.\nPrevious value used.", 
	        					"Error!", 
	        					JOptionPane.ERROR_MESSAGE);
	        		} else
					{
						setArcTimeout(newArcTimeout);
					}
	        		
	        		int newPulseTimeout = 0;
	        		try
	        		{
	        			error = 0;
	        			value = 0;
	        			
	        			// The multiplication comes before the check, so the typed value must be at
	        			// most 655: 655 × 50 = 32750, while 656 × 50 = 32800 exceeds 32767.
	        			newPulseTimeout = Integer.parseInt(fieldPulseTimeout.getText()) * 50;
	        					
	        			
	        			if(newPulseTimeout < 0 || newPulseTimeout > 32767)
		        		{
		        			error = 1;
		        		} 
	        		} catch(NumberFormatException nfe)
	        		{
	        			error = 1;
	        		}
	        		
					if(error != 0)
					{
						setPulseTimeout(getPulseTimeout());
						
						JOptionPane.showMessageDialog(null, 
							"Pulse timeout error.\nPrevious value used.", 
							"Error!", 
							JOptionPane.ERROR_MESSAGE);
					} else
					{
						setPulseTimeout(newPulseTimeout);
					}
					
					int newPlasmaOffTimeout = 0;
					try
					{
						error = 0;
						value = 0;
						
						// No scaling: the typed value itself must be between 0 and 32767.
						newPlasmaOffTimeout = Integer.parseInt(fieldPlasmaOffTimeout.getText());
						
						if(newPlasmaOffTimeout < 0 || newPlasmaOffTimeout > 32767)
						{
							error = 1;
						} 
						
					} catch(NumberFormatException nfe)
					{
						error = 1;
					}
						
					if(error != 0)
					{
						setPlasmaOffTimeout(getPlasmaOffTimeout());
						
						JOptionPane.showMessageDialog(null, 
								"Plasma Off timeout error.\nPrevious value used.", 
								"Error!", 
								JOptionPane.ERROR_MESSAGE);
					} else
					{
						setPlasmaOffTimeout(newPlasmaOffTimeout);
					}
					
					// Copies the combo indices without validation, since the combos offer only
					// their four items.
					syncVariables[0] = refPhaseSelect.getSelectedIndex();
					syncVariables[1] = syncPhaseSelect.getSelectedIndex();
					
					// Filters and instructions are read only while the RAM-backed editors are
					// enabled. Otherwise their arrays keep their previous values.
					if(ramEnabled == true)
					{
						error = 0;
		        		
		        		for(int i = 0; i < 16; ++i)
		        		{
			        		try
			        		{
			        			value = 
			        				Float.parseFloat(fieldFilterPhaseCoefIIR[i].getText().replace(',', '.'));
			        			
			        			// Each coefficient must be between 0 and 65535. The field is then
			        			// rewritten with "%.0f", so a typed 12.6 is stored as 12.6 but
			        			// shown as "13".
			        			if(value >= 0 && value <= 65535)
				        		{
				        			FilterPhaseIIRcoefValues[i] = value;
				        		} else
				        		{
				        			error = 1;
				        		}
			        		} catch(NumberFormatException nfe)
			        		{
			        			error = 1;
			        		}
			        		
			        		fieldFilterPhaseCoefIIR[i].setText(String.format("%.0f", FilterPhaseIIRcoefValues[i]));
			        		
			        		try
			        		{
			        			value = 
			        				Float.parseFloat(fieldFilterPhaseCoefFIR[i].getText().replace(',', '.'));
			        			
			        			if(value >= 0 && value <= 65535)
				        		{
				        			FilterPhaseFIRcoefValues[i] = value;
				        		} else
				        		{
				        			error = 1;
				        		}
			        		} catch(NumberFormatException nfe)
			        		{
			        			error = 1;
			        		}
			        		
			        		fieldFilterPhaseCoefFIR[i].setText(String.format("%.0f", FilterPhaseFIRcoefValues[i]));
	
			        		try
			        		{
			        			value = 
			        				Float.parseFloat(fieldFilterAmplitudeCoefIIR[i].getText().replace(',', '.'));
			        			
			        			if(value >= 0 && value <= 65535)
				        		{				        			
			        				FilterAmplitudeIIRcoefValues[i] = value;
				        		} else
				        		{
				        			error = 1;
				        		}
			        		} catch(NumberFormatException nfe)
			        		{
			        			error = 1;
			        		}
			        		
			        		fieldFilterAmplitudeCoefIIR[i].setText(String.format("%.0f", FilterAmplitudeIIRcoefValues[i]));
			
			        		try
			        		{
			        			value = 
			        				Float.parseFloat(fieldFilterAmplitudeCoefFIR[i].getText().replace(',', '.'));
			        			
			        			if(value >= 0 && value <= 65535)
				        		{				        			
			        				FilterAmplitudeFIRcoefValues[i] = value;
				        		} else
				        		{
				        			error = 1;
				        		}
			        		} catch(NumberFormatException nfe)
			        		{
			        			error = 1;
			        		}
			        		
			        		fieldFilterAmplitudeCoefFIR[i].setText(String.format("%.0f", FilterAmplitudeFIRcoefValues[i]));
		        		}
		        		
		        		if(error != 0)
		        		{
		        			JOptionPane.showMessageDialog(null, "Filter coefficient error.\nPrevious value used.", "Error!", JOptionPane.ERROR_MESSAGE);
		        		}
		        		
		        		error = 0;
		        		value = 0;
		        		
		        		for(int i = 0; i < 16; ++i)
		        		{
		        			boolean ignore = false;
		        			
		        			// Switches on the applied kind in instructions[], not on the combo, so
		        			// a selection that updateUnit has not applied yet is validated by the
		        			// old kind's rules.
		        			switch(instructions[i])
		        			{
		        			case 0:
		        			case 1:
		        			{
		        				try
		        				{
		        					value =
		        						Float.parseFloat(instructionParams[i].getText().replace(',', '.'));
		        				}
		        				catch(NumberFormatException nfe)
		        				{
		        					error = 1;
		        					value = 0;
		        				}

		        				// Kinds 0 and 1 accept only a zero parameter; any other number
		        				// leads to the reset branch below. Unparsable text counts as an
		        				// error, but because it becomes 0 it is still stored.
		        				if(value == 0)
		        				{
		        					ignore = true;
		        					instructionParams[i].setText("0");
		        				}
		        				break;
		        			}
		        			case 2:
		        			{
		        				try
		        				{
		        					value =
		        						Float.parseFloat(instructionParams[i].getText().replace(',', '.'));
		        				}
		        				catch(NumberFormatException nfe)
		        				{
		        					error = 1;
		        					value = 0;
		        				}
		        				
		        				// Kind 2 accepts 0.001 to 60 seconds, which getInstructionParam
		        				// turns into 1 to 45780 ticks at 763 per second. Anything outside
		        				// this range resets the row.
		        				if(value >= 1.0f/1000.0f && value <= 60)
		        				{
		        					ignore = true;
		        					instructionParams[i].setText(String.format("%.4f", value));
		        				}
		        				
		        				break;
		        			}
		        			case 3:
		        			{
		        				// Combo kinds always pass: the selected index itself is the
		        				// parameter.
		        				value = 
		        					instructionComboParams[i].getSelectedIndex();
		        				
		        				ignore = true;
		        				
		        				break;
		        			}
		        			case 4:
		        			{
		        				value = 
		        					instructionComboParams[i].getSelectedIndex();
		        				
		        				ignore = true;
		        				
		        				break;
		        			}
			        		case 5:
			        		{
			        			value =
			        				instructionComboParams[i].getSelectedIndex();

			        			ignore = true;

			        			break;
			        		}
		        			case 6:
		        			{
		        				value =
		        					instructionComboParams[i].getSelectedIndex();
		        				
		        				ignore = true;
		        				
		        				break;
		        			}
		        			case 7:
		        			{
		        				value = 
		        					instructionComboParams[i].getSelectedIndex();
		        				
		        				ignore = true;
		        				
		        				break;
		        			}
		        			case 8:
		        			{
		        				value = 
		        					instructionComboParams[i].getSelectedIndex();
		        				
		        				ignore = true;
		        				
		        				break;
		        			}
		        			case 9:
							{
								value =
									instructionComboParams[i].getSelectedIndex();

								ignore = true;

								break;
							}
		        			default:
		        			{
		        				try
		        				{
		        					value =
		        						Float.parseFloat(instructionParams[i].getText().replace(',', '.'));
		        				}
		        				catch(NumberFormatException nfe)
		        				{
		        					error = 1;
		        					value = 0;
		        				}
		        				
		        				// Unknown kinds accept per-unit values from -1 to 1.
		        				if(value >= -1 && value <= 1)
		        				{
		        					ignore = true;
		        					instructionParams[i].setText(String.format("%.4f", value));
		        				}
		        				
		        				break;
		        			}
		        			}
		        			
		        			// Despite its name, ignore being true means the parameter was
		        			// accepted.
		        			if(ignore == true)
		        			{
		        				instructionParamValues[i] = value;
		        			} 
		        			else
		        			{
		        				error = 1;
		        				// A rejected parameter turns the row into kind 0 with parameter 0.
		        				// instructions[] is already 0, so a later updateUnit finds no
		        				// change and leaves the editor visibility as it was.
		        				instructions[i] = 0;
		        				instructionChoices[i].setSelectedIndex(0);
		        				instructionParamValues[i] = 0;
		        				instructionParams[i].setText("0");
		        			}
		        			
		        			try
		        			{
		        				value = 
		        					Float.parseFloat(instructionPositions0[i].getText().replace(',', '.'));
		        				
		        				// Positions are per unit, from 0 to 1. A rejected position keeps
		        				// its previous value, and the field is rewritten from it.
		        				if(value >= 0 && value <=1)
		        				{
		        					instructionPos0Values[i] = value;
		        				}
		        				else
		        				{
		        					error = 1;
		        				}
		        			}
		        			catch(NumberFormatException nfe)
		        			{
		        				error = 1;
		        			}
		        			
		        			instructionPositions0[i].setText(String.format("%.4f", instructionPos0Values[i]));
		        			
		        			try
		        			{
		        				value = 
		        					Float.parseFloat(instructionPositions1[i].getText().replace(',', '.'));
		        					
		        				if(value >= 0 && value <=1)
		        				{
		        					instructionPos1Values[i] = value;
		        				}
		        				else
		        				{
		        					error = 1;
		        				}
		        			}
		        			catch(NumberFormatException nfe)
		        			{
		        				error = 1;
		        			}
		        			
		        			instructionPositions1[i].setText(String.format("%.4f", instructionPos1Values[i]));
		        		}
		        		
		        		if(error != 0)
		        		{
		        			JOptionPane.showMessageDialog(null, "Instructions setup error.", "Error!", JOptionPane.ERROR_MESSAGE);
		        		}
					}
					
	        		// Raised even when some sections reported errors, because rejected entries
	        		// keep their previous, still valid values.
	        		variablesDirty = true;
	        		variablesReadyToStore = true;
	        	}
			}
		);
		
		return true;
	}
	
	public float getDCBiasThreshold()
	{
		// Returns widgetArc9's value in displayed units, as the widget holds it. It is not the
		// per-unit arcVariables[9], so it reflects edits that set() has not processed yet.
		return widgetArc9.getValue();
	}
	
	public float ScaleIn()
	{
		// Returns the widget's shown value, which is the raw parameter divided by 32767, so raw
		// 32767 gives 1.
		return widgetAdditionalPar_05.getValue();
	}
	
	public float ScaleOut()
	{
		return widgetAdditionalPar_06.getValue();
	}
	
	public int getInt32Par(int index)
	{
		// Only index 0 is defined; it returns the raw arc timeout. Any other index gives 0.
		switch(index)
		{
		case 0:
			{
				return getArcTimeout();
			}
		default:
		{
			return 0;
		}
		}
	}
	
	public void setInt32Par(int index, int value)
	{
		// Index 0 goes through setArcTimeout, which stores the raw value and shows it divided by
		// 50. Other indices are ignored.
		switch(index)
		{
		case 0:
			{
				setArcTimeout(value);
				
				break;
			}
		default:
			{
				break;
			}
		}
	}
}
