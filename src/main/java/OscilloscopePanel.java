/*
 * Plots four PLL channels as dots on a black, gridded phase/amplitude plane and prints each
 * channel's frequency and its phase offset from a chosen reference channel. The ring buffers and
 * head are public for a writer to fill. paintComponent walks all bufSize slots from oldest to
 * newest, and for each channel it passes phase and amplitude to draw, which maps them to pixels.
 * The reference channel is read from the control container and each vertical scale from the
 * calibration container, so both setters must run before the first paint.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class OscilloscopePanel extends JPanel {

    /**
     * When true, every trace is plotted at the reference channel's phase, and the frequencies
     * passed to draw stay at 1.
     */
    public volatile boolean phaseShiftMode = false;
    /**
     * Overwritten from controlVariables on every paint; 0 to 2 pick that channel and any other
     * value picks pll3.
     */
    public int referencePhase   = 0; // 0:pll0 ... 3:pll3
    int    phaseShiftSample     = 0;
    long   phaseCalculationTime = 0;
    
    /**
     * Every buffer below has this length, and head and all read indices wrap modulo it.
     */
    public final int bufSize = 1024;
    public int head = 0; // next write
    /**
     * The same index in all eight arrays belongs to one sample time.
     */
    public volatile float[] varPll0Amplitude = new float[bufSize];
    public volatile float[] varPll0Phase     = new float[bufSize];
    public volatile float[] varPll1Amplitude = new float[bufSize];
    public volatile float[] varPll1Phase     = new float[bufSize];
    public volatile float[] varPll2Amplitude = new float[bufSize];
    public volatile float[] varPll2Phase     = new float[bufSize];
    public volatile float[] varPll3Amplitude = new float[bufSize];
    public volatile float[] varPll3Phase     = new float[bufSize];

    // tuned PLL frequencies
    public volatile float varPll0Frequency = 1.0f;
    public volatile float varPll1Frequency = 1.0f;
    public volatile float varPll2Frequency = 1.0f;
    public volatile float varPll3Frequency = 1.0f;
    /**
     * Both containers are dereferenced in paintComponent without a null check, so painting before
     * the setters run throws NullPointerException.
     */
    private WidgetCalibVariables calibVariables;
    private WidgetControlVariables controlVariables;
    void setCalibVariablesContainer(WidgetCalibVariables vars) {
        calibVariables = vars;
    }
    void setControlVariablesContainer(WidgetControlVariables vars) {
        controlVariables = vars;
    }

    /** constructor */
    public OscilloscopePanel() {
        setBorder(new EmptyBorder(2, 2, 2, 2));
    }

    // Overridden paintComponent() method
    @Override
    public synchronized void paintComponent(Graphics g) {
          g.setFont(new Font(g.getFont().getName(), Font.PLAIN, 10));
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());

        BasicStroke stroke1 = new BasicStroke(1); // line width 1 for scale marks
        BasicStroke dash1 = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, 10.0f, new float[] { 3f, 1f }, 0.0f);
        // dash for grid

        ((Graphics2D)g).setStroke(dash1);

        // draw center line
        g.setColor(Color.WHITE);
        g.drawLine(getWidth()/2, 0, getWidth()/2, getHeight());

        // draw vertical grid lines (right)
        g.setColor(Color.GRAY);
        // Vertical grid lines are spaced 32 px apart, six on each side of the center line,
        // reaching 192 px out, which is where the axis ends.
        int x = getWidth()/2 + 32;
        for (int i = 0; i < 6; i++) {
            g.drawLine(x, 0, x, getHeight());
            x += 32; // right
        }

        // draw vertical grid lines (left)
        x = getWidth()/2 - 32;
        for (int i = 0; i < 6; i++) {
            g.drawLine(x, 0, x, getHeight());
            x -= 32; // left
        }

        // draw horizontal grid lines (-)
        int y = getHeight()/2;
        // The first line drawn is the center line itself, so there are five lines from the center
        // downward and four more above it.
        for (int i = 0; i < 5; i++) {
            g.drawLine(0, y, getWidth(), y);
            y += 32;  // lower
        }

        // draw horizontal grid lines (+)
        y = getHeight()/2 - 32;
        for (int i = 0; i < 4; i++) {
            g.drawLine(0, y, getWidth(), y);
            y -= 32;  // upper
        }

        // draw scale
        g.setColor(Color.WHITE);
        ((Graphics2D)g).setStroke(stroke1);

        int xo = getWidth()/2;
        int yo = getHeight()/2;
        // Y axis
        g.drawLine(xo - 192, yo - 128 - 16, xo - 192,     yo + 128 + 16);
        g.drawLine(xo - 192, yo - 128 - 16, xo - 192 - 6, yo - 128 - 6);
        g.drawLine(xo - 192, yo - 128 - 16, xo - 192 + 6, yo - 128 - 6);
        g.drawLine(xo - 192 - 3, yo - 128,
                     xo - 192 + 3, yo - 128); // 0.5
        g.drawString("0.5", xo - 192 - 22, yo - 128 + 4);
        g.drawLine(xo - 192 - 3, yo + 128,
                     xo - 192 + 3, yo + 128); // -0.5
        g.drawString("-0.5", xo - 192 - 24, yo + 128 + 4);

        // X axis
        g.drawLine(xo - 192, yo,          xo + 192 + 16, yo);
        g.drawLine(xo + 192 + 6, yo - 6,  xo + 192 + 16, yo);
        g.drawLine(xo + 192 + 6, yo + 6,  xo + 192 + 16, yo);

        // The tick is 384 px right of the axis origin, which is the width draw gives a phase of
        // 1.0, so phase values are fractions of a full turn.
        g.drawLine(xo + 192, yo + 3,      xo + 192, yo - 3); // 2Pi
        g.drawString("2xPI", xo + 192 - 10, yo + 16);

        referencePhase = controlVariables.getReferencePhase();

        // Plot buffered samples
        synchronized(this) {
            // head is read once so the traces and the readout below refer to the same newest
            // sample, the one before head.
            int rp = head;
            float frequency0 = 1f;
            float frequency1 = 1f;
            float frequency2 = 1f;
            float frequency3 = 1f;

            if (phaseShiftMode == false) {
                frequency0 = varPll0Frequency;
                frequency1 = varPll1Frequency;
                frequency2 = varPll2Frequency;
                frequency3 = varPll3Frequency;
            }

            // head is the next write, so head is the oldest sample; drawing oldest to newest
            // with rising brightness leaves the newest dots on top.
            x = rp;
            // Brightness is 255*i/bufSize, which runs from 0 for the oldest sample to 254 for i =
            // 1023, so older dots fade toward black.
            for (int i = 0; i < bufSize; i++) {
                float x0, x1, x2, x3;
                x0 = varPll0Phase[x];
                x1 = varPll1Phase[x];
                x2 = varPll2Phase[x];
                x3 = varPll3Phase[x];

                if (phaseShiftMode == true) {
                    float x_sync = 0;
                    switch(referencePhase) {
                        case 0: x_sync = x0; break;
                        case 1: x_sync = x1; break;
                        case 2: x_sync = x2; break;
                        default: x_sync = x3; break;
                    }
                    x0 = x1 = x2 = x3 = x_sync;
                }
                // Red, green, cyan and yellow mark pll0 to pll3, and the readout text below uses
                // the same colors.
                g.setColor(new Color((255*i/bufSize),0,0));
                draw(g, x0, varPll0Amplitude[x], frequency0, calibVariables.getOscilloscopeScale0());
                g.setColor(new Color(0,(255*i/bufSize),0));
                draw(g, x1, varPll1Amplitude[x], frequency1, calibVariables.getOscilloscopeScale1());
                g.setColor(new Color(0,(255*i/bufSize),(255*i/bufSize)));
                draw(g, x2, varPll2Amplitude[x], frequency2, calibVariables.getOscilloscopeScale2());
                g.setColor(new Color((255*i/bufSize),(255*i/bufSize),0));
                draw(g, x3, varPll3Amplitude[x], frequency3, calibVariables.getOscilloscopeScale3());
                // Wraps from 1023 back to 0, so the loop visits every slot exactly once, starting
                // at rp.
                x = (x + 1) % bufSize;
            }

            // calculate phases every second
            //   on the sample of head.
            if (phaseCalculationTime + 1000 < System.currentTimeMillis()) {
                // Copies the paint-time head whenever phaseCalculationTime is more than 1000 ms
                // behind the clock.
                phaseShiftSample = rp;
            }

            // Adjust reference phase offsets.
            rp = (rp + bufSize - 1) % bufSize;
            float ref = 0.0f;
            switch(referencePhase) {
             case 0: ref = varPll0Phase[rp]; break;
             case 1: ref = varPll1Phase[rp]; break;
             case 2: ref = varPll2Phase[rp]; break;
             default: ref = varPll3Phase[rp]; break;
            }
            // Multiplying by 2 turns a fraction of a turn into multiples of Pi, and the negative
            // check below folds results into [0, 2). For example, a phase of 0.1 against a
            // reference of 0.3 gives -0.4, which becomes 1.6 and prints as "+1.600 Pi".
            float dif1 = (varPll0Phase[rp] - ref) * 2;
            float dif2 = (varPll1Phase[rp] - ref) * 2;
            float dif3 = (varPll2Phase[rp] - ref) * 2;
            float dif4 = (varPll3Phase[rp] - ref) * 2;
            if (dif1 < 0) dif1 += 2.0f;
            if (dif2 < 0) dif2 += 2.0f;
            if (dif3 < 0) dif3 += 2.0f;
            if (dif4 < 0) dif4 += 2.0f;

              g.setFont(new Font(g.getFont().getName(), Font.PLAIN, 11));

            // Show tuned frequencies and phases
            g.setColor(Color.RED);
            // The text uses the live frequency fields, not the frequency0 to frequency3 locals, so
            // it still shows the tuned values in phase shift mode.
            g.drawString("Vin  [" + String.format("%.03f", 13.56 * varPll0Frequency) + " MHz] " + String.format("%+.3f Pi", dif1), 30, 15);
            g.setColor(Color.GREEN);
            g.drawString("Iin  [" + String.format("%.03f", 13.56 * varPll1Frequency) + " MHz] " + String.format("%+.3f Pi", dif2), 30, 40);
            g.setColor(Color.CYAN);
            g.drawString("Vout/X1 [" + String.format("%.03f", 13.56 * varPll2Frequency) + " MHz] " + String.format("%+.3f Pi", dif3), 160, 15);
            g.setColor(Color.YELLOW);
            g.drawString("Iout/X2 [" + String.format("%.03f", 13.56 * varPll3Frequency) + " MHz] " + String.format("%+.3f Pi", dif4), 160, 40);

        }
    }
    /**
     * With an 800 px wide panel, xo starts at 208, and x = 0.5 moves it to 400, the center line.
     * If y equals scale, yo is 128 and the dot lands 128 px above the middle.
     */
    void draw(Graphics g, float x, float y, float frequency, float scale) {

        float gain = frequency;
        if (gain == 0) gain = 1;

        int hh = getHeight()/2;
        int  xo = getWidth()/2 - 192;
        xo += (int)(x * 384);
        int yo = (int)(y * 128 / scale);

        // periodic repetition
        g.fillOval(xo, hh - yo, 2, 2); // dot

        // The dot is repeated one period (384 px) to each side, but only where that copy's x stays
        // inside the panel.
        if (xo + 384 < getWidth()) {
            g.fillOval(xo + 384, hh - yo, 2, 2); // dot
        }
        if (xo - 384 > 0) { // xo : signed int
            g.fillOval(xo - 384, hh - yo, 2, 2); // dot
        }
    }
}
