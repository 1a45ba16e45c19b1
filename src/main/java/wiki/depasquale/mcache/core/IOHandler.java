/*
 * Storage contract that reads and writes objects keyed by an id and a class, plus a clean
 * operation.
 */
package wiki.depasquale.mcache.core;

public interface IOHandler {
    <T> T get(CharSequence id, Class<T> aClass);
    <T> void save(T object, CharSequence id, Class<?> aClass);
    void clean();
}
