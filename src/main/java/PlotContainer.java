/*
 * Holds the sample history shown by the live plot and the Swing controls that steer it. Parallel
 * fixed-size arrays keep one sample per slot, head marks the next slot to write, and collected
 * counts the samples held; both are guarded by runningSemaphore. semaphore guards the view values,
 * the zoom range and the draw end displacement, which the sliders set. Where both locks are taken,
 * semaphore comes first and runningSemaphore nests inside it. The state can be written to an
 * object stream and read back, or dumped as CSV.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sample store of the live plot and its controls. head is the next slot to write; the V frames
 * fill the slot at head and advance it while the plot runs.
 */
public class PlotContainer {

	/**
	 * Slot count of every buffer; the free-buffer label subtracts a further 1000, so an empty
	 * store reports 99000 free probes.
	 */
	private static final int SIZE = 100000;

	/**
	 * Lock for the view values, the zoom range and the draw end displacement, which the slider
	 * listeners set under it.
	 */
	public final Object semaphore = new Object();
	/**
	 * Lock for time, head and collected; the start/stop button and the CSV dump hold it, and the
	 * clear button takes it inside semaphore.
	 */
	public final Object runningSemaphore = new Object();

	// device time [s], guarded by runningSemaphore
	public float time = 0.0f;
	/**
	 * Next slot to write; the CSV dump walks back from it modulo SIZE to reach older samples.
	 */
	public int head = 0;
	public int collected = 0;

	public float[] timeBuf = new float[SIZE];
	public int[] var0Buf = new int[SIZE];
	public int[] var1Buf = new int[SIZE];
	public int[] var2Buf = new int[SIZE];
	public int[] var3Buf = new int[SIZE];
	public float[] varSmithReBufMBox = new float[SIZE];
	public float[] varSmithImBufMBox = new float[SIZE];
	public float[] varSmithReBufInput = new float[SIZE];
	public float[] varSmithImBufInput = new float[SIZE];

	// encoder counts kept with each sample: add() stores into the slot at head
	public List<String> encoder1 = new EncoderList();
	public List<String> encoder2 = new EncoderList();

