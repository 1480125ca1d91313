/*
 * Base for the app's activities. It registers each one with MainApp, sets up the DisplayManager
 * scaling, and hooks the shared MainDataPresenter callback into the abstract onDataLoaded.
 * onDestroy undoes the registration, the callback and the collected Rx subscriptions.
 */
package com.garreza.peach.view;

import android.os.Bundle;

import com.garreza.peach.MainApp;
import com.garreza.peach.manager.DisplayManager;
import com.garreza.peach.presenter.IPresenterCallback;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.utils.ToastUtil;
import com.trello.rxlifecycle2.components.RxActivity;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends RxActivity
{
    protected CompositeDisposable disposables;
    private IPresenterCallback presenterCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MainApp.addActivity(this);

        // The design size and scale are set before init on every create, so DisplayManager always
        // starts from the same values for each activity.
        DisplayManager.setDesignSize(1920, 1080);
        DisplayManager.setScale(2.0f);
        DisplayManager.init(this);

        disposables = new CompositeDisposable();
        // The presenter is a shared singleton, so each new activity replaces the callback. Only
        // the most recently created one receives onDataLoaded, and not once it is destroyed.
        MainDataPresenter.getInstance().setCallback(presenterCallback = new IPresenterCallback()
        {
            @Override
            public void onError(String message)
            {
                ToastUtil.showToast(message);
            }

            @Override
            public void onSuccess(Object data)
            {
                onDataLoaded();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // An activity that is already finishing is not recorded as current.
        if(!isFinishing())
        {
            MainApp.setCurrentActivity(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        MainApp.removeActivity(this);
        MainDataPresenter.getInstance().removeCallback(presenterCallback);

        // clear disposes every subscription that subclasses added. The field is then set to null,
        // so a later add would fail.
        if(disposables != null && !disposables.isDisposed())
        {
            disposables.clear();
            disposables = null;
        }
    }

    /**
     * Called from the presenter's success callback. Subclasses decide here whether to build their
     * UI.
     */
    abstract void onDataLoaded();
}
