package com.garreza.peach.rxjava;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

// App-wide event bus: posts reach every current subscriber of a matching type.
public class RxBus2
{
    private static final RxBus2 INSTANCE = new RxBus2();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus2 getInstance()
    {
        return INSTANCE;
    }

    public void post(Object event)
    {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type)
    {
        return bus.ofType(type);
    }
}
