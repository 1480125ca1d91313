package com.garreza.peach.entity;

import java.util.ArrayList;
import java.util.List;

// The filter sections of a media type (label and its words), as the filter page shows them.
public class FilterParameters
{
    private List<FilterSection> filterDataList;

    public List<FilterSection> getFilterDataList()
    {
        return filterDataList;
    }

    public void setFilterDataList(List<FilterSection> filterDataList)
    {
        this.filterDataList = filterDataList;
    }

    public static class FilterSection
    {
        private String label;
        private List<String> filterData;

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public List<String> getFilterData()
        {
            return filterData;
        }

        public void setFilterData(List<String> filterData)
        {
            this.filterData = filterData;
        }

        // At most max words; when some are cut, the last place goes to "更多", which opens the full filter.
        public List<String> getFilterDataSubList(int max)
        {
            List<String> list = new ArrayList<>();
            if(filterData == null)
            {
                return list;
            }
            if(filterData.size() <= max)
            {
                list.addAll(filterData);
                return list;
            }
            list.addAll(filterData.subList(0, Math.max(0, max - 1)));
            list.add("更多");
            return list;
        }
    }
}
