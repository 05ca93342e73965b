/*
 * Draws a Smith chart grid and plots up to the last 2000 pairs of normalized impedance samples
 * from two PlotContainer buffer pairs, turning each into a reflection coefficient. Samples are
 * read from oldest to newest, each coloured on a blue-to-red ramp by age, and the newest of each
 * series gets a labelled marker with its Re and Im values. Two public check boxes, selected at
 * construction, choose which series appear; this class creates them but does not add them to any
 * layout. Painting holds plot.semaphore and copies head and collected under plot.runningSemaphore;
 * the mouse handlers only record positions and request repaints.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/***************************************************************************************************************
plot the impedance history on a Smith chart

***************************************************************************************************************/
class SmithPanel extends JPanel {

    /**
     * Bounds the number of history points drawn on each paint.
     */
    private final static int MAX_SMITH_POINTS = 2000;	/* Smith history plot limit */

    /**
     * Read on every paint to decide which series and markers are drawn.
     */
    public final JCheckBox checkboxShowMBoxImpedance;
    public final JCheckBox checkboxShowInputImpedance;
    
    private PlotContainer plot;
    private JPanel pane;

    private int itmp;
    private int pixel;
    private int point;
    private int usedPoints;
    private int head;
    private int collected;

    /**
     * These keep the last sample read, so the markers after the loop show the newest impedance; if
     * no sample is read, they keep the values from an earlier paint (0 at first).
     */
    private float reMBox;
    private float imMBox;
    private float reInput;
    private float imInput;
    
    private float gammaReMBox;	/* plot coordinates are not the normalized impedances but the gamma1 and gamma2 */
    private float gammaImMBox;
    private float gammaReInput;
    private float gammaImInput;
    
    private float tmp0;
    private float tmp1;
    private float tmp2;
    private float tmp3;



    private volatile int mcx;
    private volatile int mcy;
    private volatile int mmx;
    private volatile int mmy;
    private volatile boolean mouseKeyPressed = false;



/**
 * Both check boxes start selected; each mouse event repaints the container panel.
 */
public SmithPanel(JPanel pane, PlotContainer plot) {
    this.plot = plot;
    this.pane = pane;
    checkboxShowMBoxImpedance = new JCheckBox("MBox Impedance");
    checkboxShowInputImpedance = new JCheckBox("Input Impedance");
    setBorder(new EmptyBorder(2,2,2,2));
    addMouseListener(
        new MouseListener() {
            public void mouseClicked(MouseEvent e) {}
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == e.BUTTON1) {
                    synchronized(plot.semaphore) {
                        mcx = e.getX();
                        mcy = e.getY();
                        mouseKeyPressed = true;
                    }
                } else if (e.getButton() == e.BUTTON3) {
                    synchronized(plot.semaphore) {
                    }
                }
                pane.repaint();
            }
            public void mouseReleased(MouseEvent e) {
                synchronized(plot.semaphore) {
                    if (e.getButton() == e.BUTTON1) {
                        mouseKeyPressed = false;
                    }
                }
                pane.repaint();
            }
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
        }
    );
    addMouseMotionListener(
        new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                mmx = e.getX();
                mmy = e.getY();
                pane.repaint();
            }
            public void mouseMoved(MouseEvent e) {
                mmx = e.getX();
                mmy = e.getY();
                pane.repaint();
            }
        }
    );
    checkboxShowMBoxImpedance.setSelected(true);
    checkboxShowInputImpedance.setSelected(true);
}



