package wiki.depasquale.mcache.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import wiki.depasquale.mcache.MCache;
import wiki.depasquale.mcache.core.IOHandler;

class RxMCacheUtil {
    /**
     * Internal function to be used with {@link MCache} io classes.
     *
     * @param observable     observable that supplies a fresh object
     * @param refClass       class type of return object
     * @param ioHandlers     list of ioHandlers objects will be written to. The order of
     *                       `ioHandlers` is important
     * @param id             the id to save as
     * @param force          if true, ignore the cache and always get from `observable`
     * @param readAt         read at `ioHandlers.get(readAt)` for a cached object
     * @param returnImmediately if true, emit the cached object immediately
     * @param <T>            return type
     * @return a {@link Observable} that will contain the object of this request
     */
    @SuppressWarnings("unchecked")
    static <T> Observable<T> wrap(Observable<T> observable, Class<T> refClass,
                                    List<IOHandler> ioHandlers, CharSequence id, boolean force,
                                    int readAt, boolean returnImmediately) {
        // Used to hotswap cache and network observable return values in case of return immediate
        PublishSubject<T> publishSubject = PublishSubject.create();
        CompositeDisposable loads = new CompositeDisposable();
        // Loading starts only on subscription, so this subscriber is attached before the subject
        // emits, since a PublishSubject does not replay.
        return publishSubject.doOnSubscribe(disposable -> {
            loads.add(Observable.just(refClass)
                    .observeOn(Schedulers.io())
                    .flatMap((Class<T> concreteClass) -> {
                        // Reads only from the handler at readAt; an index outside the list throws.
                        T concreteObject = getObject(concreteClass, id, ioHandlers, readAt);
                        // The cached copy is posted to the main thread on its own, so it can reach
                        // subscribers before the network result.
                        if (concreteObject != null && returnImmediately) {
                            Observable.just(concreteObject)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object -> {
                                        publishSubject.onNext(object);
                                        // With force the subject stays open so the fresh value can
                                        // follow the cached one.
                                        if (!force) {
                                            publishSubject.onComplete();
                                        }
                                    });
                        }
                        // A cache hit skips the network unless force is set; a null read always
                        // falls through to observable.
                        if (concreteObject != null && !force) {
                            return Observable.just(concreteObject);
                        } else {
                            return observable;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map((T rawObject) -> {
                        // Every result, cached or fresh, is saved to every handler in list order,
                        // keyed by the object's runtime class.
                        for (IOHandler ioHandler : ioHandlers) {
                            MCacheBuilder
                                    .request((Class<Object>) rawObject.getClass())
                                    .id(id)
                                    .using(ioHandler.getClass())
                                    .save(rawObject);
                        }
                        return rawObject;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(publishSubject::onNext,
                               MCache.sCatch ? t -> {
                                   t.printStackTrace();
                                   publishSubject.onComplete();
                               } : publishSubject::onError,
                               publishSubject::onComplete));
        }).doOnDispose(loads::clear);
    }

    /**
     * read from ioHandlers.get(readAt) cache a object of type `refClass`
     * @param refClass the class type of the object
     * @param ioHandlers list of ioHandlers
     * @param readAt index of ioHandler that the object will be read from
     * @param <R> return type
     * @return the read object
     */
    private static <R> R getObject(Class<R> refClass,
                                   CharSequence id,
                                   List<IOHandler> ioHandlers,
                                   int readAt) {
        return MCacheBuilder
                .request(refClass)
                .id(id)
                .using(ioHandlers.get(readAt).getClass())
                .with();
    }
}
