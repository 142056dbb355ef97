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

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Small analog clock, 104 by 104 pixels, that shows the time left on an OnlineCountdown.
 */
public class ShowOnlineClock extends JPanel implements ActionListener {

    private OnlineCountdown countdown;

    /**
     * Define the shape of the clock face, the tick marks, and the
     * hands.
     */

    // 52 pixels from center of the face to the end of hands.
    // 104 pixels by 104 pixels square.
    //
    protected static Ellipse2D face    = new Ellipse2D.Float(2, 2, 100, 100);


    protected static GeneralPath minuteTick = new GeneralPath();
    protected static GeneralPath hourTick;
    protected static GeneralPath hourHand;
    protected static GeneralPath minuteHand;

    protected static Color faceColor  = Color.lightGray;
    protected static Color greenColor = Color.green;
    protected static Color yellowColor = Color.yellow;
    protected static Color blueColor = Color.blue;

    static {
      // Minute tick is a 3x5 bar at the top centre of the face. Every rotation in this class turns
      // about the face centre 52,52.
      minuteTick.moveTo(51,2);
      minuteTick.lineTo(54,2);
      minuteTick.lineTo(54,7);
      minuteTick.lineTo(51,7);
      minuteTick.lineTo(51,2);

      hourTick = new GeneralPath();
      // Hour tick has the same width as the minute tick but runs 3 pixels longer toward the
      // centre.
      hourTick.moveTo(51,2);
      hourTick.lineTo(54,2);
      hourTick.lineTo(54,10);
      hourTick.lineTo(51,10);
      hourTick.lineTo(51,2);

      hourHand = new GeneralPath();
      // Hour hand is a kite from y 6 to y 65, so its tail reaches 13 pixels past the centre at 52.
      hourHand.moveTo(52,6);
      hourHand.lineTo(56,52);
      hourHand.lineTo(52,65);
      hourHand.lineTo(48,52);
      hourHand.lineTo(52,6);

      minuteHand = new GeneralPath();
      // Minute hand is a 3-pixel bar from y 5 to y 70.
      minuteHand.moveTo(51,5);
      minuteHand.lineTo(54,5);
      minuteHand.lineTo(54,70);
      minuteHand.lineTo(51,70);
      minuteHand.lineTo(51,5);

    }

    protected Ellipse2D centerOuter = new Ellipse2D.Float(47,47,10,10);
    protected Ellipse2D centerInner = new Ellipse2D.Float(49,49,6,6);


    /**
     * Start off with the clock hands pointing straight up.
     */

    protected AffineTransform hourRotation = AffineTransform.getRotateInstance( 0.0, 52,52);
    /**
     * Angle 0 gives an identity transform; the first timer tick replaces both transforms with
     * setToRotation.
     */
    protected AffineTransform minuteRotation = AffineTransform.getRotateInstance( 0.0, 52,52);

    // Declare the timer that redraws the hands on the clock face.

    protected Timer timer;

    /**
     * Initialize the object and create the timer (which will
     * be started only when the component is added to a container).
     */

    public ShowOnlineClock() {
        // Redraw the hands once per second.
        this.timer = new Timer(1000, this);

        // Set the size of the component.
        setPreferredSize(new Dimension(104,104));
    }


    /**
     * Start the timer, ensuring that the animation begins. Called
     * automatically when the component is added to a container.
     */
    public void addNotify() {
        super.addNotify();
        // The timer runs only while the panel is displayable, so a panel taken out of its window
        // stops redrawing.
        timer.start();
    }


    /**
     * Stop the timer so the animation terminates.
     */

    public void removeNotify() {
        // Stop the timer before the native peer is released.
        timer.stop();
        super.removeNotify();
    }


    /**
     * Paint the face, the tick marks, and the hands.
     */

    public void paint(Graphics g)  {
        super.paint(g);
        Graphics2D g2 = (Graphics2D)g;

        // Draw the face.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON );
        g2.setPaint( faceColor );
        g2.fill( face );
        g2.setPaint( Color.black );
        g2.draw( face );

        // Rotate the hands to the appropriate position.
        g2.setPaint(greenColor );
        // Hands are drawn after the face so they sit on top of it. The tick marks are drawn after
        // the hands, so they cover the hand tips.
        g2.fill(hourHand.createTransformedShape(hourRotation));
        g2.setPaint(yellowColor );
        g2.fill(minuteHand.createTransformedShape(minuteRotation));
        // centerOuter is still filled with the yellow minute-hand paint.
        g2.fill( centerOuter );
        g2.setPaint(blueColor );
        g2.fill( centerInner );

        // Draw the 60 minute tick marks around the edge of the face.
        g2.fill(minuteTick);
        g2.setColor(Color.gray);
        // Each step turns by PI/30, which is 6 degrees, so 60 steps make one full turn.
        for (double tick=0.0; tick<60.0; tick+=1.0 ) {
          AffineTransform tick_at =
	    	AffineTransform.getRotateInstance(tick * (Math.PI/30.0), 52, 52 );
	  g2.fill( minuteTick.createTransformedShape( tick_at ) );
        }

        // Draw the 12 hour tick marks around the edge of the face.
        g2.setColor(Color.black);
        for (double tick=0.0; tick<60.0; tick+=1.0) {
          AffineTransform tick_at =
	     AffineTransform.getRotateInstance(
		tick * (Math.PI/6.0), 52,52 );
	  g2.fill( hourTick.createTransformedShape( tick_at ) );
        }


    }


    /**
     * Create a JFrame and add a clock to it.
     */

    public static void main(String args[]) {
        JFrame f = new JFrame();
        f.getContentPane().add( new ShowOnlineClock() );
        f.pack();
        f.setVisible(true);
        // Called after pack so the real size is known when the frame is centred on the screen.
        f.setLocationRelativeTo(null);
    }
    public void actionPerformed(ActionEvent event ) {
        // Nothing hands this clock a countdown yet; the hands then stay where they are.
        if (countdown == null) return;
        // One tick of the green hand per remaining minute. For example, 125 seconds gives 2
        // minutes, which is 12 degrees, plus 5 seconds.
        long remainingMinutes = countdown.remainingSeconds / 60;
        long remainingSeconds = countdown.remainingSeconds%60;

        // Move the hands to their new positions.
        hourRotation.setToRotation( remainingMinutes * (Math.PI/30.0), 52,52 );
        // The yellow hand is one tick behind the seconds value. Fifteen seconds gives 14 times 6,
        // or 84 degrees, and zero seconds gives minus 6 degrees.
        minuteRotation.setToRotation( ( remainingSeconds-1) * (Math.PI/30.0), 52,52 );
        repaint();

    }


}
