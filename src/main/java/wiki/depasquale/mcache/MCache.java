package wiki.depasquale.mcache;

import android.content.Context;

import java.lang.reflect.Field;

import wiki.depasquale.mcache.core.IOHandler;
import wiki.depasquale.mcache.core.PrefName;

/**
 * The library's start; keeps the application context and makes {@link IOHandler}s.
 */
public class MCache {
    /**
     * If true, a wrapped observable prints its error and completes instead.
     */
    public static boolean sCatch;
    private static Context sContext;

    public static void with(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * @return a new instance of `aClass` with each field marked {@link PrefName} set to the
     * shared preferences of that name
     */
    public static <T extends IOHandler> T getIOHandler(Class<T> aClass) {
        try {
            T ioHandler = aClass.newInstance();
            for (Field field : aClass.getDeclaredFields()) {
                PrefName prefName = field.getAnnotation(PrefName.class);
                if (prefName != null) {
                    field.setAccessible(true);
                    field.set(ioHandler,
                              sContext.getSharedPreferences(prefName.value(), Context.MODE_PRIVATE));
                }
            }
            return ioHandler;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
