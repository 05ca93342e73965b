import jssc.SerialPort;
import jssc.SerialPortException;

/**
 * Monitor interface - library for serial communication with the device
 */
public class MonitorInterface {
	//--- definitions & variables -----------------------------------------------------------
	 public WidgetVersions versions;
	 public WidgetCalibVariables calibVariables;
	 public WidgetControlVariables controlVariables;
	 /**
	  * This starts true, so sends report failure until something else clears it.
	  */
	 private boolean interfaceError = true;

	 private int outChecksum = 0;

     SerialPort serialPort = null;
     private int outPtr = 0;
     private char outputBuffer[] = new char[BUFFER_SIZE];

     /**
      * Holds the words received for one data set. Its layout is chosen by the same selector used
      * in copyReceivedDataSet.
      */
     private int dataset[] = new int[256];
     /**
      * Holds the words last prepared for sending, in the same layouts as the received data sets.
      */
     private int dataSetSent[] = new int[256];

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
         int zero = 0;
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
                     controlVariables.setFilterPhaseIIRcoefValue(i, dataset[i]);
                 }
                 for(i=0; i<16; i++){
                     controlVariables.setFilterPhaseFIRcoefValue(i, dataset[i+16]);
                 }
                 for(i=0; i<16; i++){
                     controlVariables.setFilterAmplitudeIIRcoefValue(i, dataset[i+32]);
                 }
                 for(i=0; i<16; i++){
                     controlVariables.setFilterAmplitudeFIRcoefValue(i, dataset[i+48]);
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
            		 // Each 32-bit parameter takes two 16-bit words.
            		 len += controlVariables.getRecipeAdditionalParCnt()+controlVariables.getINT32ParCnt()*2;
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

     }
