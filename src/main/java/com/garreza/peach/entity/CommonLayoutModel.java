/*
 * Holds one layout block as plain fields, each with a getter and setter and no logic of its own.
 */
package com.garreza.peach.entity;

import java.util.List;

// A block of a layout page: a grid of child blocks (size x size cells), or a tile spanning row x col cells.
public class CommonLayoutModel
{
    /**
     * CommonLayoutBlock keys view types by String.valueOf of this value. Every block with the same
     * type therefore shares one view type, and a null type becomes the key "null".
     */
    private String type;
    private String title;
    private String image;
    /**
     * The click action as a Kv; null for blocks without one.
     */
    private Kv onClick;
    /**
     * Child blocks of a grid; null unless set.
     */
    private List<CommonLayoutModel> child;
    private int verticalSpacing;
    private int horizontalSpacing;
    private int orientation;
    private int size;
    /**
     * row and col default to 1, so a tile spans one cell unless told otherwise; the spacings,
     * orientation and size default to 0.
     */
    private int row = 1;
    private int col = 1;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public Kv getOnClick()
    {
        return onClick;
    }

    public void setOnClick(Kv onClick)
    {
        this.onClick = onClick;
    }

    public List<CommonLayoutModel> getChild()
    {
        return child;
    }

    public void setChild(List<CommonLayoutModel> child)
    {
        this.child = child;
    }

    public int getVerticalSpacing()
    {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing)
    {
        this.verticalSpacing = verticalSpacing;
    }

    public int getHorizontalSpacing()
    {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing)
    {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public int getRow()
    {
        return row;
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public int getCol()
    {
        return col;
    }

    public void setCol(int col)
    {
        this.col = col;
    }
}
