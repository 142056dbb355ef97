/*
 * Edits one Forbid time range: an on/off switch, the days of the week, a start and end time, an
 * auto-shutdown delay and a notice delay. The Forbid constructor builds the controls and then
 * copies the record into them; collectSettings writes them back into that same object, and
 * validateSettings checks them. actionPerformed serves the controls: day boxes are restyled, the
 * enable box unlocks the other inputs and recolours its tab, and the save button asks the
 * enclosing ForbidPanel to save and then refreshes the disconnect service. buildHelpText turns the
 * current choices into an HTML sentence.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import tw.com.mivono.nga.database.model.Forbid;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.service.DisconnectService;
import tw.com.mivono.nga.service.ServiceManager;

public class WeekSettingPanel	 extends JPanel implements ActionListener {
	private JCheckBox enableCheckBox;
	private JLabel weekLabel;
	private JCheckBox sundayCheckBox;
	private JCheckBox mondayCheckBox;
	private JCheckBox tuesdayCheckBox;
	private JCheckBox wednesdayCheckBox;
	private JCheckBox thursdayCheckBox;
	private JCheckBox fridayCheckBox;
	private JCheckBox saturdayCheckBox;
	private JLabel timeLabel;
	private JComboBox startHourBox;
	private JComboBox startMinuteBox;
	private JComboBox endHourBox;
	private JComboBox endMinuteBox;
	private JComboBox autoShutdownBox;
	private JComboBox disconnectBeforeBox;
	private JLabel hourLabel;
	private JLabel minuteLabel;
	private JLabel endHourLabel;
	private JLabel endMinuteLabel;
	private JLabel autoShutdownLabel;
	private JButton saveButton;
	private JLabel toLabel;
	JLabel helpLabel;
	private MouseListener helpListener;
	JMenuItem helpMenuItem;
	/**
	 * The record shown and edited in place; it stays null with the no-argument constructor, so
	 * collectSettings needs the Forbid constructor.
	 */
	private Forbid timeRange;
	private JPanel topPanel;
	private JPanel timePanel;

	/**
	 * Stand-alone preview: a tabs container starting with one panel, plus five more tabs numbered
	 * 1 to 5, in a frame sized from a fresh panel.
	 */
	public static void main(String args[]){
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		JFrame frame=new JFrame();
	    WeekTabsPanel panel=new WeekTabsPanel(new WeekSettingPanel());
	    for(int i=1;i<6;i++){
	    	panel.addTab("時段設定"+i, new WeekSettingPanel());
	    }
	    frame.getContentPane().add(panel.build());
	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    frame.pack();
	    // A new panel reports 370 by 265 because buildUi calls setSize, so the frame takes that
	    // size after pack.
	    frame.setSize(new WeekSettingPanel().getSize());
	    frame.setPreferredSize(new WeekSettingPanel().getSize());
	    frame.setVisible(true);
  }
	/**
	 * Builds the controls with no record and no help listener, so the help label gets no mouse
	 * handler and timeRange stays null.
	 */
	public WeekSettingPanel(){
	    buildUi();
	}
	public WeekSettingPanel(Forbid timeRange){
		// The help listener must exist before buildUi, which attaches it to the help label; the
		// record can only be loaded once the controls exist.
		createHelpListener();
		buildUi();
		this.timeRange=timeRange;
		loadSettings(timeRange);
	}
	/**
	 * Controls start disabled, so they are unlocked only when the record is enabled.
	 * JCheckBox.setSelected fires no action event, which is why selected days are restyled here by
	 * hand. Hours and minutes are picked by their text because the items are strings; a start hour
	 * of 7 selects "7". The two delays are picked by index, which equals the minute value, so they
	 * must lie in 0 to 10 or setSelectedIndex throws.
	 */
	private void loadSettings(Forbid timeRange) {
		enableCheckBox.setSelected(timeRange.isEnable());
		if(timeRange.isEnable())
		    updateEnabledState();
		sundayCheckBox.setSelected(timeRange.isSunday());
		mondayCheckBox.setSelected(timeRange.isMonday());
		tuesdayCheckBox.setSelected(timeRange.isTuesday());
		wednesdayCheckBox.setSelected(timeRange.isWednesday());
		thursdayCheckBox.setSelected(timeRange.isThursday());
		fridayCheckBox.setSelected(timeRange.isFriday());
		saturdayCheckBox.setSelected(timeRange.isSaturday());
		startHourBox.setSelectedItem(String.valueOf(timeRange.getStartHour()));
		startMinuteBox.setSelectedItem(String.valueOf(timeRange.getStartMinute()));
		endHourBox.setSelectedItem(String.valueOf(timeRange.getEndHour()));
		endMinuteBox.setSelectedItem(String.valueOf(timeRange.getEndMinute()));
		autoShutdownBox.setSelectedIndex(timeRange.getShutdown());
		disconnectBeforeBox.setSelectedIndex(timeRange.getBeforeStopConnect());
		if(sundayCheckBox.isSelected()){
			markSelected(sundayCheckBox);
		}
		if(mondayCheckBox.isSelected()){
			markSelected(mondayCheckBox);
		}
		if(tuesdayCheckBox.isSelected()){
			markSelected(tuesdayCheckBox);
		}
		if(wednesdayCheckBox.isSelected()){
			markSelected(wednesdayCheckBox);
		}
		if(thursdayCheckBox.isSelected()){
			markSelected(thursdayCheckBox);
		}
		if(fridayCheckBox.isSelected()){
			markSelected(fridayCheckBox);
		}
		if(saturdayCheckBox.isSelected()){
			markSelected(saturdayCheckBox);
		}
	}
	/**
	 * Places the enable box with its help link, the day row, the time row, the save button and the
	 * two delay rows on absolute bounds. Every input except the enable box starts disabled.
	 */
	private void buildUi() {
		this.setBackground(Color.white);
 		this.setSize(370,265);
	    this.setPreferredSize(new Dimension(370, 265));
//初始化：
//大的JPanel：enablePanel
//按鈕：enableCheckBox、sundayCheckBox、mondayCheckBox、tuesdayCheckBox、wednesdayCheckBox、thursdayCheckBox、fridayCheckBox、saturdayCheckBox
//文字：helpLabel、timeLabel、hourLabel、toLabel、endHourLabel、minuteLabel、endMinuteLabel、autoShutdownLabel、weekLabel
//箭頭：startHourBox、startMinuteBox、endHourBox、endMinuteBox、autoShutdownBox、disconnectBeforeBox
	    
	    //0~23
 		String[] hours=new String[24];
 		// Item i holds the text of i, so an index and its value agree; the hour and minute boxes
 		// are later read by text and parsed back.
 		for(int i=0;i<hours.length;i++){
 			hours[i]=String.valueOf(i);
 		}
 		//0~59
 		String[] minutes= new String[60]; 
 		for(int i=0;i<minutes.length;i++){
 			minutes[i]=String.valueOf(i);
 		}
 		//0~10分
 		String[] shutdowns= new String[11]; 
 		// Zero to 10 minutes, shared by the shutdown and notice delays; index 0 means zero
 		// minutes.
 		for(int i=0;i<shutdowns.length;i++){
 			shutdowns[i]=String.valueOf(i);
 		}
	       
		JPanel enablePanel=new 	JPanel();
		enablePanel.setBounds(17, 5, 335, 20);
		
		enablePanel.setPreferredSize(new Dimension(335,20));
		enablePanel.setBackground(Color.WHITE);
		this.enableCheckBox=new JCheckBox();
		enableCheckBox.setBounds(0, 0, 121, 20);
		enableCheckBox.setBorderPainted(false);
		enableCheckBox.setBackground(Color.white);
		enableCheckBox.setText("啟動停止上網時段");
		enableCheckBox.addActionListener(this);
		enablePanel.setLayout(null);
		enablePanel.add(enableCheckBox);
		this.setLayout(null);
		this.add(enablePanel);
		helpLabel=new JLabel("[說明]");
		helpLabel.setBounds(299, 1, 36, 18);
		enablePanel.add(helpLabel);
		helpLabel.setFont(new Font(helpLabel.getFont().getName(), Font.PLAIN, 14));
		helpLabel.setForeground(Color.BLUE);
		helpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		helpLabel.addMouseListener(helpListener);
		//上段星期部分
		topPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
	 	// Days sit in a left-aligned flow inside this fixed box, while the outer panel itself uses
	 	// absolute bounds.
	 	topPanel.setBounds(17, 24, 330, 31);
		topPanel.setPreferredSize(new Dimension(330,31));
		topPanel.setBackground(Color.WHITE);
		weekLabel=new JLabel();
		topPanel.add(weekLabel);
		weekLabel.setText("星期 :");
		this.sundayCheckBox=new JCheckBox();
		this.sundayCheckBox.setEnabled(false);
		this.sundayCheckBox.setText("日");
		this.sundayCheckBox.setBackground(Color.white);
		this.sundayCheckBox.addActionListener(this);
		topPanel.add(this.sundayCheckBox);
		this.mondayCheckBox=new JCheckBox();
		this.mondayCheckBox.setEnabled(false);
		this.mondayCheckBox.setText("一");
		this.mondayCheckBox.setBackground(Color.white);
		this.mondayCheckBox.addActionListener(this);
		topPanel.add(this.mondayCheckBox);
		this.tuesdayCheckBox=new JCheckBox();
		this.tuesdayCheckBox.setEnabled(false);
		this.tuesdayCheckBox.setText("二");
		this.tuesdayCheckBox.setBackground(Color.white);
		this.tuesdayCheckBox.addActionListener(this);
		topPanel.add(this.tuesdayCheckBox);
		this.wednesdayCheckBox=new JCheckBox();
		this.wednesdayCheckBox.setEnabled(false);
		this.wednesdayCheckBox.setText("三");
		this.wednesdayCheckBox.setBackground(Color.white);
		this.wednesdayCheckBox.addActionListener(this);
		topPanel.add(this.wednesdayCheckBox);
		this.thursdayCheckBox=new JCheckBox();
		this.thursdayCheckBox.setEnabled(false);
		this.thursdayCheckBox.setText("四");
		this.thursdayCheckBox.setBackground(Color.white);
		this.thursdayCheckBox.addActionListener(this);
		topPanel.add(this.thursdayCheckBox);
		this.fridayCheckBox=new JCheckBox();
		this.fridayCheckBox.setEnabled(false);
		this.fridayCheckBox.setText("五");
		this.fridayCheckBox.setBackground(Color.white);
		this.fridayCheckBox.addActionListener(this);
		topPanel.add(this.fridayCheckBox);
		this.saturdayCheckBox=new JCheckBox();
		this.saturdayCheckBox.setEnabled(false);
		this.saturdayCheckBox.setText("六");
		this.saturdayCheckBox.setBackground(Color.white);
		this.saturdayCheckBox.addActionListener(this);
		topPanel.add(this.saturdayCheckBox);
		
		this.add(topPanel);
		
		// Uses JPanel's default centred flow layout; its preferred height of 36 differs from the
		// 31-pixel bounds it is given.
		this.timePanel=new JPanel();
		this.timePanel.setBounds(0, 54, 360, 31);
		this.timePanel.setPreferredSize(new Dimension(360,36));
		this.timePanel.setBackground(Color.WHITE);
		this.timeLabel=new JLabel();
		this.timePanel.add(this.timeLabel);
 		this.timeLabel.setText("時間 :");	
 		this.startHourBox=new JComboBox(new DefaultComboBoxModel(hours));
		this.startHourBox.setEnabled(false);
		this.startHourBox.addActionListener(this);
		this.timePanel.add(this.startHourBox);
		this.hourLabel=new JLabel();
		this.hourLabel.setText("時");
		this.timePanel.add(this.hourLabel);
		this.startMinuteBox=new JComboBox(new DefaultComboBoxModel(minutes));
		this.startMinuteBox.setEnabled(false);
		this.startMinuteBox.addActionListener(this);
		this.timePanel.add(this.startMinuteBox);
		this.minuteLabel=new JLabel();
		this.timePanel.add(this.minuteLabel);
		this.minuteLabel.setText("分");
		this.toLabel=new JLabel();
		this.toLabel.setText("至");
		this.timePanel.add(this.toLabel);
		this.endHourBox=new JComboBox(new DefaultComboBoxModel(hours));
		this.endHourBox.setEnabled(false);
		this.endHourBox.addActionListener(this);
		this.timePanel.add(this.endHourBox);
		this.endHourLabel=new JLabel();
		this.endHourLabel.setText("時");
		this.timePanel.add(this.endHourLabel);
		this.endMinuteBox=new JComboBox(new DefaultComboBoxModel(minutes));
		// Defaults the end time to 0:01, so an untouched enabled range of 0:00 to 0:01 passes
		// validateSettings, which rejects equal times.
		this.endMinuteBox.setSelectedIndex(1);
		this.endMinuteBox.setEnabled(false);
		this.endMinuteBox.addActionListener(this);
		this.timePanel.add(this.endMinuteBox);
		this.endMinuteLabel=new JLabel();
		this.endMinuteLabel.setText("分");
		this.timePanel.add(this.endMinuteLabel);
		this.add(this.timePanel);
		ImageIcon saveIcon = Loader.loadIcon("save.png");
		this.saveButton=new JButton(saveIcon);
 		this.saveButton.setBounds(141, 152, 86, 38);
		this.saveButton.setPreferredSize(new Dimension(86,38));
		this.saveButton.setBackground(Color.white);
		this.saveButton.setBorderPainted(false);
		this.saveButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
 		this.saveButton.addActionListener(this);
 		this.add(this.saveButton);
 		
 		JPanel shutdownPanel = new JPanel();
 		shutdownPanel.setBackground(Color.WHITE);
 		shutdownPanel.setBounds(17, 95, 335, 47);
 		this.add(shutdownPanel);
 		shutdownPanel.setLayout(null);
 		
 		JLabel shutdownLabel = new JLabel("關機 :");
 		shutdownLabel.setBounds(5, 2, 36, 15);
 		shutdownPanel.add(shutdownLabel);
 		
 		this.autoShutdownBox=new JComboBox(new DefaultComboBoxModel(shutdowns));
 		this.autoShutdownBox.setBounds(51, -1, 84, 21);
 		shutdownPanel.add(this.autoShutdownBox);
 		this.autoShutdownBox.setSelectedIndex(0);
 		autoShutdownBox.setEnabled(false);
 		this.autoShutdownLabel=new JLabel();
 		this.autoShutdownLabel.setBounds(136, 2, 84, 15);
 		shutdownPanel.add(this.autoShutdownLabel);
 		autoShutdownLabel.setText("分鐘後自動關機");
 		
 		JLabel beforeLabel = new JLabel("斷線前");
 		beforeLabel.setBounds(5, 28, 46, 15);
 		shutdownPanel.add(beforeLabel);
 		
 		this.disconnectBeforeBox=new JComboBox(new DefaultComboBoxModel(shutdowns));
 		// The enable box is still unselected here, so this box starts disabled like the others; it
 		// gets no action listener.
 		this.disconnectBeforeBox.setEnabled(this.enableCheckBox.isSelected());
 		this.disconnectBeforeBox.setBounds(51, 25, 84, 22);
 		shutdownPanel.add(disconnectBeforeBox);
 		
 		JLabel beforeUnitLabel = new JLabel("分鐘發出通知");
 		beforeUnitLabel.setBounds(136, 28, 75, 15);
 		shutdownPanel.add(beforeUnitLabel);
 		
		// Attached only after the initial selection, so that selection sends no event to this
		// panel.
		autoShutdownBox.addActionListener(this);
	}
	
	/**
	 * Combo box changes reach this method but match no branch, so only the save button, the enable
	 * box and the seven day boxes react.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		Object object=arg0.getSource();
		if(object==this.saveButton){
			// The panel is expected three containers below a ForbidPanel; if it is not, saving is
			// skipped but the service refresh below still runs.
			Container tab=this.getParent().getParent().getParent();
			if(tab instanceof ForbidPanel){
				ForbidPanel forbidPanel=(ForbidPanel) tab;
				forbidPanel.save();
			}
			
			DisconnectService.refresh();
			
			ServiceManager manager = ServiceManager.getInstance();
			// When neither the schedule service nor the break service reports a block, the
			// connection is checked; otherwise the adapters are disabled.
			boolean forbidden = manager.getScheduleService().isForbidden();
			boolean breaking = manager.getBreakService().isForbidding();
			if((!forbidden) && (!breaking))
				DisconnectService.checkConnection();
			else
				DisconnectService.disableAdapters();
		}else if( (object instanceof JCheckBox) || (object instanceof JComboBox)){
			if(object==this.enableCheckBox){
				updateEnabledState();
				// Casts the direct parent to a tabbed pane and retitles its selected tab, taken to
				// be this panel since it was just clicked. Titles count from one: the tab at index
				// 2 becomes 設定3, blue when enabled and gray when not.
				JTabbedPane parentPane=(JTabbedPane) (this.getParent());
				int position=parentPane.getSelectedIndex();
				if(this.enableCheckBox.isSelected()){
					parentPane.setTitleAt(position, "<html><font size='3' color='blue'>"+"設定"+String.valueOf(position+1)+"</font></body></html>");
				}else{
					parentPane.setTitleAt(position, "<html><font size='3' color='gray'>"+"設定"+String.valueOf(position+1)+"</font></body></html>");

				}
			}else if (object==this.sundayCheckBox){
				if(sundayCheckBox.isSelected()){
					markSelected(sundayCheckBox);
				}else{
					markUnselected(sundayCheckBox);
				}
			}else if (object==this.mondayCheckBox){
				if(mondayCheckBox.isSelected()){
					markSelected(mondayCheckBox);
				}else{
					markUnselected(mondayCheckBox);
				}
			}else if (object==this.tuesdayCheckBox){
				if(tuesdayCheckBox.isSelected()){
					markSelected(tuesdayCheckBox);
				}else{
					markUnselected(tuesdayCheckBox);
				}
			}else if (object==this.wednesdayCheckBox){
				if(wednesdayCheckBox.isSelected()){
					markSelected(wednesdayCheckBox);
				}else{
					markUnselected(wednesdayCheckBox);
				}
			}else if (object==this.thursdayCheckBox){
				if(thursdayCheckBox.isSelected()){
					markSelected(thursdayCheckBox);
				}else{
					markUnselected(thursdayCheckBox);
				}
			}else if (object==this.fridayCheckBox){
				if(fridayCheckBox.isSelected()){
					markSelected(fridayCheckBox);
				}else{
					markUnselected(fridayCheckBox);
				}
			}else if (object==this.saturdayCheckBox){
				if(saturdayCheckBox.isSelected()){
					markSelected(saturdayCheckBox);
				}else{
					markUnselected(saturdayCheckBox);
				}
			}
		}
	}
	
	/**
	 * Overwrites every field of the loaded record with the current choices and returns that same
	 * object. Hours and minutes are parsed back from the item text; the two delays are stored as
	 * indexes, which equal their minute values.
	 */
	public Forbid collectSettings(){
		this.timeRange.setEnable(this.enableCheckBox.isSelected());
		this.timeRange.setMonday(this.mondayCheckBox.isSelected());
		this.timeRange.setTuesday(this.tuesdayCheckBox.isSelected());
		this.timeRange.setWednesday(this.wednesdayCheckBox.isSelected());
		this.timeRange.setThursday(this.thursdayCheckBox.isSelected());
		this.timeRange.setFriday(this.fridayCheckBox.isSelected());
		this.timeRange.setSaturday(this.saturdayCheckBox.isSelected());
		this.timeRange.setSunday(this.sundayCheckBox.isSelected());
		this.timeRange.setStartHour(Integer.parseInt(this.startHourBox.getSelectedItem().toString()));
		this.timeRange.setStartMinute(Integer.parseInt(this.startMinuteBox.getSelectedItem().toString()));
		this.timeRange.setEndHour(Integer.parseInt(this.endHourBox.getSelectedItem().toString()));
		this.timeRange.setEndMinute(Integer.parseInt(this.endMinuteBox.getSelectedItem().toString()));
		this.timeRange.setShutdown(this.autoShutdownBox.getSelectedIndex());
		this.timeRange.setBeforeStopConnect(this.disconnectBeforeBox.getSelectedIndex());
		return this.timeRange;
	}
	
	/**
	 * Checks only an enabled range; a disabled one always passes. Each failure shows a warning
	 * dialog and returns false.
	 */
	public boolean validateSettings(){
		if(enableCheckBox.isSelected()){
			if(!(sundayCheckBox.isSelected())
					&&!(mondayCheckBox.isSelected())
					&&!(tuesdayCheckBox.isSelected())
					&&!(wednesdayCheckBox.isSelected())
					&&!(thursdayCheckBox.isSelected())
					&&!(fridayCheckBox.isSelected())
					&&!(saturdayCheckBox.isSelected())
					){
				JOptionPane.showMessageDialog(null, "設定儲存失敗，\n未勾選啟動日", "錯誤", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			// Ranges cannot cross midnight: 22:00 to 6:00 fails because 22 is greater than 6.
			if( Integer.parseInt(startHourBox.getSelectedItem().toString())>
			Integer.parseInt(endHourBox.getSelectedItem().toString()) ){
				JOptionPane.showMessageDialog(null, "開始時間不可大於結束時間", "錯誤", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			// With equal hours the start minute must be strictly smaller: 8:30 to 8:30 and 8:45 to
			// 8:30 both fail, while 8:30 to 8:31 passes.
			if(( startHourBox.getSelectedItem().toString().equals(endHourBox.getSelectedItem().toString()))
			&& Integer.parseInt(startMinuteBox.getSelectedItem().toString())>=
		       Integer.parseInt(endMinuteBox.getSelectedItem().toString())){
				JOptionPane.showMessageDialog(null, "開始時間不可大於結束時間", "錯誤", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			return true;
		}
		return true;
		
	}
	/**
	 * Every input follows the enable box, so turning it off locks all days, times and delays
	 * without clearing their values.
	 */
	private void updateEnabledState() {
		this.sundayCheckBox.setEnabled(this.enableCheckBox.isSelected());
		this.mondayCheckBox.setEnabled(this.enableCheckBox.isSelected());
		this.tuesdayCheckBox.setEnabled(this.enableCheckBox.isSelected());
		this.wednesdayCheckBox.setEnabled(this.enableCheckBox.isSelected());
		this.thursdayCheckBox.setEnabled(this.enableCheckBox.isSelected());
		this.fridayCheckBox.setEnabled(this.enableCheckBox.isSelected());
		this.saturdayCheckBox.setEnabled(this.enableCheckBox.isSelected());
		this.startHourBox.setEnabled(this.enableCheckBox.isSelected());
		this.endHourBox.setEnabled(this.enableCheckBox.isSelected());
		this.startMinuteBox.setEnabled(this.enableCheckBox.isSelected());
		this.endMinuteBox.setEnabled(this.enableCheckBox.isSelected());
		this.autoShutdownBox.setEnabled(this.enableCheckBox.isSelected());
		this.disconnectBeforeBox.setEnabled(this.enableCheckBox.isSelected());
	}
	/**
	 * Selected days are drawn red, bold, 14 point; markUnselected restores black, plain, 12 point.
	 */
	private void markSelected(JCheckBox checkBox){
		checkBox.setForeground(Color.RED);
		checkBox.setFont(checkBox.getFont().deriveFont(Font.BOLD , 14));
	}
	private void markUnselected(JCheckBox checkBox){
		checkBox.setForeground(Color.BLACK);
		checkBox.setFont(checkBox.getFont().deriveFont(Font.PLAIN , 12));
	}
	
	/**
	 * When the range is off, the result is a fixed notice. When it is on, days are joined with 、
	 * and the trailing one cut: Monday and Friday give 星期一、星期五, and none gives 星期X. The full
	 * sentence with times and shutdown delay is built only when the sender is the help label; any
	 * other sender gets just the opening text started above, without days or times.
	 */
	String buildHelpText(JComponent helpSender){
		StringBuilder helpMessage = null;
		if(this.enableCheckBox.isSelected()){
			helpMessage=new StringBuilder("<html><body><font size='4'>不可上網時間為<font color='red'>");
			StringBuilder selectedDays = new StringBuilder("");
			if(sundayCheckBox.isSelected()){
				selectedDays.append("星期日、");
			}
			if(mondayCheckBox.isSelected()){
				selectedDays.append("星期一、");
			}
			if(tuesdayCheckBox.isSelected()){
				selectedDays.append("星期二、");
			}
			if(wednesdayCheckBox.isSelected()){
				selectedDays.append("星期三、");
			}
			if(thursdayCheckBox.isSelected()){
				selectedDays.append("星期四、");
			}
			if(fridayCheckBox.isSelected()){
				selectedDays.append("星期五、");
			}
			if(saturdayCheckBox.isSelected()){
				selectedDays.append("星期六、");
			}
			if(selectedDays.toString().equals("")){
				selectedDays.append("星期X");
			}else{
				if(selectedDays.toString().endsWith("、")){
					selectedDays=new StringBuilder(selectedDays.substring(0, selectedDays.length()-1));
				}
			}
			String startHour=this.startHourBox.getSelectedItem().toString();
			String startMinute=this.startMinuteBox.getSelectedItem().toString();
			String endHour=this.endHourBox.getSelectedItem().toString();
			String endMinute=this.endMinuteBox.getSelectedItem().toString();
			if(helpSender==helpLabel){
				helpMessage=new StringBuilder("<html><body><font size='4'>於<font color='red'>");
				helpMessage.append(selectedDays).append("</font>的"
						+ "<br><font color='red'>");
				helpMessage.append(startHour).append("時")
				.append(startMinute).append("分</font>到<font color='red'>")
				.append(endHour).append("時").append(endMinute)
				.append("分</font>的時間內，");
				// Index 0 means no auto shutdown; any other index is shown by its item text, so
				// index 5 reads 每5分鐘自動關機.
				if(this.autoShutdownBox.getSelectedIndex()==0){
					helpMessage.append("<font color='red'>不啟用</font>自動關機").append("</font></body></html>");
				}else{
					helpMessage.append("每<font color='red'>").append(
					this.autoShutdownBox.getSelectedItem().toString())
					.append("</font>分鐘自動關機").append("</font></body></html>");
				}
			}
		}else{
		    helpMessage=new StringBuilder("<html><body><font size='4'>尚未開啟功能</font></body></html>");
		}
		return helpMessage.toString();
	}
	/**
	 * Wraps this panel in a WeekPopupListener; the constructor calls it before buildUi attaches
	 * the result to the help label.
	 */
	private void createHelpListener(){
		helpListener = new WeekPopupListener(this);
	}
}
