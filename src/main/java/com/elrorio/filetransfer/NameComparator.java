package com.elrorio.filetransfer;

/**
 * Extension of OrderedComparator for comparing file objects using their name.
 * Used to sort file objects of type FileEntry alphabetically.
 */
public class NameComparator extends OrderedComparator {

    /**
     * {@inheritDoc}.
     */
    @Override
    public int compare(Object o1, Object o2) {
        FileEntry fileEntry1 = (FileEntry) o1;
        FileEntry fileEntry2 = (FileEntry) o2;
        String filename1 = fileEntry1.getName();
        String filename2 = fileEntry2.getName();
        int result;

        // Entries without a name sort before entries with one
        if(filename1!=null) {
            result = filename2 == null ? 1 : filename1.compareToIgnoreCase(filename2);
        }
        else if(filename2!=null) {
            result = -1;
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
