package uk.co.valroro.api.service;

import lh.b_2;

/**
 * A service providing data of one type, addressed by an identifier.
 *
 * @param <T>  type of the data this service provides
 * @param <ID> the identifier type of the service entity
 */
public interface Service<T, ID> {
    /**
     * Updates the data for the given identifier.
     *
     * @param id of the item to update
     */
    void update(ID id);

    /**
     * Refreshes the data for the given identifier.
     *
     * @param id of the item to refresh
     */
    void refresh(ID id);

    /**
     * Returns an observable of the service's data.
     *
     * @return observable of T
     */
    b_2<T> asObservable();
}
