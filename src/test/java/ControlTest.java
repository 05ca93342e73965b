/*
 * Exercises device control through the monitor window against a device started once in start()
 * with the unlock codes used below and latched alarm flags. The tests run in their Order sequence
 * and share that session, so each starts from the state the previous one leaves: capacitor
 * positions, RF off, and alarms latched until autotuneAndClearAlarms. setPositions moves the
 * capacitor sliders directly, enter types into a manual field and sends Enter, and stopAutoMap
 * toggles Auto Map off. Most checks poll a widget through Harness until its text or icon matches
 * or a timeout in seconds passes.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Device control over the serial link, against the stand-in with a cover and a temperature alarm latched. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ControlTest {

	static MonitorInterface m;

	@BeforeAll
	static void start() throws Exception {
		Harness.connect("1111 2222 3333 alarms=0x4000 sitara=0x2000");
		m = Harness.monitor;
	}

	static void setPositions(int pos0, int pos1) throws Exception {
		m.widgetManualPosC0.setValue(pos0);
		m.widgetManualPosC1.setValue(pos1);
	}

	/**
	 * Sets the text and sends a KEY_RELEASED event for Enter within one event-thread task, so no
	 * other event runs between them.
	 */
	static void enter(WidgetManual widget, String typed) throws Exception {
		JTextField field = Harness.get(widget, "fieldManualPos");
		Harness.edt(() -> {
			field.setText(typed);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_ENTER, '\n'));
		});
	}

	/** Stops Auto Map and lets a step already under way reach the sliders. */
	static void stopAutoMap() throws Exception {
		Harness.click(m.buttonAutoMap);
		Thread.sleep(500);
	}

	@Test
	@Order(0)
	void automaticPositionModes() throws Exception {
		Harness.unlock("1111");
		Harness.waitFor("the mode combo", 10, m.autoMapModeReq::isVisible);
		// before any manual move no vector is loaded, so Auto Map sweeps capacitor 1 at once
		Harness.edt(() -> m.autoMapModeReq.setSelectedIndex(0));
		Harness.click(m.buttonAutoMap);
		// Any value of 3276 or more on capacitor 1 counts as the first sweep step.
		Harness.waitFor("a sweep step", 10, () -> m.widgetManualPosC1.getValue() >= 3276);
		stopAutoMap();
		// Puts both capacitors at a known point before the random and scenario modes; 16384 reads
		// 0.500.
		setPositions(16384, 16384);
		Harness.waitText(m.textMeasurement1, "0.500");
		Harness.edt(() -> m.autoMapModeReq.setSelectedIndex(1));
		Harness.click(m.buttonAutoMap);
		Harness.waitUntil("a random move", 10, () -> !Harness.text(m.textMeasurement1).equals("0.500"));
		Harness.edt(() -> m.autoMapModeReq.setSelectedIndex(2));
		Set<String> seen = new HashSet<String>();
		// Samples the reading 40 times at 100 ms, about 4 s, and keeps each distinct text.
		for (int i = 0; i < 40; i++) {
			seen.add(Harness.text(m.textMeasurement1));
			Thread.sleep(100);
		}
		stopAutoMap();
		// Scenario 02 rides capacitor 1 around 6143 steps
		assertTrue(seen.contains("0.187"), seen.toString());
		// More than one distinct text shows that the scenario keeps moving capacitor 1.
		assertTrue(seen.size() > 1);
		// back to both capacitors at 0 for the tests that follow
		Harness.click(m.buttonParc);
	}

	@Test
	@Order(1)
	void versionTabShowsTheDeviceVersions() throws Exception {
		JTextArea text = Harness.find(m.versions.pane, JTextArea.class);
		// read on the event thread in one piece: each reply rewrites the text in several calls
		String[] lines = { "CPU protocol version:\t2.0.21", "FPGA:\t\t1.2.3", "EXPANSION USED: COMBO",
				"MOTOR CONTROL VERSION: CLOSED LOOP CONTROL", "WATER COOLED: YES", "AC OUTPUT SENSORS: YES",
				"JAVA:\t\t2019.7.24.0" };
		Harness.waitFor("the seven version lines", 10, () -> {
			String shown = text.getText();
			return Arrays.stream(lines).allMatch(shown::contains);
		});
	}

	@Test
	@Order(2)
	void statusAndAlarmsFollowTheStatusWords() throws Exception {
		Harness.waitText(m.widgetStateStopStart, "STOPPED");
		Harness.waitText(m.widgetStateManualAuto, "MANUAL");
		Harness.waitText(m.widgetStateFreeze, "NO");
		Harness.waitText(m.widgetStatePlasma, "OFF");
		Harness.waitText(m.widgetActivePort, "USB");
		Harness.waitText(m.widgetActiveRecipe, "SYS-A");
		Harness.waitIcon(m.widgetAlarmCover, "alarm.gif");
		Harness.waitIcon(m.widgetAlarmTemp, "alarm.gif");
		Harness.waitIcon(m.widgetAlarmGlobal, "alarm.gif");
		Harness.waitIcon(m.widgetAlarmReady, "noAlarm.gif");
		Harness.waitIcon(m.widgetAlarmWater, "noAlarm.gif");
		Harness.waitIcon(m.widgetAlarmCurrent, "noAlarm.gif");
		// both capacitors sit at 0, a hard limit
		Harness.waitIcon(m.widgetAlarmLimitC0, "warning.gif");
		Harness.waitIcon(m.widgetAlarmLimitC1, "warning.gif");
		// Moving both capacitors off 0 must clear both limit warnings.
		setPositions(16384, 8192);
		Harness.waitIcon(m.widgetAlarmLimitC0, "noAlarm.gif");
		Harness.waitIcon(m.widgetAlarmLimitC1, "noAlarm.gif");
	}

	@Test
	@Order(3)
	void measurementsAreScaledByTheCalibration() throws Exception {
		setPositions(16384, 16384);
		Harness.waitText(m.textMeasurement0, "0.500");
		Harness.waitText(m.textMeasurement24, "16384");
		// C0 50..1000 pF, half way
		Harness.waitText(m.widgetTextC0, "525.00");
		Harness.waitText(m.widgetTextC1, "260.00");
		// impedance map cell 8/8 of the device's calibration, Re range 200 Ohm, Im range 500 Ohm
		Harness.waitText(m.textMeasurement2, "55.66");
		Harness.waitText(m.textMeasurement3, "2.67");
		// water temperature (0.35 - offset 0.1) x gain 100, motor voltage (0.45 - 0.05) x 60
		Harness.waitText(m.textMeasurement29, "25.00");
		Harness.waitText(m.textMeasurement30, "24.00");
		Harness.waitText(m.textMeasurement31, "40.00");
		Harness.waitText(m.textMeasurement27, "65536");
		// RF readings are zero while stopped
		Harness.waitText(m.textMeasurement19, "0.00");
		Harness.waitText(m.widgetTextFWD, "0.00");

		// the PFM errors are scaled by the In offsets of the calibration; the device reports the
		// reflection's Im and Re, and its magnitude as In - Phase
		Harness.unlock("3333");
		Container calibration = Harness.get(m.calibVariables, "variablesPane");
		Harness.type(DeviceDataTest.fieldAfter(calibration, " In: Offset Phase [p.u.] "), "0.5");
		Harness.type(DeviceDataTest.fieldAfter(calibration, " In: Offset Amplitude [p.u.] "), "0.25");
		Harness.clickAndAwait(m.buttonCalibSet, "Data set 4 received");
		Harness.click(m.buttonDevStart);
		// Dividing measurement 4 by 0.5 and measurement 5 by 0.25 undoes the offsets typed above.
		// The length of that vector must match measurement 15 within 0.002; for example, 0.1 and
		// 0.05 give hypot(0.2, 0.2) = 0.283. A reflection of 0.01 or less is not accepted.
		Harness.waitUntil("the PFM errors", 20, () -> {
			float reflection = Float.parseFloat(Harness.text(m.textMeasurement15));
			return reflection > 0.01f && Math.abs(Math.hypot(m.textMeasurement4.getFloat() / 0.5,
					m.textMeasurement5.getFloat() / 0.25) - reflection) < 0.002;
		});
		// Stops RF again so the next test starts from STOPPED.
		Harness.click(m.buttonDevStop);
		Harness.waitText(m.widgetStateStopStart, "STOPPED");
	}

	@Test
	@Order(4)
	void startFreezeAndStopRf() throws Exception {
		Harness.click(m.buttonDevStart);
		Harness.waitText(m.widgetStateStopStart, "RUNNING");
		Harness.waitText(m.widgetStatePlasma, "BURNING");
		// Start and Stop are enabled opposite to each other while running.
		Harness.waitFor("Stop enabled", 10, () -> m.buttonDevStop.isEnabled() && !m.buttonDevStart.isEnabled());
		// forward power: 0.5 of the 3 kW range
		Harness.waitText(m.widgetTextFWD, "1.50");
		Harness.click(m.buttonDevFreeze);
		Harness.waitText(m.widgetStateFreeze, "YES");
		// Stop also ends freeze; afterwards Start is enabled and Freeze is not.
		Harness.click(m.buttonDevStop);
		Harness.waitText(m.widgetStateStopStart, "STOPPED");
		Harness.waitText(m.widgetStateFreeze, "NO");
		Harness.waitFor("Start enabled", 10, () -> m.buttonDevStart.isEnabled() && !m.buttonDevFreeze.isEnabled());
		Harness.waitText(m.widgetTextFWD, "0.00");
	}

	@Test
	@Order(5)
	void manualAndAutoMode() throws Exception {
		Harness.click(m.widgetModeManualAuto.rbModeAuto);
		Harness.waitText(m.widgetStateManualAuto, "AUTO");
		Harness.click(m.widgetModeManualAuto.rbModeManual);
		Harness.waitText(m.widgetStateManualAuto, "MANUAL");
	}

	@Test
	@Order(6)
	void manualCapacitorPositions() throws Exception {
		// The field takes a comma as decimal mark; 0,75 ends up as slider value 24575, which reads
		// as 0.750.
		enter(m.widgetManualPosC0, "0,75");
		Harness.waitText(m.textMeasurement0, "0.750");
		enter(m.widgetManualPosC1, "0.25");
		Harness.waitText(m.textMeasurement1, "0.250");
		// Text that is not a number changes nothing: after half a second the slider and the
		// reading keep their previous values.
		enter(m.widgetManualPosC0, "abc");
		Thread.sleep(500);
		assertEquals(24575, m.widgetManualPosC0.getValue());
		Harness.waitText(m.textMeasurement0, "0.750");
		// Parc sends both capacitors to 0, which raises the hard-limit warning again.
		Harness.click(m.buttonParc);
		Harness.waitText(m.textMeasurement0, "0.000");
		Harness.waitText(m.textMeasurement1, "0.000");
		Harness.waitIcon(m.widgetAlarmLimitC0, "warning.gif");
	}

	@Test
	@Order(7)
	void autotuneAndClearAlarms() throws Exception {
		Harness.click(m.buttonManualAutotune);
		// Waits for AUTOTUNE and then MANUAL, in that order, so the autotune has both run and
		// ended.
		Harness.waitText(m.widgetStateManualAuto, "AUTOTUNE");
		Harness.waitText(m.widgetStateManualAuto, "MANUAL");
		// the device moved to the map cell closest to 50 Ohm
		assertFalse(Harness.text(m.textMeasurement0).equals("0.000"));
		// Clearing drops the cover, temperature and global alarms latched since connect.
		Harness.click(m.buttonClearAlarms);
		Harness.waitIcon(m.widgetAlarmCover, "noAlarm.gif");
		Harness.waitIcon(m.widgetAlarmTemp, "noAlarm.gif");
		Harness.waitIcon(m.widgetAlarmGlobal, "noAlarm.gif");
	}

	@Test
	@Order(9)
	void controlSourceRequests() throws Exception {
		JComboBox<?> initial = Harness.find(m.widgetControlSourceRequestInitial.pane, JComboBox.class);
		JComboBox<?> actual = Harness.find(m.widgetControlSourceRequestActual.pane, JComboBox.class);
		Harness.edt(() -> initial.setSelectedItem("RS485"));
		Harness.edt(() -> actual.setSelectedItem("ANALOG"));
		// the device's masks come back with every measurement frame and keep the choice
		Thread.sleep(1000);
		Harness.waitFor("RS485", 10, () -> "RS485".equals(initial.getSelectedItem()));
		Harness.waitFor("ANALOG", 10, () -> "ANALOG".equals(actual.getSelectedItem()));
		Harness.edt(() -> initial.setSelectedItem("NONE"));
		// Gives the device a second to echo NONE back before the check.
		Thread.sleep(1000);
		Harness.waitFor("NONE", 10, () -> "NONE".equals(initial.getSelectedItem()));
	}

	@Test
	@Order(10)
	void deviceTimeFollowsRealTimeWhenAnAnswerComesLate() throws Exception {
		// Finds the first descendant of the device process whose command ends in java; that
		// process is then paused and resumed.
		long pid = Harness.device.descendants().filter(p -> p.info().command().orElse("").endsWith("java"))
				.findFirst().get().pid();
		float before = m.getTime();
		long start = System.currentTimeMillis();
		// Five rounds of 200 ms paused and 300 ms running take about 2.5 s; device time must
		// advance by the wall-clock time within 1 s.
		for (int i = 0; i < 5; i++) {
			// the device answers about 200 ms late: a time delta with its low byte above 0x7F
			new ProcessBuilder("kill", "-STOP", "" + pid).start().waitFor();
			Thread.sleep(200);
			new ProcessBuilder("kill", "-CONT", "" + pid).start().waitFor();
			Thread.sleep(300);
		}
		float elapsed = (System.currentTimeMillis() - start) / 1000.0f;
		assertEquals(elapsed, m.getTime() - before, 1.0f);
	}

	@Test
	@Order(11)
	void debugTabShowsProtocolEvents() throws Exception {
		// The developer level makes the Debug tab appear.
		Harness.unlock("3333");
		JTabbedPane tabs = Harness.get(Harness.frame, "mCenter");
		Harness.waitFor("the Debug tab", 10, () -> tabs.indexOfTab("Debug") >= 0);
		// Reads the log once; all three lines come from earlier in the session: the protocol
		// check, a data set 5 reply and a status report.
		String debug = m.debugMessages.getText();
		assertTrue(debug.contains("Recognized protocol version."));
		assertTrue(debug.contains("Data set 5 received"));
		assertTrue(debug.contains("Sitara state: 2000  System state: c000"));
	}
}
