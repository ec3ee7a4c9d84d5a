package com.elrorio.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TreeNode2<T> {

    private static final String[] TEXT = {
            decode(""),
            decode("")
    };

    private final T value;
    private TreeNode2<T> parent;
    private final List<TreeNode2<T>> children;
    private final Map<T, TreeNode2<T>> index;

    public static <T> TreeNode2<T> createRoot(T value) {
        return new TreeNode2<T>(value, null, new LinkedList<TreeNode2<T>>(), new HashMap<T, TreeNode2<T>>());
    }

    private TreeNode2(T value, TreeNode2<T> parent, List<TreeNode2<T>> children, Map<T, TreeNode2<T>> index) {
        this.value = value;
        this.parent = parent;
        this.children = children;
        this.index = index;
        this.index.put(this.value, this);
    }

    public T getValue() {
        return value;
    }

    public TreeNode2<T> getParent() {
        return parent;
    }

    public TreeNode2<T> addParent(T value) {
        TreeNode2<T> parent = createNode(value, null);
        parent.children.add(this);
        this.parent = parent;
        return parent;
    }

    public Collection<TreeNode2<T>> getChildren() {
        return children;
    }

    public TreeNode2<T> find(T value) {
        return index.get(value);
    }

    public TreeNode2<T> addChild(T value) {
        TreeNode2<T> child = createNode(value, this);
        this.children.add(child);
        return child;
    }

    public void link(T parent, T child) {
        if (index.containsKey(parent)) {
            TreeNode2<T> parentNode = index.get(parent);
            parentNode.addChild(child);
        } else {
            this.addChild(parent).addChild(child);
        }
    }

    public Collection<T> childValues(T target) {
        TreeNode2<T> node = find(target);
        if (node == null) {
            return Collections.emptyList();
        } else {
            Collection<T> values = new ArrayList<T>(node.children.size());
            for (TreeNode2<T> child : node.children) {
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

    protected TreeNode2<T> createNode(T value, TreeNode2<T> parent) {
        return new TreeNode2<T>(value, parent, new LinkedList<TreeNode2<T>>(), this.index);
    }

    /** Reverses the XOR mask applied to the embedded strings. */
    private static String decode(String masked) {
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
