import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the program as a user does (Matchbox.main) and the device stand-in on COM1 (socat),
 * and reads and drives the window the way a user would.
 */
class Harness {

	static Process device;
	static Matchbox frame;
	static MonitorInterface monitor;

	/** socat links a pseudo-terminal as COM1 in the working directory, the stand-in on its other end. */
	static void startDevice(String arguments) throws Exception {
		new File("COM1").delete();
		if (device == null) {
			// each test class runs in a JVM of its own: the stand-in ends with it
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				device.descendants().forEach(ProcessHandle::destroy);
				device.destroy();
			}));
		}
		device = new ProcessBuilder("socat", "pty,raw,echo=0,link=COM1",
				"EXEC:java stubs/MatchboxDevice.java " + arguments).inheritIO().start();
		waitFor("COM1", 30, () -> new File("COM1").exists());
	}

	static void stopDevice() throws Exception {
		if (device != null) {
			device.descendants().forEach(ProcessHandle::destroy);
			device.destroy();
			device.waitFor();
		}
	}

	static void startProgram() throws Exception {
		Matchbox.main(new String[0]);
		waitFor("the Matchbox window", 30, () -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof Matchbox && f.isShowing()) {
					frame = (Matchbox) f;
				}
			}
			return frame != null;
		});
		monitor = get(frame, "monitorInterface");
	}

	/** Device and program, connected. */
	static void connect(String arguments) throws Exception {
		startDevice(arguments);
		startProgram();
		waitFor("CONNECTED!", 60, () -> monitor.messages.getText().contains("CONNECTED!"));
		// the calibration and recipe data sets have arrived when the calibration Set is enabled
		waitFor("the data sets", 60, () -> monitor.buttonCalibSet.isEnabled() && monitor.buttonRecipeGet.isEnabled());
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}

	static void waitFor(String what, int seconds, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			final boolean[] ok = new boolean[1];
			edt(() -> ok[0] = condition.getAsBoolean());
			if (ok[0]) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}

	/** A condition whose reading may throw, e.g. text that is not a number yet. */
	interface Reading {
		boolean holds() throws Exception;
	}

	/** Like waitFor, but a condition that throws counts as not met yet. */
	static void waitUntil(String what, int seconds, Reading condition) throws Exception {
		waitFor(what, seconds, () -> {
			try {
				return condition.holds();
			} catch (Exception e) {
				return false;
			}
		});
	}

	static void edt(Runnable action) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			action.run();
		} else {
			SwingUtilities.invokeAndWait(action);
		}
	}

	/** The first component of the given type below a container, in layout order. */
	static <T> T find(Component root, Class<T> type) {
		java.util.List<T> found = all(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	static <T> java.util.List<T> all(Component root, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/** The showing window that holds a component of the given type, e.g. a dialog's JOptionPane. */
	static Window window(Class<? extends Component> holding) throws Exception {
		final Window[] shown = new Window[1];
		waitFor("a window with a " + holding.getSimpleName(), 20, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && find(w, holding) != null) {
					shown[0] = w;
				}
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	/** Counts a protocol event in the Debug messages. */
	static int debugCount(String event) {
		return monitor.debugMessages.getText().split(event, -1).length - 1;
	}

	/** Clicks and waits until the Debug messages show the event once more. */
	static void clickAndAwait(AbstractButton button, String event) throws Exception {
		int before = debugCount(event);
		click(button);
		waitFor(event, 60, () -> debugCount(event) > before);
	}

	/** What a widget's text field shows. */
	static String text(Object widget) throws Exception {
		Container pane = get(widget, "pane");
		final String[] shown = new String[1];
		edt(() -> shown[0] = find(pane, JTextField.class).getText().trim());
		return shown[0];
	}

	static void waitText(Object widget, String expected) throws Exception {
		waitUntil(expected, 20, () -> text(widget).equals(expected));
	}

	/** The image file an alarm widget shows, e.g. "noAlarm.gif". */
	static String icon(WidgetAlarm alarm) throws Exception {
		JLabel label = get(alarm, "icon");
		Icon icon = label.getIcon();
		String description = ((ImageIcon) icon).getDescription();
		return description.substring(description.lastIndexOf('/') + 1);
	}

	static void waitIcon(WidgetAlarm alarm, String expected) throws Exception {
		waitUntil(expected, 20, () -> icon(alarm).equals(expected));
	}

	static void click(AbstractButton button) throws Exception {
		waitFor("an enabled " + button.getText(), 30, button::isEnabled);
		SwingUtilities.invokeLater(button::doClick);
	}

	static void type(JTextComponent field, String text) throws Exception {
		edt(() -> field.setText(text));
	}

	/** Waits for the program's modal message dialog, returns its message and closes it. */
	static String dialog() throws Exception {
		Window shown = window(JOptionPane.class);
		final String[] message = new String[1];
		edt(() -> {
			message[0] = String.valueOf(find(shown, JOptionPane.class).getMessage());
			shown.dispose();
		});
		return message[0];
	}

	/** User > Unlock with the password typed into the program's dialog. */
	static void unlock(String password) throws Exception {
		JMenuItem[] items = get(frame, "itemsUser");
		SwingUtilities.invokeLater(items[7]::doClick);
		Window shown = window(JPasswordField.class);
		edt(() -> {
			find(shown, JPasswordField.class).setText(password);
			for (JButton b : all(shown, JButton.class)) {
				if (b.getText().equals("OK")) {
					b.doClick();
				}
			}
		});
	}

	/** Clicks a menu item that opens a file chooser and picks the file there. */
	static void choose(AbstractButton item, File file) throws Exception {
		SwingUtilities.invokeLater(item::doClick);
		JFileChooser chooser = find(window(JFileChooser.class), JFileChooser.class);
		edt(() -> {
			chooser.setCurrentDirectory(file.getParentFile());
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		Thread.sleep(300);
	}

	/** Clicks a Save item that writes the open file again, without a chooser, and waits for the write. */
	static void savesAgain(AbstractButton item, File file) throws Exception {
		long modified = file.lastModified();
		Thread.sleep(1100);
		edt(item::doClick);
		waitFor("saved again", 10, () -> file.lastModified() > modified);
	}
}
