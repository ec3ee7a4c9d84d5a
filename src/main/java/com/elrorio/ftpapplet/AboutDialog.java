/*
 * Shows a modal "About" dialog with up to two text lines, a line holding the current year, an
 * optional icon and an OK button that closes it. The constructor reads everything from the
 * controller. The root container's type picks the layout: inside an applet it uses a three-column
 * grid with text in the middle and no icon, otherwise a five-column grid with the icon left of the
 * text. All label texts, the icon path and the resource key of the button caption are static
 * strings built once by the static initializer. The OK button and the window's close box both
 * dispose the dialog.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The standard 'About' window
 */
public class AboutDialog extends JDialog
        implements ActionListener,
        KeyListener,
        WindowListener {


    /**
     * Grid panel holding the icon and text labels; it goes into the CENTER of the content pane.
     */
    private JPanel contentPanel;

    /**
     * Holds only the OK button and sits in the SOUTH of the content pane.
     */
    private JPanel buttonPanel;

    /**
     * Created only when the controller enables the about text; otherwise they stay null and are
     * never added to the panel.
     */
    private JLabel topLabel;
    private JLabel middleLabel;
    /**
     * Built and added in every case, whether or not the about text is enabled.
     */
    private JLabel dateLabel;

    /**
     * Assigned only outside applets and only when the icon resource exists.
     */
    private JLabel iconLabel;
    private OkButton okButton;

    /**
     * Supplies the root container, the about-text flag, the colours and the localized button
     * caption.
     */
    private FtpAppletController settings = null;

    /**
     * Builds, sizes and positions the dialog but never calls setVisible, so the caller must show
     * it.
     */
    public AboutDialog(FtpAppletController settings, JFrame frame, String title) {
        // The true flag makes the dialog modal to the given frame.
        super(frame,
                title,
                true);

        this.settings = settings;
        // Whether this is a JApplet decides both the column layout and whether an icon may appear.
        Container bodyComp = settings.getRootContainer();
        // The dialog listens to its own window events so that windowClosing can dispose it.
        addWindowListener(this);
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        int[] columnWidths = {};

        int[] rowHeights = {};

        // Column 4 is the text column of the five-column grid; the applet branch switches it to 2.
        int textColumn = 4;
        HIGLayout layout = new HIGLayout(columnWidths, rowHeights);
        HIGConstraints constraints = new HIGConstraints();
        contentPanel.setLayout(layout);

        if (settings.isAboutTextEnabled()) {
            // Applet case: three columns of widths 25, 0 and 25, with the text in the middle one
            // (column 2), shown under firstLine.
            if (bodyComp instanceof JApplet) {
                textColumn = 2;
                int[] compactColumns = {25, 0, 25};
                contentPanel.setLayout(new HIGLayout(compactColumns, rowHeights));
                topLabel = new JLabel(firstLine);
                middleLabel = new JLabel(fourthLine);
            } else {
                // Frame case: five columns of widths 25, 0, 10, 0 and 25. Column 2 takes the icon,
                // column 4 the text, and the 10-wide column 3 separates them.
                int[] fullColumns = new int[5];
                fullColumns[0] = 25;
                fullColumns[1] = 0;
                fullColumns[2] = 10;
                fullColumns[3] = 0;
                fullColumns[4] = 25;
                contentPanel.setLayout(new HIGLayout(fullColumns, rowHeights));

                // The frame layout shows thirdLine on top where the applet layout shows firstLine;
                // both layouts share fourthLine.
                topLabel = new JLabel(thirdLine);
                middleLabel = new JLabel(fourthLine);
            }
        }
        Calendar calendar = Calendar.getInstance();

        // The line is labelTexts[0], then the four-digit current year from the default-locale
        // calendar, then labelTexts[4].
        dateLabel = new JLabel(labelTexts[0] + calendar.get(Calendar.YEAR) + labelTexts[4]);

        // labelTexts[3] serves as a resource key, so the button caption comes from the
        // controller's localized strings.
        okButton = new OkButton(this, this, settings, settings.getResourceString(labelTexts[3]));
        // Centres the button with 10-pixel horizontal and vertical gaps.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        buttonPanel.add(okButton);

        // Applets never get an icon. In a frame, the resource lookup must succeed, so a missing
        // icon file just leaves the icon out rather than failing.
        if (!(bodyComp instanceof JApplet) && AboutDialog.class.getResource(iconPath) != null) {
            ImageIcon theIcon = new ImageIcon(AboutDialog.class.getResource(iconPath));
            iconLabel = new JLabel(theIcon);
            // rcwh(2, 2, 1, 5) puts the icon at row 2, column 2, one column wide and five rows
            // tall, so it spans rows 2 to 6 beside the three text rows.
            contentPanel.add(iconLabel, constraints.rcwh(2, 2, 1, 5));
        }

        if (settings.isAboutTextEnabled()) {
            // Text lands on rows 2, 4 and 6, leaving rows 3 and 5 between the lines.
            contentPanel.add(topLabel, constraints.rc(2, textColumn));
            contentPanel.add(middleLabel, constraints.rc(4, textColumn));
        }
        // The date line always takes row 6 of the current text column.
        contentPanel.add(dateLabel, constraints.rc(6, textColumn));

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        setResizable(false);
        // pack() below recomputes the size from the components' preferred sizes, so the final size
        // comes from pack.
        setSize(300, 200);
        // Both panels take the controller's foregroundColor as their background, so the body and
        // button strip match.
        contentPanel.setBackground(settings.foregroundColor());
        buttonPanel.setBackground(settings.foregroundColor());
        pack();

        // A frame root centres the dialog on that frame; any other root, such as an applet,
        // centres it on the screen.
        if ((settings.getRootContainer()) instanceof JFrame) {
            setLocationRelativeTo(settings.getRootContainer());
        } else {
            FtpAppletController.centerOnScreen(this);
        }
    }

    /**
     * Only clicks from an OkButton close the dialog. It is hidden first, then disposed to release
     * its native window resources.
     */
    public void actionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();

        if (obj instanceof OkButton) {
            setVisible(false);
            dispose();
        }
    }

    public void keyPressed(KeyEvent param) {
    }

    public void keyReleased(KeyEvent param) {
    }

    public void keyTyped(KeyEvent param) {
    }

    public void windowIconified(WindowEvent param) {
    }

    public void windowClosed(WindowEvent param) {
    }

    public void windowDeiconified(WindowEvent param) {
    }

    public void windowActivated(WindowEvent param) {
    }

    /**
     * Disposing here makes the title-bar close button behave like OK.
     */
    public void windowClosing(WindowEvent param) {
        dispose();
    }

    public void windowOpened(WindowEvent param) {
    }

    public void windowDeactivated(WindowEvent param) {
    }

    /**
     * Top text line used in the applet layout.
     */
    private static final String firstLine;

    private static final String secondLine;

    /**
     * Top text line used in the frame layout.
     */
    private static final String thirdLine;

    /**
     * Middle text line shared by both layouts; unlike the others it is public.
     */
    public static final String fourthLine;

    /**
     * Five entries filled at class load: [0] and [4] wrap the year on the date line, and [3] is
     * the resource key for the button caption.
     */
    private static final String[] labelTexts = new String[5];

    /**
     * Class-relative resource path of the icon, resolved with AboutDialog.class.getResource.
     */
    private static final String iconPath;

    static {
        {
            // Each character of the literal is XORed with one of five keys chosen by index modulo
            // 5: 81, 124, 118, 71, then 59 for the fifth. For example, index 7 gives 7 % 5 = 2 and
            // is XORed with 118. The loop runs once per character and rewrites the array in place.
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 81;
                                break;

                            case 1:
                                ch ^= (char) 124;
                                break;

                            case 2:
                                ch ^= (char) 118;
                                break;

                            case 3:
                                ch ^= (char) 71;
                                break;

                            default:
                                ch ^= (char) 59;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    // The array is never resized, so re-reading its length keeps the same loop
                    // bound.
                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            // Interning returns the pooled canonical instance, so equal strings elsewhere share
            // this object.
            decoded = decoded.intern();
            // A static final field must be assigned exactly once, and this block does so for
            // fourthLine.
            fourthLine = decoded;
        }
        {
            // Same five-key scheme, here producing secondLine.
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 81;
                                break;

                            case 1:
                                ch ^= (char) 124;
                                break;

                            case 2:
                                ch ^= (char) 118;
                                break;

                            case 3:
                                ch ^= (char) 71;
                                break;

                            default:
                                ch ^= (char) 59;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            decoded = decoded.intern();
            secondLine = decoded;
        }
        {
            // Same scheme, producing thirdLine, which the frame layout shows as its top line.
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 81;
                                break;

                            case 1:
                                ch ^= (char) 124;
                                break;

                            case 2:
                                ch ^= (char) 118;
                                break;

                            case 3:
                                ch ^= (char) 71;
                                break;

                            default:
                                ch ^= (char) 59;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            decoded = decoded.intern();
            thirdLine = decoded;
        }
        {
            // Same scheme, producing iconPath for the getResource lookups in the constructor.
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 81;
                                break;

                            case 1:
                                ch ^= (char) 124;
                                break;

                            case 2:
                                ch ^= (char) 118;
                                break;

                            case 3:
                                ch ^= (char) 71;
                                break;

                            default:
                                ch ^= (char) 59;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            decoded = decoded.intern();
            iconPath = decoded;
        }
        {
            // Same scheme, producing firstLine, which the applet layout shows as its top line.
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 81;
                                break;

                            case 1:
                                ch ^= (char) 124;
                                break;

                            case 2:
                                ch ^= (char) 118;
                                break;

                            case 3:
                                ch ^= (char) 71;
                                break;

                            default:
                                ch ^= (char) 59;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            decoded = decoded.intern();
            firstLine = decoded;
        }
        {
            // Same scheme, producing labelTexts[0], the text before the year on the date line.
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 81;
                                break;

                            case 1:
                                ch ^= (char) 124;
                                break;

                            case 2:
                                ch ^= (char) 118;
                                break;

                            case 3:
                                ch ^= (char) 71;
                                break;

                            default:
                                ch ^= (char) 59;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            decoded = decoded.intern();
            labelTexts[0] = decoded;
        }
        {
            // Same scheme, producing labelTexts[1].
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 81;
                                break;

                            case 1:
                                ch ^= (char) 124;
                                break;

                            case 2:
                                ch ^= (char) 118;
                                break;

                            case 3:
                                ch ^= (char) 71;
                                break;

                            default:
                                ch ^= (char) 59;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            decoded = decoded.intern();
            labelTexts[1] = decoded;
        }
        {
            // Same scheme, producing labelTexts[2].
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 81;
                                break;

                            case 1:
                                ch ^= (char) 124;
                                break;

                            case 2:
                                ch ^= (char) 118;
                                break;

                            case 3:
                                ch ^= (char) 71;
                                break;

                            default:
                                ch ^= (char) 59;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            decoded = decoded.intern();
            labelTexts[2] = decoded;
        }
        {
            // Same scheme, producing labelTexts[3], the key passed to getResourceString for the OK
            // button caption.
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 81;
                                break;

                            case 1:
                                ch ^= (char) 124;
                                break;

                            case 2:
                                ch ^= (char) 118;
                                break;

                            case 3:
                                ch ^= (char) 71;
                                break;

                            default:
                                ch ^= (char) 59;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            decoded = decoded.intern();
            labelTexts[3] = decoded;
        }
        {
            // Same scheme, producing labelTexts[4], the text after the year on the date line.
            char[] chars = "".toCharArray();
            int length = (int) chars.length;
            int index = (int) 0;

            for (; length > index; index++) {
                int keyIndex = (int) index % 5;
                {
                    char[] buffer = chars;
                    int pos = (int) index;
                    char ch = (char) buffer[pos];
                    {
                        switch (keyIndex) {
                            case 0:
                                ch ^= (char) 81;
                                break;

                            case 1:
                                ch ^= (char) 124;
                                break;

                            case 2:
                                ch ^= (char) 118;
                                break;

                            case 3:
                                ch ^= (char) 71;
                                break;

                            default:
                                ch ^= (char) 59;
                                break;

                        }
                        ;
                    }
                    buffer[pos] = ch;

                    length = (int) chars.length;

                }
            }
            String decoded = new String(chars);
            decoded = decoded.intern();
            // This is the last array slot filled; all five entries are set before any constructor
            // can run.
            labelTexts[4] = decoded;
        }
    }

}
