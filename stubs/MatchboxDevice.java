/*
 * Device stand-in: NOT the real matchbox. A small simulation of the RF matching network that
 * speaks the serial protocol of MonitorInterface on its standard input and output, so that the
 * program's own port code runs against it through a pseudo-terminal (see run.sh):
 *
 *   socat pty,raw,echo=0,link=COM1 EXEC:"java stubs/MatchboxDevice.java 1111 2222 3333"
 *
 * Arguments: the passwords of login levels 1 (service), 2 (service 2) and 3 (developer), then
 * optional alarms=BITS and sitara=BITS: alarm bits of the status words latched at power-up
 * until the program clears them (Z).
 *
 * It answers every keep-alive (B) with status, measurements and a plot sample, sends the
 * version frame and oscilloscope samples from time to time, keeps the state the commands set,
 * stores the data sets the program uploads, and sends them and the trace back on request.
 * Readings follow the state, the capacitor positions and the calibration data sets.
 */
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MatchboxDevice {

	static final int PROTOCOL = 20021;
	// data set sizes the program expects at protocol 20021
	static final int[] SET_SIZE = {48, 256, 256, 256, 256, 67, 64, 64};
	static final int BUDGET = 2048;

	final int[] passwords = new int[3];
	final long start = System.currentTimeMillis();
	final OutputStream out = new BufferedOutputStream(new FileOutputStream(FileDescriptor.out));

	int[][] sets = new int[8][];
	int[][][] recipeSlots = new int[33][][];
	int systemAlarms, sitaraAlarms;
	boolean running, freeze, auto;
	long autotuneUntil, flashBusyUntil;
	boolean flashPending;
	int pos0, pos1, login, powerUpRecipe, activeRecipe = 0xFFFF;
	int sel0, sel1, maskInitial, maskActual;
	long[] counterStart = new long[3];
	long lastSample;
	int keepAlives;
	double oscPhase;
	List<int[]> trace = new ArrayList<int[]>();
	List<byte[]> queue = new ArrayList<byte[]>();

	// input frame being parsed
	int cmd = -1;
	boolean slash;
	ByteArrayOutputStream payload = new ByteArrayOutputStream();

	public static void main(String[] args) throws IOException {
		new MatchboxDevice(args).run(System.in);
	}

	MatchboxDevice(String[] args) {
		int n = 0;
		for (String arg : args) {
			if (arg.startsWith("alarms=")) {
				systemAlarms = Integer.decode(arg.substring(7));
			} else if (arg.startsWith("sitara=")) {
				sitaraAlarms = Integer.decode(arg.substring(7));
			} else if (n < 3) {
				passwords[n++] = Integer.parseInt(arg);
			}
		}
		factoryData();
		queue.add(frame('E', 1, 0));
	}

	// plausible factory calibration (sets 0-4) and recipe (sets 5-7)
	void factoryData() {
		sets[0] = new int[] {0, 0, 1000, 1000, 50, 2000, 3000, 1000, 40, 1800, 2800, 900, 3, 1, 50, 1000, 20, 500,
				1, 57920, 100, 500, 20, 3277, 100, 60, 5, 1638, 60, 52, 20, 655, 23592, 65, 35127, 32767,
				32768, 32768, 32768, 32768, 10, 8, 3, 2, 200, 500, 0, 0};
		for (int s = 1; s <= 4; s++) {
			sets[s] = new int[256];
		}
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 16; j++) {
				double re = 5 + 90.0 * i / 15 + 5.0 * j / 15;
				double im = -200 + 400.0 * j / 15 - 20.0 * i / 15;
				sets[1][i * 16 + j] = (int) Math.round(re / 200 * 32767);
				sets[2][i * 16 + j] = (int) Math.round(im / 500 * 32767);
			}
		}
		for (int i = 0; i < 256; i++) {
			sets[3][i] = i * 128;
			sets[4][i] = 32640 - i * 128;
		}
		sets[5] = new int[67];
		sets[5][7] = 16384;             // arc variable 0
		sets[5][29 + 0] = 8192;         // control variable 0
		sets[5][57] = 3277;             // bias threshold: 0.1 of the bias range
		sets[5][58] = 2;                // f_off
		sets[5][59] = 3;                // f_freq
		sets[5][65] = 0;                // arc timeout, high word
		sets[5][66] = 1000;             // arc timeout, low word
		sets[6] = new int[64];
		for (int i = 0; i < 64; i++) {
			sets[6][i] = i % 16;
		}
		sets[7] = new int[64];
		sets[7][2] = 2;                 // instruction 0: timeout
		sets[7][3] = 1526;              // 2 s
	}

	void run(InputStream in) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			for (int i = 0; i < n; i++) {
				receive(buf[i] & 0xFF);
			}
		}
	}

	// --- framing -------------------------------------------------------------------------

	void receive(int b) throws IOException {
		if (slash) {
			slash = false;
			if (b != '/') {
				cmd = b;
				payload.reset();
				return;
			}
		} else if (b == '/') {
			slash = true;
			return;
		}
		if (cmd < 0) {
			return;
		}
		payload.write(b);
		byte[] p = payload.toByteArray();
		int length = payloadLength(cmd, p);
		if (length < 0) {
			queue.add(frame('E', 3, cmd));
			cmd = -1;
		} else if (p.length == length + 1) {
			int sum = '/' + cmd;
			for (int i = 0; i < length; i++) {
				sum += p[i] & 0xFF;
			}
			if ((sum & 0xFF) == (p[length] & 0xFF)) {
				command(cmd, p);
			} else {
				queue.add(frame('E', 2, cmd));
			}
			cmd = -1;
		}
	}

	static int payloadLength(int cmd, byte[] p) {
		switch (cmd) {
			case 'F': case 'I': case 'Z': case 'T': return 0;
			case 'C': case 'A': case 'G': case 'H': case 'D': case 'R': case 'X': case 'Y': return 1;
			case 'B': case 'W': case 'S': return 2;
			case 'U': case 'P': return 4;
			case 'd': return 1 + 2 * (p[0] & 0xFF);
			default: return -1;
		}
	}

	// '/', command, payload and checksum, a '/' inside doubled
	static byte[] frame(int cmd, int... bytes) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write('/');
		f.write(cmd);
		int sum = '/' + cmd;
		for (int b : bytes) {
			sum += b & 0xFF;
			escaped(f, b);
		}
		escaped(f, sum);
		return f.toByteArray();
	}

	static void escaped(ByteArrayOutputStream f, int b) {
		f.write(b & 0xFF);
		if ((b & 0xFF) == '/') {
			f.write('/');
		}
	}

	// words big-endian after an optional header
	static byte[] wordsFrame(int cmd, int[] header, int[] words, int from, int count) {
		int[] bytes = new int[header.length + 2 * count];
		System.arraycopy(header, 0, bytes, 0, header.length);
		for (int i = 0; i < count; i++) {
			bytes[header.length + 2 * i] = words[from + i] >> 8;
			bytes[header.length + 2 * i + 1] = words[from + i];
		}
		return frame(cmd, bytes);
	}

	static int le16(byte[] p, int at) {
		return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8;
	}

	// --- commands ------------------------------------------------------------------------

	int upload = -1;
	int[] uploaded = new int[0];
	int uploadCount;

	void command(int cmd, byte[] p) throws IOException {
		long now = System.currentTimeMillis();
		if (cmd != 'B' && cmd != 'd') {
			trace.add(new int[] {cmd, (int) ((now - start) >> 16) & 0xFFFF, (int) (now - start) & 0xFFFF});
		}
		switch (cmd) {
			case 'B':
				keepAlive(now);
				break;
			case 'U':
				int password = le16(p, 0) | le16(p, 2) << 16;
				login = 0;
				for (int i = 0; i < 3; i++) {
					if (passwords[i] != 0 && passwords[i] == password) {
						login = i + 1;
					}
				}
				break;
			case 'C':
				running = p[0] == 1;
				freeze = false;
				break;
			case 'F':
				freeze = running;
				break;
			case 'A':
				auto = p[0] == 1;
				break;
			case 'I':
				autotuneUntil = now + 1500;
				break;
			case 'Z':
				systemAlarms = 0;
				sitaraAlarms = 0;
				break;
			case 'P':
				if (!freeze) {
					pos0 = Math.min(le16(p, 0), 32767);
					pos1 = Math.min(le16(p, 2), 32767);
				}
				break;
			case 'W':
				sel0 = p[0] & 0x0F;
				sel1 = (p[0] >> 4) & 0x0F;
				break;
			case 'G':
				maskInitial = p[0] & 0xFF;
				break;
			case 'H':
				maskActual = p[0] & 0xFF;
				break;
			case 'D':
				upload = p[0] & 0xFF;
				uploaded = new int[upload < 8 ? SET_SIZE[upload] : 0];
				uploadCount = 0;
				break;
			case 'd':
				for (int i = 0; i < (p[0] & 0xFF) && uploadCount < uploaded.length; i++) {
					uploaded[uploadCount++] = (short) le16(p, 1 + 2 * i);
				}
				if (upload >= 0 && uploadCount == uploaded.length) {
					sets[upload] = uploaded;
					queue.add(frame('E', 5, upload));
					upload = -1;
				}
				break;
			case 'R':
				int n = p[0] & 0xFF;
				if (n < 8) {
					queue.add(frame('D', n));
					for (int i = 0; i < sets[n].length; i += 16) {
						queue.add(wordsFrame('d', new int[] {Math.min(16, sets[n].length - i)}, sets[n], i,
								Math.min(16, sets[n].length - i)));
					}
				}
				break;
			case 'S':
				int slot = p[1] & 0xFF;
				if (p[0] == 1) {
					if (slot >= 1 && slot <= 32) {
						recipeSlots[slot] = new int[][] {sets[5].clone(), sets[6].clone(), sets[7].clone()};
					}
					flashBusyUntil = now + 500;
					flashPending = true;
				} else if (slot >= 1 && slot <= 32 && recipeSlots[slot] != null) {
					sets[5] = recipeSlots[slot][0].clone();
					sets[6] = recipeSlots[slot][1].clone();
					sets[7] = recipeSlots[slot][2].clone();
					activeRecipe = slot;
				} else {
					queue.add(frame('E', 2, 'S'));
				}
				break;
			case 'X':
				for (int i = 0; i < 3; i++) {
					if ((p[0] & (1 << i)) != 0) {
						counterStart[i] = now;
					}
				}
				break;
			case 'Y':
				powerUpRecipe = p[0] & 0xFF;
				break;
			case 'T':
				int[] words = new int[3 * trace.size()];
				for (int i = 0; i < trace.size(); i++) {
					System.arraycopy(trace.get(i), 0, words, 3 * i, 3);
				}
				for (int i = 0; i < words.length; i += 48) {
					int count = Math.min(48, words.length - i);
					int[] header = {words.length >> 24, words.length >> 16, words.length >> 8, words.length,
							i >> 24, i >> 16, i >> 8, i, count};
					queue.add(wordsFrame('T', header, words, i, count));
				}
				break;
		}
	}

	// --- periodic answer -----------------------------------------------------------------

	void keepAlive(long now) throws IOException {
		if (autotuneUntil != 0 && now >= autotuneUntil) {
			autotuneUntil = 0;
			bestMatch();
		}
		if (flashPending && now >= flashBusyUntil) {
			flashPending = false;
			queue.add(frame('E', 4, 0));
		}
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		if (keepAlives++ % 20 == 0) {
			f.writeBytes(wordsFrame('?', new int[0], new int[] {PROTOCOL, 0x1234, 10203, 10001, 0x0213}, 0, 5));
		}
		f.writeBytes(wordsFrame('G', new int[0], status(now), 0, 16));
		int[] m = measurements(now);
		f.writeBytes(wordsFrame('M', new int[0], m, 0, 43));
		f.writeBytes(sample(now, m));
		if (keepAlives % 2 == 0) {
			f.writeBytes(oscilloscope(m));
		}
		while (!queue.isEmpty() && f.size() + queue.get(0).length <= BUDGET) {
			f.writeBytes(queue.remove(0));
		}
		f.writeTo(out);
		out.flush();
	}

	// moves the capacitors to the map cell closest to 50 Ohm
	void bestMatch() {
		double best = Double.MAX_VALUE;
		for (int i = 0; i < 256; i++) {
			double g = gamma(i)[2];
			if (g < best) {
				best = g;
				pos0 = (i / 16) * 2048 + 1024;
				pos1 = (i % 16) * 2048 + 1024;
			}
		}
	}

	double maxRe() {
		return sets[0][44] > 0 ? sets[0][44] : 200;
	}

	double maxIm() {
		return sets[0][45] > 0 ? sets[0][45] : 500;
	}

	int cell() {
		return (pos0 >> 11) * 16 + (pos1 >> 11);
	}

	// reflection coefficient (re, im, magnitude) of the map impedance of a cell against 50 Ohm
	double[] gamma(int cell) {
		double re = sets[1][cell] / 32767.0 * maxRe();
		double im = sets[2][cell] / 32767.0 * maxIm();
		double d = (re + 50) * (re + 50) + im * im;
		double gRe = ((re - 50) * (re + 50) + im * im) / d;
		double gIm = (im * (re + 50) - (re - 50) * im) / d;
		return new double[] {gRe, gIm, Math.sqrt(gRe * gRe + gIm * gIm)};
	}

	int[] status(long now) {
		int system = systemAlarms;
		if (systemAlarms != 0) {
			system |= 0x8000;
		}
		if (running) {
			system |= 0x01 | 0x08;
		}
		if (auto) {
			system |= 0x02;
		}
		if (freeze) {
			system |= 0x04;
		}
		if (autotuneUntil != 0) {
			system |= 0x20;
		}
		int sitara = sitaraAlarms | (now < flashBusyUntil ? 0x0080 : 0);
		int limits = (pos0 == 0 ? 0x01 : 0) | (pos0 == 32767 ? 0x02 : 0) | (pos1 == 0 ? 0x04 : 0) | (pos1 == 32767 ? 0x08 : 0);
		int[] g = {sitara, system, 0, limits, pos0, pos1, login, powerUpRecipe, 0, 0, 0, 0, 0, 0, 3, activeRecipe};
		for (int i = 0; i < 3; i++) {
			long seconds = (now - Math.max(start, counterStart[i])) / 1000;
			g[8 + 2 * i] = (int) (seconds >> 16) & 0xFFFF;
			g[9 + 2 * i] = (int) seconds & 0xFFFF;
		}
		return g;
	}

	static int pu(double value) {
		return (int) Math.round(Math.max(-1, Math.min(value, 32767 / 32768.0)) * 32768) & 0xFFFF;
	}

	int[] measurements(long now) {
		int[] m = new int[43];
		double rf = running ? 1 : 0;
		int cell = cell();
		double[] g = gamma(cell);
		double re = sets[1][cell] / 32767.0 * maxRe();
		double im = sets[2][cell] / 32767.0 * maxIm();
		m[0] = pos0;
		m[1] = pos1;
		m[2] = sets[1][cell] & 0xFFFF;
		m[3] = sets[2][cell] & 0xFFFF;
		m[4] = pu(rf * g[1]);
		m[5] = pu(rf * g[0]);
		m[6] = pu(rf * 0.3);
		m[7] = pu(rf * 0.4 * (1 + g[2]));
		m[8] = pu(rf * 0.3 * (1 - g[2]));
		m[9] = pu(rf * 0.5);
		m[10] = pu(rf * 0.4);
		m[11] = pu(rf * 0.5 * (1 - g[2]));
		m[12] = pu(rf * 0.3);
		m[13] = pu(rf * 0.5 * g[1]);
		m[14] = pu(rf * 0.1);
		m[15] = pu(rf * g[2]);
		m[16] = pu(rf * Math.atan2(im, re) / Math.PI);
		m[17] = pu(rf * (Math.hypot(re, im) / 50 - 1));
		m[18] = pu(rf * 0.2);
		m[19] = pu(rf * 0.5);
		m[20] = pu(rf * 0.5 * (1 - g[2] * g[2]));
		m[21] = pu(rf * 0.05);
		m[22] = pu(0.5);
		m[23] = pu(rf * 0.2);
		m[24] = pos0;
		m[25] = pos1;
		int encoder0 = pos0 * 4;
		int encoder1 = pos1 * 4;
		m[27] = encoder0 >> 16;
		m[28] = encoder0 & 0xFFFF;
		m[29] = encoder1 >> 16;
		m[30] = encoder1 & 0xFFFF;
		m[31] = pu(0.35 + rf * 0.05);
		m[32] = pu(0.45);
		m[33] = m[34] = m[35] = m[36] = 32768;
		m[37] = pu(0.4);
		m[38] = (int) ((now - start) / 1000) & 0xFFFF;
		m[39] = maskInitial;
		m[40] = maskActual;
		m[41] = pu(rf * 0.1);
		m[42] = sets[5][57] & 0xFFFF;
		return m;
	}

	// plot sample: real elapsed time, the chosen variables, matchbox and input impedance
	byte[] sample(long now, int[] m) {
		int delta = lastSample == 0 ? 0 : (int) Math.min(now - lastSample, 32000);
		lastSample = now;
		int[] var0 = {m[15], m[4], m[3], m[10], m[12], m[6], m[15], m[13], m[16], m[14], m[4], m[5]};
		int[] var1 = {m[17], m[5], m[2], m[10], m[12], m[6], m[15], m[13], m[16], m[14]};
		double re = sets[1][cell()] / 32767.0 * maxRe() / 50;
		double im = sets[2][cell()] / 32767.0 * maxIm() / 50;
		// the generator sees the conjugate of the matchbox impedance, in polar form
		double argument = Math.log(Math.max(Math.hypot(re, im), 1e-3)) / 5;
		double modulo = Math.atan2(-im, re) / Math.PI;
		int[] words = {delta, sel0 < 12 ? var0[sel0] : 0, sel1 < 10 ? var1[sel1] : 0, m[0], m[1], m[2], m[3],
				pu(argument), pu(modulo)};
		int[] bytes = new int[18];
		bytes[0] = delta >> 8;
		bytes[1] = delta;
		for (int i = 1; i < 9; i++) {
			bytes[2 * i] = words[i] >> 8;
			bytes[2 * i + 1] = words[i];
		}
		return frame('V', bytes);
	}

	// eight samples of the four PLL signals: amplitudes, then phases in cycles
	byte[] oscilloscope(int[] m) {
		double rf = running ? 1 : 0;
		double[] amplitude = {0.5 * rf, 0.4 * rf, 0.45 * rf, 0.3 * rf};
		double[] shift = {0, -(m[16] > 32767 ? m[16] - 65536 : m[16]) / 65536.0, 0.1, 0.1 - 0.25};
		int[] words = new int[64];
		for (int s = 0; s < 8; s++) {
			oscPhase = (oscPhase + 0.137) % 1.0;
			for (int k = 0; k < 4; k++) {
				double phase = ((oscPhase + shift[k]) % 1.0 + 1.0) % 1.0;
				words[s * 8 + k] = (int) Math.round(amplitude[k] * Math.sin(2 * Math.PI * phase) * 32767) & 0xFFFF;
				words[s * 8 + 4 + k] = (int) Math.round(phase * 65535);
			}
		}
		return wordsFrame('p', new int[0], words, 0, 64);
	}
}
