/*
 * Modal dialog that asks for one line of text and, when the controller both needs and has a
 * region, an S3 region chosen from a combo box. Two constructors build the same grid-bag layout:
 * one takes the label from a localized key, and the other takes a given header and adds a top
 * inset. Button clicks, Enter in the field and Enter key releases all reach handleEvent. In
 * persistent mode, handleEvent first tries to reopen the transfer session. Then, depending on the
 * event source, it registers the text with a region, selects it, applies it as input, or only
 * closes.
 */
package com.elrorio.ftpapplet;

import com.amazonaws.services.s3.model.Region;
import com.elrorio.filetransfer.FileTransferSession;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RegionInputDialog extends JDialog implements ActionListener, KeyListener {

    private FtpAppletController context;

    /**
     * Chooses the OK outcome: true sends the text to selectName or addRegion, and false sends it
     * to applyInput.
     */
    private boolean persistent;


    // content
    private JLabel regionLabelText;
    private JTextField input;


    // panels
    private JPanel inputPanel;
    /**
     * Stays null when a constructor runs with FtpAppletController.flag set, because the button bar
     * is built only when flag is false.
     */
    private ButtonBar actionPanel;

    // content
    private JPanel regionPanel;

    private JLabel regionLabel;
    /**
     * Stays null unless addRegionRow finishes; handleEvent uses this null to choose selectName
     * over addRegion.
     */
    private JComboBox regionCombo;


    private GridBagLayout layout = new GridBagLayout();
    /**
     * One constraints object is reused for every add(). GridBagLayout copies it on each add, so
     * any field not reset carries over to the next component, such as the insets set in the second
     * constructor.
     */
    private GridBagConstraints constraints = new GridBagConstraints();
    /**
     * Two lookup keys: index 0 is for the region label and index 1 is for the input label.
     */
    private static final String[] strings;
    static {
    	// Both entries use the same loop: each character is XORed with the key for its index
    	// modulo 5 (114, 10, 6, 34, 109), and the result is interned.
    	String[] decoded = new String[2];
    	String string = "";
    	int length = string.length();
    	char[] buffer = string.toCharArray();
    	for (int i = 0; length > i; i++) {
    		int keyChar = 0;
    		switch (i % 5) {
    		case 0:
    			keyChar = 114;
    			break;
    		case 1:
    			keyChar = 10;
    			break;
    		case 2:
    			keyChar = 6;
    			break;
    		case 3:
    			keyChar = 34;
    			break;
    		default:
    			keyChar = 109;
    			break;
    		}
    		buffer[i] = (char) (buffer[i] ^ keyChar);
    	}
    	decoded[0] = new String(buffer).intern();

    	string = "";
    	length = string.length();
    	buffer = string.toCharArray();
    	for (int i = 0; length > i; i++) {
    		int keyChar = 0;
    		switch (i % 5) {
    		case 0:
    			keyChar = 114;
    			break;
    		case 1:
    			keyChar = 10;
    			break;
    		case 2:
    			keyChar = 6;
    			break;
    		case 3:
    			keyChar = 34;
    			break;
    		default:
    			keyChar = 109;
    			break;
    		}
    		buffer[i] = (char) (buffer[i] ^ keyChar);
    	}
    	decoded[1] = new String(buffer).intern();

    	strings = decoded;
    }

    /**
     * Builds the label and field in row 0, an optional region row, and then the button bar. With
     * flag set, only row 0 is built and FtpAppletController.center always positions the dialog.
     */
    public RegionInputDialog(FtpAppletController context, boolean persistent, JFrame owner, String title) {
        super(owner, title, true);
        boolean flag = FtpAppletController.flag;
        this.context = context;
        this.persistent = persistent;
        context.track(this);
        this.setLayout(layout);
        regionLabelText = new JLabel(context.getString(strings[1]));
        regionLabelText.setBackground(context.getBackgroundColor());
        // The width is fixed at 130 pixels while the label keeps its own preferred height, so the
        // label column stays a constant width.
        regionLabelText.setPreferredSize(new Dimension(130, regionLabelText.getPreferredSize().height));
        regionLabelText.setForeground(context.getLabelForeground());
        regionLabelText.setHorizontalAlignment(JLabel.CENTER);
        int row = 0;

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.3;
        constraints.gridx = 0;
        constraints.gridy = row;

        add(regionLabelText, constraints);

        input = new JTextField(30);
        input.addActionListener(this);
        input.setBackground(context.getFieldBackground());
        input.setForeground(context.getFieldForeground());
        input.addKeyListener(new TextFieldKeyListener(this));

        constraints.weightx = 0.7;
        constraints.gridx = 1;
        // row++ is a post-increment: the field goes in row 0, and row becomes 1 for whatever comes
        // next.
        constraints.gridy = row++;

        add(input, constraints);

        // first holds whether a region is needed, later whether the owner window is a frame
        boolean condition1 = context.needsRegion();
        // The region row is added only when needsRegion() and hasRegion() are both true; row then
        // advances, so the button bar lands in row 2 instead of row 1.
        if (!flag){
	        if (condition1){
	        	condition1 = context.hasRegion();
	        	if (condition1) {
	        		addRegionRow(row);
	        		row++;
	        	}
	        }

	        actionPanel = new ButtonBar(context, this, this, input.getPreferredSize(), false);
	        constraints.weightx = 1;
	        constraints.gridx = 1;
	        constraints.gridy = row;

	        add(actionPanel, constraints);
	        getContentPane().setBackground(context.getBackgroundColor());

	        // pack() runs before positioning so that the dialog's size is known when it is placed
	        // relative to the owner.
	        pack();
	        condition1 = context.getOwnerWindow() instanceof JFrame;
        }
        if (condition1){
            setLocationRelativeTo(context.getOwnerWindow());
            if (flag){
            	FtpAppletController.center(this);
            }
        }
        else{
        	FtpAppletController.center(this);
        }
        setResizable(false);
	}


	/**
	 * Works like the first constructor, except the label shows inputHeader directly and the field
	 * gets a 2-pixel top inset, which later rows inherit through the shared constraints.
	 */
	public RegionInputDialog(FtpAppletController context, boolean persistent, JFrame owner, String title, String inputHeader)
	{
		super(owner, title, true);
		boolean flag = FtpAppletController.flag;
        this.context = context;
        this.persistent = persistent;
        context.track(this);
        this.setLayout(layout);
        regionLabelText = new JLabel(inputHeader);
        regionLabelText.setBackground(context.getBackgroundColor());
        regionLabelText.setPreferredSize(new Dimension(130, regionLabelText.getPreferredSize().height));
        regionLabelText.setForeground(context.getLabelForeground());
        regionLabelText.setHorizontalAlignment(JLabel.CENTER);
        int row = 0;

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.3;
        constraints.gridx = 0;
        constraints.gridy = row;

        add(regionLabelText, constraints);

        input = new JTextField(30);
        input.addActionListener(this);
        input.setBackground(context.getFieldBackground());
        input.setForeground(context.getFieldForeground());
        input.addKeyListener(new TextFieldKeyListener(this));

        constraints.weightx = 0.7;
        constraints.gridx = 1;
        constraints.gridy = row++;
        constraints.insets = new Insets(2, 0, 0, 0);
        add(input, constraints);

        // first holds whether a region is needed, later whether the owner window is a frame
        boolean condition1 = context.needsRegion();
        if (!flag){
	        if (condition1){
	        	condition1 = context.hasRegion();
	        	if (condition1) {
	        		addRegionRow(row);
	        		row++;
	        	}
	        }

	        actionPanel = new ButtonBar(context, this, this, input.getPreferredSize(), false);
	        constraints.weightx = 1;
	        constraints.gridx = 1;
	        constraints.gridy = row;

	        add(actionPanel, constraints);
	        getContentPane().setBackground(context.getBackgroundColor());

	        pack();
	        condition1 = context.getOwnerWindow() instanceof JFrame;
        }
        if (condition1){
            setLocationRelativeTo(context.getOwnerWindow());
            if (flag){
            	FtpAppletController.center(this);
            }
        }
        else{
        	FtpAppletController.center(this);
        }
        setResizable(false);
	}

	/**
	 * Places the region label in column 0 of the given row and a combo holding every Region name
	 * in column 1. With flag set, the loop returns after storing the first name, so no combo is
	 * added and regionCombo stays null.
	 */
	private void addRegionRow(int row) {
		boolean flag = FtpAppletController.flag;
        constraints.weightx = 0.3;
        constraints.gridx = 0;
        constraints.gridy = row;
        regionLabel = new JLabel(context.getString(strings[0]));
        regionLabel.setHorizontalAlignment(JLabel.CENTER);
        add(regionLabel, constraints);
        // Names come from Region.name(), the same form that RegionResolver.toRegion compares
        // against.
        Region[] regions = Region.values();
        String[] array = new String[regions.length];
        for (int i = 0; i < regions.length; i++) {
        	array[i] = regions[i].name();
        	if (flag){
        		return;
        	}
        }
        constraints.weightx = 0.7;
        constraints.gridx = 1;
        constraints.gridy = row;
        regionCombo = new JComboBox(array);
        add(regionCombo, constraints);
    }



    public void actionPerformed(ActionEvent e){
        handleEvent(e);
    }


    /**
     * target starts as the dialog itself, which is neither a button nor a text field. With flag
     * set it stays that way, and the method falls through to dispose() and applyInput.
     */
    private void handleEvent(AWTEvent e){
        boolean skipValidations = FtpAppletController.flag;
        Object target = this; 
        if (!skipValidations){
        	if (persistent){
        		// In persistent mode, the transfer session is reopened if closed; a failing
        		// connect() is swallowed, and handling continues with the real event source.
        		target = context.getTransfer();
        		if (!((FileTransferSession)target).isOpen()){
        			try{
        				context.connect();
        			}catch(Exception e2){
        				//nop
        			}
        		}
        		target = e.getSource();
        	}else{
        		target = e.getSource();
        	}
        }

       	String newPath = input.getText();
       	boolean matched = target instanceof OkButton;
        if (!skipValidations){
            if (matched){
                // Persistent OK: without a region combo, the text goes to selectName; otherwise
                // the text and the selected item, converted through RegionResolver.toRegion, go to
                // addRegion.
                if (persistent){
                    this.dispose();
                    if (regionCombo == null){
                    	context.selectName(newPath);
                    	return;
                    }
                    context.addRegion(newPath, RegionResolver.toRegion(regionCombo.getSelectedItem().toString()));
                    return;
                }

                this.dispose();
                context.applyInput(newPath);
                return;
            }

            matched = target instanceof KeyedActionButton;
            if (matched){
                this.dispose();
                return;
            }

            // Any source that is not a JTextField leaves the dialog open and the text unused.
            matched = target instanceof JTextField;
            if (!matched){
                return;
            }
            // For Enter in the field, persistent mode selects the name; otherwise execution falls
            // through to dispose() and applyInput.
            matched = persistent;
        }

        if (matched){
            this.dispose();
            context.selectName(newPath);
            if (!skipValidations){
                return;
            }
        }

        this.dispose();
        context.applyInput(newPath);
    }



    public void keyPressed(KeyEvent e){
        //nop
    }



    public void keyReleased(KeyEvent e){
        if (e.getKeyCode() == KeyEvent.VK_ENTER){
            handleEvent(e);
        }
    }


    public void keyTyped(KeyEvent e){
        //nop
    }

    static JTextField getInput(RegionInputDialog dialog) {
        return dialog.input;
    }

    /**
     * Returns null when the dialog was built with flag set, because no button bar is created in
     * that case.
     */
    static ButtonBar getActionPanel(RegionInputDialog dialog) {
        return dialog.actionPanel;
    }
}
