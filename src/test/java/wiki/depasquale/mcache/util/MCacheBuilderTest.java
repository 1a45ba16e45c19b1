package wiki.depasquale.mcache.util;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wiki.depasquale.mcache.MCache;
import wiki.depasquale.mcache.core.SharedPrefIOHandler;

@RunWith(RobolectricTestRunner.class)
public class MCacheBuilderTest {
    @Before
    public void setUp() {
        MCache.with(RuntimeEnvironment.getApplication());
    }

    private static MCacheBuilder<String> request(String id) {
        return MCacheBuilder.request(String.class).id(id).using(SharedPrefIOHandler.class);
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
}
