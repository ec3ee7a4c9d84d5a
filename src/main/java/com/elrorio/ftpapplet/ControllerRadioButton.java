/*
 * Radio button whose caption comes from a text key looked up through the controller. It is
 * registered with the controller together with its button group, and takes its colours from the
 * controller's theme. A refresh hands control back to the controller's radio-selection handler.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class ControllerRadioButton extends JRadioButton
    implements Refreshable
{
    private FtpAppletController controller;
    private static final String captionText;

    // XOR-decode the caption key
    static 
    {
        // Each character is XORed with one of five keys, picked by its index modulo 5, so the key
        // sequence repeats every five characters.
        char chars[] = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 66;
                break;

            case 1:
                key = 80;
                break;

            case 2:
                key = 121;
                break;

            case 3:
                key = 18;
                break;

            default:
                key = 78;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        captionText = (new String(chars)).intern();
    }

    public ControllerRadioButton(ItemListener listener, FtpAppletController controller, ButtonGroup group)
    {
        // The decoded string is used as a lookup key, so the visible caption is whatever
        // getLocalizedText returns for it, not the key itself.
        super(controller.getLocalizedText(captionText), false);
        addItemListener(listener);
        this.controller = controller;
        controller.registerRadioButton(this);
        controller.registerButtonGroup(group);
        setBackground(controller.getBackgroundColor());
        setForeground(controller.getForegroundColor());
    }

    public void refresh()
    {
        controller.handleRadioSelection();
    }
}
