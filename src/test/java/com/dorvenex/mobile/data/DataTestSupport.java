package com.dorvenex.mobile.data;

import android.content.Context;
import android.os.Looper;

import com.dorvenex.mobile.data.databases.DistinguishingsignDatabase;
import com.dorvenex.mobile.data.databases.OwnerDatabase;
import com.dorvenex.mobile.data.databases.PetDatabase;
import com.dorvenex.mobile.data.databases.ReminderDatabase;
import com.dorvenex.mobile.data.databases.VetDatabase;
import com.dorvenex.mobile.data.databases.VetsetDatabase;
import com.dorvenex.mobile.data.databases.WeightmeasureDatabase;
import com.dorvenex.mobile.data.providers.OwnerProvider;
import com.dorvenex.mobile.data.resources.Owner;
import com.dorvenex.mobile.data.resources.Pet;
import com.dorvenex.mobile.data.tasks.CreateOwnerTask;
import com.zalveza.tkmbusiness.datatasks.DataTask;
import com.zalveza.tkmbusiness.datatasks.TaskManager;
import com.zalveza.tkmbusiness.utils.TaskInProgressUtils;
import com.zalveza.tkmbusiness.utils.UserPrefUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the data-layer tests: a clean stand-in server and clean local stores for each test, and
 * provider calls awaited the way the app receives them (pool thread, then the main looper).
 */
public abstract class DataTestSupport {

    protected static final DataTask.DataStrategy NET = DataTask.DataStrategy.NETWORK_REQUIRED;
    protected static final String EMAIL = "ann@example.com";
    protected static final String SHA1 = "a94a8fe5ccb19ba61c4c0873d391e987982fbbd3";

    protected Context ctx;
    private Object listener; // tasks hold listeners weakly

    @Before
    public void cleanState() throws Exception {
        StubServer.get().start();
        StubServer.get().reset();
        ctx = RuntimeEnvironment.getApplication();
        // singletons built in an earlier test keep that test's context
        for (Class<?> c : new Class<?>[] {OwnerDatabase.class, PetDatabase.class, ReminderDatabase.class, VetDatabase.class,
                VetsetDatabase.class, WeightmeasureDatabase.class, DistinguishingsignDatabase.class, TaskInProgressUtils.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Starts a provider call with a listener of the given type; returns the arguments of its result callback. */
    protected <L> Object[] expect(String callback, Class<L> type, Consumer<L> start) {
        final Object[][] result = new Object[1][];
        final String[] name = new String[1];
        L l = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class)
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : "listener";
            if (!m.getName().equals("ended") && name[0] == null) {
                result[0] = args == null ? new Object[0] : args;
                name[0] = m.getName();
            }
            return null;
        }));
        listener = l;
        start.accept(l);
        waitFor(() -> name[0] != null);
        assertEquals(callback, name[0]);
        return result[0];
    }

    /** Idles the main looper until the condition holds (20 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until TaskManager's pool has run every task, then delivers their results. */
    /** The one item of a list. */
    protected static <T> T only(List<T> items) {
        assertEquals(1, items.size());
        return items.get(0);
    }

    protected static void drainTasks() throws Exception {
        Field f = TaskManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
        int idle = 0;
        while (idle < 5) {
            idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0;
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers Ann on the server as the app does (credentials stored first). */
    protected Owner register() {
        Owner owner = new Owner(OwnerDatabase.getInstance(ctx), EMAIL, SHA1, Owner.ACCOUNT_TYPE_STANDARD, null, "Ann Lee",
                "1 rue de Rivoli", "75001", "Paris", "FR", "0100000000");
        UserPrefUtils.save(ctx, EMAIL, SHA1);
        return (Owner) expect("createOwnerSuccess", CreateOwnerTask.CreateOwnerListener.class,
                l -> OwnerProvider.create(ctx, l, owner))[0];
    }

    protected Pet pet(String name, int owner, String picture) {
        Pet pet = new Pet(PetDatabase.getInstance(ctx));
        pet.name = name;
        pet.kind = "dog";
        pet.gender = "male";
        pet.birth_date = "2012-05-01T00:00:00.000+02:00";
        pet.owner = owner;
        pet.picture = picture;
        return pet;
    }
}
