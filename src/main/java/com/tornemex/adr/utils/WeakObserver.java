package com.tornemex.adr.utils;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * An Observer that forwards updates to a target held weakly, so registering it does not keep the
 * target alive. Once the target is gone, the next update removes this observer from the
 * observable. It is not registered by the constructor.
 */
public class WeakObserver implements Observer {

    private final WeakReference<Observer> target;
    private final WeakReference<Observable> observable;

    public WeakObserver(Observer target, Observable observable) {
        this.target = new WeakReference<>(target);
        this.observable = new WeakReference<>(observable);
    }

    @Override
    public void update(Observable o, Object arg) {
        Observer observer = target.get();
        if (observer != null) {
            observer.update(o, arg);
        } else {
            Observable source = observable.get();
            if (source != null) {
                source.deleteObserver(this);
            }
        }
    }
}
