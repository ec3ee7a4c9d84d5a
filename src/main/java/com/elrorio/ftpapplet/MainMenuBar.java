/*
 * Builds the applet's menu bar: a File menu with settings, go-to and exit items, and a Help menu
 * with contents and about items. Each entry's label is looked up from a key in menuLabels, and
 * each menu and item gets a keyboard mnemonic. Every item receives this bar in its constructor,
 * and actionPerformed casts the event source to Refreshable and calls refresh, so each item
 * carries its own behaviour. refreshLabels re-reads every label through the controller and depends
 * on the fields that buildMenus fills in during construction.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import com.elrorio.ftpapplet.menu.SettingsMenuItem;

public class MainMenuBar extends JMenuBar
    implements ActionListener
{
    /**
     * Controller handed to every menu item and used by refreshLabels to look up localized text.
     */
    private FtpAppletController context;
    /**
     * Text resources read only while buildMenus runs; later relabelling goes through the
     * controller instead.
     */
    private TextResources bundle;
    private SettingsMenuItem settingsItem;
    private GotoMenuItem gotoItem;
    private ExitMenuItem exitItem;
    private AboutMenuItem aboutItem;
    private BrowseUriAction contentsItem;
    private JMenu fileMenu;
    private JMenu helpMenu;
    /**
     * Seven interned label keys, indexed as used: 0 fileMenu, 1 exitItem, 2 settingsItem, 3
     * aboutItem, 4 helpMenu, 5 gotoItem, 6 contentsItem.
     */
    private static final String menuLabels[];

    // XOR-decode the menu label keys
    static 
    {
        String strings[] = new String[7];
        char chars[] = "".toCharArray();
        // Every decoding loop XORs each character with a key chosen by its index modulo 5. All
        // seven loops share the same key cycle, and each result is interned into its own slot.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 19;
                break;

            case 1:
                key = 23;
                break;

            case 2:
                key = 1;
                break;

            case 3:
                key = 81;
                break;

            default:
                key = 52;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        strings[0] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 19;
                break;

            case 1:
                key = 23;
                break;

            case 2:
                key = 1;
                break;

            case 3:
                key = 81;
                break;

            default:
                key = 52;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        strings[1] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 19;
                break;

            case 1:
                key = 23;
                break;

            case 2:
                key = 1;
                break;

            case 3:
                key = 81;
                break;

            default:
                key = 52;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        strings[2] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 19;
                break;

            case 1:
                key = 23;
                break;

            case 2:
                key = 1;
                break;

            case 3:
                key = 81;
                break;

            default:
                key = 52;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        strings[3] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 19;
                break;

            case 1:
                key = 23;
                break;

            case 2:
                key = 1;
                break;

            case 3:
                key = 81;
                break;

            default:
                key = 52;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        strings[4] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 19;
                break;

            case 1:
                key = 23;
                break;

            case 2:
                key = 1;
                break;

            case 3:
                key = 81;
                break;

            default:
                key = 52;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        strings[5] = (new String(chars)).intern();
        chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 19;
                break;

            case 1:
                key = 23;
                break;

            case 2:
                key = 1;
                break;

            case 3:
                key = 81;
                break;

            default:
                key = 52;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        strings[6] = (new String(chars)).intern();
        menuLabels = strings;
    }

    public MainMenuBar(FtpAppletController controller, TextResources resources)
    {
        context = controller;
        bundle = resources;
        // Menus are built in the constructor, so getGotoItem and refreshLabels find their fields
        // set as soon as construction returns.
        buildMenus();
    }

    public GotoMenuItem getGotoItem()
    {
        return gotoItem;
    }

    private void buildMenus()
    {
        // Labels here come from the bundle, while refreshLabels uses the controller's
        // getLocalizedText; both look up the same menuLabels keys.
        fileMenu = new JMenu(bundle.get(menuLabels[0]));
        fileMenu.setMnemonic(KeyEvent.VK_F);
        settingsItem = new SettingsMenuItem(this, context, bundle.get(menuLabels[2]));
        settingsItem.setMnemonic(KeyEvent.VK_S);
        // The order of the add calls sets the on-screen order: settings, then go-to, then exit.
        fileMenu.add(settingsItem);
        gotoItem = new GotoMenuItem(this, context, bundle.get(menuLabels[5]));
        gotoItem.setMnemonic(KeyEvent.VK_G);
        fileMenu.add(gotoItem);
        exitItem = new ExitMenuItem(this, context, bundle.get(menuLabels[1]));
        exitItem.setMnemonic(KeyEvent.VK_E);
        fileMenu.add(exitItem);
        add(fileMenu);
        helpMenu = new JMenu(bundle.get(menuLabels[4]));
        helpMenu.setMnemonic(KeyEvent.VK_H);
        aboutItem = new AboutMenuItem(this, context, bundle.get(menuLabels[3]));
        aboutItem.setMnemonic(KeyEvent.VK_A);
        contentsItem = new BrowseUriAction(this, context, bundle.get(menuLabels[6]));
        contentsItem.setMnemonic(KeyEvent.VK_C);
        // Contents is added before About, so it appears first in the Help menu even though About
        // is created first.
        helpMenu.add(contentsItem);
        helpMenu.add(aboutItem);
        add(helpMenu);
    }

    /**
     * The cast assumes the source implements Refreshable; an event from any other source would
     * raise a ClassCastException here.
     */
    public void actionPerformed(ActionEvent event)
    {
        ((Refreshable)event.getSource()).refresh();
    }

    /**
     * Resets the text of both menus and all five items from the controller's localized text; the
     * mnemonics set in buildMenus stay as they were.
     */
    protected void refreshLabels()
    {
        fileMenu.setText(context.getLocalizedText(menuLabels[0]));
        settingsItem.setText(context.getLocalizedText(menuLabels[2]));
        gotoItem.setText(context.getLocalizedText(menuLabels[5]));
        exitItem.setText(context.getLocalizedText(menuLabels[1]));
        helpMenu.setText(context.getLocalizedText(menuLabels[4]));
        aboutItem.setText(context.getLocalizedText(menuLabels[3]));
        contentsItem.setText(context.getLocalizedText(menuLabels[6]));
    }
}
