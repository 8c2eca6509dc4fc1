/*
 * Contract for a P-parameterised source whose T values are observed through RxJava.
 */
package uk.co.valroro.api.service;

import io.reactivex.Observable;

public interface Service<T, P> {

    void update(P param);

    void refresh(P param);

    Observable<T> asObservable();
}
