import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jssc.SerialPort;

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
	private int[] dataset = new int[256];
	/**
	 * dataset and dataSetSent each hold 256 entries, indexed 0 to 255.
	 */
	private int[] dataSetSent = new int[256];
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
}
