/*
 * Draws one channel of a PlotContainer's ring buffers as a waveform, with the newest shown sample
 * at the right edge, and lets the mouse zoom the time axis. paintComponent walks backward from
 * head-1 minus the draw-end displacement and groups the samples that fall in each pixel's time
 * slot into a min/max bar and an average trace. It also records where large time jumps occur, so
 * that mouseZoom can turn a dragged pixel range back into times. mouseZoom therefore depends on
 * timePerPixel, drawStartTime and the correction lists left by the last paint. Shared data is read
 * under plot.semaphore, and head and collected are copied briefly under plot.runningSemaphore.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/***************************************************************************************************************
plot the waveform depending on the zoomTimeRange

Left mouse button for zoom
Right mouse button for horizontal zoom out

***************************************************************************************************************/
class PlotPanel extends JPanel {
    /**
     * Supplies the sample and time buffers, the zoom range and the draw-end displacement; its
     * semaphore guards all of them.
     */
    private PlotContainer plot;
    private JPanel pane;

    /**
     * Scratch state for painting: point is the ring-buffer index being read, usedPoints counts
     * samples consumed starting from the newest, and head/collected are copies taken under
     * runningSemaphore.
     */
    private int itmp;
    private int pixel;
    private int point;
    private int usedPoints;
    private int plotNumber;
    private int head;
    private int collected;

    /**
     * Set on each paint to zoom range / width, e.g. 10 s over 500 px gives 0.02 s per pixel;
     * mouseZoom reuses it.
     */
    private float timePerPixel;
    /**
     * Time of the sample at the right edge, or 0 when the displacement reaches past the collected
     * samples.
     */
    private float drawStartTime;
    private float average;
    private float lastAverage;
    private float min;
    private float max;
    /**
     * Running sum of the time gaps above 1.0 found so far in the current paint; it shifts the slot
     * bounds of every later pixel.
     */
    private float timeCorrection;

    /**
     * Parallel lists rebuilt on each paint: the pixel index (counted from the right edge) where a
     * jump was drawn, and the cumulative correction at that point.
     */
    private Vector correctionsPixelList = new Vector();
    private Vector correctionsTimeList = new Vector();

