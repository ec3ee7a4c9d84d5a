/*
 * Builds a tree of values in which every node made from one root shares a single value-to-node
 * map, so find on any node searches the whole tree with one hash lookup. createRoot creates that
 * map. addChild, addParent and link make further nodes through createNode, which passes the same
 * map along. Children keep their insertion order in a linked list. toString renders a node and,
 * through the list's own toString, all of its descendants.
 */
package com.elrorio.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TreeNode<T> {

    /**
     * Two text pieces used by toString, each built once at class load by decode.
     */
    private static final String[] TEXT = {
            decode(""),
            decode("")
    };

    private final T value;
    private TreeNode<T> parent;
    private final List<TreeNode<T>> children;
    private final Map<T, TreeNode<T>> index;

    public static <T> TreeNode<T> createRoot(T value) {
        return new TreeNode<T>(value, null, new LinkedList<TreeNode<T>>(), new HashMap<T, TreeNode<T>>());
    }

    private TreeNode(T value, TreeNode<T> parent, List<TreeNode<T>> children, Map<T, TreeNode<T>> index) {
        this.value = value;
        this.parent = parent;
        this.children = children;
        this.index = index;
        // Registers the node under its value; a node with an equal value that was added earlier is
        // replaced in the map, so find then returns the newer node.
        this.index.put(this.value, this);
    }

    public T getValue() {
        return value;
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    /**
     * The new node has no parent of its own and holds this node as its only child; it shares the
     * index, so find reaches it.
     */
    public TreeNode<T> addParent(T value) {
        TreeNode<T> parent = createNode(value, null);
        parent.children.add(this);
        this.parent = parent;
        return parent;
    }

    public Collection<TreeNode<T>> getChildren() {
        return children;
    }

    public TreeNode<T> find(T value) {
        return index.get(value);
    }

    public TreeNode<T> addChild(T value) {
        TreeNode<T> child = createNode(value, this);
        this.children.add(child);
        return child;
    }

    /**
     * If parent is unknown, it is first added as a child of this node. For example, link("a","b")
     * on a bare root builds root→a→b, and a later link("a","c") finds a and gives it c as well.
     */
    public void link(T parent, T child) {
        if (index.containsKey(parent)) {
            TreeNode<T> parentNode = index.get(parent);
            parentNode.addChild(child);
        } else {
            this.addChild(parent).addChild(child);
        }
    }

    /**
     * Returns a fresh list, so changing it does not touch the tree; an unknown target gives an
     * empty list that cannot be modified.
     */
    public Collection<T> childValues(T target) {
        TreeNode<T> node = find(target);
        if (node == null) {
            return Collections.emptyList();
        } else {
            Collection<T> values = new ArrayList<T>(node.children.size());
            for (TreeNode<T> child : node.children) {
                values.add(child.value);
            }
            return values;
        }
    }

    @Override
    public String toString() {
        return TEXT[0] + value +
                TEXT[1] + children +
                '}';
    }

    /**
     * Each node made here reuses this node's index, which keeps the whole tree in one map; an
     * override has to keep that sharing for find to work.
     */
    protected TreeNode<T> createNode(T value, TreeNode<T> parent) {
        return new TreeNode<T>(value, parent, new LinkedList<TreeNode<T>>(), this.index);
    }

    /** Reverses the XOR mask applied to the embedded strings. */
    private static String decode(String masked) {
        // XORs each character with a key picked by its position modulo 5, so index 5 reuses the
        // key of index 0, and then interns the result.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
