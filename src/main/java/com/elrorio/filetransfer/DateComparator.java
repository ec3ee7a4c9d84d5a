package com.elrorio.filetransfer;

import java.util.Date;

/**
 * Extension of OrderedComparator for comparing file objects using their last
 * modified date.  Used to sort file objects of type FileEntry by date.
 */
public class DateComparator extends OrderedComparator {

    /**
     * {@inheritDoc}.
     */
    @Override
    public int compare(Object o1, Object o2) {
        int orderComp;

        FileEntry fileEntry1 = (FileEntry) o1;
        FileEntry fileEntry2 = (FileEntry) o2;
        Date date1 = fileEntry1.getModified();
        Date date2 = fileEntry2.getModified();

        // Entries without a date sort before entries with one
        if(date1!=null) {
            orderComp = date2 == null ? 1 : date1.compareTo(date2);
        }
        else if (date2!= null) {
            orderComp = -1;
        }
        else
            orderComp = 0;

        // Reverse the result for descending order
        if (!this.ascending) {
            orderComp = -orderComp;
        }
        return orderComp;
    }
}
