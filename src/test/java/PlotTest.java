import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Live plot, Smith chart, oscilloscope, messages and plot files. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlotTest {

	static MonitorInterface m;
	static PlotContainer plot;
	/**
	 * One temporary directory for the whole class, which JUnit deletes after the last test; both
	 * file tests write into it.
	 */
	@TempDir
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		Harness.connect("1111 2222 3333");
		m = Harness.monitor;
		plot = Harness.get(Harness.frame, "plot");
		// These positions come back later as var2 and var3 of the plot samples (16384 and 8192 in
		// livePlot), and they pick calibration map cell 8/4.
		m.widgetManualPosC0.setValue(16384);
		m.widgetManualPosC1.setValue(8192);
		// Waiting for this reading makes sure the positions have taken effect before any test
		// samples.
		Harness.waitText(m.textMeasurement1, "0.250");
	}

	/**
	 * The image takes the component's current size, so the component must already be laid out,
	 * because a zero width or height makes the BufferedImage constructor throw; painting runs on
	 * the event thread.
	 */
	static BufferedImage paint(JComponent c) throws Exception {
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Harness.edt(() -> {
			Graphics2D g = image.createGraphics();
			c.paint(g);
			g.dispose();
		});
		return image;
	}

	/**
	 * A TYPE_INT_RGB pixel reads back with full alpha, as does an opaque Color, so this counts
	 * exact colour matches only; blended edge pixels in nearby shades are not counted.
	 */
	static int pixels(BufferedImage image, Color color) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) == color.getRGB()) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * The event goes straight to the component's listeners at mid-height with no modifiers and a
	 * click count of 1, so the test needs no real pointer.
	 */
	static void mouse(JComponent c, int id, int button, int x) throws Exception {
		Harness.edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, c.getHeight() / 2, 1,
				false, button)));
	}

	/**
	 * Harness.click first waits for the button to be enabled, so the sleep only starts once
	 * recording is confirmed.
	 */
	static void record(int milliseconds) throws Exception {
		Harness.click(plot.buttonStartStopPlot);
		Harness.waitFor("recording", 10, plot::isRunning);
		Thread.sleep(milliseconds);
		Harness.click(plot.buttonStartStopPlot);
		Harness.waitFor("stopped", 10, () -> !plot.isRunning());
	}

	@Test
	@Order(1)
	void livePlot() throws Exception {
		// the choices go to the device, which then samples the impedance map Im and Re
		Harness.edt(() -> plot.choicePlot0.setSelectedIndex(2));
		Harness.edt(() -> plot.choicePlot1.setSelectedIndex(2));
		// Gives the two selections time to take effect before recording starts.
		Thread.sleep(500);
		Harness.click(plot.buttonStartStopPlot);
		Harness.waitFor("samples", 10, () -> plot.collected > 20);
		// While recording, the plot choice is disabled and the label counts the free buffer slots.
		Harness.waitFor("the free buffer", 10, () -> !plot.choicePlot0.isEnabled()
				&& plot.plotProbesLabel.getText().matches("Free buffer:  \t  \\d+ probes"));
		Harness.click(plot.buttonStartStopPlot);
		Harness.waitFor("stopped", 10, () -> !plot.isRunning() && plot.choicePlot0.isEnabled());
		// Assumes head has not wrapped to 0, which holds for a short recording after a clear.
		int newest = plot.head - 1;
		// cell 8/4 of the calibration maps: Im -104 Ohm of 500, Re 54.33 Ohm of 200
		assertEquals(Math.round(-104.0 / 500 * 32767), plot.var0Buf[newest] >> 16);
		// Samples are stored in the upper 16 bits, so >> 16 gives back the signed word:
		// -104/500*32767 rounds to -6816 and 54.333/200*32767 rounds to 8902.
		assertEquals(Math.round(54.333 / 200 * 32767), plot.var1Buf[newest] >> 16);
		assertEquals(16384, plot.var2Buf[newest] >> 16);
		assertEquals(8192, plot.var3Buf[newest] >> 16);
		// samples 50 ms or more apart in device time
		assertTrue(plot.timeBuf[newest] - plot.timeBuf[newest - 10] > 0.4f);

		PlotPanel panel = Harness.get(Harness.frame, "plot0");
		int width = panel.getWidth();
		Harness.edt(() -> plot.plotTimeZoomSlider.setValue(10));
		assertEquals(10.0f, plot.getZoomTimeRange());
		assertEquals("Time range:     10.0 s", plot.plotTimeZoomLabel.getText());
		paint(panel);
		assertEquals("Window end time:     " + plot.timeBuf[newest] + " s", plot.plotTimeLabel.getText());
		// A right press doubles the time range, from 10 s to 20 s.
		mouse(panel, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 10);
		assertEquals(20.0f, plot.getZoomTimeRange());
		paint(panel);
		// Dragging from a quarter to three quarters of the width selects half of the 20 s range,
		// so about 10 s; the 0.2 s tolerance covers pixel rounding.
		mouse(panel, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, width / 4);
		mouse(panel, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, width * 3 / 4);
		assertEquals(10.0f, plot.getZoomTimeRange(), 0.2f);

		// the time slider moves the window end back through the history
		Harness.edt(() -> plot.plotTimeSlider.setValue(500));
		// With the slider at 500 the end moves back (collected - 2) / 2 samples, for example 14
		// when 30 samples were collected.
		int back = (plot.collected - 2) / 2;
		assertEquals(back, plot.getDrawEndDisplacement());
		paint(panel);
		assertEquals("Window end time:     " + plot.timeBuf[newest - back] + " s", plot.plotTimeLabel.getText());
		// at the left end the window ends at the oldest sample that is still drawn
		Harness.edt(() -> plot.plotTimeSlider.setValue(0));
		paint(panel);
		// The slider at 0 puts the end collected - 2 samples before the newest one.
		int oldest = newest - (plot.collected - 2);
		assertEquals("Window end time:     " + plot.timeBuf[oldest] + " s", plot.plotTimeLabel.getText());

		Harness.click(plot.buttonClearPlot);
		// Clearing also resets the displacement, so the next test starts with an empty buffer and
		// a window at the newest sample.
		Harness.waitFor("cleared", 10, () -> plot.collected == 0 && plot.getDrawEndDisplacement() == 0);
	}

	@Test
	@Order(2)
	void stopsWhenTheBufferIsFull() throws Exception {
		Harness.edt(() -> plot.stopOnBufFull.setSelected(true));
		Harness.click(plot.buttonStartStopPlot);
		Harness.waitFor("recording", 10, () -> plot.collected > 0);
		// The lock keeps this write from racing the recording's own update of collected; the write
		// leaves 1003 free slots.
		synchronized (plot.runningSemaphore) {
			plot.collected = plot.getSize() - 1003;
		}
		Harness.waitFor("the stop", 10, () -> !plot.isRunning());
		// Recording stops exactly when collected reaches getSize() - 1000, which is three samples
		// later, and the label then reports 0 free probes.
		assertEquals(plot.getSize() - 1000, plot.collected);
		Harness.waitFor("a full buffer", 10, () -> plot.plotProbesLabel.getText().equals("Free buffer:  \t  0 probes")
				&& plot.choicePlot0.isEnabled());
		// Turned off again so that later recordings run their full time.
		Harness.edt(() -> plot.stopOnBufFull.setSelected(false));
		Harness.click(plot.buttonClearPlot);
		Harness.waitFor("cleared", 10, () -> plot.collected == 0);
	}

	@Test
	@Order(3)
	void smithChartShowsTheImpedances() throws Exception {
		record(1500);
		SmithPanel smith = Harness.get(Harness.frame, "smith");
		BufferedImage both = paint(smith);
		// Both impedance traces are drawn: yellow for one and green for the other.
		assertTrue(pixels(both, Color.YELLOW) > 20);
		assertTrue(pixels(both, Color.GREEN) > 20);
		// Unchecking the matchbox impedance removes every yellow pixel and leaves the green ones.
		Harness.click(smith.checkboxShowMBoxImpedance);
		Harness.waitFor("unchecked", 10, () -> !smith.checkboxShowMBoxImpedance.isSelected());
		BufferedImage input = paint(smith);
		assertEquals(0, pixels(input, Color.YELLOW));
		assertTrue(pixels(input, Color.GREEN) > 20);
		Harness.click(smith.checkboxShowInputImpedance);
		Harness.waitFor("unchecked", 10, () -> !smith.checkboxShowInputImpedance.isSelected());
		assertEquals(0, pixels(paint(smith), Color.GREEN));
	}

	@Test
	@Order(4)
	void oscilloscopeShowsTheNewestPhases() throws Exception {
		OscilloscopePanel osc = Harness.get(Harness.frame, "oscilloscope");
		// The device must be running for the PLL traces to have an amplitude.
		Harness.click(m.buttonDevStart);
		Harness.waitText(m.widgetStateStopStart, "RUNNING");
		int start = osc.head;
		// Adding bufSize keeps the wrapped distance non-negative: with bufSize 100, start 95 and
		// head 15, (15 - 95 + 100) % 100 = 20.
		Harness.waitFor("samples", 10, () -> (osc.head - start + osc.bufSize) % osc.bufSize > 16);
		BufferedImage image;
		int head;
		// Paints again until head does not change during a paint, so the image and the head read
		// here show the same samples.
		do {
			head = osc.head;
			image = paint(osc);
		} while (head != osc.head);
		Harness.click(m.buttonDevStop);
		// dots of all four PLL traces
		assertTrue(pixels(image, Color.BLACK) < image.getWidth() * image.getHeight());
		// The newest sample sits just before head, and head 0 wraps to bufSize - 1.
		int newest = (head + osc.bufSize - 1) % osc.bufSize;
		// The phase difference in cycles times 2 gives a value in units of Pi, and negative
		// results are moved into 0..2: 0.1 - 0.35 gives -0.5, which becomes 1.5.
		float dif = (osc.varPll1Phase[newest] - osc.varPll0Phase[newest]) * 2;
		if (dif < 0) {
			dif += 2.0f;
		}
		String readout = "Iin  [" + String.format("%.03f", 13.56 * osc.varPll1Frequency) + " MHz] "
				+ String.format("%+.3f Pi", dif);
		// A zero difference would make the readout check below pass for a trivial value.
		assertNotEquals("+0.000 Pi", String.format("%+.3f Pi", dif));
		// the Iin readout as drawn in green at (30, 40)
		BufferedImage expected = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = expected.createGraphics();
		g.setFont(new Font(osc.getFont().getName(), Font.PLAIN, 11));
		g.setColor(Color.GREEN);
		g.drawString(readout, 30, 40);
		g.dispose();
		for (int x = 0; x < 158; x++) {
			for (int y = 25; y < 45; y++) {
				assertEquals(expected.getRGB(x, y) == Color.GREEN.getRGB(), image.getRGB(x, y) == Color.GREEN.getRGB(),
						"pixel " + x + "," + y);
			}
		}

		// The checkbox is found by its label among all checkboxes in the window.
		JCheckBox shift = null;
		for (JCheckBox c : Harness.all(Harness.frame.getContentPane(), JCheckBox.class)) {
			if (c.getText().equals("Phase Shift Mode")) {
				shift = c;
			}
		}
		Harness.click(shift);
		Harness.waitFor("phase shift mode", 10, () -> osc.phaseShiftMode);
	}

	@Test
	@Order(5)
	void messagesAreClearedAndSaved() throws Exception {
		// Indices as used here: 0 clears messages, 1 saves them, 2 saves them under a new name, 3
		// loads a plot, 4 saves the plot again, 5 saves it to a chosen file and 6 exports CSV.
		JMenuItem[] user = Harness.get(Harness.frame, "itemsUser");
		File saved = new File(dir, "messages.txt");
		Harness.choose(user[1], saved);
		Harness.waitFor("the file", 10, saved::exists);
		// The file holds the messages text followed by one newline.
		assertEquals(m.messages.getText() + "\n", Files.readString(saved.toPath()));
		assertTrue(Files.readString(saved.toPath()).contains("CONNECTED!"));
		File savedAs = new File(dir, "messages2.txt");
		Harness.choose(user[2], savedAs);
		Harness.waitFor("the file", 10, savedAs::exists);

		// Run with edt, so the click finishes before the text areas are checked.
		Harness.edt(user[0]::doClick);
		assertEquals("", m.messages.getText());
		assertEquals("", m.debugMessages.getText());
		assertEquals("", m.traceMessages.getText());
		// Save messages writes to the file last chosen, now the cleared text
		Harness.edt(user[1]::doClick);
		// A length under 5 allows for a line ending in the cleared file, which is messages2.txt
		// because it was chosen last.
		Harness.waitFor("the cleared file", 10, () -> savedAs.length() < 5);
	}

	@Test
	@Order(6)
	void plotFilesRoundTrip() throws Exception {
		JMenuItem[] user = Harness.get(Harness.frame, "itemsUser");
		// Clearing first means the files hold only this recording.
		Harness.click(plot.buttonClearPlot);
		record(1500);
		// Snapshot of the buffer before saving, to compare with after loading.
		int collected = plot.collected;
		int head = plot.head;
		float last = plot.timeBuf[head - 1];
		int var3 = plot.var3Buf[head - 1];
		File file = new File(dir, "run.plt");
		Harness.choose(user[5], file);
		Harness.waitFor("the plot file", 10, file::exists);
		// The file can appear before writing ends, so the test also waits for the saved message.
		Harness.waitFor("saved", 10, () -> m.messages.getText().contains("Plot saved: " + file.getPath()));

		File csv = new File(dir, "run.csv");
		Harness.choose(user[6], csv);
		Harness.waitFor("the CSV file", 10, csv::exists);
		// One CSV line for each collected sample.
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(collected, lines.size());
		// Fields are separated by ", " and the ";" is stripped, so the newest line gives the time
		// first and var3 fifth.
		String[] newest = lines.get(collected - 1).replace(";", "").split(", ");
		assertEquals(String.valueOf(last), newest[0]);
		// Integer division by 65536 drops the low half, so 8192 << 16 gives 8192.
		assertEquals(String.valueOf(var3 / 65536), newest[4]);
		// encoder 0 and encoder 1 counts: 4 pulses a step at positions 16384 and 8192
		assertEquals("65536", newest[5]);
		assertEquals("32768", newest[6]);

		Harness.click(plot.buttonClearPlot);
		Harness.waitFor("cleared", 10, () -> plot.collected == 0);
		Harness.choose(user[3], file);
		// Loading brings back the count, the head and the newest values.
		Harness.waitFor("loaded", 10, () -> plot.collected == collected);
		assertEquals(head, plot.head);
		assertEquals(last, plot.timeBuf[head - 1]);
		assertEquals(var3, plot.var3Buf[head - 1]);
		// The program's clock continues past the last loaded sample time.
		assertTrue(m.getTime() > last);
		assertEquals(file.getPath(), plot.plotFilePath.getText());

		// Save plot writes the same file again
		Harness.savesAgain(user[4], file);
	}
}
