/*
 * Transfer handler of the remote pane: activating it uploads the selected local files through the
 * controller, and an applet setting chooses whether it starts selected.
 */
package com.elrorio.ftpapplet;

import javax.swing.JComponent;

public class DirectoryViewTransferHandler extends PaneTransferHandler {

	private static final String strings;
	static{
    	// Builds the setting's name by XOR-ing each character with a key that repeats every five
    	// characters, then interns it.
    	String string = "";
    	int length = string.length();
    	char[] buffer = string.toCharArray();
    	for (int i = 0; length > i; i++) {
    		int keyChar = 0;
    		switch (i % 5) {
    		case 0:
    			keyChar = 31;
    			break;
    		case 1:
    			keyChar = 68;
    			break;
    		case 2:
    			keyChar = 104;
    			break;
    		case 3:
    			keyChar = 70;
    			break;
    		default:
    			keyChar = 56;
    			break;
    		}
    		buffer[i] = (char) (buffer[i] ^ keyChar);
    	}
		strings = new String(buffer).intern();
	}

    public DirectoryViewTransferHandler(FtpAppletController context){
        super (context);
        boolean selected = true;
        // On the desktop getSetting returns null, so it stays selected, as it does when the applet
        // lacks the parameter; otherwise Boolean.valueOf selects it only for "true" in any case.
        if (!FtpAppletController.flag){
        	Object obj = this.context.getSetting(strings);
        	if (obj != null){
        		selected = Boolean.valueOf(context.getSetting(strings)).booleanValue();
        	}
        }
        setSelected(selected);
    }

    @Override
    protected void onActivate(JComponent source) {
        context.applyChanges();
    }

}
