package com.elrorio.filetransfer;

import java.util.Comparator;

/**
 * Base class for ordered comparators.
 */
abstract class OrderedComparator implements Comparator {

    protected boolean ascending = true;

    /**
     * Sets ascending order
     *
     * @param ascend flag to mark ascend or descend order
     */
    public void setAscending(boolean ascend) {
        this.ascending = ascend;
    }

    /**
     * Getter for the order
     *
     * @return whether ascending or descending order
     */
    public boolean isAscending() {
        return this.ascending;
    }

    /**
     * {@inheritDoc}
     */
    public abstract int compare(Object o1, Object o2);

    @Override
    public boolean equals(Object obj) {
        return ((OrderedComparator)obj).isAscending() == this.isAscending();
    }

}
