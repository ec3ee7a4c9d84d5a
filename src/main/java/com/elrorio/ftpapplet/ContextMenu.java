/*
 * Builds a file-list popup menu of up to eight items and keeps their enabled state and labels in
 * step with configuration and the current selection. The four-argument constructor reads per-item
 * permission flags from the controller, which depend on the extended mode and on
 * FtpAppletController.skipChecks, then createButtons builds the items and adds them in a fixed
 * order. Later the update methods combine each stored flag with a runtime condition, and
 * updateTexts relabels the same items. Item clicks return here through actionPerformed, which
 * hands refreshing back to the clicked source.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.widgets.OctonaryButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

public class ContextMenu extends JPopupMenu implements ActionListener {

    private FtpAppletController config;
    private TextResources strings;

    /**
     * Each item is paired with a flag holding its configured permission; the update methods AND
     * that flag with a runtime condition, so a false flag keeps the item disabled whatever the
     * selection.
     */
    private TransferMenuItem firstButton;
    private boolean firstEnabled = true;

    protected OpenMenuItem secondButton;
    private boolean secondEnabled = true;
    private RenameMenuItem thirdButton;
    private boolean thirdEnabled = true;
    private DeleteMenuItem fourthButton;
    private boolean fourthEnabled = true;
    private NewFolderMenuItem fifthButton;
    private boolean fifthEnabled = true;
    private ReconnectMenuItem sixthButton;
    private boolean sixthEnabled = true;
    private RunCommandAction seventhButton;
    private boolean seventhEnabled = true;
    private OctonaryButton eighthButton;
    private boolean eighthEnabled = true;

    /**
     * Chooses the item set: extended menus get the command item instead of the reconnect and last
     * items.
     */
    private boolean extended = false;
    /**
     * Label keys, looked up by index in createButtons and updateTexts: 5 first, 1 fifth, 0
     * seventh, 6 sixth, 2 eighth, and so on, so both methods must use the same index per item.
     */
    private static final String[] tokens = {
        decode("".toCharArray()),
        decode("".toCharArray()),
        decode("".toCharArray()),
        decode("".toCharArray()),
        decode("".toCharArray()),
        decode("".toCharArray()),
        decode("".toCharArray()),
        decode("".toCharArray())
    };

    /**
     * This constructor builds no items, so setFirstText, the enable setters and the update methods
     * need an instance made by the four-argument constructor, which runs createButtons.
     */
    public ContextMenu(String menuName, TextResources strings, FtpAppletController config) {
        super(menuName);

        this.strings = strings;
        this.config = config;
    }

    /**
     * With checks active and extended true, only the extended flags are read and items are built
     * at once, so sixth and eighth keep their default true; otherwise the normal flags are read
     * and the shared flag then overrides fifth, sixth and eighth.
     */
    public ContextMenu(String menuName, TextResources strings, FtpAppletController config, boolean extended) {
        super(menuName);

        boolean skip = FtpAppletController.skipChecks;
        this.strings = strings;
        this.config = config;
        this.extended = extended;

        if (!skip) {

            if (extended) {
                thirdEnabled = config.isExtendedThirdItemEnabled();
                firstEnabled = config.isExtendedFirstItemEnabled();
                secondEnabled = config.isExtendedSecondItemEnabled();
                // One config value drives both the command item and the new-folder item in
                // extended mode.
                seventhEnabled = fifthEnabled = config.isExtendedCommandItemsEnabled();

                if (!skip) {
                    createButtons();
                    return;
                }
            }

            thirdEnabled = config.isThirdItemEnabled();
            firstEnabled = config.isFirstItemEnabled();
            secondEnabled = config.isSecondItemEnabled();
        }

        boolean shared = config.isSharedItemsEnabled();
        fifthEnabled = shared;
        eighthEnabled = shared;
        sixthEnabled = shared;

        createButtons();
    }

    /**
     * Changes only the stored flag; the visible item follows at the next matching update call.
     */
    public void setFifthEnabled(boolean status) {
        fifthEnabled = status;
    }

    public void setSeventhEnabled(boolean status) {
        seventhEnabled = status;
    }

    public void setSixthEnabled(boolean status) {
        sixthEnabled = status;
    }

    public void setEighthEnabled(boolean status) {
        eighthEnabled = status;
    }

    public void setFirstText(String text) {
        firstButton.setText(text);
    }

    /**
     * Alias for setFirstText.
     */
    public void setTransferText(String text) {
        setFirstText(text);
    }

    /**
     * Sets the item directly, bypassing its stored flag, so a later update call can undo this.
     */
    public void setOpenEnabled(boolean enabled) {
        secondButton.setEnabled(enabled);
    }

    public void setRenameEnabled(boolean enabled) {
        thirdButton.setEnabled(enabled);
    }

    public void setDeleteEnabled(boolean enabled) {
        fourthButton.setEnabled(enabled);
    }

    public void setNewFolderEnabled(boolean enabled) {
        fifthButton.setEnabled(enabled);
    }

    /**
     * Labels come from strings.get here but from config.localize in updateTexts. The first five
     * items are always added; with checks active, extended adds the command item and stops,
     * otherwise reconnect and the last item follow.
     */
    private void createButtons() {

        boolean skip = FtpAppletController.skipChecks;
        firstButton = new TransferMenuItem(this, config, strings.get(tokens[5]), extended);
        firstButton.setEnabled(firstEnabled);
        secondButton = new OpenMenuItem(this, config, strings.get(tokens[7]), extended);
        secondButton.setEnabled(secondEnabled);
        thirdButton = new RenameMenuItem(this, config, strings.get(tokens[3]), extended);
        thirdButton.setEnabled(thirdEnabled);
        fourthButton = new DeleteMenuItem(this, config, strings.get(tokens[4]), extended);
        fourthButton.setEnabled(fourthEnabled);
        fifthButton = new NewFolderMenuItem(this, config, strings.get(tokens[1]), extended);
        fifthButton.setEnabled(fifthEnabled);
        add(firstButton);
        add(secondButton);
        add(thirdButton);
        add(fourthButton);
        add(fifthButton);

        if (!skip) {

            if (extended) {
                seventhButton = new RunCommandAction(this, config, strings.get(tokens[0]));
                seventhButton.setEnabled(seventhEnabled);
                add(seventhButton);

                if (!skip) {
                    return;
                }
            }

            sixthButton = new ReconnectMenuItem(this, config, strings.get(tokens[6]));
            sixthButton.setEnabled(sixthEnabled);
            add(sixthButton);
            eighthButton = new OctonaryButton(this, config, strings.get(tokens[2]));
            eighthButton.setEnabled(eighthEnabled);
        }

        add(eighthButton);
    }

    /**
     * The source must implement Refreshable, or the cast throws ClassCastException.
     */
    public void actionPerformed(ActionEvent e) {
        ((Refreshable) e.getSource()).refresh();
    }

    /**
     * Example: flag true and b false gives disabled; flag false disables the item whatever b is.
     */
    public void updateFirstButton(boolean b) {
        firstButton.setEnabled(firstEnabled && b);
    }

    public void updateFourthButton(boolean b) {
        fourthButton.setEnabled(fourthEnabled && b);
    }

    public void updateThirdButton(boolean b) {
        thirdButton.setEnabled(thirdEnabled && b);
    }

    public void updateSecondButton(boolean b) {
        boolean skip = FtpAppletController.skipChecks;
        // With checks active this equals secondEnabled && b; with skipChecks set, b is ignored and
        // only the stored flag counts.
        secondButton.setEnabled(skip ? secondEnabled : (!secondEnabled ? false : (b ? true : false)));
    }

    public void updateFifthButton(boolean b) {
        boolean skip = FtpAppletController.skipChecks;
        fifthButton.setEnabled(skip ? fifthEnabled : (!fifthEnabled ? false : (b ? true : false)));
    }

    public void updateSixthButton(boolean b) {
        boolean skip = FtpAppletController.skipChecks;
        sixthButton.setEnabled(skip ? sixthEnabled : (!sixthEnabled ? false : (b ? true : false)));
    }

    public void updateSeventhButton(boolean b) {
        boolean skip = FtpAppletController.skipChecks;
        seventhButton.setEnabled(skip ? seventhEnabled : (!seventhEnabled ? false : (b ? true : false)));
    }

    public void updateEighthButton(boolean b) {
        boolean skip = FtpAppletController.skipChecks;
        eighthButton.setEnabled(skip ? eighthEnabled : (!eighthEnabled ? false : (b ? true : false)));
    }

    /**
     * Takes the same branches as createButtons, so only items that exist in this mode are
     * relabelled.
     */
    protected void updateTexts() {
        
        boolean skip = FtpAppletController.skipChecks;
        firstButton.setText(config.localize(tokens[5]));
        secondButton.setText(config.localize(tokens[7]));
        thirdButton.setText(config.localize(tokens[3]));
        fourthButton.setText(config.localize(tokens[4]));
        fifthButton.setText(config.localize(tokens[1]));

        if (!skip) {

            if (extended) {
                seventhButton.setText(config.localize(tokens[0]));

                if (!skip) {
                    return;
                }
            }

            sixthButton.setText(config.localize(tokens[6]));
        }

        eighthButton.setText(config.localize(tokens[2]));
    }

    /**
     * XORs each char in place with a key that repeats every five positions, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= (i % 5 == 0 ? 0x68 : (i % 5 == 1 ? 0x55 : (i % 5 == 2 ? 0x76 : (i % 5 == 3 ? 0x23 : 0x50))));
        }

        return new String(chars).intern();
    }
}
