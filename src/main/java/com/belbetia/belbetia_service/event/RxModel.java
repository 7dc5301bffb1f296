/*
 * Values passed to notify go to every current subscriber of getObservable; a subscriber only sees
 * values sent after it subscribes.
 */
package com.belbetia.belbetia_service.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxModel<T> {

    private PublishSubject<T> subject;

    public RxModel() {
        subject = PublishSubject.create();
    }

    public void notify(T type) {
        subject.onNext(type);
    }

    public Observable<T> getObservable() {
        return subject;
    }
}