	public JLabel plotFilePath = new JLabel(" ");
	public JLabel plotProbesLabel = new JLabel(freeBuffer());
	public JLabel plotTimeZoomLabel = new JLabel();
	public JLabel plotTimeLabel = new JLabel("Window end time:     0.0 s");
	public JCheckBox stopOnBufFull = new JCheckBox("Stop on buffer full");
	public JSlider plotTimeZoomSlider = new JSlider(JSlider.HORIZONTAL, 1, 600, 10);
	public JSlider plotTimeSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 1000);
	public JButton buttonStartStopPlot = new JButton("Start");
	public JButton buttonClearPlot = new JButton("Clear");
	public JComboBox<String> choicePlot0 = new JComboBox<String>();
	public JComboBox<String> choicePlot1 = new JComboBox<String>();
	public JComboBox<String> choicePlot2 = new JComboBox<String>();
	public JComboBox<String> choicePlot3 = new JComboBox<String>();

	private volatile boolean running = false;
	private float zoomTimeRange;
	private int drawEndDisplacement = 0;
	private String encoderText = "";
	private String encoder2Text = "";
	private MonitorInterface monitorInterface;

	/**
	 * List view over a String array of SIZE slots that writes at the shared head instead of
	 * appending.
	 */
	class EncoderList extends AbstractList<String> {
		String[] buf = new String[SIZE];

		/**
		 * Stores the count in the slot at head and leaves head unchanged, so whoever advances head
		 * decides where the next count lands.
		 */
		public boolean add(String count) {
			buf[head] = count;
			return true;
		}
		public String get(int index) {
			return buf[index];
		}
		public int size() {
			return SIZE;
		}
	}

	public PlotContainer() {
		setZoomTimeRange(plotTimeZoomSlider.getValue());

		plotTimeZoomSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				synchronized(semaphore) {
					setZoomTimeRange(plotTimeZoomSlider.getValue());
				}
			}
		});
		// the right end shows the newest sample, the left end the oldest one PlotPanel draws
		// (it draws while 1 + displacement < collected)
		plotTimeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				synchronized(semaphore) {
					int oldest;
					synchronized(runningSemaphore) {
						// Reads collected under its own lock, nested inside semaphore; with fewer
						// than 2 samples the oldest index is 0.
						oldest = Math.max(collected - 2, 0);
					}
					// Maps the slider's distance from the right end onto 0..oldest: with collected
					// 502 (oldest 500) and the slider at 750, the result is 500 * 250 / 1000 =
					// 125; at 1000 it is 0.
					setDrawEndDisplacement((int) ((long) oldest * (1000 - plotTimeSlider.getValue()) / 1000));
				}
			}
		});
		buttonStartStopPlot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starting sets running and relabels the button directly, because this listener
				// runs on the event thread; the choice boxes are disabled through a posted task.
				synchronized(runningSemaphore) {
					if (running) {
						stopPlot();
					} else {
						running = true;
						buttonStartStopPlot.setText("Stop");
						disableChoice();
					}
				}
			}
		});
		buttonClearPlot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same lock nesting as the time slider listener; old samples stay in the arrays
				// and are overwritten only as head moves on.
				synchronized(semaphore) {
					synchronized(runningSemaphore) {
						head = 0;
						collected = 0;
						drawEndDisplacement = 0;
						setProbesLabel(freeBuffer());
					}
				}
				plotTimeSlider.setValue(1000);
			}
		});
	}

	private String freeBuffer() {
		// Counts 1000 fewer slots than SIZE as free: collected 0 gives 99000, collected 99000
		// gives 0, and higher counts go negative.
		return "Free buffer:  \t  " + (SIZE - 1000 - collected) + " probes";
	}

	public int getSize() {
		return SIZE;
	}

	public boolean isRunning() {
		return running;
	}

	// The Swing parts change on the event thread: the sample reader calls these holding runningSemaphore.
	public void stopPlot() {
		// Clears the flag at once so the sample reader sees it, and logs the sample count when a
		// monitor is attached; the button and choice boxes change later on the event thread.
		running = false;
		if (monitorInterface != null) {
			monitorInterface.msg("Plot stopped, " + collected + " probes.\n");
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				buttonStartStopPlot.setText("Start");
				setChoiceEnabled(true);
			}
		});
	}

	public void disableChoice() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setChoiceEnabled(false);
			}
		});
	}

	private void setChoiceEnabled(boolean enabled) {
		choicePlot0.setEnabled(enabled);
		choicePlot1.setEnabled(enabled);
		choicePlot2.setEnabled(enabled);
		choicePlot3.setEnabled(enabled);
	}

	public void setProbesLabel(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				plotProbesLabel.setText(text);
			}
		});
	}

	public float getZoomTimeRange() {
		return zoomTimeRange;
	}

	public void setZoomTimeRange(float zoomTimeRange) {
		this.zoomTimeRange = zoomTimeRange;
		plotTimeZoomLabel.setText("Time range:     " + zoomTimeRange + " s");
	}

	public int getDrawEndDisplacement() {
		return drawEndDisplacement;
	}

	public void setDrawEndDisplacement(int drawEndDisplacement) {
		this.drawEndDisplacement = drawEndDisplacement;
	}

	// latest encoder counts, shown with the free buffer count
	public void setEncoder(String count) {
		encoderText = count;
		plotProbesLabel.setToolTipText("Encoder 0: " + encoderText + "   Encoder 1: " + encoder2Text);
	}

	public void setEncoder2(String count) {
		encoder2Text = count;
		plotProbesLabel.setToolTipText("Encoder 0: " + encoderText + "   Encoder 1: " + encoder2Text);
	}

	public void setInterface(MonitorInterface monitorInterface) {
		this.monitorInterface = monitorInterface;
	}

	/**
	 * The field order here is the file format: readFromStream reads the same three values and
	 * eleven arrays in the same order.
	 */
	public void writeToStream(ObjectOutputStream outputStream) throws IOException {
		outputStream.writeInt(head);
		outputStream.writeInt(collected);
		outputStream.writeFloat(time);
		outputStream.writeObject(timeBuf);
		outputStream.writeObject(var0Buf);
		outputStream.writeObject(var1Buf);
		outputStream.writeObject(var2Buf);
		outputStream.writeObject(var3Buf);
		outputStream.writeObject(varSmithReBufMBox);
		outputStream.writeObject(varSmithImBufMBox);
		outputStream.writeObject(varSmithReBufInput);
		outputStream.writeObject(varSmithImBufInput);
		outputStream.writeObject(((EncoderList) encoder1).buf);
		outputStream.writeObject(((EncoderList) encoder2).buf);
	}

	public void readFromStream(ObjectInputStream inputStream) throws IOException {
		try {
			// Fields are replaced one after another, so an exception part way through leaves the
			// fields read so far in place.
			head = inputStream.readInt();
			collected = inputStream.readInt();
			time = inputStream.readFloat();
			timeBuf = (float[]) inputStream.readObject();
			var0Buf = (int[]) inputStream.readObject();
			var1Buf = (int[]) inputStream.readObject();
			var2Buf = (int[]) inputStream.readObject();
			var3Buf = (int[]) inputStream.readObject();
			varSmithReBufMBox = (float[]) inputStream.readObject();
			varSmithImBufMBox = (float[]) inputStream.readObject();
			varSmithReBufInput = (float[]) inputStream.readObject();
			varSmithImBufInput = (float[]) inputStream.readObject();
			((EncoderList) encoder1).buf = (String[]) inputStream.readObject();
			((EncoderList) encoder2).buf = (String[]) inputStream.readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IOException(e);
		}
		drawEndDisplacement = 0;
		setProbesLabel(freeBuffer());
	}

	// one line per collected sample, oldest first: time, the four variables, encoder 0 and 1
	public void writeToStreamCSV(BufferedWriter outputStreamCSV) throws IOException {
		synchronized(runningSemaphore) {
			// Walks from the oldest sample to the newest. With head 5 and collected 3 the slots
			// are 2, 3 and 4. With head 1 they are 99998, 99999 and 0; adding SIZE keeps the index
			// non-negative.
			for (int i = collected; i > 0; i--) {
				int point = (head - i + SIZE) % SIZE;
				// Each variable is written as an integer division by 65536, which truncates toward
				// zero; the encoder columns print null for slots never filled.
				outputStreamCSV.write(timeBuf[point] + ", " + var0Buf[point] / 65536 + ", " + var1Buf[point] / 65536 + ", "
						+ var2Buf[point] / 65536 + ", " + var3Buf[point] / 65536 + ", " + encoder1.get(point) + ", "
						+ encoder2.get(point) + ";\n");
			}
		}
	}
}
