package tw.com.mivono.nga.ui.breakUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Analog clock showing the remaining break time.
 */

class BreakClockPanel extends JPanel implements ActionListener {
    /**
     * Define the shape of the clock face, the tick marks, and the
     * hands.
     */
    protected Ellipse2D face = new Ellipse2D.Float(2, 2, 150, 150);
    /**
     * Face is 150 pixels wide with a 2-pixel offset, so its centre is 77,77. The ticks and hands
     * below are laid out around that centre.
     */
    protected GeneralPath minuteTick = new GeneralPath();
    protected GeneralPath hourTick = new GeneralPath();
    protected GeneralPath hourHand = new GeneralPath();
    protected GeneralPath minuteHand = new GeneralPath();
    protected Color faceColor = Color.lightGray;
    protected Color greenColor = Color.green;
    protected Color yellowColor = Color.yellow;
    protected Color blueColor = Color.blue;
    protected Ellipse2D centerOuter = new Ellipse2D.Float(72, 72, 10, 10);
    protected Ellipse2D centerInner = new Ellipse2D.Float(74, 74, 6, 6);
    /**
     * Start off with the clock hands pointing straight up.
     */
    protected AffineTransform hourRotation = AffineTransform.getRotateInstance(0.0, 102, 102);
    /**
     * Pivot 102,102 differs from the 77,77 used later, but angle 0 makes it an identity transform.
     * The first timer tick replaces it.
     */
    protected AffineTransform minuteRotation = AffineTransform.getRotateInstance(0.0, 102, 102);
    // Declare the timer that redraws the hands on the clock face.
    protected Timer timer;
    final BreakFrame frame;

    /**
     * Initialize the object, create the timer (which will be started
     * only when the component is added to a container) and build the
     * paths that define the geometry of the clock components.
     */
    public BreakClockPanel(BreakFrame frame) {
        super();
        this.frame = frame;
        // Redraw the hands once per second.
        this.timer = new Timer(1000, this);
        // Set the size of the component.
        setPreferredSize(new Dimension(154, 154));
        setBackground(Color.WHITE);
        // The paths are instance fields, so each panel builds its own copies.
        buildHands();
    }

    private void buildHands() {
        // minute ticks
        minuteTick.moveTo(76, 4);
        minuteTick.lineTo(79, 4);
        minuteTick.lineTo(79, 10);
        minuteTick.lineTo(76, 10);
        minuteTick.lineTo(76, 4);
        // hour ticks
        hourTick.moveTo(76, 4);
        // Hour tick matches the minute tick in width but is 5 pixels longer.
        hourTick.lineTo(79, 4);
        hourTick.lineTo(79, 15);
        hourTick.lineTo(76, 15);
        hourTick.lineTo(76, 4);
        // hour hands
        hourHand.moveTo(77, 6);
        // Hour hand is a kite from y 6 to y 90. Its tail runs 13 pixels past the centre.
        hourHand.lineTo(81, 77);
        hourHand.lineTo(77, 90);
        hourHand.lineTo(73, 77);
        hourHand.lineTo(77, 6);
        // minute hands
        minuteHand.moveTo(76, 5);
        minuteHand.lineTo(79, 5);
        minuteHand.lineTo(79, 90);
        minuteHand.lineTo(76, 90);
        minuteHand.lineTo(76, 5);
    }

    /**
     * Start the timer, ensuring that the animation begins. Called
     * automatically when the component is added to a container.
     */
    public void addNotify() {
        super.addNotify();
        // The timer runs only while the panel is displayable.
        timer.start();
    }

    /**
     * Stop the timer so the animation terminates.
     */
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    /**
     * Paint the face, the tick marks, and the hands.
     */
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;
        // Draw the face.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(faceColor);
        g2.fill(face);
        g2.setPaint(Color.black);
        g2.draw(face);
        // Rotate the hands to the appropriate position.
        g2.setPaint(greenColor);
        // Hands are painted over the face. The tick marks painted afterwards cover the hand tips.
        g2.fill(hourHand.createTransformedShape(hourRotation));
        g2.setPaint(yellowColor);
        g2.fill(minuteHand.createTransformedShape(minuteRotation));
        // Still using the yellow paint set for the minute hand.
        g2.fill(centerOuter);
        g2.setPaint(blueColor);

        g2.fill(centerInner);

        // Draw the 60 minute tick marks around the edge of the face.
        g2.fill(minuteTick);
        g2.setColor(Color.gray);
        for (double tick = 0.0; tick < 60.0; tick += 1.0) {
            // Six degrees per step about the centre 77,77, so 60 steps make one full turn.
            AffineTransform tick_at = AffineTransform.getRotateInstance(tick * (Math.PI / 30.0), 77, 77);
            g2.fill(minuteTick.createTransformedShape(tick_at));
        }
        // Draw the 12 hour tick marks around the edge of the face.
        g2.setColor(Color.black);
        for (double tick = 0.0; tick < 60.0; tick += 1.0) {
            AffineTransform tick_at = AffineTransform.getRotateInstance(tick * (Math.PI / 6.0), 77, 77);
            g2.fill(hourTick.createTransformedShape(tick_at));
        }
        g2.setColor(Color.red);
    }

    /**
     * Called by the timer; rotates the hands to the remaining
     * break time and repaints.
     */
    public void actionPerformed(ActionEvent e) {
        // The value is written by the countdown thread and read here on the event thread. The
        // green hand moves one tick per remaining minute.
        long remainingMinutes = frame.countdown.remainingSeconds / 60;
        long remainingSeconds = frame.countdown.remainingSeconds % 60;
        hourRotation.setToRotation(remainingMinutes * (Math.PI / 30.0), 77, 77);
        // Ten seconds gives 9 times 6, or 54 degrees, so the yellow hand is one tick behind the
        // seconds value.
        minuteRotation.setToRotation((remainingSeconds - 1) * (Math.PI / 30.0), 77, 77);
        repaint();

    }
}
