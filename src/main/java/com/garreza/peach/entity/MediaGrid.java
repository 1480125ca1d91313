/*
 * Carries one tile's four text fields through plain getters and setters; each starts null, and
 * nothing here checks them or gives them defaults.
 */
package com.garreza.peach.entity;

// A tile of a media type list; gridType "detail" opens the title.
public class MediaGrid
{
    private String gridType;
    private String title;
    private String mediaId;
    private String image;

    public String getGridType()
    {
        return gridType;
    }

    public void setGridType(String gridType)
    {
        this.gridType = gridType;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(String mediaId)
    {
        this.mediaId = mediaId;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }
}
