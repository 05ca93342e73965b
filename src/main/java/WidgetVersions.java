/*
 * Shows a read-only text report of software versions and hardware options. updateInfo stores five
 * numbers in static fields shared by all instances, then queues a rebuild of the text. The getters
 * and option flags read those statics, so they return zero until the first updateInfo call. vhdlc
 * packs the options: bit 0 marks water cooling, bit 1 marks AC output sensors, bits 4 to 7 hold
 * the motor control variant and bits 8 to 15 hold the expansion.
 */
import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class WidgetVersions {

	private JTextArea textArea = new JTextArea();

	public JPanel pane;

	private final static int JAVA_VERSION = 2019072400;
	private final static int JAVA_PROTOCOL_VERSION = 20021;

	private static int cpuv;
	private static int cpuc;
	private static int vhdlv;
	private static int niosv;
	private static int vhdlc;

	public int getJavaActualProtocolVersion()
	{
		return JAVA_PROTOCOL_VERSION;
	}
	/**
	 * Returns its argument unchanged.
	 */
	public int featureIntroducedInJavaProtocolVersion(int featureVersion)
	{
		return featureVersion;
	}

	public int getVersionCPU()
	{
		return cpuv;
	}
	public int getCompilationCPU()
	{
		return cpuc;
	}
	public int getVersionVHDL()
	{
		return vhdlv;
	}
	public int getCompilationVHDL()
	{
		return vhdlc;
	}
	public int getVersionNios()
	{
		return niosv;
	}
	public int getVersionJava()
	{
		return JAVA_VERSION;
	}
	public boolean isWaterCooled()
	{
		// Bit 0 of vhdlc marks water cooling.
		if((vhdlc&1) != 0)
			return true;
		else
			return false;
	}
	public boolean isACoutputSensors()
	{
		// Bit 1 of vhdlc marks AC output sensors.
		if((vhdlc&2) != 0)
			return true;
		else
			return false;
	}

	/**
	 * Each number is split into decimal parts a/10000, (a/100)%100 and a%100, with no zero
	 * padding. 20021 prints as 2.0.21 and 20105 as 2.1.5. The Java version is a date with a
	 * build number and gets a fourth part: 2019072400 prints as 2019.7.24.0, as setUnknown shows it.
	 */
	public String getSoftwareVerInfoText(int javaProtocolVersion,int CPUprotocolVersion,int FPGAsoftwareVersion, int SYSPORTsoftwareVersion, int JavaSoftwareVersion)
	{
		String info = "Java protocol version:\t";
		info += (Integer.toString(javaProtocolVersion/10000))+"."+(Integer.toString((javaProtocolVersion/100)%100))+"."+(Integer.toString(javaProtocolVersion%100))+"\n";

		info += "CPU protocol version:\t";
		info += (Integer.toString(CPUprotocolVersion/10000))+"."+(Integer.toString((CPUprotocolVersion/100)%100))+"."+(Integer.toString(CPUprotocolVersion%100))+"\n";

		info += "FPGA:\t\t";
		info += (Integer.toString(FPGAsoftwareVersion/10000))+"."+(Integer.toString((FPGAsoftwareVersion/100)%100))+"."+(Integer.toString(FPGAsoftwareVersion%100))+"\n";

		info += "SYSPORT:\t\t";
		info += Integer.toString(SYSPORTsoftwareVersion/10000)+"."+(Integer.toString((SYSPORTsoftwareVersion/100)%100))+"."+(Integer.toString(SYSPORTsoftwareVersion%100))+"\n";

		info += "JAVA:\t\t";
		info += Integer.toString(JavaSoftwareVersion/1000000)+"."+(Integer.toString((JavaSoftwareVersion/10000)%100))+"."+(Integer.toString((JavaSoftwareVersion/100)%100))+"."+(Integer.toString(JavaSoftwareVersion%100))+"\n";

		return info;
	}

	public String getSoftwareCompilationVerInfoText(int CPUsoftwareVersion,int FPGAsoftwareVersion)
	{
		String info = new String();

		// Hex digits are printed without zero padding. For example, 255 prints as 0xff and -1 as
		// 0xffffffff.
		info += "CPU  compilation:\t0x"+Integer.toHexString(CPUsoftwareVersion)+"\n";
		info += "FPGA compilation:\t0x"+Integer.toHexString(FPGAsoftwareVersion)+"\n";

		return info;
	}

	public void updateInfo(int cpuv,int cpuc,int vhdlv,int niosv,int vhdlc)
	{
		// The assignments go to the shared statics, so a later call from any instance replaces
		// these values for every instance.
		WidgetVersions.cpuv = cpuv;
		WidgetVersions.cpuc = cpuc;
		WidgetVersions.vhdlv = vhdlv;
		WidgetVersions.niosv = niosv;
		WidgetVersions.vhdlc = vhdlc;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textArea.setText("SOFTWARE VERSIONS INFORMATION:\n\n");
				// The CPU protocol line uses cpuv, the FPGA line uses vhdlv and the SYSPORT line
				// uses niosv. The statics are read when the runnable runs, so two quick updates
				// both display the newer values.
				textArea.append(getSoftwareVerInfoText(JAVA_PROTOCOL_VERSION,WidgetVersions.cpuv,WidgetVersions.vhdlv,WidgetVersions.niosv,JAVA_VERSION));
				textArea.append("\n");

				textArea.append("EXPANSION USED: ");
				// For example, vhdlc = 0x0213 gives expansion 2, COMBO. The same value gives motor
				// control 1, CLOSED LOOP CONTROL, and sets both bit 0 and bit 1, so both flags
				// read YES.
				switch((WidgetVersions.vhdlc>>8)&0xFF) {
				case 0:textArea.append("NONE");break;
				case 1:textArea.append("ENCODER");break;
				case 2:textArea.append("COMBO");break;
				case 4:textArea.append("SYNC");break;
				default:textArea.append("UNRECOGNIZED OPTION: "+Integer.toString((WidgetVersions.vhdlc>>8)&0xFF));
				}				
				textArea.append("\n\n");

				textArea.append("MOTOR CONTROL VERSION: ");
				// A variant of 0 is reported as ERROR!, and values above 4 print their number.
				switch((WidgetVersions.vhdlc>>4)&0xF) {
				case 0:textArea.append("ERROR!");break;
				case 1:textArea.append("CLOSED LOOP CONTROL");break;
				case 2:textArea.append("OPEN LOOP CONTROL - 48V");break;
				case 3:textArea.append("OPEN LOOP CONTROL - 24V");break;
				case 4:textArea.append("OPEN LOOP CONTROL - 48V BIG CAP");break;
				default:textArea.append("UNRECOGNIZED OPTION: "+Integer.toString((WidgetVersions.vhdlc>>4)&0xF));
				}				
				textArea.append("\n\n");

				textArea.append("WATER COOLED: ");
				if(isWaterCooled())
					textArea.append("YES\n");
				else
					textArea.append("NO\n");
				
				textArea.append("AC OUTPUT SENSORS: ");
				if(isACoutputSensors())
					textArea.append("YES\n");
				else
					textArea.append("NO\n");

				// Re-enables the area after setUnknown has greyed it out.
				textArea.setEnabled(true);
			}
		});
	}

	public void setUnknown()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// This version text is a literal and is not computed from JAVA_VERSION.
				textArea.setText("JAVA: 2019.7.24.0\n");
				textArea.append("Versions information not available.");
				textArea.setEnabled(false);
			}
		});		
	}

	/**
	 * The area stays empty until updateInfo or setUnknown fills it.
	 */
	public WidgetVersions() 
	{
		textArea.setEditable(false);
		pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.setBorder(MyBorderFactory.getWidgetBorder());
		pane.add("Center",textArea);
	}

}
