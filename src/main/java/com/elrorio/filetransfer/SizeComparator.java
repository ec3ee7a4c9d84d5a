package com.elrorio.filetransfer;

/**
 * Extension of OrderedComparator for comparing file objects using their size.
 * Used to sort file objects of type FileEntry by size.
 */
public class SizeComparator extends OrderedComparator {

    /**
     * {@inheritDoc}.
     */
    @Override
    public int compare(Object o1, Object o2) {
        FileEntry fileEntry1 = (FileEntry) o1;
        FileEntry fileEntry2 = (FileEntry) o2;
        Long value1 = new Long(fileEntry1.getSize());
        Long value2 = new Long(fileEntry2.getSize());
        int result;

        if(value1!=null) {
            result = value1.compareTo(value2);
        }
        else if(value2!=null) {
            result = value1.compareTo(value2);
        }
        else
            result = 0;

        // Reverse the result for descending order
        if (!this.ascending) {
            result = -result;
        }
        return result;
    }
}