    /**
     * Press position (mcx, mcy) and latest cursor position (mmx, mmy); event handlers write them
     * and paint reads them, hence volatile.
     */
    private volatile int mcx;
    private volatile int mcy;
    private volatile int mmx;
    private volatile int mmy;
    /**
     * True between a button-1 press and its release; the selection rectangle is drawn only while
     * it is set.
     */
    private volatile boolean mouseKeyPressed = false;



/**
 * Keeps the container panel and the channel index (0 to 3 are drawn, any other value gives a flat
 * trace), then wires mouse handlers that repaint pane after each event.
 */
public PlotPanel(JPanel pane, PlotContainer plot, int plotNumber) {
    this.plot = plot;
    this.pane = pane;
    this.plotNumber = plotNumber;
    setBorder(new EmptyBorder(2,2,2,2));

    this.addMouseListener(
        new MouseListener() {
            public void mouseClicked(MouseEvent e) {
            }
            public void mousePressed(MouseEvent e) {
                // Button 1 starts a selection at the press point.
                if (e.getButton() == e.BUTTON1) {
                    synchronized(plot.semaphore) {
                        mcx = e.getX();
                        mcy = e.getY();
                        mouseKeyPressed = true;
                    }
                } else if (e.getButton() == e.BUTTON3) {
                    synchronized(plot.semaphore) {
                        // Button 3 zooms out by doubling the time range, e.g. 5 s becomes 10 s,
                        // keeping the same right-edge displacement.
                        plot.setZoomTimeRange(2.0F*plot.getZoomTimeRange());
                    }
                }
                pane.repaint();
            }
            public void mouseReleased(MouseEvent e) {
                synchronized(plot.semaphore) {
                    if (e.getButton() == e.BUTTON1) {
                        // Clearing the flag before zooming stops the rectangle from being drawn on
                        // the next repaint.
                        mouseKeyPressed = false;
                        mouseZoom(e.getX(), e.getY());
                    }
                }
                pane.repaint();
            }
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
        }
    );
    this.addMouseMotionListener(
        new MouseMotionListener() {
            // Both dragging and plain moves update the rectangle's moving corner and trigger a
            // repaint.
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
}



/***************************************************************************************************************

zoom to the selected waveform window
It works with corrections but the point when it must work is indicated not better than within half-pixel precision

***************************************************************************************************************/
private synchronized void mouseZoom(int endx, int endy) {
    synchronized(plot.semaphore) {

        // New ranges are clamped to 0.1 below, so once the range is at that floor, further
        // drag-zooms do nothing.
        if (plot.getZoomTimeRange() > 0.1F) {

            float correction = 0.0F;

            // The release point may lie outside the panel, so it is clamped to 0..width.
            if (endx < 0)
                endx = 0;
            if (endx > getWidth())
                endx = getWidth();

            int rightSide;
            int leftSide;

            // Orders the sides so a drag in either direction gives the same selection.
            if (endx < mcx) {
                rightSide = mcx;
                leftSide = endx;
            } else {
                rightSide = endx;
                leftSide = mcx;
            }
            
            // Example: a 100 px selection at 0.02 s per pixel gives a 2.0 s range.
            float newZoomTimeRange = (rightSide-leftSide)*timePerPixel;
            if (newZoomTimeRange < 0.1F)
                newZoomTimeRange = 0.1F;

            int newDrawEndDisplacement = 0;
            int xCentralPixel = rightSide - (rightSide-leftSide)/2;	/* rounded pixel, may result in a multiple or submultiple */

            // Paint places pixel p at x = width - p, so the centre lies (width - xCentralPixel)
            // pixels back from drawStartTime; adding half the new range gives the new right-edge
            // time. Example: start 50, width 500, centre 400, 0.02 s/px, range 2 gives 50 - 2 + 1
            // = 49.
            float newDrawStartTime = drawStartTime-(getWidth()-xCentralPixel)*timePerPixel+newZoomTimeRange/2.0F;

            /* the stored correction times are cumulative: take the last one before the right side */
            for (int index=0; index<correctionsPixelList.size() && (Integer)correctionsPixelList.get(index) < (getWidth()-rightSide); index++) {
                correction = (Float)correctionsTimeList.get(index);
            }
            // Removing the gaps skipped between the right edge and the selection keeps the new
            // start time aligned with the samples that were actually drawn there.
            newDrawStartTime -= correction;

            /* Looking for the point from which to start */
            synchronized(plot.runningSemaphore) {
                head = plot.head;
                collected = plot.collected;
            }
            // Starts from the sample currently at the right edge and steps back from it.
            point = head-1;
            point -= plot.getDrawEndDisplacement();
            if (point < 0) {
                point += plot.getSize();
            }
            newDrawEndDisplacement = plot.getDrawEndDisplacement();
            // Walks to older samples until one is not later than the new start time, counting the
            // extra displacement; the collected-1 limit keeps it within the stored samples.
            while (plot.timeBuf[point] > newDrawStartTime) {
                point--;
                if (point < 0)
                    point += plot.getSize();
                newDrawEndDisplacement++;
                if (newDrawEndDisplacement >= (collected-1))
                    break;
            }
            
            // Both values are set together under plot.semaphore, so a paint never sees a new range
            // with an old displacement.
            plot.setZoomTimeRange(newZoomTimeRange);
            plot.setDrawEndDisplacement(newDrawEndDisplacement);

        }
    }
}



/***************************************************************************************************************
calculate the waveform points to draw for each pixel.
***************************************************************************************************************/
public synchronized void paintComponent(Graphics g) {

    // Clears the whole panel before each redraw.
    g.setColor(Color.BLACK);
    g.fillRect(0,0,getWidth(),getHeight());

    synchronized(plot.semaphore) {

        synchronized(plot.runningSemaphore) {
            head = plot.head;
            collected = plot.collected;
        }

        // Recomputed on each paint, so a resize or a zoom changes it.
        timePerPixel = plot.getZoomTimeRange()/getWidth();
        point = head-1;
        point -= plot.getDrawEndDisplacement();
        if (point < 0) {
            point += plot.getSize();
        }
        // Counts the samples from the newest up to and including the one at the right edge.
        usedPoints = 1 + plot.getDrawEndDisplacement();

        // When the displacement reaches the number of collected samples, nothing is drawn and the
        // start time is 0.
        if (usedPoints < collected)
            drawStartTime = plot.timeBuf[point];
        else
            drawStartTime = 0;
            
        // Cleared here so mouseZoom always sees the jumps from the most recent paint only.
        correctionsPixelList.clear();
        correctionsTimeList.clear();

        plot.plotTimeLabel.setText("Window end time:     " + drawStartTime + " s");
        timeCorrection = 0.0F;

        /* stop when the plot buffer limit is reached (no more points to plot) */
        for (pixel=0; pixel<getWidth() && usedPoints < collected; pixel++) {

                // The sample at point seeds the average, min and max, and itmp counts it as the
                // first member.
                switch (plotNumber) {
                    case 0:
                        average = (float)(plot.var0Buf[point]/65536);
                        break;
                    case 1:
                        average = (float)(plot.var1Buf[point]/65536);
                        break;
                    case 2:
                        average = (float)(plot.var2Buf[point]/65536);
                        break;
                    case 3:
                        average = (float)(plot.var3Buf[point]/65536);
                        break;
                    default:
                        average = 0;
                        break;
                }
                min = average;
                max = average;
                itmp = 1;

                boolean cont = false;
                /** average the samples falling in one pixel of timescale. */
                while (plot.timeBuf[point] >= drawStartTime-(pixel*timePerPixel)-timeCorrection) {
                    usedPoints++;
                    // Stops before reading past the stored samples.
                    if (usedPoints >= collected) {
                        break;
                    }
                    // Set only when the pixel took more than one sample; that case gets a gray
                    // tick at the top.
                    cont = true;
                    itmp++;
                    point--;
                    if (point < 0) {
                        point = plot.getSize()-1;
                    }
                    switch (plotNumber) {
                        case 0:
                            average += (float)(plot.var0Buf[point]/65536);
                            if (min > plot.var0Buf[point]/65536)
                                min = plot.var0Buf[point]/65536;
                            if (max < plot.var0Buf[point]/65536)
                                max = plot.var0Buf[point]/65536;
                            break;
                        case 1:
                            average += (float)(plot.var1Buf[point]/65536);
                            if (min > plot.var1Buf[point]/65536)
                                min = plot.var1Buf[point]/65536;
                            if (max < plot.var1Buf[point]/65536)
                                max = plot.var1Buf[point]/65536;
                            break;
                        case 2:
                            average += (float)(plot.var2Buf[point]/65536);
                            if (min > plot.var2Buf[point]/65536)
                                min = plot.var2Buf[point]/65536;
                            if (max < plot.var2Buf[point]/65536)
                                max = plot.var2Buf[point]/65536;
                            break;
                        case 3:
                            if (min > plot.var3Buf[point]/65536)
                                min = plot.var3Buf[point]/65536;
                            if (max < plot.var3Buf[point]/65536)
                                max = plot.var3Buf[point]/65536;
                            average += (float)(plot.var3Buf[point]/65536);
                            break;
                    }
                }
                average /= (float)itmp;
                if (cont) {
                    g.setColor(Color.GRAY);
                    g.drawLine(getWidth()-pixel,0,getWidth()-pixel, 10);	/* vertical marker every effective pixel */
                }

                // Maps a value to y with positive values upward about mid-height. Example: height
                // 210, value 16384 gives -16384*200/65536 = -50, plus 105 = 55.
                average *= -(((float)getHeight()-10.0F)/65536.0F);
                average += (float)(getHeight()/2);
                min *= -(((float)getHeight()-10.0F)/65536.0F);
                min += (float)(getHeight()/2);
                max *= -(((float)getHeight()-10.0F)/65536.0F);
                max += (float)(getHeight()/2);

                g.setColor(Color.ORANGE);
                // The orange bar spans the pixel's min to max.
                g.drawLine(getWidth()-pixel,(int)min,getWidth()-pixel,(int)max);

                g.setColor(Color.GREEN);
                // Joins this pixel's average to the previous one; for pixel 0, lastAverage still
                // holds the value from the previous paint.
                g.drawLine(getWidth()-pixel,(int)average,getWidth()-pixel,(int)lastAverage);
                lastAverage = average;		/* used in next iteration */

                g.setColor(Color.RED);
                // Index of the next newer sample, wrapping at the buffer size.
                itmp = point+1;
                itmp %= plot.getSize();
                // A step of more than 1.0 between neighbouring samples is treated as a jump. The
                // gap is added to the correction so that later pixels continue from the samples
                // after the jump instead of leaving the gap empty. The red full-height line marks
                // the jump, and the entry recorded here lets mouseZoom compensate.
                if ((plot.timeBuf[itmp]-plot.timeBuf[point]) > 1.0F) {
                    /* correct timeCorrection in order to pixel[] correspond to incremented time more than timePerPixel */
                    timeCorrection += plot.timeBuf[itmp]-plot.timeBuf[point];	/* jump in the array */
                    point--;		/* go back by one for next time (it may have free space before it appeared
                                        usedPoints are equal but not the timeCorrection!) */
                    usedPoints++;
                    if (point < 0)
                        point += plot.getSize();
                    g.drawLine(getWidth()-pixel,0,getWidth()-pixel,getHeight());	/* time jump marker */
                    correctionsPixelList.add(new Integer(pixel));
                    correctionsTimeList.add(new Float(timeCorrection));
                }
        }

        // drawRect needs a positive width and height, so each drag direction gets its own corner
        // order; a drag along a straight horizontal or vertical line draws nothing.
        g.setColor(Color.GRAY);
        if (mouseKeyPressed) {
            /** Four conditions: move right-down, left-up, left-down and right-up */
            if (mmx > mcx && mmy > mcy)	/* mouse cursor in the 4th quadrant with respect to (mcx, mcy) */
                g.drawRect(mcx, mcy, mmx-mcx, mmy-mcy);
            if (mmx < mcx && mmy < mcy)
                g.drawRect(mmx, mmy, mcx-mmx, mcy-mmy);
            if (mmx < mcx && mmy > mcy)
                g.drawRect(mmx, mcy, mcx-mmx, mmy-mcy);
            if (mmx > mcx && mmy < mcy)
                g.drawRect(mcx, mmy, mmx-mcx, mcy-mmy);
        }
        
    }
}

}
