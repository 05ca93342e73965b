/*
 * Checks access levels, recipe and calibration exchange and the trace read-out against one
 * connection opened in start(). The tests run in Order and build on each other: unlocking with
 * 3333 in the first leaves the developer tabs open for the rest, and values set by the recipe test
 * stay on the device. field and waitField compare text with commas turned into dots, and
 * fieldAfter finds a calibration field by the exact text of the label before it. Set and Get
 * presses are paired with the data set message Harness awaits, 7 for the recipe and 4 for the
 * calibration.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Unlock, recipe and calibration on the device, and the trace. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceDataTest {

	static MonitorInterface m;
	static JTabbedPane tabs;

	@BeforeAll
	static void start() throws Exception {
		Harness.connect("1111 2222 3333");
		m = Harness.monitor;
		tabs = Harness.get(Harness.frame, "mCenter");
	}

	/**
	 * Reads on the event thread and turns a decimal comma into a dot, so expected values are
	 * written with dots whatever the locale.
	 */
	static String field(JTextField field) throws Exception {
		final String[] text = new String[1];
		Harness.edt(() -> text[0] = field.getText().replace(',', '.'));
		return text[0];
	}

	static void waitField(JTextField field, String expected) throws Exception {
		Harness.waitFor(expected, 20, () -> field.getText().replace(',', '.').equals(expected));
	}

	/** The field right of a label in a panel of label/field rows. */
	static JTextField fieldAfter(Container pane, String label) {
		for (JLabel l : Harness.all(pane, JLabel.class)) {
			if (l.getText().equals(label)) {
				Container row = l.getParent();
				for (int i = 0; i < row.getComponentCount(); i++) {
					if (row.getComponent(i) == l) {
						return (JTextField) row.getComponent(i + 1);
					}
				}
			}
		}
		return null;
	}

	@Test
	@Order(1)
	void unlockOpensTabsAndMenusByLevel() throws Exception {
		JMenu[] menus = Harness.get(Harness.frame, "menus");
		// A wrong code and an empty one unlock nothing: after a second there are still three tabs
		// and menu 1 is disabled.
		Harness.unlock("9999");
		Harness.unlock("");
		Thread.sleep(1000);
		assertEquals(3, tabs.getTabCount());
		assertFalse(menus[1].isEnabled());

		Harness.unlock("1111");
		Harness.waitFor("the Recipe tab", 10, () -> tabs.indexOfTab("Recipe") >= 0);
		assertTrue(menus[1].isEnabled());
		assertFalse(menus[2].isEnabled());
		assertEquals(3, m.controlVariables.pane.getComponentCount());

		// Level 2222 adds two panes to the recipe variables but not yet the Calibration tab.
		Harness.unlock("2222");
		Harness.waitFor("the arc and filter panes", 10, () -> m.controlVariables.pane.getComponentCount() == 5);
		assertEquals(-1, tabs.indexOfTab("Calibration"));

		Harness.unlock("3333");
		Harness.waitFor("the developer tabs", 10, () -> tabs.indexOfTab("Calibration") >= 0);
		assertTrue(tabs.indexOfTab("Trace") >= 0);
		assertTrue(tabs.indexOfTab("Debug") >= 0);
		assertTrue(menus[2].isEnabled());
		JPanel developerRows = Harness.get(Harness.frame, "measurementPaneDeveloper");
		assertTrue(developerRows.isVisible());
	}

	@Test
	@Order(2)
	void recipeOnTheDevice() throws Exception {
		JTextField[] vars = Harness.get(m.controlVariables, "fieldControlVar");
		JTextField arcTimeout = Harness.get(m.controlVariables, "fieldArcTimeout");
		JTextField bias = Harness.find(((WidgetArc) Harness.get(m.controlVariables, "widgetAdditionalPar_00")).pane,
				JTextField.class);
		JTextField[] instructionParams = Harness.get(m.controlVariables, "instructionParams");
		JTextField[] coefficients = Harness.get(m.controlVariables, "fieldFilterPhaseCoefIIR");
		// the device's recipe, read at connect
		waitField(vars[0], "0.2500");
		waitField(bias, "100");
		waitField(instructionParams[0], "2.0000");

		// Four edits go out in one Set; reading vars[0] back as 0.3000 shows the device kept the
		// value.
		Harness.type(vars[0], "0.3");
		Harness.type(bias, "200");
		Harness.type(arcTimeout, "40");
		Harness.type(coefficients[0], "40000");
		Harness.clickAndAwait(m.buttonRecipeSet, "Data set 7 received");
		waitField(vars[0], "0.3000");
		waitField(arcTimeout, "40");
		// the device measures against the bias threshold it got: 200 V of the 1000 V range
		Harness.waitText(m.textMeasurement34, "199.98");

		// Get reads the device's values back over local edits
		Harness.type(vars[0], "0.9");
		Harness.clickAndAwait(m.buttonRecipeGet, "Data set 7 received");
		waitField(vars[0], "0.3000");
		waitField(arcTimeout, "40");
		waitField(coefficients[0], "40000");

		// a value out of range is refused and the previous one kept, a scale below 0 too
		JTextField scaleIn = Harness.find(((WidgetArc) Harness.get(m.controlVariables, "widgetAdditionalPar_05")).pane,
				JTextField.class);
		Harness.type(vars[0], "2");
		Harness.type(scaleIn, "-0.5");
		// The count is taken before the click, so the wait below needs a data set 7 message newer
		// than this Set.
		int sets = Harness.debugCount("Data set 7 received");
		Harness.click(m.buttonRecipeSet);
		// Each refused value opens its own dialog: variable 0 first, then additional variable 5.
		assertEquals("Variable 0 error.\nPrevious value used.", Harness.dialog());
		assertEquals("Additional variable 5 error.\nPrevious value used.", Harness.dialog());
		waitField(vars[0], "0.3000");
		// The scale falls back to 0.000, its value before the edit.
		waitField(scaleIn, "0.000");
		Harness.waitFor("the Set done", 60, () -> Harness.debugCount("Data set 7 received") > sets);

		// with RF on the sequencer rows are not re-read: the values read from the device go out
		Harness.click(m.buttonDevStart);
		Harness.waitText(m.widgetStateStopStart, "RUNNING");
		Harness.clickAndAwait(m.buttonRecipeSet, "Data set 7 received");
		Harness.click(m.buttonDevStop);
		Harness.waitText(m.widgetStateStopStart, "STOPPED");
		waitField(instructionParams[0], "2.0000");

		// flash slot 3 stores the edited recipe, even while the event thread is busy after the
		// press; loading it back makes it active
		Harness.edt(() -> m.choiceRecipeFlash.setSelectedIndex(2));
		Harness.type(vars[0], "0.35");
		Harness.edt(() -> {
			m.buttonRecipeFlashStore.doClick();
			LockSupport.parkNanos(500000000L);
		});
		// The flash state must pass through BUSY and then NOT BUSY.
		Harness.waitText(m.widgetStateSitaraFlash, "BUSY");
		Harness.waitText(m.widgetStateSitaraFlash, "NOT BUSY");
		Harness.waitFor("flash store done", 30, () -> m.buttonRecipeFlashLoad.isEnabled());
		// Setting 0.6 makes the active recipe differ from slot 3, so reading 0.3500 after the load
		// shows that the value came from flash.
		Harness.type(vars[0], "0.6");
		Harness.clickAndAwait(m.buttonRecipeSet, "Data set 7 received");
		waitField(vars[0], "0.6000");
		Harness.click(m.buttonRecipeFlashLoad);
		Harness.waitText(m.widgetActiveRecipe, "3");
		Harness.clickAndAwait(m.buttonRecipeGet, "Data set 7 received");
		waitField(vars[0], "0.3500");

		// power-up recipe
		Harness.edt(() -> m.choiceRecipePowerUp.setSelectedIndex(3));
		Harness.click(m.buttonRecipePowerUp);
		Harness.waitText(m.widgetTextRecipePowerUp, "3");
		Harness.type(vars[0], "0.7");
		Harness.clickAndAwait(m.buttonRecipeSet, "Data set 7 received");
		Harness.click(m.buttonLoadPowerUpRecipe);
		// After Load Power-Up, a Get reads 0.3500 again even though 0.7 was set.
		Thread.sleep(500);
		Harness.clickAndAwait(m.buttonRecipeGet, "Data set 7 received");
		waitField(vars[0], "0.3500");
	}

	@Test
	@Order(3)
	void calibrationOnTheDevice() throws Exception {
		Container variables = Harness.get(m.calibVariables, "variablesPane");
		JTextField ki = fieldAfter(variables, " PLL Ki Constant ");
		JTextField minC0 = fieldAfter(variables, " C0 Min [pF] ");
		JTextField[] mapRe = Harness.get(m.calibVariables, "fieldImpedanceMapRe");
		waitField(ki, "0.0010000");
		waitField(minC0, "50");

		Harness.type(ki, "0.002");
		Harness.type(minC0, "100");
		Harness.type(mapRe[0], "100");
		Harness.clickAndAwait(m.buttonCalibSet, "Data set 4 received");
		waitField(ki, "0.0020000");
		waitField(minC0, "100");
		// the device's readings use the map it got: both capacitors sit at 0, map cell 0
		Harness.waitText(m.textMeasurement2, "100.00");
		Harness.waitText(m.widgetTextC0, "100.00");
		Harness.waitFor("the flash store", 30, () -> m.buttonCalibGet.isEnabled());

		Harness.type(minC0, "75");
		// Get overwrites the local 75 with the device's 100.
		Harness.clickAndAwait(m.buttonCalibGet, "Data set 4 received");
		waitField(minC0, "100");

		// work time counters count seconds; Reset time 1 resets counter 1 only
		Harness.waitUntil("counters past 2 s", 20, () -> Integer.parseInt(Harness.text(m.widgetTextWorkTime1)) >= 2);
		Harness.click(m.buttonWorkTimeReset1);
		Harness.waitUntil("counter 1 reset", 20, () -> Integer.parseInt(Harness.text(m.widgetTextWorkTime1)) < 2);
		// Counters 0 and 2 keep counting past 2 s.
		assertTrue(Integer.parseInt(Harness.text(m.widgetTextWorkTime0)) >= 2);
		assertTrue(Integer.parseInt(Harness.text(m.widgetTextWorkTime2)) >= 2);
	}

	@Test
	@Order(4)
	void getTrace() throws Exception {
		Harness.click(m.buttonGetTrace);
		Harness.waitFor("the trace", 30, () -> m.traceMessages.getText().startsWith("Trace loaded."));
		String[] lines = m.traceMessages.getText().split("\n");
		// one line per record: the command received and its time; the unlocks sent U (85)
		assertTrue(lines.length > 10);
		assertTrue(m.traceMessages.getText().contains("\n85, "));
		// The first line is the Trace loaded. header: 11 lines give 10 records and a progress
		// maximum of 3 * 10 - 1 = 29.
		int records = lines.length - 1;
		assertEquals(3 * records - 1, m.traceProgress.getMaximum());
	}
}
