/*
 * Builds and shows the main window of a file-transfer client with a local file table and a remote
 * directory view side by side, above a panel holding mode radio buttons, a main window and connect
 * and disconnect buttons. The constructor calls initialize, which registers the Bouncy Castle
 * provider, configures an FtpAppletController with fixed options, loads preferences and text
 * resources, applies a look and feel, builds the layout and opens a starting local directory. The
 * controller is handed to almost every child component and holds their shared state. Every literal
 * text comes from the static strings array and five look-and-feel and icon constants, all filled
 * by the static block before any instance exists. Resize events write the window size and state
 * back to preferences, and initialize reads them on the next start.
 */
package com.elrorio.ftpapplet;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.ftpapplet.preferences.AppPreferences;
import com.elrorio.ftpapplet.preferences.PreferenceKey;
import com.elrorio.ftpapplet.table.MainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URL;
import java.security.Security;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Acts as its own listener: action and item events are forwarded to the source's refresh(), and
 * resize events store the window geometry.
 */
public class AppFrame
    extends JFrame implements ActionListener, ItemListener, ComponentListener {

  /**
   * Names checked by lookAndFeelFor; a preference equal to any of the four selects the Alloy look
   * and feel with that name as its theme.
   */
  private static final String defaultLookAndFeel;

  private static final String secondLookAndFeel;

  private static final String firstLookAndFeel;

  private static final String iconPath;

  private static final String thirdLookAndFeel;

  /**
   * Created first in initialize; every panel, button and status bar built later receives this same
   * instance.
   */
  private FtpAppletController controller;

  private FileTablePanel fileTable;

  private DirectoryView directoryView;

  /**
   * Set by configureController, rewritten by resolveInitialPath (possibly to null), then stored
   * under strings[13] in settingsTable and, when non-null, passed to the controller as the start
   * directory.
   */
  private String startPath;

  private String initialMode;

  protected boolean ready = false;

  private int buttonHeight;

  private Color labelColor;

  private Color backgroundColor;

  private Color windowBackground;

  /**
   * Default resource suffix; applyResourcePath replaces it with the LANGUAGE preference, and
   * loadResources places it between strings[0] and strings[1] to name the text resource.
   */
  private String resourceSuffix = strings[3];

  private ConnectButton leftButton;

  private DisconnectButton rightButton;

  private LabelComponent localLabel;

  private LabelComponent remoteLabel;

  private JLabel localTitle;

  private JLabel remoteTitle;

  private MainWindow mainWindow;

  private JPanel buttonPanel;

  private TextResources resources;

  private boolean leftVisible = true;

  private boolean rightVisible = true;

  /**
   * Holds only the strings[13] entry, which is wrapped into the SessionSettings given to the
   * controller.
   */
  private Hashtable settingsTable = new Hashtable();

  /**
   * Used only when the stored width or height preference is missing.
   */
  private static int DEFAULT_WIDTH = 900;

  private static int DEFAULT_HEIGHT = 600;

  private StatusBar leftStatus;

  private StatusBar rightStatus;

  private MainMenuBar menuBar;

  /**
   * Static and therefore shared by all frames; the static block sets it and applyResourcePath may
   * replace it according to the language suffix.
   */
  protected static String localPath;

  private JPanel radioPanel;

  private ControllerRadioButton controllerButton;

  private ThemedRadioButton themedButton;

  private ButtonGroup buttonGroup;

  /**
   * The title comes from strings[4]; initialize builds, fills and shows the whole window before
   * the constructor returns.
   */
  public AppFrame() {
    super(strings[4]);
    initialize();
  }

  /**
   * Counterpart of enableControls: shows the busy state, turns off open, rename, new-folder and
   * delete in the file-table menu and open and delete in the directory-view menu, and swaps the
   * transfer label to the text for strings[5].
   */
  public void disableControls() {
    leftStatus.showBusy();

    ContextMenu contextmenu = fileTable.getPopupMenu();
    contextmenu.setOpenEnabled(false);
    contextmenu.setRenameEnabled(false);
    contextmenu.setNewFolderEnabled(false);
    contextmenu.setDeleteEnabled(false);

    contextmenu = directoryView.getPopupMenu();
    contextmenu.setOpenEnabled(false);
    contextmenu.setDeleteEnabled(false);
    contextmenu.setTransferText(resources.get(strings[5]));
  }

  /**
   * Undoes disableControls with the same items in the same order and restores the transfer label
   * from strings[14].
   */
  public void enableControls() {
    leftStatus.showIdle();

    ContextMenu contextmenu = fileTable.getPopupMenu();
    contextmenu.setOpenEnabled(true);
    contextmenu.setRenameEnabled(true);
    contextmenu.setNewFolderEnabled(true);
    contextmenu.setDeleteEnabled(true);

    contextmenu = directoryView.getPopupMenu();
    contextmenu.setOpenEnabled(true);
    contextmenu.setDeleteEnabled(true);
    contextmenu.setTransferText(resources.get(strings[14]));
  }

  // Bouncy castle instantiation
  public void initialize() {
    // Registered before any controller work so that later cryptographic lookups can find the
    // provider; Security.addProvider leaves the list unchanged if a provider of the same name is
    // already installed.
    Security.addProvider(new BouncyCastleProvider());

    // Closing the window ends the JVM, which runs the shutdown hook added below.
    setDefaultCloseOperation(EXIT_ON_CLOSE);

    controller = new FtpAppletController();
    controller.setParentContainer(this);
    addComponentListener(this);

    // Must precede applyLookAndFeel and the layout code: it loads the preferences, text resources
    // and windowBackground they read.
    configureController();
    applyLookAndFeel();

    String width = AppPreferences.get(PreferenceKey.WIDTH);
    String height = AppPreferences.get(PreferenceKey.HEIGHT);
    String state = AppPreferences.get(PreferenceKey.EXTENDED_STATE);

    // The stored size is used only when both values exist, for example "1024" and "768" give a
    // 1024 by 768 window; a non-numeric value throws NumberFormatException out of the constructor.
    if ((width != null) && (height != null)) {
      setSize(new Dimension(new Integer(width).intValue(),
                            new Integer(height).intValue()));
    }
    else {
      setSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
    }

    if (state != null) {
      int exState = new Integer(state).intValue();

      // Only a fully maximized state is restored; any other stored state, such as iconified, is
      // ignored.
      if (exState == MAXIMIZED_BOTH) {
        setExtendedState(exState);
      }
    }

    // MainMenuBar needs resources, which loadResources set during configureController.
    menuBar = new MainMenuBar(controller, resources);
    setJMenuBar(menuBar);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(createContent(), BorderLayout.CENTER);
    getContentPane().add(new ToolbarHost(controller), BorderLayout.NORTH);

    // Set startPath to new value. Run it after above code was executed.
    resolveInitialPath();
    // Runs after resolveInitialPath so the settings carry the resolved path rather than the
    // configured marker.
    settingsTable.put(strings[13], startPath);

    SessionSettings settings = new SessionSettings(settingsTable);

    controller.applySettings(settings);

    // The last directory in the goto history wins; without one, the controller's default directory
    // opens, and failures of either are only printed so startup continues.
    File dir = menuBar.getGotoItem().getHistory().getLastDirectory();

    if (dir != null) {
      try {
        controller.openLocalDirectory(dir, false);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      try {
        controller.openDefaultDirectory(false);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (startPath != null) {
      controller.setStartDirectory(new File(startPath));
    }

    controller.refreshViews();
    // The icon is applied only when the resource is found, so a missing icon leaves the platform
    // default.
    if (AppFrame.class.getResource(iconPath) != null) setIconImage(new ImageIcon(AppFrame.class.getResource(iconPath)).getImage());
    FtpAppletController.registerFrame(this);
    // CleanupThread receives this frame and runs when the JVM shuts down, including after
    // EXIT_ON_CLOSE.
    Runtime.getRuntime().addShutdownHook(new CleanupThread(this));
    // Shown last, after content, settings and the initial directory are in place.
    setVisible(true);
  }

  /**
   * Applies fixed controller options, then loads preferences before loadResources, because
   * applyResourcePath reads the LANGUAGE preference; all three buffer sizes are 131072 bytes,
   * which is 128 KiB.
   */
  private void configureController() {
    controller.setShowToolbar(true);

    controller.setShowStatusText(true);

    controller.setAllowUpload(true);

    controller.setAllowDownload(true);

    controller.setAllowDelete(true);

    controller.setRetryCount(3);

    controller.setAllowRename(true);

    controller.setAllowCreateDirectory(true);

    controller.setShowHiddenFiles(false);

    controller.setAllowChangeDirectory(true);

    controller.setShowLocalFiles(true);

    controller.setShowRemoteFiles(true);

    controller.setShowFileSize(true);

    controller.setShowFileDate(true);

    controller.setShowFileType(true);

    controller.setShowPermissions(true);

    controller.setConfirmOverwrite(true);

    controller.setConfirmDelete(true);

    controller.setDefaultTransferType(strings[25]);
    controller.setSortFolders(true);
    controller.setUploadBufferSize(131072);
    controller.setDownloadBufferSize(131072);
    controller.setBufferSize(131072);
    controller.setPassiveMode(true);

    windowBackground = ColorUtil.parseColor(strings[23]);
    controller.setBackgroundColor(windowBackground);
    controller.setResizableColumns(true);
    controller.setAutoRefresh(true);
    AppPreferences.load();
    loadResources();
    // This raw value is a marker; resolveInitialPath later replaces it with the system property
    // named by the same string.
    startPath = strings[24];
  }

  /**
   * Alloy is configured through a license property and a theme property before being installed;
   * other looks are installed by class name; any failure is printed and the current look and feel
   * stays.
   */
  private void applyLookAndFeel() {
    try {
      String lf = AppPreferences.get(PreferenceKey.LOOK_AND_FEEL);
      NamedFlag named = lookAndFeelFor(lf);

      if (named.isEnabled()) {
        AlloyLookAndFeel.setProperty(strings[22],
                                     FtpAppletController.ALLOY_LICENSE_CODE);
        AlloyLookAndFeel.setProperty(strings[21],
                                     named.getName());
        UIManager.setLookAndFeel(new AlloyLookAndFeel());
      }
      else {
        UIManager.setLookAndFeel(named.getName());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the name to use plus a flag telling whether it is an Alloy theme: null or unknown
   * values give the default Alloy theme, the four known names pass through as Alloy themes, and an
   * installed look's display name maps to its class name with the flag false.
   */
  private NamedFlag lookAndFeelFor(String lf) {
    if (lf == null) {
      return new NamedFlag(defaultLookAndFeel, true);
    }

    if (lf.equals(firstLookAndFeel)
        || lf.equals(secondLookAndFeel)
        || lf.equals(thirdLookAndFeel)
        || lf.equals(defaultLookAndFeel)) {
      return new NamedFlag(lf, true);
    }

    UIManager.LookAndFeelInfo[] lfs;

    lfs = UIManager.getInstalledLookAndFeels();

    for (int i = 0; i < lfs.length; i++) {
      if (lf.equals(lfs[i].getName())) {
        return new NamedFlag(lfs[i].getClassName(), false);
      }
    }

    return new NamedFlag(defaultLookAndFeel, true);
  }

  /**
   * Builds a vertical split whose top is a horizontal local/remote split and whose bottom holds
   * the mode radio buttons, the main window and the button row; initialize puts the result in the
   * content pane's centre.
   */
  private JPanel createContent() {
    JPanel main = new JPanel();
    boolean showRemote = true;
    String showRemoteStr;

    main.setBackground(windowBackground);
    // Being non-zero, this selects the LabelComponent constructors that take an explicit height.
    buttonHeight = 19;
    fileTable = new FileTablePanel(controller, resources);

    if (buttonHeight != 0) {
      localLabel = new LabelComponent(controller, this, buttonHeight, false);
    }
    else {
      localLabel = new LabelComponent(controller, this, false);
    }

    directoryView = new DirectoryView(controller, resources);

    if (buttonHeight != 0) {
      remoteLabel = new LabelComponent(controller, this, buttonHeight, true);
    }
    else {
      remoteLabel = new LabelComponent(controller, this, true);
    }

    leftStatus = new StatusBar(true, controller);
    controller.setLocalStatusBar(leftStatus);
    rightStatus = new StatusBar(false, controller);
    controller.setRemoteStatusBar(rightStatus);
    // The connect button starts enabled and the disconnect button disabled; their visibility
    // follows leftVisible and rightVisible.
    leftButton = new ConnectButton(this, controller, resources.get(strings[7]));
    leftButton.setVisible(leftVisible);
    rightButton = new DisconnectButton(this, controller, resources.get(strings[6]));
    rightButton.setEnabled(false);
    rightButton.setVisible(rightVisible);
    buttonPanel = new JPanel();
    buttonPanel.setBackground(controller.getBackgroundColor());
    buttonPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

    // Both buttons share row 0 with weight 0.5 each, so extra width is split evenly and they
    // stretch horizontally.
    GridBagLayout grid = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.HORIZONTAL;
    buttonPanel.setLayout(grid);

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = .5;
    buttonPanel.add(leftButton, gbc);
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.weightx = .5;
    buttonPanel.add(rightButton, gbc);

    // A missing parameter keeps the remote panel visible; Boolean.valueOf is true only for "true"
    // ignoring case, so "TRUE" shows it and "yes" hides it.
    showRemoteStr = controller.getParameter(strings[16]);

    if (showRemoteStr != null) {
      showRemoteStr = controller.getParameter(strings[16]);
      showRemote = Boolean.valueOf(showRemoteStr).booleanValue();
    }

    JPanel localPanel = new JPanel(new BorderLayout());
    localPanel.setBackground(controller.getBackgroundColor());
    localPanel.add(createLocalPanel(), BorderLayout.NORTH);
    localPanel.add(fileTable, BorderLayout.CENTER);

    if (controller.isStatusBarVisible()) {
      localPanel.add(leftStatus, BorderLayout.SOUTH);
    }

    // Allows the divider to shrink the panel to 200 pixels wide and half its preferred height, for
    // example 200 when the preferred height is 400.
    localPanel.setMinimumSize(new Dimension(200, localPanel.getPreferredSize().height / 2));

    JPanel remotePanel = new JPanel(new BorderLayout());
    remotePanel.setBackground(controller.getBackgroundColor());
    remotePanel.add(createRemotePanel(), BorderLayout.NORTH);
    remotePanel.add(directoryView, BorderLayout.CENTER);

    if (controller.isStatusBarVisible()) {
      remotePanel.add(rightStatus, BorderLayout.SOUTH);
    }

    remotePanel.setMinimumSize(new Dimension(200, remotePanel.getPreferredSize().height / 2));
    remotePanel.setVisible(showRemote);

    JSplitPane filesSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, localPanel, remotePanel);
    filesSplitPane.setBackground(controller.getBackgroundColor());
    // Extra width is shared equally between the local and remote sides when the window grows.
    filesSplitPane.setResizeWeight(0.5);

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBackground(controller.getBackgroundColor());
    radioPanel = new JPanel();
    radioPanel.setBackground(controller.getBackgroundColor());
    radioPanel.setLayout(new FlowLayout());
    buttonGroup = new ButtonGroup();
    controllerButton = new ControllerRadioButton(this, controller, buttonGroup);
    themedButton = new ThemedRadioButton(this, controller, buttonGroup);
    buttonGroup.add(controllerButton);
    buttonGroup.add(themedButton);
    radioPanel.add(themedButton);
    radioPanel.add(controllerButton);

    // Only a mode equal to strings[18], ignoring case, selects the themed button; any other value
    // or null selects the controller button.
    if (initialMode != null) {
      if (initialMode.equalsIgnoreCase(strings[18])) {
        buttonGroup.setSelected(themedButton.getModel(), true);
      }
      else {
        buttonGroup.setSelected(controllerButton.getModel(), true);
      }
    }
    else {
      buttonGroup.setSelected(controllerButton.getModel(), true);
    }

    // The controller keeps references to the radio panel and main window so that other code
    // reaches them through it.
    controller.setModePanel(radioPanel);
    mainWindow = new MainWindow(controller);
    controller.setMainWindow(mainWindow);

    mainPanel.add(radioPanel, BorderLayout.NORTH);
    mainPanel.add(mainWindow, BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, filesSplitPane, mainPanel);
    // The listener receives every property change of the outer split, including divider moves.
    split.addPropertyChangeListener(new PanelResizeListener(this));
    split.setBackground(controller.getBackgroundColor());
    split.setResizeWeight(0.5);
    main.setLayout(new BorderLayout());
    main.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    main.add(split, BorderLayout.CENTER);

    return main;
  }

  /**
   * fileTable is added here to localRow, but createContent adds it to localPanel right after this
   * call; a Swing component has one parent, so the table ends up in localPanel's centre.
   */
  private JPanel createLocalPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBackground(controller.getBackgroundColor());

    FormPanel formpanel = new FormPanel(localLabel, backgroundColor, controller);
    JPanel localRow = new JPanel();
    localRow.setBackground(controller.getBackgroundColor());
    localRow.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    localRow.setLayout(new BorderLayout());
    localTitle = new JLabel(resources.get(strings[8]));
    localTitle.setForeground(labelColor);
    localRow.add(localTitle, BorderLayout.WEST);
    localRow.add(formpanel, BorderLayout.CENTER);
    localRow.add(fileTable, BorderLayout.SOUTH);
    panel.add(localRow, BorderLayout.CENTER);

    return panel;
  }

  /**
   * As with the local side, directoryView is moved out of remoteRow when createContent next adds
   * it to remotePanel.
   */
  private JPanel createRemotePanel() {
    JPanel panel = new JPanel(new BorderLayout());

    panel.setBackground(controller.getBackgroundColor());

    FormPanel formPanel = new FormPanel(remoteLabel, backgroundColor, controller);
    JPanel remoteRow = new JPanel();
    remoteRow.setBackground(controller.getBackgroundColor());
    remoteRow.setLayout(new BorderLayout());
    remoteTitle = new JLabel(resources.get(strings[9]));
    remoteTitle.setForeground(labelColor);
    remoteRow.add(remoteTitle, BorderLayout.WEST);
    remoteRow.add(formPanel, BorderLayout.CENTER);
    remoteRow.add(directoryView, BorderLayout.SOUTH);
    panel.add(remoteRow, BorderLayout.CENTER);

    return panel;
  }

  /**
   * Every registered source must implement Refreshable, otherwise the cast throws
   * ClassCastException.
   */
  public void actionPerformed(ActionEvent evt) {
    ((Refreshable) evt.getSource()).refresh();
  }

  public void itemStateChanged(ItemEvent evt) {
    ((Refreshable) evt.getSource()).refresh();
  }

  /**
   * Re-reads every label through controller.getText with the same keys used at build time, and
   * refreshes menus, column headers and status bars, so that a changed text resource appears
   * without rebuilding the window.
   */
  protected void refreshTexts() {
    localTitle.setText(controller.getText(strings[8]));
    remoteTitle.setText(controller.getText(strings[9]));
    menuBar.refreshLabels();
    directoryView.refreshColumns();
    fileTable.refreshColumns();
    leftButton.setText(controller.getText(strings[7]));
    rightButton.setText(controller.getText(strings[6]));

    leftStatus.refreshTexts();

    rightStatus.refreshTexts();
  }

  /**
   * Replaces the configured start path depending on the operating system and
   * the system properties.
   */
  private void resolveInitialPath() {
    // A null path stays null; the marker strings[35] becomes a folder under the user's home on an
    // OS starting with strings[30], a path built from two system properties on one starting with
    // strings[32], and null elsewhere; the marker strings[24] becomes the system property of that
    // name; then trailing characters are normalized.
    if (startPath == null) {
      return;
    }

    // Lower-cased so the prefix tests do not depend on the case of the reported OS name.
    String osName = System.getProperty("os.name").toLowerCase();

    if ((startPath != null) && osName.startsWith(strings[30]) &&
        startPath.equals(strings[35])) {
      try {
        startPath = System.getProperty("user.home")
                    + File.separator
                    + strings[33];

        // If the built folder does not exist, or building it throws, the path falls back to the
        // strings[24] system property.
        if (!new File(startPath).exists()) {
          startPath = System.getProperty(strings[24]);
        }
      }
      catch (Exception e) {
        startPath = System.getProperty(strings[24]);
      }
    }
    else
    if ((startPath != null) && osName.startsWith(strings[32])
        && startPath.equals(strings[35])) {

      try {
        startPath = System.getProperty(strings[24])
                    + System.getProperty(strings[31])
                    + strings[33];

        if (!new File(startPath).exists()) {
          startPath = System.getProperty(strings[24]);
        }
      }
      catch (Exception e) {
        startPath = System.getProperty(strings[24]);
      }
    }
    else
    if (startPath.equals(strings[35])) {
      startPath = null;
    }
    else
    if (startPath.equals(strings[24])) {
      startPath = System.getProperty(strings[24]);
    }

    normalizeStartPath(osName);
  }

  /**
   * Strips a trailing separator from the start path.
   */
  private void normalizeStartPath(String osName) {
    // The flag needs a non-null path longer than one character; when it is false, only a
    // two-character path on an OS starting with strings[30] is processed further.
    boolean endsWithSeparator = startPath != null && startPath.length() > 1
        && (startPath.endsWith("") || startPath.endsWith(""));

    if (!endsWithSeparator) {
      if (osName == null
          || !osName.startsWith(strings[30])
          || startPath == null
          || startPath.length() != 2
          || !startPath.endsWith("")) {
        return;
      }
    }

    if (osName == null) {
      startPath = startPath.substring(0, startPath.length() - 1);
      return;
    }

    // On that OS the trim goes through removeTrailingChar, which keeps drive-root forms intact.
    if (osName.startsWith(strings[30])) {
      removeTrailingChar();
      return;
    }

    startPath = startPath.substring(0, startPath.length() - 1);
  }

  /**
   * A path of three characters or fewer is kept, and so is one whose second-to-last character is a
   * colon; otherwise one character is dropped, so "C:\tmp\" (seven characters, second-to-last 'p')
   * becomes "C:\tmp".
   */
  private void removeTrailingChar() {
    if (startPath.length() == 2 && startPath.endsWith("")) {
      startPath = startPath + "";
      return;
    }

    if (startPath.length() <= 3) {
      return;
    }

    // keep the separator that directly follows a drive letter
    if (startPath.charAt(startPath.length() - 2) == ':') {
      return;
    }

    startPath = startPath.substring(0, startPath.length() - 1);
  }

  /**
   * The arguments are ignored; the constructor builds and shows the frame.
   */
  public static void main(String[] args) {
    new AppFrame();
  }

  /**
   * Loads the text resource named strings[0] plus the suffix plus strings[1]; if anything throws,
   * strings[2] is loaded with the last constructor flag true, and if that also fails the error is
   * only printed and resources keeps whatever was last assigned.
   */
  private void loadResources() {
    try {
      applyResourcePath();
      URL url = AppFrame.class.getResource(strings[0]
                                           + resourceSuffix + strings[1]);
      resources = new TextResources(url, controller, false);
      resources.loadFromUrl(url);
      controller.setTextResources(resources);
    }
    catch (Exception e) {
      try {
        URL url = AppFrame.class.getResource(strings[2]);
        resources = new TextResources(url, controller, true);
        controller.setTextResources(resources);
      }
      catch (Exception ee) {
        ee.printStackTrace();
      }
    }
  }

  /**
   * Takes the resource suffix from the stored preferences and picks the
   * matching local path.
   */
  private void applyResourcePath() {
    // A missing or empty preference keeps the default suffix; a suffix ending in strings[27] sets
    // localPath to strings[26], one ending in strings[28] sets it to strings[29], and any other
    // suffix leaves localPath unchanged.
    String value = AppPreferences.get(PreferenceKey.LANGUAGE);

    if (value == null) {
      return;
    }

    if (value.length() > 0) {
      resourceSuffix = value;

      if (value.endsWith(strings[27])) {
        localPath = strings[26];
      }
      else if (value.endsWith(strings[28])) {
        localPath = strings[29];
      }
    }
  }

  public void componentHidden(ComponentEvent componentEvent) {
  }

  public void componentMoved(ComponentEvent componentEvent) {
  }

  /**
   * Fires on every resize, so preferences always hold the latest width, height and extended state
   * for initialize to restore.
   */
  public void componentResized(ComponentEvent componentEvent) {
    AppPreferences.save(
        new PreferenceKey(getWidth(), getHeight(), getExtendedState()));
  }

  public void componentShown(ComponentEvent componentEvent) {
  }

  /**
   * Index 0 is the panel from createContent, because initialize adds it to the content pane before
   * the toolbar.
   */
  static javax.swing.JComponent contentPanelOf(AppFrame appframe) {
    return (javax.swing.JComponent) appframe.getContentPane().getComponent(0);
  }

  static MainWindow getMainWindow(AppFrame appframe) {
    return appframe.mainWindow;
  }

  /**
   * Thirty-six entries filled once by the static block; instance code reads them only by index.
   */
  private static final String[] strings;

  static {
    strings = new String[36];

    secondLookAndFeel = decodeString(toChars(""));
    firstLookAndFeel = decodeString(toChars(""));
    iconPath = decodeString(toChars(""));
    thirdLookAndFeel = decodeString(toChars(""));
    defaultLookAndFeel = decodeString(toChars(""));
    strings[0] = decodeString(toChars(""));
    strings[1] = decodeString(toChars(""));
    strings[2] = decodeString(toChars(""));
    strings[3] = decodeString(toChars(""));
    strings[4] = decodeString(toChars(""));
    strings[5] = decodeString(toChars(""));
    strings[6] = decodeString(toChars(""));
    strings[7] = decodeString(toChars(""));
    strings[8] = decodeString(toChars(""));
    strings[9] = decodeString(toChars(""));
    strings[10] = decodeString(toChars(""));
    strings[11] = decodeString(toChars(""));
    strings[12] = decodeString(toChars(""));
    strings[13] = decodeString(toChars(""));
    strings[14] = decodeString(toChars(""));
    strings[15] = decodeString(toChars(""));
    strings[16] = decodeString(toChars(""));
    strings[17] = decodeString(toChars(""));
    strings[18] = decodeString(toChars(""));
    strings[19] = decodeString(toChars(""));
    strings[20] = decodeString(toChars(""));
    strings[21] = decodeString(toChars(""));
    strings[22] = decodeString(toChars(""));
    strings[23] = decodeString(toChars(""));
    strings[24] = decodeString(toChars(""));
    strings[25] = decodeString(toChars(""));
    strings[26] = decodeString(toChars(""));
    strings[27] = decodeString(toChars(""));
    strings[28] = decodeString(toChars(""));
    strings[29] = decodeString(toChars(""));
    strings[30] = decodeString(toChars(""));
    strings[31] = decodeString(toChars(""));
    strings[32] = decodeString(toChars(""));
    strings[33] = decodeString(toChars(""));
    strings[34] = decodeString(toChars(""));
    strings[35] = decodeString(toChars(""));
    localPath = decodeString(toChars(""));
  }

  /**
   * XORs each character in place with a key chosen by its position modulo 5, cycling through 77,
   * 68, 6, 94 and 48 (position 7 gives 7 % 5 = 2, key 6), so the passed array is altered; the
   * result is interned, so equal results share one instance.
   */
  private static String decodeString(char[] source) {

    int c = source.length;
    char a[] = source;

    for (int i = 0; i < c; i++) {
      switch (i % 5) {
        case 0:
          a[i] ^= 77;
          break;

        case 1:
          a[i] ^= 68;
          break;

        case 2:
          a[i] ^= 6;
          break;

        case 3:
          a[i] ^= 94;
          break;

        default:
          a[i] ^= 48;
          break;
      }
    }

    return new String(a).intern();
  }


  /**
   * A one-character array gets an extra XOR with 0x30 before decodeString applies its position
   * key; longer arrays pass through unchanged.
   */
  private static final char[] toChars(String stringvalue) {
    char chararray[] = stringvalue.toCharArray();
    if (chararray.length == 1) {
      chararray[0] ^= 0x30;
    }
    return chararray;
  }
}
