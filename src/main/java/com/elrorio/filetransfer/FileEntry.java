/*
 * Holds the attributes of one directory-listing entry: name, path, directory and hidden flags,
 * size, modification date, access flags, symlink flag and a permission string. It also supplies
 * two shared filters that split entries into directories and everything else. Values come in
 * through the constructors, and after construction the core listing fields can be changed only
 * from subclasses or this package through protected setters. A static initializer builds nine
 * label strings for toString and then creates the two filters, so both are ready once the class
 * has loaded.
 */
package com.elrorio.filetransfer;

import java.util.Date;

/**
 * <em>Purpose:</em>
 * <p> Represents a single directory entry.
 *
 * <em>Description:</em>
 * <p> An entry encapsulates the information returned by a directory listing.
 * Each directory listing will contain a list of FileEntries containing a name,
 * a lack or presence of being a directory, hidden, and path information.
 */
public class FileEntry {
    /**
     * Accepts every entry whose directory flag is false, including hidden entries and symlinks;
     * assigned at the end of the static initializer.
     */
    public static final EntryFilter FILE_FILTER;

    /**
     * Accepts only entries whose directory flag is true; one instance can be shared because
     * DirectoryFilter keeps no state.
     */
    public static final EntryFilter DIRECTORY_FILTER;
    private boolean directory;
    /**
     * Stored as supplied by whoever builds the entry; nothing here derives it from name.
     */
    private String path;
    private String name;
    /**
     * Stored as given with no range check; the no-argument constructor leaves it 0.
     */
    private long size;
    private boolean hidden;
    /**
     * Can be null after the no-argument constructor, in which case toString prints null for it.
     */
    private Date modified;
    /**
     * Defaults to true only through the no-argument constructor; the other constructors take
     * readable and writable as arguments.
     */
    private boolean readable;
    private boolean writable;
    /**
     * Stays false when the eight-argument constructor is used.
     */
    private boolean symlink;
    /**
     * No constructor sets this; it stays null until setPermissions is called.
     */
    private String permissions;
    /**
     * Nine pieces of text that toString places between field values, filled once by the static
     * initializer.
     */
    private static final String[] labels;

    /**
     * Constructor.
     */
    public FileEntry(String name, String path, boolean directory, boolean hidden, long size, Date modified, boolean readable, boolean writable) {
        // Same as the primary constructor except that symlink stays false; permissions stays null
        // in both.
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.hidden = hidden;
        this.size = size;
        this.modified = modified;
        this.readable = readable;
        this.writable = writable;
    }

    /**
     * Primary Constructor.
     */
    public FileEntry(String name, String path, boolean directory, boolean hidden, long size, Date modified, boolean readable, boolean writable, boolean symlink) {
        // Copies every argument exactly as given, with no null or range checks.
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.hidden = hidden;
        this.size = size;
        this.modified = modified;
        this.readable = readable;
        this.writable = writable;
        this.symlink = symlink;
    }

    public FileEntry() {
        // Only readable and writable get non-default values; name, path and modified stay null,
        // the other flags false and size 0 until setters fill them.
        readable = true;
        writable = true;
    }

    public boolean isSymlink() {
        return symlink;
    }

    /**
     * Public, like the readable and writable setters, so code outside the package can change it
     * after construction.
     */
    public void setSymlink(boolean symlink) {
        this.symlink = symlink;
    }

    /**
     * Both shared filters and SortedEnumeration's grouping depend on this flag.
     */
    public boolean isDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    /**
     * @return Returns the size.
     */
    public long getSize() {
        return size;
    }

    /**
     * @return Returns if the file is hidden.
     */
    public boolean isHidden() {
        // SortedEnumeration uses this to put non-directory entries in the hidden group; hidden
        // directories stay in the directory group.
        return hidden;
    }

    /**
     * Returns the full path, may be implementation specific.
     */
    public String getPath() {
        return path;
    }

