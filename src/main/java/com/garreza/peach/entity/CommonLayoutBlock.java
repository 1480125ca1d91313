package com.garreza.peach.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// View types of a layout page: each block type gets one number, so an adapter makes one holder kind per type.
public class CommonLayoutBlock
{
    private static final Map<String, Integer> viewTypes = new HashMap<>();

    public static void initHashMap(List<CommonLayoutModel> models)
    {
        for(CommonLayoutModel model : models)
        {
            getViewType(model);
        }
    }

    public static synchronized int getViewType(CommonLayoutModel model)
    {
        String type = String.valueOf(model.getType());
        Integer viewType = viewTypes.get(type);
        if(viewType == null)
        {
            viewType = viewTypes.size();
            viewTypes.put(type, viewType);
        }
        return viewType;
    }
}
