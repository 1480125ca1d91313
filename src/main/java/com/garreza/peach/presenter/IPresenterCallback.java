package com.garreza.peach.presenter;

/**
 * Answer of a presenter's load: its data, or an error message.
 */
public interface IPresenterCallback<T>
{
    void onSuccess(T data);

    void onError(String message);
}
