package wiki.depasquale.mcache.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import wiki.depasquale.mcache.MCache;
import wiki.depasquale.mcache.core.FinishedListener;
import wiki.depasquale.mcache.core.IOHandler;

/**
 * Builds a request that saves or reads an object of type T by id with a list of
 * {@link IOHandler}s.
 */
public class MCacheBuilder<T> {
    private final Class<T> refClass;
    private final List<IOHandler> ioHandlers = new ArrayList<>();
    private CharSequence id;
    private boolean force;
    private int readAt;
    private boolean returnImmediately;

    private MCacheBuilder(Class<T> refClass) {
        this.refClass = refClass;
    }

    public static <T> MCacheBuilder<T> request(Class<T> refClass) {
        return new MCacheBuilder<>(refClass);
    }

    public MCacheBuilder<T> id(CharSequence id) {
        this.id = id;
        return this;
    }

    /**
     * Appends {@link MCache#getIOHandler(Class)} of `aClass` to the list of ioHandlers.
     */
    public MCacheBuilder<T> using(Class<? extends IOHandler> aClass) {
        ioHandlers.add(MCache.getIOHandler(aClass));
        return this;
    }

    public MCacheBuilder<T> force(boolean force) {
        this.force = force;
        return this;
    }

    public MCacheBuilder<T> readAt(int readAt) {
        this.readAt = readAt;
        return this;
    }

    public MCacheBuilder<T> returnImmediately(boolean returnImmediately) {
        this.returnImmediately = returnImmediately;
        return this;
    }

    /**
     * Saves `object` to every ioHandler of the list.
     */
    public void save(T object) {
        for (IOHandler ioHandler : ioHandlers) {
            ioHandler.save(object, id, refClass);
        }
    }

    /**
     * @return the object read from the ioHandler at `readAt`, or null where nothing is stored
     */
    public T with() {
        return ioHandlers.get(readAt).get(id, refClass);
    }

    /**
     * @see RxMCacheUtil#wrap
     */
    public Observable<T> with(Observable<T> observable) {
        return RxMCacheUtil.wrap(observable, refClass, ioHandlers, id, force, readAt,
                                 returnImmediately);
    }

    /**
     * Reads as {@link #with()} does on {@link Schedulers#io()} and hands the object, or null,
     * to `listener` on the main thread.
     */
    public void with(FinishedListener<T> listener) {
        Schedulers.io().scheduleDirect(() -> {
            T object = with();
            AndroidSchedulers.mainThread().scheduleDirect(() -> listener.onFinished(object));
        });
    }
}
