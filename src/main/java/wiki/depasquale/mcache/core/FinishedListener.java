/*
 * Callback interface with one method that is handed a value of type T.
 */
package wiki.depasquale.mcache.core;

public interface FinishedListener<T> {
    void onFinished(T data);
}
