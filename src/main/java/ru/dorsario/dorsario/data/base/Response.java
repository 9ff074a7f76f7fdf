/*
 * Holds one typed results value, readable only through its getter.
 */
package ru.dorsario.dorsario.data.base;

public class Response<T> {

    private T results;

    public T getResults() {
        return results;
    }

}
