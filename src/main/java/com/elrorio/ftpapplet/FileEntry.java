/*
 * Holds one row of a file listing: a name, a type code, a level and an order index given at
 * construction, plus an optional size, modification date, icon and permission string set
 * afterwards. Entries print as their bare name and sort case-insensitively by that name, so a
 * sorted list ignores type, level and order.
 */
package com.elrorio.ftpapplet;

import java.util.Date;

import javax.swing.ImageIcon;

public class FileEntry implements Comparable
{
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;

    private int type = TYPE_NONE;
    private String name = "";
    private Long size;
    private Date modified;
    private int level = 0;
    /**
     * Order has no setter, so it keeps the value passed to the constructor, while level can be
     * changed later.
     */
    private int order = 0;
    private ImageIcon icon = null;
    private String permissions;
    /**
     * New entries count as selected until setSelected(false) is called.
     */
    private boolean selected = true;

    public FileEntry(String name, int type, int level, int order)
    {
        this.type = type;
        this.name = name;
        this.level = level;
        this.order = order;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getLevel()
    {
        return level;
    }

    public int getOrder()
    {
        return this.order;
    }

    public String toString()
    {
        return name;
    }

    public Long getSize()
    {
        return size;
    }

    public void setSize(Long size)
    {
        this.size = size;
    }

    public void setIcon(ImageIcon icon)
    {
        this.icon = icon;
    }

    public ImageIcon getIcon()
    {
        return icon;
    }

    public void setModified(Date modified)    
    {
        this.modified = modified;
    }

    /**
     * Delegates to setModified, so both method names update the same date field.
     */
    public void setDate(Date date)
    {
        setModified(date);
    }

    public void setPermissions(String permissions)
    {
        this.permissions = permissions;
    }

    public Date getModified()
    {
        return modified;
    }

    /**
     * Casts without a type check, so comparing with anything but a FileEntry throws
     * ClassCastException; case is ignored, e.g. "readme" sorts before "Setup".
     */
    public int compareTo(Object o)
    {
       FileEntry other = (FileEntry)o;
       return toString().compareToIgnoreCase(other.toString());
    }
}
