import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/** Monitor and control interface to the device.
 *
 */
@SuppressWarnings("serial")
public class MonitorInterface {
	// -------------------
	// widgets definitions
	// -------------------

    // Matchbox instructions encodings
    public  int 				MATCHBOX_HYSTERESIS0		= 0x8000;
    /**
     * Each encoding is a single-bit mask: the two hysteresis flags are bits 15 and 14 (0x8000,
     * 0x4000), and the four sync flags are bits 11 down to 8 (0x0800 to 0x0100). They can be ORed
     * together without overlap and tested one by one with &.
     */
    public  int 				MATCHBOX_HYSTERESIS1		= 0x4000;
    public  int 				MATCHBOX_SYNCA				= 0x0800;
    public  int 				MATCHBOX_SYNCB				= 0x0400;
    public  int 				MATCHBOX_SYNCC				= 0x0200;
    public  int 				MATCHBOX_SYNCD				= 0x0100;

	// texts
	public WidgetText 			textMeasurement0;
	public WidgetText 			textMeasurement1;
	public WidgetText 			textMeasurement2;
	public WidgetText 			textMeasurement3;
	public WidgetText 			textMeasurement4;
	public WidgetText 			textMeasurement5;
	public WidgetText 			textMeasurement6;
	public WidgetText 			textMeasurement34;
	public WidgetText 			textMeasurement7;
	public WidgetText 			textMeasurement8;
	public WidgetText 			textMeasurement9;

	public WidgetText 			textMeasurement10;
	public WidgetText 			textMeasurement11;
	public WidgetText 			textMeasurement12;
	public WidgetText 			textMeasurement13;
	public WidgetText 			textMeasurement14;
	public WidgetText 			textMeasurement15;
	public WidgetText 			textMeasurement16;
	public WidgetText 			textMeasurement17;
	public WidgetText 			textMeasurement18;
	public WidgetText 			textMeasurement19;

	public WidgetText 			textMeasurement20;
	public WidgetText 			textMeasurement21;
	public WidgetText 			textMeasurement22;
	public WidgetText 			textMeasurement23;
	public WidgetText 			textMeasurement24;
	public WidgetText 			textMeasurement25;
	public WidgetText 			textMeasurement26;
	public WidgetText 			textMeasurement27;
	public WidgetText 			textMeasurement28;
	public WidgetText 			textMeasurement29;

	public WidgetText 			textMeasurement30;
	public WidgetText 			textMeasurement31;
	public WidgetText 			textMeasurement32;
	public WidgetText 			textMeasurement33;

	public WidgetText 			widgetTextC0;
	public WidgetText 			widgetTextC1;

	public WidgetVersions		versions;

	// manual capacitor positions
	public WidgetManual 		widgetManualPosC0;
	public WidgetManual 		widgetManualPosC1;

	// states
	public WidgetState 			widgetStateStopStart;
	public WidgetText 			widgetStateManualAuto;
	public WidgetState 			widgetStateFreeze;
	public WidgetState 			widgetStatePlasma;

	// alarms in alarm panel
	public WidgetAlarm 			widgetAlarmGlobal;
	public WidgetAlarm 			widgetAlarmPower;
	public WidgetAlarm 			widgetAlarmMotorV;
	public WidgetAlarm 			widgetAlarmReady;
	public WidgetAlarm 			widgetAlarmArc;
	public WidgetAlarm 			widgetAlarmLimitC0;
	public WidgetAlarm 			widgetAlarmLimitC1;

	// mode switch
	public WidgetMode 			widgetModeManualAuto;

	// other alarms
	public WidgetAlarm 			widgetAlarmHumid;
    public WidgetAlarm 			widgetAlarmCover;
    public WidgetAlarm 			widgetAlarmCurrent;
    public WidgetAlarm 			widgetAlarmVoltage;
    public WidgetAlarm 			widgetAlarmBias;
    public WidgetAlarm 			widgetAlarmWater;
    public WidgetAlarm 			widgetAlarmMotor;
    public WidgetAlarm 			widgetAlarmFlash;
    public WidgetAlarm 			widgetAlarmTemp;
    public WidgetAlarm 			widgetAlarmCom;
    public WidgetAlarm 			widgetAlarmHyst0;
    public WidgetAlarm 			widgetAlarmHyst1;

    // sitara flash state
	public WidgetState          widgetStateSitaraFlash;

	// widgets for work time counters
	public WidgetText 			widgetTextWorkTime0;
	public WidgetText 			widgetTextWorkTime1;
	public WidgetText 			widgetTextWorkTime2;
	public JButton 				buttonWorkTimeReset0;
	public JButton 				buttonWorkTimeReset1;
	public JButton 				buttonWorkTimeReset2;

	// widgets for autotune
	public JButton 				buttonManualAutotune;

	// control buttons
	public JButton 				buttonClearAlarms;

	// hysteresis status
	public WidgetState          widgetStateMatchboxHysteresis0;
	public WidgetState          widgetStateMatchboxHysteresis1;

	// current instruction
	public WidgetText           widgetTextMatchboxInstruction;

	// number of recipe at last power up
	public WidgetText           widgetTextRecipePowerUp;

	// sync status
	public WidgetState          widgetStateSyncA;
	public WidgetState          widgetStateSyncB;
	public WidgetState          widgetStateSyncC;
	public WidgetState          widgetStateSyncD;

	// widget with active COM port (if any)
	public WidgetText           widgetActivePort;
    // widget with recipe number in the edit panel
	public WidgetText           widgetActiveRecipe;

    // display in percentage and decs of watts
    public WidgetText widgetTextFWD;
    public WidgetText widgetTextRFL;

	// widgets for control variable sources
	public WidgetCombo          widgetControlSourceRequestInitial;
	public WidgetCombo          widgetControlSourceRequestActual;

	// automap
	public JComboBox<String>    autoMapModeReq;

	// widgets for ParC mode
	public JButton				buttonParc;

	// widgets for recipes & calibrations
	public JButton	 			buttonRecipeSet;
	public JButton 				buttonRecipeGet;
	public JButton 				buttonCalibSet;
	public JButton 				buttonCalibGet;
	public JButton 				buttonRecipeFlashStore;
	public JButton 				buttonRecipeFlashLoad;
	public JButton 				buttonLoadPowerUpRecipe;
	public JButton 				buttonRecipePowerUp;
	public JComboBox<String> 	choiceRecipeFlash;
	public JComboBox<String>    choiceRecipePowerUp;
	public WidgetCalibVariables calibVariables;
	public WidgetControlVariables controlVariables;

	// widgets for messages & control
	public volatile JTextArea 	messages;
	public volatile JTextArea 	debugMessages;
	public JButton 				buttonDevStart;
	public JButton 				buttonDevStop;
	public JButton 				buttonDevFreeze;

    public JButton 				buttonAutoMap;

	// selected for plotting indexes in variable/calibration tables
	public volatile int selectedPlot0 = -1;	// input variables table
	public volatile int selectedPlot1 = -1;	// control variables table
	public volatile int selectedPlot2 = -1;	// calibration variables table
	public volatile int selectedPlot3 = -1; // configuration variables table
	// variables set and get requests
	private volatile boolean variablesGet 		= true;
	private volatile boolean calibrationGet	= true;
	private volatile boolean recipePowerUpDirty = false;
	private volatile boolean recipeFlashLoad 	= false;
	private volatile boolean loadPowerUpRecipe 	= false;
	private volatile boolean recipeFlashStore 	= false;
	private volatile boolean calibFlashStore 	= false;
	// work time counters reset requests
	private volatile boolean workTimeCounterReset0 = false;
	private volatile boolean workTimeCounterReset1 = false;
	private volatile boolean workTimeCounterReset2 = false;

	private volatile boolean autoMap = false;
    private volatile float autoTimeout = 0.0f;
	// manual autotune status
	private volatile boolean manualAutotune = false;
	// alarm clear requests
	private volatile boolean clearAlarms = false;
	// freeze request
	private volatile boolean freeze = false;
	// mode switch requests
	private volatile boolean modeSet = false;
	/**
	 * modeGet starts as true, so the mode is read before modeSet is acted on.
	 */
	private volatile boolean modeGet = true;
	// control source switch request
	private volatile boolean controlSwitch = false;
    // get trace request via com
    private volatile boolean getTrace = false;
	// manual positions requests
	private volatile int manualPos0 = 0;
	private volatile int manualPos1 = 0;
	// development mode request (start, stop)
	private volatile char devMode = 0;
	// automap mode request
	private volatile char devControl = 0;
    // system state requests
    // run / not run
    private volatile char runUpDown = 0;
	// mix / unmix
	private volatile int mix = 0;
    /**
     * f_map_imp holds 3000 values; any index must stay in the range 0 to 2999.
     */
    float[] f_map_imp = new float[3000];
    { java.util.Arrays.fill(f_map_imp, -1); } // no vector loaded: Auto Map sweeps
    int if_f_change_value = 1;

	// trace data
	public volatile JTextArea   traceMessages;
	public           JButton 	buttonGetTrace;
	public           JProgressBar traceProgress;
	private volatile int traceLength = 0;
	private volatile int traceAddr = 0;
	/**
	 * This holds 16 * 1024 * 1024 = 16,777,216 ints, about 64 MiB, allocated when the object is
	 * created. The volatile modifier covers the array reference only, not its elements.
	 */
	private volatile int[] trace = new int[16*1024*1024];


	private PlotContainer plot;
	private OscilloscopePanel oscilloscope;

	// ---------------------------------------
	// processor status from the status message
	// ---------------------------------------
 	// application is run on which usd?
    private int usedInterface;
 	/**
 	 * interfaceError starts as true, so the interface counts as failed until shown otherwise.
 	 */
 	private boolean interfaceError = true;
	// comamnd state for responds machine
	private boolean commandState = false;
	private char commandType = 0;
	private int commandProgress = 0;

 	// system state
 	private int systemState = 0;
 	// matchbox state
 	private int matchboxState = 0;
    // sitara flash state
    private int sitaraState = 0;
    // hard limits state
    private int limitsState = 0;

	// ------------
	// input buffer
	// ------------
	// data from current status
	private int[] itmp = new int[1024];
	private float dtmp;
	// checksums
	private int checksum = 0;
	private int outChecksum = 0;
	private int lastChecksum;
	// message length
	private int dataLength = 0;
	private int dataPointer = 0;

	// communications failure info
	private boolean shutdownInfo = false;
	/**
	 * disconnectedInfo starts as true, so the initial state counts as disconnected.
	 */
	private volatile boolean disconnectedInfo = true;
	private volatile int timeoutCounter = 0;
    private float FLASH_DATA_TIMEOUT = 10.0f;
    private float flashDataTimeout = 0.0f;

	// password
	private volatile int passwd = 0; 		// entered / current password
	private volatile int passwdSent = 0;		// last sent password always user
	private volatile int loginLevel = 0;		// user level
	private volatile int PASSWD_APP_DEMO = 1234;

	// serial port
	SerialPort serialPort = null;

	// -----------------------------------------------
	// set password
	// -----------------------------------------------
	public void setPassword(int passwd) {
		this.passwd = passwd;
		// Zeroing passwdSent makes it differ from the new passwd, so the new password is not
		// treated as already sent. The only exception is when passwd is itself 0.
		passwdSent = 0;
	}

	// accessors for password level;
    public int getLoginLevel() {
    	// The demo password grants 0xFF regardless of the level held in loginLevel. Any other
    	// password returns loginLevel unchanged.
    	if (passwd == PASSWD_APP_DEMO) {
    		return 0xFF;
    	} else {
    		return loginLevel;
    	}
    }

	// ----------------
	// accessor to time
	// ----------------
	public float getTime() {
		float tmpTime;
		// plot.time is read and written only under plot.runningSemaphore, the same lock setTime
		// uses. The value is copied inside the lock and returned outside it.
		synchronized(plot.runningSemaphore) {
			tmpTime = plot.time;
		}
		return tmpTime;
	}
	// mutator for time
	public void setTime(float time) {
		// Take the same lock as getTime, so the write is never interleaved with a read.
		synchronized(plot.runningSemaphore) {
			plot.time = time;
		}
	}

