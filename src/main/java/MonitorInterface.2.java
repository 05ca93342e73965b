import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Holds the display widgets and turns raw values received by index into shown readings.
 */
public class MonitorInterface {
	public volatile JTextArea messages;
	public volatile JTextArea debugMessages;
	public WidgetText textMeasurement0;
	public WidgetText textMeasurement1;
	public WidgetText textMeasurement2;
	public WidgetText textMeasurement3;
	public WidgetText textMeasurement4;
	public WidgetText textMeasurement5;
	public WidgetText textMeasurement6;
	public WidgetText textMeasurement34;
	public WidgetText textMeasurement7;
	public WidgetText textMeasurement8;
	public WidgetText textMeasurement9;
	public WidgetText textMeasurement10;
	public WidgetText textMeasurement11;
	public WidgetText textMeasurement12;
	public WidgetText textMeasurement13;
	public WidgetText textMeasurement14;
	public WidgetText textMeasurement15;
	public WidgetText textMeasurement16;
	public WidgetText textMeasurement17;
	public WidgetText textMeasurement18;
	public WidgetText textMeasurement19;
	public WidgetText textMeasurement20;
	public WidgetText textMeasurement21;
	public WidgetText textMeasurement22;
	public WidgetText textMeasurement23;
	public WidgetText textMeasurement24;
	public WidgetText textMeasurement25;
	public WidgetText textMeasurement26;
	public WidgetText textMeasurement27;
	public WidgetText textMeasurement28;
	public WidgetText textMeasurement29;
	public WidgetText textMeasurement30;
	public WidgetText textMeasurement31;
	public WidgetText textMeasurement32;
	public WidgetText textMeasurement33;
	public WidgetText widgetTextC0;
	public WidgetText widgetTextC1;
	public WidgetVersions versions;
	public WidgetCombo widgetControlSourceRequestInitial;
	public WidgetCombo widgetControlSourceRequestActual;
    public WidgetText widgetTextFWD;
    public WidgetText widgetTextRFL;
    public WidgetCalibVariables calibVariables;
    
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
		int valueMin		= 0000;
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
    
    private PlotContainer plot;
    private OscilloscopePanel oscilloscope;
    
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
			encoder0 = (int) (encoder0 & 0x0000FFFF);
			encoder0 = (int) (encoder0 | ((value << 16) & 0xFFFF0000));
			textMeasurement27.setText(Long.toString(encoder0));

			enco1Text = Long.toString(encoder1);
			plot.setEncoder(enco1Text);
			break;
		case 28:
			encoder0 = (int) (encoder0 & 0xFFFF0000);
			// The mask is needed because a value above 32767 was sign-extended at the top and
			// would otherwise set every bit of the high half.
			encoder0 = (int) (encoder0 | (value & 0x0000FFFF));
			textMeasurement27.setText(Long.toString(encoder0));

			enco1Text = Long.toString(encoder1);
			plot.setEncoder(enco1Text);
			break;
		case 29:
			// Same split as encoder 0: index 29 gives the high half and 30 the low half.
			encoder1 = (int) (encoder1 & 0x0000FFFF);
			encoder1 = (int) (encoder1 | ((value << 16) & 0xFFFF0000));
			textMeasurement28.setText(Long.toString(encoder1));
			enco2Text = Long.toString(encoder1);

			plot.setEncoder2(enco2Text);
			break;
		case 30:
			encoder1 = (int) (encoder1 & 0xFFFF0000);
			encoder1 = (int) (encoder1 | (value & 0x0000FFFF));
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
				case 1:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(1));
					break;
				case 2:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(2));
					break;
				case 4:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(3));
					break;
				case 8:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(4));
					break;
				case 16:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(5));
					break;
				case 32:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(6));
					break;
				case 0:
					widgetControlSourceRequestInitial.setValue(widgetControlSourceRequestInitial.getValueAt(0));
					break;
				default:
					break;
			}
			break;
		case 40:
			switch(value){
				case 1:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(1));
					break;
				case 2:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(2));
					break;
				case 4:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(3));
					break;
				case 8:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(4));
					break;
				case 16:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(5));
					break;
				case 32:
					widgetControlSourceRequestActual.setValue(widgetControlSourceRequestActual.getValueAt(6));
					break;
				case 0:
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
}
