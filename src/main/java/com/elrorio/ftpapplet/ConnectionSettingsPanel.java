/*
 * Builds and drives a Swing form for one connection's settings, with a connection tab, an optional
 * general tab and an optional SSH tab, each padded by a spacer to the panel height. Every control
 * is built by buildUi from the controller's site settings and feature flags. Tree selection
 * reaches onTreeSelectionChanged, which calls loadNodeIntoForm to copy a ConnectionSettings node
 * into the controls. storeSettings copies the controls back into selectedNode, which is the state
 * shared by loading, storing and the security and proxy helpers. Protocol combo changes run
 * updateProtocolControls, which shows or hides whole control groups per protocol. Static accessors
 * near the end let listener classes in the package reach private fields and helpers, and nearly
 * every method takes its normal path only while FtpAppletController.bypass is false.
 */
package com.elrorio.ftpapplet;

import com.elrorio.common.swing.widgets.LongSpinner;
import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.ftpapplet.transfer.AppState;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class ConnectionSettingsPanel extends JPanel implements ItemListener {
    /**
     * Spinners show seconds while the controller and the nodes hold milliseconds. A keep-alive of
     * 30000 ms shows as 30, and storeSettings writes 30 back as 30000.
     */
    private static final long MILLIS_PER_SECOND = 1000L;
    /**
     * Site settings taken from the controller once, in the constructor. They give the initial text
     * of most connection fields and the security proxy values that updateSecurityFields copies in.
     */
    private SessionSettings site;
    private FtpAppletController config;
    /**
     * Maps each protocol label to its protocol identifier and is filled by buildProtocolCombo.
     * Because it is a Hashtable keyed by label, two entries with an equal label keep only the last
     * identifier.
     */
    private Hashtable protocolByLabel;
    /**
     * Protocol identifiers kept in the same order as the protocol combo's items. selectedProtocol
     * and selectProtocol rely on combo index i matching element i here, so any item removed from
     * the combo must also be removed from this vector at the same position.
     */
    private Vector protocolIds = new Vector();
    private JCheckBox anonymousCheckBox;
    private JCheckBox passiveModeCheckBox;
    private JLabel hostLabel;
    private JLabel securityLabel;
    private JComboBox securityCombo;
    private JLabel userLabel;
    private JLabel keyPassphraseLabel;
    private JLabel keyFileLabel;
    private JTextField keyFileField;
    private JTextField userField;
    private JPasswordField keyPassphraseField;
    private JComboBox protocolCombo;
    private JLabel protocolLabel;
    private JLabel remotePathLabel;
    private JLabel loginPasswordLabel;
    private JLabel transferModeLabel;
    private JLabel loginUserLabel;
    private JPasswordField loginPasswordField;
    private JTextField remotePathField;
    private JTextField maxEntriesField;
    private JTextField hostField;
    private JTextField portField;
    private JTextField loginUserField;
    private JComboBox transferModeCombo;
    private JLabel keepAliveLabel;
    private LongSpinner keepAliveSpinner;
    private JLabel idleTimeoutLabel;
    private JLabel retryDelayLabel;
    private LongSpinner retryDelaySpinner;
    private JLabel retryLabel;
    private JCheckBox retryCheckBox;
    private JLabel localDirLabel;
    private JTextField localDirField;
    private JPanel localPanel;
    private JLabel offsetLabel;
    private LongSpinner offsetSpinner;
    private JCheckBox useLocalDirCheckBox;
    private com.elrorio.ftpapplet.sites.SiteRepository siteRepository;
    /**
     * Passed to the constructor. When false, buildProtocolCombo hides the protocol combo and its
     * label, so the protocol stays whatever selectProtocol last chose.
     */
    private boolean protocolSelectable;
    /**
     * Created in createListeners during buildUi and handed out through getTreeSelectionListener.
     * It stays null if buildUi did not reach that step.
     */
    protected TreeSelectionListener treeSelectionListener;
    protected com.elrorio.ftpapplet.sites.NodeSelectionListener nodeSelectionHandler;
    /**
     * The node being edited. buildUi starts it as a fresh ConnectionSettings, loadNodeIntoForm and
     * setSelectedNode replace it, and storeSettings writes into it, creating one if it is null.
     * updateSecurityFields and loadSecuritySettings flip its proxy flag.
     */
    protected com.elrorio.ftpapplet.settings.ConnectionSettings selectedNode = null;
    /**
     * Set when the tree root is selected and the form is disabled. The next non-root load sees it,
     * re-enables the form and clears it, so the enable step runs only once per root visit.
     */
    private boolean skipNextSelection = false;
    private JLabel proxyUserLabel;
    private JTextField proxyUserField;
    private JButton proxyActionButton;
    private JPasswordField proxyPasswordField;
    private JLabel proxyPasswordLabel;
    private JCheckBox proxyAuthCheckBox;
    private JCheckBox useProxyCheckBox;
    private JCheckBox proxyDnsCheckBox;
    private JComboBox transferTypeCombo;
    private JLabel transferTypeLabel;
    private JCheckBox passiveFallbackCheckBox;
    private JCheckBox secureDataCheckBox;
    private JLabel startPathLabel;
    private JTextField startPathField;
    private JButton startPathButton;
    private JLabel dirListLabel;
    private JTextField dirListField;
    private JCheckBox socksProxyCheckBox;
    private JTextField socksProxyField;
    private JButton socksProxyButton;
    private JCheckBox sshKeyCheckBox;
    private JCheckBox useCertificateCheckBox;
    private JCheckBox sshAgentCheckBox;
    private JFileChooser sshKeyFileChooser;
    private JTextField sshKeyFileField;
    private JButton sshKeyFileButton;
    private JLabel sshCertLabel;
    private JPasswordField sshKeyPassphraseField;
    private JLabel sshKeyPassphraseLabel;
    private JFileChooser sshCertChooser;
    private JLabel sshKeyFileLabel;
    private JTextField sshCertField;
    private JButton sshCertButton;
    private JLabel sshKeyLabel;
    private JTextField sshKeyField;
    private JLabel certificatePathLabel;
    private JFileChooser certificateChooser;
    private JTextField certificatePathField;
    private JLabel certificatePasswordLabel;
    private JPasswordField certificatePasswordField;
    private JButton certificateBrowseButton;
    private JPanel optionsPanel;
    private JCheckBox noPasswordCheckBox;
    private JPanel proxyAuthPanel;
    private JPanel transferTypePanel;
    private JPanel advancedPanel;
    private JPanel sshKeyPanel;
    private JPanel certificatePanel;
    private JPanel mainPanel;
    private JPanel hostPanel;
    private JPanel extrasPanel;
    private JCheckBox extrasCheckBox;
    /**
     * Reused for every row of mainPanel. Each add first sets gridx, gridy and weightx, because
     * values left from the previous add would otherwise carry over.
     */
    private GridBagConstraints layoutConstraints = null;
    private com.elrorio.ftpapplet.sites.SiteTreeCallback callbackHandler = null;
    private JTabbedPane tabbedPane = null;
    /**
     * panelHeight comes from the constructor and panelWidth from buildUi. Both size the tab
     * panels, and each spacer height is panelHeight minus what the tab's visible content needs.
     */
    private int panelHeight = 0;
    private int panelWidth = 0;
    private JPanel connectionTabPanel = null;
    private JPanel generalTabPanel = null;
    private JPanel sshTabPanel = null;
    /**
     * Fixed size of the JLabel put in each tab header through setTabComponentAt.
     */
    private static int labelWidth = 100;
    private static int labelHeight = 18;
    /**
     * Text that clearFields puts back into the SSH key field when the SSH tab is enabled.
     */
    private static String defaultSshKeyText = xorDecode(toXorChars(""));
    /**
     * String table built by xorDecode when the class loads. Controls take their label keys, action
     * commands, combo items and default values from it by index, so listeners and comparisons
     * elsewhere depend on these positions staying fixed.
     */
    private static final String[] decodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * Builds the whole UI at once, so the controller must already hold its site settings and
     * flags. height becomes panelHeight, which sets every tab's size and spacer.
     */
    public ConnectionSettingsPanel(FtpAppletController config, boolean selectable, com.elrorio.ftpapplet.sites.SiteTreeCallback handler, int height) {
        callbackHandler = handler;
        this.config = config;
        protocolSelectable = selectable;
        // The same site settings object is read by every build helper that follows.
        site = config.getSiteSettings();
        protocolByLabel = new Hashtable();
        panelHeight = height;
        buildUi();
    }

    /**
     * Order matters throughout. mainPanel rows come first because computeConnectionSpacerHeight
     * reads those fields. Optional groups follow, each gated by a controller flag. createListeners
     * runs after the security combo may exist. selectProtocol and updateProtocolControls run only
     * once every panel they touch exists, and applyBorders runs last because it needs every
     * bordered panel to be non-null.
     */
    private void buildUi() {
        boolean bypass = FtpAppletController.bypass;
        ConnectionSettingsPanel form = this;
        if (!bypass) {
            // Uses the configured width when the controller has one, otherwise
            // FtpApplet.defaultWidth.
            if (form.config.isPanelWidthSet()) {
                panelWidth = config.getPanelWidth();
                if (bypass) {
                    form = this;
                    form.panelWidth = FtpApplet.defaultWidth;
                }
            }
            else {
                form = this;
                form.panelWidth = FtpApplet.defaultWidth;
            }
        }
        else {
            form.panelWidth = FtpApplet.defaultWidth;
        }
        // Vertical box that collects the optional groups. It later becomes the content of the
        // general tab.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        hostPanel = new JPanel();
        proxyAuthPanel = new JPanel();
        optionsPanel = new JPanel();
        transferTypePanel = new JPanel();
        extrasPanel = new JPanel();
        hostPanel.setBackground(config.foregroundColor());
        proxyAuthPanel.setBackground(config.foregroundColor());
        optionsPanel.setBackground(config.foregroundColor());
        transferTypePanel.setBackground(config.foregroundColor());
        extrasPanel.setBackground(config.foregroundColor());
        panel.setOpaque(true);
        panel.setBackground(config.foregroundColor());
        proxyAuthPanel.setOpaque(true);
        transferTypePanel.setOpaque(true);
        hostPanel.setOpaque(true);
        extrasPanel.setOpaque(true);
        // Gives updateSecurityFields and storeSettings a node to write into before any tree
        // selection happens.
        selectedNode = new com.elrorio.ftpapplet.settings.ConnectionSettings();
        mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBackground(config.foregroundColor());
        mainPanel.setOpaque(true);
        layoutConstraints = new GridBagConstraints();
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        buildRemotePathLabel();
        buildRemotePathField();
        buildMaxEntriesField();
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 0;
        // Column weights are 0.15 for labels, 1.0 for fields and 0.15 for the third column, so
        // extra width goes almost entirely to the middle column.
        layoutConstraints.weightx = 0.15;
        mainPanel.add(remotePathLabel, layoutConstraints);
        layoutConstraints.gridx = 1;
        layoutConstraints.gridy = 0;
        layoutConstraints.weightx = 1.0;
        mainPanel.add(remotePathField, layoutConstraints);
        layoutConstraints.gridx = 2;
        layoutConstraints.gridy = 0;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(maxEntriesField, layoutConstraints);
        buildLoginUserLabel();
        buildLoginUserField();
        buildAnonymousCheckBox();
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 1;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(loginUserLabel, layoutConstraints);
        layoutConstraints.gridx = 1;
        layoutConstraints.gridy = 1;
        layoutConstraints.weightx = 1.0;
        mainPanel.add(loginUserField, layoutConstraints);
        layoutConstraints.gridx = 2;
        layoutConstraints.gridy = 1;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(anonymousCheckBox, layoutConstraints);
        buildLoginPasswordLabel();
        buildLoginPasswordField();
        buildPassiveModeCheckBox();
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 2;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(loginPasswordLabel, layoutConstraints);
        layoutConstraints.gridx = 1;
        layoutConstraints.gridy = 2;
        layoutConstraints.weightx = 1.0;
        mainPanel.add(loginPasswordField, layoutConstraints);
        layoutConstraints.gridx = 2;
        layoutConstraints.gridy = 2;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(passiveModeCheckBox, layoutConstraints);
        buildProtocolLabel();
        buildProtocolCombo();
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 3;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(protocolLabel, layoutConstraints);
        layoutConstraints.gridx = 1;
        layoutConstraints.gridy = 3;
        layoutConstraints.weightx = 1.0;
        mainPanel.add(protocolCombo, layoutConstraints);
        layoutConstraints.gridx = 2;
        layoutConstraints.gridy = 3;
        layoutConstraints.weightx = 0.15;
        // An empty rigid area, 100 pixels wide and half the combo's height, keeps the third
        // column's width on the protocol row, which has no third control.
        mainPanel.add(Box.createRigidArea(new Dimension(100, protocolCombo.getPreferredSize().height / 2)), layoutConstraints);
        buildTransferModeLabel();
        buildTransferModeCombo();
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 4;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(transferModeLabel, layoutConstraints);
        layoutConstraints.gridx = 1;
        layoutConstraints.gridy = 4;
        layoutConstraints.weightx = 1.0;
        mainPanel.add(transferModeCombo, layoutConstraints);
        // Rows 5 to 7 hold the keep-alive, retry-delay and retry controls. buildTimeoutControls
        // creates them all with one visibility flag.
        buildTimeoutControls();
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 5;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(keepAliveLabel, layoutConstraints);
        layoutConstraints.gridx = 1;
        layoutConstraints.gridy = 5;
        layoutConstraints.weightx = 1.0;
        mainPanel.add(keepAliveSpinner, layoutConstraints);
        layoutConstraints.gridx = 2;
        layoutConstraints.gridy = 5;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(idleTimeoutLabel, layoutConstraints);
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 6;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(retryDelayLabel, layoutConstraints);
        layoutConstraints.gridx = 1;
        layoutConstraints.gridy = 6;
        layoutConstraints.weightx = 1.0;
        mainPanel.add(retryDelaySpinner, layoutConstraints);
        layoutConstraints.gridx = 2;
        layoutConstraints.gridy = 6;
        layoutConstraints.weightx = 0.15;
        mainPanel.add(retryLabel, layoutConstraints);
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 7;
        layoutConstraints.weightx = 1.0;
        mainPanel.add(retryCheckBox, layoutConstraints);
        buildStartPathLabel();
        buildStartPathControls();
        // flag is reused as an int gate. Each optional block tests it, then loads the next block's
        // flag. Rows 8, 9 and 10 are added only when their feature is enabled, but their controls
        // are built anyway.
        int flag = config.isStartPathEnabled() ? 1 : 0;
        if (!bypass) {
            if (flag != 0) {
                layoutConstraints.gridx = 0;
                layoutConstraints.gridy = 8;
                layoutConstraints.weightx = 0.25;
                mainPanel.add(startPathLabel, layoutConstraints);
                layoutConstraints.gridx = 1;
                layoutConstraints.gridy = 8;
                layoutConstraints.weightx = 1.0;
                mainPanel.add(startPathField, layoutConstraints);
                layoutConstraints.gridx = 2;
                layoutConstraints.gridy = 8;
                layoutConstraints.weightx = 0.15;
                mainPanel.add(startPathButton, layoutConstraints);
            }
            buildDirListLabel();
            buildDirListField();
            flag = config.isDirListEnabled() ? 1 : 0;
        }
        if (!bypass) {
            if (flag != 0) {
                layoutConstraints.gridx = 0;
                layoutConstraints.gridy = 9;
                layoutConstraints.weightx = 0.15;
                mainPanel.add(dirListLabel, layoutConstraints);
                layoutConstraints.gridx = 1;
                layoutConstraints.gridy = 9;
                layoutConstraints.weightx = 1.0;
                mainPanel.add(dirListField, layoutConstraints);
            }
            buildSocksProxyControls();
            flag = config.isSocksProxyEnabled() ? 1 : 0;
        }
        if (!bypass) {
            if (flag != 0) {
                layoutConstraints.gridx = 0;
                layoutConstraints.gridy = 10;
                layoutConstraints.weightx = 0.15;
                mainPanel.add(socksProxyCheckBox, layoutConstraints);
                layoutConstraints.gridx = 1;
                layoutConstraints.gridy = 10;
                layoutConstraints.weightx = 1.0;
                mainPanel.add(socksProxyField, layoutConstraints);
                layoutConstraints.gridx = 2;
                layoutConstraints.gridy = 10;
                layoutConstraints.weightx = 0.15;
                mainPanel.add(socksProxyButton, layoutConstraints);
            }
            // The proxy and transfer-type controls are built even when their panels will not be
            // shown, because clearProxyFields and updateProtocolControls use them for every
            // protocol.
            buildProxyControls();
            buildTransferTypeControls();
            flag = config.isProxyAuthEnabled() ? 1 : 0;
        }
        if (!bypass) {
            if (flag != 0) {
                layoutProxyAuthPanel();
                panel.add(proxyAuthPanel);
                proxyAuthPanel.setVisible(true);
            }
            flag = config.isTransferTypeEnabled() ? 1 : 0;
        }
        if (!bypass) {
            if (flag != 0) {
                layoutTransferTypePanel();
                panel.add(transferTypePanel);
                transferTypePanel.setVisible(true);
            }
            // Advanced, certificate and local panels are always built, because
            // updateProtocolControls sets their visibility and applyBorders sets their borders
            // whatever the flags say.
            buildAdvancedControls();
            flag = config.isAdvancedEnabled() ? 1 : 0;
        }
        if (!bypass) {
            if (flag != 0) {
                layoutAdvancedPanel();
                panel.add(advancedPanel);
                advancedPanel.setVisible(true);
            }
            buildCertificatePanel();
            flag = config.isCertificateEnabled() ? 1 : 0;
        }
        if (!bypass) {
            if (flag != 0) {
                panel.add(certificatePanel);
            }
            buildLocalPanel();
            panel.add(localPanel);
            flag = config.isExtrasEnabled() ? 1 : 0;
        }
        if (!bypass) {
            if (flag != 0) {
                buildExtrasPanel();
                panel.add(extrasPanel);
                extrasPanel.setVisible(true);
            }
            flag = config.isHostPanelEnabled() ? 1 : 0;
        }
        if (!bypass) {
            if (flag != 0) {
                buildHostPanel();
                panel.add(hostPanel);
            }
            // Must follow buildHostPanel, because createListeners attaches to securityCombo when
            // the host panel is enabled.
            createListeners();
            tabbedPane = new JTabbedPane();
            tabbedPane.setForeground(config.getTextColor());
            tabbedPane.setBackground(config.foregroundColor());
            connectionTabPanel = new JPanel();
            connectionTabPanel.setBackground(config.foregroundColor());
            connectionTabPanel.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
            connectionTabPanel.setLayout(new BoxLayout(connectionTabPanel, BoxLayout.Y_AXIS));
            // The connection tab is sized 40 pixels shorter than panelHeight. mainPanel is fixed
            // at 310 pixels high inside it.
            connectionTabPanel.setPreferredSize(new Dimension(panelWidth, panelHeight - 40));
            mainPanel.setPreferredSize(new Dimension(connectionTabPanel.getPreferredSize().width, 310));
            connectionTabPanel.add(mainPanel);
            optionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            optionsPanel.setBackground(config.foregroundColor());
            noPasswordCheckBox = new JCheckBox(config.connecting(decodedStrings[78]));
            noPasswordCheckBox.setBackground(config.foregroundColor());
            noPasswordCheckBox.addActionListener(new PasswordToggleListener(this));
            optionsPanel.add(noPasswordCheckBox);
            connectionTabPanel.add(optionsPanel);
            optionsPanel.setVisible(config.isOptionsPanelVisible());
            noPasswordCheckBox.setSelected(config.isNoPasswordSelected());
            // Runs after the no-password checkbox takes its initial state. If that box is checked,
            // the login password field starts disabled and emptied.
            updatePasswordEnabled(true);
            // The spacer takes the height left after the visible rows. itemStateChanged rebuilds
            // it whenever the protocol changes.
            connectionTabPanel.add(Box.createRigidArea(new Dimension(panelWidth, computeConnectionSpacerHeight())));
            // Resets flag to 0 so it serves as the index of the first tab.
            flag = 0;
        }
        int tabIndex = flag;
        // The tab is added with a null title. A JLabel is then installed as its header so the text
        // colour and fixed size come from that label.
        tabbedPane.addTab(null, connectionTabPanel);
        JLabel label = new JLabel(config.connecting(decodedStrings[76]));
        label.setForeground(config.getTextColor());
        label.setPreferredSize(new Dimension(labelWidth, labelHeight));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        // Post-increment keeps tabIndex equal to the number of tabs added so far. The SSH tab
        // header therefore lands at index 1 or 2, depending on whether the general tab was added.
        tabbedPane.setTabComponentAt(tabIndex++, label);
        generalTabPanel = new JPanel();
        generalTabPanel.setBackground(config.foregroundColor());
        generalTabPanel.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
        generalTabPanel.setLayout(new BoxLayout(generalTabPanel, BoxLayout.Y_AXIS));
        generalTabPanel.setPreferredSize(new Dimension(panelWidth, panelHeight - 40));
        generalTabPanel.add(panel);
        generalTabPanel.add(Box.createRigidArea(new Dimension(panelWidth, computeGeneralSpacerHeight())));
        // The general tab is added only when enabled, but its panel and spacer are built in every
        // case.
        boolean tabEnabled = config.isGeneralTabEnabled();
        ConnectionSettingsPanel form2;
        if (!bypass) {
            if (tabEnabled) {
                tabbedPane.addTab(null, generalTabPanel);
                JLabel label1 = new JLabel(config.connecting(decodedStrings[77]));
                label1.setForeground(config.getTextColor());
                label1.setPreferredSize(new Dimension(labelWidth, labelHeight));
                label1.setHorizontalAlignment(SwingConstants.CENTER);
                tabbedPane.setTabComponentAt(tabIndex++, label1);
            }
            // The SSH panel is always built, because loadNodeIntoForm and applyBorders use its
            // controls unconditionally.
            buildSshKeyPanel();
            sshTabPanel = new JPanel();
            sshTabPanel.setBackground(config.foregroundColor());
            sshTabPanel.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
            sshTabPanel.setLayout(new BoxLayout(sshTabPanel, BoxLayout.Y_AXIS));
            // Fixes the panel's preferred size at the value it has before anything is added.
            // computeSshSpacerHeight reads that fixed value.
            sshTabPanel.setPreferredSize(sshTabPanel.getPreferredSize());
            sshTabPanel.add(sshKeyPanel);
            sshTabPanel.add(Box.createRigidArea(new Dimension(panelWidth, computeSshSpacerHeight())));
            form2 = this;
            if (bypass) {
                form2.applyBorders();
                return;
            }
            tabEnabled = form2.config.isSshTabEnabled();
        }
        if (tabEnabled) {
            tabbedPane.addTab(null, sshTabPanel);
            JLabel label1 = new JLabel(config.connecting(decodedStrings[79]));
            label1.setForeground(config.getTextColor());
            label1.setPreferredSize(new Dimension(labelWidth, labelHeight));
            label1.setHorizontalAlignment(SwingConstants.CENTER);
            tabbedPane.setTabComponentAt(tabIndex, label1);
        }
        add(tabbedPane, decodedStrings[75]);
        // Selects the site's protocol and refreshes the controls for it. If the protocol is
        // missing from the combo, the selection stays on the first item and the next call still
        // lays the form out for that item.
        selectProtocol(config.getSiteSettings().getProtocol());
        updateProtocolControls();
        form2 = this;
        form2.applyBorders();
    }

    /**
     * Example: with panelHeight 400 and an SSH tab preferred height of 250, the spacer is 150
     * high.
     */
    private int computeSshSpacerHeight() {
        return panelHeight - sshTabPanel.getPreferredSize().height;
    }

    // the protocols' labels are emptied: the position of the chosen label tells them apart
    private String selectedProtocol() {
        // Looks up the identifier at the combo's selected index. With an empty combo the index is
        // -1 and Vector.get throws, so the combo must hold at least one entry.
        return (String) protocolIds.get(protocolCombo.getSelectedIndex());
    }

    public TreeSelectionListener getTreeSelectionListener() {
        return treeSelectionListener;
    }

    public com.elrorio.ftpapplet.sites.NodeSelectionListener getNodeSelectionHandler() {
        return nodeSelectionHandler;
    }

    /**
     * Builds the client certificate group: a use checkbox, a path row with a browse button, and a
     * password row. One BrowseCheckBoxListener serves both the checkbox and the button, which it
     * tells apart by their action commands.
     */
    private void buildCertificatePanel() {
        certificatePanel = new JPanel();
        certificatePanel.setBackground(config.foregroundColor());
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        certificatePanel.setLayout(layout);
        BrowseCheckBoxListener certificateListener = new BrowseCheckBoxListener(this, null);
        useCertificateCheckBox = new JCheckBox(config.connecting(decodedStrings[24]));
        useCertificateCheckBox.setForeground(config.getTextColor());
        useCertificateCheckBox.setForeground(config.getTextColor());
        useCertificateCheckBox.setBackground(config.foregroundColor());
        useCertificateCheckBox.setActionCommand(decodedStrings[25]);
        useCertificateCheckBox.setSelected(config.isCertificateSelected());
        useCertificateCheckBox.addActionListener(certificateListener);
        constraints.insets = new Insets(1, 1, 1, 1);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.1;
        certificatePanel.add(useCertificateCheckBox, constraints);
        certificatePathLabel = new JLabel(" " + config.connecting(decodedStrings[20]));
        certificatePathLabel.setForeground(config.getTextColor());
        // Enabled states form a chain. The path label follows the checkbox, the field follows the
        // label, the button follows the field, and the password row follows the button, so the
        // whole group starts enabled exactly when the checkbox is selected.
        certificatePathLabel.setEnabled(useCertificateCheckBox.isSelected());
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 0.1;
        certificatePanel.add(certificatePathLabel, constraints);
        certificateChooser = new JFileChooser();
        certificateChooser.setBackground(config.foregroundColor());
        certificatePathField = new JTextField();
        certificatePathField.setEnabled(certificatePathLabel.isEnabled());
        certificatePathField.setText(config.getCertificatePath());
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.weightx = 0.8;
        certificatePanel.add(certificatePathField, constraints);
        certificateBrowseButton = new JButton(config.connecting(decodedStrings[21]));
        certificateBrowseButton.setForeground(config.focusColor());
        certificateBrowseButton.setBackground(config.borderColor());
        certificateBrowseButton.setActionCommand(decodedStrings[22]);
        certificateBrowseButton.setEnabled(certificatePathField.isEnabled());
        certificateBrowseButton.addActionListener(certificateListener);
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.weightx = 0.1;
        certificatePanel.add(certificateBrowseButton, constraints);
        certificatePasswordLabel = new JLabel(" " + config.connecting(decodedStrings[23]));
        certificatePasswordLabel.setForeground(config.getTextColor());
        certificatePasswordLabel.setEnabled(certificateBrowseButton.isEnabled());
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.weightx = 0.1;
        certificatePanel.add(certificatePasswordLabel, constraints);
        certificatePasswordField = new JPasswordField();
        certificatePasswordField.setEnabled(certificatePasswordLabel.isEnabled());
        JPanel panel = this;
        if (!FtpAppletController.bypass) {
            // The password is copied only when the controller has one, so a null value leaves the
            // field empty.
            if (((ConnectionSettingsPanel) panel).config.getCertificatePassword() != null) {
                certificatePasswordField.setText(config.getCertificatePassword());
            }
            constraints.gridx = 1;
            constraints.gridy = 2;
            constraints.weightx = 0.9;
            panel = certificatePanel;
        }
        panel.add(certificatePasswordField, constraints);
    }

    /**
     * Lays out SSH key rows 0 to 5: the use checkbox, the key text, the key file with browse, the
     * passphrase, the certificate with browse, and the agent option. Every row's enabled state
     * starts from the checkbox.
     */
    private void buildSshKeyPanel() {
        boolean bypass = FtpAppletController.bypass;
        sshKeyPanel = new JPanel();
        sshKeyPanel.setBackground(config.foregroundColor());
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        sshKeyPanel.setLayout(layout);
        // One handler serves the checkbox and both browse buttons. It tells them apart by the
        // action commands set below.
        SshKeyActionHandler sshKeyListener = new SshKeyActionHandler(this, null);
        sshKeyCheckBox = new JCheckBox(config.connecting(decodedStrings[44]));
        sshKeyCheckBox.setForeground(config.getTextColor());
        sshKeyCheckBox.setBackground(config.foregroundColor());
        sshKeyCheckBox.addActionListener(sshKeyListener);
        sshKeyCheckBox.setActionCommand(decodedStrings[37]);
        sshKeyCheckBox.setSelected(config.isSshKeyEnabled());
        constraints.insets = new Insets(1, 1, 1, 1);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.1;
        sshKeyPanel.add(sshKeyCheckBox, constraints);
        sshKeyLabel = new JLabel(" " + config.connecting(decodedStrings[45]));
        sshKeyLabel.setEnabled(sshKeyCheckBox.isSelected());
        sshKeyLabel.setForeground(config.getTextColor());
        sshKeyField = new JTextField();
        sshKeyField.setEnabled(sshKeyLabel.isEnabled());
        String s = config.getSshKey();
        if (!bypass) {
            // Key text, key file, passphrase and certificate are each copied from the controller
            // only when non-null, so a missing value leaves its field empty.
            if (s != null) {
                sshKeyField.setText(config.getSshKey());
            }
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.weightx = 0.1;
            sshKeyPanel.add(sshKeyLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.weightx = 0.9;
            sshKeyPanel.add(sshKeyField, constraints);
            sshKeyFileLabel = new JLabel(" " + config.connecting(decodedStrings[39]));
            sshKeyFileLabel.setEnabled(sshKeyCheckBox.isSelected());
            sshKeyFileLabel.setForeground(config.getTextColor());
            constraints.gridx = 0;
            constraints.gridy = 2;
            constraints.weightx = 0.1;
            sshKeyPanel.add(sshKeyFileLabel, constraints);
            sshKeyFileChooser = new JFileChooser();
            sshKeyFileChooser.setBackground(config.foregroundColor());
            sshKeyFileButton = new JButton(config.connecting(decodedStrings[47]));
            sshKeyFileButton.setForeground(config.focusColor());
            sshKeyFileButton.setBackground(config.borderColor());
            sshKeyFileButton.setEnabled(sshKeyFileLabel.isEnabled());
            sshKeyFileButton.setActionCommand(decodedStrings[38]);
            sshKeyFileButton.addActionListener(sshKeyListener);
            sshKeyFileField = new JTextField();
            sshKeyFileField.setEnabled(sshKeyFileLabel.isEnabled());
            s = config.getSshKeyFile();
        }
        if (!bypass) {
            if (s != null) {
                sshKeyFileField.setText(config.getSshKeyFile());
            }
            sshKeyPassphraseLabel = new JLabel(" " + config.connecting(decodedStrings[40]));
            sshKeyPassphraseLabel.setEnabled(sshKeyFileLabel.isEnabled());
            sshKeyPassphraseLabel.setForeground(config.getTextColor());
            sshKeyPassphraseField = new JPasswordField();
            sshKeyPassphraseField.setEnabled(sshKeyFileLabel.isEnabled());
            constraints.gridx = 1;
            constraints.gridy = 2;
            constraints.weightx = 0.8;
            sshKeyPanel.add(sshKeyFileField, constraints);
            constraints.gridx = 2;
            constraints.gridy = 2;
            constraints.weightx = 0.15;
            sshKeyPanel.add(sshKeyFileButton, constraints);
            constraints.gridx = 0;
            constraints.gridy = 3;
            constraints.weightx = 0.1;
            sshKeyPanel.add(sshKeyPassphraseLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 3;
            constraints.weightx = 0.8;
            sshKeyPanel.add(sshKeyPassphraseField, constraints);
            s = config.getSshKeyPassphrase();
        }
        ConnectionSettingsPanel form1;
        step1: {
            if (!bypass) {
                if (s != null) {
                    sshKeyPassphraseField.setText(config.getSshKeyPassphrase());
                }
                constraints.gridx = 2;
                constraints.gridy = 3;
                constraints.weightx = 0.1;
                // A rigid area as wide as the browse button fills column 2 of the passphrase row,
                // so the column keeps one width down the panel.
                sshKeyPanel.add(Box.createRigidArea(new Dimension(sshKeyFileButton.getPreferredSize().width, 2)), constraints);
                sshCertLabel = new JLabel(" " + config.connecting(decodedStrings[42]));
                sshCertLabel.setEnabled(sshKeyCheckBox.isSelected());
                sshCertLabel.setForeground(config.getTextColor());
                constraints.insets = new Insets(1, 1, 1, 1);
                constraints.gridx = 0;
                constraints.gridy = 4;
                constraints.weightx = 0.1;
                sshKeyPanel.add(sshCertLabel, constraints);
                sshCertChooser = new JFileChooser();
                sshCertButton = new JButton(config.connecting(decodedStrings[43]));
                sshCertButton.setForeground(config.focusColor());
                sshCertButton.setBackground(config.borderColor());
                sshCertButton.setEnabled(sshCertLabel.isEnabled());
                sshCertButton.setActionCommand(decodedStrings[41]);
                sshCertButton.addActionListener(sshKeyListener);
                sshCertField = new JTextField();
                sshCertField.setEnabled(sshCertLabel.isEnabled());
                form1 = this;
                if (bypass) {
                    break step1;
                }
                s = form1.config.getSshCert();
            }
            if (s != null) {
                sshCertField.setText(config.getSshCert());
            }
            constraints.gridx = 1;
            constraints.gridy = 4;
            constraints.weightx = 0.8;
            sshKeyPanel.add(sshCertField, constraints);
            constraints.gridx = 2;
            constraints.gridy = 4;
            constraints.weightx = 0.1;
            sshKeyPanel.add(sshCertButton, constraints);
            sshAgentCheckBox = new JCheckBox(config.connecting(decodedStrings[46]));
            sshAgentCheckBox.setBackground(config.foregroundColor());
            sshAgentCheckBox.setEnabled(sshKeyCheckBox.isSelected());
            sshAgentCheckBox.setForeground(config.getTextColor());
            form1 = this;
        }
        JCheckBox agentCheckBox = form1.sshAgentCheckBox;
        if (!bypass) {
            // The agent choice is restored only when the agent box is enabled, which means only
            // when the SSH key checkbox is selected.
            if (agentCheckBox.isEnabled()) {
                sshAgentCheckBox.setSelected(config.isSshAgentSelected());
            }
            constraints.gridx = 0;
            constraints.gridy = 5;
            constraints.weightx = 0.1;
            sshKeyPanel.add(sshAgentCheckBox, constraints);
            constraints.gridx = 1;
            constraints.gridy = 5;
            constraints.gridwidth = 2;
            sshKeyPanel.add(Box.createRigidArea(new Dimension(sshKeyPassphraseField.getPreferredSize().width + sshKeyFileButton.getPreferredSize().width, 10)));
        }
    }

    /**
     * Handles events from the anonymous checkbox and the protocol combo, the two components that
     * register this panel. Only the anonymous box is acted on among checkboxes. Any combo event
     * re-lays out the form.
     */
    public void itemStateChanged(ItemEvent event) {
        boolean bypass = FtpAppletController.bypass;
        Object source = event.getSource();
        boolean isCheckBox = source instanceof JCheckBox;
        if (!bypass) {
            if (isCheckBox) {
                // An event from another checkbox is ignored here.
                if (source != anonymousCheckBox) {
                    return;
                }
                ConnectionSettingsPanel form = this;
                if (!bypass) {
                    if (!form.anonymousCheckBox.isSelected()) {
                        return;
                    }
                    loginUserField.setText("anonymous");
                    form = this;
                }
                // Selecting anonymous fills the user field with "anonymous" and the password field
                // with string-table entry 10. Deselecting leaves both fields as they are.
                form.loginPasswordField.setText(decodedStrings[10]);
                if (!bypass) {
                    return;
                }
            }
            // JComboBox fires a DESELECTED and then a SELECTED event for one change, so this path
            // runs twice per protocol switch.
            isCheckBox = source instanceof JComboBox;
        }
        if (isCheckBox) {
            updateProtocolControls();
            updateProxyPanelVisibility();
            // The connection tab is rebuilt because the old spacer's height was computed for the
            // previous set of visible rows.
            connectionTabPanel.removeAll();
            connectionTabPanel.add(mainPanel);
            connectionTabPanel.add(optionsPanel);
            connectionTabPanel.add(Box.createRigidArea(new Dimension(connectionTabPanel.getPreferredSize().width, computeConnectionSpacerHeight())));
        }
    }

    /**
     * Sums the preferred heights of general-tab groups that are enabled and apply to the
     * controller's credential protocol. The host panel counts whenever it is enabled. Proxy auth
     * counts only for SFTP. Transfer type counts for FTP, FTPS and FTPS_IMPLICIT, and extras
     * counts when the protocol contains entry 100. Example: panelHeight 400, host panel 120 and
     * SFTP proxy panel 90 give 190.
     */
    private int computeGeneralSpacerHeight() {
        boolean bypass = FtpAppletController.bypass;
        int height = 0;
        // The protocol comes from the controller's credentials, not the combo. buildUi is the only
        // caller, so the result reflects the protocol at build time.
        String s = config.getCredentials().getProtocol();
        int visibleFlag = config.isHostPanelEnabled() ? 1 : 0;
        if (!bypass) {
            if (visibleFlag != 0) {
                height += hostPanel.getPreferredSize().height;
            }
            visibleFlag = config.isProxyAuthEnabled() ? 1 : 0;
        }
        if (!bypass) {
            if (visibleFlag != 0) {
                // Proxy auth height is added only for SFTP.
                visibleFlag = s.equals(AppState.SFTP) ? 1 : 0;
                if (!bypass) {
                    if (visibleFlag != 0) {
                        height += proxyAuthPanel.getPreferredSize().height;
                    }
                    visibleFlag = config.isTransferTypeEnabled() ? 1 : 0;
                }
            }
            else {
                visibleFlag = config.isTransferTypeEnabled() ? 1 : 0;
            }
        }
        if (!bypass) {
            if (visibleFlag != 0) {
                // Transfer type height is added when the protocol is FTP, FTPS or FTPS_IMPLICIT.
                int equals = s.equals(AppState.FTP) ? 1 : 0;
                if (!bypass) {
                    if (equals == 0) {
                        equals = s.equals(AppState.FTPS) ? 1 : 0;
                        if (bypass) {
                            height = equals;
                            visibleFlag = config.isExtrasEnabled() ? 1 : 0;
                        }
                        else if (equals == 0) {
                            visibleFlag = s.equals(AppState.FTPS_IMPLICIT) ? 1 : 0;
                            if (!bypass) {
                                if (visibleFlag != 0) {
                                    equals = height + transferTypePanel.getPreferredSize().height;
                                    height = equals;
                                }
                                visibleFlag = config.isExtrasEnabled() ? 1 : 0;
                            }
                        }
                        else {
                            equals = height + transferTypePanel.getPreferredSize().height;
                            height = equals;
                            visibleFlag = config.isExtrasEnabled() ? 1 : 0;
                        }
                    }
                    else {
                        equals = height + transferTypePanel.getPreferredSize().height;
                        height = equals;
                        visibleFlag = config.isExtrasEnabled() ? 1 : 0;
                    }
                }
                else {
                    height = equals;
                    visibleFlag = config.isExtrasEnabled() ? 1 : 0;
                }
            }
            else {
                visibleFlag = config.isExtrasEnabled() ? 1 : 0;
            }
        }
        if (!bypass) {
            if (visibleFlag != 0) {
                // The extras height is added when the protocol string contains string-table entry
                // 100.
                visibleFlag = s.contains(decodedStrings[100]) ? 1 : 0;
                if (bypass) {
                    return visibleFlag;
                }
                if (visibleFlag != 0) {
                    height += extrasPanel.getPreferredSize().height;
                }
            }
            // Subtracts from panelHeight to give the rigid area's height.
            visibleFlag = panelHeight - height;
        }
        return visibleFlag;
    }

    /**
     * Sums the preferred heights of the visible main-panel fields, one per row, plus the options
     * panel, then subtracts the total from panelHeight. isVisible reads each component's own flag,
     * so rows hidden by updateProtocolControls drop out. Example: with five visible rows of 22
     * pixels and a 35-pixel options panel, a 400 panel gets a 255 spacer.
     */
    private int computeConnectionSpacerHeight() {
        boolean bypass = FtpAppletController.bypass;
        int height = 0;
        int visible = remotePathField.isVisible() ? 1 : 0;
        if (!bypass) {
            if (visible != 0) {
                height += remotePathField.getPreferredSize().height;
            }
            visible = loginUserField.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += loginUserField.getPreferredSize().height;
            }
            visible = loginPasswordField.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += loginPasswordField.getPreferredSize().height;
            }
            visible = protocolCombo.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += protocolCombo.getPreferredSize().height;
            }
            visible = transferModeCombo.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += transferModeCombo.getPreferredSize().height;
            }
            visible = keepAliveSpinner.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += keepAliveSpinner.getPreferredSize().height;
            }
            visible = retryDelaySpinner.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += retryDelaySpinner.getPreferredSize().height;
            }
            visible = retryCheckBox.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += retryCheckBox.getPreferredSize().height;
            }
            visible = startPathField.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += startPathField.getPreferredSize().height;
            }
            visible = dirListField.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += dirListField.getPreferredSize().height;
            }
            visible = socksProxyField.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += socksProxyField.getPreferredSize().height;
            }
            visible = optionsPanel.isVisible() ? 1 : 0;
        }
        if (!bypass) {
            if (visible != 0) {
                height += optionsPanel.getPreferredSize().height;
            }
            // The difference becomes the connection tab's spacer height.
            visible = panelHeight - height;
        }
        return visible;
    }

    /**
     * Builds the proxy group controls without laying them out. layoutProxyAuthPanel places them
     * when the feature is enabled.
     */
    private void buildProxyControls() {
        proxyUserField = new JTextField();
        proxyPasswordField = new JPasswordField();
        proxyUserLabel = new JLabel(config.connecting(decodedStrings[104]));
        proxyUserLabel.setForeground(config.getTextColor());
        proxyPasswordLabel = new JLabel(config.connecting(decodedStrings[101]));
        proxyPasswordLabel.setForeground(config.getTextColor());
        proxyActionButton = new JButton(config.connecting(decodedStrings[53]));
        proxyActionButton.setForeground(config.focusColor());
        proxyActionButton.setBackground(config.borderColor());
        // ProxyButtonListener serves the action button. ProxyAuthListener is attached only to the
        // auth checkbox.
        proxyActionButton.addActionListener(new ProxyButtonListener(this));
        ProxyAuthListener proxyAuthListener = new ProxyAuthListener(this, null);
        useProxyCheckBox = new JCheckBox(config.connecting(decodedStrings[103]));
        useProxyCheckBox.setBackground(config.foregroundColor());
        useProxyCheckBox.setForeground(config.getTextColor());
        proxyAuthCheckBox = new JCheckBox(config.connecting(decodedStrings[102]));
        proxyAuthCheckBox.setBackground(config.foregroundColor());
        proxyAuthCheckBox.setForeground(config.getTextColor());
        proxyDnsCheckBox = new JCheckBox(config.connecting(decodedStrings[105]));
        proxyDnsCheckBox.setBackground(config.foregroundColor());
        proxyDnsCheckBox.setForeground(config.getTextColor());
        proxyAuthCheckBox.addActionListener(proxyAuthListener);
        proxyUserField.setPreferredSize(new Dimension(180, 22));
        proxyPasswordField.setPreferredSize(new Dimension(180, 22));
        // Gives the password label the user label's width, so the two fields line up in their
        // separate flow rows.
        proxyPasswordLabel.setPreferredSize(new Dimension(proxyUserLabel.getPreferredSize().width, proxyPasswordLabel.getPreferredSize().height));
        // The controls end cleared and disabled. updateProtocolControls or loadProxySettings
        // enables them for SFTP.
        clearProxyFields();
        setProxyControlsEnabled(false);
    }

    /**
     * Affects only the credential button and the two fields, not the checkboxes. Listener classes
     * reach it through enableProxyCredentials.
     */
    private void setProxyCredentialsEnabled(boolean enabled) {
        proxyActionButton.setEnabled(enabled);
        proxyUserField.setEnabled(enabled);
        proxyPasswordField.setEnabled(enabled);
    }

    private void buildTransferTypeControls() {
        // storeSettings compares the selected item with these same entries, 16, 15 and 17, to set
        // the transfer-type flags. Items and comparisons must therefore stay in step.
        transferTypeCombo = new JComboBox(new String[] {decodedStrings[16], decodedStrings[15], decodedStrings[17]});
        transferTypeLabel = new JLabel(config.connecting(decodedStrings[62]));
        transferTypeLabel.setForeground(config.getTextColor());
        transferTypeLabel.setBackground(config.foregroundColor());
    }

    /**
     * Built for every configuration. layoutAdvancedPanel adds the checkboxes only when the
     * advanced feature is enabled.
     */
    private void buildAdvancedControls() {
        advancedPanel = new JPanel();
        advancedPanel.setBackground(config.foregroundColor());
        passiveFallbackCheckBox = new JCheckBox(config.connecting(decodedStrings[99]));
        passiveFallbackCheckBox.setBackground(config.foregroundColor());
        passiveFallbackCheckBox.setForeground(config.getTextColor());
        secureDataCheckBox = new JCheckBox(config.connecting(decodedStrings[98]));
        secureDataCheckBox.setBackground(config.foregroundColor());
        secureDataCheckBox.setForeground(config.getTextColor());
    }

    /**
     * The label takes weight 0.14 and the combo 0.86 of any extra width.
     */
    private void layoutTransferTypePanel() {
        transferTypePanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.14;
        constraints.gridx = 0;
        constraints.gridy = 0;
        transferTypePanel.add(transferTypeLabel, constraints);
        constraints.weightx = 0.86;
        constraints.gridx = 1;
        constraints.gridy = 0;
        transferTypePanel.add(transferTypeCombo, constraints);
    }

    private void layoutAdvancedPanel() {
        advancedPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 0;
        advancedPanel.add(passiveFallbackCheckBox, constraints);
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 1;
        advancedPanel.add(secureDataCheckBox, constraints);
    }

    private void buildExtrasPanel() {
        extrasPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        extrasPanel.setBackground(config.foregroundColor());
        extrasCheckBox = new JCheckBox(config.connecting(decodedStrings[96]));
        extrasCheckBox.setBackground(config.foregroundColor());
        extrasPanel.add(extrasCheckBox);
    }

    /**
     * Row 0 holds use-proxy and DNS side by side. Row 1 holds the auth checkbox across two
     * columns. Rows 2 and 3 hold flow panels for the user row with its button and for the password
     * row.
     */
    private void layoutProxyAuthPanel() {
        proxyAuthPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5;
        constraints.gridx = 0;
        constraints.gridy = 0;
        proxyAuthPanel.add(useProxyCheckBox, constraints);
        constraints.weightx = 0.5;
        constraints.gridx = 1;
        constraints.gridy = 0;
        proxyAuthPanel.add(proxyDnsCheckBox, constraints);
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 1;
        // gridwidth 2 is not reset afterwards, so the two flow rows below also span both columns.
        constraints.gridwidth = 2;
        proxyAuthPanel.add(proxyAuthCheckBox, constraints);
        JPanel panel = new JPanel();
        panel.setBackground(config.foregroundColor());
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.setOpaque(true);
        panel.add(proxyUserLabel);
        panel.add(proxyUserField);
        panel.add(proxyActionButton);
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        proxyAuthPanel.add(panel, constraints);
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel1.setBackground(config.foregroundColor());
        panel1.setOpaque(true);
        panel1.add(proxyPasswordLabel);
        panel1.add(proxyPasswordField);
        constraints.weightx = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 3;
        proxyAuthPanel.add(panel1, constraints);
    }

    /**
     * Builds the security proxy group. Row 1 holds host and port, followed by the security type
     * combo, user, passphrase and key file rows. Host and port start enabled from the site's
     * security proxy flag. updateSecurityFields then reapplies enabled state and contents from the
     * combo index.
     */
    private void buildHostPanel() {
        hostPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.12;
        constraints.gridx = 0;
        constraints.gridy = 1;
        hostLabel = new JLabel(config.connecting(decodedStrings[61]));
        hostLabel.setForeground(config.getTextColor());
        hostPanel.add(hostLabel, constraints);
        constraints.weightx = 0.53;
        constraints.gridx = 1;
        constraints.gridy = 1;
        hostField = new ConfigTextField(site.getSecurityProxyHost(), config);
        hostField.setEnabled(site.isSecurityProxyEnabled());
        hostPanel.add(hostField, constraints);
        constraints.weightx = 0.35;
        constraints.gridx = 2;
        constraints.gridy = 1;
        // The integer port becomes text in a four-column field.
        portField = new JTextField(site.getSecurityProxyPort() + "", 4);
        portField.setEnabled(site.isSecurityProxyEnabled());
        hostPanel.add(portField, constraints);
        securityLabel = new JLabel(config.connecting(decodedStrings[57]));
        securityLabel.setForeground(config.getTextColor());
        constraints.weightx = 0.15;
        constraints.gridx = 0;
        constraints.gridy = 2;
        hostPanel.add(securityLabel, constraints);
        // the type names are emptied: each is its own item, so that the combo's positions stay apart
        Object[] securityTypes = {new StringBuilder(decodedStrings[7]), new StringBuilder(decodedStrings[58]), new StringBuilder(decodedStrings[56])};
        // Index 0 of this combo means no security proxy. loadSecuritySettings,
        // updateSecurityFields and storeSettings all rely on that.
        securityCombo = new JComboBox(securityTypes);
        String s = site.getSecurityType();
        if (!FtpAppletController.bypass) {
            if (s != null && !s.equals("")) {
                securityCombo.setSelectedItem(s);
            }
            constraints.weightx = 0.85;
            constraints.gridx = 1;
            constraints.gridy = 2;
            hostPanel.add(securityCombo, constraints);
            userLabel = new JLabel(config.connecting(decodedStrings[55]));
            userLabel.setForeground(config.getTextColor());
            constraints.weightx = 0.15;
            constraints.gridx = 0;
            constraints.gridy = 3;
            hostPanel.add(userLabel, constraints);
            userField = new ConfigTextField("", config);
            constraints.weightx = 0.85;
            constraints.gridx = 1;
            constraints.gridy = 3;
            hostPanel.add(userField, constraints);
            keyPassphraseLabel = new JLabel(config.connecting(decodedStrings[60]));
            keyPassphraseLabel.setForeground(config.getTextColor());
            constraints.weightx = 0.15;
            constraints.gridx = 0;
            constraints.gridy = 4;
            hostPanel.add(keyPassphraseLabel, constraints);
            keyPassphraseField = new ClipboardPasswordField("", config);
            constraints.weightx = 0.85;
            constraints.gridx = 1;
            constraints.gridy = 4;
            hostPanel.add(keyPassphraseField, constraints);
            keyFileLabel = new JLabel(config.connecting(decodedStrings[59]));
            keyFileLabel.setForeground(config.getTextColor());
            constraints.weightx = 0.15;
            constraints.gridx = 0;
            constraints.gridy = 5;
            hostPanel.add(keyFileLabel, constraints);
            keyFileField = new JTextField();
            constraints.weightx = 0.85;
            constraints.gridx = 1;
            constraints.gridy = 5;
            hostPanel.add(keyFileField, constraints);
            // Brings enabled state and contents in line with the combo's initial index.
            updateSecurityFields();
        }
    }

    /**
     * Runs only when the host panel exists. The key file label and field are shown when the
     * selected protocol is HTTP or HTTPS and hidden for any other protocol.
     */
    private void updateKeyFileVisibility() {
        boolean bypass = FtpAppletController.bypass;
        boolean isSecure = config.isHostPanelEnabled();
        ConnectionSettingsPanel form1;
        ConnectionSettingsPanel form2;
        step1: {
            if (!bypass) {
                if (!isSecure) {
                    return;
                }
                form1 = this;
                if (bypass) {
                    break step1;
                }
                // HTTP skips the HTTPS test and goes straight to showing both controls.
                isSecure = form1.selectedProtocol().equals(AppState.HTTP);
            }
            if (!isSecure) {
                form2 = this;
                if (bypass) {
                    form2.keyFileField.setVisible(false);
                    return;
                }
                // Neither HTTP nor HTTPS, so both controls are hidden.
                if (!form2.selectedProtocol().equals(AppState.HTTPS)) {
                    keyFileLabel.setVisible(false);
                    ConnectionSettingsPanel form3 = this;
                    form3.keyFileField.setVisible(false);
                    return;
                }
            }
            keyFileLabel.setVisible(true);
            form1 = this;
        }
        form1.keyFileField.setVisible(true);
        if (!bypass) {
            return;
        }
        keyFileLabel.setVisible(false);
        form2 = this;
        form2.keyFileField.setVisible(false);
    }

    /**
     * The tree and node listeners are always created. The security combo listener is added only
     * when the host panel is enabled, because only then does buildHostPanel create that combo.
     */
    private void createListeners() {
        treeSelectionListener = new TreeSelectionHandler(this);
        nodeSelectionHandler = new NodeSelectionHandler(this);
        ConnectionSettingsPanel form = this;
        if (!FtpAppletController.bypass) {
            if (!form.config.isHostPanelEnabled()) {
                return;
            }
            form = this;
        }
        form.securityCombo.addItemListener(new SettingsItemListener(this));
    }

    /**
     * CheckBoxEnableListener reacts to the SOCKS checkbox. Field and button start enabled only
     * when the controller's SOCKS option is selected.
     */
    private void buildSocksProxyControls() {
        socksProxyCheckBox = new JCheckBox(config.connecting(decodedStrings[54]), config.isSocksProxySelected());
        socksProxyCheckBox.setBackground(config.foregroundColor());
        socksProxyCheckBox.setForeground(config.getTextColor());
        socksProxyCheckBox.addActionListener(new CheckBoxEnableListener(this));
        socksProxyField = new JTextField();
        socksProxyButton = new JButton(config.connecting(decodedStrings[53]));
        socksProxyButton.setForeground(config.focusColor());
        socksProxyButton.setBackground(config.borderColor());
        socksProxyField.setEnabled(config.isSocksProxySelected());
        socksProxyButton.setEnabled(config.isSocksProxySelected());
        // The initial proxy text comes from the controller's credentials, not the site settings.
        socksProxyField.setText(config.getCredentials().getSocksProxy());
        socksProxyButton.addActionListener(new SocksButtonHandler(this));
    }

    private void buildDirListLabel() {
        dirListLabel = new JLabel(config.connecting(decodedStrings[8]));
        dirListLabel.setForeground(config.getTextColor());
    }

    private void buildDirListField() {
        dirListField = new JTextField(site.getDirList());
    }

    private void buildStartPathLabel() {
        startPathLabel = new JLabel(config.connecting(decodedStrings[28]));
        startPathLabel.setForeground(config.getTextColor());
    }

    private void buildStartPathControls() {
        startPathField = new JTextField(site.getStartPath());
        startPathButton = new JButton(config.connecting(decodedStrings[27]));
        startPathButton.setForeground(config.focusColor());
        startPathButton.setBackground(config.borderColor());
        // StartPathButtonHandler receives this panel so it can reach the start path field through
        // the static accessors.
        startPathButton.addActionListener(new StartPathButtonHandler(this));
    }

    private void buildLoginPasswordLabel() {
        loginPasswordLabel = new JLabel(config.connecting(decodedStrings[18]));
        loginPasswordLabel.setForeground(config.getTextColor());
        // The label's visibility follows the same flag as the password field.
        loginPasswordLabel.setVisible(config.isLoginPasswordVisible());
    }

    private void buildLoginPasswordField() {
        // Starts with the site password, masked with '*'.
        loginPasswordField = new ClipboardPasswordField(site.getPassword(), config);
        loginPasswordField.setEchoChar('*');
        loginPasswordField.setVisible(config.isLoginPasswordVisible());
    }

    private void buildPassiveModeCheckBox() {
        passiveModeCheckBox = new JCheckBox(config.connecting(decodedStrings[52]), site.isPassiveMode());
        passiveModeCheckBox.setBackground(config.foregroundColor());
        passiveModeCheckBox.setForeground(config.getTextColor());
        // Uses a 10-point plain font named by string-table entry 1, the same font as the anonymous
        // checkbox.
        passiveModeCheckBox.setFont(new Font(decodedStrings[1], Font.PLAIN, 10));
        passiveModeCheckBox.setEnabled(config.isPassiveModeEditable());
        passiveModeCheckBox.setVisible(config.isPassiveModeVisible());
    }

    private void buildLoginUserLabel() {
        loginUserLabel = new JLabel(config.connecting(decodedStrings[19]));
        loginUserLabel.setForeground(config.getTextColor());
        loginUserLabel.setVisible(config.isLoginUserVisible());
    }

    private void buildLoginUserField() {
        // Appends the site's user suffix only when it is not empty. User "bob" with suffix "x"
        // gives "bobx", and with suffix "" gives "bob". The suffix must not be null.
        loginUserField = new ConfigTextField(site.getUser() + (site.getUserSuffix().equals("") ? "" : "" + site.getUserSuffix()), config);
        loginUserField.setVisible(config.isLoginUserVisible());
        // LoginUserFocusListener gets this panel so it can act on the field when focus changes.
        loginUserField.addFocusListener(new LoginUserFocusListener(this));
    }

    /**
     * Pre-checks the box when the site user equals "anonymous" in any letter case. A null user
     * skips that test. In both branches the item listener is added only after the initial
     * selection, so starting checked does not overwrite the user and password fields.
     */
    private void buildAnonymousCheckBox() {
        boolean bypass = FtpAppletController.bypass;
        anonymousCheckBox = new JCheckBox(config.connecting(decodedStrings[0]));
        anonymousCheckBox.setBackground(config.foregroundColor());
        anonymousCheckBox.setForeground(config.getTextColor());
        anonymousCheckBox.setFont(new Font(decodedStrings[1], Font.PLAIN, 10));
        ConnectionSettingsPanel form1 = this;
        if (!bypass) {
            if (form1.site.getUser() != null) {
                form1 = this;
                if (!bypass) {
                    if (form1.site.getUser().equalsIgnoreCase("anonymous")) {
                        anonymousCheckBox.setSelected(true);
                    }
                    anonymousCheckBox.addItemListener(this);
                    anonymousCheckBox.setEnabled(config.isAnonymousEditable());
                    form1 = this;
                }
            }
            else {
                anonymousCheckBox.addItemListener(this);
                anonymousCheckBox.setEnabled(config.isAnonymousEditable());
                form1 = this;
            }
        }
        form1.anonymousCheckBox.setVisible(config.isAnonymousVisible());
    }

    private void buildMaxEntriesField() {
        // Starts with the site's maximum-entries value. storeSettings parses this field's text as
        // the node's port, and loadNodeIntoForm fills it from node.getPort.
        maxEntriesField = new JTextField(site.getMaxEntries() + "", 4);
        // Its enabled state follows the remote path editability flag, not a flag of its own.
        maxEntriesField.setEnabled(config.isRemotePathEditable());
        maxEntriesField.setVisible(config.isMaxEntriesVisible());
    }

    private void buildRemotePathLabel() {
        remotePathLabel = new JLabel(config.connecting(decodedStrings[97]));
        remotePathLabel.setForeground(config.getTextColor());
        remotePathLabel.setVisible(config.isRemotePathVisible());
        remotePathLabel.setEnabled(config.isRemotePathEditable());
    }

    private void buildRemotePathField() {
        // storeSettings writes this field's text to the node's host, and loadNodeIntoForm fills it
        // from node.getHost.
        remotePathField = new ConfigTextField(site.getRemotePath(), config);
        remotePathField.setEnabled(config.isRemotePathEditable());
        remotePathField.setVisible(config.isRemotePathVisible());
    }

    private void buildTransferModeLabel() {
        transferModeLabel = new JLabel(config.connecting(decodedStrings[95]));
        transferModeLabel.setForeground(config.getTextColor());
        transferModeLabel.setVisible(config.isTransferModeVisible());
    }

    /**
     * All timeout controls share the transfer-mode visibility flag. Both spinners allow 1 to
     * 100000000 seconds in steps of 10.
     */
    private void buildTimeoutControls() {
        keepAliveLabel = new JLabel(config.connecting(decodedStrings[29]));
        keepAliveLabel.setForeground(config.getTextColor());
        keepAliveLabel.setVisible(config.isTransferModeVisible());
        keepAliveSpinner = new LongSpinner(1L, 100000000L, 10L);
        keepAliveSpinner.setVisible(config.isTransferModeVisible());
        // Integer division drops part-seconds. 1500 ms shows as 1, and storeSettings later stores
        // 1000.
        keepAliveSpinner.setLongValue(config.getKeepAliveMillis() / MILLIS_PER_SECOND);
        idleTimeoutLabel = new JLabel(config.connecting(decodedStrings[33]));
        idleTimeoutLabel.setForeground(config.getTextColor());
        idleTimeoutLabel.setVisible(config.isTransferModeVisible());
        retryDelayLabel = new JLabel(config.connecting(decodedStrings[30]));
        retryDelayLabel.setForeground(config.getTextColor());
        retryDelayLabel.setVisible(config.isTransferModeVisible());
        retryDelaySpinner = new LongSpinner(1L, 100000000L, 10L);
        retryDelaySpinner.setVisible(config.isTransferModeVisible());
        retryDelaySpinner.setLongValue(config.getRetryDelayMillis() / MILLIS_PER_SECOND);
        retryLabel = new JLabel(config.connecting(decodedStrings[32]));
        retryLabel.setForeground(config.getTextColor());
        retryLabel.setVisible(config.isTransferModeVisible());
        retryCheckBox = new JCheckBox(config.connecting(decodedStrings[31]));
        retryCheckBox.setBackground(config.foregroundColor());
        retryCheckBox.setForeground(config.getTextColor());
        retryCheckBox.setVisible(config.isTransferModeVisible());
        retryCheckBox.setSelected(config.isRetrySelected());
    }

    /**
     * Builds the file filter group: an enable checkbox, a pattern field and a size spinner.
     * storeSettings writes these to the node's fileFilterEnabled, fileFilterPatterns and
     * fileFilterSize.
     */
    private void buildLocalPanel() {
        localPanel = new JPanel();
        localPanel.setBackground(config.foregroundColor());
        localPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        useLocalDirCheckBox = new JCheckBox(config.connecting(decodedStrings[51]));
        useLocalDirCheckBox.setBackground(config.foregroundColor());
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBackground(config.foregroundColor());
        panel.add(useLocalDirCheckBox);
        useLocalDirCheckBox.addActionListener(new SettingsCheckListener(this));
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.gridwidth = 3;
        localPanel.add(panel, constraints);
        localDirField = new JTextField();
        localDirLabel = new JLabel(config.connecting(decodedStrings[49]));
        localDirLabel.setBackground(config.foregroundColor());
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 0.1;
        localPanel.add(localDirLabel, constraints);
        offsetLabel = new JLabel(config.connecting(decodedStrings[48]));
        offsetLabel.setBackground(config.foregroundColor());
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.weightx = 0.9;
        constraints.gridwidth = 2;
        localPanel.add(localDirField, constraints);
        // The controller's local directory list is joined by CsvUtil into one field.
        localDirField.setText(CsvUtil.join(config.getLocalDirs()));
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.weightx = 0.1;
        constraints.gridwidth = 1;
        localPanel.add(offsetLabel, constraints);
        // Allows 0 to Long.MAX_VALUE in steps of 1.
        offsetSpinner = new LongSpinner(0L, Long.MAX_VALUE, 1L);
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.weightx = 0.45;
        localPanel.add(offsetSpinner, constraints);
        offsetSpinner.setLongValue(config.getOffset().longValue());
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.weightx = 0.45;
        JLabel label = new JLabel(config.connecting(decodedStrings[50]));
        localPanel.add(label, constraints);
    }

    private void buildProtocolLabel() {
        ConnectionSettingsPanel form = this;
        if (!FtpAppletController.bypass) {
            protocolLabel = new JLabel(config.connecting(decodedStrings[90]));
            form = this;
        }
        form.protocolLabel.setForeground(config.getTextColor());
    }

    /**
     * Splits the controller's protocol list on commas and maps each token equal to one of eight
     * AppState identifiers to a {label, identifier} pair, in token order. Unknown tokens are
     * dropped, and repeated ones appear twice. StringTokenizer skips empty tokens and does not
     * trim, so a token with a leading space matches nothing.
     */
    private Vector<String[]> getProtocolEntries() {
        boolean bypass = FtpAppletController.bypass;
        Vector vector = new Vector();
        // For the list "FTP,SFTP", written here with the AppState identifiers' names, the result
        // is two pairs, with labels from entries 63 and 72.
        StringTokenizer tokenizer = new StringTokenizer(config.getProtocols(), ",");
        while (tokenizer.hasMoreElements()) {
            String s = tokenizer.nextToken();
            // Each token is tested against the identifiers in turn, and breaking out of step2
            // stops at the first match.
            boolean equals = s.equals(AppState.FTP);
            step2: {
                if (!bypass) {
                    if (equals) {
                        vector.add(new String[]{decodedStrings[63], s});
                        if (!bypass) {
                            break step2;
                        }
                    }
                    equals = s.equals(AppState.SFTP);
                }
                if (!bypass) {
                    if (equals) {
                        vector.add(new String[]{decodedStrings[72], s});
                        if (!bypass) {
                            break step2;
                        }
                    }
                    equals = s.equals(AppState.FTPS);
                }
                if (!bypass) {
                    if (equals) {
                        vector.add(new String[]{decodedStrings[65], s});
                        if (!bypass) {
                            break step2;
                        }
                    }
                    equals = s.equals(AppState.FTPS_IMPLICIT);
                }
                if (!bypass) {
                    if (equals) {
                        vector.add(new String[]{decodedStrings[67], s});
                        if (!bypass) {
                            break step2;
                        }
                    }
                    equals = s.equals(AppState.WEBDAV);
                }
                if (!bypass) {
                    if (equals) {
                        vector.add(new String[]{decodedStrings[71], s});
                        if (!bypass) {
                            break step2;
                        }
                    }
                    equals = s.equals(AppState.STANDARD);
                }
                if (!bypass) {
                    if (equals) {
                        vector.add(new String[]{decodedStrings[26], s});
                        if (!bypass) {
                            break step2;
                        }
                    }
                    equals = s.equals(AppState.HTTP);
                }
                if (!bypass) {
                    if (equals) {
                        vector.add(new String[]{decodedStrings[73], s});
                        if (!bypass) {
                            break step2;
                        }
                    }
                    equals = s.equals(AppState.HTTPS);
                }
                if (!bypass && equals) {
                    vector.add(new String[]{decodedStrings[64], s});
                }
            }
            if (bypass) {
                break;
            }
        }
        return vector;
    }

    /**
     * Fills protocolByLabel, the combo labels and protocolIds in parallel from getProtocolEntries,
     * so position i means the same protocol in the combo and in protocolIds. It then builds the
     * combo and sets its visibility and editability.
     */
    private void buildProtocolCombo() {
        boolean bypass = FtpAppletController.bypass;
        Vector vector = getProtocolEntries();
        Vector labels = new Vector();
        int i = 0;
        ConnectionSettingsPanel form;
        while (true) {
            boolean enabled;
            step2: {
                step3: {
                    if (i < vector.size()) {
                        String[] entry = (String[]) vector.get(i);
                        // A repeated label overwrites the earlier mapping.
                        protocolByLabel.put(entry[0], entry[1]);
                        // the labels are emptied: each is its own item, so that the combo's positions stay apart
                        labels.add(new StringBuilder(entry[0]));
                        protocolIds.add(entry[1]);
                        i++;
                        if (bypass) {
                            break step3;
                        }
                        if (!bypass) {
                            continue;
                        }
                    }
                    enabled = config.isTransferModeVisible();
                    if (bypass) {
                        break step2;
                    }
                    // When transfer-mode controls are hidden, STANDARD is dropped. indexOf is
                    // taken before protocolIds.remove, so the same position leaves both lists.
                    if (!enabled && protocolIds.contains(AppState.STANDARD)) {
                        labels.remove(protocolIds.indexOf(AppState.STANDARD));
                        protocolIds.remove(AppState.STANDARD);
                    }
                }
                form = this;
                if (bypass) {
                    break;
                }
                enabled = form.protocolSelectable;
            }
            // not selectable: the combo is made but hidden, and keeps the site's protocol
            protocolCombo = new JComboBox(labels.toArray());
            // Hidden unless the panel was built as selectable and the controller shows protocols.
            protocolCombo.setVisible(enabled && config.isProtocolVisible());
            // Registered after construction. Building a combo from items selects the first one
            // without firing an event.
            protocolCombo.addItemListener(this);
            protocolCombo.setEnabled(config.isProtocolEditable());
            protocolLabel.setEnabled(config.isProtocolEditable());
            form = this;
            break;
        }
        // The label gets the same visibility rule as the combo.
        form.protocolLabel.setVisible(protocolSelectable && config.isProtocolVisible());
    }

    /**
     * Gives each group a titled border in the text colour. Every panel used here must already
     * exist, which buildUi ensures by building these panels before calling this method.
     */
    private void applyBorders() {
        TitledBorder border = BorderFactory.createTitledBorder(config.connecting(decodedStrings[89]));
        border.setTitleColor(config.getTextColor());
        optionsPanel.setBorder(border);
        TitledBorder border1 = BorderFactory.createTitledBorder(config.connecting(decodedStrings[83]));
        border1.setTitleColor(config.getTextColor());
        mainPanel.setBorder(border1);
        TitledBorder border2 = BorderFactory.createTitledBorder(config.connecting(decodedStrings[88]));
        border2.setTitleColor(config.getTextColor());
        proxyAuthPanel.setBorder(border2);
        TitledBorder border3 = BorderFactory.createTitledBorder(config.connecting(decodedStrings[80]));
        border3.setTitleColor(config.getTextColor());
        transferTypePanel.setBorder(border3);
        TitledBorder border4 = BorderFactory.createTitledBorder(config.connecting(decodedStrings[82]));
        border4.setTitleColor(config.getTextColor());
        hostPanel.setBorder(border4);
        TitledBorder border5 = BorderFactory.createTitledBorder(config.connecting(decodedStrings[87]));
        border5.setTitleColor(config.getTextColor());
        extrasPanel.setBorder(border5);
        // Unlike the other titles, this one is passed to the border as it stands, without going
        // through config.connecting.
        TitledBorder border6 = BorderFactory.createTitledBorder(decodedStrings[84]);
        border6.setTitleColor(config.getTextColor());
        advancedPanel.setBorder(border6);
        TitledBorder border7 = BorderFactory.createTitledBorder(config.connecting(decodedStrings[81]));
        border7.setTitleColor(config.getTextColor());
        sshKeyPanel.setBorder(border7);
        TitledBorder border8 = BorderFactory.createTitledBorder(config.connecting(decodedStrings[85]));
        border8.setTitleColor(config.getTextColor());
        localPanel.setBorder(border8);
        TitledBorder border9 = BorderFactory.createTitledBorder(config.connecting(decodedStrings[86]));
        border9.setTitleColor(config.getTextColor());
        certificatePanel.setBorder(border9);
    }

    /**
     * Applies the security combo's index. Index 0 disables and empties the five fields and marks
     * selectedNode's proxy as disabled. Any other index enables the fields and, when the host
     * panel is enabled, marks the node's proxy as enabled.
     */
    private void updateSecurityFields() {
        boolean bypass = FtpAppletController.bypass;
        // Only index 0 is special. Every other index takes the enabling path.
        boolean equals = securityCombo.getSelectedIndex() == 0;
        Object target;
        step1: {
            if (!bypass) {
                if (equals) {
                    hostField.setEnabled(false);
                    portField.setEnabled(false);
                    userField.setEnabled(false);
                    keyPassphraseField.setEnabled(false);
                    keyFileField.setEnabled(false);
                    // Clearing here means switching back to no proxy discards whatever was typed.
                    clearSecurityFields();
                    com.elrorio.ftpapplet.settings.ConnectionSettings node = selectedNode;
                    if (!bypass) {
                        if (node == null) {
                            return;
                        }
                        node = selectedNode;
                    }
                    node.setProxyEnabled(false);
                    if (!bypass) {
                        return;
                    }
                }
                hostField.setEnabled(true);
                portField.setEnabled(true);
                userField.setEnabled(true);
                keyPassphraseField.setEnabled(true);
                keyFileField.setEnabled(true);
                target = config;
                if (bypass) {
                    break step1;
                }
                equals = ((FtpAppletController) target).isHostPanelEnabled();
            }
            if (!equals) {
                return;
            }
            target = securityCombo.getSelectedItem().toString();
        }
        String s = (String) target;
        ConnectionSettingsPanel form = this;
        step2: {
            if (!bypass) {
                if (form.site.getSecurityType() != null) {
                    form = this;
                    if (bypass) {
                        break step2;
                    }
                    // When the site names a security type that differs from the selected item's
                    // text, the method returns before copying site values or marking the node.
                    if (!form.site.getSecurityType().equals("") && !s.equals(site.getSecurityType())) {
                        return;
                    }
                }
                // Reached when the site's type is null, empty or equal to the selection. The
                // site's proxy host, port, user, password and key file are copied into the fields.
                hostField.setText(site.getSecurityProxyHost());
                portField.setText(Integer.toString(site.getSecurityProxyPort()));
                userField.setText(site.getSecurityProxyUser());
                keyPassphraseField.setText(site.getSecurityProxyPassword());
                keyFileField.setText(site.getSecurityKeyFile());
                form = this;
            }
        }
        com.elrorio.ftpapplet.settings.ConnectionSettings node = form.selectedNode;
        if (!bypass) {
            if (node == null) {
                return;
            }
            node = selectedNode;
        }
        // Only reached when selectedNode is not null.
        node.setProxyEnabled(true);
    }

    /**
     * Searches protocolIds for s and selects the first match, then refreshes the protocol
     * controls. A null or unknown s leaves the combo unchanged. A changed selection also fires
     * itemStateChanged, so the refresh runs again from there.
     */
    private void selectProtocol(String s) {
        boolean bypass = FtpAppletController.bypass;
        Enumeration enumeration = protocolIds.elements();
        while (enumeration.hasMoreElements()) {
            String value = (String) enumeration.nextElement();
            step2: {
                if (!bypass) {
                    if (!value.equals(s)) {
                        break step2;
                    }
                    // The index in protocolIds is also the combo index, which is why the two must
                    // stay in step.
                    protocolCombo.setSelectedIndex(protocolIds.indexOf(value));
                    updateProtocolControls();
                }
                if (!bypass) {
                    return;
                }
            }
            if (bypass) {
                break;
            }
        }
    }

    /**
     * Items come from SecurityMode.getAll and are drawn by TransferModeRenderer. The controller's
     * transfer mode string is matched against entries 35, 36 and 34 to select KILOBYTE,
     * KILOBYTE_SUFFIX or MEGABYTE. With no match, the combo keeps its first item. getTransferMode
     * must not return null.
     */
    private void buildTransferModeCombo() {
        boolean bypass = FtpAppletController.bypass;
        transferModeCombo = new JComboBox(SecurityMode.getAll());
        transferModeCombo.setRenderer(new TransferModeRenderer(this, null));
        transferModeCombo.setVisible(config.isTransferModeVisible());
        transferModeCombo.setEnabled(config.isTransferModeEditable());
        String s = config.getTransferMode();
        boolean equals = s.equals(decodedStrings[35]);
        if (!bypass) {
            if (equals) {
                transferModeCombo.setSelectedItem(SecurityMode.KILOBYTE);
                if (!bypass) {
                    return;
                }
            }
            equals = s.equals(decodedStrings[36]);
        }
        if (!bypass) {
            if (equals) {
                transferModeCombo.setSelectedItem(SecurityMode.KILOBYTE_SUFFIX);
                if (!bypass) {
                    return;
                }
            }
            equals = s.equals(decodedStrings[34]);
        }
        // Reached only when neither of the first two entries matched.
        if (equals) {
            transferModeCombo.setSelectedItem(SecurityMode.MEGABYTE);
        }
    }

    // Shows and hides the form controls that apply to the selected protocol.
    private void updateProtocolControls() {
        // Each protocol branch sets the full list of affected controls itself, so the outcome does
        // not depend on the protocol that was shown before. The shared tail then shows either the
        // transfer-type panel or the proxy panel, or resets both.
        boolean bypass = FtpAppletController.bypass;
        // The remote path's scheme prefix is read once here. STANDARD, SFTP, FTPS_IMPLICIT, FTP
        // and FTPS later strip it, while WEBDAV, HTTP and HTTPS keep the text as is.
        String text = remotePathField.getText();
        boolean hasScheme = false;
        int prefixLength = 0;
        boolean startsWith = text.startsWith("http://");
        boolean startsWith1;
        if (!bypass) {
            if (!startsWith) {
                startsWith1 = text.startsWith("https://");
                if (!bypass) {
                    if (startsWith1) {
                        startsWith = true;
                        hasScheme = startsWith;
                    }
                    startsWith1 = text.startsWith("https://");
                }
            }
            else {
                startsWith = true;
                hasScheme = startsWith;
                startsWith1 = text.startsWith("https://");
            }
        }
        else {
            hasScheme = startsWith;
            startsWith1 = text.startsWith("https://");
        }
        step1: {
            step2: {
                if (!bypass) {
                    if (startsWith1) {
                        prefixLength = 8;
                        if (!bypass) {
                            break step2;
                        }
                    }
                    startsWith1 = text.startsWith("http://");
                }
                if (bypass) {
                    break step1;
                }
                if (startsWith1) {
                    prefixLength = 7;
                }
            }
            // Resets the user and password labels from their default message keys. The HTTP and
            // HTTPS branch relabels them afterwards.
            loginUserLabel.setText(config.getMessages().getString(decodedStrings[19]));
            loginPasswordLabel.setText(config.getMessages().getString(decodedStrings[18]));
            updateKeyFileVisibility();
            // prefixed starts false. Only the FTP-family branches set it, and it decides later
            // whether the transfer-type panel is shown.
            startsWith1 = false;
        }
        boolean prefixed = startsWith1;
        boolean contains = this.selectedProtocol().equals(AppState.STANDARD);
        boolean state;
        step3: {
            ConnectionSettingsPanel form;
            step4: {
                step5: {
                    if (!bypass) {
                        if (contains) {
                            // isDefaultMaxEntries is true only while the field holds one of the
                            // protocols' default values. Only then is it replaced, so a value the
                            // user typed survives protocol switches.
                            state = isDefaultMaxEntries();
                            if (!bypass) {
                                if (state) {
                                    // STANDARD's default is entry 6, SFTP's entry 5,
                                    // FTPS_IMPLICIT's entry 4, and FTP's and FTPS's entry 3.
                                    maxEntriesField.setText(decodedStrings[6]);
                                }
                                remotePathLabel.setVisible(config.isRemotePathVisible());
                                remotePathField.setVisible(config.isRemotePathVisible());
                                maxEntriesField.setVisible(config.isMaxEntriesVisible());
                                advancedPanel.setVisible(false);
                                maxEntriesField.setEnabled(true);
                                passiveModeCheckBox.setVisible(false);
                                anonymousCheckBox.setVisible(false);
                                transferModeCombo.setEnabled(true);
                                transferModeCombo.setVisible(true);
                                transferModeLabel.setVisible(true);
                                keepAliveLabel.setVisible(true);
                                keepAliveSpinner.setVisible(true);
                                idleTimeoutLabel.setVisible(true);
                                retryDelayLabel.setVisible(true);
                                retryDelaySpinner.setVisible(true);
                                retryLabel.setVisible(true);
                                retryCheckBox.setVisible(true);
                                extrasPanel.setVisible(false);
                                // STANDARD is the only branch that shows the local file filter
                                // panel and the transfer-mode and timeout rows.
                                localPanel.setVisible(true);
                                certificatePanel.setVisible(false);
                                state = hasScheme;
                            }
                            if (bypass) {
                                break step3;
                            }
                            if (!state) {
                                break step5;
                            }
                            remotePathField.setText(text.substring(prefixLength));
                            if (!bypass) {
                                break step5;
                            }
                        }
                        contains = this.selectedProtocol().equals(AppState.SFTP);
                    }
                    if (!bypass) {
                        if (contains) {
                            state = isDefaultMaxEntries();
                            if (!bypass) {
                                if (state) {
                                    maxEntriesField.setText(decodedStrings[5]);
                                }
                                remotePathLabel.setVisible(config.isRemotePathVisible());
                                remotePathField.setVisible(config.isRemotePathVisible());
                                maxEntriesField.setVisible(config.isMaxEntriesVisible());
                                advancedPanel.setVisible(false);
                                maxEntriesField.setEnabled(true);
                                passiveModeCheckBox.setVisible(false);
                                anonymousCheckBox.setVisible(false);
                                transferModeCombo.setEnabled(false);
                                transferModeCombo.setVisible(false);
                                transferModeLabel.setVisible(false);
                                keepAliveLabel.setVisible(false);
                                keepAliveSpinner.setVisible(false);
                                idleTimeoutLabel.setVisible(false);
                                retryDelayLabel.setVisible(false);
                                retryDelaySpinner.setVisible(false);
                                retryLabel.setVisible(false);
                                retryCheckBox.setVisible(false);
                                extrasPanel.setVisible(false);
                                // SFTP hides every FTP-only control as well as the local and
                                // certificate panels. Its proxy handling follows in the tail.
                                localPanel.setVisible(false);
                                certificatePanel.setVisible(false);
                                state = hasScheme;
                            }
                            if (bypass) {
                                break step3;
                            }
                            if (!state) {
                                break step5;
                            }
                            remotePathField.setText(text.substring(prefixLength));
                            if (!bypass) {
                                break step5;
                            }
                        }
                        contains = this.selectedProtocol().equals(AppState.FTPS_IMPLICIT);
                    }
                    if (!bypass) {
                        if (contains) {
                            // FTPS_IMPLICIT counts as FTP-family, so the tail may show the
                            // transfer-type panel.
                            prefixed = true;
                            state = isDefaultMaxEntries();
                            if (!bypass) {
                                if (state) {
                                    maxEntriesField.setText(decodedStrings[4]);
                                }
                                remotePathLabel.setVisible(config.isRemotePathVisible());
                                remotePathField.setVisible(config.isRemotePathVisible());
                                maxEntriesField.setVisible(config.isMaxEntriesVisible());
                                advancedPanel.setVisible(config.isAdvancedEnabled());
                                maxEntriesField.setEnabled(true);
                                passiveModeCheckBox.setVisible(config.isPassiveModeVisible());
                                anonymousCheckBox.setVisible(config.isAnonymousVisible());
                                passiveModeCheckBox.setEnabled(config.isPassiveModeEditable());
                                anonymousCheckBox.setEnabled(config.isAnonymousEditable());
                                transferModeCombo.setEnabled(false);
                                transferModeCombo.setVisible(false);
                                transferModeLabel.setVisible(false);
                                keepAliveLabel.setVisible(false);
                                keepAliveSpinner.setVisible(false);
                                idleTimeoutLabel.setVisible(false);
                                retryDelayLabel.setVisible(false);
                                retryDelaySpinner.setVisible(false);
                                retryLabel.setVisible(false);
                                retryCheckBox.setVisible(false);
                                extrasPanel.setVisible(false);
                                localPanel.setVisible(false);
                                certificatePanel.setVisible(config.isCertificateEnabled());
                                state = hasScheme;
                            }
                            if (bypass) {
                                break step3;
                            }
                            if (!state) {
                                break step5;
                            }
                            remotePathField.setText(text.substring(prefixLength));
                            if (!bypass) {
                                break step5;
                            }
                        }
                        contains = this.selectedProtocol().equals(AppState.WEBDAV);
                    }
                    boolean equals;
                    step6: {
                        step7: {
                            JComboBox combo;
                            step8: {
                                if (!bypass) {
                                    if (contains) {
                                        remotePathLabel.setVisible(config.isRemotePathVisible());
                                        remotePathField.setVisible(config.isRemotePathVisible());
                                        advancedPanel.setVisible(false);
                                        // WEBDAV hides the entries field and leaves the remote
                                        // path text, scheme included, as it stands.
                                        maxEntriesField.setVisible(false);
                                        passiveModeCheckBox.setVisible(false);
                                        anonymousCheckBox.setVisible(false);
                                        transferModeCombo.setVisible(false);
                                        transferModeLabel.setVisible(false);
                                        keepAliveLabel.setVisible(false);
                                        keepAliveSpinner.setVisible(false);
                                        idleTimeoutLabel.setVisible(false);
                                        retryDelayLabel.setVisible(false);
                                        retryDelaySpinner.setVisible(false);
                                        retryLabel.setVisible(false);
                                        retryCheckBox.setVisible(false);
                                        extrasPanel.setVisible(false);
                                        localPanel.setVisible(false);
                                        certificatePanel.setVisible(config.isCertificateEnabled());
                                        JTextField pathField = remotePathField;
                                        if (!bypass) {
                                            // An empty remote path gets the default from entry 68.
                                            // Existing text is kept.
                                            if (!pathField.getText().equals("")) {
                                                form = this;
                                                if (bypass) {
                                                    break step4;
                                                }
                                                if (form.remotePathField.getText() != null) {
                                                    break step5;
                                                }
                                            }
                                            pathField = remotePathField;
                                        }
                                        pathField.setText(decodedStrings[68]);
                                        if (!bypass) {
                                            break step5;
                                        }
                                    }
                                    combo = this.protocolCombo;
                                    if (bypass) {
                                        break step8;
                                    }
                                    // HTTP and HTTPS share one branch. Any other protocol falls
                                    // through to the FTP and FTPS branch below.
                                    contains = selectedProtocol().equals(AppState.HTTP);
                                }
                                if (!contains) {
                                    equals = this.selectedProtocol().equals(AppState.HTTPS);
                                    if (bypass) {
                                        break step6;
                                    }
                                    if (!equals) {
                                        break step7;
                                    }
                                }
                                // HTTP and HTTPS hide the remote path entirely and show the extras
                                // panel.
                                maxEntriesField.setVisible(false);
                                anonymousCheckBox.setVisible(false);
                                passiveModeCheckBox.setVisible(false);
                                remotePathLabel.setVisible(false);
                                remotePathField.setVisible(false);
                                combo = transferModeCombo;
                            }
                            combo.setVisible(false);
                            transferModeLabel.setVisible(false);
                            keepAliveLabel.setVisible(false);
                            keepAliveSpinner.setVisible(false);
                            idleTimeoutLabel.setVisible(false);
                            retryDelayLabel.setVisible(false);
                            retryDelaySpinner.setVisible(false);
                            retryLabel.setVisible(false);
                            retryCheckBox.setVisible(false);
                            extrasPanel.setVisible(true);
                            advancedPanel.setVisible(false);
                            localPanel.setVisible(false);
                            certificatePanel.setVisible(false);
                            // The user and password rows are relabelled for web protocols from
                            // message keys 66 and 74.
                            loginUserLabel.setText(config.getMessages().getString(decodedStrings[66]));
                            loginPasswordLabel.setText(config.getMessages().getString(decodedStrings[74]));
                            if (!bypass) {
                                break step5;
                            }
                        }
                        // Only FTP, FTPS and identifiers matched by no earlier branch reach this
                        // point.
                        equals = isDefaultMaxEntries();
                    }
                    if (!bypass) {
                        if (equals) {
                            ConnectionSettingsPanel form2 = this;
                            if (!bypass) {
                                // Both FTP and FTPS take default entry 3.
                                if (!form2.selectedProtocol().equals(AppState.FTP)) {
                                    equals = this.selectedProtocol().equals(AppState.FTPS);
                                    if (!bypass) {
                                        if (equals) {
                                            form2 = this;
                                            form2.maxEntriesField.setText(decodedStrings[3]);
                                        }
                                        equals = config.isRemotePathEditable();
                                    }
                                }
                                else {
                                    form2 = this;
                                    form2.maxEntriesField.setText(decodedStrings[3]);
                                    equals = config.isRemotePathEditable();
                                }
                            }
                            else {
                                form2.maxEntriesField.setText(decodedStrings[3]);
                                equals = config.isRemotePathEditable();
                            }
                        }
                        else {
                            equals = config.isRemotePathEditable();
                        }
                    }
                    step9: {
                        JPanel panel;
                        if (!bypass) {
                            if (equals) {
                                // Editability follows the remote-path flag, which the entries
                                // field also uses.
                                maxEntriesField.setEnabled(true);
                            }
                            // Marks FTP and FTPS as FTP-family for the transfer-type tail.
                            prefixed = true;
                            remotePathLabel.setVisible(config.isRemotePathVisible());
                            remotePathField.setVisible(config.isRemotePathVisible());
                            maxEntriesField.setVisible(config.isMaxEntriesVisible());
                            passiveModeCheckBox.setVisible(config.isPassiveModeVisible());
                            anonymousCheckBox.setVisible(config.isAnonymousVisible());
                            passiveModeCheckBox.setEnabled(config.isPassiveModeEditable());
                            anonymousCheckBox.setEnabled(config.isAnonymousEditable());
                            transferModeCombo.setVisible(false);
                            transferModeLabel.setVisible(false);
                            keepAliveLabel.setVisible(false);
                            keepAliveSpinner.setVisible(false);
                            idleTimeoutLabel.setVisible(false);
                            retryDelayLabel.setVisible(false);
                            retryDelaySpinner.setVisible(false);
                            retryLabel.setVisible(false);
                            retryCheckBox.setVisible(false);
                            extrasPanel.setVisible(false);
                            advancedPanel.setVisible(config.isAdvancedEnabled());
                            localPanel.setVisible(false);
                            panel = this;
                            if (bypass) {
                                panel.setVisible(false);
                                break step9;
                            }
                            // Of the two protocols in this branch, only FTPS shows the certificate
                            // panel.
                            equals = ((ConnectionSettingsPanel) panel).selectedProtocol().equals(AppState.FTPS);
                        }
                        if (equals) {
                            certificatePanel.setVisible(config.isCertificateEnabled());
                            if (bypass) {
                                panel = certificatePanel;
                                panel.setVisible(false);
                            }
                        }
                        else {
                            panel = certificatePanel;
                            panel.setVisible(false);
                        }
                    }
                    state = hasScheme;
                    if (bypass) {
                        break step3;
                    }
                    if (state) {
                        remotePathField.setText(text.substring(prefixLength));
                    }
                }
                form = this;
            }
            // The tail starts from the transfer-type flag.
            state = form.config.isTransferTypeEnabled();
        }
        ConnectionSettingsPanel form;
        step10: {
            if (!bypass) {
                if (state) {
                    state = prefixed;
                    if (bypass) {
                        break step10;
                    }
                    // For FTP-family protocols with transfer type enabled, the transfer-type panel
                    // is shown, the proxy and extras panels are hidden, and the method returns.
                    if (state) {
                        transferTypePanel.setVisible(true);
                        proxyAuthPanel.setVisible(false);
                        extrasPanel.setVisible(false);
                        if (!bypass) {
                            return;
                        }
                    }
                }
                form = this;
                if (bypass) {
                    form.clearProxyFields();
                    return;
                }
                // Otherwise the proxy panel is considered, but only when proxy auth is enabled.
                state = form.config.isProxyAuthEnabled();
            }
        }
        if (state) {
            form = this;
            if (!bypass) {
                // SFTP turns the proxy on, with use-proxy both selected and enabled.
                if (form.selectedProtocol().equals(AppState.SFTP)) {
                    transferTypePanel.setVisible(false);
                    advancedPanel.setVisible(false);
                    useProxyCheckBox.setSelected(true);
                    useProxyCheckBox.setEnabled(true);
                    proxyAuthCheckBox.setEnabled(config.isProxyAuthEditable());
                    boolean authEnabled = false;
                    ConnectionSettingsPanel form2 = this;
                    if (!bypass) {
                        // The auth default comes from the controller parameter named by entry 70.
                        // Boolean.valueOf treats anything other than "true", in any letter case,
                        // as false, and a missing parameter also leaves it false.
                        if (form2.config.getParameter(decodedStrings[70]) != null) {
                            authEnabled = Boolean.valueOf(config.getParameter(decodedStrings[70]));
                        }
                        proxyAuthCheckBox.setSelected(authEnabled);
                        proxyActionButton.setEnabled(authEnabled);
                        proxyUserField.setEnabled(authEnabled);
                        form2 = this;
                    }
                    form2.proxyPasswordField.setEnabled(authEnabled);
                    if (!bypass) {
                        if (authEnabled) {
                            // Credentials are copied from the site only when auth is on.
                            proxyUserField.setText(site.getProxyAuthUser());
                            proxyPasswordField.setText(site.getProxyAuthPassword());
                        }
                    }
                    else {
                        proxyPasswordField.setText(site.getProxyAuthPassword());
                    }
                    if (!bypass) {
                        return;
                    }
                }
                // Not SFTP: the transfer-type panel is hidden and the proxy controls are disabled,
                // then cleared below.
                transferTypePanel.setVisible(false);
                setProxyControlsEnabled(false);
                form = this;
            }
        }
        else {
            transferTypePanel.setVisible(false);
            setProxyControlsEnabled(false);
            form = this;
        }
        form.clearProxyFields();
    }

    /**
     * True when the field's text equals any of entries 3, 5, 4 or 6, the per-protocol defaults
     * that updateProtocolControls writes. Any other text, including an empty one, gives false.
     */
    private boolean isDefaultMaxEntries() {
        boolean bypass = FtpAppletController.bypass;
        String text = maxEntriesField.getText();
        boolean equals = text.equals(decodedStrings[3]);
        if (!bypass) {
            if (!equals) {
                equals = text.equals(decodedStrings[5]);
                if (bypass) {
                    return equals;
                }
                if (!equals) {
                    equals = text.equals(decodedStrings[4]);
                    if (bypass) {
                        return equals;
                    }
                    if (!equals) {
                        equals = text.equals(decodedStrings[6]);
                        if (bypass) {
                            return equals;
                        }
                        if (!equals) {
                            return false;
                        }
                    }
                }
            }
            equals = true;
        }
        return equals;
    }

    /**
     * Empties the form through clearFields. It does not change selectedNode.
     */
    public void resetForm() {
        clearFields();
    }

    /**
     * Must be called before storeSettings reaches its host-key lookup, which uses this repository.
     */
    public void setSiteRepository(com.elrorio.ftpapplet.sites.SiteRepository siteRepo) {
        siteRepository = siteRepo;
    }

    /**
     * A non-root node is loaded and the proxy panel refreshed. Selecting the root disables the
     * form and the security fields once and sets skipNextSelection. Later root selections do
     * nothing while that flag stays set.
     */
    private void onTreeSelectionChanged(TreeSelectionEvent event) {
        boolean bypass = FtpAppletController.bypass;
        // The cast assumes that every tree node is a ConnectionSettings.
        com.elrorio.ftpapplet.settings.ConnectionSettings lastPathComponent = (com.elrorio.ftpapplet.settings.ConnectionSettings) event.getPath().getLastPathComponent();
        boolean root = lastPathComponent.isRoot();
        ConnectionSettingsPanel form;
        if (!bypass) {
            if (!root) {
                // loadNodeIntoForm re-enables the form when skipNextSelection is set.
                loadNodeIntoForm(lastPathComponent);
                updateProxyPanelVisibility();
                if (!bypass) {
                    return;
                }
            }
            form = this;
            if (bypass) {
                form.skipNextSelection = true;
                return;
            }
            root = form.skipNextSelection;
        }
        if (root) {
            return;
        }
        setFormEnabled(false);
        setSecurityFieldsEnabled(false);
        form = this;
        form.skipNextSelection = true;
    }

    /**
     * Makes node the selectedNode, then copies its values into the controls. Optional groups are
     * read only when their controller flags are on. The SSH and local filter fields are always
     * loaded. Enabled states of the SSH rows are recomputed at the end from the checkbox.
     */
    private void loadNodeIntoForm(com.elrorio.ftpapplet.settings.ConnectionSettings node) {
        boolean bypass = FtpAppletController.bypass;
        selectedNode = node;
        // If the previous selection was the root, the form is re-enabled here, before any field is
        // written.
        boolean enabled = skipNextSelection;
        if (!bypass) {
            if (enabled) {
                setFormEnabled(true);
                skipNextSelection = false;
            }
            remotePathField.setText(node.getHost());
            // The node's port is shown in the entries field, the same field that storeSettings
            // parses back as the port.
            maxEntriesField.setText(Integer.toString(node.getPort()));
            loginUserField.setText(node.getUsername());
            loginPasswordField.setText(node.getPassword());
            noPasswordCheckBox.setSelected(node.isNoPassword());
            updatePasswordEnabled(true);
            enabled = config.isStartPathEnabled();
        }
        if (!bypass) {
            if (enabled) {
                startPathField.setText(node.getStartPath());
            }
            enabled = config.isDirListEnabled();
        }
        if (!bypass) {
            if (enabled) {
                dirListField.setText(node.getDirList());
            }
            // selectProtocol lays the form out for the node's protocol before the SOCKS, security
            // and proxy values are loaded.
            selectProtocol(node.getProtocol());
            enabled = config.isSocksProxyEnabled();
        }
        if (!bypass) {
            if (enabled) {
                socksProxyCheckBox.setSelected(node.isSocksProxySelected());
                socksProxyField.setText(node.getSocksProxy());
            }
            enabled = config.isHostPanelEnabled();
        }
        if (!bypass) {
            if (enabled) {
                // Only when the host panel exists. loadSecuritySettings also sets selectedNode's
                // proxy flag.
                loadSecuritySettings(node);
            }
            remotePathField.requestFocus();
            passiveModeCheckBox.setSelected(node.isPassive());
            anonymousCheckBox.setSelected(node.isAnonymous());
            enabled = config.isTransferModeVisible();
        }
        if (!bypass) {
            if (enabled) {
                transferModeCombo.setSelectedItem(SecurityMode.forName(node.getSecurityMode()));
                // Milliseconds become seconds with integer division. 45500 ms shows as 45.
                keepAliveSpinner.setLongValue(node.getKeepAliveMillis() / MILLIS_PER_SECOND);
                retryDelaySpinner.setLongValue(node.getRetryDelayMillis() / MILLIS_PER_SECOND);
                retryCheckBox.setSelected(node.isRetry());
            }
            enabled = config.isProxyAuthEnabled();
        }
        if (!bypass) {
            if (enabled) {
                loadProxySettings(node);
            }
            enabled = config.isTransferTypeEnabled();
        }
        if (!bypass) {
            if (enabled) {
                // A null transfer type selects the combo's first item.
                transferTypeCombo.setSelectedItem(node.getTransferType() != null ? node.getTransferType() : transferTypeCombo.getItemAt(0));
            }
            enabled = config.isExtrasEnabled();
        }
        if (!bypass) {
            if (enabled) {
                extrasCheckBox.setSelected(node.isExtras());
            }
            enabled = config.isAdvancedEnabled();
        }
        ConnectionSettingsPanel form1;
        step1: {
            if (!bypass) {
                if (enabled) {
                    secureDataCheckBox.setSelected(node.isSecureData());
                    passiveFallbackCheckBox.setSelected(node.isPassiveFallback());
                }
                form1 = this;
                if (bypass) {
                    break step1;
                }
                enabled = form1.config.isCertificateEnabled();
            }
            if (enabled) {
                useCertificateCheckBox.setSelected(node.isUseCertificate());
                certificatePathLabel.setEnabled(useCertificateCheckBox.isSelected());
                certificateBrowseButton.setEnabled(useCertificateCheckBox.isSelected());
                certificatePathField.setText(node.getCertificatePath());
                certificatePasswordLabel.setEnabled(useCertificateCheckBox.isSelected());
                certificatePasswordField.setEnabled(useCertificateCheckBox.isSelected());
                certificatePasswordField.setText(node.getCertificatePassword());
            }
            // The SSH fields are loaded whether or not the SSH tab is enabled, because buildUi
            // always creates them.
            sshKeyCheckBox.setSelected(node.isUsePrivateKey());
            sshKeyFileLabel.setEnabled(sshKeyCheckBox.isSelected());
            sshCertLabel.setEnabled(sshKeyCheckBox.isSelected());
            sshKeyFileField.setText(node.getPrivateKeyPath());
            sshKeyPassphraseField.setText(node.getPrivateKeyPassphrase());
            sshCertField.setText(node.getSshCert());
            sshKeyLabel.setEnabled(node.isSshKeySet());
            sshKeyField.setText(node.getSshKey());
            sshAgentCheckBox.setSelected(node.isSshAgent());
            localDirField.setText(node.getFileFilterPatterns());
            form1 = this;
        }
        try {
            // new Long throws NumberFormatException for a null or non-numeric size. It is caught,
            // and the spinner keeps its previous value.
            form1.offsetSpinner.setLongValue(new Long(node.getFileFilterSize()).longValue());
        }
        catch (NumberFormatException ignored) {
        }
        useLocalDirCheckBox.setSelected(node.isFileFilterEnabled());
        // Field, button and passphrase follow the key-file label, and the key text follows the
        // checkbox, so enabled states match the loaded selection.
        sshKeyFileField.setEnabled(sshKeyFileLabel.isEnabled());
        sshKeyFileButton.setEnabled(sshKeyFileLabel.isEnabled());
        sshKeyPassphraseLabel.setEnabled(sshKeyFileLabel.isEnabled());
        sshKeyPassphraseField.setEnabled(sshKeyFileLabel.isEnabled());
        sshKeyFileField.setEnabled(sshKeyFileLabel.isEnabled());
        sshCertField.setEnabled(sshCertLabel.isEnabled());
        sshCertButton.setEnabled(sshCertLabel.isEnabled());
        sshKeyLabel.setEnabled(sshKeyCheckBox.isSelected());
        sshKeyField.setEnabled(sshKeyLabel.isEnabled());
        sshAgentCheckBox.setEnabled(sshKeyCheckBox.isSelected());
    }

    /**
     * Clears the proxy controls first. For an SFTP node it enables them and loads use-proxy, DNS
     * and auth credentials. Without auth, the credentials are emptied and disabled. Any other
     * protocol leaves every proxy control disabled.
     */
    private void loadProxySettings(com.elrorio.ftpapplet.settings.ConnectionSettings node) {
        boolean bypass = FtpAppletController.bypass;
        clearProxyFields();
        if (!bypass) {
            if (node.getProtocol().equals(AppState.SFTP)) {
                setProxyControlsEnabled(true);
                if (!bypass) {
                    // Every normal path calls updatePasswordEnabled(true), so the login password
                    // field again follows the no-password checkbox.
                    if (node.isUseProxy()) {
                        useProxyCheckBox.setSelected(true);
                        updatePasswordEnabled(true);
                        if (bypass) {
                            useProxyCheckBox.setSelected(false);
                            updatePasswordEnabled(false);
                        }
                    }
                    else {
                        useProxyCheckBox.setSelected(false);
                        updatePasswordEnabled(true);
                    }
                }
                else {
                    updatePasswordEnabled(false);
                }
                // DNS is loaded for every SFTP node, whatever the use-proxy setting.
                proxyDnsCheckBox.setSelected(node.isProxyDns());
                if (!bypass) {
                    if (node.isProxyAuth()) {
                        proxyAuthCheckBox.setSelected(true);
                        proxyUserField.setEnabled(true);
                        proxyUserField.setText(node.getProxyAuthUser());
                        proxyActionButton.setEnabled(true);
                        proxyPasswordField.setEnabled(true);
                        proxyPasswordField.setText(node.getProxyAuthPassword());
                        if (!bypass) {
                            return;
                        }
                    }
                    // Auth is off: the user and password are emptied and disabled, together with
                    // the action button.
                    proxyAuthCheckBox.setSelected(false);
                    proxyUserField.setText("");
                    proxyUserField.setEnabled(false);
                    proxyActionButton.setEnabled(false);
                    proxyPasswordField.setEnabled(false);
                    proxyPasswordField.setText("");
                }
                if (!bypass) {
                    return;
                }
            }
            // A non-SFTP node disables all proxy controls.
            setProxyControlsEnabled(false);
        }
        updatePasswordEnabled(true);
    }

    /**
     * The password field is enabled only when no-password is unchecked and enabled is true.
     * Example: with no-password checked the field is disabled whatever the argument is.
     */
    private void updatePasswordEnabled(boolean enabled) {
        boolean bypass = FtpAppletController.bypass;
        JPasswordField passwordField = this.loginPasswordField;
        boolean selected = noPasswordCheckBox.isSelected();
        step1: {
            if (!bypass) {
                if (selected) {
                    selected = false;
                    break step1;
                }
                selected = enabled;
            }
            if (!bypass) {
                if (selected) {
                    selected = true;
                }
                else {
                    selected = false;
                }
            }
        }
        // Applies the combined rule.
        passwordField.setEnabled(selected);
        JPasswordField field = this.loginPasswordField;
        if (!bypass) {
            if (field.isEnabled()) {
                return;
            }
            field = this.loginPasswordField;
        }
        // A disabled field is always emptied, so a password hidden by no-password is not kept.
        field.setText("");
    }

    /**
     * When the node's proxy is enabled, its security type string is parsed as the combo index.
     * storeSettings writes it as that index, so "2" selects index 2, and a non-numeric value
     * throws. A node without a proxy selects index 0. Then the fields are filled and enabled, or
     * cleared and disabled, and selectedNode's proxy flag is set to match.
     */
    private void loadSecuritySettings(com.elrorio.ftpapplet.settings.ConnectionSettings node) {
        boolean bypass = FtpAppletController.bypass;
        JComboBox combo = this.securityCombo;
        com.elrorio.ftpapplet.settings.ConnectionSettings source = node;
        String s;
        if (!bypass) {
            if (!source.isProxyEnabled()) {
                s = decodedStrings[7];
            }
            else {
                source = node;
                s = source.getSecurityType();
            }
        }
        else {
            s = source.getSecurityType();
        }
        // Integer.parseInt runs only when the node's proxy is enabled.
        combo.setSelectedIndex(source.isProxyEnabled() ? Integer.parseInt(s) : 0);
        ConnectionSettingsPanel form = this;
        if (!bypass) {
            if (form.securityCombo.getSelectedIndex() != 0) {
                // Any index other than 0 loads the node's proxy host, user, password and endpoint.
                hostField.setText(node.getProxyHost());
                portField.setText(node.getProxyPassword());
                userField.setText(node.getProxyUsername());
                keyPassphraseField.setText(node.getProxyPassword());
                // The port field is written twice. The later write, the proxy port as text, is the
                // one that stays.
                portField.setText(Integer.toString(node.getProxyPort()));
                keyFileField.setText(node.getEndpoint());
                setSecurityFieldsEnabled(true);
                com.elrorio.ftpapplet.settings.ConnectionSettings current = selectedNode;
                if (!bypass) {
                    if (current == null) {
                        return;
                    }
                    current = selectedNode;
                }
                current.setProxyEnabled(true);
                if (!bypass) {
                    return;
                }
            }
            // Index 0 disables and empties the security fields.
            setSecurityFieldsEnabled(false);
            clearSecurityFields();
            form = this;
        }
        com.elrorio.ftpapplet.settings.ConnectionSettings current = form.selectedNode;
        if (!bypass) {
            if (current == null) {
                return;
            }
            current = selectedNode;
        }
        current.setProxyEnabled(false);
    }

    /**
     * Does nothing unless the host panel is enabled, because these fields exist only then.
     */
    private void setSecurityFieldsEnabled(boolean enabled) {
        ConnectionSettingsPanel form = this;
        if (!FtpAppletController.bypass) {
            if (!form.config.isHostPanelEnabled()) {
                return;
            }
            hostField.setEnabled(enabled);
            this.portField.setEnabled(enabled);
            userField.setEnabled(enabled);
            keyPassphraseField.setEnabled(enabled);
            form = this;
        }
        form.keyFileField.setEnabled(enabled);
    }

    /**
     * Callers reach this only with the host panel built, because the fields are null otherwise.
     */
    private void clearSecurityFields() {
        hostField.setText("");
        portField.setText("");
        userField.setText("");
        keyPassphraseField.setText("");
        keyFileField.setText("");
    }

    /**
     * Unchecks both proxy checkboxes and empties the credentials. It does not change enabled
     * states.
     */
    private void clearProxyFields() {
        useProxyCheckBox.setSelected(false);
        proxyAuthCheckBox.setSelected(false);
        proxyUserField.setText("");
        proxyPasswordField.setText("");
    }

    /**
     * Enabling respects the controller's editability: a control is enabled only if enabled is true
     * and its config flag allows it. Disabling always disables. Optional groups are touched only
     * when their flags are on.
     */
    private void setFormEnabled(boolean enabled) {
        boolean bypass = FtpAppletController.bypass;
        JTextField pathField = remotePathField;
        boolean pathEnabled = enabled;
        step1: {
            if (!bypass) {
                if (!pathEnabled) {
                    pathEnabled = false;
                    break step1;
                }
                // Example: enabled true with remote path not editable leaves the field disabled.
                pathEnabled = config.isRemotePathEditable();
            }
            if (!bypass) {
                if (pathEnabled) {
                    pathEnabled = true;
                }
                else {
                    pathEnabled = false;
                }
            }
        }
        pathField.setEnabled(pathEnabled);
        JTextField entriesField = maxEntriesField;
        boolean entriesEnabled = enabled;
        step2: {
            if (!bypass) {
                if (!entriesEnabled) {
                    entriesEnabled = false;
                    break step2;
                }
                entriesEnabled = config.isRemotePathEditable();
            }
            if (!bypass) {
                if (entriesEnabled) {
                    entriesEnabled = true;
                }
                else {
                    entriesEnabled = false;
                }
            }
        }
        entriesField.setEnabled(entriesEnabled);
        // The user and password fields follow the argument directly. The no-password checkbox is
        // not consulted here.
        loginUserField.setEnabled(enabled);
        loginPasswordField.setEnabled(enabled);
        JComboBox combo = this.protocolCombo;
        boolean protocolEnabled = enabled;
        step3: {
            if (!bypass) {
                if (!protocolEnabled) {
                    protocolEnabled = false;
                    break step3;
                }
                protocolEnabled = config.isProtocolEditable();
            }
            if (!bypass) {
                if (protocolEnabled) {
                    protocolEnabled = true;
                }
                else {
                    protocolEnabled = false;
                }
            }
        }
        combo.setEnabled(protocolEnabled);
        JCheckBox anonymousBox = anonymousCheckBox;
        boolean anonymousEnabled = enabled;
        step4: {
            if (!bypass) {
                if (!anonymousEnabled) {
                    anonymousEnabled = false;
                    break step4;
                }
                anonymousEnabled = config.isAnonymousEditable();
            }
            if (!bypass) {
                if (anonymousEnabled) {
                    anonymousEnabled = true;
                }
                else {
                    anonymousEnabled = false;
                }
            }
        }
        anonymousBox.setEnabled(anonymousEnabled);
        JCheckBox passiveBox = this.passiveModeCheckBox;
        boolean passiveEnabled = enabled;
        step5: {
            if (!bypass) {
                if (!passiveEnabled) {
                    passiveEnabled = false;
                    break step5;
                }
                passiveEnabled = config.isPassiveModeEditable();
            }
            if (!bypass) {
                if (passiveEnabled) {
                    passiveEnabled = true;
                }
                else {
                    passiveEnabled = false;
                }
            }
        }
        passiveBox.setEnabled(passiveEnabled);
        // Start path, directory list, SOCKS and security controls change only when their features
        // are enabled.
        boolean flag = config.isStartPathEnabled();
        if (!bypass) {
            if (flag) {
                startPathField.setEnabled(enabled);
                startPathButton.setEnabled(enabled);
            }
            flag = config.isDirListEnabled();
        }
        if (!bypass) {
            if (flag) {
                dirListField.setEnabled(enabled);
            }
            flag = config.isSocksProxyEnabled();
        }
        if (!bypass) {
            if (flag) {
                socksProxyCheckBox.setEnabled(enabled);
                socksProxyField.setEnabled(enabled);
                socksProxyButton.setEnabled(enabled);
            }
            flag = config.isHostPanelEnabled();
        }
        ConnectionSettingsPanel form;
        if (!bypass) {
            if (flag) {
                securityCombo.setEnabled(enabled);
            }
            form = this;
            if (bypass) {
                form.setProxyControlsEnabled(enabled);
                return;
            }
            // Proxy controls change only when proxy auth is enabled.
            flag = form.config.isProxyAuthEnabled();
        }
        if (!flag) {
            return;
        }
        form = this;
        form.setProxyControlsEnabled(enabled);
    }

    /**
     * Empties text fields and unchecks the SOCKS and proxy boxes. Protocol, passive, anonymous,
     * transfer and SSH selections keep their values.
     */
    private void clearFields() {
        boolean bypass = FtpAppletController.bypass;
        String s = "";
        remotePathField.setText(s);
        loginUserField.setText(s);
        loginPasswordField.setText(s);
        boolean flag = config.isStartPathEnabled();
        if (!bypass) {
            if (flag) {
                startPathField.setText(s);
            }
            flag = config.isDirListEnabled();
        }
        if (!bypass) {
            if (flag) {
                dirListField.setText(s);
            }
            flag = config.isSocksProxyEnabled();
        }
        if (!bypass) {
            if (flag) {
                socksProxyField.setText(s);
                socksProxyCheckBox.setSelected(false);
            }
            flag = config.isHostPanelEnabled();
        }
        if (!bypass) {
            if (flag) {
                // Setting index 0 can fire the security combo's item listener, which
                // createListeners added when the host panel is enabled.
                securityCombo.setSelectedIndex(0);
                hostField.setText(s);
                portField.setText(s);
                userField.setText(s);
                keyPassphraseField.setText(s);
                keyFileField.setText(s);
            }
            flag = config.isProxyAuthEnabled();
        }
        ConnectionSettingsPanel form;
        if (!bypass) {
            if (flag) {
                useProxyCheckBox.setSelected(false);
                proxyAuthCheckBox.setSelected(false);
                proxyUserField.setText(s);
                proxyPasswordField.setText(s);
            }
            form = this;
            if (bypass) {
                form.sshKeyField.setText(defaultSshKeyText);
                return;
            }
            flag = form.config.isSshTabEnabled();
        }
        if (!flag) {
            return;
        }
        form = this;
        // The SSH key field is reset to defaultSshKeyText only when the SSH tab is enabled.
        form.sshKeyField.setText(defaultSshKeyText);
    }

    /**
     * Covers both proxy checkboxes, the action button and the credential fields.
     */
    private void setProxyControlsEnabled(boolean enabled) {
        useProxyCheckBox.setEnabled(enabled);
        proxyAuthCheckBox.setEnabled(enabled);
        proxyActionButton.setEnabled(enabled);
        proxyUserField.setEnabled(enabled);
        proxyPasswordField.setEnabled(enabled);
    }

    public com.elrorio.ftpapplet.settings.ConnectionSettings getSelectedNode() {
        return selectedNode;
    }

    // Copies the form contents into the selected node.
    public void storeSettings() {
        // Writes fields in a fixed order: connection, gated optional groups, SSH, certificate and
        // no-password. The host key step then runs for SFTP and FTPS nodes whose settings changed.
        // Any exception stops the method, is printed, and leaves the fields written so far on the
        // node.
        boolean bypass = FtpAppletController.bypass;
        try {
            com.elrorio.ftpapplet.settings.ConnectionSettings original = null;
            com.elrorio.ftpapplet.settings.ConnectionSettings current = selectedNode;
            step1: {
                if (!bypass) {
                    // With no node selected, a new one is created, and original stays null, so the
                    // host key step at the end is skipped.
                    if (current == null) {
                        selectedNode = new com.elrorio.ftpapplet.settings.ConnectionSettings();
                        if (!bypass) {
                            break step1;
                        }
                    }
                    current = selectedNode;
                }
                if (!bypass) {
                    // A node whose type equals entry 14 gets a ConnectionSettings built from it
                    // before anything is written. That object, kept as original, is later compared
                    // with the result.
                    if (current.getNodeType().equals(decodedStrings[14])) {
                        current = new com.elrorio.ftpapplet.settings.ConnectionSettings(selectedNode);
                        original = current;
                    }
                }
                else {
                    original = current;
                }
            }
            // The remote path field's text becomes the host.
            selectedNode.setHost(remotePathField.getText());
            try {
                // The entries field's text becomes the port. Text that does not parse, including
                // an empty one, stores 0.
                selectedNode.setPort(Integer.parseInt(maxEntriesField.getText()));
            }
            catch (Exception ex) {
                selectedNode.setPort(0);
            }
            selectedNode.setUsername(loginUserField.getText());
            selectedNode.setPassive(passiveModeCheckBox.isSelected());
            selectedNode.setAnonymous(anonymousCheckBox.isSelected());
            boolean enabled = this.config.isStartPathEnabled();
            if (!bypass) {
                if (enabled) {
                    selectedNode.setStartPath(startPathField.getText());
                }
                enabled = this.config.isDirListEnabled();
            }
            Object value;
            step2: {
                if (!bypass) {
                    if (enabled) {
                        selectedNode.setDirList(dirListField.getText());
                    }
                    value = this.config;
                    if (bypass) {
                        break step2;
                    }
                    enabled = ((FtpAppletController) value).isSocksProxyEnabled();
                }
                if (enabled) {
                    selectedNode.setSocksProxySelected(socksProxyCheckBox.isSelected());
                    selectedNode.setSocksProxy(socksProxyField.getText());
                }
                // getPassword returns a char array, which is turned into a String for the node.
                selectedNode.setPassword(new String(loginPasswordField.getPassword()));
                value = selectedProtocol();
            }
            String protocol = (String) value;
            selectedNode.setProtocol(protocol);
            selectedNode.setSecurityMode(transferModeCombo.getSelectedItem().toString());
            // Seconds go back to milliseconds: 45 becomes 45000.
            selectedNode.setKeepAliveMillis(keepAliveSpinner.getLongValue() * MILLIS_PER_SECOND);
            selectedNode.setRetryDelayMillis(retryDelaySpinner.getLongValue() * MILLIS_PER_SECOND);
            selectedNode.setRetry(retryCheckBox.isSelected());
            // The file filter fields are stored even when their panel is hidden.
            selectedNode.setFileFilterPatterns(localDirField.getText());
            selectedNode.setFileFilterSize(offsetSpinner.getValue().toString());
            selectedNode.setFileFilterEnabled(useLocalDirCheckBox.isSelected());
            ConnectionSettingsPanel form = this;
            step3: {
                if (!bypass) {
                    if (form.config.isHostPanelEnabled()) {
                        // The security type is stored as the combo index in string form, which
                        // loadSecuritySettings parses back.
                        selectedNode.setSecurityType(String.valueOf(this.securityCombo.getSelectedIndex()));
                        ConnectionSettingsPanel securityForm = this;
                        if (!bypass) {
                            if (securityForm.securityCombo.getSelectedIndex() != 0) {
                                selectedNode.setProxyEnabled(true);
                                selectedNode.setProxyHost(hostField.getText());
                                // A port field that does not parse stores -1.
                                int port = -1;
                                try {
                                    port = Integer.parseInt(this.portField.getText());
                                }
                                catch (Exception ex) {
                                }
                                selectedNode.setProxyPort(port);
                                selectedNode.setProxyUsername(userField.getText());
                                selectedNode.setProxyPassword(new String(keyPassphraseField.getPassword()));
                                selectedNode.setEndpoint(keyFileField.getText());
                                if (!bypass) {
                                    break step3;
                                }
                            }
                            securityForm = this;
                        }
                        securityForm.selectedNode.setProxyEnabled(false);
                        if (bypass) {
                            form = this;
                            form.selectedNode.setProxyEnabled(false);
                        }
                    }
                    else {
                        form = this;
                        form.selectedNode.setProxyEnabled(false);
                    }
                }
                else {
                    form.selectedNode.setProxyEnabled(false);
                }
            }
            ConnectionSettingsPanel proxyForm = this;
            step4: {
                if (!bypass) {
                    if (proxyForm.config.isProxyAuthEnabled()) {
                        // Records that proxy auth was offered for this node.
                        selectedNode.setProxyAuthAvailable(true);
                        com.elrorio.ftpapplet.settings.ConnectionSettings proxyNode = selectedNode;
                        if (!bypass) {
                            // Only SFTP stores the proxy choices. Other protocols store auth and
                            // use-proxy as false with empty credentials.
                            if (proxyNode.getProtocol().equals(AppState.SFTP)) {
                                selectedNode.setProxyAuth(proxyAuthCheckBox.isSelected());
                                selectedNode.setUseProxy(useProxyCheckBox.isSelected());
                                selectedNode.setProxyDns(proxyDnsCheckBox.isSelected());
                                selectedNode.setProxyAuthUser(proxyUserField.getText());
                                selectedNode.setProxyAuthPassword(new String(proxyPasswordField.getPassword()));
                                if (!bypass) {
                                    break step4;
                                }
                            }
                            selectedNode.setProxyAuth(false);
                            selectedNode.setUseProxy(false);
                            selectedNode.setProxyAuthUser("");
                            proxyNode = selectedNode;
                        }
                        proxyNode.setProxyAuthPassword("");
                        if (bypass) {
                            proxyForm = this;
                            proxyForm.selectedNode.setProxyAuthAvailable(false);
                        }
                    }
                    else {
                        proxyForm = this;
                        proxyForm.selectedNode.setProxyAuthAvailable(false);
                    }
                }
                else {
                    proxyForm.selectedNode.setProxyAuthAvailable(false);
                }
            }
            boolean optionEnabled = this.config.isTransferTypeEnabled();
            step5: {
                if (!bypass) {
                    if (optionEnabled) {
                        // The transfer type is stored only for FTP, FTPS and FTPS_IMPLICIT. Other
                        // protocols go straight to the advanced options.
                        String protocolName = selectedNode.getProtocol();
                        String type = protocolName;
                        if (!bypass) {
                            if (!type.equals(AppState.FTP)) {
                                type = protocolName;
                                if (!bypass) {
                                    if (!type.equals(AppState.FTPS)) {
                                        optionEnabled = protocolName.equals(AppState.FTPS_IMPLICIT);
                                        if (bypass) {
                                            break step5;
                                        }
                                        if (!optionEnabled) {
                                            optionEnabled = this.config.isAdvancedEnabled();
                                            break step5;
                                        }
                                    }
                                    type = transferTypeCombo.getSelectedItem().toString();
                                }
                            }
                            else {
                                type = transferTypeCombo.getSelectedItem().toString();
                            }
                        }
                        String transferType = type;
                        selectedNode.setTransferType(transferType);
                        // Entry 16 sets the primary flag alone. Entry 15 sets both secondary
                        // flags. Entry 17 clears all three. Any other text leaves the flags as
                        // they were.
                        optionEnabled = transferType.equals(decodedStrings[16]);
                        if (!bypass) {
                            if (optionEnabled) {
                                selectedNode.setSecondaryTransferType(false);
                                selectedNode.setSecondaryTransferTypeFlag(false);
                                selectedNode.setPrimaryTransferType(true);
                                if (!bypass) {
                                    optionEnabled = this.config.isAdvancedEnabled();
                                    break step5;
                                }
                            }
                            optionEnabled = transferType.equals(decodedStrings[15]);
                        }
                        if (!bypass) {
                            if (optionEnabled) {
                                selectedNode.setPrimaryTransferType(false);
                                selectedNode.setSecondaryTransferType(true);
                                selectedNode.setSecondaryTransferTypeFlag(true);
                                if (!bypass) {
                                    optionEnabled = this.config.isAdvancedEnabled();
                                    break step5;
                                }
                            }
                            optionEnabled = transferType.equals(decodedStrings[17]);
                        }
                        if (!bypass) {
                            if (optionEnabled) {
                                selectedNode.setPrimaryTransferType(false);
                                selectedNode.setSecondaryTransferType(false);
                                selectedNode.setSecondaryTransferTypeFlag(false);
                            }
                            optionEnabled = this.config.isAdvancedEnabled();
                        }
                    }
                    else {
                        optionEnabled = this.config.isAdvancedEnabled();
                    }
                }
            }
            if (!bypass) {
                if (optionEnabled) {
                    // Only when the advanced feature is enabled.
                    selectedNode.setSecureData(secureDataCheckBox.isSelected());
                    selectedNode.setPassiveFallback(passiveFallbackCheckBox.isSelected());
                }
                optionEnabled = this.config.isExtrasEnabled();
            }
            if (!bypass) {
                if (optionEnabled) {
                    selectedNode.setExtras(extrasCheckBox.isSelected());
                }
                optionEnabled = this.config.isSshTabEnabled();
            }
            if (!bypass) {
                if (optionEnabled) {
                    selectedNode.setUsePrivateKey(sshKeyCheckBox.isSelected());
                    // Each set flag, for the key file, certificate and key text, becomes true only
                    // for non-empty text. A null or empty value stores false.
                    String keyFile = sshKeyFileField.getText();
                    String keyFileText = keyFile;
                    step6: {
                        if (!bypass) {
                            if (keyFileText == null) {
                                selectedNode.setSshKeyFileSet(false);
                                break step6;
                            }
                            keyFileText = keyFile;
                        }
                        if (keyFileText.length() > 0) {
                            selectedNode.setSshKeyFileSet(true);
                            if (bypass) {
                                selectedNode.setSshKeyFileSet(false);
                            }
                        }
                        else {
                            selectedNode.setSshKeyFileSet(false);
                        }
                    }
                    selectedNode.setPrivateKeyPath(sshKeyFileField.getText());
                    selectedNode.setPrivateKeyPassphrase(new String(sshKeyPassphraseField.getPassword()));
                    String certFile = sshCertField.getText();
                    String certFileText = certFile;
                    step7: {
                        if (!bypass) {
                            if (certFileText == null) {
                                selectedNode.setSshCertSet(false);
                                break step7;
                            }
                            certFileText = certFile;
                        }
                        if (certFileText.length() > 0) {
                            selectedNode.setSshCertSet(true);
                            if (bypass) {
                                selectedNode.setSshCertSet(false);
                            }
                        }
                        else {
                            selectedNode.setSshCertSet(false);
                        }
                    }
                    selectedNode.setSshCert(sshCertField.getText());
                    selectedNode.setSshAgent(sshAgentCheckBox.isSelected());
                    // The key text and its set flag are stored together, so the node keeps the
                    // text and its flag in agreement.
                    String sshKey = sshKeyField.getText();
                    String sshKeyText = sshKey;
                    step8: {
                        if (!bypass) {
                            if (sshKeyText == null) {
                                selectedNode.setSshKeySet(false);
                                break step8;
                            }
                            sshKeyText = sshKey;
                        }
                        if (sshKeyText.length() > 0) {
                            selectedNode.setSshKeySet(true);
                            if (bypass) {
                                selectedNode.setSshKeySet(false);
                            }
                        }
                        else {
                            selectedNode.setSshKeySet(false);
                        }
                    }
                    selectedNode.setSshKey(sshKey);
                }
                optionEnabled = this.config.isCertificateEnabled();
            }
            ConnectionSettingsPanel form3;
            step9: {
                if (!bypass) {
                    if (optionEnabled) {
                        // Certificate use, path and password are stored only when the certificate
                        // feature is enabled.
                        selectedNode.setUseCertificate(useCertificateCheckBox.isSelected());
                        selectedNode.setCertificatePath(certificatePathField.getText());
                        selectedNode.setCertificatePassword(new String(certificatePasswordField.getPassword()));
                    }
                    form3 = this;
                    if (bypass) {
                        break step9;
                    }
                    optionEnabled = form3.noPasswordCheckBox.isSelected();
                }
                // No-password overrides the password stored earlier, replacing it with an empty
                // string.
                if (optionEnabled) {
                    selectedNode.setPassword("");
                }
                form3 = this;
            }
            form3.selectedNode.setNoPassword(noPasswordCheckBox.isSelected());
            com.elrorio.ftpapplet.settings.ConnectionSettings previous = original;
            if (!bypass) {
                if (previous == null) {
                    return;
                }
                previous = original;
            }
            // With an original, nothing more happens when hasSameSettings reports no change.
            boolean unchanged = previous.hasSameSettings(selectedNode);
            String key;
            step10: {
                if (!bypass) {
                    if (unchanged) {
                        return;
                    }
                    key = selectedNode.getProtocol();
                    if (bypass) {
                        break step10;
                    }
                    // Only SFTP and FTPS nodes continue to the host key step.
                    unchanged = key.equals(AppState.SFTP);
                }
                if (!unchanged) {
                    key = selectedNode.getProtocol();
                    if (bypass) {
                        break step10;
                    }
                    if (!key.equals(AppState.FTPS)) {
                        return;
                    }
                }
                // The key is the host followed directly by the port. Host "h" and port 22 give
                // "h22".
                key = selectedNode.getHost() + "" + selectedNode.getPort();
            }
            String siteKey = key;
            // siteRepository must have been set through setSiteRepository. Otherwise this call
            // fails and the catch below prints the exception.
            com.elrorio.ftpapplet.settings.ConnectionSettings stored = siteRepository.findByKey(siteKey);
            selectedNode.setKey(siteKey);
            com.elrorio.ftpapplet.settings.ConnectionSettings target = stored;
            if (!bypass) {
                if (target != null) {
                    // A stored node with this key supplies its fingerprint and host key.
                    selectedNode.setFingerprint(stored.getFingerprint());
                    selectedNode.setHostKey(stored.getHostKey());
                    if (!bypass) {
                        return;
                    }
                }
                // Without a stored node, the fingerprint is emptied and the host key set to null.
                selectedNode.setFingerprint("");
                target = selectedNode;
            }
            target.setHostKey(null);
        }
        catch (Exception ex) {
            // Exceptions are printed and not rethrown, so callers cannot tell a partial store from
            // a complete one.
            ex.printStackTrace();
        }
    }

    /**
     * The proxy panel is visible only when proxy auth is enabled and the selected protocol is
     * SFTP. It is hidden otherwise, and the method does nothing before the panel exists.
     */
    private void updateProxyPanelVisibility() {
        boolean bypass = FtpAppletController.bypass;
        JPanel panel = this;
        if (!bypass) {
            if (((ConnectionSettingsPanel) panel).proxyAuthPanel == null) {
                return;
            }
            panel = this;
        }
        if (!bypass) {
            if (((ConnectionSettingsPanel) panel).config.isProxyAuthEnabled()) {
                panel = this;
                if (!bypass) {
                    // The check uses the combo's current protocol, not the node's.
                    if (((ConnectionSettingsPanel) panel).selectedProtocol().equals(AppState.SFTP)) {
                        proxyAuthPanel.setVisible(true);
                        if (!bypass) {
                            return;
                        }
                    }
                    panel = proxyAuthPanel;
                }
            }
            else {
                panel = proxyAuthPanel;
            }
        }
        panel.setVisible(false);
    }

    /**
     * Replaces the node without loading it into the fields. A later storeSettings writes the
     * current field values into it.
     */
    public void setSelectedNode(com.elrorio.ftpapplet.settings.ConnectionSettings node) {
        selectedNode = node;
    }

    /**
     * Gives keyboard focus to the remote path field, as loadNodeIntoForm also does.
     */
    public void focusRemotePath() {
        remotePathField.requestFocus();
    }

    /**
     * The static accessors from here on return a private field or forward to a private helper, so
     * that listener classes in the package can reach them.
     */
    static JCheckBox getNoPasswordCheckBox(ConnectionSettingsPanel panel) {
        return panel.noPasswordCheckBox;
    }

    static JPasswordField getLoginPasswordField(ConnectionSettingsPanel panel) {
        return panel.loginPasswordField;
    }

    static JFileChooser getCertificateChooser(ConnectionSettingsPanel panel) {
        return panel.certificateChooser;
    }

    static JTextField getCertificatePathField(ConnectionSettingsPanel panel) {
        return panel.certificatePathField;
    }

    static JLabel getCertificatePathLabel(ConnectionSettingsPanel panel) {
        return panel.certificatePathLabel;
    }

    static JButton getCertificateBrowseButton(ConnectionSettingsPanel panel) {
        return panel.certificateBrowseButton;
    }

    static JLabel getCertificatePasswordLabel(ConnectionSettingsPanel panel) {
        return panel.certificatePasswordLabel;
    }

    static JPasswordField getCertificatePasswordField(ConnectionSettingsPanel panel) {
        return panel.certificatePasswordField;
    }

    static JFileChooser getSshKeyFileChooser(ConnectionSettingsPanel panel) {
        return panel.sshKeyFileChooser;
    }

    static JTextField getSshKeyFileField(ConnectionSettingsPanel panel) {
        return panel.sshKeyFileField;
    }

    static JFileChooser getSshCertChooser(ConnectionSettingsPanel panel) {
        return panel.sshCertChooser;
    }

    static JTextField getSshCertField(ConnectionSettingsPanel panel) {
        return panel.sshCertField;
    }

    static JButton getSshCertButton(ConnectionSettingsPanel panel) {
        return panel.sshCertButton;
    }

    static JButton getSshKeyFileButton(ConnectionSettingsPanel panel) {
        return panel.sshKeyFileButton;
    }

    static JLabel getSshCertLabel(ConnectionSettingsPanel panel) {
        return panel.sshCertLabel;
    }

    static JLabel getSshKeyFileLabel(ConnectionSettingsPanel panel) {
        return panel.sshKeyFileLabel;
    }

    static JPasswordField getSshKeyPassphraseField(ConnectionSettingsPanel panel) {
        return panel.sshKeyPassphraseField;
    }

    static JLabel getSshKeyPassphraseLabel(ConnectionSettingsPanel panel) {
        return panel.sshKeyPassphraseLabel;
    }

    static JLabel getSshKeyLabel(ConnectionSettingsPanel panel) {
        return panel.sshKeyLabel;
    }

    static JTextField getSshKeyField(ConnectionSettingsPanel panel) {
        return panel.sshKeyField;
    }

    static JCheckBox getSshAgentCheckBox(ConnectionSettingsPanel panel) {
        return panel.sshAgentCheckBox;
    }

    static JTextField getProxyUserField(ConnectionSettingsPanel panel) {
        return panel.proxyUserField;
    }

    /**
     * Changes only the proxy credential button and fields, not the proxy checkboxes.
     */
    static void enableProxyCredentials(ConnectionSettingsPanel panel, boolean enabled) {
        panel.setProxyCredentialsEnabled(enabled);
    }

    /**
     * Entry point for TreeSelectionHandler into the root and node handling.
     */
    static void handleTreeSelection(ConnectionSettingsPanel panel, TreeSelectionEvent event) {
        panel.onTreeSelectionChanged(event);
    }

    static com.elrorio.ftpapplet.sites.SiteRepository getSiteRepository(ConnectionSettingsPanel panel) {
        return panel.siteRepository;
    }

    /**
     * Returns its argument so a caller can set the flag and test it in one expression.
     */
    static boolean setSkipNextSelection(ConnectionSettingsPanel panel, boolean skip) {
        panel.skipNextSelection = skip;
        return skip;
    }

    /**
     * Has the same editability rules as setFormEnabled.
     */
    static void applyFormEnabled(ConnectionSettingsPanel panel, boolean enabled) {
        panel.setFormEnabled(enabled);
    }

    static void applySecurityFieldsEnabled(ConnectionSettingsPanel panel, boolean enabled) {
        panel.setSecurityFieldsEnabled(enabled);
    }

    static void clearAllFields(ConnectionSettingsPanel panel) {
        panel.clearFields();
    }

    static JTextField getKeyFileField(ConnectionSettingsPanel panel) {
        return panel.keyFileField;
    }

    static JTextField getMaxEntriesField(ConnectionSettingsPanel panel) {
        return panel.maxEntriesField;
    }

    static JPanel getProxyAuthPanel(ConnectionSettingsPanel panel) {
        return panel.proxyAuthPanel;
    }

    static JPanel getTransferTypePanel(ConnectionSettingsPanel panel) {
        return panel.transferTypePanel;
    }

    /**
     * Reapplies the security combo's index to the fields and to selectedNode, as the security
     * combo listener needs.
     */
    static void refreshSecurityFields(ConnectionSettingsPanel panel) {
        panel.updateSecurityFields();
    }

    static JCheckBox getSocksProxyCheckBox(ConnectionSettingsPanel panel) {
        return panel.socksProxyCheckBox;
    }

    static JTextField getSocksProxyField(ConnectionSettingsPanel panel) {
        return panel.socksProxyField;
    }

    static JButton getSocksProxyButton(ConnectionSettingsPanel panel) {
        return panel.socksProxyButton;
    }

    static FtpAppletController getConfig(ConnectionSettingsPanel panel) {
        return panel.config;
    }

    static JTextField getStartPathField(ConnectionSettingsPanel panel) {
        return panel.startPathField;
    }

    static JCheckBox getAnonymousCheckBox(ConnectionSettingsPanel panel) {
        return panel.anonymousCheckBox;
    }

    static JTextField getLocalDirField(ConnectionSettingsPanel panel) {
        return panel.localDirField;
    }

    static LongSpinner getOffsetSpinner(ConnectionSettingsPanel panel) {
        return panel.offsetSpinner;
    }

    /**
     * XORs a one-character string's only character with 0x74. Empty and longer strings are
     * returned unchanged as character arrays.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only the single-character case changes the array.
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string table.
    private static String xorDecode(char[] chars) {
        // XORs each character with one of five keys chosen by its position modulo 5, in the order
        // 103, 17, 38, 124, 116. Example: position 7 gives 7 % 5 = 2, so the key is 38. The array
        // is changed in place.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal strings from the table share one pooled instance.
        return new String(chars).intern();
    }
}
