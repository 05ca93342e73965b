/*
 * Starts the program in a child JVM for each exit route: main clicks item 8 of the User menu for
 * menu and sends WINDOW_CLOSING otherwise. If the program has not ended 30 s later, main exits
 * with 3. The expected exit code 0 within 60 s therefore means the program ended itself.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The program ends from User > Exit and from closing its window; each run in a JVM of its own. */
class ExitTest {

	public static void main(String[] args) throws Exception {
		Harness.startProgram();
		if (args[0].equals("menu")) {
			JMenuItem[] user = Harness.get(Harness.frame, "itemsUser");
			SwingUtilities.invokeLater(user[8]::doClick);
		} else {
			SwingUtilities.invokeLater(() -> Harness.frame.dispatchEvent(new WindowEvent(Harness.frame, WindowEvent.WINDOW_CLOSING)));
		}
		Thread.sleep(30000);
		System.exit(3);
	}

	static int run(String how) throws Exception {
		// Same class path, with output on this console.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "ExitTest", how)
				.inheritIO().start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	void exitFromTheMenuAndByClosingTheWindow() throws Exception {
		assertEquals(0, run("menu"));
		assertEquals(0, run("close"));
	}
}
