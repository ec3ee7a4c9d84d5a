/*
 * Modal confirmation dialog that shows one localized message above a button bar. The dialog
 * handles both button clicks and Enter key releases through one handler. When
 * FtpAppletController.flag is false, an OkButton source starts a ConnectTask and closes the
 * dialog, a KeyedActionButton source only closes it, and any other source leaves it open.
 */
package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ConfirmDialog extends JDialog  implements ActionListener, KeyListener {

	private FtpAppletController context;

    private JLabel messageLabel;

    private JPanel contentPanel, buttonPanel;


    /**
     * Lookup key for the message text, built once at class load by the static block below.
     */
    private static final String messageKey;

    static{
    	// Each character is XORed with the key chosen by its index modulo 5, and the result is
    	// interned; for example, index 7 falls in case 2 and uses 50.
    	String string = "";
    	int length = string.length();
    	char[] buffer = string.toCharArray();
    	for (int i = 0; length > i; i++) {
    		int keyChar = 0;
    		switch (i % 5) {
    		case 0:
    			keyChar = 122;
    			break;
    		case 1:
    			keyChar = 32;
    			break;
    		case 2:
    			keyChar = 50;
    			break;
    		case 3:
    			keyChar = 79;
    			break;
    		default:
    			keyChar = 11;
    			break;
    		}
    		buffer[i] = (char) (buffer[i] ^ keyChar);
    	}
    	messageKey = new String(buffer).intern();
    }



    public ConfirmDialog(FtpAppletController context, JFrame owner, String title) {
        super(owner, title, true);
        this.context = context;
        context.track(this);
        getContentPane().setBackground(context.getBackgroundColor());
        messageLabel = new JLabel(context.getString(messageKey));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setBackground(context.getLabelBackground());
        messageLabel.setForeground(context.getLabelForeground());
        contentPanel = new JPanel();
        contentPanel.setBackground(context.getBackgroundColor());
        contentPanel.setLayout(new GridLayout(2, 1));
        buttonPanel = new ButtonBar(context, this, this);
        contentPanel.add(messageLabel);
        contentPanel.add(buttonPanel);
        getContentPane().add(contentPanel);
        pack();
    }




    public void actionPerformed(ActionEvent e){
        handleEvent(e);
    }

    private void handleEvent(AWTEvent e){
        // With flag set, the OkButton test result is kept unchanged, so an OkButton still disposes
        // the dialog but no ConnectTask starts and KeyedActionButton is never checked.
        boolean skipValidations = FtpAppletController.flag;
        Object target = e.getSource();
        boolean matched = target instanceof OkButton;
        if (!skipValidations){
            if (matched){
                // The task is started before dispose(), and the return keeps the dispose() further
                // down from running a second time.
                new ConnectTask(context).start();
                this.dispose();
                return;
            }
            matched = target instanceof KeyedActionButton;
        }
        if (matched){
            this.dispose();
        }
    }



    public void keyPressed(KeyEvent e){
        //nop
    }


    public void keyReleased(KeyEvent e){
        // Only Enter releases are forwarded, and the event's source then decides the outcome just
        // as a button click would.
        if (e.getKeyCode() == KeyEvent.VK_ENTER){
            handleEvent(e);
        }
    }


    public void keyTyped(KeyEvent e){
        //nop
    }
}
