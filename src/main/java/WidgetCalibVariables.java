/*
 * Holds the calibration variables, a 256-point complex impedance map and a 256-point two-channel
 * position map, and builds the Swing tab that shows and edits them. Raw integers enter through
 * setVariable, setImpedanceRe/Im and setPosition0/1, are stored as floats, per-unit fractions or
 * whole steps in the backing arrays, and a Runnable queued on the Swing event thread then
 * refreshes the matching text field. The reverse path is set(): once the tab has been enabled, it
 * parses every field on the event thread, range-checks and clamps the values, rewrites the arrays
 * and fields, and marks the data dirty. getVariable, getValue and the other getters turn the
 * arrays back into integers or engineering values. How many variables are active depends on the
 * CPU version read through WidgetVersions in getCount.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class WidgetCalibVariables {
    /**
     * Positions in calibVariables and fieldCalibVar. Indices 0, 1, 23, 27, 46 and 47 are stored as
     * per-unit fractions of 32767, and 35 to 39 as fractions of 65535. The pairs 18/19, 31/32 and
     * 33/34 each hold the two 16-bit halves of one 32-bit value, and the first index of each pair
     * carries the upper half.
     */
    final int IN_PH_CAL_IDX = 0;
    final int IN_Z_CAL_IDX = 1;
    final int RANGE_PHASE_INT_IDX = 2;
    final int RANGE_AMPLITUDE_INT_IDX = 3;
    final int RANGE_I_RMS_A_IDX = 4;
    final int RANGE_V_RMS_V_IDX = 5;
    final int RANGE_V_PEAK_V_IDX = 6;
    final int RANGE_DC_BIAS_V_IDX = 7;
    final int ALARM_THRESHOLD_I_RMS_A_IDX   = 8;
    final int ALARM_THRESHOLD_V_RMS_V_IDX   = 9;
    final int ALARM_THRESHOLD_V_PEAK_V_IDX  = 10;
    final int ALARM_THRESHOLD_DC_BIAS_V_IDX = 11;
    final int RANGE_FWD_W_IDX = 12;
    final int RANGE_RFL_W_IDX = 13;
    final int C0_MIN_PF_IDX = 14;
    final int C0_MAX_PF_IDX = 15;
    final int C1_MIN_PF_IDX = 16;
    final int C1_MAX_PF_IDX = 17;
    final int SERIAL_NUMBER_L_IDX = 18;
    final int SERIAL_NUMBER_H_IDX = 19;
    final int RANGE_INPUT_CURRENT_A_IDX = 20;
    final int RANGE_INPUT_VOLTAGE_V_IDX = 21;
    final int RANGE_WATER_FLOW_L_PER_MIN_IDX = 22;
    final int OFFSET_WATER_TEMP_PU_IDX = 23;
    final int GAIN_WATER_TEMP_C_IDX = 24;
    final int ALARM_WATER_TEMP_H_C_IDX = 25;
    final int ALARM_WATER_TEMP_L_C_IDX = 26;
    final int OFFSET_MOTOR_VOLTAGE_PU_IDX = 27;
    final int GAIN_MOTOR_VOLTAGE_V_IDX = 28;
    final int ALARM_MOTOR_VOLTAGE_H_V_IDX = 29;
    final int ALARM_MOTOR_VOLTAGE_L_V_IDX = 30;
    final int PLL_KP_CONST_L_IDX = 31;
    final int PLL_KP_CONST_H_IDX = 32;
    final int PLL_KI_CONST_L_IDX = 33;
    final int PLL_KI_CONST_H_IDX = 34;
    final int PLL_BIAS_CONST_IDX = 35;
    final int OSCILLOSCOPE_SCALE_0_IDX = 36;
    final int OSCILLOSCOPE_SCALE_1_IDX = 37;
    final int OSCILLOSCOPE_SCALE_2_IDX = 38;
    final int OSCILLOSCOPE_SCALE_3_IDX = 39;
    final int RANGE_I_RMS_GROUND_NODE_IDX = 40;
    final int I_RMS_GROUND_NODE_THLD_IDX = 41;
    final int LOW_PASS_FILTER_IDX = 42;
    final int POST_PROC_FILTER_IDX = 43;
    final int MAX_IMPEDANCE_RE_MBOX_IDX = 44;
    final int MAX_IMPEDANCE_IM_MBOX_IDX = 45;
    final int OUT_PH_CAL_IDX = 46;
    final int OUT_Z_CAL_IDX = 47;

    // tab pane
	public JPanel pane;
        
    /**
     * Number of variables a CPU firmware level works with, picked by getCount: 40 by default and
     * more at each newer protocol level. The ACTUAL value, 48, is what this class allocates and
     * lays out, so it must be at least as large as any count getCount can return, because the
     * loops over getCount() index these arrays.
     */
    private int CALIB_VARIABLES_COUNT        = 40;
    private int CALIB_VARIABLES_COUNT_20016  = 42;
    private int CALIB_VARIABLES_COUNT_20017  = 44;
    private int CALIB_VARIABLES_COUNT_20018  = 46;
    private int CALIB_VARIABLES_COUNT_20019  = 48;
    private int CALIB_VARIABLES_COUNT_ACTUAL = CALIB_VARIABLES_COUNT_20019;
    
    /**
     * Fallback limits, in ohms as the map labels show. They are used whenever the stored MBox
     * limit is zero, which is the case right after construction.
     */
    public static final float MAX_IMPEDANCE_RE_MBOX_DEF = 200.f;
    public static final float MAX_IMPEDANCE_IM_MBOX_DEF = 500.f;
    
    /**
     * The stored limit is truncated to a whole number before the zero test, so a stored 0.6 also
     * falls back to 200, and a stored 150.7 gives 150. This limit converts between the stored
     * real-part fractions and the ohm values shown in the map fields.
     */
    public float getMaxImpedanceReMbox() {
        float temp = (int) calibVariables[MAX_IMPEDANCE_RE_MBOX_IDX];
        if( 0.f == temp ) temp = MAX_IMPEDANCE_RE_MBOX_DEF;
        return temp;
    }
    
    /**
     * Follows the same rule as the real-part limit: the value is truncated to an int, and 0 yields
     * the default of 500.
     */
    public float getMaxImpedanceImMbox() {
        float temp = (int) calibVariables[MAX_IMPEDANCE_IM_MBOX_IDX];
        if( 0.f == temp ) temp = MAX_IMPEDANCE_IM_MBOX_DEF;
        return temp;
    }

    // enabled 
	private boolean enabled = false;
    
    // supporting widgets.   
    private JPanel variablesPane;
    private JPanel mapImpedancePaneRe;
    private JPanel mapImpedancePaneIm;
    private JPanel mapMotorPane;
    
    // calibration panels
    private JPanel calibPaneVariables;
    private JPanel calibPaneImpedance;
    private JPanel calibPaneImpedanceRe;
    private JPanel calibPaneImpedanceIm;
    private JPanel calibPaneMotor;

    // calibrationDirty
    private boolean calibrationDirty = false;

    // getters/setters
    public boolean getCalibDirty() { return calibrationDirty; }
    /**
     * set() raises the flag at the end of each pass it runs. Only this method lowers it again, so
     * clearing is left to whoever calls it.
     */
    public void clrCalibDirty() {  calibrationDirty = false;}
    public void setCalibDirty() {  calibrationDirty = true;}
    
    // floating point variables
    private JTextField fieldCalibVar[];
    /**
     * One float per variable slot, 48 in all, with each slot's meaning and scale given by the
     * index constants. Setters write these arrays on the caller's thread, and the queued Runnables
     * read them on the event thread to refresh the fields.
     */
    private volatile float calibVariables[];

    // impedance map
    private JTextField fieldImpedanceMapRe[];
    private JTextField fieldImpedanceMapIm[];
    /**
     * Impedance points stored as fractions of the MBox limits: real parts in 0..1 and imaginary
     * parts in -1..1, as accepted by set(). Multiply by getMaxImpedanceReMbox or
     * getMaxImpedanceImMbox to get ohms.
     */
    private volatile float impedanceMapRe[];
    private volatile float impedanceMapIm[];
    
    // position map
    private JTextField fieldPositionMap0[];
    private JTextField fieldPositionMap1[];
    /**
     * Motor position maps in steps, one entry per map point. set() accepts only values from 0 to
     * 32767.
     */
    private volatile int positionMap0[];
    private volatile int positionMap1[];
    
    /**
     * Source of the CPU version that getCount compares against its thresholds.
     */
    private WidgetVersions versions;
    
    /**
     * Builds every widget and backing array with zero contents. The tab stacks three titled
     * panels: the variable list on top, the two impedance maps in the middle and the position map
     * at the bottom.
     */
    public WidgetCalibVariables() {
        versions = new WidgetVersions();
        
    	pane = new JPanel();
        
        variablesPane = new JPanel();
        mapImpedancePaneRe = new JPanel();
        mapImpedancePaneIm = new JPanel();
        mapMotorPane = new JPanel();
        
    	calibPaneVariables = new JPanel();
        calibPaneImpedance = new JPanel();
        calibPaneImpedanceRe = new JPanel();
        calibPaneImpedanceIm = new JPanel();
        calibPaneMotor = new JPanel();
        
        // fields
        fieldCalibVar = new JTextField[ getCountActualJava() ];
        // Both arrays get all 48 slots even when the CPU works with fewer; setEnabled greys out
        // the extra fields.
        calibVariables = new float[ getCountActualJava() ];
        // Point count for every map. The 16 by 16 impedance grids, the 257-row position grid and
        // the fixed 256 loops in setEnabled and set() all assume this value.
        final int MAX_POINTS =  256;
        fieldImpedanceMapRe = new JTextField[ MAX_POINTS ];
        fieldImpedanceMapIm = new JTextField[ MAX_POINTS ];
        impedanceMapRe = new float[ MAX_POINTS ];
        impedanceMapIm = new float[ MAX_POINTS ];
        fieldPositionMap0 = new JTextField[ MAX_POINTS ];
        fieldPositionMap1 = new JTextField[ MAX_POINTS ];
        positionMap0 = new int[ MAX_POINTS ];
        positionMap1 = new int[ MAX_POINTS ];
        
        {
            for(int i=0; i<getCountActualJava(); i++) {
                fieldCalibVar[i] = new JTextField("0");
                calibVariables[i] = 0.f;
            }

            // The layout and border set here are replaced at the end of the constructor, where the
            // same three panels are added again. Swing removes a component from its current
            // container before adding it, so one copy of each panel remains.
            this.pane.setLayout(new BorderLayout());
            this.pane.setBorder( BorderFactory.createEmptyBorder(2, 2, 2, 2) );
            // pane widgets
            this.pane.add(BorderLayout.NORTH, calibPaneVariables );
            this.pane.add(BorderLayout.CENTER, calibPaneImpedance );
            this.pane.add(BorderLayout.SOUTH, calibPaneMotor );

            // Two columns of label and field pairs. The rows are written out by hand in index
            // order rather than generated from the constants, so a new variable needs its own
            // label and field index here.
            variablesPane.setLayout(new GridLayout(getCountActualJava(), 2));
            variablesPane.setBorder(MyBorderFactory.getPaneBorder());
            // variables
            {
                variablesPane.add(new JLabel(" In: Offset Phase [p.u.] "));
                variablesPane.add(fieldCalibVar[0]);
                variablesPane.add(new JLabel(" In: Offset Amplitude [p.u.] "));
                variablesPane.add(fieldCalibVar[1]);
                variablesPane.add(new JLabel(" Range Phase [int] "));
                variablesPane.add(fieldCalibVar[2]);
                variablesPane.add(new JLabel(" Range Amplitude [int] "));
                variablesPane.add(fieldCalibVar[3]);
                variablesPane.add(new JLabel(" Range I RMS [A] "));
                variablesPane.add(fieldCalibVar[4]);
                variablesPane.add(new JLabel(" Range V RMS [V] "));
                variablesPane.add(fieldCalibVar[5]);
                variablesPane.add(new JLabel(" Range V peak [V] "));
                variablesPane.add(fieldCalibVar[6]);
                variablesPane.add(new JLabel(" Range DC bias [V] "));
                variablesPane.add(fieldCalibVar[7]);
                variablesPane.add(new JLabel(" Alarm Threshold I RMS [A] "));
                variablesPane.add(fieldCalibVar[8]);
                variablesPane.add(new JLabel(" Alarm Threshold V RMS [V] "));
                variablesPane.add(fieldCalibVar[9]);
                variablesPane.add(new JLabel(" Alarm Threshold V peak [V] "));
                variablesPane.add(fieldCalibVar[10]);
                variablesPane.add(new JLabel(" Alarm Threshold DC bias [V] "));
                variablesPane.add(fieldCalibVar[11]);
                variablesPane.add(new JLabel(" Range FWD [W] "));
                variablesPane.add(fieldCalibVar[12]);
                variablesPane.add(new JLabel(" Range RFL [W] "));
                variablesPane.add(fieldCalibVar[13]);
                variablesPane.add(new JLabel(" C0 Min [pF] "));
                variablesPane.add(fieldCalibVar[14]);
                variablesPane.add(new JLabel(" C0 Max [pF] "));
                variablesPane.add(fieldCalibVar[15]);
                variablesPane.add(new JLabel(" C1 Min [pF] "));
                variablesPane.add(fieldCalibVar[16]);
                variablesPane.add(new JLabel(" C1 Max [pF] "));
                variablesPane.add(fieldCalibVar[17]);
                variablesPane.add(new JLabel(" Serial number [int] "));
                // The field at index 18 shows the whole serial number assembled from both halves.
                // Index 19 has no row on screen.
                variablesPane.add(fieldCalibVar[18]);
                variablesPane.add(new JLabel(" Range Input Current [A] "));
                variablesPane.add(fieldCalibVar[20]);
                variablesPane.add(new JLabel(" Range Input Voltage [V] "));
                variablesPane.add(fieldCalibVar[21]);
                variablesPane.add(new JLabel(" Range Water Flow [L/min] "));
                variablesPane.add(fieldCalibVar[22]);
                variablesPane.add(new JLabel(" Offset Water Temperature [p.u.] "));
                variablesPane.add(fieldCalibVar[23]);
                variablesPane.add(new JLabel(" Gain Water Temperature [C] "));
                variablesPane.add(fieldCalibVar[24]);
                variablesPane.add(new JLabel(" Alarm Water Temperature H [C] "));
                variablesPane.add(fieldCalibVar[25]);
                variablesPane.add(new JLabel(" Alarm Water Temperature L [C] "));
                variablesPane.add(fieldCalibVar[26]);
                variablesPane.add(new JLabel(" Offset Motor Voltage [p.u.] "));
                variablesPane.add(fieldCalibVar[27]);
                variablesPane.add(new JLabel(" Gain Motor Voltage [V] "));
                variablesPane.add(fieldCalibVar[28]);
                variablesPane.add(new JLabel(" Alarm Motor Voltage H [V] "));
                variablesPane.add(fieldCalibVar[29]);
                variablesPane.add(new JLabel(" Alarm Motor Voltage L [V] "));
                variablesPane.add(fieldCalibVar[30]);
                variablesPane.add(new JLabel(" PLL Kp Constant "));
                // Field 31 shows the combined Kp value. Its other half, index 32, has no row of
                // its own.
                variablesPane.add(fieldCalibVar[31]);
                variablesPane.add(new JLabel(" PLL Ki Constant "));
                // The combined Ki value is shown in the field at index 33, like Kp at index 31.
                variablesPane.add(fieldCalibVar[33]);
                variablesPane.add(new JLabel(" Pll Bias Constant "));
                // Index 35 and the four oscilloscope scales are shown as fractions of 65535,
                // formatted to four decimals.
                variablesPane.add(fieldCalibVar[35]);
                variablesPane.add(new JLabel(" Oscilloscope Scale 0 "));
                variablesPane.add(fieldCalibVar[36]);
                variablesPane.add(new JLabel(" Oscilloscope Scale 1 "));
                variablesPane.add(fieldCalibVar[37]);
                variablesPane.add(new JLabel(" Oscilloscope Scale 2 "));
                variablesPane.add(fieldCalibVar[38]);
                variablesPane.add(new JLabel(" Oscilloscope Scale 3 "));
                variablesPane.add(fieldCalibVar[39]);
                variablesPane.add(new JLabel(" Range I RMS ground node "));
                variablesPane.add(fieldCalibVar[40]);
                variablesPane.add(new JLabel(" I RMS ground node threshold [A]"));
                variablesPane.add(fieldCalibVar[41]);
                variablesPane.add(new JLabel(" Low Pass Filter "));
                // set() clamps both filter settings to the range 0..15.
                variablesPane.add(fieldCalibVar[42]);
                variablesPane.add(new JLabel(" Post Proc Filter"));
                variablesPane.add(fieldCalibVar[43]);
                {
                    variablesPane.add(new JLabel(" Max Impedance Re MBox limit [def val: 200]"));
                    // An entry of 0 selects the default named in the label, through
                    // getMaxImpedanceReMbox.
                    variablesPane.add(fieldCalibVar[44]);
                }
                {
                    variablesPane.add(new JLabel(" Max Impedance Im MBox limit [def val: 500]"));
                    // An entry of 0 selects the default named in the label, through
                    // getMaxImpedanceImMbox.
                    variablesPane.add(fieldCalibVar[45]);
                }
                variablesPane.add(new JLabel(" Out: Offset Phase [p.u.]"));
                variablesPane.add(fieldCalibVar[46]);
                variablesPane.add(new JLabel(" Out: Offset Amplitude [p.u.]"));
                variablesPane.add(fieldCalibVar[47]);
            }
            // Each map shows 256 fields as 16 rows of 16. Point i sits at row i/16 and column
            // i%16, so point 37 is at row 2, column 5.
            mapImpedancePaneRe.setLayout(new GridLayout(16, 16));
            mapImpedancePaneIm.setLayout(new GridLayout(16, 16));
            mapImpedancePaneRe.setBorder(MyBorderFactory.getPaneBorder());
            mapImpedancePaneIm.setBorder(MyBorderFactory.getPaneBorder());
            // impedance maps
            for(int i=0; i<MAX_POINTS; i++) {
                fieldImpedanceMapRe[i] = new JTextField("0");
                mapImpedancePaneRe.add(fieldImpedanceMapRe[i]);
                impedanceMapRe[i] = 0.f;
                fieldImpedanceMapIm[i] = new JTextField("0");
                mapImpedancePaneIm.add(fieldImpedanceMapIm[i]);
                impedanceMapIm[i] = 0.f;
            }
            // position map
            mapMotorPane.setLayout(new GridLayout(257, 2));
            mapMotorPane.setBorder(MyBorderFactory.getPaneBorder());
            // One header row holds the C0 and C1 titles, followed by one row per point, so 257
            // rows hold 256 points. The first column is positionMap0 and the second is
            // positionMap1.
            mapMotorPane.add(new JLabel("C0"));
            mapMotorPane.add(new JLabel("C1"));
            for(int i=0; i<MAX_POINTS; i++) {
                fieldPositionMap0[i] = new JTextField("0");
                fieldPositionMap1[i] = new JTextField("0");
                mapMotorPane.add(fieldPositionMap0[i]);
                mapMotorPane.add(fieldPositionMap1[i]);
                positionMap0[i] = 0;
                positionMap1[i] = 0;
            }
            // calibration panel
            {
                calibPaneVariables.setLayout(new BorderLayout());
                calibPaneVariables.setBorder(MyBorderFactory.getWidgetBorder());
                calibPaneVariables.add(BorderLayout.NORTH, new JLabel(" Calibration Variables"));
                calibPaneVariables.add(BorderLayout.CENTER, variablesPane);
            }
            // impedance map
            {
                calibPaneImpedanceRe.setLayout(new BorderLayout());
                calibPaneImpedanceRe.setBorder(MyBorderFactory.getWidgetBorder());
                calibPaneImpedanceRe.add(BorderLayout.NORTH, new JLabel(" Impedance map Re [Ohm]"));
                calibPaneImpedanceRe.add(BorderLayout.CENTER, mapImpedancePaneRe);
                calibPaneImpedanceIm.setLayout(new BorderLayout());
                calibPaneImpedanceIm.setBorder(MyBorderFactory.getWidgetBorder());
                calibPaneImpedanceIm.add(BorderLayout.NORTH, new JLabel(" Impedance map Im [Ohm]"));
                calibPaneImpedanceIm.add(BorderLayout.CENTER, mapImpedancePaneIm);
                // The real and imaginary maps share the middle area equally, one above the other.
                calibPaneImpedance.setLayout(new GridLayout(2, 1));
                calibPaneImpedance.setBorder(MyBorderFactory.getPaneBorder());
                calibPaneImpedance.add(calibPaneImpedanceRe);
                calibPaneImpedance.add(calibPaneImpedanceIm);
            }
            // position map
            {
                calibPaneMotor.setLayout(new BorderLayout());
                calibPaneMotor.setBorder(MyBorderFactory.getWidgetBorder());
                calibPaneMotor.add(BorderLayout.NORTH, new JLabel(" Position map [steps]"));
                calibPaneMotor.add(BorderLayout.CENTER, mapMotorPane);
            }
        }

        // final layout of the tab pane
        pane.setLayout(new BorderLayout());
        // Final tab layout. A 1-pixel empty border replaces the 2-pixel one set earlier.
        pane.setBorder(new EmptyBorder(1,1,1,1));
        
        // calibration panel
        pane.add(BorderLayout.NORTH, this.calibPaneVariables);
        pane.add(BorderLayout.CENTER, this.calibPaneImpedance);
        pane.add(BorderLayout.SOUTH, this.calibPaneMotor);
    }

    /**
     * Converts a stored value back to the integer form that setVariable takes. Per-unit slots are
     * multiplied by 32767 and scale slots by 65535, then truncated: a stored 0.5 in slot 0 gives
     * 16383, and 1.0 in slot 36 gives 65535. Other slots are truncated as they are, so the Kp, Ki
     * and serial halves come back as their separate 16-bit parts. It gives the same results as
     * getValue.
     */
    public int getVariable(int index) {
		float temp = calibVariables[index];
        switch( index ) {
        case OUT_PH_CAL_IDX:
        case OUT_Z_CAL_IDX:
        case IN_PH_CAL_IDX:
        case IN_Z_CAL_IDX:
        case OFFSET_WATER_TEMP_PU_IDX:
        case OFFSET_MOTOR_VOLTAGE_PU_IDX:
            // These per-unit indexes are scaled by 32767 and the scale values by 65535. Every
            // other index is returned truncated to an int.
            temp *= 32767.f;
            break;
        case PLL_BIAS_CONST_IDX:
        case OSCILLOSCOPE_SCALE_0_IDX:
        case OSCILLOSCOPE_SCALE_1_IDX:
        case OSCILLOSCOPE_SCALE_2_IDX:
        case OSCILLOSCOPE_SCALE_3_IDX:
            temp *= 65535.f;
            break;
        default:
            break;
        }
        return (int)temp;
	}
    
	/**
	 * Returns the stored per-unit fraction unscaled. The value lies in -1..1 when it was entered
	 * through set().
	 */
	public float getMaxPhase_In() { return calibVariables[IN_PH_CAL_IDX]; }

	public float getMaxAmplitude_In() { return calibVariables[IN_Z_CAL_IDX]; }

	public int getMaxPhase_Out() { return (int) calibVariables[OUT_PH_CAL_IDX]; }

	public int getMaxAmplitude_Out() { return (int) calibVariables[OUT_Z_CAL_IDX]; }

	/**
	 * This and the range, threshold, power and capacitance getters below truncate the stored float
	 * toward zero.
	 */
	public int getMaxIRMS() { return (int) calibVariables[RANGE_I_RMS_A_IDX]; }

	public int getMaxVRMS() {	return (int) calibVariables[RANGE_V_RMS_V_IDX];	}

	public int getMaxVpeak() { return (int)	calibVariables[RANGE_V_PEAK_V_IDX]; }

	public int getMaxBias() {	return (int) calibVariables[RANGE_DC_BIAS_V_IDX];	}

	public int getThrIRMS() { return (int) calibVariables[ALARM_THRESHOLD_I_RMS_A_IDX]; } 
	
	public int getThrVRMS() {	return (int)calibVariables[ALARM_THRESHOLD_V_RMS_V_IDX]; }

	public int getThrVpeak() { return (int)		calibVariables[ALARM_THRESHOLD_V_PEAK_V_IDX]; }

	public int getThrBias() { return (int) calibVariables[ALARM_THRESHOLD_DC_BIAS_V_IDX]; }
	
	public int getMaxFWD() { return (int) calibVariables[RANGE_FWD_W_IDX]; }
	
	public int getMaxRFL() { return (int) calibVariables[RANGE_RFL_W_IDX]; }

	public int getMinC0() { return (int) calibVariables[C0_MIN_PF_IDX]; }
	
	public int getMaxC0() { return (int) calibVariables[C0_MAX_PF_IDX]; }

	public int getMinC1() { return (int) calibVariables[C1_MIN_PF_IDX]; }
	
	public int getMaxC1() { return (int) calibVariables[C1_MAX_PF_IDX]; }

	public int getMaxInputCurrent() { return (int) calibVariables[RANGE_INPUT_CURRENT_A_IDX]; }
	
	public int getMaxInputVoltage() { return (int) calibVariables[RANGE_INPUT_VOLTAGE_V_IDX]; }
	
	public int getMaxWaterFlow() { return (int) calibVariables[RANGE_WATER_FLOW_L_PER_MIN_IDX]; }
	
	/**
	 * Returns the per-unit fraction as stored, not multiplied by 32767.
	 */
	public float getOffsetWaterTemp() { return calibVariables[OFFSET_WATER_TEMP_PU_IDX]; }
	
	public int getGainWaterTemp() { return (int) calibVariables[GAIN_WATER_TEMP_C_IDX]; }
	
	public float getOffsetMotorVoltage() { return calibVariables[OFFSET_MOTOR_VOLTAGE_PU_IDX]; }
	
	public int getGainMotorVoltage() { return (int) calibVariables[GAIN_MOTOR_VOLTAGE_V_IDX]; }
	
	public int getMaxWaterTemp() { return (int) calibVariables[GAIN_WATER_TEMP_C_IDX]; }
	
	public int getMaxMotorVoltage() { return (int) calibVariables[GAIN_MOTOR_VOLTAGE_V_IDX]; }
	
	public int getRangeIRMSgroundNode() { return (int) calibVariables[RANGE_I_RMS_GROUND_NODE_IDX]; }
	

    /**
     * Joins the two 16-bit halves, with slot 18 as the upper half and slot 19 as the lower, each
     * masked to 16 bits. For example, 1 and 2 give 65538. The result lies between 0 and
     * 4294967295.
     */
    public long getSerial() {
        return ((long)calibVariables[SERIAL_NUMBER_L_IDX]&0xffff)*0x10000+((long)calibVariables[SERIAL_NUMBER_H_IDX]&0xffff);
    }
    

    /**
     * Stores one raw integer in a slot, converted by that slot's scale, then queues a refresh of
     * its field on the event thread. The Runnable reads the array only when it runs, so if the
     * same slot is written again before then, the field shows the newer value.
     */
    public void setVariable(final int index, int value) {
        // Pll ctrl
        switch( index ) {
            // Either half of Kp may arrive first. Each write redraws field 31 from both halves as
            // (upper*65536 + lower)/4294967295, so the field is complete once both halves have
            // arrived. For example, upper 0x8000 and lower 0 show 0.5000000.
            case PLL_KP_CONST_L_IDX:
            case PLL_KP_CONST_H_IDX:
                calibVariables[index] = (float)value;
                SwingUtilities.invokeLater(new Runnable()	{
                        public void run() { fieldCalibVar[PLL_KP_CONST_L_IDX].setText( String.format("%.7f", ( ((( (long)calibVariables[PLL_KP_CONST_L_IDX] & 0xffff ) * ( 0x10000 ) + ( (long)calibVariables[PLL_KP_CONST_H_IDX] & 0xffff ) ) ) / 4294967295.f)) );} 
                    } 
                );
                return;					
            // Ki is handled the same way, from slots 33 and 34, and shown in field 33.
            case PLL_KI_CONST_L_IDX:
            case PLL_KI_CONST_H_IDX:
                calibVariables[index] = (float)value;
                SwingUtilities.invokeLater(new Runnable()	{
                        public void run() { fieldCalibVar[PLL_KI_CONST_L_IDX].setText(  String.format("%.7f", ( ((( (long)calibVariables[PLL_KI_CONST_L_IDX] & 0xffff ) * ( 0x10000 ) + ( (long)calibVariables[PLL_KI_CONST_H_IDX] & 0xffff ) ) ) / 4294967295.f)) );} 
                    } 
                );
                return;
            default:
                break;
        }
        switch( index ) {
        case OUT_PH_CAL_IDX:
        case OUT_Z_CAL_IDX:                    
        case IN_PH_CAL_IDX:
        case IN_Z_CAL_IDX:
        case OFFSET_WATER_TEMP_PU_IDX:
        case OFFSET_MOTOR_VOLTAGE_PU_IDX:
            
            // Per-unit slots store the value as a fraction of 32767. For example, 16384 becomes
            // about 0.5000, and -32767 becomes -1.0000.
            calibVariables[index] = (float)value / 32767.f;
            SwingUtilities.invokeLater(new Runnable()	{
                    public void run() {
                        fieldCalibVar[index].setText( String.format("%.4f", calibVariables[index] ));
                    } 
                } 
            );
            return;
        case SERIAL_NUMBER_L_IDX:
        case SERIAL_NUMBER_H_IDX:    
            // Each half is stored unmasked, and field 18 is redrawn from both halves the same way
            // getSerial joins them. For example, upper 1 and lower 2 show 65538.
            calibVariables[index] = (float)value;
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fieldCalibVar[SERIAL_NUMBER_L_IDX].setText( Long.toString(  0x10000L * ( (long)calibVariables[SERIAL_NUMBER_L_IDX] & 0xFFFF ) + ( (long)calibVariables[SERIAL_NUMBER_H_IDX] & 0xFFFF) ));
                    } 
                } 
            );
            return;
        case PLL_BIAS_CONST_IDX:
        case OSCILLOSCOPE_SCALE_0_IDX:
        case OSCILLOSCOPE_SCALE_1_IDX:
        case OSCILLOSCOPE_SCALE_2_IDX:
        case OSCILLOSCOPE_SCALE_3_IDX:
            // Only the low 16 bits are kept, so the value reads as unsigned: -1 becomes 0xFFFF and
            // is stored as 1.0, while 32768 gives about 0.5000.
            calibVariables[index] = (float)(value & 0xffff) / 65535.f;
            SwingUtilities.invokeLater(new Runnable()	{
                    public void run() { fieldCalibVar[index].setText( String.format("%.4f", calibVariables[index] )); } 
                } 
            );
            return;
        default:
            calibVariables[index] = (float)value;
            SwingUtilities.invokeLater(new Runnable() { public void run() { fieldCalibVar[index].setText( Integer.toString( (int)calibVariables[index] ));}} );
        }

    }

	/**
	 * Converts the stored fraction to a rounded raw integer, the inverse of setImpedanceRe. For
	 * example, 0.75 gives 24575.
	 */
	public int getImpedanceRe(int index) { return Math.round(impedanceMapRe[index] * 32767.f); }
    
	/**
	 * Stores a raw integer as a fraction of 32767 and shows it in ohms using the MBox limit in
	 * force when the Runnable runs. For example, 16384 with the default limit of 200 shows about
	 * 100.0031.
	 */
	public void setImpedanceRe(final int index, int value) {
		impedanceMapRe[index] = (float)value / 32767.f;
		SwingUtilities.invokeLater(new Runnable() 
			{ 
				public void run() { fieldImpedanceMapRe[index].setText( String.format("%.4f", impedanceMapRe[index] * getMaxImpedanceReMbox() )); }
			} 
		);
	}

    /**
     * Takes ohms instead of a raw integer. For example, 150 with a limit of 200 stores 0.75. The
     * divisor is never zero, because the getter falls back to its default.
     */
    public void setImpedanceReAbs(final int index, float valueAbs) {
        impedanceMapRe[index] = valueAbs / getMaxImpedanceReMbox();
		SwingUtilities.invokeLater(new Runnable() 
			{ 
				public void run() { fieldImpedanceMapRe[index].setText( String.format("%.4f", impedanceMapRe[index] * getMaxImpedanceReMbox() )); }
			} 
		);
    }
    
	public int getImpedanceIm(int index) { return Math.round(impedanceMapIm[index] * 32767.f); }
    
	/**
	 * Works like setImpedanceRe but scales by the imaginary limit, whose default is 500.
	 */
	public void setImpedanceIm(final int index, int value) {
		impedanceMapIm[index] = (float)value / 32767.f;
		SwingUtilities.invokeLater(new Runnable() { public void run() { fieldImpedanceMapIm[index].setText( String.format("%.4f", impedanceMapIm[index] * getMaxImpedanceImMbox() )); }
			} 
		);
	}

    /**
     * Divides the ohm value by the imaginary limit. For example, -250 with a limit of 500 stores
     * -0.5.
     */
    public void setImpedanceImAbs(final int index, float valueAbs) {
        impedanceMapIm[index] = valueAbs / getMaxImpedanceImMbox();
		SwingUtilities.invokeLater(new Runnable() 
			{ 
				public void run() { fieldImpedanceMapIm[index].setText( String.format("%.4f", impedanceMapIm[index] * getMaxImpedanceImMbox() )); }
			} 
		);
    }

    /**
     * Returns the stored fraction times the current limit, so changing a limit rescales every
     * point read here without changing the map itself.
     */
    public float getImpedanceReAbs(int index) { return impedanceMapRe[index] * getMaxImpedanceReMbox(); }
    public float getImpedanceImAbs(int index) { return impedanceMapIm[index] * getMaxImpedanceImMbox(); }
    
    public int getPosition0(int index) { return positionMap0[index]; }

	/**
	 * Stores the step count unchanged and queues the field refresh. Unlike set(), this method does
	 * not check the value against 0..32767.
	 */
	public void setPosition0(final int index, int value) {
		positionMap0[index] = value;
		SwingUtilities.invokeLater(new Runnable() { public void run() { fieldPositionMap0[index].setText( String.format("%d", positionMap0[index] )); }
		    } 
        );
	}
    
    public int getPosition1(int index) { return positionMap1[index]; }

	public void setPosition1(final int index, int value) {
		positionMap1[index] = value;
		SwingUtilities.invokeLater(new Runnable() { public void run() { fieldPositionMap1[index].setText( String.format("%d", positionMap1[index] )); }
		    } 
        );
	}
    
    /**
     * These return the stored fractions of 65535, not the raw integers.
     */
    float getOscilloscopeScale0() { return calibVariables[OSCILLOSCOPE_SCALE_0_IDX]; }
    float getOscilloscopeScale1() { return calibVariables[OSCILLOSCOPE_SCALE_1_IDX]; }
    float getOscilloscopeScale2() { return calibVariables[OSCILLOSCOPE_SCALE_2_IDX]; }
    float getOscilloscopeScale3() { return calibVariables[OSCILLOSCOPE_SCALE_3_IDX]; }
    
	/**
	 * Gives the same integers as getVariable: per-unit slots are scaled by 32767 and scale slots
	 * by 65535 before truncation toward zero. For example, a stored -0.25 in slot 1 gives -8191.
	 */
	public int getValue(int index) {
        int value;
        switch(index) {
        case OFFSET_WATER_TEMP_PU_IDX:
        case OFFSET_MOTOR_VOLTAGE_PU_IDX:
        case OUT_PH_CAL_IDX:     
        case OUT_Z_CAL_IDX:            
        case IN_PH_CAL_IDX:
        case IN_Z_CAL_IDX:        
        {
			value = (int)(calibVariables[index] * 32767.f);
        }
		break;
        case PLL_BIAS_CONST_IDX:
        case OSCILLOSCOPE_SCALE_0_IDX:
        case OSCILLOSCOPE_SCALE_1_IDX:
        case OSCILLOSCOPE_SCALE_2_IDX:
        case OSCILLOSCOPE_SCALE_3_IDX:
            value = (int)(calibVariables[index] * 65535.f);
            break;
        default:
			value = (int) calibVariables[index];
            break;
        }
		return value;
	}
    
	/**
	 * Records the flag at once on the calling thread, so set() sees it immediately, and queues the
	 * widget update. Enabling opens only the fields below getCount() and greys out the rest up to
	 * 48; with a count of 42, fields 42 to 47 stay disabled. All 1024 map fields simply follow the
	 * flag.
	 */
	public void setEnabled( final boolean enable )
	{
		enabled = enable;
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if( enable ) {
					int i = 0;
					for( i = 0; i < getCount(); i++ )
					{
						fieldCalibVar[i].setEnabled( true );
					}
					// i carries on from the first loop, so this loop covers exactly the slots from
					// getCount() up to 48.
					for( ; i < getCountActualJava(); i++ )
					{
						fieldCalibVar[i].setEnabled( false );
					}                        
					for( i = 0; i < 256; i++ )
					{
						fieldPositionMap0[i].setEnabled( true );
						fieldPositionMap1[i].setEnabled( true );
						fieldImpedanceMapRe[i].setEnabled( true );
						fieldImpedanceMapIm[i].setEnabled( true );
					}
				} else {
					for( int i = 0; i < getCountActualJava(); i++ )
					{
						fieldCalibVar[i].setEnabled( false );
					}
					for( int i = 0; i < 256; i++ )
					{
						fieldPositionMap0[i].setEnabled( false );
						fieldPositionMap1[i].setEnabled( false );
						fieldImpedanceMapRe[i].setEnabled( false );
						fieldImpedanceMapIm[i].setEnabled( false );
					}
				}				
			}
		});
	}
    
	// get count for java fw. e.g. 40 means that variables: 0-39 can be processed here.
    private int getCountActualJava() {
        // Fixed at 48, so allocation and layout never depend on the CPU version.
        return CALIB_VARIABLES_COUNT_ACTUAL; // java
    }
    
    // get count according to current cpu fw version.
	public int getCount() {
        // Checks the newest threshold first and returns the count for the first threshold the CPU
        // version reaches. Below every threshold, the count stays at 40. set() and setEnabled call
        // this method again on every test of their loop conditions.
        int count = CALIB_VARIABLES_COUNT;
        int version = versions.getVersionCPU();
        if( version >= versions.featureIntroducedInJavaProtocolVersion( 20019 ) ) {
            count = CALIB_VARIABLES_COUNT_20019;
        } else
        if( version >= versions.featureIntroducedInJavaProtocolVersion( 20018 ) ) {
            count = CALIB_VARIABLES_COUNT_20018;
        } else
        if( version >= versions.featureIntroducedInJavaProtocolVersion( 20017 ) ) {
            count = CALIB_VARIABLES_COUNT_20017;
        } else
        if( version >= versions.featureIntroducedInJavaProtocolVersion( 20016 ) ) {
            count = CALIB_VARIABLES_COUNT_20016; 
        }
		return count;
	}

	/**
	 * Does nothing until setEnabled(true) has run. Otherwise the whole read-back runs on the event
	 * thread, where the fields may be read and rewritten. A rejected variable keeps its old value,
	 * but its field still shows the typed text. A rejected map point keeps its old value, and its
	 * field is reset to show that value.
	 */
	public void set() {
        if ( false == enabled ) return;
        
		SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Faults are collected separately for the variables and for the maps, so one
                    // call shows at most two dialogs.
                    boolean fault = false;
            
                    for ( int i = 0; i < getCount(); i++ ) {
                        try { 
                            // replace , -> . to accept a comma as decimal separator
                            double value = Double.parseDouble( fieldCalibVar[i].getText().replace(',', '.'));
                            // Only slots 0 and 1 are limited to -1..1; every other slot passes,
                            // including the other per-unit ones. For example, 1.5 in slot 0 is a
                            // fault, while 1.5 in slot 23 is accepted.
                            if ( ( ( value >= -1 && value <= 1 ) && i < 2 ) || ( i >= 2 ) ) {
                                
                                switch( i ) {
                                    // lowpass
                                case LOW_PASS_FILTER_IDX :
                                    // post proc filter
                                case POST_PROC_FILTER_IDX:
                                    // For example, 20 becomes 15 and -3 becomes 0. Fractions pass
                                    // through this clamp and are then truncated by the default
                                    // branch below.
                                    if( value < 0 ) value = 0;
                                    if( value > 15 ) value = 15;
                                    break;
                                case MAX_IMPEDANCE_RE_MBOX_IDX:
                                case MAX_IMPEDANCE_IM_MBOX_IDX:
                                    // There is no upper bound here. A value of 0 means the getters
                                    // use the default limit.
                                    if( value < 0 ) value = 0;
                                    break;
                                default:
                                    break;
                                }
                                
                                switch( i ) {
                                case OUT_PH_CAL_IDX:
                                case OUT_Z_CAL_IDX:    
                                case IN_PH_CAL_IDX:
                                case IN_Z_CAL_IDX:
                                case OFFSET_WATER_TEMP_PU_IDX:
                                case OFFSET_MOTOR_VOLTAGE_PU_IDX:
                                case PLL_BIAS_CONST_IDX:
                                case OSCILLOSCOPE_SCALE_0_IDX:
                                case OSCILLOSCOPE_SCALE_1_IDX:
                                case OSCILLOSCOPE_SCALE_2_IDX:
                                case OSCILLOSCOPE_SCALE_3_IDX:
                                    // These slots keep the typed fraction as it is; setVariable,
                                    // getVariable and getValue apply the 32767 or 65535 scaling.
                                    calibVariables[i] = (float)value;
                                    fieldCalibVar[i].setText( String.format("%.4f", calibVariables[i] ));
                                    break;
                                case PLL_KP_CONST_L_IDX:
                                    {
                                        // Kp is entered as one fraction and stored as the two
                                        // 16-bit halves of value*4294967295. For example, 0.5
                                        // gives 2147483647, so the upper half is 0x7FFF and the
                                        // lower half 0xFFFF. The field is then rewritten from the
                                        // halves, so it shows the value as actually stored.
                                        long temp = (long)(value * 4294967295.0);
                                        calibVariables[PLL_KP_CONST_L_IDX] = ( ( temp >> 16 ) & 0xFFFF );
                                        calibVariables[PLL_KP_CONST_H_IDX] = ( ( temp ) & 0xFFFF );
                                        long temp1 = ( ( (long)calibVariables[PLL_KP_CONST_L_IDX] << 16 ) & 0xFFFF0000L ) | ( (long)calibVariables[PLL_KP_CONST_H_IDX] & 0xFFFF );
                                        fieldCalibVar[PLL_KP_CONST_L_IDX].setText( String.format("%.7f", ( temp1 / 4294967295.f ) ));
                                    }
                                    break;
                                // Nothing to do here, because slot 32 was set together with slot
                                // 31 and its own field is ignored.
                                case PLL_KP_CONST_H_IDX:
                                    break;
                                case PLL_KI_CONST_L_IDX:
                                {
                                    // Ki is split the same way but scaled by 4294967296. For
                                    // example, 0.25 gives 0x40000000, so the upper half is 0x4000
                                    // and the lower half 0.
                                    long temp =  (long)(value * ( 4294967296.0 ));
                                    calibVariables[PLL_KI_CONST_L_IDX] = ( ( temp >> 16 ) & 0xFFFF );
                                    calibVariables[PLL_KI_CONST_H_IDX] = ( ( temp ) & 0xFFFF );
                                    long temp1 = ( ( (long)calibVariables[PLL_KI_CONST_L_IDX] << 16 ) & 0xFFFF0000L ) | ( (long)calibVariables[PLL_KI_CONST_H_IDX] & 0xFFFF );
                                    fieldCalibVar[PLL_KI_CONST_L_IDX].setText( String.format("%.7f", ( temp1 / 4294967295.f ) ));
                                }
                                break;
                                case PLL_KI_CONST_H_IDX:
                                    break;
                                case SERIAL_NUMBER_L_IDX: {
                                    // The serial number is typed as one whole number and split the
                                    // way getSerial reads it; fractions are truncated. For
                                    // example, 65538 stores 1 and 2 and shows 65538 again.
                                    long temp =  (long)(value);
                                    calibVariables[SERIAL_NUMBER_L_IDX] = ( ( temp >> 16 ) & 0xFFFF );
                                    calibVariables[SERIAL_NUMBER_H_IDX] = ( ( temp ) & 0xFFFF );
                                    fieldCalibVar[SERIAL_NUMBER_L_IDX].setText(Long.toString(0x10000L * (long)calibVariables[SERIAL_NUMBER_L_IDX]+(long)calibVariables[SERIAL_NUMBER_H_IDX]));
                                    }
                                    break;
                                case SERIAL_NUMBER_H_IDX:
                                    break;
                                default:
                                    // Every other slot is truncated toward zero. For example, 12.7
                                    // becomes 12 and -3.9 becomes -3.
                                    calibVariables[i] = (int)value;
                                    fieldCalibVar[i].setText( Integer.toString( (int)calibVariables[i] ));
                                    break;
                                }
                            } else {
                                fault = true;
                            } 
                        } catch (NumberFormatException e) {
                            fault = true;
                        }				
                    }
                    // Shown only after every variable has been checked, so one dialog covers all
                    // bad entries; the accepted values are already applied by then.
                    if(fault) {
                        JOptionPane.showMessageDialog(null, "Calibration value error.\nPrevious value used.", "Error!", JOptionPane.ERROR_MESSAGE);
                    }
                    fault = false;
                    for ( int i = 0; i < 256; i++ ) {
                        try { // Re
                            // Typed ohms are divided by the current real limit and must land in
                            // 0..1. For example, 150 with a limit of 200 gives 0.75, while 250 or
                            // -10 is a fault. When slot 44 is below getCount(), its limit was
                            // already updated earlier in this pass, so a new limit typed together
                            // with map values takes effect here.
                            double value = Float.parseFloat( fieldImpedanceMapRe[i].getText().replace(',', '.')) / getMaxImpedanceReMbox();
                            if ( ( value >= 0 ) && ( value <= 1 ) ) {
                                impedanceMapRe[i] = (float)value;
                            } else {
                                fault = true;
                            } 
                        } catch (NumberFormatException e) {
                            fault = true;
                        }				
                        // The field is always rewritten from the stored fraction. A rejected entry
                        // therefore reverts on screen, and an accepted one is shown to four
                        // decimals.
                        fieldImpedanceMapRe[i].setText( String.format("%.4f", impedanceMapRe[i] * getMaxImpedanceReMbox()));
                        // Im
                        try { 
                            double value = Float.parseFloat( fieldImpedanceMapIm[i].getText().replace(',', '.')) / getMaxImpedanceImMbox();
                            // The imaginary part may be negative, from -1 to 1 times the limit.
                            // For example, -250 with a limit of 500 gives -0.5.
                            if ( ( value >= -1 ) && ( value <= 1 ) ) {
                                impedanceMapIm[i] = (float)value;
                            } else {
                                fault = true;
                            } 
                        } catch (NumberFormatException e) {
                            fault = true;
                        }				
                        fieldImpedanceMapIm[i].setText( String.format("%.4f", impedanceMapIm[i] * getMaxImpedanceImMbox()));
                        // Position 0
                        try { 
                            // Positions are whole steps from 0 to 32767. Commas are not converted
                            // here, so 12.5 or 1,5 fails to parse and counts as a fault.
                            double value = Integer.parseInt( fieldPositionMap0[i].getText() );
                            if ( ( value >= 0 ) && ( value <= 32767 ) ) {
                                positionMap0[i] = (int)value;
                            } else {
                                fault = true;
                            } 
                        } catch (NumberFormatException e) {
                            fault = true;
                        }				
                        fieldPositionMap0[i].setText( String.format("%d", positionMap0[i] ));
                        // Position 1
                        try { 
                            double value = Integer.parseInt( fieldPositionMap1[i].getText() );
                            if ( ( value >= 0 ) && ( value <= 32767 ) ) {
                                positionMap1[i] = (int)value;
                            } else {
                                fault = true;
                            } 
                        } catch (NumberFormatException e) {
                            fault = true;
                        }				
                        fieldPositionMap1[i].setText( String.format("%d", positionMap1[i] ));
                    }					
                    if( fault ) {
                        JOptionPane.showMessageDialog( null, "Map values error.\nPrevious values used.", "Error!", JOptionPane.ERROR_MESSAGE);
                    }
                    // Set at the end of every pass, whether or not any value was rejected or
                    // changed.
                    calibrationDirty = true;
                }
            }
            );
	}    
}
