import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class MonitorInterface {
    //----------------------- VARIABLES
    private char powerUpRecipeNo = 0xFFFF;
    private short activeInterface = 0;
    private volatile int encoder1 = 0;
    public String enco2Text;
    public String enco1Text;
 
    
	public int STATE_RUNNING         =0x0001;
	public int STATE_AUTO            =0x0002;
	public int STATE_FREEZE          =0x0004;
	public int STATE_PLASMA          =0x0008;
	public int STATE_ARC             =0x0010;
	public int STATE_AUTOTUNE        =0x0020;
	public int STATE_NOT_READY       =0x0100;
	public int STATE_ALARMS          =0x8000;
	public int STATE_ALARM_COVER     =0x4000;
	public int STATE_ALARM_CURRENT   =0x2000;
	public int STATE_ALARM_VOLTAGE   =0x1000;
	public int STATE_ALARM_BIAS      =0x0800;
	public int STATE_ALARM_WATER     =0x0400;
	public int STATE_ALARM_MOTOR     =0x0200;
	public int SITARA_ALARM_FLASH    =0x8000;
	public int SITARA_ALARM_CALIB_CRC=0x4000;
	public int SITARA_ALARM_TEMP     =0x2000;
	public int SITARA_ALARM_HUMID    =0x1000;
	public int SITARA_ALARM_POWER    =0x0800;
	public int SITARA_ALARM_MOTOR_V  =0x0400;
	public int SITARA_ALARM_RECIPE_CRC=0x0200;
	public int SITARA_FLASH          =0x0080;
	public int LIMITS_C0_ALL         =0x0033;
	public int LIMITS_C1_ALL         =0x00CC;
	public int MATCHBOX_HYSTERESIS0  =0x8000;
	public int MATCHBOX_HYSTERESIS1  =0x4000;
	public int MATCHBOX_SYNCA        =0x0800;
	public int MATCHBOX_SYNCB        =0x0400;
	public int MATCHBOX_SYNCC        =0x0200;
	public int MATCHBOX_SYNCD        =0x0100;

	public WidgetVersions versions;
	public WidgetManual widgetManualPosC0;
	public WidgetManual widgetManualPosC1;
	public WidgetState widgetStateStopStart;
	public WidgetText widgetStateManualAuto;
	public WidgetState widgetStateFreeze;
	public WidgetState widgetStatePlasma;
	public WidgetAlarm widgetAlarmGlobal;
	public WidgetAlarm widgetAlarmPower;
	public WidgetAlarm widgetAlarmMotorV;
	public WidgetAlarm widgetAlarmReady;
	public WidgetAlarm widgetAlarmArc;
	public WidgetAlarm widgetAlarmLimitC0;
	public WidgetAlarm widgetAlarmLimitC1;
	public WidgetMode widgetModeManualAuto;
	public WidgetAlarm widgetAlarmHumid;
	public WidgetAlarm widgetAlarmCover;
	public WidgetAlarm widgetAlarmCurrent;
	public WidgetAlarm widgetAlarmVoltage;
	public WidgetAlarm widgetAlarmBias;
	public WidgetAlarm widgetAlarmWater;
	public WidgetAlarm widgetAlarmMotor;
	public WidgetAlarm widgetAlarmFlash;
	public WidgetAlarm widgetAlarmTemp;
	public WidgetAlarm widgetAlarmCom;
	public WidgetAlarm widgetAlarmHyst0;
	public WidgetAlarm widgetAlarmHyst1;
	public WidgetState widgetStateSitaraFlash;
	public WidgetText widgetTextWorkTime0;
	public WidgetText widgetTextWorkTime1;
	public WidgetText widgetTextWorkTime2;
	public JButton buttonWorkTimeReset0;
	public JButton buttonWorkTimeReset1;
	public JButton buttonWorkTimeReset2;
	public JButton buttonManualAutotune;
	public JButton buttonClearAlarms;
	public WidgetState widgetStateMatchboxHysteresis0;
	public WidgetState widgetStateMatchboxHysteresis1;
	public WidgetText widgetTextMatchboxInstruction;
	public WidgetText widgetTextRecipePowerUp;
	public WidgetState widgetStateSyncA;
	public WidgetState widgetStateSyncB;
	public WidgetState widgetStateSyncC;
	public WidgetState widgetStateSyncD;
    public WidgetText widgetActivePort;
    public WidgetText widgetActiveRecipe;
	public JComboBox<String> autoMapModeReq;
    public JButton buttonRecipeSet;
    public JButton buttonRecipeGet;
    public JButton buttonCalibSet;
    public JButton buttonCalibGet;
    public JButton buttonRecipeFlashStore;
    public JButton buttonRecipeFlashLoad;
    public JButton buttonLoadPowerUpRecipe;
    public JButton buttonRecipePowerUp;
    public JComboBox<String> choiceRecipeFlash;
    public JComboBox<String> choiceRecipePowerUp;
	public WidgetCalibVariables calibVariables;
	public WidgetControlVariables controlVariables;
	public JButton buttonDevStart;
	public JButton buttonDevStop;
	public JButton buttonDevFreeze;
	public JButton buttonAutoMap;
	public JButton buttonParc;
	
	public volatile int selectedPlot0=-1;
	
	private volatile boolean freeze=false;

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
                            	outputBufferInsert('\u00ff');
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
                        int i=0;
                        chunkSize=getDataSetSize(dataSetSentNo)-dataSent;
                        
                        if (chunkSize>16) {
                            chunkSize=16;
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
                	  int i=0;
                	  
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
                                                        debugmsg(getTime()+":\n   Unknown message received: "+(int)inputBuffer[inputTail]+"\n");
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
                                            int iii=0;
											if(versions.getVersionCPU()>=versions.featureIntroducedInJavaProtocolVersion(20021)){iii=43;} 
                                            else {if(versions.getVersionCPU()>=versions.featureIntroducedInJavaProtocolVersion(20016)) iii=42;
                                                  else {if(versions.getVersionCPU()>versions.featureIntroducedInJavaProtocolVersion(20011)) iii=41;
                                                        else {if(versions.getVersionCPU()>versions.featureIntroducedInJavaProtocolVersion(20008)) iii=39;
                                                             else iii=38;}
											}
                                            }
                                            if (dataPointer<iii) { //number of measurements depends on version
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
												dataPointer=dataPointer;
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

                                                if (itmp[14]==1){
                                                    widgetActivePort.setText("SYSPORT-A");
                                                } else if (itmp[14]==2){
                                                    widgetActivePort.setText("SYSPORT-B");
                                                } else if (itmp[14]==10){
                                                    widgetActivePort.setText("SYNC");
                                                } else if (itmp[14]==3){
                                                    widgetActivePort.setText("USB");
                                                } else if (itmp[14]==4){
                                                    widgetActivePort.setText("ASIP");
                                                } else if (itmp[14]==0){
                                                	widgetActivePort.setText("NONE");
                                                } else if (itmp[14]==5){
                                                	widgetActivePort.setText("ETHERCAT");
                                                } else if (itmp[14]==6){
                                                	widgetActivePort.setText("RS232");
                                                } else if (itmp[14]==7){
                                                	widgetActivePort.setText("RS485");
                                                }else if (itmp[14]==8){
                                                	widgetActivePort.setText("ANALOG");
                                                }else if (itmp[14]==9){
                                                	widgetActivePort.setText("PVDPOWER");
                                                } else {
                                                    widgetActivePort.setInteger(itmp[14]);
                                                }
                                                
                                                if (itmp[15]!=0xFFFF) {
                                                    widgetActiveRecipe.setInteger(itmp[15]);
                                                } else {
                                                	  widgetActiveRecipe.setText("SYS-A");
                                                }

                                                if (activeInterface!=3) { // without USB it is read-only
                                                    SwingUtilities.invokeLater(new Runnable() {
                                                        @Override public void run() {
                                                            buttonRecipeSet.setEnabled(false);
                                                            buttonRecipeGet.setEnabled(false);
                                                            buttonClearAlarms.setEnabled(false);
                                                        }
                                                    });
                                                }
                                                
                                                if (0==(systemState&STATE_NOT_READY) && activeInterface==3) {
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

                                                if (0==(systemState&STATE_NOT_READY) && activeInterface==3 && 0==(systemState&STATE_RUNNING) && flashDataTimeout<getTime() && 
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

                                                if (0==(systemState&STATE_NOT_READY) && 0==(systemState&STATE_RUNNING) && activeInterface==3) {//mode change only if RF is not running and the device is ready
                                                    widgetModeManualAuto.setEnabled(true);
                                                } else {
                                                    widgetModeManualAuto.setEnabled(false);
                                                    if (0==(systemState&STATE_AUTO)) {
                                                        widgetModeManualAuto.setManualSelected(true);
                                                    } else {
                                                        widgetModeManualAuto.setAutoSelected(true);
                                                    }
                                                }

                                                if (0 == (systemState & STATE_NOT_READY) && activeInterface==3) {
									                SwingUtilities.invokeLater(new Runnable() {
									                    @Override public void run() {
									                        buttonAutoMap.setEnabled(true);
									                        buttonParc.setEnabled(true);
									                        autoMapModeReq.setEnabled(true);
									                    }
									                });
									                buttonManualAutotune.setEnabled(true);
									                widgetManualPosC0.setEnabled(true);
									                widgetManualPosC1.setEnabled(true);
                                                } else {
                        					    	SwingUtilities.invokeLater(new Runnable() {
									                    @Override public void run() {
                            					    		buttonAutoMap.setEnabled(false);
                            					    		buttonParc.setEnabled(false);
                            					    		autoMapModeReq.setEnabled(false);
                            					    	}
                        					    	});
									                
                        					    	buttonManualAutotune.setEnabled(false);
                        					    	widgetManualPosC0.setEnabled(false);
                        					    	widgetManualPosC1.setEnabled(false);
                                                }

                                                if (0 == (systemState & STATE_NOT_READY) && activeInterface==3) {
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
                                                SwingUtilities.invokeLater(new Runnable() {
                                                    @Override public void run() {
                                                        traceProgress.setMaximum(traceLength-1);
                                                        traceProgress.setValue(traceAddr);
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
                                                dtmp/=1000.0f;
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
                                                dtmp/=1000.0f;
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
                                                float argumentInput = itmp[7]/2147483647.0f;
                                                float moduloInput = itmp[8]/2147483647.0f;
                                                double ddd=Math.exp(5.0*argumentInput);
                                                double alpha=3.1415926535897932384626433832795*moduloInput;
                                                
                                                plot.varSmithReBufInput[plot.head]= (float) (ddd*Math.cos(alpha));
                                                plot.varSmithImBufInput[plot.head]= (float) (ddd*Math.sin(alpha));
                                                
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

}
