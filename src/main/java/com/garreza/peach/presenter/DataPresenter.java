package com.garreza.peach.presenter;

import com.garreza.peach.entity.Kv;

import java.util.List;

/**
 * A presenter that loads a screen's data once and then gives it as a list of sections.
 */
public abstract class DataPresenter<T>
{
    public abstract void loadData(Kv params, IPresenterCallback<T> callback);

    public abstract List<T> getItems();
}
