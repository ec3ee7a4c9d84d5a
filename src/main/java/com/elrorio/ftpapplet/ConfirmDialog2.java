/*
 * A modal confirmation dialog holding a message label above a ButtonBar, laid out with HIGLayout
 * and centered on the controller's main frame. Both constructors register the dialog with the
 * controller and make it the listener for the bar's actions and keys. OK, by click or Enter
 * release, closes the dialog. It then either opens the controller's selected URL or reports
 * confirmation, depending on the flag passed in. Any other keyed button just closes it.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfirmDialog2 extends JDialog implements
		ActionListener, KeyListener {

	private JPanel contentPanel, buttonPanel;

	/**
	 * When true, OK opens the selected URL and onDialogConfirmed is not called.
	 */
	private boolean opensSelectedUrl;

	private FtpAppletController application;

	private static final String defaultTitle;

	private JLabel messageLabel;

	ImageIcon icon;

	static {
		// Computed once at class load. The first constructor passes it through the controller's
		// connecting call to build its message.
		defaultTitle = unscrambleString("".toCharArray());
	}

	/**
	 * Takes its message from the controller rather than from the caller, and paints the dialog
	 * background with foregroundColor.
	 */
	public ConfirmDialog2(FtpAppletController paramFtpAppletController,
			boolean paramBoolean, JFrame paramJFrame, String paramString) {
		super(paramJFrame, paramString, true);
		this.application = paramFtpAppletController;
		this.opensSelectedUrl = paramBoolean;
		paramFtpAppletController.register(this);
		setBackground(paramFtpAppletController.foregroundColor());
		this.messageLabel = new JLabel(paramFtpAppletController.connecting(
				defaultTitle));
		this.messageLabel.setForeground(paramFtpAppletController.getTextColor());
        // The label and the button bar share column 2; the bar is placed below the label.
        int[] arrayOfInt1 = { 11, 0, 11 };
        int[] arrayOfInt2 = {  };
		HIGLayout localHIGLayout = new HIGLayout(arrayOfInt1, arrayOfInt2);
		HIGConstraints localHIGConstraints = new HIGConstraints();
		this.contentPanel = new JPanel();
		this.contentPanel.setLayout(localHIGLayout);
		this.buttonPanel = new ButtonBar(paramFtpAppletController, this,
				this);
		this.contentPanel.add(this.messageLabel, localHIGConstraints.rc(2, 2));
		this.contentPanel.add(this.buttonPanel, localHIGConstraints.rc(4, 2,
				""));
		this.contentPanel.setBackground(paramFtpAppletController.foregroundColor());
		getContentPane().add(this.contentPanel);
		pack();
		setLocationRelativeTo(paramFtpAppletController.getMainFrame());
	}

	/**
	 * Shows the caller's message text and paints the dialog background with the panel color, while
	 * the content panel still uses foregroundColor.
	 */
	public ConfirmDialog2(FtpAppletController paramFtpAppletController,
			boolean paramBoolean, JFrame paramJFrame, String paramString1,
			String paramString2) {
		super(paramJFrame, paramString1, true);
		this.application = paramFtpAppletController;
		this.opensSelectedUrl = paramBoolean;
		paramFtpAppletController.register(this);
		setBackground(paramFtpAppletController.getPanelColor());
		this.messageLabel = new JLabel(paramString2);
		this.messageLabel.setForeground(paramFtpAppletController
				.getTextColor());
        int[] arrayOfInt1 = { 11, 0, 11 };
        int[] arrayOfInt2 = {  };
		HIGLayout localHIGLayout = new HIGLayout(arrayOfInt1, arrayOfInt2);
		HIGConstraints localHIGConstraints = new HIGConstraints();
		this.contentPanel = new JPanel();
		this.contentPanel.setLayout(localHIGLayout);
		this.buttonPanel = new ButtonBar(paramFtpAppletController, this,
				this);
		this.contentPanel.setBackground(paramFtpAppletController.foregroundColor());
		this.contentPanel.add(this.messageLabel, localHIGConstraints.rc(2, 2));
		this.contentPanel.add(this.buttonPanel, localHIGConstraints.rc(4, 2,
				""));
		getContentPane().add(this.contentPanel);
		pack();
		setLocationRelativeTo(paramFtpAppletController.getMainFrame());
	}

	public void actionPerformed(ActionEvent paramActionEvent) {
		handleEvent(paramActionEvent);
	}

	/**
	 * Enter is handled on release, and the event's source decides which button it counts as.
	 */
	public void keyReleased(KeyEvent paramKeyEvent) {
		if (paramKeyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
			handleEvent(paramKeyEvent);
		}
	}

	/**
	 * With bypass false, an OkButton source closes the dialog first and then calls into the
	 * controller: either openSelectedUrl followed by a return, or onDialogConfirmed. A
	 * KeyedActionButton source only closes the dialog, and any other source is ignored.
	 */
	private void handleEvent(AWTEvent paramAWTEvent) {
		boolean bypass = FtpAppletController.bypass;
		Object source = paramAWTEvent.getSource();
		if((bypass)||(source instanceof OkButton)) {
			if ((bypass) || (this.opensSelectedUrl)) {
				dispose();
				this.application.openSelectedUrl();
				if (!bypass) return;
			}
			dispose();
			this.application.onDialogConfirmed();
		} else if((bypass)||(source instanceof KeyedActionButton)) {
			dispose();
		}
	}

	/**
	 * Only key releases are acted on; presses and typed keys do nothing.
	 */
	public void keyPressed(KeyEvent paramKeyEvent) {
	}

	public void keyTyped(KeyEvent paramKeyEvent) {
	}

	// Decodes an obfuscated literal with a repeating five-key XOR.
	private static String unscrambleString(char[] arrayOfChar) {
		// The array passed in is overwritten in place. The key depends on the index modulo 5, and
		// the default key serves indexes where that remainder is 4.
		int i = arrayOfChar.length;
		for (int j = 0; j < i; j++) {
			int k = 68;
			switch (j % 5) {
			case 0:
				k = 61;
				break;
			case 1:
				k = 12;
				break;
			case 2:
				k = 51;
				break;
			case 3:
				k = 79;
				break;
			}
			arrayOfChar[j] = (char) (arrayOfChar[j] ^ k);
		}
		return new String(arrayOfChar).intern();
	}
}
