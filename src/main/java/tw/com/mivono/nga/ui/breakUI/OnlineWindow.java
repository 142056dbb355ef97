/*
 * Builds the single floating online-time window: a semi-transparent undecorated strip with three
 * digit images over a background image, placed near the bottom-right of the screen and moved by
 * dragging. applyOnlineInfo passes a Break and the stop-connect minute to its OnlineCountdown. The
 * countdown's event-thread tasks show, update and hide this window through the static instance.
 */
package tw.com.mivono.nga.ui.breakUI;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.img.Loader;

public class OnlineWindow extends JWindow implements MouseListener, MouseMotionListener{
    /**
     * The point inside the window where the last mouse press landed, kept so that point stays
     * under the cursor while dragging.
     */
    int dragOffsetX;
    int dragOffsetY;

    static OnlineWindow instance;
    private OnlineCountdown countdown;
    private JLabel digitLabel1;
    private JLabel digitLabel2;
    private JLabel digitLabel3;

    private OnlineWindow(){
        initialize();
    }

    public static OnlineWindow getInstance(){
        if (instance==null) instance = new OnlineWindow();
        return instance;
    }

    public void initialize(){
        this.setOpacity(0.8F);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // With no layout manager, each label is placed by its own setBounds values.
        setLayout(null);

        ImageIcon icon3_0 = Loader.loadIcon("3.png");
        ImageIcon scaledIcon3_0 = this.scaleIcon(icon3_0, icon3_0.getIconWidth() ,icon3_0.getIconHeight());
        // The labels start with the 3.png and 0.png images. UpdateOnlineDigits later replaces
        // their icons on each tick.
        digitLabel1 = new JLabel(scaledIcon3_0);
        getContentPane().add(digitLabel1);
        digitLabel1.setBounds(100,0,12,19);
        ImageIcon icon0_0 = Loader.loadIcon("0.png");
        ImageIcon scaledIcon0_0 = this.scaleIcon(icon0_0, icon0_0.getIconWidth() ,icon0_0.getIconHeight());
        digitLabel2 = new JLabel(scaledIcon0_0);
        getContentPane().add(digitLabel2);
        digitLabel2.setBounds(165,0,30,19);
        ImageIcon icon0_1 = Loader.loadIcon("0.png");
        ImageIcon scaledIcon0_1 = this.scaleIcon(icon0_1, icon0_1.getIconWidth() ,icon0_1.getIconHeight());
        digitLabel3 = new JLabel(scaledIcon0_1);
        getContentPane().add(digitLabel3);
        digitLabel3.setBounds(184,0,30,19);
        ImageIcon icon = Loader.loadIcon("online.png");
        ImageIcon scaledIcon = this.scaleIcon(icon, icon.getIconWidth() ,icon.getIconHeight());
        JLabel imgLabel = new JLabel(scaledIcon);
        imgLabel.setBounds(0,0,scaledIcon.getIconWidth(),scaledIcon.getIconHeight());
        // It is added after the digits, so Swing paints it beneath them.
        getContentPane().add(imgLabel);

        countdown = new OnlineCountdown(this, digitLabel1, digitLabel2, digitLabel3);
        setLocationRelativeTo(null);


        setIconImage(Loader.loadImage("logo_nga.png"));

        // This final position is 330 pixels left of the screen's right edge and 90 above its
        // bottom, 20 pixels tall, and it replaces the centring above.
        setBounds(screenSize.width-330, screenSize.height-90, scaledIcon.getIconWidth(), 20);
        this.addMouseMotionListener(this);
        this.addMouseListener(this);

        setAlwaysOnTop(true);
    }

    public void applyOnlineInfo(Break onlineInfo){
        // A new Settings object is built on each call to read the warning threshold.
        countdown.configure(onlineInfo, new Settings().readStopConnectMinute());
        // The thread is started only once. Its loop never returns, so later calls only reconfigure
        // it.
        if (!countdown.isAlive()) countdown.start();
    }

    // 自動縮放圖片
     public ImageIcon scaleIcon(ImageIcon image,int sizeW,int sizeH)
        {
         // Because it is called with the icon's own size, the image keeps its dimensions in a new
         // ImageIcon.
         Image originImage = image.getImage();
         //參數SCALE_DEFAULT為預設縮放
         Image scaleImage = originImage.getScaledInstance(sizeW,sizeH,Image.SCALE_DEFAULT);
         ImageIcon scaleIcon = new ImageIcon(scaleImage);
         return scaleIcon;
        }
     
    public void mouseDragged(MouseEvent e) {
        // For example, pressed at (10, 5) with the cursor at screen (500, 300), the window moves
        // to (490, 295).
        setLocation(e.getXOnScreen() - dragOffsetX, e.getYOnScreen() - dragOffsetY);
    }
    public void mouseMoved(MouseEvent e) {
    }
    public void mouseClicked(MouseEvent mouseEvent) { }
    public void mouseEntered(MouseEvent mouseEvent) { }
    public void mouseExited(MouseEvent mouseEvent) { }
    public void mousePressed(MouseEvent e) {
        dragOffsetX = e.getX();
        dragOffsetY = e.getY();
    }
    public void mouseReleased(MouseEvent mouseEvent) { }

}
