/*
 * Checks loading and saving of recipe, calibration, map, trace and vector files through the
 * Service and Developer menu items, after one connection unlocked to the developer level.
 * Harness.choose runs a menu item with a file from the shared temporary directory. recipe() and
 * calibration() read every value the files hold into a list of floats in a fixed order, so list
 * equality before and after a round trip shows the file restored everything.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Recipe, calibration, map, vector and trace files, through the menus. */
class FilesTest {

	static MonitorInterface m;
	static JMenuItem[] service;
	static JMenuItem[] developer;
	/**
	 * Static, so one directory serves every test of the class.
	 */
	@TempDir
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		Harness.connect("1111 2222 3333");
		m = Harness.monitor;
		Harness.unlock("3333");
		Harness.waitFor("the developer menu", 10, () -> Harness.monitor.autoMapModeReq.isVisible());
		service = Harness.get(Harness.frame, "itemsService");
		developer = Harness.get(Harness.frame, "itemsDeveloper");
	}

	static File write(String name, String content) throws Exception {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), content);
		return file;
	}

	/**
	 * Counts occurrences through split with limit -1, which keeps trailing empty pieces: "a x b x"
	 * split on "x" gives three pieces, so the count is 2. part is used as a regex.
	 */
	static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	static List<Float> recipe() throws Exception {
		Harness.edt(() -> { });
		Harness.edt(() -> { });
		WidgetControlVariables c = m.controlVariables;
		// Values come in a fixed order: the scalars first, then 8 per sequencer row, then each
		// variable group at its own count.
		List<Float> values = new ArrayList<Float>(Arrays.asList((float) c.getInput0(), (float) c.getInput1(),
				(float) c.getArcActivationBits(), (float) c.getArcTimeout(), (float) c.getPulseActivationBits(),
				(float) c.getPulseTimeout(), (float) c.getPlasmaOffTimeout()));
		for (int i = 0; i < 16; i++) {
			values.addAll(Arrays.asList((float) c.getInstructionPos0(i), (float) c.getInstructionPos1(i),
					(float) c.getInstruction(i), (float) c.getInstructionParam(i), (float) c.getFilterPhaseIIRcoefValue(i),
					(float) c.getFilterPhaseFIRcoefValue(i), (float) c.getFilterAmplitudeIIRcoefValue(i),
					(float) c.getFilterAmplitudeFIRcoefValue(i)));
		}
		for (int i = 0; i < c.getArcCount(); i++) {
			values.add((float) c.getArcVariable(i));
		}
		for (int i = 0; i < c.getThresholdCount(); i++) {
			values.add((float) c.getThresholdVariable(i));
		}
		for (int i = 0; i < c.getCount(); i++) {
			values.add((float) c.getVariable(i));
		}
		for (int i = 0; i < c.getSyncCount(); i++) {
			values.add((float) c.getSyncVariable(i));
		}
		for (int i = 0; i < c.getRecipeAdditionalParCnt(); i++) {
			values.add((float) c.getRecipeAdditionalPar(i));
		}
		return values;
	}

	static List<Float> calibration() throws Exception {
		Harness.edt(() -> { });
		WidgetCalibVariables c = m.calibVariables;
		List<Float> values = new ArrayList<Float>();
		for (int i = 0; i < c.getCount(); i++) {
			values.add((float) c.getValue(i));
		}
		// All 256 map cells, four values each.
		for (int i = 0; i < 256; i++) {
			values.addAll(Arrays.asList((float) c.getImpedanceRe(i), (float) c.getImpedanceIm(i),
					(float) c.getPosition0(i), (float) c.getPosition1(i)));
		}
		return values;
	}

	@Test
	void recipeFilesRoundTrip() throws Exception {
		JTextField[] vars = Harness.get(m.controlVariables, "fieldControlVar");
		JTextField bias = Harness.find(((WidgetArc) Harness.get(m.controlVariables, "widgetAdditionalPar_00")).pane,
				JTextField.class);
		// Waits for the device's own recipe, bias 100, before taking the snapshot that the file
		// must restore.
		Harness.waitFor("the device recipe", 10, () -> bias.getText().equals("100"));
		List<Float> saved = recipe();
		File file = new File(dir, "a.recipe");
		Harness.choose(service[2], file);
		Harness.waitFor("the recipe file", 10, () -> m.messages.getText().contains("Recipe saved: " + file.getPath()));

		Harness.type(vars[0], "0.6");
		Harness.type(bias, "300");
		Harness.clickAndAwait(m.buttonRecipeSet, "Data set 7 received");
		// Set changes the recipe so the load below has something to undo.
		assertNotEquals(saved, recipe());

		Harness.choose(service[0], file);
		Harness.waitFor("the recipe loaded", 10, () -> m.messages.getText().contains("Recipe loaded: " + file.getPath()));
		assertEquals(saved, recipe());
		Harness.waitFor("the bias threshold in volts", 10, () -> bias.getText().equals("100"));

		Harness.savesAgain(service[1], file);
	}

	@Test
	void calibrationFilesRoundTrip() throws Exception {
		JTextField[] fields = Harness.get(m.calibVariables, "fieldCalibVar");
		// Out: Offset Phase and Out: Offset Amplitude, per unit
		Harness.type(fields[46], "0.25");
		Harness.type(fields[47], "-0.5");
		Harness.clickAndAwait(m.buttonCalibSet, "Data set 4 received");
		// Waits for Set to be enabled again before reading the values back.
		Harness.waitFor("the flash store", 30, () -> m.buttonCalibSet.isEnabled());
		List<Float> saved = calibration();
		File file = new File(dir, "a.calib");
		Harness.choose(developer[2], file);
		Harness.waitFor("the calibration file", 10,
				() -> m.messages.getText().contains("Calibration saved: " + file.getPath()));

		Harness.type(fields[46], "0.1");
		Harness.type(fields[14], "80");
		Harness.clickAndAwait(m.buttonCalibSet, "Data set 4 received");
		Harness.waitFor("the flash store", 30, () -> m.buttonCalibSet.isEnabled());
		assertNotEquals(saved, calibration());

		Harness.choose(developer[0], file);
		Harness.waitFor("the calibration loaded", 10,
				() -> m.messages.getText().contains("Calibration loaded: " + file.getPath()));
		assertEquals(saved, calibration());
		Harness.waitFor("0.2500", 10, () -> fields[46].getText().replace(',', '.').equals("0.2500"));

		Harness.savesAgain(developer[1], file);
	}

	@Test
	void mapsFromAndToCsv() throws Exception {
		JTextField[] mapRe = Harness.get(m.calibVariables, "fieldImpedanceMapRe");
		StringBuilder re = new StringBuilder();
		StringBuilder im = new StringBuilder();
		StringBuilder c0 = new StringBuilder();
		// Cell i holds Re i * 0.5 (one per line), Im -100 + i * 0.5 (16 per line) and C0 i * 100
		// (all on one line). So cell 10 is Re 5.0 and Im -95.0, and cell 5 of C0 is 500.
		for (int i = 0; i < 256; i++) {
			re.append(i * 0.5f).append(",\n");
			im.append(-100 + i * 0.5f).append(i % 16 == 15 ? ",\n" : ",");
			c0.append(i * 100).append(",");
		}
		File reFile = write("re.csv", re.toString());
		Harness.choose(developer[3], reFile);
		Harness.waitFor("Re map loaded", 10, () -> m.messages.getText().contains("Impedance Re map loaded: " + reFile.getPath()));
		assertEquals(5.0f, m.calibVariables.getImpedanceReAbs(10), 0.001f);
		Harness.waitFor("the Calibration tab", 10, () -> mapRe[10].getText().replace(',', '.').equals("5.0000"));

		File imFile = write("im.csv", im.toString());
		Harness.choose(developer[4], imFile);
		Harness.waitFor("Im map loaded", 10, () -> m.messages.getText().contains("Impedance Im map loaded: " + imFile.getPath()));
		// Loading Im logs only its own message; the Re message stays at one.
		assertEquals(1, count(m.messages.getText(), "Impedance Re map loaded"));
		assertEquals(-95.0f, m.calibVariables.getImpedanceImAbs(10), 0.001f);

		// bad files give their own error and change nothing
		String[][] bad = {
			{im.substring(0, im.lastIndexOf("27.5,")), "Not enough values (<256)!"},
			{im + "1,", "Too many values (>256)!"},
			{im.toString().replace("-95.0,", "600,"), "Value min/max error!"},
			{im.toString().replace("-95.0,", "abc,"), "Number format error!"},
		};
		// The last value, 27.5, belongs to cell 255, so cutting at its last occurrence leaves 255
		// values. An extra 1 makes 257. -95.0 appears only in cell 10, where it is replaced by 600
		// or by abc.
		for (String[] b : bad) {
			File file = write("bad.csv", b[0]);
			Harness.choose(developer[4], file);
			assertEquals(b[1], Harness.dialog());
			// Cell 10 still holds -95.0 after each refused file.
			assertEquals(-95.0f, m.calibVariables.getImpedanceImAbs(10), 0.001f);
		}
		assertEquals(1, count(m.messages.getText(), "Impedance Im map loaded"));

		File savedIm = new File(dir, "saved-im.csv");
		Harness.choose(developer[8], savedIm);
		Harness.waitFor("the saved map", 10, savedIm::exists);
		// The saved Im map has one line per cell; the trailing comma is stripped before parsing.
		List<String> lines = Files.readAllLines(savedIm.toPath());
		assertEquals(256, lines.size());
		assertEquals(-95.0f, Float.parseFloat(lines.get(10).replace(",", "")), 0.01f);
		File savedRe = new File(dir, "saved-re.csv");
		Harness.choose(developer[7], savedRe);
		Harness.waitFor("the saved map", 10, savedRe::exists);
		assertEquals(5.0f, Float.parseFloat(Files.readAllLines(savedRe.toPath()).get(10).replace(",", "")), 0.01f);

		File c0File = write("c0.csv", c0.toString());
		Harness.choose(developer[5], c0File);
		Harness.waitFor("C0 map loaded", 10, () -> m.messages.getText().contains("C0 map loaded: " + c0File.getPath()));
		assertEquals(500, m.calibVariables.getPosition0(5));
		int c1 = m.calibVariables.getPosition1(5);
		// replace hits every "500,", including inside "1500," or "2500,", so several cells go out
		// of range; cell 5 of C1 keeps its value.
		Harness.choose(developer[6], write("c1.csv", c0.toString().replace("500,", "40000,")));
		assertEquals("C1: Value min/max error!", Harness.dialog());
		assertEquals(c1, m.calibVariables.getPosition1(5));
	}

	@Test
	void traceAsCsv() throws Exception {
		Harness.click(m.buttonGetTrace);
		Harness.waitFor("the trace", 30, () -> m.traceMessages.getText().startsWith("Trace loaded."));
		// The listing without its Trace loaded. header must equal the CSV file line by line.
		List<String> listed = new ArrayList<String>(Arrays.asList(m.traceMessages.getText().split("\n")));
		listed.remove(0);
		File file = new File(dir, "trace.csv");
		Harness.choose(developer[9], file);
		Harness.waitFor("the trace file", 10, () -> m.messages.getText().contains("Trace saved as CSV: " + file.getPath()));
		assertEquals(listed, Files.readAllLines(file.toPath()));
	}

	@Test
	void autoMapReplaysALoadedVector() throws Exception {
		// loaded before any manual move: the first move of the replay keeps the vector
		File vector = write("vector.csv", "0.2; 0.25;0.5\n0.75;0.125\n");
		Harness.choose(developer[10], vector);
		Harness.waitFor("the vector", 10, () -> m.messages.getText().contains("vector was succesfully downloaded"));
		Harness.edt(() -> m.autoMapModeReq.setSelectedIndex(0));
		Harness.click(m.buttonAutoMap);
		Set<String> seen = new HashSet<String>();
		// Samples both readings 40 times at 100 ms; the replay must pass through the positions of
		// both rows.
		for (int i = 0; i < 40; i++) {
			seen.add(Harness.text(m.textMeasurement0) + "/" + Harness.text(m.textMeasurement1));
			Thread.sleep(100);
		}
		// A second click stops Auto Map.
		Harness.click(m.buttonAutoMap);
		assertTrue(seen.contains("0.250/0.500"), seen.toString());
		assertTrue(seen.contains("0.750/0.125"), seen.toString());
	}
}
