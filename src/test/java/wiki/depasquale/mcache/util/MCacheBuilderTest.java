/*
 * Checks MCacheBuilder with SharedPrefIOHandler under Robolectric, covering plain save and read,
 * Observable wrapping and the listener callback. Every request is built fresh by request(id) over
 * the same application preferences. Results are posted to the main looper, so the helpers pump it
 * until a condition holds.
 */
package wiki.depasquale.mcache.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wiki.depasquale.mcache.MCache;
import wiki.depasquale.mcache.core.FinishedListener;
import wiki.depasquale.mcache.core.SharedPrefIOHandler;

@RunWith(RobolectricTestRunner.class)
public class MCacheBuilderTest {
    @Before
    public void setUp() {
        MCache.with(RuntimeEnvironment.getApplication());
        // sCatch is static, and wrapErrors sets it to true, so it is reset before each test.
        MCache.sCatch = false;
    }

    private static MCacheBuilder<String> request(String id) {
        return MCacheBuilder.request(String.class).id(id).using(SharedPrefIOHandler.class);
    }

    /**
     * Pumps the main looper so tasks posted to it from background threads run. It makes up to 300
     * passes with 10 ms sleeps and returns on timeout without failing, so callers assert
     * afterwards.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Every value must arrive on the main looper. A failed assertion in doOnNext reaches the
     * observer as an error.
     */
    private static TestObserver<String> subscribe(Observable<String> observable) throws Exception {
        TestObserver<String> observer = observable
                .doOnNext(value -> assertSame(getMainLooper(), Looper.myLooper())).test();
        idleUntil(observer::isTerminated);
        return observer;
    }

    @Test
    public void savesReadsAndCleans() {
        request("a").save("first");
        request("b").save("second");
        assertEquals("first", request("a").with());
        assertEquals("second", request("b").with());
        assertNull(request("never").with());
        MCache.getIOHandler(SharedPrefIOHandler.class).clean();
        assertNull(request("a").with());
        assertNull(request("b").with());
    }

    @Test
    public void wrapServesCacheAndFreshValues() throws Exception {
        subscribe(request("rx").with(Observable.just("net"))).assertValues("net").assertComplete();
        assertEquals("net", request("rx").with());
        List<Object> subscribed = new ArrayList<>();
        // The cached "net" is served, and the empty list below shows the source was never
        // subscribed.
        subscribe(request("rx").with(Observable.just("other").doOnSubscribe(subscribed::add)))
                .assertValues("net").assertComplete();
        assertTrue(subscribed.isEmpty());
        // Force with returnImmediately gives the cached value first, then the fresh one, which
        // replaces the stored value.
        subscribe(request("rx").force(true).returnImmediately(true)
                .with(Observable.just("fresh"))).assertValues("net", "fresh");
        assertEquals("fresh", request("rx").with());
        PublishSubject<String> net = PublishSubject.create();
        // Waiting for hasObservers makes sure the possibly asynchronous subscription exists before
        // dispose is checked to drop it.
        TestObserver<String> pending = request("d").with(net).test();
        idleUntil(net::hasObservers);
        pending.dispose();
        assertFalse(net.hasObservers());
    }

    @Test
    public void wrapErrors() throws Exception {
        // readAt 1 with a single handler is out of range and arrives as an error.
        subscribe(request("e").readAt(1).with(Observable.just("x")))
                .assertError(IndexOutOfBoundsException.class);
        Observable<String> failing = Observable.error(new IllegalStateException());
        subscribe(request("e").with(failing)).assertError(IllegalStateException.class);
        MCache.sCatch = true;
        subscribe(request("e").with(failing)).assertResult();
    }

    @Test
    public void listenerGetsValueOrNull() throws Exception {
        request("l").save("listened");
        List<String> got = new ArrayList<>();
        FinishedListener<String> listener = value -> {
            assertSame(getMainLooper(), Looper.myLooper());
            got.add(value);
        };
        request("l").with(listener);
        request("never").with(listener);
        // The two reads may finish in either order, so only membership is checked.
        idleUntil(() -> got.size() == 2);
        assertEquals(2, got.size());
        assertTrue(got.contains("listened") && got.contains(null));
    }
}