	// --------------------------
	// clear screen (make widgets
	// inactive)
	// --------------------------
	private void clearWidgets() {

		// clear widgets
		widgetStateStopStart.setUnknown();
		widgetStateManualAuto.setUnknown();
	    widgetAlarmGlobal.setUnknown();
	    widgetAlarmPower.setUnknown();
	    widgetAlarmMotorV.setUnknown();
	    widgetAlarmArc.setUnknown();
	    widgetAlarmLimitC0.setUnknown();
	    widgetAlarmLimitC1.setUnknown();

        widgetStateFreeze.setUnknown();
        widgetStatePlasma.setUnknown();

		widgetActivePort.setUnknown();
		widgetActiveRecipe.setUnknown();

 		widgetAlarmReady.setUnknown();

 		widgetAlarmHyst0.setUnknown();
 		widgetAlarmHyst1.setUnknown();

 		widgetAlarmHumid.setUnknown();
 	    widgetAlarmCover.setUnknown();
 	    widgetAlarmCurrent.setUnknown();
 	    widgetAlarmVoltage.setUnknown();
 	    widgetAlarmBias.setUnknown();
 	    widgetAlarmWater.setUnknown();
 	    widgetAlarmMotor.setUnknown();
 	    widgetAlarmFlash.setUnknown();
 	    widgetAlarmTemp.setUnknown();

 	    // disable buttons
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
	    		// disable VAR screen elements
		   		buttonAutoMap.setEnabled(false);
    	    	autoMapModeReq.setEnabled(false);
		   		buttonParc.setEnabled(false);

		   		// disable RECIPE screen elements
				buttonRecipeSet.setEnabled(false);
				buttonRecipeGet.setEnabled(false);
				buttonCalibSet.setEnabled(false);
				buttonCalibGet.setEnabled(false);
				buttonRecipeFlashStore.setEnabled(false);
				buttonRecipeFlashLoad.setEnabled(false);
				buttonLoadPowerUpRecipe.setEnabled(false);
				buttonRecipePowerUp.setEnabled(false);
				choiceRecipeFlash.setEnabled(false);
				choiceRecipePowerUp.setEnabled(false);

				// disable CONTROL screen elements
				buttonClearAlarms.setEnabled(false);
				buttonWorkTimeReset0.setEnabled(false);
				buttonWorkTimeReset1.setEnabled(false);
				buttonWorkTimeReset2.setEnabled(false);
				buttonDevFreeze.setEnabled(false);
				buttonDevStart.setEnabled(false);
				buttonDevStop.setEnabled(false);

               buttonGetTrace.setEnabled(false);
			}
    	});

    	widgetStateSyncA.setUnknown();
 	    widgetStateSyncB.setUnknown();
 	    widgetStateSyncC.setUnknown();
 	    widgetStateSyncD.setUnknown();

    	widgetStateSitaraFlash.setUnknown();

    	widgetStateMatchboxHysteresis0.setUnknown();
    	widgetStateMatchboxHysteresis1.setUnknown();

    	widgetTextMatchboxInstruction.setUnknown();
    	widgetTextRecipePowerUp.setUnknown();

    	widgetTextWorkTime0.setUnknown();
    	widgetTextWorkTime1.setUnknown();
    	widgetTextWorkTime2.setUnknown();

    	textMeasurement0.setUnknown();
    	textMeasurement1.setUnknown();
    	textMeasurement2.setUnknown();
    	textMeasurement3.setUnknown();
    	textMeasurement4.setUnknown();
    	textMeasurement5.setUnknown();
    	textMeasurement6.setUnknown();
    	textMeasurement7.setUnknown();
    	textMeasurement8.setUnknown();
    	textMeasurement9.setUnknown();

    	textMeasurement10.setUnknown();
    	textMeasurement11.setUnknown();
    	textMeasurement12.setUnknown();
    	textMeasurement13.setUnknown();
    	textMeasurement14.setUnknown();
    	textMeasurement15.setUnknown();
    	textMeasurement16.setUnknown();
    	textMeasurement17.setUnknown();
    	textMeasurement18.setUnknown();
    	textMeasurement19.setUnknown();

    	textMeasurement20.setUnknown();
    	textMeasurement21.setUnknown();
    	textMeasurement22.setUnknown();
    	textMeasurement23.setUnknown();
    	textMeasurement24.setUnknown();
    	textMeasurement25.setUnknown();
    	textMeasurement26.setUnknown();
    	textMeasurement27.setUnknown();
    	textMeasurement28.setUnknown();
    	textMeasurement29.setUnknown();

    	textMeasurement30.setUnknown();
    	textMeasurement31.setUnknown();
    	textMeasurement32.setUnknown();
    	textMeasurement33.setUnknown();
    	textMeasurement34.setUnknown();

    	widgetTextC0.setUnknown();
    	widgetTextC1.setUnknown();

    	widgetTextFWD.setUnknown();
    	widgetTextRFL.setUnknown();

    	versions.setUnknown();

		widgetControlSourceRequestActual.setUnknown();
		widgetControlSourceRequestInitial.setUnknown();

    	// disable manual switch button
		widgetModeManualAuto.setEnabled(false);

		// disable variable tables
		controlVariables.setEnabled(false);
		calibVariables.setEnabled(false);
		// disable manual tune & reset manual calibratin positions
		buttonManualAutotune.setEnabled(false);
    	widgetManualPosC0.setEnabled(false);
    	widgetManualPosC1.setEnabled(false);

		// clear password verification
		passwdSent = 1;

	   	 // reset manual positions values
		manualPos0 = 0;
		manualPos1 = 0;
		// The widgets are zeroed together with manualPos0 and manualPos1, so the display matches
		// the requested positions.
		widgetManualPosC0.setValue(0);
		widgetManualPosC1.setValue(0);
		// reset selected plot indexes
		selectedPlot0 = -1;
		selectedPlot1 = -1;
		selectedPlot2 = -1;
		selectedPlot3 = -1;
		// Raising the get requests again makes variables, calibration and mode be requested anew.
		// This avoids showing values left over from before the widgets were cleared.
		variablesGet = true;
		calibrationGet = true;
		modeGet = true;
		// reset dirty flags
		mapDirtyRe = false;
		mapDirtyIm = false;
		mapDirtyC0 = false;
		mapDirtyC1 = false;
		sendingData = false;
		filtersDirty = false;
		instructionsDirty = false;
		// reset confirm flags
		calibConfirmVariables = false;
		mapConfirmRe = false;
		mapConfirmIm = false;
		mapConfirmC0 = false;
		mapConfirmC1 = false;
		controlConfirmVariables = false;
		filtersConfirm = false;
		instructionsConfirm = false;

		variablesGetConfirm5 = false;
		variablesGetConfirm6 = false;
		variablesGetConfirm7 = false;
		calibrationGetConfirm0 = false;
		calibrationGetConfirm1 = false;
		calibrationGetConfirm2 = false;
		calibrationGetConfirm3 = false;
		calibrationGetConfirm4 = false;
		// clear dirty flags for variables tables
		calibVariables.clrCalibDirty();
		controlVariables.clrVariablesDirty();
	}


	// --------
 	// --------
 	// buffers
 	// --------
 	// --------

	// ------
	// output buffer
	// ------
	private int BUFFER_SIZE = 4096;
	private int outPtr = 0;
	private char[] outputBuffer = new char[BUFFER_SIZE];

	// ----------
	// input buffer
	// ----------
	private int inputHead = 0;
	/**
	 * inputHead and inputTail are indexes into inputBuffer, so both must stay below BUFFER_SIZE.
	 */
	private int inputTail = 0;
	private char[] inputBuffer = new char[BUFFER_SIZE];

	// -------------------------
	// data from device to buffer
	// -------------------------
	private boolean deviceDataTransferPending  = false;

	// --------------------------
	// transfer progress indicators
	// --------------------------
	private int dataReceived;
	private int dataSent;
	private int chunkSize;
	// transmitted datasets
	private int[] dataset = new int[MAX_DATA_SET_SIZE];
	/**
	 * dataset and dataSetSent each hold 256 entries, indexed 0 to 255.
	 */
	private int[] dataSetSent = new int[MAX_DATA_SET_SIZE];
	// number of dataset to send
	private char datasetNo;
	// sent dataset number
	private char dataSetSentNo;

	// dirty semaphores for each fragment
	private boolean mapDirtyRe 		= false;
	private boolean mapDirtyIm 		= false;
	private boolean mapDirtyC0 		= false;
	private boolean mapDirtyC1 		= false;
	private boolean sendingData 	= false;
	private boolean filtersDirty 	= false;
	private boolean instructionsDirty = false;

	// confirm variables semaphores
	private boolean calibConfirmVariables = false;
	private boolean mapConfirmRe = false;
	private boolean mapConfirmIm = false;
	private boolean mapConfirmC0 = false;
	private boolean mapConfirmC1 = false;
	private boolean controlConfirmVariables = false;
	private boolean filtersConfirm = false;
	private boolean instructionsConfirm = false;

	// variables semaphores
	private boolean variablesGetConfirm5 = false;
	private boolean variablesGetConfirm6 = false;
	private boolean variablesGetConfirm7 = false;
	private boolean calibrationGetConfirm0 = false;
	private boolean calibrationGetConfirm1 = false;
	private boolean calibrationGetConfirm2 = false;
	private boolean calibrationGetConfirm3 = false;
	private boolean calibrationGetConfirm4 = false;

	private float confirmTimer = 0.0f;

	// ---------------
	// buffer insertion
	// ---------------

    // insert separator (restarts the output checksum)
	private void outputBufferInsertSeparator() {
		// Zeroing first makes the checksum cover only what follows the previous separator plus
		// this '/'. Straight after this call outChecksum equals the character code of '/', which
		// is 47.
		outChecksum = 0;
		// The caller must keep outPtr below BUFFER_SIZE. A write at 4096 throws
		// ArrayIndexOutOfBoundsException.
		outputBuffer[outPtr] = '/';
		outChecksum += outputBuffer[outPtr];
		outPtr++;
	}

    
    // sends the selected control source as a bit mask when a combo item gets selected
    class CustomItemListener implements ItemListener
    {
    	char metoda;
    	WidgetCombo widget;
    	
    	public CustomItemListener(char metoda, WidgetCombo widget)
    	{
    		this.metoda = metoda;
    		this.widget = widget;
    	}
    	
    	@Override
    	public void itemStateChanged(ItemEvent e)
    	{
    		if(e.getStateChange() == ItemEvent.SELECTED)
    		{
    			Object selected = e.getItem();
    			// The frame is built as separator, method character, mask, checksum, and then
    			// sent, in this order.
    			outputBufferInsertSeparator();
    			outputBufferInsert(metoda);
    			int sourceMask = 0;
    			int sourceIndex = widgetControlSourceRequestInitial.getIndexValue((String) selected);
    			// index 0 means no source, index n selects bit n-1
    			if(sourceIndex > 0)
    			{
    				// Index 3 gives 2^(3-1) = 4, the value of CONTROL_SOURCE_RS485; index 1 gives
    				// 1.
    				sourceMask = (int) Math.pow(2.0, sourceIndex - 1);
    			}
    			// The cast to char keeps only the low 16 bits of the mask.
    			outputBufferInsert((char) sourceMask);
    			outputBufferInsertChecksum();
    			outputBufferSend();
    		}
    	}
    }
    
    static int vcnt = 0;
    static int mcnt = 0;
    
    public static final float TIMESTAMP_PRESCALER = 1000.0F;
    public static float AUTO_TIMEOUT = 0.1F;
    public static float AUTO_STEP = 3276.0F;
    public static final float VI_MEASUREMENT_VALID_THRESHOLD = 0.5F;
    public static final int MAX_DATA_SET_SIZE = 256;
    public static final int MAX_SENT_CHUNK_SIZE = 16;
    public static final char FLASH_CALIB_SLOT = '\u00ff';
    
    public static final int INTERFACE_SYNC = 10;
    public static final int INTERFACE_PVDPOWER = 9;
    public static final int INTERFACE_ANALOG = 8;
    public static final int INTERFACE_RS485 = 7;
    public static final int INTERFACE_RS232 = 6;
    public static final int INTERFACE_ETHERCAT = 5;
    public static final int INTERFACE_ASIP = 4;
    public static final int INTERFACE_USB = 3;
    public static final int INTERFACE_SYSB = 2;
    public static final int INTERFACE_SYSA = 1;
    public static final int INTERFACE_NONE = 0;
    
    /**
     * Control sources are single bits, so several can be combined into one mask, unlike the
     * INTERFACE_ values, which are plain indices.
     */
    public static final int CONTROL_SOURCE_NONE = 0;
    public static final int CONTROL_SOURCE_USB = 1;
    public static final int CONTROL_SOURCE_RS232 = 2;
    public static final int CONTROL_SOURCE_RS485 = 4;
    public static final int CONTROL_SOURCE_ASIP = 8;
    public static final int CONTROL_SOURCE_ANALOG = 16;
    public static final int CONTROL_SOURCE_PVDPOWER = 32;
    
    private char powerUpRecipeNo = '\uffff';
    private short activeInterface = 0;
    String[] dataArray;
    
  	public void writeTraceToStreamCSV(BufferedWriter outputStreamCSV) throws IOException 
 	{
 		for(int i=0; i<=traceLength-3; i=i+3)
  		{
 			// Each trace record is three ints. The first is written as is. The next two form one
 			// value as (high << 16) + low, widened to long first so a high word of 0x8000 or more
 			// cannot overflow int. For example, 2 and 5 give 2 * 65536 + 5 = 131077.
 			outputStreamCSV.write( trace[i] + ", " + (( ((long)trace[i+1]) << 16 ) + trace[i+2] ) + ";\n");
  		}
 	}
  	
  	public void writeMapReToStreamCSV(BufferedWriter outputStreamCSV) throws IOException 
 	{
  		int i;
  		
  		// Writes 256 lines, each one value followed by a comma, the layout
  		// readMapImpedanceReFromStream reads back.
  		for(i=0; i<0x100; i++)
  		{
  			outputStreamCSV.write(calibVariables.getImpedanceReAbs(i) + ",\n");		
  		}
 	}
  	
  	public void writeMapImToStreamCSV(BufferedWriter outputStreamCSV) throws IOException 
 	{
  		int i;
  		
  		for(i=0; i<0x100; i++)
  		{
  			outputStreamCSV.write(calibVariables.getImpedanceImAbs(i) + ",\n");		
  		}
 	}
  	
  	/**
  	 * The field order here must match readRecipeFromStream exactly. The table sizes come from
  	 * controlVariables, so a file reads back correctly only while those counts are the same as
  	 * when it was written.
  	 */
  	public void writeRecipeToStream(ObjectOutputStream outputStream) throws IOException 
 	{
  		int i = 0;
  		int arcTimeoutLimited;  //hardware arc timeout limit
  		
  		outputStream.writeInt(this.versions.getVersionCPU());
  		outputStream.writeInt(this.versions.getCompilationCPU());
  		outputStream.writeInt(this.versions.getVersionVHDL());
  		outputStream.writeInt(this.versions.getCompilationVHDL());
  		outputStream.writeInt(this.versions.getVersionNios());
  		outputStream.writeInt(this.versions.getVersionJava());
  		
  		outputStream.writeInt(this.controlVariables.getInput0());
  		outputStream.writeInt(this.controlVariables.getInput1());	    
  		outputStream.writeInt(this.controlVariables.getArcActivationBits());
  		arcTimeoutLimited = this.controlVariables.getArcTimeout();
	  	// Values at or above 0x7FFF are stored as 0x7FFF, so 40000 is written as 32767.
	  	if(arcTimeoutLimited < 0x7FFF)
		{
	  		outputStream.writeInt(arcTimeoutLimited);
		}
	  	else
	  	{
	  		outputStream.writeInt(0x7FFF);
	  	}	
	  	outputStream.writeInt(this.controlVariables.getPulseActivationBits());
  		outputStream.writeInt(this.controlVariables.getPulseTimeout());
  		outputStream.writeInt(this.controlVariables.getPlasmaOffTimeout());
  		// Sixteen instruction slots, four ints each, in the same order the reader expects.
  		for(i = 0; i < 16; i++)
  		{
  			outputStream.writeInt(this.controlVariables.getInstructionPos0(i));
  			outputStream.writeInt(this.controlVariables.getInstructionPos1(i));
  			outputStream.writeInt(this.controlVariables.getInstruction(i));
  			outputStream.writeInt(this.controlVariables.getInstructionParam(i));
  		}	
  		
 		for(i = 0; i< this.controlVariables.getArcCount(); i++)
 		{
 			outputStream.writeInt(this.controlVariables.getArcVariable(i));
 		}  	
 		for(i = 0; i< this.controlVariables.getThresholdCount(); i++)
 		{
 			outputStream.writeInt(this.controlVariables.getThresholdVariable(i));
 		} 		
 		for(i = 0; i< this.controlVariables.getCount(); i++)
 		{
 			outputStream.writeInt(this.controlVariables.getVariable(i));
 		}
 		for(i = 0; i< this.controlVariables.getSyncCount(); i++)
 		{
 			outputStream.writeInt(this.controlVariables.getSyncVariable(i));
 		}
 		for(i = 0; i < 16; i++)
 		{
 			outputStream.writeInt(this.controlVariables.getFilterPhaseIIRcoefValue(i));
 			outputStream.writeInt(this.controlVariables.getFilterPhaseFIRcoefValue(i));
 			outputStream.writeInt(this.controlVariables.getFilterAmplitudeIIRcoefValue(i));
 			outputStream.writeInt(this.controlVariables.getFilterAmplitudeFIRcoefValue(i));
 		}
 		
 		// extended number of parameters for protocol >= 20020
 		if(this.versions.getVersionCPU() >= this.versions.featureIntroducedInJavaProtocolVersion(20020))
 		{  		
 			// The branch is chosen by the connected CPU version, not by the version stored in the
 			// file header. The reader branches on versions.getVersionCPU() the same way.
 			outputStream.writeInt(float_2_int_calc(this.controlVariables.getRecipeAdditionalPar(0), this.calibVariables.getMaxBias()));	//bias
 	 		outputStream.writeInt(this.controlVariables.getRecipeAdditionalPar(1));	//f_off
	 		outputStream.writeInt(this.controlVariables.getRecipeAdditionalPar(2));	//f_freq
	 		outputStream.writeInt(this.controlVariables.getArcVariable(9));	//f_ramp
	 		outputStream.writeInt(this.controlVariables.getRecipeAdditionalPar(3));	//f_minrange
	 		outputStream.writeInt(this.controlVariables.getRecipeAdditionalPar(4));	//f_maxrange
	 		outputStream.writeInt(this.controlVariables.getRecipeAdditionalPar(5));	//phase_corr_en
	 		outputStream.writeInt(this.controlVariables.getRecipeAdditionalPar(6));	//amp_corr_en
	 		
	 		// 32 bit value written as upper and lower 16 bit words
		  	int arcTimeoutLimit = this.controlVariables.getInt32Par(0);
	  		int themask = 0xFFFF;
	  		int mshort = 0;
	  		mshort = arcTimeoutLimit & themask;
	  		
	  		// 0x00012345 is written as 1, then 0x2345 (9029). The shift is arithmetic, so a
	  		// negative value gives a negative upper word.
	  		outputStream.writeInt( (arcTimeoutLimit & ~themask) >> 16);
	  		outputStream.writeInt(mshort);
 		}
 		else if(this.versions.getVersionCPU() >= this.versions.featureIntroducedInJavaProtocolVersion(20015))
 		{  		
	 		// From 20015 up to 20020 the extra parameters are written as a plain list of
	 		// getRecipeAdditionalParCnt() ints. Older protocols write none.
	 		for(i = 0; i< this.controlVariables.getRecipeAdditionalParCnt(); i++)
	 		{
	 			outputStream.writeInt(this.controlVariables.getRecipeAdditionalPar(i));
	 		}
 		}
 		
  	}
  	
  	public void readRecipeFromStream(ObjectInputStream inputStream) throws IOException 
  	{
  		int i = 0;
  		int tempInt=0, arcTimeoutMSW, arcTimeoutLSW;
  		int recipeVersionCPU, recipeCompilationCPU, recipeVersionVHDL, recipeCompilationVHDL, recipeVersionNios, recipeVersionJava;
  		
  		// The version header is only shown to the user; it is not compared with the current
  		// versions.
  		recipeVersionCPU = inputStream.readInt();
  		recipeCompilationCPU = inputStream.readInt();
  		recipeVersionVHDL = inputStream.readInt();
  		recipeCompilationVHDL = inputStream.readInt();
  		recipeVersionNios = inputStream.readInt();
  		recipeVersionJava = inputStream.readInt();
  		
        msg("\nREAD RECIPE FILE INFO:\n");
  		msg(this.versions.getSoftwareVerInfoText(0, recipeVersionCPU , recipeVersionVHDL, recipeVersionNios, recipeVersionJava));
  		msg(this.versions.getSoftwareCompilationVerInfoText(recipeCompilationCPU, recipeCompilationVHDL));
  		msg("\n");
  		
  		this.controlVariables.setInput0(inputStream.readInt());
  		this.controlVariables.setInput1(inputStream.readInt());	    
  		this.controlVariables.setArcActivationBits(inputStream.readInt());
  		if(this.versions.getVersionCPU() >= this.versions.featureIntroducedInJavaProtocolVersion(20020))
  		{
  			// The old arc timeout slot is still read so the following fields stay aligned. Its
  			// value is discarded here, and for 20021 and later the arc timeout comes from the two
  			// 16-bit words at the end.
  			tempInt = inputStream.readInt();
  		}
  		else
  		{
  			this.controlVariables.setArcTimeout(inputStream.readInt());
  		}	
  		this.controlVariables.setPulseActivationBits(inputStream.readInt());
  		this.controlVariables.setPulseTimeout(inputStream.readInt());
  		this.controlVariables.setPlasmaOffTimeout(inputStream.readInt());
  		for(i = 0; i < 16; i++)
  		{
  			this.controlVariables.setInstructionPos0(i,inputStream.readInt());
  			this.controlVariables.setInstructionPos1(i,inputStream.readInt());
  			this.controlVariables.setInstruction(i,inputStream.readInt());
  			this.controlVariables.setInstructionParam(i,inputStream.readInt());
  		}
  		
 		for(i = 0; i< this.controlVariables.getArcCount(); i++)
 		{
 			this.controlVariables.setArcVariable(i, inputStream.readInt());
 		} 	
 		for(i = 0; i< this.controlVariables.getThresholdCount(); i++)
 		{
 			this.controlVariables.setThresholdVariable(i, inputStream.readInt());
 		} 		
 		for(i = 0; i< this.controlVariables.getCount(); i++)
 		{
 			this.controlVariables.setVariable(i, inputStream.readInt());
 		}
 		for(i = 0; i< this.controlVariables.getSyncCount(); i++)
 		{
 			this.controlVariables.setSyncVariable(i ,inputStream.readInt());
 		}
 		for(i = 0; i < 16; i++)
 		{
 			this.controlVariables.setFilterPhaseIIRcoefValue(i, inputStream.readInt());
 			this.controlVariables.setFilterPhaseFIRcoefValue(i, inputStream.readInt());
 			this.controlVariables.setFilterAmplitudeIIRcoefValue(i, inputStream.readInt());
 			this.controlVariables.setFilterAmplitudeFIRcoefValue(i, inputStream.readInt());
 		}
 		
 		// extended parameters, layout depends on the protocol version
 		if(this.versions.getVersionCPU() >= this.versions.featureIntroducedInJavaProtocolVersion(20021))
 		{
 			this.controlVariables.setRecipeAdditionalPar(0, int_2_float_calc(inputStream.readInt(), this.calibVariables.getMaxBias()));	//bias
	 		this.controlVariables.setRecipeAdditionalPar(1,  inputStream.readInt()); //f_off
	 		this.controlVariables.setRecipeAdditionalPar(2,  inputStream.readInt()); //f_freq
	 		this.controlVariables.setArcVariable(9, inputStream.readInt()); // f_ramp
	 		this.controlVariables.setRecipeAdditionalPar(3,  getUint16(inputStream.readInt())); //f_minrange
	 		this.controlVariables.setRecipeAdditionalPar(4,  inputStream.readInt()); 			//f_maxrange
	 		this.controlVariables.setRecipeAdditionalPar(5, getUint16(inputStream.readInt())); //phase_corr_en
	 		this.controlVariables.setRecipeAdditionalPar(6, getUint16(inputStream.readInt())); //amp_corr_en
	 		
	 		// arc timeout stored as upper and lower 16 bit words
	 		arcTimeoutMSW = inputStream.readInt();
	 		arcTimeoutLSW = inputStream.readInt();
	 		// Words 1 and 0x2345 give 0x12345 = 74565.
	 		tempInt = (getUint16(arcTimeoutMSW) << 16) + getUint16(arcTimeoutLSW);
	 		
	 		this.controlVariables.setArcTimeout( tempInt );
 		}
 		else if(this.versions.getVersionCPU() >= this.versions.featureIntroducedInJavaProtocolVersion(20020))
 		{  		
 			this.controlVariables.setRecipeAdditionalPar(0, int_2_float_calc(inputStream.readInt(), this.calibVariables.getMaxBias()) );	//bias float
	 		this.controlVariables.setRecipeAdditionalPar(1,  inputStream.readInt()); //f_off
	 		this.controlVariables.setRecipeAdditionalPar(2,  inputStream.readInt()); //f_freq
	 		this.controlVariables.setArcVariable(9, inputStream.readInt()); // f_ramp
	 		this.controlVariables.setRecipeAdditionalPar(3,  getUint16(inputStream.readInt())); // f_minrange
	 		this.controlVariables.setRecipeAdditionalPar(4,  inputStream.readInt()); 		// f_maxrange
	 		this.controlVariables.setRecipeAdditionalPar(5, getUint16(inputStream.readInt())); 
	 		this.controlVariables.setRecipeAdditionalPar(6, getUint16(inputStream.readInt())); 
	 		
	 		arcTimeoutMSW = inputStream.readInt();
	 		arcTimeoutLSW = inputStream.readInt();
	 		// In this branch the two words go to Int32Par(0), not to the arc timeout.
	 		this.controlVariables.setInt32Par(0, (getUint16(arcTimeoutMSW) << 16) + getUint16(arcTimeoutLSW));
 		}
 		else if (this.versions.getVersionCPU() >= this.versions.featureIntroducedInJavaProtocolVersion(20015))
 		{  	
	 		for(i = 0; i< this.controlVariables.getRecipeAdditionalParCnt(); i++)
	 		{
	 			this.controlVariables.setRecipeAdditionalPar(i, inputStream.readInt());
	 		}
 		}
    }
 	
  	/**
  	 * Layout: six version ints, then getCount() calibration variables, then four tables of 256
  	 * ints in the order Re, Im, Position0, Position1. readCalibFromStream reads the same order.
  	 */
  	public void writeCalibToStream(ObjectOutputStream outputStream) throws IOException 
 	{
  		int i;
  		
  		outputStream.writeInt(this.versions.getVersionCPU());
  		outputStream.writeInt(this.versions.getCompilationCPU());
  		outputStream.writeInt(this.versions.getVersionVHDL());
  		outputStream.writeInt(this.versions.getCompilationVHDL());
  		outputStream.writeInt(this.versions.getVersionNios());
  		outputStream.writeInt(this.versions.getVersionJava());
  		
  		for(i=0; i<this.calibVariables.getCount(); i++)
 		{
 			outputStream.writeInt(this.calibVariables.getVariable(i));
 		}
  		for(i=0; i<0x100; i++)
 		{
 			outputStream.writeInt(this.calibVariables.getImpedanceRe(i));
 		}
  		for(i=0; i<0x100; i++)
 		{
 			outputStream.writeInt(this.calibVariables.getImpedanceIm(i));
 		}
  		for(i=0; i<0x100; i++)
 		{
 			outputStream.writeInt(this.calibVariables.getPosition0(i));
 		}
  		for(i=0; i<0x100; i++)
 		{
 			outputStream.writeInt(this.calibVariables.getPosition1(i));
 		}
     }
  	
  	public void readvecFromStream(FileInputStream inputStream) throws IOException
  	{
  		BufferedReader br	= new BufferedReader(new InputStreamReader(inputStream));
  		String strLine;
  		int i;
  		int j = 0;
  		
  		// Every slot starts at -1, so entries the file did not fill can be told apart from values
  		// read.
  		for(i=0;i<f_map_imp.length;i++)f_map_imp[i]=-1;
  		if_f_change_value = 2; // a later manual move keeps the loaded vector
    
    try
    {    
    
   while  ((strLine = br.readLine()) != null)
    {
        	
      	// Spaces are removed and values are split on ';'. Values from all lines are stored one
      	// after another.
      	strLine= strLine.replaceAll(" ","");
      	
        dataArray = strLine.split(";");
      
        for(int k = 0; k < dataArray.length; k++)
         {
			// More than 3000 values in total run past the end of f_map_imp and throw
			// ArrayIndexOutOfBoundsException, which is not caught here.
			f_map_imp[j]=Float.parseFloat(dataArray[k]);
			j++;
         }
    }
    }
    
    catch (java.lang.NumberFormatException e) {
    	// A value that does not parse ends reading; values stored before it stay, and the rest
    	// keep -1.
	}
    
    msg("\nRead vec:\n");
  	}
  	
  	public void readCalibFromStream(ObjectInputStream inputStream) throws IOException 
  	{
  		int i;
  		int recipeVersionCPU, recipeCompilationCPU, recipeVersionVHDL, recipeCompilationVHDL, recipeVersionNios, recipeVersionJava;
  		
  		recipeVersionCPU = inputStream.readInt();
  		recipeCompilationCPU = inputStream.readInt();
  		recipeVersionVHDL = inputStream.readInt();
  		recipeCompilationVHDL = inputStream.readInt();
  		recipeVersionNios = inputStream.readInt();
  		recipeVersionJava = inputStream.readInt();
  		
        msg("\nREAD CALIB FILE INFO:\n");
  		msg(this.versions.getSoftwareVerInfoText(0, recipeVersionCPU , recipeVersionVHDL, recipeVersionNios, recipeVersionJava));
  		msg(this.versions.getSoftwareCompilationVerInfoText(recipeCompilationCPU, recipeCompilationVHDL));
  		msg("\n");

  		for(i=0; i<this.calibVariables.getCount(); i++)
 		{
 			this.calibVariables.setVariable(i , inputStream.readInt());
 		}
  		for(i=0; i<0x100; i++)
 		{
 			this.calibVariables.setImpedanceRe(i, inputStream.readInt());
 		}
  		for(i=0; i<0x100; i++)
 		{
 			this.calibVariables.setImpedanceIm(i, inputStream.readInt());
 		}
  		for(i=0; i<0x100; i++)
 		{
 			this.calibVariables.setPosition0(i, inputStream.readInt());
 		}
  		for(i=0; i<0x100; i++)
 		{
 			this.calibVariables.setPosition1(i, inputStream.readInt());
 		}
     }
     
  	// returns 0 on success, 1 value out of range, 2 too many values, 3 parse error, 4 too few values
  	public int readMapImpedanceReFromStream(FileInputStream inputStream) throws IOException
  	{
  		int i = 0;
  		int fileErrorCode = 0;
  		// Values are collected in a local buffer and copied to calibVariables only when exactly
  		// 256 valid values were read. A bad file leaves the current map unchanged.
  		float[] impedanceReBuffer = new float[0x100];
  		float maxImpedanceReMbox = this.calibVariables.getMaxImpedanceReMbox();
    
	    try
	    {    
	        String strLine;
	        
	        String[] splitLine;
	        
	        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

	        i = 0;
	        while ((strLine = br.readLine()) != null)
	        {      	
		        // String.split drops trailing empty strings, so the "value," lines written by
		        // writeMapReToStreamCSV parse as one value each. A blank line gives one empty
		        // field and error 3.
		        splitLine = strLine.split(",");
		        				
				for(int k = 0; k < splitLine.length; k++)
		        {
		        	// Reaching a 257th value gives error 2.
		        	if(i>0xFF)
		        	{
		        		fileErrorCode = 2;
		        		break;
		        	}
		        		
		        	impedanceReBuffer[i] = Float.parseFloat(splitLine[k]);
		        	// Real parts must lie in 0 to getMaxImpedanceReMbox(), both ends allowed.
		        	if( (impedanceReBuffer[i] > maxImpedanceReMbox)||(impedanceReBuffer[i] < 0) )
		        	{
		        		fileErrorCode = 1;
		        		break;
		        	}
		        	i++;
		         }
				// The break above only leaves the inner loop; this check stops reading further
				// lines.
				if(fileErrorCode != 0)
				{
					break;
				} 
	        }
	    }
	 	catch (java.lang.NumberFormatException e) {
			fileErrorCode = 3;
		}
	 	
	 	// A parse or range error keeps its own code even when fewer than 256 values were read.
	 	if( (i < 0x100) && (0 == fileErrorCode) )
	 	{
	 		fileErrorCode = 4;
	 	}
	 	
	 	if(fileErrorCode == 0)
	 	{
	 		for(i = 0; i<0x100; i++)
	 		{
	 			this.calibVariables.setImpedanceReAbs(i,impedanceReBuffer[i]);
	 		}
	 	}
	 	
	 	return fileErrorCode;
  	}
  	
  	// returns 0 on success, 1 value out of range, 2 too many values, 3 parse error, 4 too few values
  	public int readMapImpedanceImFromStream(FileInputStream inputStream) throws IOException
  	{
  		int i = 0;
  		int fileErrorCode = 0;
  		float[] impedanceImBuffer = new float[0x100];
  		float maxImpedanceImMbox = this.calibVariables.getMaxImpedanceImMbox();
    
	    try
	    {    
	        String strLine;
	        
	        String[] splitLine;
	        
	        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

	        i = 0;
	        while ((strLine = br.readLine()) != null)
	        {      	
		        splitLine = strLine.split(",");
		        				
				for(int k = 0; k < splitLine.length; k++)
		        {
					if(i>0xFF)
		        	{
		        		fileErrorCode = 2;
		        		break;
		        	}
					
		        	impedanceImBuffer[i] = Float.parseFloat(splitLine[k]);
		        	// Imaginary parts may be negative; the allowed range is -max to max, both ends
		        	// allowed.
		        	if( (impedanceImBuffer[i] > maxImpedanceImMbox)||(impedanceImBuffer[i] < -maxImpedanceImMbox) )
		        	{
		        		fileErrorCode = 1;
		        		break;
		        	}
		        	i++;
		         }
				if(fileErrorCode != 0)
				{
					break;
				} 
	        }
	    }
	 	catch (java.lang.NumberFormatException e) {
			fileErrorCode = 3;
		}
	 	
	 	if( (i < 0x100) && (0 == fileErrorCode) )
	 	{
	 		fileErrorCode = 4;
	 	}
	 	
	 	if(fileErrorCode == 0)
	 	{
	 		for(i = 0; i<0x100; i++)
	 		{
	 			this.calibVariables.setImpedanceImAbs(i,impedanceImBuffer[i]);
	 		}
	 	}
	 	    
	    return fileErrorCode;
  	}
  	

	public enum eMapCapErr{
		noErr,
		wrongRange,
		tooManyIdxs,
		formatErr,
		notEnougthIdxs,
		wrongCap,
		unknownErr
	}
	
	// Reads 256 comma-separated position values for the given capacitor
	public eMapCapErr readMapCapFromStream(FileInputStream fstream, int capacitor) throws IOException{
		int idx 			= 0;
		int idxMax 			= 255;
		int valueMin		= 0;
		int valueMax		= 32767;
		float numCap[] = new float[256];
		BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
	  	String strLine;
	  	eMapCapErr mapCapErr = eMapCapErr.noErr;
	  	try{
		  	// Line breaks separate values just as commas do, so the 256 values may be spread over
		  	// any number of lines.
		  	while(((strLine = br.readLine()) != null))   {
		  	  String[] strTemp = strLine.split(",");
		  	  for(int idxStrTemp = 0; idxStrTemp < strTemp.length; idxStrTemp++){
		  		  // Checked before storing, so a 257th value reports tooManyIdxs without writing
		  		  // past the 256-entry array.
		  		  if(idx > idxMax){
		  			  mapCapErr = eMapCapErr.tooManyIdxs;
		  			  break;
		  		  }
		  		  // A token that fails to parse, including an empty one from a blank line or ",,",
		  		  // ends reading with formatErr through the catch below.
		  		  numCap[idx] = Float.parseFloat(strTemp[idxStrTemp]);
		  		  // Fractional values within range are accepted and later truncated to int when
		  		  // stored.
		  		  if(numCap[idx] > valueMax || numCap[idx] < valueMin){
		  			  mapCapErr = eMapCapErr.wrongRange;
		  			  break;
		  		  }
		  	      idx++;
		  	  }  
		  	  if(eMapCapErr.noErr != mapCapErr) break;
		  	}
	  	}
	  	catch(NumberFormatException e){
	  		mapCapErr = eMapCapErr.formatErr;
	  	}
	  	// Reported only when no other error was found first.
	  	if(idx < (idxMax+1) && eMapCapErr.noErr == mapCapErr) mapCapErr = eMapCapErr.notEnougthIdxs;
	  	   
	  	// The calibration is changed only when all 256 values were read and are in range. On any
	  	// error nothing is written.
	  	if(eMapCapErr.noErr == mapCapErr){
	  		for(int i = 0; i < (idxMax+1); i++){
	  			switch(capacitor){
	  				case 0:
	  					calibVariables.setPosition0(i,(int)numCap[i]);
	  					break;
	  				case 1:
	  					calibVariables.setPosition1(i,(int)numCap[i]);
	  					break;
					// The capacitor number is checked only after a complete valid file, so a bad
					// file reports its read error instead. For wrongCap nothing is stored.
					default:
		  				mapCapErr = eMapCapErr.wrongCap;
						break;
	  			}
	  		}
	  	}
	  	return mapCapErr;
	}
	public void readMapCapFromStreamVerifyErr(eMapCapErr eMapCapErr, JFrame frame, String directory, String fileName, int capacitor){
		switch(eMapCapErr){
			// Success is logged to the message area, while every error opens a modal dialog over
			// frame instead.
			case noErr:
				msg(getTime()+ "\n   C" + capacitor + " map loaded: " + directory + File.separator + fileName + "\n");
				break;
			case wrongRange:
				JOptionPane.showMessageDialog(frame, "C" + capacitor + ": Value min/max error!", "Error!", JOptionPane.ERROR_MESSAGE);
				break;
			case tooManyIdxs:
				JOptionPane.showMessageDialog(frame, "C" + capacitor + ": Too many values (>256)!", "Error!", JOptionPane.ERROR_MESSAGE);
				break;
			case formatErr:
				JOptionPane.showMessageDialog(frame, "C" + capacitor + ": Number format error!", "Error!", JOptionPane.ERROR_MESSAGE);
				break;
			case notEnougthIdxs:
				JOptionPane.showMessageDialog(frame, "C" + capacitor + ": Not enough values (<256)!", "Error!", JOptionPane.ERROR_MESSAGE);
				break;
			case wrongCap:
				JOptionPane.showMessageDialog(frame,"C" + capacitor + ": Wrong capacitor", "Error!", JOptionPane.ERROR_MESSAGE);
				break;
			default:
				JOptionPane.showMessageDialog(frame,"C" + capacitor + ": Unknown error!", "Error!", JOptionPane.ERROR_MESSAGE);
				break;
			
		}      	
	}
    public void msg(final String text) {
		// Appending is deferred to the Swing event thread, so this may be called from any thread.
		// Texts are appended in the order of the calls and must carry their own line breaks.
		SwingUtilities.invokeLater( new Runnable() {
        	public void run() {
        		messages.append(text);
        	}
		});
	}
    public void debugmsg(final String text) {
		SwingUtilities.invokeLater( new Runnable() {
        	public void run() {
        		debugMessages.append(text);
        	}
		});
	}

    private volatile int encoder0 = 0;
    private volatile int encoder1 = 0;
    public String enco2Text;
    public String enco1Text;
    private volatile float inputFWD = 0.0f;
    
    private volatile float zPhase = 0.0f;
    private volatile float zAmplitude = 0.0f;
    
	// Converts a raw 16-bit measurement value and shows it in the widget selected by idx
	private void setMeasurement(int idx, int value) {
		// Values arrive as unsigned 16-bit numbers, so anything above 32767 is made negative here:
		// 65535 becomes -1 and 32768 becomes -32768. After this, value / 32768 lies between -1.0
		// and just under 1.0.
		if (value > 32767) value |= 0xffff0000; // sign extend to integer
		switch (idx) {
		case 0:
			textMeasurement0.setText(String.format("% .3f", 1.0f * value / 32768.0f));
			// Maps linearly between the calibrated limits: min 10, max 50 and value 16384 give 10
			// + 0.5 * 40 = 30. Negative values give results below min.
			widgetTextC0.setFloat(calibVariables.getMinC0() + (1.0f * value / 32768.0f) * (calibVariables.getMaxC0() - calibVariables.getMinC0()));
			break;
		case 1:
			textMeasurement1.setText(String.format("% .3f", 1.0f * value / 32768.0f));
			widgetTextC1.setFloat(calibVariables.getMinC1() + (1.0f * value / 32768.0f) * (calibVariables.getMaxC1() - calibVariables.getMinC1()));
			break;
		case 2:
			// Dividing by 32768 / max scales the full range to max. With max 10, a value of 16384
			// gives 5.0.
			textMeasurement2.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxImpedanceReMbox()));
			break;
		case 3:
			textMeasurement3.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxImpedanceImMbox()));
			break;
		case 4:
			textMeasurement4.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxPhase_In()));
			break;
		case 5:
			textMeasurement5.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxAmplitude_In()));
			break;
		case 6:
			textMeasurement6.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxBias()));
			break;
		case 7:
			// The Vpeak scale is used whenever its maximum is positive; otherwise the VRMS scale
			// is used.
			if (calibVariables.getMaxVpeak() > 0)
				textMeasurement7.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxVpeak()));
			else
				textMeasurement7.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxVRMS()));
			break;
		case 8:
			textMeasurement8.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxIRMS()));
			break;
		case 9:
			textMeasurement9.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxInputVoltage()));
			break;
		case 10:
			textMeasurement10.setFloat(1.0f * value / 32768.0f);
			break;
		case 11:
			textMeasurement11.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxInputCurrent()));
			break;
		case 12:
			textMeasurement12.setFloat(1.0f * value / 32768.0f);
			break;
		case 13:
			textMeasurement13.setFloat(1.0f * value / 32768.0f);
			break;
		case 14:
			textMeasurement14.setFloat(1.0f * value / 32768.0f);
			break;
		case 15:
			textMeasurement15.setText(String.format("% .3f", 1.0f * value / 32768.0f));
			// Uses inputFWD from the last index 19 and zAmplitude from the last index 17, so the
			// result depends on which of those arrived most recently.
			zPhase = inputFWD * 1.0f * value / (32768.0f / calibVariables.getMaxRFL());
			// When the squared magnitude of zPhase and zAmplitude exceeds 0.5 (a magnitude above
			// about 0.707), the reading is shown as unknown instead of a number.
			if((zPhase * zPhase) + (zAmplitude * zAmplitude) > 0.5f){
				widgetTextRFL.setUnknown();
			}
			else{
				// Both branches give the magnitude of the reading, so the shown value is never
				// negative while inputFWD is not negative.
				if(value >= 0) widgetTextRFL.setFloat(inputFWD * 1.0f * value / (32768.0f / calibVariables.getMaxRFL()));
				else          widgetTextRFL.setFloat(-inputFWD * 1.0f * value / (32768.0f / calibVariables.getMaxRFL()));
			}
			break;
		case 16:
			textMeasurement16.setText(String.format("% .3f", 1.0f * value / 32768.0f));
			break;
		case 17:
			// Shown offset by 1.0, so a raw 0 displays as 1.0.
			textMeasurement17.setFloat(1.0f + 1.0f * value / 32768.0f);
			zAmplitude = (1.0f * value / 32768.0f);
			break;
		case 18:
			textMeasurement18.setFloat(1.0f + 1.0f * value / 32768.0f);
			break;
		case 19:
			textMeasurement19.setFloat(1.0f * value / 32768.0f);
			inputFWD = 1.0f * value / 32768.0f;
			// Same limit as index 15, here using zPhase from the last index 15.
			if((zPhase * zPhase) + (zAmplitude * zAmplitude) > 0.5f){
				widgetTextFWD.setUnknown();
			}
			else{
				widgetTextFWD.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxFWD()));
			}
			break;
		case 20:
			textMeasurement20.setFloat(1.0f * value / 32768.0f);
			break;
		case 21:
			if(versions.isWaterCooled()) textMeasurement21.setFloat(1.0f * value / 32768.0f);
			else textMeasurement21.setText("N.A.");
			break;
		case 22:
			if(versions.isWaterCooled())textMeasurement22.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxWaterFlow()));
			else textMeasurement22.setText("N.A.");
			break;
		case 23:
			if(versions.isWaterCooled())textMeasurement23.setFloat(1.0f * value / 32768.0f);
			else textMeasurement23.setText("N.A.");
			break;
		case 24:
			textMeasurement24.setInteger(value);
			break;
		case 25:
			textMeasurement25.setInteger(value);
			break;
		case 26:
			textMeasurement26.setInteger(value);
			break;
		case 27:
			// Encoder 0 is built from two 16-bit halves: index 27 gives the high half and 28 the
			// low half. High 0x0001 and low 0x0002 give 65538. Until both halves of a reading
			// arrive, the shown count mixes a new half with an old one.
			encoder0 = encoder0 & 0x0000FFFF;
			encoder0 = encoder0 | ((value << 16) & 0xFFFF0000);
			textMeasurement27.setText(Long.toString(encoder0));

			enco1Text = Long.toString(encoder0);
			plot.setEncoder(enco1Text);
			break;
		case 28:
			encoder0 = encoder0 & 0xFFFF0000;
			// The mask is needed because a value above 32767 was sign-extended at the top and
			// would otherwise set every bit of the high half.
			encoder0 = encoder0 | (value & 0x0000FFFF);
			textMeasurement27.setText(Long.toString(encoder0));

			enco1Text = Long.toString(encoder0);
			plot.setEncoder(enco1Text);
			break;
		case 29:
			// Same split as encoder 0: index 29 gives the high half and 30 the low half.
			encoder1 = encoder1 & 0x0000FFFF;
			encoder1 = encoder1 | ((value << 16) & 0xFFFF0000);
			textMeasurement28.setText(Long.toString(encoder1));
			enco2Text = Long.toString(encoder1);

			plot.setEncoder2(enco2Text);
			break;
		case 30:
			encoder1 = encoder1 & 0xFFFF0000;
			encoder1 = encoder1 | (value & 0x0000FFFF);
			textMeasurement28.setText(Long.toString(encoder1));
			enco2Text = Long.toString(encoder1);
			plot.setEncoder2(enco2Text);
			break;
		case 31:
			// The offset is subtracted before the gain is applied.
			if(versions.isWaterCooled())textMeasurement29.setFloat((1.0f * value / 32768.0f - calibVariables.getOffsetWaterTemp())  * calibVariables.getGainWaterTemp());
			else textMeasurement29.setText("N.A.");
			break;
		case 32:
			textMeasurement30.setFloat((1.0f * value / 32768.0f - calibVariables.getOffsetMotorVoltage())  * calibVariables.getGainMotorVoltage());
			break;
		case 33:
			// The mask undoes the sign extension, so this spans 0 to just under 2.0. For example,
			// 49152 gives 1.5.
			oscilloscope.varPll0Frequency = (value & 0x0000FFFF) / 32768.0f;
			break;
		case 34:
			oscilloscope.varPll1Frequency = (value & 0x0000FFFF) / 32768.0f;
			break;
		case 35:
			oscilloscope.varPll2Frequency = (value & 0x0000FFFF) / 32768.0f;
			break;
		case 36:
			oscilloscope.varPll3Frequency = (value & 0x0000FFFF) / 32768.0f;
			break;
		case 37:
			// Scaled to percent, so 16384 shows 50.0.
			textMeasurement31.setFloat(100.0f * value / 32768.0f);
			break;
		case 38:
			textMeasurement32.setFloat(1.0f * value / 32768.0f);
			break;
		case 39:
			// Only the single-bit codes 1, 2, 4, 8, 16 and 32 select combo entries 1 to 6, and 0
			// selects entry 0. Any other value leaves the selection unchanged.
			switch(value){
				case CONTROL_SOURCE_USB:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(1));
					break;
				case CONTROL_SOURCE_RS232:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(2));
					break;
				case CONTROL_SOURCE_RS485:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(3));
					break;
				case CONTROL_SOURCE_ASIP:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(4));
					break;
				case CONTROL_SOURCE_ANALOG:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(5));
					break;
				case CONTROL_SOURCE_PVDPOWER:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(6));
					break;
				case CONTROL_SOURCE_NONE:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(0));
					break;
				default:
					break;
			}
			break;
		case 40:
			switch(value){
				case CONTROL_SOURCE_USB:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(1));
					break;
				case CONTROL_SOURCE_RS232:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(2));
					break;
				case CONTROL_SOURCE_RS485:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(3));
					break;
				case CONTROL_SOURCE_ASIP:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(4));
					break;
				case CONTROL_SOURCE_ANALOG:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(5));
					break;
				case CONTROL_SOURCE_PVDPOWER:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(6));
					break;
				case CONTROL_SOURCE_NONE:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(0));
					break;
				default:
					break;
			}
		
			break;
		case 41:
			textMeasurement33.setFloat(int_2_float_calc(value, calibVariables.getRangeIRMSgroundNode()));
			break;
		case 42:
			textMeasurement34.setFloat(1.0f * value / (32768.0f / calibVariables.getMaxBias()));
			break;
		}
	}
	
	/**
	 * Single-bit masks for the state word. The alarm bits occupy 0x0200 to 0x8000.
	 */
	public int STATE_RUNNING = 0x01;
	public int STATE_AUTO = 0x02; 
	public int STATE_FREEZE = 0x04; 
	public int STATE_PLASMA = 0x08; 
	public int STATE_ARC = 0x10; 
	public int STATE_AUTOTUNE = 0x20; 
	public int STATE_SYSPORT = 0x80; 
	public int STATE_NOT_READY = 0x100; 
	
	public int STATE_ALARMS = 0x8000; 
	public int STATE_ALARM_COVER = 0x4000; 
	public int STATE_ALARM_CURRENT = 0x2000; 
	public int STATE_ALARM_VOLTAGE = 0x1000; 
	public int STATE_ALARM_BIAS = 0x0800; 
	public int STATE_ALARM_WATER = 0x0400; 
	public int STATE_ALARM_MOTOR = 0x0200; 
	
	public int SITARA_ALARM_FLASH = 0x8000;
	public int SITARA_ALARM_CALIB_CRC = 0x4000;
	public int SITARA_ALARM_CRC = 0x4000;
	public int SITARA_ALARM_TEMP = 0x2000;
	public int SITARA_ALARM_HUMID = 0x1000;
	public int SITARA_ALARM_POWER = 0x0800;
	public int SITARA_ALARM_MOTOR_V = 0x0400;
	public int SITARA_ALARM_RECIPE_CRC = 0x0200;
	public int SITARA_FLASH = 0x0080;
	
	/**
	 * 51 is 0x33 and 204 is 0xCC, so the two masks share no bit and together cover all eight low
	 * bits.
	 */
	public int LIMITS_C0_ALL = 51;
	public int LIMITS_C1_ALL = 204;

     /**
      * Every '/' byte is written twice, so '/' can act as a framing mark. The checksum counts it
      * once, before it is doubled. The buffer needs room for up to twice the payload.
      */
     private void outputBufferInsert(char ch){
         outputBuffer[outPtr] = ch;
         outChecksum += outputBuffer[outPtr];
         if (outputBuffer[outPtr] == '/') {
             outPtr++;
             outputBuffer[outPtr] = '/';
         }
         outPtr++;
     }

     /**
      * The low byte goes first (little-endian). Each byte is escaped on its own.
      */
     private void outputBufferInsert16(int value){
         outputBuffer[outPtr] = (char)(value & 0xFF);
         outChecksum += outputBuffer[outPtr];
         if(outputBuffer[outPtr] == '/'){ outPtr++; outputBuffer[outPtr] = '/';	}
         outPtr++;
         outputBuffer[outPtr] = (char)((value >> 8) & 0xFF);
         outChecksum += outputBuffer[outPtr];
         if(outputBuffer[outPtr] == '/'){ outPtr++; outputBuffer[outPtr] = '/';	}
         outPtr++;
     }

     /**
      * Bytes go out from least to most significant, each one escaped.
      */
     private void outputBufferInsert32(int value){
         outputBuffer[outPtr] = (char)(value & 0xFF);
         outChecksum += outputBuffer[outPtr];
         if(outputBuffer[outPtr] == '/'){ outPtr++; outputBuffer[outPtr] = '/';	}
         outPtr++;
         outputBuffer[outPtr] = (char)((value >> 8) & 0xFF);
         outChecksum += outputBuffer[outPtr];
         if(outputBuffer[outPtr] == '/'){ outPtr++; outputBuffer[outPtr] = '/';	}
         outPtr++;
         outputBuffer[outPtr] = (char)((value >> 16) & 0xFF);
         outChecksum += outputBuffer[outPtr];
         if(outputBuffer[outPtr] == '/'){ outPtr++; outputBuffer[outPtr] = '/';	}
         outPtr++;
         outputBuffer[outPtr] = (char)((value >> 24) & 0xFF);
         outChecksum += outputBuffer[outPtr];
         if(outputBuffer[outPtr] == '/'){ outPtr++; outputBuffer[outPtr] = '/';	}
         outPtr++;
     }

     /**
      * The checksum is the sum of the unescaped bytes, kept to its low 8 bits. For example, bytes
      * 0x80 and 0x90 sum to 0x110 and send 0x10. If the checksum byte is itself '/', it is doubled
      * like any data byte.
      */
     private void outputBufferInsertChecksum(){
         outChecksum &= 0xFF;
         outputBuffer[outPtr] = (char)outChecksum;
         if(outputBuffer[outPtr] == '/') {
             outPtr++;
             outputBuffer[outPtr] = '/';
         }
         outPtr++;
     }

     /**
      * The buffer position is reset even when the write fails. The return value only reports
      * interfaceError, which this method sets but never clears.
      */
     private boolean outputBufferSend(){
         int i;
         byte buf[] = new byte[outPtr];
         for(i=0; i<outPtr; i++) {
             buf[i] = (byte)outputBuffer[i];
         }

         try {
             serialPort.writeBytes(buf);
         } catch (SerialPortException ex) {
             debugmsg(getTime()+":\n"+ex.toString()+"\n");
             interfaceError = true;
         }
         outPtr = 0;
         return !interfaceError;
     }

     /**
      * The selector values 0 to 7 must keep the same layout here, in copyReceivedDataSet and in
      * getDataSetSize. Any other value changes nothing.
      */
     private void copyDataSetSent(int dataOut)
     {
         int idx;
         int i;
         switch (dataOut){
             case 0:
                 for(i=0; i<calibVariables.getCount(); i++){
                     dataSetSent[i] = calibVariables.getValue(i);
                 }
                 break;
             case 1:
                 for(i=0; i<256; i++){ dataSetSent[i] = calibVariables.getImpedanceRe(i); }
                 break;
             case 2:
                 for(i=0; i<256; i++){ dataSetSent[i] = calibVariables.getImpedanceIm(i); }
                 break;
             case 3:
                 for(i=0; i<256; i++){ dataSetSent[i] = calibVariables.getPosition0(i); }
                 break;
             case 4:
                 for(i=0; i<256; i++){ dataSetSent[i] = calibVariables.getPosition1(i); }
                 break;
             case 5:
                 int _i;
                 int _intPar;

                 idx = 0;

                 dataSetSent[idx++] = controlVariables.getInput0();
                 dataSetSent[idx++] = controlVariables.getInput1();
                 dataSetSent[idx++] = controlVariables.getArcActivationBits();
                 // The timeout is capped so it fits one 16-bit word. Values of 0xFFFF and above
                 // are sent as 0xFFFF.
                 if (controlVariables.getArcTimeout() < 0xFFFF) {
                     dataSetSent[idx++] = controlVariables.getArcTimeout();
                 }
                 else {
                     dataSetSent[idx++] = 0xFFFF;
                 }
                 dataSetSent[idx++] = controlVariables.getPulseActivationBits();
                 dataSetSent[idx++] = controlVariables.getPulseTimeout();
                 dataSetSent[idx++] = controlVariables.getPlasmaOffTimeout();
                 int arcCount = controlVariables.getArcCount();
                 for(_i=0; _i<arcCount; _i++){
                     dataSetSent[idx++] = controlVariables.getArcVariable(_i);
                 }
                 int thresholdCount = controlVariables.getThresholdCount();
                 for(_i=0; _i<thresholdCount; _i++){
                     dataSetSent[idx++] = controlVariables.getThresholdVariable(_i);
                 }
                 int count = controlVariables.getCount();
                 for(_i=0; _i<count; _i++){
                     dataSetSent[idx++] = controlVariables.getVariable(_i);
                 }
                 int syncCount = controlVariables.getSyncCount();
                 for(_i=0; _i<syncCount; _i++){
                     dataSetSent[idx++] = controlVariables.getSyncVariable(_i);
                 }
                 
                 // additional par. introduced in protocol ver 20020 (and later)
                 if( versions.getVersionCPU() >= versions.featureIntroducedInJavaProtocolVersion(20020)){
                     dataSetSent[idx++] = float_2_int_calc(controlVariables.getRecipeAdditionalPar(0), calibVariables.getMaxBias());
                     dataSetSent[idx++] = controlVariables.getRecipeAdditionalPar(1);
                     dataSetSent[idx++] = controlVariables.getRecipeAdditionalPar(2);
                     dataSetSent[idx++] = controlVariables.getArcVariable(9);
                     dataSetSent[idx++] = controlVariables.getRecipeAdditionalPar(3);
                     dataSetSent[idx++] = controlVariables.getRecipeAdditionalPar(4);
                     dataSetSent[idx++] = controlVariables.getRecipeAdditionalPar(5);
                     dataSetSent[idx++] = controlVariables.getRecipeAdditionalPar(6);
                     // The 32-bit value is split into two words, high word first. For example,
                     // 0x00012345 becomes 0x0001 and then 0x2345.
                     _intPar = controlVariables.getInt32Par(0);
                     dataSetSent[idx++] = (_intPar & 0xFFFF0000) >> 16;
                     dataSetSent[idx++] = (_intPar & 0x0000FFFF);

                 }
                 
                 
                 // additional par. introduced in protocol ver 20015 (and later); replaced in 20020
                 else if( versions.getVersionCPU() >= versions.featureIntroducedInJavaProtocolVersion(20015)){
                     dataSetSent[idx++] = float_2_int_calc(controlVariables.getRecipeAdditionalPar(0), calibVariables.getMaxBias());
                     dataSetSent[idx++] = controlVariables.getRecipeAdditionalPar(1);
                     dataSetSent[idx++] = controlVariables.getRecipeAdditionalPar(2);
                 }
                 
                 break;
             case 6:
                 // The four 16-entry coefficient tables sit one after another, at offsets 0, 16,
                 // 32 and 48.
                 for(i=0; i<16; i++){
                     dataSetSent[i] = controlVariables.getFilterPhaseIIRcoefValue(i);
                 }
                 for(i=0; i<16; i++){
                     dataSetSent[i+16] = controlVariables.getFilterPhaseFIRcoefValue(i);
                 }
                 for(i=0; i<16; i++){
                     dataSetSent[i+32] = controlVariables.getFilterAmplitudeIIRcoefValue(i);
                 }
                 for(i=0; i<16; i++){
                     dataSetSent[i+48] = controlVariables.getFilterAmplitudeFIRcoefValue(i);
                 }
                 break;
             case 7:
                 // The instructions are interleaved, four words each: pos0, pos1, instruction,
                 // param. Instruction 2 therefore uses indices 8 to 11.
                 for(i=0; i<16; i++){
                     dataSetSent[4*i+0] = controlVariables.getInstructionPos0(i);
                     dataSetSent[4*i+1] = controlVariables.getInstructionPos1(i);
                     dataSetSent[4*i+2] = controlVariables.getInstruction(i);
                     dataSetSent[4*i+3] = controlVariables.getInstructionParam(i);
                 }
                 break;
         }
     }

     /**
      * q is 1/32767, so a full-scale 16-bit value maps to base. For example, 16384 with base 10
      * gives about 5.0.
      */
     public float int_2_float_calc(int value, float base)
     {
         double q;
         q = 3.051850947599719e-05;
         return (float) (q*base*value);
     }

     /**
      * This is the inverse of int_2_float_calc: value/base is scaled to a signed 16-bit range and
      * clamped. For example, 5 with base 10 gives round(16383.5) = 16384. A value of 30 with base
      * 10 clamps to 32767.
      */
     public int float_2_int_calc(float value, float base)
     {
         int max_pos = 32767;
         int max_neg = -32768;
         int out_val= (int)(Math.round(value/base*(double)max_pos));
         if(out_val > max_pos){ out_val=max_pos;}
         if(out_val < max_neg){ out_val=max_neg;}
         return out_val;
     }
     /**
      * This reads a word as unsigned. For example, -1 becomes 65535.
      */
     public static int getUint16(int value)
     {
    	 return value & 0xFFFF;
     }
     
     private void copyReceivedDataSet(int dataIn)
     {
         int idx;
         int i;
         switch (dataIn){
             case 0:
                 // The count must not exceed 256, the size of dataset.
                 for(i=0; i<calibVariables.getCount(); i++){
                     calibVariables.setVariable(i, dataset[i]);
                 }
                 break;
             case 1:
                 for(i=0; i<256; i++){ calibVariables.setImpedanceRe(i, dataset[i]); }
                 break;
             case 2:
                 for(i=0; i<256; i++){ calibVariables.setImpedanceIm(i, dataset[i]); }
                 break;
             case 3:
                 for(i=0; i<256; i++){ calibVariables.setPosition0(i, dataset[i]); }
                 break;
             case 4:
                 for(i=0; i<256; i++){ calibVariables.setPosition1(i, dataset[i]); }
                 break;
             case 5:
                 idx = 0;
                 int _i;
                 controlVariables.setInput0(dataset[idx++]);
                 controlVariables.setInput1(dataset[idx++]);
                 controlVariables.setArcActivationBits(dataset[idx++]);
                 // From 20020 on, the 16-bit arc timeout slot is still present in the layout but
                 // skipped. In 20021 and later the timeout comes from the 32-bit pair at the end.
                 if(versions.getVersionCPU() >= versions.featureIntroducedInJavaProtocolVersion(20020)) {
                	 idx++;
                 }
                 else {
                 controlVariables.setArcTimeout(dataset[idx++]);
                 }
                 controlVariables.setPulseActivationBits(dataset[idx++]);
                 controlVariables.setPulseTimeout(dataset[idx++]);
                 controlVariables.setPlasmaOffTimeout(dataset[idx++]);
                 int arcCount = controlVariables.getArcCount();
                 for(_i=0; _i<arcCount; _i++){
                     controlVariables.setArcVariable(_i, dataset[idx++]);
                 }
                 int thresholdCount = controlVariables.getThresholdCount();
                 for(_i=0; _i<thresholdCount; _i++){
                     controlVariables.setThresholdVariable(_i, dataset[idx++]);
                 }
                 int count = controlVariables.getCount();
                 for(_i=0; _i<count; _i++){
                     controlVariables.setVariable(_i, dataset[idx++]);
                 }
                 int syncCount = controlVariables.getSyncCount();
                 for(_i=0; _i<syncCount; _i++){
                     controlVariables.setSyncVariable(_i, dataset[idx++]);
                 }


                 // additional par. introduced in protocol ver 20021 (and later)
                 if(versions.getVersionCPU() >= versions.featureIntroducedInJavaProtocolVersion(20021)) {
                    controlVariables.setRecipeAdditionalPar(0, int_2_float_calc(dataset[idx++], calibVariables.getMaxBias()));
                    controlVariables.setRecipeAdditionalPar(1, dataset[idx++]);
                    controlVariables.setRecipeAdditionalPar(2, dataset[idx++]);
                    controlVariables.setArcVariable(9, dataset[idx++]);
                    // These parameters are stored as unsigned 16-bit values, so a negative word is
                    // turned into 0 to 65535.
                    controlVariables.setRecipeAdditionalPar(3, getUint16(dataset[idx++]));
                    controlVariables.setRecipeAdditionalPar(4, dataset[idx++]);
                    controlVariables.setRecipeAdditionalPar(5, getUint16(dataset[idx++]));
                    controlVariables.setRecipeAdditionalPar(6, getUint16(dataset[idx++]));
                    // The high word comes first. Both halves are made unsigned before being
                    // combined, so a negative low word cannot borrow from the high one.
                    int _intPar0 = dataset[idx++];
                    int _intPar1 = dataset[idx++];
                    controlVariables.setArcTimeout( (getUint16(_intPar0) << 16) + getUint16(_intPar1));
   
                 }



                 // additional par. introduced in protocol ver 20020 (and later)
                 else if(versions.getVersionCPU() >= versions.featureIntroducedInJavaProtocolVersion(20020)){
                     controlVariables.setRecipeAdditionalPar(0, int_2_float_calc(dataset[idx++], calibVariables.getMaxBias()));
                     controlVariables.setRecipeAdditionalPar(1, dataset[idx++]);
                     controlVariables.setRecipeAdditionalPar(2, dataset[idx++]);
                     controlVariables.setArcVariable(9, dataset[idx++]);
                     controlVariables.setRecipeAdditionalPar(3, getUint16(dataset[idx++]));
                     controlVariables.setRecipeAdditionalPar(4, dataset[idx++]);
                     controlVariables.setRecipeAdditionalPar(5, getUint16(dataset[idx++]));
                     controlVariables.setRecipeAdditionalPar(6, getUint16(dataset[idx++]));
                     // The layout matches 20021, but here the 32-bit pair goes to int32 parameter
                     // 0 instead of the arc timeout.
                     int _intPar0 = dataset[idx++];
                     int _intPar1 = dataset[idx++];
                     controlVariables.setInt32Par(0, (getUint16(_intPar0) << 16) + getUint16(_intPar1));
                 }
                 
                 // additional par. introduced in protocol ver 20015 (and later); replaced in 20020
                 else if(versions.getVersionCPU() >= versions.featureIntroducedInJavaProtocolVersion(20015)){ 
                    controlVariables.setRecipeAdditionalPar(0, int_2_float_calc(dataset[idx++], calibVariables.getMaxBias()));
                    controlVariables.setRecipeAdditionalPar(1, dataset[idx++]);
                    controlVariables.setRecipeAdditionalPar(2, dataset[idx++]);
                }
                 
                 
                 break;
             case 6:
                 for(i=0; i<16; i++){
                     controlVariables.setFilterPhaseIIRcoefValue(i, getUint16(dataset[i]));
                 }
                 for(i=0; i<16; i++){
                     controlVariables.setFilterPhaseFIRcoefValue(i, getUint16(dataset[i+16]));
                 }
                 for(i=0; i<16; i++){
                     controlVariables.setFilterAmplitudeIIRcoefValue(i, getUint16(dataset[i+32]));
                 }
                 for(i=0; i<16; i++){
                     controlVariables.setFilterAmplitudeFIRcoefValue(i, getUint16(dataset[i+48]));
                 }
                 break;
             case 7:
                 for(i=0; i<16; i++){
                     controlVariables.setInstructionPos0(i, dataset[4*i+0]);
                     controlVariables.setInstructionPos1(i, dataset[4*i+1]);
                     controlVariables.setInstruction(i, dataset[4*i+2]);
                     controlVariables.setInstructionParam(i, dataset[4*i+3]);
                 }
                 break;
         }
     }

     /**
      * The size must equal the number of words the copy methods write or read for the same
      * selector. Unknown selectors give 0.
      */
     int getDataSetSize(int dataDir)
     {
         switch(dataDir){
             case 0: return calibVariables.getCount();
             case 1: case 2: case 3: case 4: return 256;
             case 5:
            	 // The 7 is the fixed fields: input0, input1, arc activation bits, arc timeout,
            	 // pulse activation bits, pulse timeout and plasma-off timeout. The total must
            	 // stay within the 256-word buffers.
            	 int len = 7+controlVariables.getArcCount()+controlVariables.getThresholdCount()+controlVariables.getCount()+controlVariables.getSyncCount();
            	 // added in prot ver 20020 (and later)
            	 if(versions.getVersionCPU() >= versions.featureIntroducedInJavaProtocolVersion(20020)) {
            		 // Each 32-bit parameter takes two 16-bit words; the 1 is arc variable 9 sent again as f_ramp.
            		 len += controlVariables.getRecipeAdditionalParCnt()+1+controlVariables.getINT32ParCnt()*2;
            	 }
            	 // added in prot ver 20015 (and later); replaced in 20020
            	 else if(versions.getVersionCPU() >= versions.featureIntroducedInJavaProtocolVersion(20015)) {
            		len += controlVariables.getRecipeAdditionalParCnt();
            	 }
                 return len;
             case 6: return 64;
             case 7: return 64;
         }
         return 0;
     }

    int conn=0;
    int counter_f = 0;


    //------------------------ UTILITY FUNCTIONS
    public void manageConnection() {
        if (interfaceError) {
            conn=0;
        }
        switch (conn) {
            case 1: //CONNECTED -----------------------------------------------
                try {
                    Thread.sleep(50);
                } catch(Exception e) {
                    System.out.println("Sleep error: "+e.toString());
                }
                timeoutCounter++;

                if (timeoutCounter>=20) {
                    setTime(getTime()+3);
                    if (!disconnectedInfo) {
                        debugmsg("TIMEOUT!\n");
                        disconnectedInfo=true;
                    }
                    interfaceError=true;
                }

                if (interfaceError) {
                    conn=0;
                    break;
                }
                

                controlVariables.updateUnits();
                
                // commands are sent only while connected; incoming data is processed in any case
                if (!disconnectedInfo) {
                
                // ------------ PASSWORD ----------------------------------------
                if (0==passwdSent) {
                    outputBufferInsertSeparator();
                    outputBufferInsert('U');
                    outputBufferInsert32(passwd); 
                    outputBufferInsertChecksum();                            
                    outputBufferSend();
                    passwdSent=1;
                }


                // ------------ CONTROL SWITCH ----------------------------------
                if (controlSwitch) {
                    outputBufferInsertSeparator();
                    outputBufferInsert('C');
                    outputBufferInsert(devControl); 
                    outputBufferInsertChecksum();                            
                    outputBufferSend();
                    controlSwitch=false;
                }
                
                // ------------ CLEAR ALARMS ----------------------------------
                if (clearAlarms) {
                    outputBufferInsertSeparator();
                    outputBufferInsert('Z');
                    outputBufferInsertChecksum();                            
                    outputBufferSend();
                    clearAlarms=false;
                }

                // ------------ MODE SET ----------------------------------
                if (modeSet) {
                    outputBufferInsertSeparator();
                    outputBufferInsert('A');
                    outputBufferInsert(devMode); 
                    outputBufferInsertChecksum();                            
                    outputBufferSend();
                    modeSet=false;
                }

                // ------------ MANUAL AUTOTUNE ------------------------
                if (manualAutotune) {
                    outputBufferInsertSeparator();
                    outputBufferInsert('I');
                    outputBufferInsertChecksum();                            
                    outputBufferSend();
                    manualAutotune=false;
                }

                // ------------ TRACE ----------------------------------
                if (getTrace) {
                    outputBufferInsertSeparator();
                    outputBufferInsert('T');
                    outputBufferInsertChecksum();                            
                    outputBufferSend();
                    getTrace=false;
                }

                // ------------ FREEZE ----------------------------------------
                if (freeze) {
                    outputBufferInsertSeparator();
                    outputBufferInsert('F');
                    outputBufferInsertChecksum();                            
                    outputBufferSend();
                    freeze=false;
                }

                // ------------ CONTROL VARIABLES/CALIBRATION SET -------------
                if (!sendingData && (calibConfirmVariables || mapConfirmRe || mapConfirmIm || mapConfirmC0 ||
                                   mapConfirmC1 || controlConfirmVariables || filtersConfirm ||
                                   instructionsConfirm || variablesGetConfirm5 || variablesGetConfirm6 ||
                                   variablesGetConfirm7 || calibrationGetConfirm0 ||
                                   calibrationGetConfirm1 || calibrationGetConfirm2 ||
                                   calibrationGetConfirm3 || calibrationGetConfirm4)) {
                    if (confirmTimer+15<getTime()) {
                        if (calibConfirmVariables) {
                            calibVariables.setCalibDirty(); //confirmation of the calibration failed
                            calibConfirmVariables=false;
                        }
                        if (mapConfirmRe) {
                            mapDirtyRe=true;
                            mapConfirmRe=false;
                        }
                        if (mapConfirmIm) {
                            mapDirtyIm=true;
                            mapConfirmIm=false;
                        }
                        if (mapConfirmC0) {
                            mapDirtyC0=true;
                            mapConfirmC0=false;
                        }
                        if (mapConfirmC1) {
                            mapDirtyC1=true;
                            mapConfirmC1=false;
                        }
                        if (controlConfirmVariables) {
                            controlVariables.setVariablesDirty();
                            controlConfirmVariables=false;
                        }
                        if (filtersConfirm) {
                            filtersDirty=true;
                            filtersConfirm=false;
                        }
                        if (instructionsConfirm) {
                            instructionsDirty=true;
                            instructionsConfirm=false;
                        }
                        if (variablesGetConfirm5 || variablesGetConfirm6 || variablesGetConfirm7) {
                            variablesGetConfirm5=false;
                            variablesGetConfirm6=false;
                            variablesGetConfirm7=false;
                            variablesGet=true;
                        }
                        if (calibrationGetConfirm0 || calibrationGetConfirm1 || calibrationGetConfirm2 ||
                                calibrationGetConfirm3 || calibrationGetConfirm4) {
                            calibrationGetConfirm0 = false;
                            calibrationGetConfirm1 = false;
                            calibrationGetConfirm2 = false;
                            calibrationGetConfirm3 = false;
                            calibrationGetConfirm4 = false;
                            calibrationGet=true;
                        }
                    }
                } else {
                    confirmTimer=getTime();

                    if (!sendingData) {
                        if (calibVariables.getCalibDirty()) {
                            dataSetSentNo=0;
                            calibVariables.clrCalibDirty();
                            calibConfirmVariables=true;
                            mapDirtyRe=true;
                            mapDirtyIm=true;
                            mapDirtyC0=true;
                            mapDirtyC1=true;

                            sendingData=true;
                            calibFlashStore=true;
                            calibrationGet=true;
                        } else if (mapDirtyRe) {
                            dataSetSentNo=1; //calibration map - Re
                        	mapDirtyRe=false;
                            mapConfirmRe=true;
                            sendingData=true;
                        } else if (mapDirtyIm) {
                            dataSetSentNo=2; //calibration map - Im
                        	mapDirtyIm=false;
                            mapConfirmIm=true;
                            sendingData=true;
                        } else if (mapDirtyC0) {
            			  dataSetSentNo=3; //control function capacitor C0
                        	mapDirtyC0=false;
                            mapConfirmC0=true;
            			  sendingData=true;
                        } else if (mapDirtyC1) {
            			  dataSetSentNo=4; //control function capacitor C1
                        	mapDirtyC1=false;
                            mapConfirmC1=true;
            			  sendingData=true;
                        } else if (controlVariables.getVariablesDirty()) {
                            dataSetSentNo=5; //control variables
                            controlVariables.clrVariablesDirty();
                            controlConfirmVariables=true;
                            filtersDirty=true;
                            instructionsDirty=true;
                            sendingData=true;
                            variablesGet=true;
                        } else if (filtersDirty) {
                            dataSetSentNo=6; //filters
                            filtersDirty=false;
                            filtersConfirm=true;
                            sendingData=true;
                        } else if (instructionsDirty) {
                            dataSetSentNo=7; //instructions
                            instructionsDirty=false;
                            instructionsConfirm=true;
                            sendingData=true;
                        }
                        
                        if (sendingData) {
                            copyDataSetSent(dataSetSentNo);
                        
                            outputBufferInsertSeparator();
                        	outputBufferInsert('D');
                        	outputBufferInsert(dataSetSentNo); //dataset number
                          outputBufferInsertChecksum();                            
                          outputBufferSend();
                        	dataSent=0;
                            try {
                                Thread.sleep(10);
                            } catch(Exception e) {
                                System.out.println("Sleep error: "+e.toString());
                            }
                        } else {        
                            if (calibFlashStore) {
                                outputBufferInsertSeparator();
                            	outputBufferInsert('S');
                            	outputBufferInsert('\u0001');
                            	outputBufferInsert(FLASH_CALIB_SLOT);
                              outputBufferInsertChecksum();                            
                              outputBufferSend();
                                calibFlashStore=false;
                            }
                
                            if (recipeFlashStore && false==controlVariables.getVariablesDirty() && controlVariables.getVariablesReadyToStore()) {
                                outputBufferInsertSeparator();
                            	outputBufferInsert('S');
                            	outputBufferInsert('\u0001');
                            	outputBufferInsert((char)(choiceRecipeFlash.getSelectedIndex()+1));
                              outputBufferInsertChecksum();                            
                              outputBufferSend();
                                recipeFlashStore=false;
                                controlVariables.clrVariablesReadyToStore();
                            }
                            
                            if (recipeFlashLoad) {
                                outputBufferInsertSeparator();
                            	outputBufferInsert('S');
                            	outputBufferInsert('\0');
                            	outputBufferInsert((char)(choiceRecipeFlash.getSelectedIndex()+1));
                              outputBufferInsertChecksum();                            
                              outputBufferSend();
                            	recipeFlashLoad=false;
                            }
                            
                            if (loadPowerUpRecipe) {
                                outputBufferInsertSeparator();
                            	outputBufferInsert('S');
                            	outputBufferInsert('\0');
                            	outputBufferInsert(powerUpRecipeNo);
                              outputBufferInsertChecksum();                            
                              outputBufferSend();
                            	loadPowerUpRecipe=false;
                            }
                            
                            if (calibrationGet) {
                                debugmsg("Sending calibration GET request...\n");
                                outputBufferInsertSeparator();
                            	  outputBufferInsert('R');
                            	  outputBufferInsert('\0');
                                outputBufferInsertChecksum();                            
                                outputBufferSend();
                                outputBufferInsertSeparator();
                            	  outputBufferInsert('R');
                            	  outputBufferInsert('\u0001');
                                outputBufferInsertChecksum();                            
                                outputBufferSend();
                                outputBufferInsertSeparator();
                            	  outputBufferInsert('R');
                            	  outputBufferInsert('\u0002');
                                outputBufferInsertChecksum();                            
                                outputBufferSend();
                                outputBufferInsertSeparator();
                            	  outputBufferInsert('R');
                            	  outputBufferInsert('\u0003');
                                outputBufferInsertChecksum();                            
                                outputBufferSend();
                                outputBufferInsertSeparator();
                              	outputBufferInsert('R');
                              	outputBufferInsert('\u0004');
                                outputBufferInsertChecksum();                            
                                outputBufferSend();
                            	calibrationGet=false;
                            	calibrationGetConfirm0=true;
                            	calibrationGetConfirm1=true;
                            	calibrationGetConfirm2=true;
                            	calibrationGetConfirm3=true;
                            	calibrationGetConfirm4=true;
                            }
                                
                            if (variablesGet) {
                                debugmsg("Sending recipe GET request...\n");
                                outputBufferInsertSeparator();
                              	outputBufferInsert('R');
                              	outputBufferInsert('\u0005');
                                outputBufferInsertChecksum();                            
                                outputBufferSend();
                                outputBufferInsertSeparator();
                              	outputBufferInsert('R');
                              	outputBufferInsert('\u0006');
                                outputBufferInsertChecksum();                            
                                outputBufferSend();
                                outputBufferInsertSeparator();
                              	outputBufferInsert('R');
                              	outputBufferInsert('\u0007');
                                outputBufferInsertChecksum();                            
                                outputBufferSend();
                            	  variablesGet=false;
                            	  variablesGetConfirm5=true;
                            	  variablesGetConfirm6=true;
                            	  variablesGetConfirm7=true;
                            }
                        }
                    } else {
                        chunkSize=getDataSetSize(dataSetSentNo)-dataSent;
                        
                        if (chunkSize>MAX_SENT_CHUNK_SIZE) {
                            chunkSize=MAX_SENT_CHUNK_SIZE;
                        } else {
                            debugmsg("Sent dataset "+Integer.toString(dataSetSentNo)+"...\n");
                            sendingData=false;
                        }
                    	  
                    	  outputBufferInsertSeparator();
                    	  outputBufferInsert('d');
                    	  outputBufferInsert((char)chunkSize);
                        while(chunkSize-- > 0) {
                            outputBufferInsert16(dataSetSent[dataSent++]);
                        }
                    	  outputBufferInsertChecksum();                            
                        outputBufferSend();
                        
                        try {
                            Thread.sleep(10);
                        } catch(Exception e) {
                            System.out.println("Sleep error: "+e.toString());
                        }
                    }                    
                }


                // ------------ RESET WORK TIME COUNTERS ----------------------------------------
                if (workTimeCounterReset0 || workTimeCounterReset1 || workTimeCounterReset2) {
                    char c=0;
                    
                    if (workTimeCounterReset0) c|=1;
                    if (workTimeCounterReset1) c|=2;
                    if (workTimeCounterReset2) c|=4;
                    
                    outputBufferInsertSeparator();
                    outputBufferInsert('X');
                    outputBufferInsert(c);
                    outputBufferInsertChecksum();                            
                    outputBufferSend();
                    
                    workTimeCounterReset0=false;
                    workTimeCounterReset1=false;
                    workTimeCounterReset2=false;
                }

                // ------------ POWER-UP RECIPE --------------------
                if (recipePowerUpDirty) {
                    outputBufferInsertSeparator();
                    outputBufferInsert('Y');
                    outputBufferInsert((char)choiceRecipePowerUp.getSelectedIndex());
                    outputBufferInsertChecksum();                            
                    outputBufferSend();
                    recipePowerUpDirty=false;
                }

                // ------------ DISPLAY -----------------------------------------
                if (selectedPlot0!=plot.choicePlot0.getSelectedIndex() || selectedPlot1!=plot.choicePlot1.getSelectedIndex() ||
                		selectedPlot2!=plot.choicePlot2.getSelectedIndex() || selectedPlot3!=plot.choicePlot3.getSelectedIndex()) {
                	selectedPlot0 = plot.choicePlot0.getSelectedIndex();
                	selectedPlot1 = plot.choicePlot1.getSelectedIndex();
                	selectedPlot2 = plot.choicePlot2.getSelectedIndex();
                	selectedPlot3 = plot.choicePlot3.getSelectedIndex();

                    outputBufferInsertSeparator();
                    outputBufferInsert('W');
                    outputBufferInsert((char)((selectedPlot1 << 4) & 0xf0 | selectedPlot0&0x0f));
                    outputBufferInsert((char)((selectedPlot3 << 4) & 0xf0 | selectedPlot2&0x0f));
                    outputBufferInsertChecksum();                            
                    outputBufferSend();
                }

                // ------------ AUTOMAP --------------------
                if (autoMap && autoTimeout<getTime()) {
                	  switch (autoMapModeReq.getSelectedIndex()){
                		  case 0: 
                			  autoMap();
                			  break;
                		  case 1:
                			  setCapRandomPos();
                			  break;
                		  case 2:
                			  setCapScenario_02();
                			  break;
                	  }
                }

				// ------------ MANUAL CONTROL --------------------------------
                if (manualPos0!=widgetManualPosC0.getValue() || manualPos1!=widgetManualPosC1.getValue()) {
					manualPos0=widgetManualPosC0.getValue();
					manualPos1=widgetManualPosC1.getValue();

					if (if_f_change_value == 1) {
						int i;

						for (i = 0; i < 256; i++) {
							f_map_imp[i] = -1;
						}
					
						if_f_change_value = 2;
					} 
					
					outputBufferInsertSeparator();
					outputBufferInsert('P');
					outputBufferInsert16(manualPos0);
					outputBufferInsert16(manualPos1);
					outputBufferInsertChecksum();                            
					outputBufferSend();
				}
                }
                                
                while (inputTail != inputHead) {
                    timeoutCounter=0; //timeout cleared
                    if (inputBuffer[inputTail]=='/' && false==commandState) {
                        commandState=true;
                    } else if (inputBuffer[inputTail]!='/' && true==commandState) {
                        if (0!=commandType) {
                            debugmsg(getTime()+":\n   Command aborted:"+commandType+"\n");
                            debugmsg(getTime()+":\n   New command:"+inputBuffer[inputTail]+"\n");
                        }
                        commandState=false;
                        commandType=inputBuffer[inputTail];
                        commandProgress=0;
                        dataPointer=0;
                        checksum=47;
                        checksum+=commandType;
                    } else {
                        lastChecksum=checksum;
                        checksum+=inputBuffer[inputTail];
                        checksum&=255;
                        commandState=false;
                        if (commandType=='?') { //------------------------------------ VERSIONS -------------------------------
                        switch(commandProgress) {
                                case 0:
                                    commandProgress++;
                                    itmp[dataPointer]=(inputBuffer[inputTail]<<8) & 0xFF00;
                                    break;
                                case 1:
                                    itmp[dataPointer++]|=inputBuffer[inputTail] & 0xFF;
                                    if (dataPointer>=5) {
                                        commandProgress++;
                                    } else {
                                        commandProgress--;
                                    }
                                    break;
                                case 2:
                                    commandProgress=0;
                                    commandType=0;
                                    if (lastChecksum!=(inputBuffer[inputTail] & 0xFF)) {
                                        debugmsg(getTime()+":\n   Checksum error @ versions info.\n");
                                        debugmsg("\n 1="+Integer.toString(itmp[0]));
                                        debugmsg("\n 2="+Integer.toString(itmp[1]));
                                        debugmsg("\n 3="+Integer.toString(itmp[2]));
                                        debugmsg("\n 4="+Integer.toString(itmp[3]));
                                        debugmsg("\n 5="+Integer.toString(itmp[4])+"\n");
                                    } else {
                                    	 if (0==versions.getVersionCPU()) {
                                            debugmsg(getTime()+":\n   Recognized protocol version.\n");
                                    	 }
                                        versions.updateInfo(itmp[0], itmp[1], itmp[2], itmp[3], itmp[4]);
                                    }
                                    checksum=0;
                                    break;
                                default:
                                    commandProgress=0;
                                    commandType=0;
                                    checksum=0;
                                    break;
                            }
                            shutdownInfo=false;
                        } else if (0==versions.getVersionCPU()) { //-------------------------- REQUIRE VERSION IDENTIFICATION --------------------------------------------------
                            commandProgress=0;
                            commandType=0;
                            checksum=0;
                        } else {
                            switch (commandType) {
                                case 0:
                                    debugmsg(getTime()+":\n   Extra character:"+(int)inputBuffer[inputTail]+"\n");
                                    shutdownInfo=false;
                                    checksum=0;
                                    break;
                                case 'D': //-------------------------------------------------------- DATASET INFO ----------------------------------------
                                    switch(commandProgress) {
                                        case 0:
                                            commandProgress++;
                                            itmp[0]=(inputBuffer[inputTail] & 255);
                                            break;
                                        case 1:
                                            commandProgress=0;
                                            commandType=0;
                                            if (lastChecksum!=(inputBuffer[inputTail] & 0xFF)) {
                                                debugmsg(getTime()+":\n   Checksum error D.\n");
                                            } else {
                                                if (deviceDataTransferPending) {
                                                    debugmsg(getTime()+":\n   Data transfer interrupted!\n");
                                                }
                                                deviceDataTransferPending=true;
                                                dataReceived=0;
                                                datasetNo=(char)itmp[0];
                                                debugmsg(getTime()+":\n   Data set "+Integer.toString(datasetNo)+" transfer started\n");
                                            }
                                            checksum=0;
                                            break;
                                        default:
                                            commandProgress=0;
                                            commandType=0;
                                            checksum=0;
                                            break;
                                    }
                                    shutdownInfo=false;
                                    break;
                                case 'E': //-------------------------------------------------------- ERROR/INFO  ----------------------------------------
                                    switch(commandProgress) {
                                        case 0:
                                            commandProgress++;
                                            itmp[0]=inputBuffer[inputTail];
                                            break;
                                        case 1:
                                            commandProgress++;
                                            itmp[1]=inputBuffer[inputTail];
                                            break;
                                        case 2:
                                            commandProgress=0;
                                            commandType=0;
                                            if (lastChecksum!=(inputBuffer[inputTail] & 0xFF)) {
                                                debugmsg(getTime()+":\n   Checksum error E.\n");
                                            } else {
                                                switch(itmp[0]) {
                                                    case 1:
                                                        debugmsg(getTime()+":\n   System restart message.\n");
                                                        break;
                                                    case 2:
                                                        debugmsg(getTime()+":\n   Protocol error message: "+Integer.toHexString(itmp[1])+"\n");
                                                        break;
                                                    case 3:
                                                        debugmsg(getTime()+":\n   Unknown command: "+Integer.toHexString(itmp[1])+" ("+(char)itmp[1]+")\n");
                                                        break;
                                                    case 4:
                                                        flashDataTimeout=0; //--------- FLASH STORE COMPLETED ---------
                                                        break;
                                                    case 5:  //----------------------- DATASET RECEIVED --------------------
                                                        debugmsg(getTime()+":\n   Dataset received by the device: "+Integer.toString(itmp[1])+"\n");
                                                        switch (itmp[1]) {
                                                        case 0:
                                                            calibConfirmVariables=false;
                                                            break;
                                                        case 1:
                                                            mapConfirmRe=false;
                                                            break;
                                                        case 2:
                                                            mapConfirmIm=false;
                                                            break;
                                                        case 3:
                                                            mapConfirmC0=false;
                                                            break;
                                                        case 4:
                                                            mapConfirmC1=false;
                                                            break;
                                                        case 5:
                                                            controlConfirmVariables=false;
                                                            break;
                                                        case 6:
                                                            filtersConfirm=false;
                                                            break;
                                                        case 7:
                                                            instructionsConfirm=false;
                                                            break;
                                                        default:
                                                            break;
                                                        }
                                                        break;
                                                    default:                                                  //------------------------------------------
                                                        debugmsg(getTime()+":\n   Unknown message received: "+itmp[0]+"\n");
                                                        break;
                                                }
                                            }
                                            checksum=0;
                                            break;
                                        default:
                                            commandProgress=0;
                                            commandType=0;
                                            checksum=0;
                                            break;
                                    }
                                    shutdownInfo=false;
                                    break;
                                case 'M': //----------------------------------------------------- MEASUREMENTS -----------------------------------------------------------
                                    switch(commandProgress) {
                                        case 0:
                                            commandProgress++;
                                            itmp[dataPointer]=(inputBuffer[inputTail]<<8) & 0xFF00;
                                            break;
                                        case 1:
                                            itmp[dataPointer++]|=inputBuffer[inputTail] & 0xFF;
                                            int measurementCount=0;
											if(versions.getVersionCPU()>=versions.featureIntroducedInJavaProtocolVersion(20021)){measurementCount=43;} 
                                            else {if(versions.getVersionCPU()>=versions.featureIntroducedInJavaProtocolVersion(20016)) measurementCount=42;
                                                  else {if(versions.getVersionCPU()>versions.featureIntroducedInJavaProtocolVersion(20011)) measurementCount=41;
                                                        else {if(versions.getVersionCPU()>versions.featureIntroducedInJavaProtocolVersion(20008)) measurementCount=39;
                                                             else measurementCount=38;}
											}
                                            }
                                            if (dataPointer<measurementCount) { //number of measurements depends on version
                                                commandProgress--;
                                            } else {
                                                commandProgress++;
                                            }
                                            break;
                                        case 2:
                                            commandProgress=0;
                                            commandType=0;
                                            if (lastChecksum!=(inputBuffer[inputTail] & 0xFF)) {
                                                debugmsg(getTime()+":\n   Checksum error M.\n");
                                            } else {
                                                while (dataPointer>0) { 
                                                    setMeasurement(dataPointer-1, itmp[dataPointer-1]); //decoded measurement data copied to components
                                                    dataPointer--;
                                                }
                                            }
                                            checksum=0;
                                            break;
                                        default:
                                            commandProgress=0;
                                            commandType=0;
                                            checksum=0;
                                            break;
                                    }
                                    shutdownInfo=false;
                                    break;
                                case 'G': //--------------------------------------------------- GENERAL INFO ---------------------------------------------
                                    switch(commandProgress) {
                                        case 0:
                                            commandProgress++;
                                            itmp[dataPointer]=(inputBuffer[inputTail]<<8) & 0xFF00;
                                            break;
                                        case 1:
                                            itmp[dataPointer++]|=inputBuffer[inputTail] & 0xFF;
                                            if (dataPointer<16) { // 16 words of 16 bits
                                                commandProgress--;
                                            } else {
                                                commandProgress++;
                                            }
                                            break;
                                        case 2:
                                            commandProgress=0;
                                            commandType=0;
                                            if (lastChecksum!=(inputBuffer[inputTail]&0xFF)) {
                                                debugmsg(getTime()+":\n   Checksum error G.\n");
                                            } else {
                                            	 if ((sitaraState!=itmp[0]) || (systemState!=itmp[1]) || (matchboxState!=itmp[2]) || (limitsState!=itmp[3])) {
												 	if((systemState&STATE_ARC)==0 && (itmp[1]&STATE_ARC)!=0)
														msg(getTime()+": ARC!\n");
													 sitaraState=itmp[0];
													 systemState=itmp[1];
													 matchboxState=itmp[2];
													 limitsState=itmp[3];
													 debugmsg(getTime()+":\n   Sitara state: "+Integer.toHexString(sitaraState)+"  System state: "+Integer.toHexString(systemState)+"  Matchbox state: "+Integer.toHexString(matchboxState)+"  Limits: "+Integer.toHexString(limitsState)+"\n");
                                                }
                                                if (disconnectedInfo) {
                                                    widgetAlarmCom.setOK();
                                                    msg("CONNECTED!\n");
                                                    debugmsg("CONNECTED!\n");
                                                    disconnectedInfo=false;
                                                }
                                                loginLevel=itmp[6];
                                                powerUpRecipeNo=(char)itmp[7];
                                                widgetTextRecipePowerUp.setInteger(itmp[7]);
                                                widgetTextWorkTime0.setUnsigned((itmp[8]<<16)|itmp[9]);
                                                widgetTextWorkTime1.setUnsigned((itmp[10]<<16)|itmp[11]);
                                                widgetTextWorkTime2.setUnsigned((itmp[12]<<16)|itmp[13]);
                                                activeInterface=(short)itmp[14];

                                                if (itmp[14]==INTERFACE_SYSA){
                                                    widgetActivePort.setText("SYSPORT-A");
                                                } else if (itmp[14]==INTERFACE_SYSB){
                                                    widgetActivePort.setText("SYSPORT-B");
                                                } else if (itmp[14]==INTERFACE_SYNC){
                                                    widgetActivePort.setText("SYNC");
                                                } else if (itmp[14]==INTERFACE_USB){
                                                    widgetActivePort.setText("USB");
                                                } else if (itmp[14]==INTERFACE_ASIP){
                                                    widgetActivePort.setText("ASIP");
                                                } else if (itmp[14]==INTERFACE_NONE){
                                                	widgetActivePort.setText("NONE");
                                                } else if (itmp[14]==INTERFACE_ETHERCAT){
                                                	widgetActivePort.setText("ETHERCAT");
                                                } else if (itmp[14]==INTERFACE_RS232){
                                                	widgetActivePort.setText("RS232");
                                                } else if (itmp[14]==INTERFACE_RS485){
                                                	widgetActivePort.setText("RS485");
                                                }else if (itmp[14]==INTERFACE_ANALOG){
                                                	widgetActivePort.setText("ANALOG");
                                                }else if (itmp[14]==INTERFACE_PVDPOWER){
                                                	widgetActivePort.setText("PVDPOWER");
                                                } else {
                                                    widgetActivePort.setInteger(itmp[14]);
                                                }
                                                
                                                if (itmp[15]!=0xFFFF) {
                                                    widgetActiveRecipe.setInteger(itmp[15]);
                                                } else {
                                                	  widgetActiveRecipe.setText("SYS-A");
                                                }

                                                if (activeInterface!=INTERFACE_USB) { // without USB it is read-only
                                                    SwingUtilities.invokeLater(new Runnable() {
                                                        @Override public void run() {
                                                            buttonRecipeSet.setEnabled(false);
                                                            buttonRecipeGet.setEnabled(false);
                                                            buttonClearAlarms.setEnabled(false);
                                                        }
                                                    });
                                                }
                                                
                                                if (0==(systemState&STATE_NOT_READY) && activeInterface==INTERFACE_USB) {
                                                    if (modeGet) {
                                                        if (0==(systemState&STATE_AUTO)) {
                                                            widgetModeManualAuto.setManualSelected(true);
                                                        } else {
                                                            widgetModeManualAuto.setAutoSelected(true);
                                                        }
                                                        widgetManualPosC0.setValue(itmp[4]);
                                                        widgetManualPosC1.setValue(itmp[5]);
                                                        modeGet=false;
                                                    }

                                                    if (calibConfirmVariables || mapConfirmRe || mapConfirmIm || mapConfirmC0 ||
                                                            mapConfirmC1 || controlConfirmVariables || filtersConfirm ||
                                                            instructionsConfirm || variablesGetConfirm5 || variablesGetConfirm6 ||
                                                            variablesGetConfirm7 || calibrationGetConfirm0 ||
                                                            calibrationGetConfirm1 || calibrationGetConfirm2 ||
                                                            calibrationGetConfirm3 || calibrationGetConfirm4) {  //calibration or map or recipe data has been sent already - block the widgetts
                                                        controlVariables.setEnabled(false);
                                                        SwingUtilities.invokeLater(new Runnable() {
                                                            @Override public void run() {
                                                                buttonRecipeSet.setEnabled(false);
                                                                buttonRecipeGet.setEnabled(false);
                                                                buttonClearAlarms.setEnabled(false);
                                                            }
                                                        });
                                                    } else { //nothing to send to the device - the widgetts can be used
                                                        controlVariables.setEnabled(true);
                                                        SwingUtilities.invokeLater(new Runnable() {
                                                            @Override public void run() {
                                                                buttonRecipeSet.setEnabled(true);
                                                                buttonRecipeGet.setEnabled(true);
                                                                buttonClearAlarms.setEnabled(true);
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    modeGet=true;
                                                }

                                                if (0==(systemState&STATE_NOT_READY) && activeInterface==INTERFACE_USB && 0==(systemState&STATE_RUNNING) && flashDataTimeout<getTime() && 
                                                        false==calibConfirmVariables && false==mapConfirmRe && false==mapConfirmIm && false==mapConfirmC0 && false==mapConfirmC1 &&
                                                        false==controlConfirmVariables && false==filtersConfirm && false==instructionsConfirm &&
                                                        false==variablesGetConfirm5 && false==variablesGetConfirm6 && false==variablesGetConfirm7 &&
                                                        false==calibrationGetConfirm0 && false==calibrationGetConfirm1 && false==calibrationGetConfirm2 &&
                                                        false==calibrationGetConfirm3 && false==calibrationGetConfirm4) {
                                                    calibVariables.setEnabled(true);
                                                    SwingUtilities.invokeLater(new Runnable() {
                                                        @Override public void run() {
                                                            buttonRecipeFlashStore.setEnabled(true);
                                                            buttonRecipeFlashLoad.setEnabled(true);
                                                            buttonLoadPowerUpRecipe.setEnabled(true);
                                                            buttonRecipePowerUp.setEnabled(true);
                                                            choiceRecipeFlash.setEnabled(true);
                                                            choiceRecipePowerUp.setEnabled(true);
                                                            buttonCalibSet.setEnabled(true);
                                                            buttonCalibGet.setEnabled(true);
                                                            buttonWorkTimeReset0.setEnabled(true);
                                                            buttonWorkTimeReset1.setEnabled(true);
                                                            buttonWorkTimeReset2.setEnabled(true);
                                                        }
                                                    });
                                                } else { //flash write - block the widgetts
                                                    calibVariables.setEnabled(false);
                                                    SwingUtilities.invokeLater(new Runnable() {
                                                        @Override public void run() {
                                                            buttonRecipeFlashStore.setEnabled(false);
                                                            buttonRecipeFlashLoad.setEnabled(false);
                                                            buttonLoadPowerUpRecipe.setEnabled(false);
                                                            buttonRecipePowerUp.setEnabled(false);
                                                            choiceRecipeFlash.setEnabled(false);
                                                            choiceRecipePowerUp.setEnabled(false);
                                                            buttonCalibSet.setEnabled(false);
                                                            buttonCalibGet.setEnabled(false);
                                                            buttonWorkTimeReset0.setEnabled(false);
                                                            buttonWorkTimeReset1.setEnabled(false);
                                                            buttonWorkTimeReset2.setEnabled(false);
                                                        }
                                                    });
                                                }
                                                
                                                if (0==(systemState&STATE_NOT_READY) && (0==(systemState&STATE_RUNNING) || (systemState&STATE_FREEZE)!=0)) { //trace only while the RF is off or frozen
                                                    SwingUtilities.invokeLater(new Runnable() {
                                                        @Override public void run() {
                                                            buttonGetTrace.setEnabled(true);
                                                        }
                                                    });
                                                } else { //cannot get the trace while the RF is on
                                                    SwingUtilities.invokeLater(new Runnable() {
                                                        @Override public void run() {
                                                            buttonGetTrace.setEnabled(false);
                                                        }
                                                    });
                                                }

                                                if (0==(systemState&STATE_NOT_READY) && 0==(systemState&STATE_RUNNING)) {
                                                    controlVariables.setRAMEnabled(true);
                                                } else {
                                                    controlVariables.setRAMEnabled(false);
                                                }

                                                if (0==(systemState&STATE_NOT_READY) && 0==(systemState&STATE_RUNNING) && activeInterface==INTERFACE_USB) {//mode change only if RF is not running and the device is ready
                                                    widgetModeManualAuto.setEnabled(true);
                                                } else {
                                                    widgetModeManualAuto.setEnabled(false);
                                                    if (0==(systemState&STATE_AUTO)) {
                                                        widgetModeManualAuto.setManualSelected(true);
                                                    } else {
                                                        widgetModeManualAuto.setAutoSelected(true);
                                                    }
                                                }

                                                if (0 == (systemState & STATE_NOT_READY) && activeInterface==INTERFACE_USB) {
									                SwingUtilities.invokeLater(new Runnable() {
									                    @Override public void run() {
									                        buttonAutoMap.setEnabled(true);
									                        buttonParc.setEnabled(true);
									                        autoMapModeReq.setEnabled(true);
									                        buttonManualAutotune.setEnabled(true);
									                    }
									                });
									                widgetManualPosC0.setEnabled(true);
									                widgetManualPosC1.setEnabled(true);
                                                } else {
                        					    	SwingUtilities.invokeLater(new Runnable() {
									                    @Override public void run() {
                            					    		buttonAutoMap.setEnabled(false);
                            					    		buttonParc.setEnabled(false);
                            					    		autoMapModeReq.setEnabled(false);
                            					    		buttonManualAutotune.setEnabled(false);
                            					    	}
                        					    	});
									                
                        					    	widgetManualPosC0.setEnabled(false);
                        					    	widgetManualPosC1.setEnabled(false);
                                                }

                                                if (0 == (systemState & STATE_NOT_READY) && activeInterface==INTERFACE_USB) {
                                                    if (0 == (systemState & STATE_RUNNING)) {                            
                                                        SwingUtilities.invokeLater(new Runnable() {
                                                            @Override public void run() {
                                                                buttonDevFreeze.setEnabled(false);
                                                                buttonDevStart.setEnabled(true);
                                                                buttonDevStop.setEnabled(false);
                                                            }
                                                        });
                                                    } else {
                        					    	  SwingUtilities.invokeLater(new Runnable() {
									                    @Override public void run() {
                            							buttonDevFreeze.setEnabled(true);
                            							buttonDevStart.setEnabled(false);
                            							buttonDevStop.setEnabled(true);
									                    }
									                });
                                                    
                                                }
                                                } else {
                    						    	SwingUtilities.invokeLater(new Runnable() {
								                    @Override public void run() {
                        					    		buttonDevFreeze.setEnabled(false);
                        					    		buttonDevStart.setEnabled(false);
                        					    		buttonDevStop.setEnabled(false);
                        					    	}
                    						    	});
                                                    
                                                }

                                                if (0 == (systemState & STATE_RUNNING)) { //RF power
                                                    widgetStateStopStart.set0();
                                                } else {
                                                    widgetStateStopStart.set1();
                                                }

                                                if (0 == (systemState & STATE_AUTO)) { //manual/auto
                                                    if (0 == (systemState & STATE_AUTOTUNE)) { //manual/auto
                                                        widgetStateManualAuto.setText("MANUAL");
                                                    } else {
                                                        widgetStateManualAuto.setText("AUTOTUNE");
                                                    }
                                                } else {
                                                    widgetStateManualAuto.setText("AUTO");
                                                }

                                                if (0==(systemState&STATE_FREEZE)) { //freeze
                                                    widgetStateFreeze.set0();
                                                } else {
                                                    widgetStateFreeze.set1();
                                                }

                                                if (0==(systemState&STATE_PLASMA)) { //plasma
                                                    widgetStatePlasma.set0();
                                                } else {
                                                    widgetStatePlasma.set1();
                                                }

                                                if (0!=(systemState&STATE_ARC)) { //arc
                                                	widgetAlarmArc.setWarning(); 
                                                } else {
                                                    widgetAlarmArc.setOK();
                                                }

                                                if (0!=(systemState&STATE_NOT_READY)) { //not initialized
                                                    widgetAlarmReady.setWarning();
                                                } else {
                                                    widgetAlarmReady.setOK();
                                                }

                                                if ((systemState&(STATE_ALARMS|STATE_NOT_READY))==(STATE_ALARMS|STATE_NOT_READY) && 0==(sitaraState&0xFF00)) {
                                                    widgetAlarmGlobal.setWarning();
                                                } else if (0==(systemState&STATE_ALARMS) && 0==(sitaraState&0xFF00)) { //global alarms
                                                    widgetAlarmGlobal.setOK();
                                                } else {
                                                    widgetAlarmGlobal.setAlarm();
                                                }

                                                if (0!=(limitsState&LIMITS_C0_ALL)) {
                                                    widgetAlarmLimitC0.setWarning();
                                                } else {
                                                    widgetAlarmLimitC0.setOK();
                                                }

                                                if (0!=(limitsState&LIMITS_C1_ALL)) {
                                                    widgetAlarmLimitC1.setWarning();
                                                } else {
                                                    widgetAlarmLimitC1.setOK();
                                                }

                                                if (0==(matchboxState&MATCHBOX_HYSTERESIS0)) {
                                                    widgetAlarmHyst0.setOK();
                                                    widgetStateMatchboxHysteresis0.set0();
                                                } else {
                                                    widgetAlarmHyst0.setWarning();
                                                    widgetStateMatchboxHysteresis0.set1();
                                                }

                                                if (0==(matchboxState&MATCHBOX_HYSTERESIS1)) {
                                                    widgetAlarmHyst1.setOK();
                                                    widgetStateMatchboxHysteresis1.set0();
                                                } else {
                                                    widgetAlarmHyst1.setWarning();
                                                    widgetStateMatchboxHysteresis1.set1();
                                                }

                                                if (0==(matchboxState&MATCHBOX_SYNCA)) {
                                                    widgetStateSyncA.set0();
                                                } else {
                                                    widgetStateSyncA.set1();
                                                }

                                                if (0==(matchboxState&MATCHBOX_SYNCB)) {
                                                    widgetStateSyncB.set0();
                                                } else {
                                                    widgetStateSyncB.set1();
                                                }

                                                if (0==(matchboxState&MATCHBOX_SYNCC)) {
                                                    widgetStateSyncC.set0();
                                                } else {
                                                    widgetStateSyncC.set1();
                                                }

                                                if (0==(matchboxState&MATCHBOX_SYNCD)) {
                                                    widgetStateSyncD.set0();
                                                } else {
                                                    widgetStateSyncD.set1();
                                                }

                                                if (0 != (systemState & STATE_ALARM_COVER)){
                                                    widgetAlarmCover.setAlarm();
                                                } else {
                                                    widgetAlarmCover.setOK();
                                                }

                                                if (0 != (systemState & STATE_ALARM_CURRENT)){
                                                    widgetAlarmCurrent.setAlarm();
                                                } else {
                                                    widgetAlarmCurrent.setOK();
                                                }

                                                if (0!=(systemState&STATE_ALARM_VOLTAGE)) {
                                                    widgetAlarmVoltage.setAlarm();
                                                } else {
                                                    widgetAlarmVoltage.setOK();
                                                }

                                                if (0!=(systemState&STATE_ALARM_BIAS)) {
                                                    widgetAlarmBias.setAlarm();
                                                } else {
                                                    widgetAlarmBias.setOK();
                                                }
                                                
                                                if (versions.isWaterCooled()) {
                                                    if (0!=(systemState&STATE_ALARM_WATER)) {
                                                        widgetAlarmWater.setAlarm();
                                                    } else {
                                                        widgetAlarmWater.setOK();
                                                    }
                                                } else {
                                                    widgetAlarmWater.setUnknown();
                                                }

                                                if (0!=(systemState&STATE_ALARM_MOTOR)) {
                                                    widgetAlarmMotor.setAlarm();
                                                } else {
                                                    widgetAlarmMotor.setOK();
                                                }

                                                if (0!=(sitaraState&SITARA_ALARM_FLASH) || 0!=(sitaraState&SITARA_ALARM_CALIB_CRC) ||
                                                                0!=(sitaraState&SITARA_ALARM_RECIPE_CRC)) {
                                                    widgetAlarmFlash.setAlarm();
                                                } else {
                                                    widgetAlarmFlash.setOK();
                                                }

                                                if (0!=(sitaraState&SITARA_ALARM_POWER)) {
                                                    widgetAlarmPower.setAlarm();
                                                } else {
                                                    widgetAlarmPower.setOK();
                                                }

                                                if (0!=(sitaraState&SITARA_ALARM_MOTOR_V)) {
                                                    widgetAlarmMotorV.setAlarm();
                                                } else {
                                                    widgetAlarmMotorV.setOK();
                                                }

                                                if (0!=(sitaraState&SITARA_ALARM_TEMP)) {
                                                    widgetAlarmTemp.setAlarm();
                                                } else {
                                                    widgetAlarmTemp.setOK();
                                                }

                                                if (0==(sitaraState&SITARA_FLASH)) {
                                                    widgetStateSitaraFlash.set0();
                                                } else {
                                                    widgetStateSitaraFlash.set1();
                                                }

                                                if (0 != (sitaraState & SITARA_ALARM_HUMID)){
                                                    widgetAlarmHumid.setAlarm();
                                                } else {
                                                    widgetAlarmHumid.setOK();
                                                }

                                                widgetTextMatchboxInstruction.setText(Integer.toString(matchboxState&0xF));
                                            }
                                            checksum=0;
                                            break;
                                        default:
                                            commandProgress=0;
                                            commandType=0;
                                            checksum=0;
                                            break;
                                    }
                                    shutdownInfo=false;
                                    break;
                                case 'L': //--------------------------------------------------- MESSAGE LOST ---------------------------------------------
                                    switch(commandProgress) {
                                        case 0:
                                            commandProgress=0;
                                            commandType=0;
                                            if (lastChecksum!=(inputBuffer[inputTail] & 0xFF)) {
                                                debugmsg(getTime()+":\n   Checksum error L.\n");
                                            } else {
                                                debugmsg(getTime()+":\n   Messages lost.\n");
                                            }
                                            checksum=0;
                                            break;
                                        default:
                                            commandProgress=0;
                                            commandType=0;
                                            checksum=0;
                                            break;
                                    }
                                    shutdownInfo=false;
                                    break;
                                case 'T': //---------------------------------------------------- TRACE ----------------------------------------------------
                                    switch(commandProgress) {
                                        case 0:
                                            commandProgress++;
                                            traceLength=(inputBuffer[inputTail]<<24) & 0xFF000000;
                                            break;
                                        case 1:
                                            commandProgress++;
                                            traceLength|=(inputBuffer[inputTail]<<16) & 0xFF0000;
                                            break;
                                        case 2:
                                            commandProgress++;
                                            traceLength|=(inputBuffer[inputTail]<<8) & 0xFF00;
                                            break;
                                        case 3:
                                            commandProgress++;
                                            traceLength|=inputBuffer[inputTail] & 0xFF;
                                            break;
                                        case 4:
                                            commandProgress++;
                                            traceAddr=(inputBuffer[inputTail]<<24) & 0xFF000000;
                                            break;
                                        case 5:
                                            commandProgress++;
                                            traceAddr|=(inputBuffer[inputTail]<<16) & 0xFF0000;
                                            break;
                                        case 6:
                                            commandProgress++;
                                            traceAddr|=(inputBuffer[inputTail]<<8) & 0xFF00;
                                            break;
                                        case 7:
                                            commandProgress++;
                                            traceAddr|=inputBuffer[inputTail] & 0xFF;
                                            break;
                                        case 8:
                                            dataLength=inputBuffer[inputTail] & 0xFF;
                                            if (dataLength>itmp.length) {
                                                debugmsg(getTime()+":\n   Trace data length out of range.\n");
                                                commandProgress=0;
                                                commandType=0;
                                                checksum=0;
                                                break;
                                            }
                                            if (dataLength==0) commandProgress+=2;
                                            dataPointer=0;
                                            commandProgress++;
                                            break;
                                        case 9:
                                            itmp[dataPointer]=(inputBuffer[inputTail]<<8) & 0xFF00;
                                            commandProgress++;
                                            break;
                                        case 10:
                                            itmp[dataPointer++]|=inputBuffer[inputTail] & 0xFF;
                                            if (dataPointer==dataLength) {
                                                commandProgress++;
                                            } else {
                                                commandProgress--;
                                            }
                                            break;
                                        case 11:
                                            commandProgress=0;
                                            commandType=0;
                                            if (lastChecksum!=(inputBuffer[inputTail] & 0xFF)) {
                                                debugmsg(getTime()+":\n   Checksum error T.\n");
                                            } else if (traceAddr<0 || traceAddr>trace.length-dataLength) {
                                                debugmsg(getTime()+":\n   Trace address out of range.\n");
                                            } else {
                                                dataPointer=0;
                                                while(dataPointer!=dataLength) {
                                                    trace[traceAddr++]=itmp[dataPointer++];
                                                }
                                                final int loaded=traceAddr, length=traceLength;
                                                SwingUtilities.invokeLater(new Runnable() {
                                                    @Override public void run() {
                                                        traceProgress.setMaximum(length-1);
                                                        traceProgress.setValue(loaded);
                                                    }
                                                });
                                                if (traceAddr==traceLength) {
                                                    SwingUtilities.invokeLater(new Runnable() {
                                                        @Override public void run() {
                                                            traceMessages.setText("Trace loaded. Device time: "+getTime()+"\n");
                                                            for(int i=0;i<=traceLength-3;i+=3) {
                                                                traceMessages.append(trace[i]+", "+(trace[i+1]*65536L+trace[i+2])+";\n");
                                                            }
                                                            traceProgress.setValue(0);
                                                        }
                                                    });
                                                }
                                            }
                                            checksum=0;
                                            break;
                                        default:
                                            commandProgress=0;
                                            commandType=0;
                                            checksum=0;
                                            break;
                                    }
                                    shutdownInfo=false;
                                    break;
                                case 'd': //---------------------------------------------------------- DATASET RECEIVED -------------------------------
                                    switch(commandProgress) {
                                        case 0:
                                            dataLength=inputBuffer[inputTail] & 0xFF;
                                            if (dataLength>itmp.length) {
                                                debugmsg(getTime()+":\n   Data length out of range.\n");
                                                commandProgress=0;
                                                commandType=0;
                                                checksum=0;
                                                break;
                                            }
                                            if (dataLength==0) commandProgress+=2;
                                            dataPointer=0;
                                            commandProgress++;
                                            break;
                                        case 1:
                                            itmp[dataPointer]=(inputBuffer[inputTail]<<8) & 0xFF00;
                                            commandProgress++;
                                            break;
                                        case 2:
                                            itmp[dataPointer++]|=inputBuffer[inputTail] & 0xFF;
                                            if (dataPointer==dataLength) {
                                                commandProgress++;
                                            } else {
                                                commandProgress--;
                                            }
                                            break;
                                        case 3:
                                            commandProgress=0;
                                            commandType=0;
                                            if (lastChecksum!=(inputBuffer[inputTail] & 0xFF)) {
                                                debugmsg(getTime()+":\n   Checksum error d.\n");
                                            } else {
                                                if (false==deviceDataTransferPending) {
                                                    debugmsg(getTime()+":\n   Receiving data while transfer not opened.\n");
                                                } else if (dataReceived<0 || dataReceived>dataset.length-dataLength) {
                                                    debugmsg(getTime()+":\n   Data set size exceeded.\n");
                                                    deviceDataTransferPending=false;
                                                } else {
                                                    dataPointer=0;
                                                    while(dataPointer!=dataLength) {
                                                        dataset[dataReceived]= itmp[dataPointer++];
                                                        if (dataset[dataReceived]>32767) {
                                                            dataset[dataReceived]|=0xFFFF0000; //set the sign
                                                        }
                                                        dataReceived++;
                                                    }
                                                    if (dataReceived==getDataSetSize(datasetNo)) {
                                                        debugmsg(getTime()+":\n   Data set "+Integer.toString(datasetNo)+" received\n");
                                                        copyReceivedDataSet(datasetNo);
                                                        deviceDataTransferPending=false;
                                                        switch (datasetNo) {
                                                        case 0:
                                                            calibrationGetConfirm0 = false;
                                                            break;
                                                        case 1:
                                                            calibrationGetConfirm1 = false;
                                                            break;
                                                        case 2:
                                                            calibrationGetConfirm2 = false;
                                                            break;
                                                        case 3:
                                                            calibrationGetConfirm3 = false;
                                                            break;
                                                        case 4:
                                                            calibrationGetConfirm4 = false;
                                                            break;
                                                        case 5:
                                                            variablesGetConfirm5 = false;
                                                            break;
                                                        case 6:
                                                            variablesGetConfirm6 = false;
                                                            break;
                                                        case 7:
                                                            variablesGetConfirm7 = false;
                                                            break;
                                                        default:
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            checksum=0;
                                            break;
                                        default:
                                            commandProgress=0;
                                            commandType=0;
                                            checksum=0;
                                            break;
                                    }
                                    shutdownInfo=false;
                                    break;
                                case 'p': //------------------------------------------------ OSCILLOSCOPE ------------------------------------------------------------------
                                    switch(commandProgress) {
                                        case 0:
                                            commandProgress++;
                                            itmp[dataPointer]=(inputBuffer[inputTail]<<8) & 0xFF00;
                                            break;
                                        case 1:
                                            itmp[dataPointer++]|=inputBuffer[inputTail] & 0xFF;
                                            if (dataPointer<64) {
                                                commandProgress--;
                                            } else {
                                                commandProgress++;
                                            }
                                            break;
                                        case 2:
                                            commandProgress=0;
                                            commandType=0;
                                            if (lastChecksum!=(inputBuffer[inputTail] & 0xFF)) {
                                                debugmsg(getTime()+":\n   Checksum error p.\n");
                                            } else {
                                                for (int i=0;i<8;i++) {
                                                    oscilloscope.varPll0Amplitude[oscilloscope.head]=((itmp[i*8+0]^0x8000)/32767.0f)-1.0f;
                                                    oscilloscope.varPll0Phase[oscilloscope.head]=itmp[i*8+4]/65535.0f;
                                                    oscilloscope.varPll1Amplitude[oscilloscope.head]=((itmp[i*8+1]^0x8000)/32767.0f)-1.0f;
                                                    oscilloscope.varPll1Phase[oscilloscope.head]=itmp[i*8+5]/65535.0f;
                                                    oscilloscope.varPll2Amplitude[oscilloscope.head]=((itmp[i*8+2]^0x8000)/32767.0f)-1.0f;
                                                    oscilloscope.varPll2Phase[oscilloscope.head]=itmp[i*8+6]/65535.0f;
                                                    oscilloscope.varPll3Amplitude[oscilloscope.head]=((itmp[i*8+3]^0x8000)/32767.0f)-1.0f;
                                                    oscilloscope.varPll3Phase[oscilloscope.head]=itmp[i*8+7]/65535.0f;
                                                    
                                                    oscilloscope.head++;
                                                    oscilloscope.head%=1024;
                                                }
                                            }
                                            checksum=0;
                                            break;
                                    default:
                                        commandProgress=0;
                                        commandType=0;
                                        checksum=0;
                                        break;
                                    }
                                    shutdownInfo=false;
                                    break;
                                case 'v': //------------------------------------------------ NEW VARIABLES-LOGS DATA FRAME-----------------------
                                    switch(commandProgress) {
                                        case 0:
                                            commandProgress++;
                                            itmp[0]=256*(inputBuffer[inputTail]);
                                            break;
                                        case 1:
                                            commandProgress++;
                                            itmp[0]+=(inputBuffer[inputTail]);
                                            break;
                                        case 2:
                                            commandProgress++;
                                            itmp[1]=inputBuffer[inputTail]<<24;
                                            break;
                                        case 3:
                                            itmp[2]=inputBuffer[inputTail]<<24;
                                            commandProgress++;
                                            break;
                                        case 4:
                                            commandProgress++;
                                            itmp[3]=inputBuffer[inputTail]<<24;
                                            break;
                                        case 5:                                   
                                            commandProgress++;
                                            itmp[4]=inputBuffer[inputTail]<<24;
                                            break;
                                        case 6:
                                            commandProgress++;
                                            itmp[5]=inputBuffer[inputTail]<<24;
                                            break;
                                        case 7:
                                            commandProgress++;
                                            itmp[6]=inputBuffer[inputTail]<<24;
                                            break;
                                        case 8:
                                            commandProgress++;
                                            itmp[7]=inputBuffer[inputTail]<<24;
                                            break;
                                        case 9:
                                            commandProgress++;
                                            itmp[8]=inputBuffer[inputTail]<<24;
                                            break;
                                        case 10:
                                            commandProgress=0;
                                            commandType=0;
                                            if (lastChecksum!=(inputBuffer[inputTail] & 0xFF)) {
                                                debugmsg(getTime()+":\n   Checksum error v.\n");
                                            } else {
                                                float capMaxImpMBoxIm=calibVariables.getMaxImpedanceImMbox();
                                                float capMaxImpMBoxRe=calibVariables.getMaxImpedanceReMbox();
                                                
                                                if (itmp[0]>32000) {
                                                    msg(getTime()+":\n   Timestamp saturation.\n");
                                                }
                                                dtmp=itmp[0];
                                                dtmp/=TIMESTAMP_PRESCALER;
                                                setTime(getTime()+dtmp);
                                                plot.timeBuf[plot.head]=getTime();
                                                plot.var0Buf[plot.head]=itmp[1];
                                                plot.var1Buf[plot.head]=itmp[2];

                                                plot.var2Buf[plot.head]=itmp[3];
                                                plot.var3Buf[plot.head]=itmp[4];
                                                plot.encoder1.add(enco1Text);
                                                plot.encoder2.add(enco2Text);
                                                plot.varSmithReBufMBox[plot.head]=(itmp[5]/65536.0f)/(1638400.0f/capMaxImpMBoxRe);
                                                plot.varSmithImBufMBox[plot.head]=(itmp[6]/65536.0f)/(1638400.0f/capMaxImpMBoxIm);
                                                
                                                float amp=itmp[8]/2147483647.0f;
                                                float smimin=(float)Math.sqrt(1-amp*amp);
                                                
                                                plot.varSmithReBufInput[plot.head]= (1.0f+itmp[7]/2147483647.0f)*smimin;
                                                plot.varSmithImBufInput[plot.head]= (1.0f+itmp[7]/2147483647.0f)*amp;
                                                
                                                //TRIGGER AUTOMATICALLY
                                                if (plot.isRunning()) {
                                                    plot.disableChoice();
                                                   
                                                    synchronized(plot.runningSemaphore) {
                                                        if (plot.collected<(plot.getSize()-1000)) {
                                                            plot.collected++;
                                                        } else if (plot.stopOnBufFull.isSelected()) {
                                                            plot.stopPlot();
                                                        }
                                                        plot.head++;
                                                        plot.head%=plot.getSize();
                                                        plot.setProbesLabel("Free buffer:  \t  "+Integer.toString(plot.getSize()-1000-plot.collected)+" probes");
                                                    }
                                                }
                                            }
                                            checksum = 0;
                                            break;
                                        default:
                                            commandProgress = 0;
                                            commandType = 0;
                                            checksum = 0;
                                            break;
                                    }
                                    shutdownInfo = false;
                                    break;
                                case 'V': { //------------------------------------------------ VARIABLES -------------------------------
                                    switch(commandProgress) {
                                        case 0:
                                            commandProgress++;
                                            itmp[0]=256*(inputBuffer[inputTail]);
                                            break;
                                        case 1:
                                            commandProgress++;
                                            itmp[0]+=(inputBuffer[inputTail]);
                                            break;
                                        case 2:
                                            commandProgress++;
                                            itmp[1]=(inputBuffer[inputTail]<<24)&0xFF000000;
                                            break;
                                        case 3:
                                            commandProgress++;
                                            itmp[1]|=(inputBuffer[inputTail]<<16)&0x00FF0000;
                                            break;
                                        case 4:
                                            commandProgress++;
                                            itmp[2]=(inputBuffer[inputTail]<<24)&0xFF000000;
                                            break;
                                        case 5:
                                            commandProgress++;
                                            itmp[2]|=(inputBuffer[inputTail]<<16)&0x00FF0000;
                                            break;
                                        case 6:
                                            commandProgress++;
                                            itmp[3]=(inputBuffer[inputTail]<<24)&0xFF000000;
                                            break;
                                        case 7:
                                            commandProgress++;
                                            itmp[3]|=(inputBuffer[inputTail]<<16)&0x00FF0000;
                                            break;
                                        case 8:
                                            commandProgress++;
                                            itmp[4]=(inputBuffer[inputTail]<<24)&0xFF000000;
                                            break;
                                        case 9:
                                            commandProgress++;
                                            itmp[4]|=(inputBuffer[inputTail]<<16)&0x00FF0000;
                                            break;
                                        case 10:
                                            commandProgress++;
                                            itmp[5]=(inputBuffer[inputTail]<<24)&0xFF000000;
                                            break;
                                        case 11:
                                            commandProgress++;
                                            itmp[5]|=(inputBuffer[inputTail]<<16)&0x00FF0000;
                                            break;
                                        case 12:
                                            commandProgress++;
                                            itmp[6]=(inputBuffer[inputTail]<<24)&0xFF000000;
                                            break;
                                        case 13:
                                            commandProgress++;
                                            itmp[6]|=(inputBuffer[inputTail]<<16)&0x00FF0000;
                                            break;
                                        case 14:
                                            commandProgress++;
                                            itmp[7]=(inputBuffer[inputTail]<<24)&0xFF000000;
                                            break;
                                        case 15:
                                            commandProgress++;
                                            itmp[7]|=(inputBuffer[inputTail]<<16)&0x00FF0000;
                                            break;
                                        case 16:
                                            commandProgress++;
                                            itmp[8]=(inputBuffer[inputTail]<<24)&0xFF000000;
                                            break;
                                        case 17:
                                            commandProgress++;
                                            itmp[8]|=(inputBuffer[inputTail]<<16)&0x00FF0000;
                                            break;
                                        case 18:
                                            commandProgress=0;
                                            commandType=0;
                                            if (lastChecksum!=(inputBuffer[inputTail] & 0xFF)) {
                                                debugmsg(getTime()+":\n   Checksum error V.\n");
                                            } else {
                                                float capMaxImpMBoxIm=calibVariables.getMaxImpedanceImMbox();
                                                float capMaxImpMBoxRe=calibVariables.getMaxImpedanceReMbox();
                                                
                                                if (itmp[0]>32000) {
                                                    debugmsg(getTime()+":\n   Timestamp saturation.\n");
                                                }
                                                dtmp=itmp[0];
                                                dtmp/=TIMESTAMP_PRESCALER;
                                                setTime(getTime()+dtmp);
                                                plot.timeBuf[plot.head]=getTime();
                                                plot.var0Buf[plot.head]=itmp[1];
                                                plot.var1Buf[plot.head]=itmp[2];

                                                plot.var2Buf[plot.head]=itmp[3];
                                                plot.var3Buf[plot.head]=itmp[4];
                                                plot.encoder1.add(enco1Text);
                                                plot.encoder2.add(enco2Text);
                                                plot.varSmithReBufMBox[plot.head]=(itmp[5]/65536.0f)/(1638400.0f/capMaxImpMBoxRe);
                                                plot.varSmithImBufMBox[plot.head]=(itmp[6]/65536.0f)/(1638400.0f/capMaxImpMBoxIm);
                                                
                                                // input impedance: magnitude exp(5*x), angle pi*y
                                                float moduloInput = itmp[7]/2147483647.0f;
                                                float argumentInput = itmp[8]/2147483647.0f;
                                                double modulo=Math.exp(5.0*moduloInput);
                                                double alpha=Math.PI*argumentInput;
                                                
                                                plot.varSmithReBufInput[plot.head]= (float) (modulo*Math.cos(alpha));
                                                plot.varSmithImBufInput[plot.head]= (float) (modulo*Math.sin(alpha));
                                                
                                                //TRIGGER AUTOMATICALLY
                                                if (plot.isRunning()) {
                                                    plot.disableChoice();
                                                   
                                                    synchronized(plot.runningSemaphore) {
                                                        if (plot.collected<(plot.getSize()-1000)) {
                                                            plot.collected++;
                                                        } else if (plot.stopOnBufFull.isSelected()) {
                                                            plot.stopPlot();
                                                        }
                                                        plot.head++;
                                                        plot.head%=plot.getSize();
                                                        plot.setProbesLabel("Free buffer:  \t  "+Integer.toString(plot.getSize()-1000-plot.collected)+" probes");
                                                    }
                                                }
                                            }
                                            checksum=0;
                                            break;
                                        default:
                                            commandProgress=0;
                                            commandType=0;
                                            checksum=0;
                                            break;
                                    }
                                    shutdownInfo=false;
                                    break;
                                }
                                default:
                                    debugmsg(getTime()+":\n   Unknown command:"+inputBuffer[inputTail]+"\n");
                                    commandType=0;
                                    shutdownInfo=false;
                                    checksum=0;
                                    break;
                            }
                        }
                    }
                    
                    inputTail++; inputTail%=BUFFER_SIZE;
                }
                
                outputBufferInsertSeparator();
                outputBufferInsert('B');
                outputBufferInsert((char)((BUFFER_SIZE/2>>8)&255));
                outputBufferInsert((char)((BUFFER_SIZE/2)&255));
                outputBufferInsertChecksum();                            
                outputBufferSend();
                
                break;
            default://DISCONNECTED -------------------------------------------
                widgetAlarmCom.setAlarm();
                try {
                    Thread.sleep(500);
                } catch(Exception e) {
                    System.out.println("Sleep error: "+e.toString());
                }
                clearWidgets();
                inputTail=0;
                inputHead=0;
                commandType=0;
                commandProgress=0;
                sitaraState=0;
                systemState=0;
                matchboxState=0;
                shutdownInfo=false;
                commandState=false;
                if (!disconnectedInfo) {
                    msg("DISCONNECTED!\n");
                    debugmsg("DISCONNECTED!\n");
                    disconnectedInfo=true;
                }

                changeInterface(usedInterface); //open selected interface
                if (!interfaceError) conn=1;
                timeoutCounter=0; //no timeout
                break;
        }

	}

	////////////////////////////////////////////////////////////////////////////
	// CAP test
	private enum eDirection 
	{
		up,
		down,
	};
	private eDirection directionC0 = eDirection.up;
	private eDirection directionC1 = eDirection.up;
	
	private void setCapRandomPos()
	{
		if( manualPos1 >= 28671 )
		{
			directionC1 = eDirection.down;
		}
		if( manualPos1 <= 13 )
		{
			directionC1 = eDirection.up;
		}
	
		if( manualPos0 >= 28671 )
		{
			directionC0 = eDirection.down;
		}
		if( manualPos0 <= 13 )
		{
			directionC0 = eDirection.up;
		}
	
		switch( directionC0 )
		{
		case up: manualPos0 += 12*Randomizer.generate(1, 50);break;
		case down: manualPos0 -= 12*Randomizer.generate(1, 50);break;
		}

		switch( directionC1 )
		{
        case up: manualPos1 += 12*Randomizer.generate(1, 50);break;
        case down: manualPos1 -= 12*Randomizer.generate(1, 50);break;
		}

		autoTimeout += AUTO_TIMEOUT;
		widgetManualPosC0.setValue( manualPos0 );
		widgetManualPosC1.setValue( manualPos1 );
		manualPos1 = manualPos0 = -1;
	}
	

	
	
	
	private int newPos = 0;
	private int printPos = 0;
	private int rideStep2 = 6143;
	private int oneStep = 12;
	private int mulStep = 5;
	private int idxForScenario_02 = 0;
	
	private void setCapScenario_02()
	{
		int idxFor_02 = idxForScenario_02;

		// Steps 0..5 hold rideStep2. Steps 6..9 alternate between newPos + 60 (12 * 5) and newPos.
		// Steps 10 and 17..20 match no window, so manualPos1 keeps the -1 left by the previous
		// call.
		if( (idxFor_02 >= 0) & (idxFor_02 < 6) )
		{
			manualPos1 = rideStep2;
			newPos = manualPos1;
			printPos = manualPos1;
		}

		//I. Ride
		if( (idxFor_02 >= 6) & (idxFor_02 < 7) )
		{
			manualPos1 = newPos + ( oneStep*mulStep);
			printPos = manualPos1;
		}
		if( (idxFor_02 >= 7) & (idxFor_02 < 8) )
		{
			manualPos1 = newPos;
			printPos = manualPos1;
		}
		if( (idxFor_02 >= 8) & (idxFor_02 < 9) )
		{
			manualPos1 = newPos + ( oneStep*mulStep);
			printPos = manualPos1;
		}
		if( (idxFor_02 >= 9) & (idxFor_02 < 10) )
		{
			manualPos1 = newPos;
			printPos = manualPos1;
		}
		
		//Anfahrt Ride Pos

		if( (idxFor_02 >= 11) & (idxFor_02 < 17) )
		{
			manualPos1 = newPos + (rideStep2);
			printPos = manualPos1;
		}
		
		//II. Ride
		if( (idxFor_02 >= 21) & (idxFor_02 < 22) )
		{
			newPos = printPos;
			manualPos1 = newPos + ( oneStep*mulStep);
			printPos = manualPos1;
		}
		if( (idxFor_02 >= 22) & (idxFor_02 < 23) )
		{
			manualPos1 = newPos;
			printPos = manualPos1;
		}
		if( (idxFor_02 >= 23) & (idxFor_02 < 24) )
		{
			manualPos1 = newPos + ( oneStep*mulStep);
			printPos = manualPos1;
		}
		if( (idxFor_02 >= 24) & (idxFor_02 < 25) )
		{
			manualPos1 = newPos;
			printPos = manualPos1;
		}
		
		if( (idxFor_02 >= 25) & (idxFor_02 < 26) )
		{
			manualPos1 = newPos + ( oneStep*mulStep);
			printPos = manualPos1;
		}

		if( (idxFor_02 >= 26) & (idxFor_02 < 30) )
		{
			manualPos1 = newPos + (rideStep2);
			printPos = manualPos1;
		}
		
		//II. Ride Rückwärts
		if( (idxFor_02 >= 30) & (idxFor_02 < (30+4)) )
		{
			manualPos1 = rideStep2;
			printPos = manualPos1;
		}
		
		idxFor_02++;
		// A cycle is 34 calls. At the wrap, newPos takes the value of step 33, which is rideStep2.
		if(idxFor_02>= (30+4)) 
		{
			idxFor_02 = 0;
			newPos = manualPos1;
			printPos = manualPos1;

		}
		autoTimeout += AUTO_TIMEOUT;
		widgetManualPosC0.setValue( manualPos0 );
		widgetManualPosC1.setValue( manualPos1 );
		manualPos1 = manualPos0 = -1;
		idxForScenario_02=idxFor_02;
	}
	
	private void autoMap()
	{
		if( f_map_imp[0] == -1.f && f_map_imp[1] == -1.f )
		{
			System.out.println( Float.toString( manualPos0 ) + " " + Float.toString( manualPos1 ) );
			autoTimeout = getTime() + AUTO_TIMEOUT;

			//up
			if( (manualPos1 + AUTO_STEP <= 32767) && (runUpDown == 0))
			{
				manualPos1 += AUTO_STEP;
			}
			//down
			else if( ((manualPos1 - AUTO_STEP) >= 0) && (runUpDown == 1))
			{
				manualPos1 -= AUTO_STEP;
			}
			//change
			else
			{
				if( runUpDown == 0 ) runUpDown = 1;
				else  runUpDown = 0;

				// At a turn, this step waits five timeouts in all, and channel 0 advances one
				// step, wrapping to 0.
				autoTimeout += (AUTO_TIMEOUT * (4));
				if( manualPos0 + AUTO_STEP <= 32767 )
				{
					manualPos0 += AUTO_STEP;
				}
				else
				{
					manualPos0 = 0;
				}
				
			}

			widgetManualPosC0.setValue( manualPos0 );
			widgetManualPosC1.setValue( manualPos1 );
			manualPos1 = manualPos0 = -1;
		}
		else
		{
			// f_map_imp layout: entry 0 is the step timeout, then pairs of fractions of full scale
			// for channel 0 and channel 1. This branch runs once a vector is loaded. It also
			// overwrites the static AUTO_TIMEOUT and AUTO_STEP that sweep mode uses.
			AUTO_TIMEOUT = f_map_imp[0];
			autoTimeout = getTime() + AUTO_TIMEOUT;
			// Positions restart at 0, so each pair is absolute rather than added to the last one.
			manualPos1 = manualPos0 = 0;

			counter_f++;
			// The table must hold a -1 before index 2999, or counter_f+1 runs past the array. When
			// the next pair is cut off by -1, replay starts again at index 1.
			if( f_map_imp[counter_f] == -1 || f_map_imp[counter_f+1] == -1 )
			{
				counter_f = 1;
			}
			
			// For example, 0.5 * 32767 = 16383.5, which the int compound assignment below
			// truncates to 16383.
			AUTO_STEP = f_map_imp[counter_f] * 32767;
			
			if( (manualPos0 + AUTO_STEP) <= 32767 )
			{
				manualPos0 += AUTO_STEP;
			}

			autoTimeout += AUTO_TIMEOUT;
			counter_f++;
			AUTO_STEP = f_map_imp[counter_f] * 32767;
			
			if( (manualPos1 + AUTO_STEP) <= 32767 )
			{
				manualPos1 += AUTO_STEP;
			}
			widgetManualPosC0.setValue( manualPos0 );
			widgetManualPosC1.setValue( manualPos1 );
			manualPos1 = manualPos0 = -1;
			
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	// f Map
	// -----

	//Test Interface...
	public void changeInterface( int IFace )
	{
		
		// interfaceError starts true, so the first call always opens a port, and any later call
		// after a failure retries.
		if( (IFace != usedInterface) || interfaceError )
		{
			usedInterface = IFace;
			//close Port
			try
			{
				if( serialPort != null )
				{
					serialPort.closePort();
				}
			}
			catch( SerialPortException e )
			{
				
			}
			
			
			//print Ports
			try
			{
				
				String[] portNames = SerialPortList.getPortNames();
				System.out.println( "Ports:" );
				if( portNames != null )
				{
					for( int i = 0; i < portNames.length; i++ )
					{
						System.out.println( portNames[i] );
					}
				}
			}
			catch( Exception e )
			{
				
			}

			serialPort = new SerialPort( "COM"+Integer.toString(usedInterface) );
			try
			{
				serialPort.openPort();
				serialPort.setParams(SerialPort.BAUDRATE_57600, SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
				serialPort.setEventsMask(SerialPort.MASK_RXCHAR);
				serialPort.addEventListener(new SerialPortReader());
				
				interfaceError = false;
			}
			catch( SerialPortException e )
			{
				System.out.println( e );
				interfaceError = true;
			}
		}
		
	}
	
	
	

	class SerialPortReader implements SerialPortEventListener
	{
		public void serialEvent(SerialPortEvent event)
		{
			if(event.isRXCHAR())
			{
				try
				{
					byte[] buffer = serialPort.readBytes();
					if( buffer != null )
					{
						// store received bytes in the ring buffer
						for( int i = 0; i < buffer.length; i++ )
						{
							inputBuffer[inputHead++] = (char) (buffer[i] & 0xFF);
							inputHead %= BUFFER_SIZE;
						}
					}
				}
				catch (SerialPortException ex)
				{
					System.out.println( ex );
					//Set error flag
					interfaceError = true;


				}
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	private boolean recipeSet()
	{

		return controlVariables.set();
	}
	private void calibSet()
	{
		calibVariables.set();
		// The flash deadline is FLASH_DATA_TIMEOUT later, in getTime() units.
		flashDataTimeout = getTime() + FLASH_DATA_TIMEOUT;
		
	}

/**
 * plot and oscilloscope are stored first, because later steps call this.oscilloscope and fill
 * plot's choice lists. Every widget is created before any listener or setter uses it.
 */
public MonitorInterface(PlotContainer plot, OscilloscopePanel oscilloscope) {
  this.plot = plot;
  this.oscilloscope = oscilloscope;

  versions = new WidgetVersions();
  textMeasurement0 = new WidgetText("Position 0 [p.u.]");
  textMeasurement1 = new WidgetText("Position 1 [p.u.]");
  textMeasurement2 = new WidgetText("MBox Impedance Re [Ohm]");
  textMeasurement3 = new WidgetText("MBox Impedance Im [Ohm]");
  textMeasurement4 = new WidgetText("PFM Phase Error [calib]");
  textMeasurement5 = new WidgetText("PFM Amplitude Error [calib]");
  textMeasurement6 = new WidgetText("Out - DC Bias [V]");
  // textMeasurement34 is created between 6 and 7, keeping the two DC bias readings together. The
  // numeric suffixes do not follow the order of creation.
  textMeasurement34 = new WidgetText("DC Bias Act Threshold Abs [V]");
  textMeasurement7 = new WidgetText("Out - RF Voltage [V]");
  textMeasurement8 = new WidgetText("Out - RF Current [A]");
  textMeasurement9 = new WidgetText("In - Voltage RMS [V]");
  textMeasurement10 = new WidgetText("Out - Voltage RMS [p.u.]");
  textMeasurement11 = new WidgetText("In  - Current RMS [A]");
  textMeasurement12 = new WidgetText("Out - Current RMS [p.u.]");
  textMeasurement13 = new WidgetText("In - Reactive Power [p.u.]");
  textMeasurement14 = new WidgetText("Out - Reactive Power [p.u.]");
  textMeasurement15 = new WidgetText("In - Phase [p.u.]");
  textMeasurement16 = new WidgetText("Out - Phase [p.u.]");
  textMeasurement17 = new WidgetText("In - |Z| [p.u.]");
  textMeasurement18 = new WidgetText("Out - |Z| [p.u.]");
  textMeasurement19 = new WidgetText("In - Apparent Power [p.u.]");
  textMeasurement20 = new WidgetText("Out - Apparent Power [p.u.]");
  textMeasurement21 = new WidgetText("Water Tdiff [p.u.]");
  textMeasurement22 = new WidgetText("Water Flow [L/min]");
  textMeasurement23 = new WidgetText("Water Power [p.u.]");
  textMeasurement24 = new WidgetText("Abs. position 0 [steps]");
  textMeasurement25 = new WidgetText("Abs. position 1 [steps]");
  textMeasurement26 = new WidgetText("Arc counter");
  textMeasurement27 = new WidgetText("Encoder 0 [pulses]");
  textMeasurement28 = new WidgetText("Encoder 1 [pulses]");
  textMeasurement29 = new WidgetText("Water Temperature [C]");
  textMeasurement30 = new WidgetText("Motor Voltage [V]");
  textMeasurement31 = new WidgetText("Humidity [%]");
  textMeasurement32 = new WidgetText("Debug variable [p.u.]");
  textMeasurement33 = new WidgetText("I RMS ground node [A]");


  widgetActivePort = new WidgetText(" Active-Interface ");
  widgetActiveRecipe = new WidgetText(" Active-Recipe ");

  // The two arrays hold the same items but are separate instances, one per combo.
  String[]sourceItemsInitial   = {"NONE", "USB", "RS232", "RS485", "ASIP", "ANALOG", "PVDPOWER"};
  String[]sourceItemsActual =    {"NONE", "USB", "RS232", "RS485", "ASIP", "ANALOG", "PVDPOWER"};

  widgetControlSourceRequestInitial = new WidgetCombo(" Control Source Request Initial ", sourceItemsInitial);
  widgetControlSourceRequestActual = new WidgetCombo(" Control Source Request Actual ", sourceItemsActual);

  // Each source combo gets its own listener, tagged with its own character and bound to that
  // combo. Item order in the arrays fixes each entry's index.
  CustomItemListener cil = new CustomItemListener('G', widgetControlSourceRequestInitial);
  widgetControlSourceRequestInitial.addItemListener(cil);

  CustomItemListener cil2 = new CustomItemListener('H', widgetControlSourceRequestActual);
  widgetControlSourceRequestActual.addItemListener(cil2);


  widgetManualPosC0 = new WidgetManual(" Capacitor 0 ");
  widgetManualPosC1 = new WidgetManual(" Capacitor 1 ");
  // The two strings given to WidgetState follow the order "off" label, then "on" label.
  widgetStateStopStart = new WidgetState(" State ","STOPPED", "RUNNING");
  widgetStateManualAuto = new WidgetText(" Mode ");
  widgetStateFreeze = new WidgetState(" Freeze ", "NO", "YES");
  widgetStatePlasma = new WidgetState(" Plasma ", "OFF", "BURNING");
  widgetAlarmGlobal = new WidgetAlarm(" ALARM ");
  widgetAlarmPower = new WidgetAlarm(" Internal Power ");
  widgetAlarmMotorV = new WidgetAlarm(" Motor Power ");
  widgetAlarmReady = new WidgetAlarm(" System Ready ");
  widgetAlarmArc = new WidgetAlarm(" ARC ");
  widgetAlarmLimitC0 = new WidgetAlarm(" C0 limit ");
  widgetAlarmLimitC1 = new WidgetAlarm(" C1 limit ");
  widgetAlarmHyst0 = new WidgetAlarm(" Hysteresis 0 ");
  widgetAlarmHyst1 = new WidgetAlarm(" Hysteresis 1 ");
  widgetAlarmCom = new WidgetAlarm(" Communication ");
  widgetModeManualAuto = new WidgetMode("MANUAL", "AUTO");
  widgetAlarmHumid = new WidgetAlarm(" Humidity ");
  widgetAlarmCover = new WidgetAlarm(" Cover ");
  widgetAlarmCurrent = new WidgetAlarm(" AC Output Current ");
  widgetAlarmVoltage = new WidgetAlarm(" AC Output Voltage ");
  widgetAlarmBias = new WidgetAlarm(" DC Bias ");
  widgetAlarmWater = new WidgetAlarm(" Water Flow ");
  widgetAlarmMotor = new WidgetAlarm(" Motor ");
  widgetAlarmFlash = new WidgetAlarm(" Flash ");
  widgetAlarmTemp = new WidgetAlarm(" Temperature ");


    widgetStateSitaraFlash = new WidgetState(" Flash ","NOT BUSY", "BUSY");
    widgetTextWorkTime0 = new WidgetText(" Time counter 0 ");
    widgetTextWorkTime1 = new WidgetText(" Time counter 1 ");
    widgetTextWorkTime2 = new WidgetText(" Time counter 2 ");
    buttonWorkTimeReset0 = new JButton("Reset time 0");
    buttonWorkTimeReset1 = new JButton("Reset time 1");
    buttonWorkTimeReset2 = new JButton("Reset time 2");

    widgetStateSyncA = new WidgetState(" Sync A ","NOT ACTIVE", "ACTIVE");
    widgetStateSyncB = new WidgetState(" Sync B ","NOT ACTIVE", "ACTIVE");
    widgetStateSyncC = new WidgetState(" Sync C ","NOT ACTIVE", "ACTIVE");
    widgetStateSyncD = new WidgetState(" Sync D ","NOT ACTIVE", "ACTIVE");

    widgetStateMatchboxHysteresis0 = new WidgetState(" Hysteresis 0 ","NOT ACTIVE", "ACTIVE");
    widgetStateMatchboxHysteresis1 = new WidgetState(" Hysteresis 1 ","NOT ACTIVE", "ACTIVE");

    widgetTextMatchboxInstruction = new WidgetText(" Actual Instruction ");
    widgetTextRecipePowerUp = new WidgetText(" Power-Up Recipe ");

    widgetTextC0 = new WidgetText("Capacitance 0 [pF]");
    widgetTextC1 = new WidgetText("Capacitance 1 [pF]");
    widgetTextFWD = new WidgetText(" Forward power [kW] ");
    widgetTextRFL = new WidgetText(" Reflected power [kW] ");
    buttonRecipeSet = new JButton("Set");
    buttonRecipeGet = new JButton("Get");
    buttonCalibSet = new JButton("Set");
    buttonCalibGet = new JButton("Get");

    buttonRecipeFlashStore = new JButton("Store Flash");
    buttonRecipeFlashLoad = new JButton("Load Flash");
    buttonLoadPowerUpRecipe = new JButton("Load");
    buttonRecipePowerUp = new JButton("Set");
    choiceRecipeFlash = new JComboBox<String>();
    choiceRecipePowerUp = new JComboBox<String>();
    // Entry order fixes the mode index: 0 AutoMap, 1 RandomMode, 2 Scenario 02.
    autoMapModeReq = new JComboBox<String>();
    autoMapModeReq.addItem("AutoMap");
    autoMapModeReq.addItem("RandomMode");
    autoMapModeReq.addItem("Scenario 02");

    buttonManualAutotune = new JButton("Manual Autotune");
    buttonClearAlarms = new JButton("Clear Alarms");

    calibVariables = new WidgetCalibVariables();
    // calibVariables must exist before this line, because the control container is built around
    // it.
    controlVariables = new WidgetControlVariables(calibVariables);

    // Both containers must be created before they are handed over. Without this, the oscilloscope
    // would receive null references.
    this.oscilloscope.setCalibVariablesContainer(calibVariables); // Give oscilloscope references to the variable containers
    this.oscilloscope.setControlVariablesContainer(controlVariables);


    messages = new JTextArea();
    debugMessages = new JTextArea();
    buttonDevStart = new JButton("Start");
    buttonDevStop = new JButton("Stop");
    buttonDevFreeze = new JButton("Freeze");
    buttonAutoMap = new JButton("Auto Map");
    buttonParc = new JButton("Parc");
    // The trace widgets must be created here, before setEditable and addActionListener are called
    // on them below. Otherwise those calls throw NullPointerException.
    traceMessages = new JTextArea();
    buttonGetTrace = new JButton("Get trace");
    // The progress bar is bounded 0 to 100, so any value written to it should be a percentage.
    traceProgress = new JProgressBar(0, 100);

    // These three areas are output only. Users can read and select text but cannot type into them.
    messages.setEditable(false);
    debugMessages.setEditable(false);
    traceMessages.setEditable(false);

    buttonRecipeSet.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         // The boolean returned by recipeSet() is ignored here. Only Store Flash checks it.
         recipeSet();
       }
    });
    buttonRecipeGet.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         variablesGet = true;
       }
    });
    
    buttonCalibSet.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
    	 calibSet();
       }
    });
    buttonCalibGet.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
    	   calibrationGet = true;
       }
    });


    buttonRecipeFlashStore.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         // The store flag is raised only when recipeSet() reports success, so flash is never asked
         // to store a recipe that failed to send. The ready flag of an earlier Set is cleared
         // first, so S waits for this set(). The timeout below is armed on every press,
         // whatever recipeSet() returned.
         controlVariables.clrVariablesReadyToStore();
         if(true == recipeSet() ) {
           recipeFlashStore = true; // Indicate recipe_store to System
         }
         // The deadline is absolute: getTime() plus FLASH_DATA_TIMEOUT. With getTime() at 1000 and
         // a timeout of 500, it reads 1500.
         flashDataTimeout = getTime() + FLASH_DATA_TIMEOUT;
       }
    });

    buttonRecipeFlashLoad.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         recipeFlashLoad = true; // Indicate recipe_load to System
       }
    });

    buttonLoadPowerUpRecipe.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         loadPowerUpRecipe = true; // Indicate load recipe_powerup to System
       }
    });

    // This marks the power-up recipe as changed and sends nothing immediately.
    buttonRecipePowerUp.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         recipePowerUpDirty = true;                       // Mark power-up recipe as changed
       }
    });

    // Each reset button raises its own flag. The three counters are reset independently.
    buttonWorkTimeReset0.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         workTimeCounterReset0 = true;                       // Reset working time counter 0
       }
    });
    buttonWorkTimeReset1.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         workTimeCounterReset1 = true;                       // Reset working time counter 1
       }
    });
    buttonWorkTimeReset2.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         workTimeCounterReset2 = true;                       // Reset working time counter 2
       }
    });
    
    // These are 32 entries, "1" to "32". Index 0 shows "1" and index 31 shows "32".
    choiceRecipeFlash.addItem("1");
    choiceRecipeFlash.addItem("2");
    choiceRecipeFlash.addItem("3");
    choiceRecipeFlash.addItem("4");
    choiceRecipeFlash.addItem("5");
    choiceRecipeFlash.addItem("6");
    choiceRecipeFlash.addItem("7");
    choiceRecipeFlash.addItem("8");
    choiceRecipeFlash.addItem("9");
    choiceRecipeFlash.addItem("10");
    choiceRecipeFlash.addItem("11");
    choiceRecipeFlash.addItem("12");
    choiceRecipeFlash.addItem("13");
    choiceRecipeFlash.addItem("14");
    choiceRecipeFlash.addItem("15");
    choiceRecipeFlash.addItem("16");
    choiceRecipeFlash.addItem("17");
    choiceRecipeFlash.addItem("18");
    choiceRecipeFlash.addItem("19");
    choiceRecipeFlash.addItem("20");
    choiceRecipeFlash.addItem("21");
    choiceRecipeFlash.addItem("22");
    choiceRecipeFlash.addItem("23");
    choiceRecipeFlash.addItem("24");
    choiceRecipeFlash.addItem("25");
    choiceRecipeFlash.addItem("26");
    choiceRecipeFlash.addItem("27");
    choiceRecipeFlash.addItem("28");
    choiceRecipeFlash.addItem("29");
    choiceRecipeFlash.addItem("30");
    choiceRecipeFlash.addItem("31");
    choiceRecipeFlash.addItem("32");

    // This list runs "0" to "32" (33 entries), so the selected index equals the number shown. The
    // flash list above starts at "1", so there the index is the number minus one.
    choiceRecipePowerUp.addItem("0");
    choiceRecipePowerUp.addItem("1");
    choiceRecipePowerUp.addItem("2");
    choiceRecipePowerUp.addItem("3");
    choiceRecipePowerUp.addItem("4");
    choiceRecipePowerUp.addItem("5");
    choiceRecipePowerUp.addItem("6");
    choiceRecipePowerUp.addItem("7");
    choiceRecipePowerUp.addItem("8");
    choiceRecipePowerUp.addItem("9");
    choiceRecipePowerUp.addItem("10");
    choiceRecipePowerUp.addItem("11");
    choiceRecipePowerUp.addItem("12");
    choiceRecipePowerUp.addItem("13");
    choiceRecipePowerUp.addItem("14");
    choiceRecipePowerUp.addItem("15");
    choiceRecipePowerUp.addItem("16");
    choiceRecipePowerUp.addItem("17");
    choiceRecipePowerUp.addItem("18");
    choiceRecipePowerUp.addItem("19");
    choiceRecipePowerUp.addItem("20");
    choiceRecipePowerUp.addItem("21");
    choiceRecipePowerUp.addItem("22");
    choiceRecipePowerUp.addItem("23");
    choiceRecipePowerUp.addItem("24");
    choiceRecipePowerUp.addItem("25");
    choiceRecipePowerUp.addItem("26");
    choiceRecipePowerUp.addItem("27");
    choiceRecipePowerUp.addItem("28");
    choiceRecipePowerUp.addItem("29");
    choiceRecipePowerUp.addItem("30");
    choiceRecipePowerUp.addItem("31");
    choiceRecipePowerUp.addItem("32");
    
    // Entry order fixes each item's index. Items 3 to 9 have the same labels at the same positions
    // in choicePlot0 and choicePlot1. Only choicePlot0 has the two tracking error entries, at
    // indexes 10 and 11.
    plot.choicePlot0.addItem("Input - Phase");
    plot.choicePlot0.addItem("Control Error C0 - Ground");
    plot.choicePlot0.addItem("Impedance Map - Im");
    plot.choicePlot0.addItem("Output AC - Voltage");
    plot.choicePlot0.addItem("Output AC - Current");
    plot.choicePlot0.addItem("Output DC - BIAS");
    plot.choicePlot0.addItem("Input Voltage - Phase");
    plot.choicePlot0.addItem("Input Current - Phase");
    plot.choicePlot0.addItem("Output Voltage/EXT1 - Phase");
    plot.choicePlot0.addItem("Output Current/EXT2 - Phase");
    plot.choicePlot0.addItem("Tracking Error");
    plot.choicePlot0.addItem("Tracking Error DT");

    plot.choicePlot1.addItem("Input Amplitude");
    plot.choicePlot1.addItem("Control Error C1 - Load");
    plot.choicePlot1.addItem("Impedance Map - Re");
    plot.choicePlot1.addItem("Output AC - Voltage");
    plot.choicePlot1.addItem("Output AC - Current");
    plot.choicePlot1.addItem("Output DC - BIAS");
    plot.choicePlot1.addItem("Input Voltage - Phase");
    plot.choicePlot1.addItem("Input Current - Phase");
    plot.choicePlot1.addItem("Output Voltage/EXT1 - Phase");
    plot.choicePlot1.addItem("Output Current/EXT2 - Phase");

    // Plots 2 and 3 each get a single fixed item.
    plot.choicePlot2.addItem("Motor position 0");
    plot.choicePlot3.addItem("Motor position 1");


    // Radio buttons also fire when they lose selection. The isSelected check keeps only the
    // selecting event. Manual sends devMode 0 and raises modeSet.
    widgetModeManualAuto.rbModeManual.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         if(widgetModeManualAuto.rbModeManual.isSelected()) {
           devMode = 0;
           modeSet = true;
         }
       }
     });

    // Auto sends devMode 1 and also clears autoMap. Switching to manual leaves autoMap as it was.
    widgetModeManualAuto.rbModeAuto.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         if(widgetModeManualAuto.rbModeAuto.isSelected()) {
           devMode = 1;
           modeSet = true;
           autoMap = false;
         }
       }
     });

    // Start and Stop write the same devControl field (1 for start, 0 for stop). Each also raises
    // controlSwitch so the change is picked up. Only Stop clears autoMap.
    buttonDevStart.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         devControl = 1;
         controlSwitch = true;
       }
    });
    buttonDevStop.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         devControl = 0;
         controlSwitch = true;
         autoMap = false;
       }
    });
    // Freeze raises a one-way flag and cancels auto mapping. No handler here sets freeze back to
    // false.
    buttonDevFreeze.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         freeze = true;
         autoMap = false;
       }
    });
    // Each press flips autoMap. autoTimeout is reset to 0 in both directions, so turning mapping
    // on or off always starts from a zero timeout.
    buttonAutoMap.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         if(autoMap) {
           autoMap = false;
         }
         else {
           autoMap = true;
         }
         autoTimeout = 0;
       }
    });
    // Parc only moves both manual capacitor position widgets to 0. It raises no flag of its own
    // here.
    buttonParc.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
           widgetManualPosC0.setValue(0);
           widgetManualPosC1.setValue(0);
       }
    });
    buttonGetTrace.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
         getTrace = true;
       }
    });

    buttonManualAutotune.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
           manualAutotune = true;
       }
    });

    buttonClearAlarms.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent event) {
           clearAlarms = true;
       }
    });
}
}