/***************************************************************************************************************
draw the Smith chart grid and the impedance history.
***************************************************************************************************************/
public synchronized void paintComponent(Graphics g) {
	// A 10-point font for the marker labels.
	g.setFont(new Font(g.getFont().getName(), Font.PLAIN, 10));
    g.setColor(Color.BLACK);
    g.fillRect(0,0,getWidth(),getHeight());

    synchronized(plot.semaphore) {

        synchronized(plot.runningSemaphore) {
            head = plot.head;
            collected = plot.collected;
        }

        /* Only the last MAX_SMITH_POINTS points are drawn */
        if (collected > MAX_SMITH_POINTS) {
            // Example: collected 5000 gives usedPoints 3000 and a start 2000 behind head;
            // collected 300 starts 300 behind head with usedPoints 0.
            usedPoints = collected-MAX_SMITH_POINTS;
            point = head-MAX_SMITH_POINTS;	/* consecutive */
        } else {
            usedPoints = 0;
            point = head-collected;
        }

        if (point < 0) {
            point += plot.getSize();
        }
        
        // The starting count, used as the zero of the colour ramp.
        int smithPointMonitor = usedPoints;

        /** Dotted line for the Smith grids */
        BasicStroke bs1 = new BasicStroke(1);
        // A dashed stroke for the grid; the solid bs1 is used again for the outline.
        BasicStroke bs2 = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {3.0f, 1.0f}, 0.0f);	// Dashes
        g.setColor(Color.GRAY);
        ((Graphics2D)g).setStroke(bs2);
        int itmp;
        for (itmp=1; itmp<10; itmp++) {
            double x = 10.0;
            double y = itmp;
            double index = x/y;
            // Circles for constant resistance r = 10/itmp here and itmp/10 below, in a chart of
            // radius R = (height-10)/2. Each has radius R/(1+r) and is centred R*r/(1+r) right of
            // centre, so it touches the right edge. Example: R 200, r 2 gives k 66 and kk 133.
            int k = (int)((getHeight()-10)*(1.0/(1.0+index))/2.0);		/* 2k is the diameter of the r=const. real axis */
            int kk = (int)((getHeight()-10)*(index/(1.0+index))/2.0);	/* center of the r=const. real axis */
            g.drawOval(getWidth()/2+kk-k, 5+(getHeight()-10)/2-k, 2*k, 2*k);

            x = itmp;
            y = 10.0;	
            index = x/y;
            k = (int)((getHeight()-10)*(1.0/(1.0+index))/2.0);
            kk = (int)((getHeight()-10)*(index/(1.0+index))/2.0);
            g.drawOval(getWidth()/2+kk-k, 5+(getHeight()-10)/2-k, 2*k, 2*k);
        }

        /* Draw on screen some Smith reactance arcs */
        int tang;
        // Constant-reactance arcs for x = 0.1 to 1.0: radius R/x, centred on the right edge and
        // above or below the axis. The first drawArc draws the part below the axis and the second
        // the part above it, each sweeping 2*atan(x) degrees.
        for (itmp=1; itmp<=10; itmp++) {
            double x = itmp;
            double y = 10.0;	/* determine the radius */
            double index = x/y;
            int k = (int)((getHeight()-10)*(1.0/index) /2.0);
            tang = (int)(114.59155915710458*Math.atan((getHeight()-10)/(2.0*k)));	/* 114.59155915710458 = 360/PI: twice the atan() angle, in degrees */
            g.drawArc(getWidth()/2+(getHeight()-10)/2-k, 5+(getHeight()-10)/2, 2*k, 2*k, 90, tang);
            g.drawArc(getWidth()/2+(getHeight()-10)/2-k, 5+(getHeight()-10)/2-2*k, 2*k, 2*k, 270-tang, tang);
        }

        /* Draw on screen some Smith reactance arcs */
        for (itmp=1; itmp<=10; itmp++) {
            double x = itmp;
            double y = 10.0;	/* determine the radius */
            double index = x/y +1.0;
            int k = (int)((getHeight()-10)*(1.0/index) /2.0);
            tang = (int)(114.59155915710458*Math.atan((getHeight()-10)/(2.0*k)));
            g.drawArc(getWidth()/2+(getHeight()-10)/2-k, 5+(getHeight()-10)/2, 2*k, 2*k, 90, tang);
            g.drawArc(getWidth()/2+(getHeight()-10)/2-k, 5+(getHeight()-10)/2-2*k, 2*k, 2*k, 270-tang, tang);
        }

        // The same arcs for x = 2 to 10.
        for (itmp=2; itmp<=10; itmp++) {
            float x = (float)itmp;
            float y = 1.0f;
            float index = x/y;
            int k = (int)((getHeight()-10)*(1.0/index) /2.0);
            tang = (int)(114.59155915710458*Math.atan((getHeight()-10)/(2.0*k)));
            g.drawArc(getWidth()/2+(getHeight()-10)/2-k, 5+(getHeight()-10)/2, 2*k, 2*k, 90, tang);
            g.drawArc(getWidth()/2+(getHeight()-10)/2-k, 5+(getHeight()-10)/2-2*k, 2*k, 2*k, 270-tang, tang);
        }

        g.setColor(Color.WHITE);
        ((Graphics2D)g).setStroke(bs1);
        // The solid outer circle of the chart, with radius R and a 5-pixel top margin.
        g.drawOval(getWidth()/2-(getHeight()-10)/2, 5, getHeight()-10, getHeight()-10);

        // The horizontal real axis across the chart.
        g.drawLine(getWidth()/2-(getHeight()-10)/2, getHeight()/2, getWidth()/2+(getHeight()-10)/2, getHeight()/2);

        /* top-left origin */
        g.drawOval(getWidth()/2, 5+(getHeight()-10)/4, (getHeight()-10)/2, (getHeight()-10)/2);

        // Advances forward from the oldest kept sample to the newest.
        while (usedPoints < collected) {

            if (checkboxShowMBoxImpedance.isSelected()) {
                reMBox = plot.varSmithReBufMBox[point];
                imMBox = plot.varSmithImBufMBox[point];

                /** Return coefficient formulas */
                tmp0 = imMBox*imMBox;
                tmp1 = reMBox+1.0f;
                tmp2 = reMBox-1.0f;
                tmp3 = tmp1*tmp1+tmp0;
                gammaReMBox = (tmp1*tmp2+tmp0)/tmp3;
                gammaImMBox = (imMBox*tmp1-imMBox*tmp2)/tmp3;

                // Red rises and blue falls with age. Example: start 0, collected 100, usedPoints
                // 25 gives red 63 and blue 191.
                g.setColor(new Color(255*(usedPoints-smithPointMonitor)/(collected-smithPointMonitor), 0, 255*(collected-usedPoints)/(collected-smithPointMonitor)));
                // Maps gamma to pixels around the chart centre, with y flipped so that positive
                // imaginary values plot upward.
                g.fillOval((int)(getWidth()/2+gammaReMBox*(getHeight()-10)/2.0F), (int)(getHeight()/2-gammaImMBox*(getHeight()-10)/2.0F), 3, 3);
            }
            
            // The input series uses the same conversion and colour ramp.
            if (checkboxShowInputImpedance.isSelected()) {
                reInput = plot.varSmithReBufInput[point];
                imInput = plot.varSmithImBufInput[point];

                /** Return coefficient formulas */
                tmp0 = imInput*imInput;
                tmp1 = reInput+1.0f;
                tmp2 = reInput-1.0f;
                tmp3 = tmp1*tmp1+tmp0;
                gammaReInput = (tmp1*tmp2+tmp0)/tmp3;
                gammaImInput = (imInput*tmp1-imInput*tmp2)/tmp3;

                g.setColor(new Color(255*(usedPoints-smithPointMonitor)/(collected-smithPointMonitor), 0, 255*(collected-usedPoints)/(collected-smithPointMonitor)));
                g.fillOval((int)(getWidth()/2+gammaReInput*(getHeight()-10)/2.0F), (int)(getHeight()/2-gammaImInput*(getHeight()-10)/2.0F), 3, 3);
            }

            // Steps forward with wrap-around, so the traversal runs in the opposite direction to
            // PlotPanel.
            usedPoints++;
            point++;
            if (point > (plot.getSize()-1)) {
                point = 0;
            }
        }

        /* Put a marker for the current impedance */
        if (checkboxShowMBoxImpedance.isSelected()) {
            // The marker centres on the newest point, with the label and its Re/Im values drawn to
            // its right.
            g.setColor(Color.YELLOW);
            g.fillOval((int)(getWidth()/2+gammaReMBox*(getHeight()-10)/2.0F)-4,(int)(getHeight()/2-gammaImMBox*(getHeight()-10)/2.0F)-4,8, 8);
            g.drawString("Matchbox",(int)(getWidth()/2+gammaReMBox*(getHeight()-10)/2.0F)+8,(int)(getHeight()/2-gammaImMBox*(getHeight()-10)/2.0F)-5);
            g.drawString("Re="+String.format("%.3f", reMBox),(int)(getWidth()/2+gammaReMBox*(getHeight()-10)/2.0F)+8,(int)(getHeight()/2-gammaImMBox*(getHeight()-10)/2.0F)+5);
            g.drawString("Im="+String.format("%.3f", imMBox),(int)(getWidth()/2+gammaReMBox*(getHeight()-10)/2.0F)+8,(int)(getHeight()/2-gammaImMBox*(getHeight()-10)/2.0F)+15);     
        }

        /* Put a marker for the current impedance */
        if (checkboxShowInputImpedance.isSelected()) {
            // The same marker and labels for the input series, in green.
            g.setColor(Color.GREEN);
            g.fillOval((int)(getWidth()/2+gammaReInput*(getHeight()-10)/2.0F)-4,(int)(getHeight()/2-gammaImInput*(getHeight()-10)/2.0F)-4,8, 8);
            g.drawString("Input",(int)(getWidth()/2+gammaReInput*(getHeight()-10)/2.0F)+8,(int)(getHeight()/2-gammaImInput*(getHeight()-10)/2.0F)-5);
            g.drawString("Re="+String.format("%.3f", reInput),(int)(getWidth()/2+gammaReInput*(getHeight()-10)/2.0F)+8,(int)(getHeight()/2-gammaImInput*(getHeight()-10)/2.0F)+5);
            g.drawString("Im="+String.format("%.3f", imInput),(int)(getWidth()/2+gammaReInput*(getHeight()-10)/2.0F)+8,(int)(getHeight()/2-gammaImInput*(getHeight()-10)/2.0F)+15);
        }
    }
}

}
