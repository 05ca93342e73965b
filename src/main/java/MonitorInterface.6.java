import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class MonitorInterface {


	
	public WidgetManual widgetManualPosC0,widgetManualPosC1;
	
	public WidgetCalibVariables calibVariables;
	public WidgetControlVariables controlVariables;
		
	private volatile int manualPos0 = 0;
	private volatile int manualPos1 = 0;

	public static float AUTO_TIMEOUT = 0.1f;
	public static float AUTO_STEP = 3276f;
	
	private float FLASH_DATA_TIMEOUT = 10.f;

	private volatile boolean autoMap = false;
	private volatile float autoTimeout = 0.f;

	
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
			// for channel 0 and channel 1. A new array holds zeros, so this branch runs until
			// entries 0 and 1 are both -1. It also overwrites the static AUTO_TIMEOUT and
			// AUTO_STEP that sweep mode uses.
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

	private volatile char runUpDown = 0;
	float[] f_map_imp = new float[3000];
			
	int counter_f = 0;
	

	//Test Interface...
	private int usedInterface;
	private boolean interfaceError = true;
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
				// 0x01 is jssc's RXCHAR mask, so only receive events reach the listener.
				serialPort.setEventsMask(0x01);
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
	
	
	
	SerialPort serialPort = null;
	private int BUFFER_SIZE = 4096;
	private int inputHead = 0;
	private char[] inputBuffer = new char[BUFFER_SIZE];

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
							inputBuffer[inputHead++] = (char) buffer[i];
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
	private float flashDataTimeout = 0;
	
}
