package com.garreza.peach.parse.callback;

/**
 * Answer of an asynchronous call: its data, or an error message.
 */
public abstract class IAppCallback<T>
{
    public abstract void onSuccess(T data);

    public abstract void onError(String message);
}