    public boolean isRelative() {
        return name.startsWith("");
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * Protected, like the other core setters below, so only subclasses and classes in this package
     * can alter listing data after construction.
     */
    protected void setDirectory(boolean directory) {
        this.directory = directory;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setSize(long size) {
        this.size = size;
    }

    protected void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    /**
     * Stores the Date reference itself, so later changes to that Date object show through
     * getModified.
     */
    protected void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getModified() {
        return modified;
    }

    public String getPermissions() {
        return permissions;
    }

    /**
     * The only way permissions gets a value; its format is whatever the caller passes.
     */
    protected void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    /**
     * Interleaves the labels, in the fixed index order 5, 8, 7, 1, 0, 3, 4, 2, 6, with the field
     * values. A quote character follows name and path, and a closing brace ends the text.
     * Permissions is not included. Changing the index order changes which label precedes which
     * value.
     */
    public String toString() {
        return labels[5]
                + name + '\''
                + labels[8]
                + path + '\''
                + labels[7]
                + directory
                + labels[1]
                + hidden
                + labels[0]
                + size
                + labels[3]
                + modified
                + labels[4]
                + readable
                + labels[2]
                + writable
                + labels[6]
                + symlink +
                '}';
    }

    static {
        // One slot per label; each of the nine blocks below fills the slot that matches its
        // position.
        String[] strings = new String[9];
        // Counts characters within one label and is reset to 0 before each block, so every label
        // starts with the first key.
        int keyIndex = 0;
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index;
        // Each character is XORed with one of five keys chosen by keyIndex % 5, cycling 68, 120,
        // 52, 67, 30; for example, the sixth character (keyIndex 5) uses 68 again, like the first.
        for (index = 0; length > index; ++keyIndex) {
            char c = chars[index];
            switch (keyIndex % 5) {
                case 0:
                    c = (char) (c ^ 68);
                    break;
                case 1:
                    c = (char) (c ^ 120);
                    break;
                case 2:
                    c = (char) (c ^ 52);
                    break;
                case 3:
                    c = (char) (c ^ 67);
                    break;
                default:
                    c = (char) (c ^ 30);
            }

            // Writes the transformed character back in place, so the array holds the finished
            // label when the loop ends.
            chars[index] = c;
            ++index;
        }

        // Interned before storing, so equal label text shares one String instance.
        String decoded = new String(chars).intern();
        strings[0] = decoded;
        keyIndex = 0;
        // Each following block repeats the same steps for the next slot, picking the key into a
        // variable before the XOR; the result matches the first loop's inline XOR.
        chars = "".toCharArray();
        int key;
        length = chars.length;

        for (index = 0; length > index; ++keyIndex) {
            char c = chars[index];
            switch (keyIndex % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 30;
            }

            c = (char) (c ^ key);
            chars[index] = c;
            ++index;
        }

        decoded = new String(chars).intern();
        strings[1] = decoded;
        keyIndex = 0;
        chars = "".toCharArray();
        length = chars.length;

        for (index = 0; length > index; ++keyIndex) {
            char c = chars[index];
            switch (keyIndex % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 30;
            }

            c = (char) (c ^ key);
            chars[index] = c;
            ++index;
        }

        decoded = new String(chars).intern();
        strings[2] = decoded;
        keyIndex = 0;
        chars = "".toCharArray();
        length = chars.length;

        for (index = 0; length > index; ++keyIndex) {
            char c = chars[index];
            switch (keyIndex % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 30;
            }

            c = (char) (c ^ key);
            chars[index] = c;
            ++index;
        }

        decoded = new String(chars).intern();
        strings[3] = decoded;
        keyIndex = 0;
        chars = "".toCharArray();
        length = chars.length;

        for (index = 0; length > index; ++keyIndex) {
            char c = chars[index];
            switch (keyIndex % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 30;
            }

            c = (char) (c ^ key);
            chars[index] = c;
            ++index;
        }

        decoded = new String(chars).intern();
        strings[4] = decoded;
        keyIndex = 0;
        chars = "".toCharArray();
        length = chars.length;

        for (index = 0; length > index; ++keyIndex) {
            char c = chars[index];
            switch (keyIndex % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 30;
            }

            c = (char) (c ^ key);
            chars[index] = c;
            ++index;
        }

        decoded = new String(chars).intern();
        strings[5] = decoded;
        keyIndex = 0;
        chars = "".toCharArray();
        length = chars.length;

        for (index = 0; length > index; ++keyIndex) {
            char c = chars[index];
            switch (keyIndex % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 30;
            }

            c = (char) (c ^ key);
            chars[index] = c;
            ++index;
        }

        decoded = new String(chars).intern();
        strings[6] = decoded;
        keyIndex = 0;
        chars = "".toCharArray();
        length = chars.length;

        for (index = 0; length > index; ++keyIndex) {
            char c = chars[index];
            switch (keyIndex % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 30;
            }

            c = (char) (c ^ key);
            chars[index] = c;
            ++index;
        }

        decoded = new String(chars).intern();
        strings[7] = decoded;
        keyIndex = 0;
        chars = "".toCharArray();
        length = chars.length;

        for (index = 0; length > index; ++keyIndex) {
            char c = chars[index];
            switch (keyIndex % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 30;
            }

            c = (char) (c ^ key);
            chars[index] = c;
            ++index;
        }

        decoded = new String(chars).intern();
        strings[8] = decoded;
        // The array is published only after all nine slots are built.
        labels = strings;
        // The filters are created last; both read only the directory flag and never the labels.
        FILE_FILTER = new NotDirectoryFilter();
        DIRECTORY_FILTER = new DirectoryFilter();
    }
}
