/*
 * Builds the single break window from six digit labels, an analog clock box and a background
 * image, all fed by one BreakCountdown. Callers get the window through getInstance and pass a
 * Break to applyBreakInfo to load and start the countdown. hideFrame hides the window from any
 * thread. The static instance and breakShown are shared with the countdown and its event-thread
 * tasks.
 */
package tw.com.mivono.nga.ui.breakUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.license.DigitImages;

public class BreakFrame extends JFrame {
    static BreakFrame instance;
    BreakCountdown countdown;

    private BreakClockPanel clockPanel;
    private JLabel digitLabel1;
    private JLabel digitLabel2;
    private JLabel digitLabel3;
    private JLabel digitLabel4;
    private JLabel digitLabel5;
    private JLabel digitLabel6;
    
     /**
      * UpdateBreakDigits sets this true when the break window comes up, and UpdateOnlineDigits
      * sets it false when the online window does. BreakCountdown reads it to decide on re-enabling
      * adapters.
      */
     public static boolean breakShown=false;
    private BreakFrame(){
        initialize();
    }

    public static BreakFrame getInstance(){
        if (instance==null) instance = new BreakFrame();
        return instance;
    }
    public void initialize(){
        setTitle("上網停歇時間");
        // The close button does nothing, so code has to hide the window.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconImage(Loader.loadImage("logo_nga.png"));

        // preload digits images
        ArrayList digitIcons = DigitImages.loadDigitImages();
        // initialize the digit labels
        digitLabel3 = new JLabel((Icon)digitIcons.get(0));
        getContentPane().add(digitLabel3);
        digitLabel3.setBounds(295,180,12,19);
        digitLabel4 = new JLabel((Icon)digitIcons.get(0));
        getContentPane().add(digitLabel4);
        digitLabel4.setBounds(314,180,12,19);
        digitLabel5 = new JLabel((Icon)digitIcons.get(0));
        getContentPane().add(digitLabel5);
        digitLabel5.setBounds(370,180,12,19);
        digitLabel6 = new JLabel((Icon)digitIcons.get(0));
        getContentPane().add(digitLabel6);
        digitLabel6.setBounds(389,180,12,19);
        digitLabel1 = new JLabel((Icon)digitIcons.get(0));
        getContentPane().add(digitLabel1);
        digitLabel1.setBounds(240,147,12,19);
        digitLabel2 = new JLabel((Icon)digitIcons.get(0));
        getContentPane().add(digitLabel2);
        digitLabel2.setBounds(259,147,12,19);

        JPanel clockBox = new JPanel();
        clockBox.setBackground(Color.WHITE);
        clockBox.setBounds(380, 5, 158, 158);
        // Labels 1 and 2 sit higher and take the break minutes, 3 and 4 the remaining minutes, and
        // 5 and 6 the seconds, in the order BreakCountdown expects.
        countdown = new BreakCountdown(this, digitLabel1, digitLabel2, digitLabel3, digitLabel4, digitLabel5, digitLabel6);
        // This is created after countdown because the clock's timer reads
        // frame.countdown.remainingSeconds on each tick.
        clockPanel = new BreakClockPanel(this);
        clockBox.add(clockPanel);
        getContentPane().add(clockBox);
        
        

        ImageIcon image = Loader.loadIcon("break.png");
        ImageIcon imageS = this.scaleIcon(image, image.getIconWidth() ,image.getIconHeight());
        JLabel imgLabel  = new JLabel(imageS, JLabel.CENTER);
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(imgLabel, BorderLayout.CENTER);
        getContentPane().add(contentPanel);

        // size the window to the background image
        this.setSize( imageS.getIconWidth() ,imageS.getIconHeight());
        // pack sets the size from the components' preferred sizes, replacing the setSize call
        // above.
        this.pack();
        setLocationRelativeTo(null);
        setResizable(false);
        setAlwaysOnTop(true);
    }

    public void applyBreakInfo(Break breakInfo){
        countdown.applyInfo(breakInfo);
        // A thread can be started only once. Its loop never returns, so later calls only reset the
        // values.
        if (!countdown.isAlive()) countdown.start();
    }

    public void hideFrame(){
        // The task is queued on the event thread, so the countdown thread may call this.
        SwingUtilities.invokeLater(new HideFrameTask(this));
    }


     // 自動縮放圖片
     public ImageIcon scaleIcon(ImageIcon image,int sizeW,int sizeH)
        {
         // Because it is called with the icon's own width and height, the result keeps the
         // original size in a new ImageIcon.
         Image originImage = image.getImage();
         //參數SCALE_DEFAULT為預設縮放
         Image scaleImage = originImage.getScaledInstance(sizeW,sizeH,Image.SCALE_DEFAULT);
         ImageIcon scaleIcon = new ImageIcon(scaleImage);
         return scaleIcon;
        }
    
}
