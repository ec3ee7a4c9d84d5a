/*
 * Tree model that keeps each parent's children in comparator order, inserting new children at a
 * position found by binary search. Calls to insertNodeInto are redirected to insertSorted, so any
 * index a caller passes is ignored. The search assumes the parent's existing children are already
 * sorted by the same comparator.
 */
package com.elrorio.ftpapplet;

import java.util.Comparator;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

class SortedTreeModel extends DefaultTreeModel {

    /**
     * Raw comparator applied to the tree nodes themselves, with the new child first and the
     * existing sibling second.
     */
    private Comparator comparator;

    public SortedTreeModel(TreeNode root, Comparator comparator) {
        super(root);
        this.comparator = comparator;
    }

    public SortedTreeModel(TreeNode root, boolean asksAllowsChildren, Comparator comparator) {
        super(root, asksAllowsChildren);
        this.comparator = comparator;
    }

    public void insertSorted(MutableTreeNode child, MutableTreeNode parent) {
        // Calls the superclass directly, because calling the overridden insertNodeInto here would
        // recurse back into insertSorted.
        super.insertNodeInto(child, parent, findInsertIndex(child, parent));
    }

    @Override
    public void insertNodeInto(MutableTreeNode child, MutableTreeNode parent, int index) {
        insertSorted(child, parent);
    }

    private int findInsertIndex(MutableTreeNode child, MutableTreeNode parent) {
        boolean dbg = FtpAppletController.debugFlag;
        int size = parent.getChildCount();
        int searchStart = size;
        if (!dbg) {
            // An empty parent puts the child at index 0.
            if (size == 0) {
                return 0;
            }
            searchStart = size;
        }
        if (!dbg) {
            if (searchStart == 1) {
                // With a single child, the new node goes after it only if it compares strictly
                // greater, so an equal node is placed before the existing one.
                searchStart = comparator.compare(child, parent.getChildAt(0)) > 0 ? 1 : 0;
                return searchStart;
            }
            searchStart = binarySearchIndex(child, parent, 0, size - 1);
        }
        return searchStart;
    }

    private int binarySearchIndex(MutableTreeNode child, MutableTreeNode parent, int start, int end) {
        boolean dbg = FtpAppletController.debugFlag;
        int sum = start;
        int divisor = end;
        if (!dbg) {
            if (start == end) {
                // Base case with one candidate: inserting b among [a, c] finds center 0 and b
                // greater than a, recurses on 1..1, and since b is not greater than c returns
                // index 1.
                int compResult = comparator.compare(child, parent.getChildAt(start));
                return compResult > 0 ? start + 1 : start;
            }
            sum = start + end;
            divisor = 2;
        }
        // The midpoint rounds down. The left half keeps center because it may still be the
        // insertion point, while the right half starts past it, so each call narrows the range.
        int center = sum / divisor;
        int comparison = comparator.compare(child, parent.getChildAt(center));
        if (!dbg) {
            comparison = comparison > 0 ? binarySearchIndex(child, parent, center + 1, end) : binarySearchIndex(child, parent, start, center);
        }
        return comparison;
    }
}
