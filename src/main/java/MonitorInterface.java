import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MonitorInterface
{
       	
    public WidgetVersions 		versions 	= null;						// reference to the software version class
    public WidgetCalibVariables 	calibVariables = null;						// reference to interface calibration variables class
    public WidgetControlVariables	controlVariables = null;						// reference to interface control variables class
    public WidgetCombo widgetControlSourceRequestInitial = null;
     
    float[] f_map_imp = new float[3000];
        
    private volatile int traceLength = 0;
    /**
     * 0x1000000 ints is 16,777,216 entries, about 64 MiB, held for the lifetime of the object.
     */
    private volatile int[] trace = new int[0x1000000];		//memory reserved for trace data
    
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
 		for(int i=0; i<traceLength-3; i=i+3)
  		{
 			// Each trace record is three ints. The first is written as is. The next two form one
 			// value as (high << 16) + low, widened to long first so a high word of 0x8000 or more
 			// cannot overflow int. For example, 2 and 5 give 2 * 65536 + 5 = 131077.
 			outputStreamCSV.write( ((int) trace[i]) + ", " + (( ((long)trace[i+1]) << 16 ) + trace[i+2] ) + ";\n");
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
  		int recipeVersionCPU, recipeCompilationCPU, recipeVersionVHDL, recipeCompilationVHDL, recipeVersionnios, recipeVersionJava;
  		
  		// The version header is only shown to the user; it is not compared with the current
  		// versions.
  		recipeVersionCPU = inputStream.readInt();
  		recipeCompilationCPU = inputStream.readInt();
  		recipeVersionVHDL = inputStream.readInt();
  		recipeCompilationVHDL = inputStream.readInt();
  		recipeVersionnios = inputStream.readInt();
  		recipeVersionJava = inputStream.readInt();
  		
        msg("\nREAD RECIPE FILE INFO:\n");
  		msg(this.versions.getSoftwareVerInfoText(0, recipeVersionCPU , recipeVersionVHDL, recipeVersionnios, recipeVersionJava));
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
 			this.controlVariables.setRecipeAdditionalPar(0, inputStream.readInt());	//bias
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
    	int x = 3;
	}
    
    msg("\nRead vec:\n");
  	}
  	
  	public void readCalibFromStream(ObjectInputStream inputStream) throws IOException 
  	{
  		int i;
  		int recipeVersionCPU, recipeCompilationCPU, recipeVersionVHDL, recipeCompilationVHDL, recipeVersionnios, recipeVersionJava;
  		
  		recipeVersionCPU = inputStream.readInt();
  		recipeCompilationCPU = inputStream.readInt();
  		recipeVersionVHDL = inputStream.readInt();
  		recipeCompilationVHDL = inputStream.readInt();
  		recipeVersionnios = inputStream.readInt();
  		recipeVersionJava = inputStream.readInt();
  		
        msg("\nREAD CALIB FILE INFO:\n");
  		msg(this.versions.getSoftwareVerInfoText(0, recipeVersionCPU , recipeVersionVHDL, recipeVersionnios, recipeVersionJava));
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
  	
}
