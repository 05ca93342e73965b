/*
 * Starts the program after deleting COM1, so no device answers. It then checks the window title,
 * the three tab titles, the Communication alarm and the unknown global and run states.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void startsWithTabsAndAlarmIconsAndNoDevice() throws Exception {
		new java.io.File("COM1").delete();
		Harness.startProgram();
		assertEquals("Matchbox", Harness.frame.getTitle());
		JTabbedPane tabs = Harness.get(Harness.frame, "mCenter");
		assertEquals(3, tabs.getTabCount());
		assertEquals("System", tabs.getTitleAt(0));
		assertEquals("Messages", tabs.getTitleAt(1));
		assertEquals("Version", tabs.getTitleAt(2));
		// no device on COM1: the Communication alarm shows and the readings are unknown
		Harness.waitIcon(Harness.monitor.widgetAlarmCom, "alarm.gif");
		Harness.waitIcon(Harness.monitor.widgetAlarmGlobal, "unknown.gif");
		Harness.waitText(Harness.monitor.widgetStateStopStart, "UNKNOWN");
		// The alarm widget's first child has a width, so the icon is laid out and takes space in
		// the window.
		assertTrue(Harness.monitor.widgetAlarmCom.pane.getComponent(0).getWidth() > 0);
	}
}
