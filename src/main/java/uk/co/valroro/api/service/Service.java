package uk.co.valroro.api.service;

import vh.e_2;

public interface Service<T, P> {

    /**
     * Pushes a new parameter into the service.
     */
    void update(P param);

    void refresh(P param);

    /**
     * Stream of the service's values of type T.
     */
    e_2<T> asObservable();
}
