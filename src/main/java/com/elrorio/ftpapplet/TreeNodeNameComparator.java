/*
 * Orders tree nodes by the text of their user objects, ignoring case, so a node "apple" sorts
 * before a node "Banana".
 */
package com.elrorio.ftpapplet;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

class TreeNodeNameComparator
    implements Comparator
{
    private static final String errorMessage;

    // XOR-decode the error message
    static 
    {
        // Each character is XORed with a key from a five-key cycle, chosen by its index modulo 5.
        char chars[] = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 122;
                break;

            case 1:
                key = 64;
                break;

            case 2:
                key = 89;
                break;

            case 3:
                key = 62;
                break;

            default:
                key = 100;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        errorMessage = (new String(chars)).intern();
    }

    /**
     * When gate is false, both arguments must be DefaultMutableTreeNode, or
     * IllegalArgumentException is thrown with errorMessage. A node with a null user object causes
     * a NullPointerException at toString.
     */
    public int compare(Object first, Object second)
    {
        boolean gate = FtpAppletController.gate;
        boolean isNode = first instanceof DefaultMutableTreeNode;
        if(!gate && isNode)
            isNode = second instanceof DefaultMutableTreeNode;
        if(isNode)
            return ((DefaultMutableTreeNode)first).getUserObject().toString().compareToIgnoreCase(((DefaultMutableTreeNode)second).getUserObject().toString());
        throw new IllegalArgumentException(errorMessage);
    }

    /**
     * The comparator holds no state, so one instance can be reused for any number of sorts.
     */
    TreeNodeNameComparator()
    {
    }
}
