package com.garreza.peach.parse.callback;

import com.garreza.peach.entity.Kv;

/**
 * Receives each result of a search that answers more than once.
 */
public interface IKvCallback<T>
{
    void onResult(T result);

    void onData(Kv data);
}
