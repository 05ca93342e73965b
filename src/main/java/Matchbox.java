/*
 * Builds the main Swing window of a device monitor and keeps it in step with the device's login
 * level. createComponents lays out a tabbed centre, a three-menu bar and the file actions around
 * two shared objects: one PlotContainer and one MonitorInterface, which supplies almost every
 * widget and does the loading, saving and device work. The constructor builds the components, then
 * starts a SwingWorker whose endless loop calls manageConnection. After each call the loop posts
 * an event-thread task that adds or removes role tabs and enables menus when the reported login
 * level changes. Each file kind keeps a current and a previous name and directory pair, and a
 * failed load restores the previous pair.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * The application frame. main creates it on the event dispatch thread, and its constructor builds
 * the whole interface and starts the background monitor loop.
 */
public class Matchbox extends JFrame
  {
  /**
   * Holds a reference to the frame itself so that the many anonymous listeners can pass it as a
   * dialog parent without writing Matchbox.this.
   */
  private JFrame frame = this;
  /**
   * Root panel holding the menu bar (north) and the tab pane (centre). It is also the parent
   * passed to every file chooser and to the plot and Smith panels.
   */
  private JPanel pane;
  /**
   * The single plot data holder shared by the four PlotPanels, the SmithPanel, MonitorInterface
   * (through setInterface) and the plot load and save menu actions.
   */
  private PlotContainer plot;
  private JPanel plotPane;
  private JPanel plotPane0;
  private JPanel plotPane1;
  private JPanel plotPane2;
  private JPanel plotPane3;
  private JPanel smithPane;                            
  private JPanel smithControl; 
  /**
   * Four views of the same PlotContainer, created with channel indexes 0 to 3. Each is stacked
   * under its own selector in plotPane.
   */
  private PlotPanel plot0;
  private PlotPanel plot1;
  private PlotPanel plot2;  
  private PlotPanel plot3;
  private SmithPanel smith;
  /**
   * Shown in the oscilloscope cell of the System tab. Its phaseShiftMode flag is driven directly
   * by the checkbox built in createComponents.
   */
  private OscilloscopePanel oscilloscope;  
  private JPanel plotZoomPane;
  private JPanel plotTopPane;  
  private JPanel plotButtonsPane;
   
  /**
   * Extensions are stored without the leading dot; each action appends "." plus the extension when
   * the chosen name lacks it.
   */
  private String plotFileExtension; 
  /**
   * The filter only narrows what the chooser lists. The typed name is normalised separately by the
   * extension check in each action.
   */
  private MyFileFilter plotFileFilter;
  
  private String csvFileExtension;
  private MyFileFilter csvFileFilter;
  
  private String recipeFileExtension;
  private MyFileFilter recipeFileFilter;
  
  private String calibFileExtension;
  private MyFileFilter calibFileFilter; 
  
  /**
   * Every file kind uses the same four-field pattern. The current name and directory are copied
   * into the old fields just before the chooser result overwrites them, and the catch blocks of
   * load actions copy the old values back. An empty current name or directory makes the plain Save
   * actions open a chooser instead of writing directly.
   */
  private String plotFilename;
  private String plotDir; 
  private String oldPlotFilename;
  private String oldPlotDir;
  
  /**
   * The messages file pair keeps no extension rule; whatever name the chooser returns is used as
   * is.
   */
  private String msgFilename;
  private String msgDir; 
  private String oldMsgFilename;
  private String oldMsgDir;
  
  /**
   * The plot CSV export and the trace CSV export keep separate pairs, so each starts its chooser
   * in its own last directory.
   */
  private String csvPlotFilename;
  private String csvPlotDir; 
  private String oldPlotCSVfilename;
  private String oldPlotCSVdir;
  
  private String csvTraceFilename;
  private String csvTraceDir; 
  private String oldTraceCSVfilename;
  private String oldTraceCSVdir;
  
  private String recipeFilename;
  private String recipeDir;       
  private String oldRecipeFilename;
  private String oldRecipeDir;  
  
  private String calibFilename;
  private String calibDir;       
  private String oldCalibFilename;
  private String oldCalibDir; 
  
  /**
   * One pair shared by all four map imports and both map exports. Choosing a folder for any of
   * them therefore sets the starting folder for the others.
   */
  private String mapFilename;
  private String mapDir;       
  private String oldMapFilename;
  private String oldMapDir;   
  
  /**
   * Used only by the vector import action in the Developer menu.
   */
  private String vecFileName;
  private String vecDir;       
  private String oldvecDir;
  private String oldvecFileName; 
       
  /**
   * Created in createComponents after plot and oscilloscope, because its constructor takes both.
   * Nearly every widget placed in the layout is a field of this object.
   */
  private MonitorInterface monitorInterface;
  
  /**
   * The first three tabs are fixed. monitor trims the tab pane back to three and re-adds role tabs
   * after them, so tabs added elsewhere past index 2 would be removed on the next level change.
   */
  private JTabbedPane mCenter;      //Main center pane with tabs   
  private ImageIcon tabIcon;
  private JPanel systemMain;           //System Main 
  private JPanel alarmsPane;           //Alarms Pane  
  private JPanel systemStatusPane;     //Status pane
  private JPanel tracePane;            //Trace pane
  private JPanel measurementPaneUser;  //User Level Measurement Pane      
  private JPanel measurementPaneDeveloper;  //Developer Level Measurement Pane      
  private JPanel measurementPane;      //Measurement Pane      
  private JPanel measurementMain;      //Measurement Main Pane
  private JPanel calibMain;            //Calibration Main Pane
  private JPanel calibPaneSetGet;      //Calibration Set/Get Pane       
  private JPanel calibPaneWorkTime;    //Calibration Work Time Pane
  private JPanel controlMain;          //Control Main Pane 
  private JPanel controlPaneUser;      //Control Pane
  private JPanel controlPaneUserMode;  //Control Pane  
  private JPanel controlPaneCom;       //Control Pane          
  private JPanel controlPaneUserManual;//Control Pane
  private JPanel controlPaneUserMapParc;//Control Pane
  private JPanel controlPaneStartStopFreeze;//Control Pane    
  private JPanel recipeMain;           //Recipe Main Pane
  private JPanel recipePaneManage;     //Recipe Pane         
  private JPanel recipePaneManagePowerUp;     //Recipe Pane
  private JPanel recipePaneManageFlash;       //Recipe Pane  
  private JPanel recipePaneManageSetGet;      //Recipe Pane  
  private JPanel recipePaneManageState;       //Recipe Pane 
  private JPanel panelChoiceRecipePowerUp;    //Recipe Pane
  private JPanel panelChoiceRecipeFlash;      //Recipe Pane   
  private JPanel plotMainPane;         //Plot Main Pane  
  private JPanel oscMainPane;          //Oscilloscope Main Pane   
  private JPanel mainTabPane;            //System tab Main Pane  
  private JScrollPane measurementPaneScroll;//Measurement Scroll Pane
  private JScrollPane recipePaneScroll;     //Recipe Scroll Pane 
  private JScrollPane calibPaneScroll;      //Calibration Scroll Pane 
  private JScrollPane controlScroll;      //Control Scroll Pane
  private JScrollPane measurementScroll;//Measurement Scroll Pane
  private JScrollPane systemScroll;     //System Scroll Pane
  private JScrollPane messagesPane;		//Messages Pane
  private JScrollPane debugMessagesPane;//Debug Messages Pane
  private JScrollPane traceMessagesPane;//Trace Messages Pane
  
  /**
   * Filled with COM1 to COM30. The selected index plus one is passed to changeInterface.
   */
  private JComboBox<String> comPort;
  
  /**
   * Last login level applied to the tabs and menus. Starting at -1 means the first poll that
   * reports any other level triggers the full tab and menu setup.
   */
  private int loginLevel=-1;
  /**
   * The levels are compared with >=, so each higher level keeps everything a lower level gets. For
   * example, level 3 also gets the level 1 Recipe tab.
   */
  private static final int LOGIN_LEVEL_SERVICE=1;
  private static final int LOGIN_LEVEL_SERVICE2=2;  
  private static final int LOGIN_LEVEL_DEVELOPER=3;
      	
  //***********************************************************************************************************************************************
  private JMenuBar menuBar=new JMenuBar();     	
   
  /**
   * Menu positions matter: monitor and createComponents enable menus[1] (service) and menus[2]
   * (developer) by index.
   */
  private JMenu []menus = {                                                  //All the menus of the menubar
                            new JMenu("User"),
                            new JMenu("Service"),
                            new JMenu("Developer")
                          };
   
  //--- create menu sub items for menu menus[0]---------------------------------
//menus[0]--------------------------
  private JMenuItem[] itemsUser =    {
                                      new JMenuItem("Clear messages"),
                                      new JMenuItem("Save messages"),
                                      new JMenuItem("Save messages as ..."),
                                      new JMenuItem("Load plot ..."),  
                                      new JMenuItem("Save plot"),
                                      new JMenuItem("Save plot as ..."), 
                                      new JMenuItem("Save plot as CSV ..."),
                                      new JMenuItem("Unlock"),
                                      new JMenuItem("Exit")
                                     };
              
  //--- create menu sub items for menu menus[1]---------------------------------
//menus[1]--------------------------
  private JMenuItem[] itemsService = {
                                      new JMenuItem("Load recipe ..."),
                                      new JMenuItem("Save recipe"),
                                      new JMenuItem("Save recipe as ...")
                                   };
  
  //--- create menu sub items for menu menus[2]---------------------------------
//menus[2]--------------------------
  private JMenuItem[] itemsDeveloper = {
                                      new JMenuItem("Load calibration ..."),
                                      new JMenuItem("Save calibration"),
                                      new JMenuItem("Save calibration as ..."),
                                      new JMenuItem("Load impedance re map from CSV ..."),
                                      new JMenuItem("Load impedance im map from CSV ..."),
                                      new JMenuItem("Load C0 map from CSV ..."),
                                      new JMenuItem("Load C1 map from CSV ..."),                                      
                                      new JMenuItem("Save impedance re map to CSV ..."),
                                      new JMenuItem("Save impedance im map to CSV ..."),
                                      new JMenuItem("Save trace as CSV ..."),
                                      new JMenuItem("Load vector im from CSV...")
                                   };
  
  //***********************************************************************************************************************************************                         
  
  private void monitor() 
    {  
    // Runs on the SwingWorker thread and has no exit. manageConnection is called on this thread,
    // while every Swing change is posted to the event thread with invokeLater. One task is posted
    // per manageConnection call, so the pace of UI refreshes follows how long that call takes.
    while(true)
      {
      monitorInterface.manageConnection();
      SwingUtilities.invokeLater(new Runnable() 
        {
        public void run() 
          {
          // The level is read again inside the event-thread task, and tabs are rebuilt only when
          // it differs from the cached value. Otherwise the task only repaints.
          if(monitorInterface.getLoginLevel() != loginLevel)
            {
            loginLevel = monitorInterface.getLoginLevel();
            // The first tab is selected before any removal, so the visible tab is never one of
            // those being removed.
            mCenter.setSelectedIndex(0);

            // Removes every tab past the three fixed ones, then re-adds them by level, which also
            // handles a drop in level. Example: at level 3 there are seven tabs (System, Messages,
            // Version, Recipe, Calibration, Trace, Debug). A change to level 1 removes four, then
            // re-adds Recipe, leaving four.
            while(mCenter.getTabCount() > 3)
              mCenter.removeTabAt(mCenter.getTabCount()-1);
            
              
            if(loginLevel >= LOGIN_LEVEL_SERVICE)
              {
              mCenter.addTab("Recipe",null,recipeMain,"Recipe Definition");     
              // The Recipe tab appears from level 1, but the arc and filter part of the recipe
              // pane is shown only from level 2. At level 1 this passes false.
              monitorInterface.controlVariables.showArcAndFilterPane(loginLevel >= LOGIN_LEVEL_SERVICE2);
              }
              
            // Developer tabs are appended after Recipe, which was already added because level 3
            // also satisfies the level 1 check.
            if(loginLevel >= LOGIN_LEVEL_DEVELOPER) 
              {  
              mCenter.addTab("Calibration",null,calibMain,"Calibration");
              mCenter.addTab("Trace", null, tracePane, "Trace");
              mCenter.addTab("Debug",null,debugMessagesPane,"Deug Messages"); 
              }              
              
            // The developer measurement block and the Developer menu are switched on and off
            // together at level 3.
            if(loginLevel >= LOGIN_LEVEL_DEVELOPER)
              {
              measurementPaneDeveloper.setVisible(true);
              menus[2].setEnabled(true);
              }
            else
              {
              measurementPaneDeveloper.setVisible(false);
              menus[2].setEnabled(false);
              }
              
            // At level 1 and above the Service menu is enabled and the auto-map request control in
            // the control pane is shown. Below level 1 both are hidden or disabled.
            if(loginLevel >= LOGIN_LEVEL_SERVICE)
              {
              menus[1].setEnabled(true);
              monitorInterface.autoMapModeReq.setVisible(true);
              }
            else
              {
              monitorInterface.autoMapModeReq.setVisible(false);	
              menus[1].setEnabled(false);
              }   
              
            }

          // Runs on every posted task, whether or not the level changed, so widgets updated by
          // manageConnection are redrawn each cycle.
          frame.repaint();
          }
        });
      }
    }
   
  /**
   * Builds every component, fills the menus, attaches all listeners and assembles the layout. It
   * must finish before startWorker runs, because the monitor loop touches mCenter, menus, the
   * measurement panes and monitorInterface.
   */
  private void createComponents()
    {
	  
    comPort = new JComboBox<String>();
		  
    pane = new JPanel();	
    plot= new PlotContainer(); 
    plotPane = new JPanel();
    plotPane0 = new JPanel();
    plotPane1 = new JPanel();
    plotPane2 = new JPanel();
    plotPane3 = new JPanel();
    smithPane = new JPanel();    
    smithControl=new JPanel();
    // Each PlotPanel receives the root panel, the shared container and its channel index 0 to 3.
    // The SmithPanel receives the same panel and container without an index.
    plot0 = new PlotPanel(pane,plot,0);
    plot1 = new PlotPanel(pane,plot,1); 
    plot2 = new PlotPanel(pane,plot,2);  
    plot3 = new PlotPanel(pane,plot,3); 
    smith = new SmithPanel(pane,plot);
    oscilloscope = new OscilloscopePanel();

    plotZoomPane = new JPanel();
    plotTopPane = new JPanel();
    plotButtonsPane = new JPanel();
    
    // Extensions have no leading dot. MyFileFilter receives the extension and a description for
    // the chooser's filter list.
    plotFileExtension = new String("plt");
    plotFileFilter = new MyFileFilter(plotFileExtension,"Plot file");
    
    csvFileExtension = new String("csv");
    csvFileFilter = new MyFileFilter(csvFileExtension,"CSV file");
    
    recipeFileExtension = new String("recipe"); 
    recipeFileFilter = new MyFileFilter(recipeFileExtension,"Recipe file");
    
    calibFileExtension = new String("calib"); 
    calibFileFilter = new MyFileFilter(calibFileExtension,"Calibration file");  
    
    // All name and directory fields start empty, so the first plain Save of each kind goes through
    // a chooser. The msg, plot and recipe checks call isEmpty on these fields.
    plotFilename = new String("");
    plotDir = new String("");
    oldPlotFilename = new String("");
    oldPlotDir = new String("");
    
    msgFilename = new String("");
    msgDir = new String("");
    oldMsgFilename = new String("");
    oldMsgDir = new String("");
    
    csvPlotFilename = new String("");
    csvPlotDir = new String("");
    oldPlotCSVfilename = new String("");
    oldPlotCSVdir = new String("");
    
    csvTraceFilename = new String("");
    csvTraceDir = new String("");
    oldTraceCSVfilename = new String("");
    oldTraceCSVdir = new String("");
        
    recipeFilename = new String("");
    recipeDir = new String("");       
    oldRecipeFilename = new String("");
    oldRecipeDir = new String("");
    
    calibFilename = new String(""); 
    calibDir = new String("");       
    oldCalibFilename = new String(""); 
    oldCalibDir = new String("");
    
    mapFilename = new String(""); 
    mapDir = new String("");       
    oldMapFilename = new String(""); 
    oldMapDir = new String(""); 
    
    vecFileName = new String(""); 
    vecDir = new String("");       
    
    mCenter = new JTabbedPane(); //Main center pane with tabs      
    tabIcon = new ImageIcon(getClass().getResource("images/tabIcon.gif"));    
    systemMain = new JPanel();       //System Main Pane
    alarmsPane = new JPanel();       //Alarms Pane   
    systemStatusPane = new JPanel(); //Status pane 
    tracePane = new JPanel();  //Trace pane
    measurementPaneUser = new JPanel();  //Measurement Pane     
    measurementPaneDeveloper = new JPanel();  //Measurement Pane     
    measurementPane = new JPanel();  //Measurement Pane     
    measurementMain = new JPanel();  //Measurement Main Pane
    calibMain = new JPanel();       //Calibration Main Pane
    calibPaneSetGet = new JPanel();       //Calibration Set/Get Pane  
    calibPaneWorkTime = new JPanel();       //Calibration Work Time Pane      
    controlMain = new JPanel();      //Control Main Pane 
    controlPaneUser = new JPanel();  //Control Pane     
    controlPaneUserMode = new JPanel();  //Control Pane     
    controlPaneCom = new JPanel();  //Control Pane           
    controlPaneUserManual = new JPanel();  //Control Pane         
    controlPaneUserMapParc = new JPanel();  //Control Pane   
    controlPaneStartStopFreeze = new JPanel();  //Control Pane              
    recipeMain = new JPanel();       //Recipe Main Pane
    recipePaneManage = new JPanel();     //Recipe Pane  
    recipePaneManagePowerUp = new JPanel();     //Recipe Pane
    recipePaneManageFlash = new JPanel();       //Recipe Pane  
    recipePaneManageSetGet = new JPanel();      //Recipe Pane  
    recipePaneManageState = new JPanel();       //Recipe Pane    
    panelChoiceRecipePowerUp = new JPanel();    //Recipe Pane
    panelChoiceRecipeFlash = new JPanel();      //Recipe Pane  
    plotMainPane = new JPanel();     //Plot Main Pane 
    oscMainPane = new JPanel();      //Oscilloscope Main Pane
    mainTabPane = new JPanel();      //System tab Main Pane 
    // measurementPane is wrapped in its own scroll pane, and measurementMain, which holds that
    // scroll pane, is wrapped again by measurementScroll. The measurement cell therefore has two
    // nested scroll panes.
    measurementPaneScroll = new JScrollPane(measurementPane);//Measurement Scroll Pane 
    controlScroll= new JScrollPane(controlMain);//Control Scroll Pane 
    measurementScroll = new JScrollPane(measurementMain);//Measurement Scroll Pane 
    systemScroll= new JScrollPane(systemMain);//System Scroll Pane     
    // Must come after plot and oscilloscope exist. The recipe, calibration and message scroll
    // panes below wrap components owned by this object, so they must follow it.
    monitorInterface = new MonitorInterface(plot,oscilloscope);
	recipePaneScroll = new JScrollPane(monitorInterface.controlVariables.pane);
	calibPaneScroll = new JScrollPane(monitorInterface.calibVariables.pane);
    messagesPane = new JScrollPane(monitorInterface.messages);
    debugMessagesPane = new JScrollPane(monitorInterface.debugMessages);
    traceMessagesPane = new JScrollPane(monitorInterface.traceMessages);
    
    // Sets a 25-pixel step per arrow click or wheel notch for three of the scroll panes. The other
    // scroll panes keep Swing's default step.
    int i=25;
    measurementScroll.getVerticalScrollBar().setUnitIncrement(i);  
    recipePaneScroll.getVerticalScrollBar().setUnitIncrement(i);
    calibPaneScroll.getVerticalScrollBar().setUnitIncrement(i);
    
    // Gives the plot container a back-reference to the interface that feeds it.
    plot.setInterface(monitorInterface);
    
    // The three fixed tabs, in the order that monitor's trim loop preserves.
    mCenter.addTab("System",null,mainTabPane,"System control");
    mCenter.addTab("Messages",null,messagesPane,"Messages");    
    mCenter.addTab("Version",null,monitorInterface.versions.pane,"Software version info");
	
	// Separators split the User menu into message actions, plot actions, Unlock and Exit.
	for(int i1=0;i1<itemsUser.length;i1++)
      {             
      if(i1==3||i1==7||i1==8)
        menus[0].addSeparator();
      menus[0].add(itemsUser[i1]);        
      }
  
    // The Service menu has no separators.
    for(int i1=0;i1<itemsService.length;i1++) 
      menus[1].add(itemsService[i1]);          
  
    // Separators split the Developer menu into calibration files, map imports, map exports, and
    // the trace export with the vector import.
    for(int i1=0;i1<itemsDeveloper.length;i1++)
      {             
      if(i1==3||i1==7||i1==9)
        menus[2].addSeparator();
      menus[2].add(itemsDeveloper[i1]);  
      }    
    
    for(int i1=0;i1<menus.length;i1++)
      menuBar.add(menus[i1]);
      
    // Starts in the locked state. monitor re-applies these settings whenever the reported login
    // level changes.
    measurementPaneDeveloper.setVisible(false);
    menus[1].setEnabled(false);
    menus[2].setEnabled(false);

    // Clears all three message areas: user messages, debug messages and trace messages.
    itemsUser[0].addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent i)
      {
      monitorInterface.messages.setText("");
      monitorInterface.debugMessages.setText("");
      monitorInterface.traceMessages.setText("");
      }
    });
    
    // Plain Save writes straight to the remembered file when both name and directory are set.
    // Otherwise it asks via a chooser. JOptionPane.YES_OPTION is 0 and ans starts at 0, so a new
    // file is written without asking, while No (1) or closing the dialog (-1) skips writing. The
    // chosen name stays current even when writing is declined.
    itemsUser[1].addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent i)
      {	
      if(msgFilename.isEmpty()|msgDir.isEmpty())
        {	
        JFileChooser chooser = new JFileChooser();
          
        int returnVal = chooser.showSaveDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldMsgFilename = msgFilename;
          oldMsgDir = msgDir;
          
          msgFilename = chooser.getSelectedFile().getName();  
          msgDir = chooser.getCurrentDirectory().toString();

          int ans=0;
          File f = new File(msgDir+File.separator+msgFilename);
          if(f.exists()) 
            ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
          if(ans==0) 
            msgSave(msgDir+File.separator+msgFilename); 
          } 
        }
      else
        msgSave(msgDir+File.separator+msgFilename); 
      }
    });
    
    // Always opens a chooser, starting in the last messages directory when one is remembered. The
    // overwrite confirmation works as in plain Save.
    itemsUser[2].addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent i)
      {
      JFileChooser chooser = new JFileChooser();
      
      if((msgFilename!="")&(msgDir!="")) 
        chooser.setCurrentDirectory(new File(msgDir));    
        
      int returnVal = chooser.showSaveDialog(pane);
      if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
        oldMsgFilename = msgFilename;
        oldMsgDir = msgDir;
          
        msgFilename = chooser.getSelectedFile().getName();   
        msgDir = chooser.getCurrentDirectory().toString();
          
        int ans=0;
        File f = new File(msgDir+File.separator+msgFilename);
        if(f.exists()) 
          ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
        if(ans==0) 
          msgSave(msgDir+File.separator+msgFilename); 
        }
      }
    });
    
    // Loads a serialized plot into the shared container. On a missing or unreadable file the
    // previous name and directory are restored, and the stream is closed in the finally block if
    // it was opened.
    itemsUser[3].addActionListener(new ActionListener() 
    {
    public void actionPerformed(ActionEvent i) 
      {
      ObjectInputStream myInput = null;
    
      JFileChooser chooser = new JFileChooser();
      
	  chooser.setFileFilter(plotFileFilter);
      // Only sets the chooser's starting folder. When the condition is false the chooser opens in
      // its default directory.
      if((plotFilename!="")&(plotDir!="")) 
        chooser.setCurrentDirectory(new File(plotDir));    
        
      int returnVal = chooser.showOpenDialog(pane);
      if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
        oldPlotFilename = plotFilename;
	    oldPlotDir = plotDir;
	      
        plotFilename = chooser.getSelectedFile().getName();  
        plotDir = chooser.getCurrentDirectory().toString();
		  
		// Normalises the name to the plot extension. Example: "run1" becomes "run1.plt", "run1."
		// becomes "run1.plt", and "run1.plt" is unchanged. A chosen "data.txt" is looked up as
		// "data.txt.plt".
		if(plotFilename.endsWith("."+plotFileExtension)==false)
          {
          if(plotFilename.endsWith(".")==false)
            plotFilename = plotFilename+"."+plotFileExtension;
          else
            plotFilename = plotFilename+plotFileExtension;
          }  
          
        try 
          {
          myInput = new ObjectInputStream(new FileInputStream(plotDir+File.separator+plotFilename));
		  
		  // Holds both plot locks while the buffers are replaced, so plotting cannot observe a
		  // half-loaded plot. The locks are always taken semaphore first, then runningSemaphore.
		  synchronized(plot.semaphore) {
		  synchronized(plot.runningSemaphore) {
		    
		  // Plotting is stopped before the stream overwrites the buffers, and the load does not
		  // restart it.
		  plot.stopPlot();
		  plot.readFromStream(myInput);    
		  monitorInterface.msg(monitorInterface.getTime()+"\n   Plot loaded: "+plotDir+File.separator+plotFilename+"\n");
		   
		  // When samples were loaded and the last sample's time is at or after the current time
		  // minus 3, the time marker is moved to that time plus 3, so new samples follow the
		  // loaded ones. Example: last sample 100, current time 101; 100 >= 98, so the time
		  // becomes 103. head-1 is taken as the index of the last sample written.
		  if((plot.collected>0)&&(plot.timeBuf[plot.head-1]>=(monitorInterface.getTime()-3)))
		   {
		   monitorInterface.setTime(plot.timeBuf[plot.head-1]+3);
	       monitorInterface.msg("   Time marker moved to end of loaded plot: "+(plot.timeBuf[plot.head-1]+3)+"\n"); 
		   }
		   
		    }}     
          } 
        catch(FileNotFoundException exc) 
          {
          // A missing file restores the previous name and directory. IOException is caught
          // separately below with the same restore; FileNotFoundException is a subclass of it, so
          // it must be caught first.
          JOptionPane.showMessageDialog(frame,"File: "+plotDir+File.separator+plotFilename+" not found.","Error!",JOptionPane.ERROR_MESSAGE);
          plotFilename = oldPlotFilename;
          plotDir = oldPlotDir;   
          } 
        catch(IOException exc) 
          {
          JOptionPane.showMessageDialog(frame,"File: "+plotDir+File.separator+plotFilename+" read error.","Error!",JOptionPane.ERROR_MESSAGE);
          plotFilename = oldPlotFilename;
          plotDir = oldPlotDir;   
          }
        finally
          {
          if(myInput!=null)
            {
            try
              {
              myInput.close();
              }
            catch(Exception e)
              {
              System.out.println(e.toString());
              }
            }
          }
        }
        
      // Runs even when the chooser was cancelled, so the label always shows whichever plot path is
      // current, including an empty one.
      plot.plotFilePath.setText(plotDir+File.separator+plotFilename);
      }
    });
    
    // Plain Save for plots. It writes directly when a plot path is remembered (from an earlier
    // load or save). Otherwise it goes through a chooser, extension normalisation and overwrite
    // confirmation.
    itemsUser[4].addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent i)
      {
      if(plotFilename.isEmpty()|plotDir.isEmpty())
        {
	    JFileChooser chooser = new JFileChooser();
          
        chooser.setFileFilter(plotFileFilter);
          
        int returnVal = chooser.showSaveDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldPlotFilename = plotFilename;
	      oldPlotDir = plotDir;
	      
          plotFilename = chooser.getSelectedFile().getName();   
          plotDir = chooser.getCurrentDirectory().toString();  
          
	      if(plotFilename.endsWith("."+plotFileExtension)==false)
            {
            if(plotFilename.endsWith(".")==false)
              plotFilename = plotFilename+"."+plotFileExtension;
            else
              plotFilename = plotFilename+plotFileExtension;
            }  
          
          int ans=0;
          File f = new File(plotDir+File.separator+plotFilename);
          if(f.exists()) 
            ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
          if(ans==0) 
            plotSave(plotDir+File.separator+plotFilename);   
          } 
        }
      else
        plotSave(plotDir+File.separator+plotFilename);   

      // Updates the shown plot path after every attempt, including when the save was declined or
      // the chooser cancelled.
      plot.plotFilePath.setText(plotDir+File.separator+plotFilename);
      }
    });
    
    // Save As for plots. It always opens a chooser and then behaves like the chooser branch of
    // plain Save.
    itemsUser[5].addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent i)
      {
      JFileChooser chooser = new JFileChooser();
          
      chooser.setFileFilter(plotFileFilter);
      if((plotFilename!="")&(plotDir!="")) 
        chooser.setCurrentDirectory(new File(plotDir));    
          
      int returnVal = chooser.showSaveDialog(pane);
      if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
        oldPlotFilename = plotFilename;
	    oldPlotDir = plotDir;
	    
        plotFilename = chooser.getSelectedFile().getName();   
        plotDir = chooser.getCurrentDirectory().toString();  
        
	    if(plotFilename.endsWith("."+plotFileExtension)==false)
          {
          if(plotFilename.endsWith(".")==false)
            plotFilename = plotFilename+"."+plotFileExtension;
          else
            plotFilename = plotFilename+plotFileExtension;
          }  
          
        int ans=0;
        File f = new File(plotDir+File.separator+plotFilename);
        if(f.exists()) 
          ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
        if(ans==0) 
          plotSave(plotDir+File.separator+plotFilename); 
        }  

      plot.plotFilePath.setText(plotDir+File.separator+plotFilename);
      }
    });
    
    // Exports the plot as CSV through plotSaveCSV, using its own remembered CSV name and
    // directory, which are separate from the plot file's.
    itemsUser[6].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        JFileChooser chooser = new JFileChooser();
          
        chooser.setFileFilter(csvFileFilter);
        if((csvPlotFilename!="")&(csvPlotDir!="")) 
          chooser.setCurrentDirectory(new File(csvPlotDir));
          
        int returnVal = chooser.showSaveDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldPlotCSVfilename = csvPlotFilename;
          oldPlotCSVdir = csvPlotDir;
	        
          csvPlotFilename = chooser.getSelectedFile().getName();     
          csvPlotDir = chooser.getCurrentDirectory().toString(); 
          
	      // The same normalisation as for plot files, using "csv". For example, "export" becomes
	      // "export.csv".
	      if(csvPlotFilename.endsWith("."+csvFileExtension)==false)
            {
	        if(csvPlotFilename.endsWith(".")==false)
	          csvPlotFilename = csvPlotFilename+"."+csvFileExtension;
	        else
	          csvPlotFilename = csvPlotFilename+csvFileExtension;
	        } 
	        
	      int ans=0;
	      File f = new File(csvPlotDir+File.separator+csvPlotFilename);
	      if(f.exists()) 
	        ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
	      if(ans==0) 
	        plotSaveCSV(csvPlotDir+File.separator+csvPlotFilename);    
	      }
        }
      });
        
    // Asks for a numeric password and passes it to monitorInterface. Button index 0 is "OK"
    // because a custom options array is used. Cancel (1) or closing the dialog (-1) does nothing.
    // The dialog has no parent, so it is centred on the screen.
    itemsUser[7].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        JPanel panel = new JPanel();
        JLabel jLabel = new JLabel("Enter a password:");
        JPasswordField jPasswordField = new JPasswordField(10);
        panel.add(jLabel);
        panel.add(jPasswordField);
        String[] options = new String[]{"OK", "Cancel"};
        int option = JOptionPane.showOptionDialog(null,panel,"Unlock",JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,null,options,options[0]);
        if(option == 0) // pressing OK button
          {
          int password;
          char[] input = jPasswordField.getPassword();
          try
            {
            // Empty, non-numeric or out-of-range input makes parseInt throw, and 0 is sent
            // instead.
            password= Integer.parseInt(new String(input));
            }
          catch(NumberFormatException er)
            {
            password= 0;
            }
        
          // This handler does not change tabs or menus. Those change only when the monitor loop
          // sees a different value from getLoginLevel.
          monitorInterface.setPassword(password);
          }
        }
      });
      
    // Ends the JVM at once, without saving any open plot, recipe or messages.
    itemsUser[8].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        System.exit(0);
        }
      });
    
    //menus[0]+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    
    itemsService[0].addActionListener(new ActionListener() 
    {
    // Loads a recipe file through monitorInterface.readRecipeFromStream and logs success. On a
    // missing or unreadable file the previous recipe name and directory are restored.
    public void actionPerformed(ActionEvent i) 
      {
      ObjectInputStream myInput = null;
    
      JFileChooser chooser = new JFileChooser();
      
	  chooser.setFileFilter(recipeFileFilter);
      if((recipeFilename!="")&(recipeDir!="")) 
        chooser.setCurrentDirectory(new File(recipeDir));    
        
      int returnVal = chooser.showOpenDialog(pane);
      if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
        oldRecipeFilename = recipeFilename;
	    oldRecipeDir = recipeDir;
	      
        recipeFilename = chooser.getSelectedFile().getName();  
        recipeDir = chooser.getCurrentDirectory().toString();
		  
		// Normalises the name to the "recipe" extension, in the same way the plot loader uses
		// "plt".
		if(recipeFilename.endsWith("."+recipeFileExtension)==false)
          {
          if(recipeFilename.endsWith(".")==false)
            recipeFilename = recipeFilename+"."+recipeFileExtension;
          else
            recipeFilename = recipeFilename+recipeFileExtension;
          }  
          
        try 
          {
          myInput = new ObjectInputStream(new FileInputStream(recipeDir+File.separator+recipeFilename));
		  monitorInterface.readRecipeFromStream(myInput);    
		  monitorInterface.msg(monitorInterface.getTime()+"\n   Recipe loaded: "+recipeDir+File.separator+recipeFilename+"\n"); 
          } 
        catch(FileNotFoundException exc) 
          {
          JOptionPane.showMessageDialog(frame,"File: "+recipeDir+File.separator+recipeFilename+" not found.","Error!",JOptionPane.ERROR_MESSAGE);
          recipeFilename = oldRecipeFilename;
          recipeDir = oldRecipeDir;   
          } 
        catch(IOException exc) 
          {
          JOptionPane.showMessageDialog(frame,"File: "+recipeDir+File.separator+recipeFilename+" read error.","Error!",JOptionPane.ERROR_MESSAGE);
          recipeFilename = oldRecipeFilename;
          recipeDir = oldRecipeDir;   
          }
        finally
          {
          if(myInput!=null)
            {
            try
              {
              myInput.close();
              }
            catch(Exception e)
              {
              System.out.println(e.toString());
              }
            }
          }
        }  
      }
    });  
    
    // Plain Save for recipes. It writes directly to the remembered file, or otherwise goes through
    // a chooser with extension normalisation and overwrite confirmation.
    itemsService[1].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        if(recipeFilename.isEmpty()|recipeDir.isEmpty())
          {
          JFileChooser chooser = new JFileChooser();
            
          chooser.setFileFilter(recipeFileFilter);
            
          int returnVal = chooser.showSaveDialog(pane);
          if(returnVal == JFileChooser.APPROVE_OPTION) 
            {
            oldRecipeFilename = recipeFilename;
	        oldRecipeDir = recipeDir;
	          
            recipeFilename = chooser.getSelectedFile().getName();   
            recipeDir = chooser.getCurrentDirectory().toString();  
            
	        if(recipeFilename.endsWith("."+recipeFileExtension)==false)
              {
              if(recipeFilename.endsWith(".")==false)
                recipeFilename = recipeFilename+"."+recipeFileExtension;
              else
                recipeFilename = recipeFilename+recipeFileExtension;
              }  
            
            int ans=0;
            File f = new File(recipeDir+File.separator+recipeFilename);
            if(f.exists()) 
              ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
            if(ans==0) 
              recipeSave(recipeDir+File.separator+recipeFilename);   
            } 
          }
        else
          recipeSave(recipeDir+File.separator+recipeFilename);   
        }
      });
    
    // Save As for recipes. It always opens a chooser, starting in the last recipe directory when
    // one is remembered.
    itemsService[2].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        JFileChooser chooser = new JFileChooser();
      
        chooser.setFileFilter(recipeFileFilter);
        if((recipeFilename!="")&(recipeDir!="")) 
          chooser.setCurrentDirectory(new File(recipeDir));    
      
        int returnVal = chooser.showSaveDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldRecipeFilename = recipeFilename;
	      oldRecipeDir = recipeDir;
	        
          recipeFilename = chooser.getSelectedFile().getName();   
          recipeDir = chooser.getCurrentDirectory().toString();
          
          if(recipeFilename.endsWith("."+recipeFileExtension)==false)
            {
            if(recipeFilename.endsWith(".")==false)
              recipeFilename = recipeFilename+"."+recipeFileExtension;
            else
              recipeFilename = recipeFilename+recipeFileExtension;
            }  
          
          int ans=0;
          File f = new File(recipeDir+File.separator+recipeFilename);
          if(f.exists()) 
            ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
          if(ans==0) 
            recipeSave(recipeDir+File.separator+recipeFilename);             
          }    
        }
      });
      
    //menus[1]+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    
    itemsDeveloper[0].addActionListener(new ActionListener() 
      {
      // Loads calibration data through monitorInterface.readCalibFromStream. On failure the
      // previous name and directory are restored, in the same way as for recipe loading.
      public void actionPerformed(ActionEvent i) 
        {
        ObjectInputStream myInput = null;
      
        JFileChooser chooser = new JFileChooser();
        
        chooser.setFileFilter(calibFileFilter);
        if((calibFilename!="")&(calibDir!="")) 
          chooser.setCurrentDirectory(new File(calibDir));    
          
        int returnVal = chooser.showOpenDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldCalibFilename = calibFilename;
          oldCalibDir = calibDir;
            
          calibFilename = chooser.getSelectedFile().getName();  
          calibDir = chooser.getCurrentDirectory().toString();
            
          if(calibFilename.endsWith("."+calibFileExtension)==false)
            {
            if(calibFilename.endsWith(".")==false)
              calibFilename = calibFilename+"."+calibFileExtension;
            else
              calibFilename = calibFilename+calibFileExtension;
            }  
            
          try 
            {
            myInput=new ObjectInputStream(new FileInputStream(calibDir+File.separator+calibFilename));
            monitorInterface.readCalibFromStream(myInput);    
            monitorInterface.msg(monitorInterface.getTime()+"\n   Calibration loaded: "+calibDir+File.separator+calibFilename+"\n"); 
            } 
          catch(FileNotFoundException exc) 
            {
            JOptionPane.showMessageDialog(frame,"File: "+calibDir+File.separator+calibFilename+" not found.","Error!",JOptionPane.ERROR_MESSAGE);
            calibFilename = oldCalibFilename;
            calibDir = oldCalibDir;   
            } 
          catch(IOException exc) 
            {
            JOptionPane.showMessageDialog(frame,"File: "+calibDir+File.separator+calibFilename+" read error.","Error!",JOptionPane.ERROR_MESSAGE);
            calibFilename = oldCalibFilename;
            calibDir = oldCalibDir;   
            }
          finally
            {
            if(myInput!=null)
              {
              try
                {
                myInput.close();
                }
              catch(Exception e)
                {
                System.out.println(e.toString());
                }
              }
            }
          }  
        }
      });  
      
    // Plain Save for calibration. It writes directly when a name and directory are remembered,
    // otherwise it uses the chooser path.
    itemsDeveloper[1].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        if(calibFilename.isEmpty()|calibDir.isEmpty())
          {
          JFileChooser chooser = new JFileChooser();
            
          chooser.setFileFilter(calibFileFilter);
            
          int returnVal = chooser.showSaveDialog(pane);
          if(returnVal == JFileChooser.APPROVE_OPTION) 
            {
            oldCalibFilename = calibFilename;
            oldCalibDir = calibDir;
              
            calibFilename = chooser.getSelectedFile().getName();   
            calibDir = chooser.getCurrentDirectory().toString();  
            
            if(calibFilename.endsWith("."+calibFileExtension)==false)
              {
              if(calibFilename.endsWith(".")==false)
                calibFilename = calibFilename+"."+calibFileExtension;
              else
                calibFilename = calibFilename+calibFileExtension;
              }  
            
            int ans=0;
            File f = new File(calibDir+File.separator+calibFilename);
            if(f.exists()) 
              ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
            if(ans==0) 
              calibSave(calibDir+File.separator+calibFilename);   
            } 
          }
        else
          calibSave(calibDir+File.separator+calibFilename);   
        }
      });
    
    // Save As for calibration. It always opens a chooser and confirms before overwriting.
    itemsDeveloper[2].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        JFileChooser chooser = new JFileChooser();
      
        chooser.setFileFilter(calibFileFilter);
        if((calibFilename!="")&(calibDir!="")) 
          chooser.setCurrentDirectory(new File(calibDir));    
      
        int returnVal = chooser.showSaveDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldCalibFilename = calibFilename;
	      oldCalibDir = calibDir;
	        
          calibFilename = chooser.getSelectedFile().getName();   
          calibDir = chooser.getCurrentDirectory().toString();
          
          if(calibFilename.endsWith("."+calibFileExtension)==false)
            {
            if(calibFilename.endsWith(".")==false)
              calibFilename = calibFilename+"."+calibFileExtension;
            else
              calibFilename = calibFilename+calibFileExtension;
            }  
          
          int ans=0;
          File f = new File(calibDir+File.separator+calibFilename);
          if(f.exists()) 
            ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
          if(ans==0) 
            calibSave(calibDir+File.separator+calibFilename);           
          }    
        }
      });
      
    // Imports the real-part impedance map from CSV. A plain FileInputStream is used because the
    // reader parses text rather than serialized objects. The shared map name and directory are
    // updated before reading.
    itemsDeveloper[3].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        FileInputStream myInput = null;
          
        JFileChooser chooser = new JFileChooser();
          
        chooser.setFileFilter(csvFileFilter);
        if((mapFilename!="")&(mapDir!="")) 
          chooser.setCurrentDirectory(new File(mapDir));
          
        int returnVal = chooser.showOpenDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldMapFilename = mapFilename;
          oldMapDir = mapDir;
            
          mapFilename = chooser.getSelectedFile().getName();     
          mapDir = chooser.getCurrentDirectory().toString(); 
            
          if(mapFilename.endsWith("."+csvFileExtension)==false)
            {
            if(mapFilename.endsWith(".")==false)
              mapFilename = mapFilename+"."+csvFileExtension;
            else
              mapFilename = mapFilename+csvFileExtension;
            } 

          try 
            {
            myInput=new FileInputStream(mapDir+File.separator+mapFilename);
            
            // The reader returns a status code: 0 logs success, 1 to 4 map to the specific errors
            // shown, and any other value shows a generic error. Only an exception restores the
            // previous map name; a file with a status error stays the remembered map file.
            switch(monitorInterface.readMapImpedanceReFromStream(myInput))
            	{
            	case 0: monitorInterface.msg(monitorInterface.getTime()+"\n   Impedance Re map loaded: "+mapDir+File.separator+mapFilename+"\n");
            	        break;   
            	case 1: JOptionPane.showMessageDialog(frame,"Value min/max error!","Error!",JOptionPane.ERROR_MESSAGE);
            	        break;  
            	case 2: JOptionPane.showMessageDialog(frame,"Too many values (>256)!","Error!",JOptionPane.ERROR_MESSAGE);
            	        break; 
            	case 3: JOptionPane.showMessageDialog(frame,"Number format error!","Error!",JOptionPane.ERROR_MESSAGE);
            	        break;
            	case 4: JOptionPane.showMessageDialog(frame,"Not enough values (<256)!","Error!",JOptionPane.ERROR_MESSAGE);
            	        break;
            	default: JOptionPane.showMessageDialog(frame,"Unknown error!","Error!",JOptionPane.ERROR_MESSAGE);
            	        break;	         
            	 }             
            } 
          catch(FileNotFoundException exc) 
            {
            JOptionPane.showMessageDialog(frame,"File: "+mapDir+File.separator+mapFilename+" not found.","Error!",JOptionPane.ERROR_MESSAGE);
            mapFilename = oldMapFilename;
            mapDir= oldMapDir;   
            } 
          catch(IOException exc) 
            {
            JOptionPane.showMessageDialog(frame,"File: "+mapDir+File.separator+mapFilename+" read error.","Error!",JOptionPane.ERROR_MESSAGE);
            mapFilename = oldMapFilename;
            mapDir = oldMapDir;   
            }
          finally
            {
            if(myInput!=null)
              {
              try
                {
                myInput.close();
                }
              catch(Exception e)
                {
                System.out.println(e.toString());
                }
              }
            }	   
          }  
        }
      });
      
    // The same as the real-part import, but the imaginary-part map reader is called. Its status
    // codes have the same meanings.
    itemsDeveloper[4].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        FileInputStream myInput = null;
          
        JFileChooser chooser = new JFileChooser();
          
        chooser.setFileFilter(csvFileFilter);
        if((mapFilename!="")&(mapDir!="")) 
          chooser.setCurrentDirectory(new File(mapDir));
          
        int returnVal = chooser.showOpenDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldMapFilename = mapFilename;
          oldMapDir = mapDir;
            
          mapFilename = chooser.getSelectedFile().getName();     
          mapDir = chooser.getCurrentDirectory().toString(); 
            
          if(mapFilename.endsWith("."+csvFileExtension)==false)
            {
            if(mapFilename.endsWith(".")==false)
              mapFilename = mapFilename+"."+csvFileExtension;
            else
              mapFilename = mapFilename+csvFileExtension;
            } 

          try 
            {
            myInput=new FileInputStream(mapDir+File.separator+mapFilename);
            
        	switch(monitorInterface.readMapImpedanceImFromStream(myInput))
        	 {
        	 case 0: monitorInterface.msg(monitorInterface.getTime()+"\n   Impedance Im map loaded: "+mapDir+File.separator+mapFilename+"\n");
        	         break;   
        	 case 1: JOptionPane.showMessageDialog(frame,"Value min/max error!","Error!",JOptionPane.ERROR_MESSAGE);                          
    		         break;  
        	 case 2: JOptionPane.showMessageDialog(frame,"Too many values (>256)!","Error!",JOptionPane.ERROR_MESSAGE);                          
    		         break; 
        	 case 3: JOptionPane.showMessageDialog(frame,"Number format error!","Error!",JOptionPane.ERROR_MESSAGE);                           
    		         break;
        	 case 4: JOptionPane.showMessageDialog(frame,"Not enough values (<256)!","Error!",JOptionPane.ERROR_MESSAGE);                           
    		         break;
        	 default: JOptionPane.showMessageDialog(frame,"Unknown error!","Error!",JOptionPane.ERROR_MESSAGE); 
    		         break;	         
        	 }      
             
            } 
          catch(FileNotFoundException exc) 
            {
            JOptionPane.showMessageDialog(frame,"File: "+mapDir+File.separator+mapFilename+" not found.","Error!",JOptionPane.ERROR_MESSAGE);
            mapFilename = oldMapFilename;
            mapDir= oldMapDir;   
            } 
          catch(IOException exc) 
            {
            JOptionPane.showMessageDialog(frame,"File: "+mapDir+File.separator+mapFilename+" read error.","Error!",JOptionPane.ERROR_MESSAGE);
            mapFilename = oldMapFilename;
            mapDir = oldMapDir;   
            }
          finally
            {
            if(myInput!=null)
              {
              try
                {
                myInput.close();
                }
              catch(Exception e)
                {
                System.out.println(e.toString());
                }
              }
            }	   
          }  
        }
      });
      
    // Imports the C0 capacitor map. The index 0 passed to the reader selects which map it fills,
    // and readMapCapFromStreamVerifyErr turns the returned error value into messages, given the
    // frame, the directory, the name and the same index.
    itemsDeveloper[5].addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent i)
      {
      FileInputStream myInput = null;
        
      JFileChooser chooser = new JFileChooser();
        
      chooser.setFileFilter(csvFileFilter);
      if((mapFilename!="")&(mapDir!="")) 
        chooser.setCurrentDirectory(new File(mapDir));
        
      int returnVal = chooser.showOpenDialog(pane);
      if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
        oldMapFilename = mapFilename;
        oldMapDir = mapDir;
          
        mapFilename = chooser.getSelectedFile().getName();     
        mapDir = chooser.getCurrentDirectory().toString(); 
          
        if(mapFilename.endsWith("."+csvFileExtension)==false)
          {
          if(mapFilename.endsWith(".")==false)
            mapFilename = mapFilename+"."+csvFileExtension;
          else
            mapFilename = mapFilename+csvFileExtension;
          } 
  
        try 
          {
          int mapIndex = 0;
          myInput = new FileInputStream(mapDir + File.separator+mapFilename);
          MonitorInterface.eMapCapErr error = monitorInterface.readMapCapFromStream(myInput, mapIndex);
          monitorInterface.readMapCapFromStreamVerifyErr(error,frame,mapDir,mapFilename,mapIndex);
          } 
        catch(FileNotFoundException exc) 
          {
          JOptionPane.showMessageDialog(frame,"File: "+mapDir+File.separator+mapFilename+" not found.","Error!",JOptionPane.ERROR_MESSAGE);
          mapFilename = oldMapFilename;
          mapDir= oldMapDir;   
          } 
        catch(IOException exc) 
          {
          JOptionPane.showMessageDialog(frame,"File: "+mapDir+File.separator+mapFilename+" read error.","Error!",JOptionPane.ERROR_MESSAGE);
          mapFilename = oldMapFilename;
          mapDir = oldMapDir;   
          }
        finally
          {
          if(myInput!=null)
            {
            try
              {
              myInput.close();
              }
            catch(Exception e)
              {
              System.out.println(e.toString());
              }
            }
          }     
        }  
      }
    });
      
    // The same as the C0 import, with map index 1 for C1.
    itemsDeveloper[6].addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent i)
      {
      FileInputStream myInput = null;
        
      JFileChooser chooser = new JFileChooser();
        
      chooser.setFileFilter(csvFileFilter);
      if((mapFilename!="")&(mapDir!="")) 
        chooser.setCurrentDirectory(new File(mapDir));
        
      int returnVal = chooser.showOpenDialog(pane);
      if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
        oldMapFilename = mapFilename;
        oldMapDir = mapDir;
          
        mapFilename = chooser.getSelectedFile().getName();     
        mapDir = chooser.getCurrentDirectory().toString(); 
          
        if(mapFilename.endsWith("."+csvFileExtension)==false)
          {
          if(mapFilename.endsWith(".")==false)
            mapFilename = mapFilename+"."+csvFileExtension;
          else
            mapFilename = mapFilename+csvFileExtension;
          } 
  
        try 
          {
          int mapIndex = 1;
          myInput = new FileInputStream(mapDir + File.separator+mapFilename);

          MonitorInterface.eMapCapErr error = monitorInterface.readMapCapFromStream(myInput, mapIndex);
          monitorInterface.readMapCapFromStreamVerifyErr(error,frame,mapDir,mapFilename,mapIndex);
          } 
        catch(FileNotFoundException exc) 
          {
          JOptionPane.showMessageDialog(frame,"File: "+mapDir+File.separator+mapFilename+" not found.","Error!",JOptionPane.ERROR_MESSAGE);
          mapFilename = oldMapFilename;
          mapDir= oldMapDir;   
          } 
        catch(IOException exc) 
          {
          JOptionPane.showMessageDialog(frame,"File: "+mapDir+File.separator+mapFilename+" read error.","Error!",JOptionPane.ERROR_MESSAGE);
          mapFilename = oldMapFilename;
          mapDir = oldMapDir;   
          }
        finally
          {
          if(myInput!=null)
            {
            try
              {
              myInput.close();
              }
            catch(Exception e)
              {
              System.out.println(e.toString());
              }
            }
          }     
        }  
      }
    }); 
      
    // Exports the real-part impedance map to CSV. It uses the shared map name and directory, so it
    // starts where the last map import or export left off.
    itemsDeveloper[7].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        JFileChooser chooser = new JFileChooser();
            
        chooser.setFileFilter(csvFileFilter);
        if((mapFilename!="")&(mapDir!="")) 
          chooser.setCurrentDirectory(new File(mapDir));        
          
        int returnVal = chooser.showSaveDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldMapFilename = mapFilename;
          oldMapDir = mapDir;
            
          mapFilename = chooser.getSelectedFile().getName();   
          mapDir = chooser.getCurrentDirectory().toString();      
            
          if(mapFilename.endsWith("."+csvFileExtension)==false)
            {
            if(mapFilename.endsWith(".")==false)
              mapFilename = mapFilename+"."+csvFileExtension;
            else
              mapFilename = mapFilename+csvFileExtension;
            }    
            
          int ans=0;
          File f = new File(mapDir+File.separator+mapFilename);
          if(f.exists()) 
            ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
          if(ans==0) 
            mapReSaveCSV(mapDir+File.separator+mapFilename);                   
          } 
        }
      });
      
    // Exports the imaginary-part impedance map to CSV, with the same chooser, extension and
    // overwrite handling as the real-part export.
    itemsDeveloper[8].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        JFileChooser chooser = new JFileChooser();
            
        chooser.setFileFilter(csvFileFilter);
        if((mapFilename!="")&(mapDir!="")) 
          chooser.setCurrentDirectory(new File(mapDir));        
          
        int returnVal = chooser.showSaveDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldMapFilename = mapFilename;
          oldMapDir = mapDir;
            
          mapFilename = chooser.getSelectedFile().getName();   
          mapDir = chooser.getCurrentDirectory().toString();      
            
          if(mapFilename.endsWith("."+csvFileExtension)==false)
            {
            if(mapFilename.endsWith(".")==false)
              mapFilename = mapFilename+"."+csvFileExtension;
            else
              mapFilename = mapFilename+csvFileExtension;
            }    
            
          int ans=0;
          File f = new File(mapDir+File.separator+mapFilename);
          if(f.exists()) 
            ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
          if(ans==0) 
            mapImSaveCSV(mapDir+File.separator+mapFilename);                   
          } 
        }
      });
      
    // Exports the trace data as CSV through traceSaveCSV. It keeps its own trace CSV name and
    // directory.
    itemsDeveloper[9].addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent i)
      {
      JFileChooser chooser = new JFileChooser();
        
      chooser.setFileFilter(csvFileFilter);
        if((csvTraceFilename!="")&(csvTraceDir!="")) 
          chooser.setCurrentDirectory(new File(csvTraceDir));
          
      int returnVal = chooser.showSaveDialog(pane);
      if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
      	oldTraceCSVfilename = csvTraceFilename;
	    oldTraceCSVdir = csvTraceDir;
	        
        csvTraceFilename = chooser.getSelectedFile().getName();     
        csvTraceDir = chooser.getCurrentDirectory().toString(); 
      
	    if(csvTraceFilename.endsWith("."+csvFileExtension)==false)
          {
          if(csvTraceFilename.endsWith(".")==false)
            csvTraceFilename = csvTraceFilename+"."+csvFileExtension;
          else
            csvTraceFilename = csvTraceFilename+csvFileExtension;
          }    

	    int ans=0;
	    File f = new File(csvTraceDir+File.separator+csvTraceFilename);
	    if(f.exists()) 
	      ans = JOptionPane.showConfirmDialog(frame,"File exists.\nSave?","Warning!",JOptionPane.YES_NO_OPTION);
	    if(ans==0) 
	      traceSaveCSV(csvTraceDir+File.separator+csvTraceFilename);   
	  	}
      }
    });
      
    // Imports a vector CSV through monitorInterface.readvecFromStream and logs success. On a
    // missing or unreadable file the previous vector name and directory are restored.
    itemsDeveloper[10].addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent i)
        {
        FileInputStream myInput = null;
              
        JFileChooser chooser = new JFileChooser();
              
        chooser.setFileFilter(csvFileFilter);
        if((vecFileName!="")&(vecDir!="")) 
          chooser.setCurrentDirectory(new File(vecDir));
              
        int returnVal = chooser.showOpenDialog(pane);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
          {
          oldvecFileName = vecFileName;
          oldvecDir = vecDir;
                
          vecFileName = chooser.getSelectedFile().getName();     
          vecDir = chooser.getCurrentDirectory().toString(); 
                
          if(vecFileName.endsWith("."+csvFileExtension)==false)
            {
            if(vecFileName.endsWith(".")==false)
              vecFileName = vecFileName+"."+csvFileExtension;
            else
              vecFileName = vecFileName+csvFileExtension;
            } 
      
          try 
            {
            myInput=new FileInputStream(vecDir+File.separator+vecFileName);
            monitorInterface.readvecFromStream(myInput);    
            monitorInterface.msg(monitorInterface.getTime()+"\n   File with vector was succesfully downloaded from: "+vecDir+File.separator+vecFileName+"\n"); 
            } 
          catch(FileNotFoundException exc) 
            {
            JOptionPane.showMessageDialog(frame,"File: "+vecDir+File.separator+vecFileName+" not found.","Error!",JOptionPane.ERROR_MESSAGE);
            vecFileName = oldvecFileName;
            vecDir = oldvecDir;   
            } 
          catch(IOException exc) 
            {
            JOptionPane.showMessageDialog(frame,"File: "+vecDir+File.separator+vecFileName+" read error.","Error!",JOptionPane.ERROR_MESSAGE);
            vecFileName = oldvecFileName;
            vecDir = oldvecDir;   
            }
          finally
            {
            if(myInput!=null)
              {
              try
                {
                myInput.close();
                }
              catch(Exception e)
                {
                System.out.println(e.toString());
                }
              }
            }   
          }  
        }
      });


    //menus[2]+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    	
    for(int i1=1;i1<=30;i1++)
      {
      // Items COM1 to COM30 sit at indexes 0 to 29. The listener is attached after this loop, so
      // filling the list triggers no interface change.
      comPort.addItem("COM"+Integer.toString(i1));  
      }

	comPort.addItemListener(new ItemListener() 
	  {
      public void itemStateChanged(ItemEvent e) 
	    {
		// The port number is the index plus one, so selecting COM5 (index 4) passes 5.
		// itemStateChanged fires for both the deselected and the selected item, and each event
		// passes the currently selected index.
		monitorInterface.changeInterface(comPort.getSelectedIndex()+1);  
		}
      } ); 
		
	// Matches the combo's initial selection, COM1, because no item event fired while the list was
	// filled.
	monitorInterface.changeInterface(1);	
    
    // A two-by-three grid: the first row holds control, system status and measurements; the second
    // row holds the Smith chart, the plots and the oscilloscope.
    mainTabPane.setLayout(new GridLayout(2,3));
 	mainTabPane.setBorder(new CompoundBorder(new MatteBorder(3,3,3,3,Color.BLUE),new EmptyBorder(2,2,2,2)));
 	
 	mainTabPane.add(controlScroll);
 	mainTabPane.add(systemScroll); 
 	mainTabPane.add(measurementScroll);
	mainTabPane.add(smithPane);
	mainTabPane.add(plotMainPane); 
	mainTabPane.add(oscMainPane); 
 	
    pane.setLayout(new BorderLayout());

    pane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));    
    // The menu bar sits in the north of the root panel rather than on the frame. The string
    // constraints are BorderLayout's region names.
    pane.add("North", menuBar);
    pane.add("Center", mCenter);
    
    JPanel oscPane = new JPanel();
    JCheckBox chPhaseShiftMode = new JCheckBox("Phase Shift Mode");
		
    // Copies the checkbox state into oscilloscope.phaseShiftMode on each click. The flag starts at
    // whatever OscilloscopePanel initialises it to, not at the checkbox state.
    chPhaseShiftMode.addActionListener(new ActionListener() 
      {
	  public void actionPerformed(ActionEvent e) 
	    {
	    if(chPhaseShiftMode.isSelected()==true)
		  oscilloscope.phaseShiftMode = true;
		else
		  oscilloscope.phaseShiftMode = false;		
		}	
	  });
	  
	oscPane.setLayout(new BorderLayout());
	oscPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	oscPane.add("West",chPhaseShiftMode);
    
    oscMainPane.setLayout(new BorderLayout());
	
	oscMainPane.setBorder(MyBorderFactory.getPaneBorder());
	
	oscMainPane.add("North",oscPane);
	oscMainPane.add("Center",oscilloscope);
	
	
    // A three-by-two grid of label and control pairs: probes label and buffer-full stop option,
    // zoom label and slider, time label and slider.
    plotZoomPane.setLayout(new GridLayout(3,2));
    plotZoomPane.add(plot.plotProbesLabel);
    plotZoomPane.add(plot.stopOnBufFull);
    plotZoomPane.add(plot.plotTimeZoomLabel);
    plotZoomPane.add(plot.plotTimeZoomSlider);
    plotZoomPane.add(plot.plotTimeLabel);
    plotZoomPane.add(plot.plotTimeSlider);
    
    plotTopPane.setLayout(new BorderLayout());
    plotTopPane.add("North",plot.plotFilePath);
    plotTopPane.add("Center",plotZoomPane);

    // Start/stop and clear buttons for plotting sit side by side under the plots.
    plotButtonsPane.setLayout(new GridLayout(1,2));
    plotButtonsPane.add(plot.buttonStartStopPlot);
    plotButtonsPane.add(plot.buttonClearPlot);
    
	plotMainPane.setLayout(new BorderLayout());
	plotMainPane.setBorder(MyBorderFactory.getPaneBorder());
    plotMainPane.add("North",plotTopPane);
	plotMainPane.add("Center",plotPane);
	plotMainPane.add("South",plotButtonsPane);
	
	
	// Two Smith chart options, shown side by side above the chart.
	smithControl.setLayout(new GridLayout(1,2));
	smithControl.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
	smithControl.add(smith.checkboxShowMBoxImpedance);
	smithControl.add(smith.checkboxShowInputImpedance);
        	
    smithPane.setLayout (new BorderLayout());
    smithPane.setBorder(MyBorderFactory.getPaneBorder());
    smithPane.add("North",smithControl);
    smithPane.add("Center",smith);
   



	//controlPane*********************************************
	//controlPaneMain*********
	controlMain.setLayout(new BorderLayout());
	// The control column stacks the port row, the user controls and the power-up recipe row. That
	// places the power-up recipe controls on the System tab for every login level.
	controlMain.setBorder(new CompoundBorder(new MatteBorder(1,1,1,1,Color.GRAY),new EmptyBorder(2,2,2,2)));
	
    controlMain.add("North", controlPaneCom);
	controlMain.add("Center", controlPaneUser);	
	controlMain.add("South",recipePaneManagePowerUp);
	
	//controlPaneCom*********
	controlPaneCom.setLayout(new GridLayout (1,4));
	controlPaneCom.setBorder(MyBorderFactory.getPaneBorder());

	// A one-by-four grid with two blank labels, so the port label and combo take only half the
	// row.
	controlPaneCom.add(new JLabel("   COM port"));
	controlPaneCom.add(comPort);
    controlPaneCom.add(new JLabel(" "));
    controlPaneCom.add(new JLabel(" "));

    //controlPaneUser*********
	controlPaneUser.setLayout(new BorderLayout());
	
	controlPaneUser.setBorder(MyBorderFactory.getPaneBorder());
	
	controlPaneUser.add("North", controlPaneUserMode);
	controlPaneUser.add("Center", controlPaneUserManual);
	controlPaneUser.add("South",controlPaneUserMapParc);
	
	
	//systemMain*********************************************
	systemMain.setLayout(new BorderLayout());
	systemMain.setBorder(MyBorderFactory.getPaneBorder());
	systemMain.add("North", systemStatusPane);
	systemMain.add("South", alarmsPane);
	
	//alarmsPane*********
	//+++++++++++++++++++++++++++++++++
	alarmsPane.setLayout(new GridLayout(7,3));
	alarmsPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	//row1
	alarmsPane.add(monitorInterface.widgetAlarmCom.pane);
	alarmsPane.add(monitorInterface.widgetAlarmGlobal.pane);  
	alarmsPane.add(monitorInterface.widgetAlarmReady.pane); 

	//row2	
	alarmsPane.add(monitorInterface.widgetAlarmPower.pane); 
	alarmsPane.add(monitorInterface.widgetAlarmMotorV.pane); 
	alarmsPane.add(monitorInterface.widgetAlarmCover.pane);
	//row3
	alarmsPane.add(monitorInterface.widgetAlarmCurrent.pane);
	alarmsPane.add(monitorInterface.widgetAlarmVoltage.pane); 
	alarmsPane.add(monitorInterface.widgetAlarmBias.pane); 
	//row4
	alarmsPane.add(monitorInterface.widgetAlarmWater.pane); 
	alarmsPane.add(monitorInterface.widgetAlarmMotor.pane);
	alarmsPane.add(monitorInterface.widgetAlarmFlash.pane);
	
	//row5
	alarmsPane.add(monitorInterface.widgetAlarmHumid.pane);
	alarmsPane.add(monitorInterface.widgetAlarmTemp.pane);
	alarmsPane.add(monitorInterface.widgetAlarmArc.pane);
		
	alarmsPane.add(monitorInterface.widgetAlarmLimitC0.pane);
	alarmsPane.add(monitorInterface.widgetAlarmLimitC1.pane);
	
    alarmsPane.add(new JLabel(""));

	alarmsPane.add(monitorInterface.widgetAlarmHyst0.pane);
	alarmsPane.add(monitorInterface.widgetAlarmHyst1.pane);
	alarmsPane.add(new JLabel(""));

	//systemStatusPane*********
	systemStatusPane.setLayout(new GridLayout(5,2));
	systemStatusPane.setBorder(new EmptyBorder(3,3,3,3));
    
	systemStatusPane.add(monitorInterface.widgetStateStopStart.pane);
	systemStatusPane.add(monitorInterface.widgetStateManualAuto.pane);
	
	systemStatusPane.add(monitorInterface.widgetStateFreeze.pane);
	systemStatusPane.add(monitorInterface.widgetStatePlasma.pane);
	
	systemStatusPane.add(monitorInterface.widgetActivePort.pane);
	systemStatusPane.add(monitorInterface.widgetActiveRecipe.pane);
	
	systemStatusPane.add(monitorInterface.widgetControlSourceRequestInitial.pane);
	systemStatusPane.add(monitorInterface.widgetControlSourceRequestActual.pane);
	
	
	
  	//controlPaneStartStopFreeze++++++++++++++++++++++++++
	
	controlPaneStartStopFreeze.setLayout(new GridLayout(1,3));
	controlPaneStartStopFreeze.setBorder(new EmptyBorder(2,2,2,2));
	
	controlPaneStartStopFreeze.add(monitorInterface.buttonDevStart);
	controlPaneStartStopFreeze.add(monitorInterface.buttonDevStop);
	controlPaneStartStopFreeze.add(monitorInterface.buttonDevFreeze);
	
	
	//controlPaneUserMode++++++++++++++++++++++++++
	controlPaneUserMode.setLayout(new BorderLayout());
	controlPaneUserMode.setBorder(new EmptyBorder(3,3,3,3));
	controlPaneUserMode.add("North", controlPaneStartStopFreeze);  
	controlPaneUserMode.add("Center", monitorInterface.widgetModeManualAuto.pane);
	// Manual autotune and clear-alarms buttons share the bottom row of the mode pane.
	JPanel autotunePanel = new JPanel(new GridLayout(1, 2));
	autotunePanel.add(monitorInterface.buttonManualAutotune);
	autotunePanel.add(monitorInterface.buttonClearAlarms);
	controlPaneUserMode.add("South", autotunePanel);
	
	
	//controlPaneUserManual+++++++++++++++++++++++++
	controlPaneUserManual.setLayout(new GridLayout(1, 2));
	controlPaneUserManual.setBorder(new EmptyBorder(2,2,2,2));
	
	// Manual position widgets for C0 and C1, side by side.
	controlPaneUserManual.add(monitorInterface.widgetManualPosC0.pane);
	controlPaneUserManual.add(monitorInterface.widgetManualPosC1.pane);  
	
	
	//controlPaneUserMapParc+++++++++++++++++++++++++
	controlPaneUserMapParc.setLayout(new GridLayout(3,1));
	controlPaneUserMapParc.setBorder(new EmptyBorder(3, 3, 3, 3));
	
	// autoMapModeReq is the control whose visibility monitor switches with the service level. The
	// auto-map and PARC buttons below it stay visible.
	controlPaneUserMapParc.add(monitorInterface.autoMapModeReq);
	controlPaneUserMapParc.add(monitorInterface.buttonAutoMap);
	controlPaneUserMapParc.add(monitorInterface.buttonParc);  
	
   
    //recipePaneManagePowerUp++++++++++++++++++++++++++       
	recipePaneManagePowerUp.setLayout(new BorderLayout());
	recipePaneManagePowerUp.setBorder(MyBorderFactory.getWidgetBorder());
	recipePaneManagePowerUp.add("West", monitorInterface.widgetTextRecipePowerUp.pane);    
	JPanel powerUpButtonsPanel = new JPanel(new GridLayout(1, 2));
	powerUpButtonsPanel.add(monitorInterface.buttonLoadPowerUpRecipe);
	powerUpButtonsPanel.add(monitorInterface.buttonRecipePowerUp);
	recipePaneManagePowerUp.add("Center", powerUpButtonsPanel);
    recipePaneManagePowerUp.add("East", panelChoiceRecipePowerUp);    
    panelChoiceRecipePowerUp.setLayout(new GridLayout(1,1));
    panelChoiceRecipePowerUp.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
	panelChoiceRecipePowerUp.add(monitorInterface.choiceRecipePowerUp);
    
    
	//recipePaneManageFlash+++++++++++++++++++++++++++
    recipePaneManageFlash.setLayout(new GridLayout(1,3));
    recipePaneManageFlash.setBorder(MyBorderFactory.getWidgetBorder());
	recipePaneManageFlash.add(monitorInterface.buttonRecipeFlashStore);
	recipePaneManageFlash.add(monitorInterface.buttonRecipeFlashLoad);   
	recipePaneManageFlash.add(panelChoiceRecipeFlash); 
	panelChoiceRecipeFlash.setLayout(new GridLayout(1,1));
	panelChoiceRecipeFlash.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
	panelChoiceRecipeFlash.add(monitorInterface.choiceRecipeFlash);
	
    
    //recipePaneManageSetGet
    recipePaneManageSetGet.setLayout(new GridLayout(1,2));
    recipePaneManageSetGet.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	recipePaneManageSetGet.add(monitorInterface.buttonRecipeSet);
	recipePaneManageSetGet.add(monitorInterface.buttonRecipeGet);  
    
    //recipePaneManageState
    recipePaneManageState.setLayout(new GridLayout(2,4));
    recipePaneManageState.setBorder(new EmptyBorder(2,2,2,2));
	recipePaneManageState.add(monitorInterface.widgetTextMatchboxInstruction.pane);
	recipePaneManageState.add(monitorInterface.widgetStateSitaraFlash.pane);
	recipePaneManageState.add(monitorInterface.widgetStateMatchboxHysteresis0.pane);
	recipePaneManageState.add(monitorInterface.widgetStateMatchboxHysteresis1.pane);
    recipePaneManageState.add(monitorInterface.widgetStateSyncA.pane);
	recipePaneManageState.add(monitorInterface.widgetStateSyncB.pane);
	recipePaneManageState.add(monitorInterface.widgetStateSyncC.pane);
	recipePaneManageState.add(monitorInterface.widgetStateSyncD.pane);
	    
	    
	//recipePaneManage*******************************
	recipePaneManage.setLayout(new BorderLayout());
    recipePaneManage.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    recipePaneManage.add("North", recipePaneManageFlash);
    recipePaneManage.add("Center", recipePaneManageState);
    recipePaneManage.add("South", recipePaneManageSetGet);
  
    //recipeMain*******************************
    recipeMain.setLayout(new BorderLayout());
    
    recipeMain.setBorder(MyBorderFactory.getPaneBorder());
    recipeMain.add("North", recipePaneManage);
    recipeMain.add("Center", recipePaneScroll);
    
	//calibPaneSetGet*******************************
	calibPaneSetGet.setLayout(new GridLayout(1,2));
    calibPaneSetGet.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	calibPaneSetGet.add(monitorInterface.buttonCalibSet);
	calibPaneSetGet.add(monitorInterface.buttonCalibGet); 
    
    //calibPaneWorkTime*******************************
    calibPaneWorkTime.setLayout(new GridLayout(2,3));
    calibPaneWorkTime.setBorder(BorderFactory.createEmptyBorder(2,2,2,2)); 
    calibPaneWorkTime.add(monitorInterface.widgetTextWorkTime0.pane);
   	calibPaneWorkTime.add(monitorInterface.widgetTextWorkTime1.pane);
   	calibPaneWorkTime.add(monitorInterface.widgetTextWorkTime2.pane);
   	calibPaneWorkTime.add(monitorInterface.buttonWorkTimeReset0);
   	calibPaneWorkTime.add(monitorInterface.buttonWorkTimeReset1);
   	calibPaneWorkTime.add(monitorInterface.buttonWorkTimeReset2);   
    
    //calibMain*******************************
	calibMain.setLayout(new BorderLayout());
	calibMain.setBorder(MyBorderFactory.getPaneBorder());
	calibMain.add("North", calibPaneSetGet);
	calibMain.add("Center", calibPaneScroll);
    calibMain.add("South", calibPaneWorkTime);  
   
	//measurementMain*******************************
    measurementMain.setLayout(new BorderLayout());
    measurementMain.add("Center", measurementPaneScroll);
	
	//measurementPane*******************************
	//+++++++++++++++++++++++++++++++++++++++++++++++++
	measurementPane.setLayout(new BorderLayout());
	measurementPane.setBorder(MyBorderFactory.getPaneBorder());
	measurementPane.add("North",measurementPaneUser); 
	measurementPane.add("South",measurementPaneDeveloper);
	
    //measurementPaneUser
	//+++++++++++++++++++++++++++++++++++++++++++++++++

    measurementPaneUser.setLayout(new GridLayout(9,2));
	measurementPaneUser.setBorder(MyBorderFactory.getWidgetBorder()); 

	measurementPaneUser.add(monitorInterface.textMeasurement0.pane);
	measurementPaneUser.add(monitorInterface.textMeasurement1.pane);
	measurementPaneUser.add(monitorInterface.widgetTextC0.pane);
	measurementPaneUser.add(monitorInterface.widgetTextC1.pane);
	
	measurementPaneUser.add(monitorInterface.textMeasurement2.pane);
	measurementPaneUser.add(monitorInterface.textMeasurement3.pane);
	
	measurementPaneUser.add(monitorInterface.textMeasurement6.pane); 
	measurementPaneUser.add(monitorInterface.textMeasurement7.pane); 
	
	measurementPaneUser.add(monitorInterface.textMeasurement8.pane);
	measurementPaneUser.add(monitorInterface.textMeasurement22.pane);
	measurementPaneUser.add(monitorInterface.textMeasurement9.pane); 
    
	measurementPaneUser.add(monitorInterface.textMeasurement11.pane);
	measurementPaneUser.add(monitorInterface.textMeasurement15.pane);
	
	measurementPaneUser.add(monitorInterface.textMeasurement17.pane);
	measurementPaneUser.add(monitorInterface.textMeasurement29.pane); 
		
    measurementPaneUser.add(monitorInterface.textMeasurement30.pane);
	measurementPaneUser.add(monitorInterface.textMeasurement31.pane);
	measurementPaneUser.add(new JLabel(""));

	//measurementPaneDeveloper
	//+++++++++++++++++++++++++++++++++++++++++++++++++
	
    measurementPaneDeveloper.setLayout(new GridLayout(9,2));
	measurementPaneDeveloper.setBorder(MyBorderFactory.getWidgetBorder()); 

	measurementPaneDeveloper.add(monitorInterface.textMeasurement24.pane); 
	measurementPaneDeveloper.add(monitorInterface.textMeasurement25.pane); 	
	measurementPaneDeveloper.add(monitorInterface.textMeasurement10.pane);   
	measurementPaneDeveloper.add(monitorInterface.textMeasurement12.pane);
	measurementPaneDeveloper.add(monitorInterface.textMeasurement13.pane);

	measurementPaneDeveloper.add(monitorInterface.textMeasurement14.pane); 
	measurementPaneDeveloper.add(monitorInterface.textMeasurement16.pane);
	measurementPaneDeveloper.add(monitorInterface.textMeasurement18.pane);
	measurementPaneDeveloper.add(monitorInterface.textMeasurement19.pane);
	
	measurementPaneDeveloper.add(monitorInterface.textMeasurement20.pane);
	measurementPaneDeveloper.add(monitorInterface.textMeasurement21.pane);
	measurementPaneDeveloper.add(monitorInterface.textMeasurement23.pane);
	measurementPaneDeveloper.add(monitorInterface.textMeasurement27.pane);  
    	
	measurementPaneDeveloper.add(monitorInterface.textMeasurement28.pane);
	measurementPaneDeveloper.add(monitorInterface.textMeasurement26.pane); 
	measurementPaneDeveloper.add(monitorInterface.textMeasurement32.pane);	
	
    measurementPaneDeveloper.add(monitorInterface.textMeasurement33.pane);
	measurementPaneDeveloper.add(monitorInterface.textMeasurement34.pane);	 
	
	//tracePane
    tracePane.setLayout(new BorderLayout());
    tracePane.add("North",monitorInterface.buttonGetTrace);
    tracePane.add("Center",traceMessagesPane);
    tracePane.add("South", monitorInterface.traceProgress);
    
	//plot panes
    plotPane0.setLayout(new BorderLayout());
    plotPane0.add("North",plot.choicePlot0); 
    plotPane0.add("Center",plot0);
    
	plotPane1.setLayout(new BorderLayout());
	plotPane1.add("North",plot.choicePlot1); 
	plotPane1.add("Center",plot1);
	
	plotPane2.setLayout(new BorderLayout());
	plotPane2.add("North",plot.choicePlot2); 
	plotPane2.add("Center",plot2);
	
	plotPane3.setLayout(new BorderLayout());
	plotPane3.add("North",plot.choicePlot3); 
	plotPane3.add("Center",plot3);
    
    // The four plot cells are stacked vertically in one column.
    plotPane.setLayout(new GridLayout(4,1));
	plotPane.setBorder(MyBorderFactory.getWidgetBorder());
	plotPane.add(plotPane0);
	plotPane.add(plotPane1);
	plotPane.add(plotPane2);
	plotPane.add(plotPane3);    
    
    // The title icon is loaded as a class-relative resource; for a class in the default package
    // that is a classpath-root path. A missing resource makes getResource return null, and the
    // ImageIcon constructor then throws.
    frame.setIconImage(new ImageIcon(getClass().getResource("images/titleIcon.gif")).getImage());
    frame.getContentPane().add(pane,BorderLayout.CENTER);	
    }
    
  /**
   * Serializes the plot through plot.writeToStream into a new or truncated file. The success
   * message is logged only after the write returns. Both open failures and write failures show the
   * same dialog, and the stream is closed in the finally block, with close errors printed to
   * standard output.
   */
  private void plotSave(String fileName)
    {
    ObjectOutputStream myOutput=null;
    try 
      {
      myOutput = new ObjectOutputStream(new FileOutputStream(fileName));
	  plot.writeToStream(myOutput);
	  monitorInterface.msg(monitorInterface.getTime()+"\n   Plot saved: "+fileName+"\n");
      } 
    catch(FileNotFoundException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      } 
    catch(IOException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      }
    finally
      {
      if(myOutput!=null)
        {
        try
          {
          myOutput.close();
          }
        catch(Exception e)
          {
          System.out.println(e.toString());
          }
        }
      }    
    }
    
  /**
   * Serializes the recipe through monitorInterface.writeRecipeToStream, with the same error dialog
   * and close handling as plotSave.
   */
  private void recipeSave(String fileName)
    {
    ObjectOutputStream myOutput=null;
    try 
      {
      myOutput = new ObjectOutputStream(new FileOutputStream(fileName));
	  monitorInterface.writeRecipeToStream(myOutput);
	  monitorInterface.msg(monitorInterface.getTime()+"\n   Recipe saved: "+fileName+"\n");
      } 
    catch(FileNotFoundException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      } 
    catch(IOException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      }
    finally
      {
      if(myOutput!=null)
        {
        try
          {
          myOutput.close();
          }
        catch(Exception e)
          {
          System.out.println(e.toString());
          }
        }
      }    
    }
    
  /**
   * Serializes the calibration through monitorInterface.writeCalibToStream, with the same error
   * dialog and close handling as plotSave.
   */
  private void calibSave(String fileName)
    {
    ObjectOutputStream myOutput=null;
    try 
      {
      myOutput = new ObjectOutputStream(new FileOutputStream(fileName));
	  monitorInterface.writeCalibToStream(myOutput);
	  monitorInterface.msg(monitorInterface.getTime()+"\n   Calibration saved: "+fileName+"\n");
      } 
    catch(FileNotFoundException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      } 
    catch(IOException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      }
    finally
      {
      if(myOutput!=null)
        {
        try
          {
          myOutput.close();
          }
        catch(Exception e)
          {
          System.out.println(e.toString());
          }
        }
      }    
    }  

  /**
   * Writes the user message text plus a trailing newline with FileWriter's default charset. Debug
   * and trace messages are not included, and unlike the other save helpers this one logs no
   * success message.
   */
  private void msgSave(String fileName)
    {
    BufferedWriter stream=null;
    try 
      {
      stream = new BufferedWriter(new FileWriter(fileName));
	  stream.write(monitorInterface.messages.getText()+"\n");
      } 
    catch(FileNotFoundException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      } 
    catch(IOException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      }
    finally
      {
      if(stream!=null)
        {
        try
          {
          stream.close();
          }
        catch(Exception e)
          {
          System.out.println(e.toString());
          }
        }
      }    
    }    
    
  /**
   * Writes the plot as CSV text through plot.writeToStreamCSV. Buffered output is flushed when the
   * stream closes in the finally block.
   */
  private void plotSaveCSV(String fileName)
    {
    BufferedWriter stream=null;
    try 
      {
      stream = new BufferedWriter(new FileWriter(fileName));
      plot.writeToStreamCSV(stream);    
      monitorInterface.msg(monitorInterface.getTime()+"\n   Plot saved as CSV: "+fileName+"\n");       
      } 
    catch(FileNotFoundException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      } 
    catch(IOException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      }
    finally
      {
      if(stream!=null)
        {
        try
          {
          stream.close();
          }
        catch(Exception e)
          {
          System.out.println(e.toString());
          }
        }
      }    
    }  
    
  /**
   * Writes the trace data as CSV through monitorInterface.writeTraceToStreamCSV, and logs the file
   * name on success.
   */
  private void traceSaveCSV(String fileName)
    {
    BufferedWriter stream=null;
    try 
      {
      stream = new BufferedWriter(new FileWriter(fileName));
      monitorInterface.writeTraceToStreamCSV(stream);
      monitorInterface.msg(monitorInterface.getTime()+"\n   Trace saved as CSV: "+fileName+"\n");      
      } 
    catch(FileNotFoundException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      } 
    catch(IOException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      }
    finally
      {
      if(stream!=null)
        {
        try
          {
          stream.close();
          }
        catch(Exception e)
          {
          System.out.println(e.toString());
          }
        }
      }    
    }  
  
  /**
   * Writes the real-part impedance map as CSV through monitorInterface, and logs the file name on
   * success.
   */
  private void mapReSaveCSV(String fileName)
    {
    BufferedWriter stream=null;
    try 
      {
      stream = new BufferedWriter(new FileWriter(fileName));
      monitorInterface.writeMapReToStreamCSV(stream);
      monitorInterface.msg(monitorInterface.getTime()+"\n   Map Re saved as CSV: "+fileName+"\n");     
      } 
    catch(FileNotFoundException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      } 
    catch(IOException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      }
    finally
      {
      if(stream!=null)
        {
        try
          {
          stream.close();
          }
        catch(Exception e)
          {
          System.out.println(e.toString());
          }
        }
      }    
    }       
  
  /**
   * Writes the imaginary-part impedance map as CSV through monitorInterface, and logs the file
   * name on success.
   */
  private void mapImSaveCSV(String fileName)
    {
    BufferedWriter stream=null;
    try 
      {
      stream = new BufferedWriter(new FileWriter(fileName));
      monitorInterface.writeMapImToStreamCSV(stream);
      monitorInterface.msg(monitorInterface.getTime()+"\n   Map Im saved as CSV: "+fileName+"\n");   
      } 
    catch(FileNotFoundException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      } 
    catch(IOException exc) 
      {
      JOptionPane.showMessageDialog(frame,"File: "+fileName+" write error.","Error!",JOptionPane.ERROR_MESSAGE);
      }
    finally
      {
      if(stream!=null)
        {
        try
          {
          stream.close();
          }
        catch(Exception e)
          {
          System.out.println(e.toString());
          }
        }
      }    
    }          
    
  /**
   * Runs monitor on a SwingWorker background thread so its blocking connection work stays off the
   * event thread. monitor has no exit, so the worker never completes normally and its thread stays
   * occupied for the life of the program.
   */
  private void startWorker() 
    { 
    new SwingWorker<Integer, Integer>() 
      {
      public Integer doInBackground() 
        {
        monitor();
        return 0;
        }
      }.execute();
    }
  
  /**
   * Order matters: components must exist before the worker starts polling. pack() then replaces
   * the 1500 by 850 size with the layout's preferred size before the frame is shown.
   */
  public Matchbox() 
    {
    setTitle("Matchbox");
    setSize(1500, 850); 
    // Closing the window ends the whole program, including the endless monitor loop on its worker
    // thread.
    addWindowListener(new WindowAdapter()
    {
    public void windowClosing(WindowEvent e) 
      {
      System.exit(0);
      }
    });
    createComponents();
    startWorker();
    pack();
    setVisible(true);
    }
  
  /**
   * Switches to the Nimbus look and feel when it is installed, otherwise keeps the default. The
   * frame is then built on the event dispatch thread, as Swing requires.
   */
  public static void main(String[] args) 
    {
	try {
      for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
          if ("Nimbus".equals(info.getName())) {
              UIManager.setLookAndFeel(info.getClassName());
              break;
          }
      }
    } catch (Exception e) {
      // Nimbus not available: keep the default look and feel.
    }
	  
    SwingUtilities.invokeLater(new Runnable() 
      {
      public void run() 
        {
        new Matchbox();
        }
      } );
    }  
  }
