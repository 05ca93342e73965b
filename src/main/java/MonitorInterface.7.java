import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class MonitorInterface {
public WidgetText textMeasurement0, textMeasurement1, textMeasurement2;
public WidgetText textMeasurement3, textMeasurement4, textMeasurement5;
public WidgetText textMeasurement6, textMeasurement34, textMeasurement7, textMeasurement8;
public WidgetText textMeasurement9, textMeasurement10, textMeasurement11, textMeasurement12;
public WidgetText textMeasurement13, textMeasurement14, textMeasurement15, textMeasurement16;
public WidgetText textMeasurement17, textMeasurement18, textMeasurement19, textMeasurement20;
public WidgetText textMeasurement25, textMeasurement26, textMeasurement27, textMeasurement28;
public WidgetText textMeasurement21, textMeasurement22, textMeasurement23;
public WidgetText textMeasurement24, textMeasurement29, textMeasurement30;
public WidgetText textMeasurement31;
public WidgetText textMeasurement32; // Debug
public WidgetText textMeasurement33;


public WidgetText widgetTextC0, widgetTextC1; // Dedicated variables
public WidgetVersions versions;
public WidgetManual widgetManualPosC0, widgetManualPosC1;
public WidgetState widgetStateStopStart;
public WidgetText widgetStateManualAuto;
public WidgetState widgetStateFreeze, widgetStatePlasma;
public WidgetAlarm widgetAlarmGlobal, widgetAlarmPower, widgetAlarmMotorV, widgetAlarmReady, widgetAlarmArc; // Alarms
public WidgetAlarm widgetAlarmLimitC0, widgetAlarmLimitC1, widgetAlarmCom;
public WidgetMode widgetModeManualAuto;
public WidgetAlarm widgetAlarmHumid, widgetAlarmCover, widgetAlarmCurrent, widgetAlarmVoltage;
public WidgetAlarm widgetAlarmBias, widgetAlarmWater, widgetAlarmMotor, widgetAlarmFlash, widgetAlarmTemp;
public WidgetAlarm widgetAlarmHyst0, widgetAlarmHyst1;

public WidgetState widgetStateSitaraFlash;
public WidgetText widgetTextWorkTime0, widgetTextWorkTime1, widgetTextWorkTime2; // Working time counter widget
public JButton buttonWorkTimeReset0, buttonWorkTimeReset1, buttonWorkTimeReset2; // Working time counter widget

public JButton buttonManualAutotune, buttonClearAlarms;

public WidgetState widgetStateSyncA, widgetStateSyncB, widgetStateSyncC, widgetStateSyncD;
public WidgetState widgetStateMatchboxHysteresis0, widgetStateMatchboxHysteresis1;

public WidgetText widgetTextMatchboxInstruction; // Matchbox instruction widget
public WidgetText widgetTextRecipePowerUp; // Recipe power-up widget

public WidgetText widgetActivePort, widgetActiveRecipe, widgetTextFWD, widgetTextRFL;
public WidgetCombo widgetControlSourceRequestInitial, widgetControlSourceRequestActual;
public JButton buttonRecipeSet, buttonRecipeGet;
public JButton buttonCalibSet, buttonCalibGet;

public JButton buttonRecipeFlashStore, buttonRecipeFlashLoad;
public JButton buttonLoadPowerUpRecipe, buttonRecipePowerUp;

public JComboBox<String> choiceRecipeFlash, choiceRecipePowerUp;


public WidgetCalibVariables calibVariables;
public WidgetControlVariables controlVariables;

/**
 * volatile applies to the two references only, not to the text inside the areas.
 */
public volatile JTextArea messages, debugMessages;

//Development panel
public JButton buttonDevStart, buttonDevStop, buttonDevFreeze;
public JButton buttonAutoMap, buttonParc;
public JComboBox<String> autoMapModeReq;

/**
 * Both start true, so one variables get and one calibration get are already pending before any Get
 * button is pressed. The Get buttons only set them back to true. Being volatile, a write from the
 * Swing event thread is visible to any other thread that reads them.
 */
private volatile boolean variablesGet = true, calibrationGet = true;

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
         // to store a recipe that failed to send. The timeout below is armed on every press,
         // whatever recipeSet() returned.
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
