/*
 * Carries the six filter values a phone sends with the "crossFilter" command. DeviceServer.post
 * fills each one from the data key of the same name, and all are kept as given.
 */
package com.garreza.peach.rxjava;

// A phone sets the filter of the filter page.
public class CrossFilterEvent extends BusEvent
{
    private final String type;
    private final String special;
    private final String genre;
    private final String area;
    private final String year;
    private final String sort;

    /**
     * The argument order is type, special, genre, area, year, sort; swapping two strings still
     * compiles but sets the wrong filter.
     */
    public CrossFilterEvent(String type, String special, String genre, String area, String year, String sort)
    {
        this.type = type;
        this.special = special;
        this.genre = genre;
        this.area = area;
        this.year = year;
        this.sort = sort;
    }

    public String getType()
    {
        return type;
    }

    public String getSpecial()
    {
        return special;
    }

    public String getGenre()
    {
        return genre;
    }

    public String getArea()
    {
        return area;
    }

    public String getYear()
    {
        return year;
    }

    public String getSort()
    {
        return sort;
    }
}
