/*
 * Exercises library code the app ships with from Google Play services and Firebase: array helpers,
 * the Firebase component runtime that builds components from registrars and their dependencies,
 * its event bus, and the analytics connector. Each test builds its inputs itself and checks return
 * values, factory call counts and the order in which events are delivered.
 */
package de.AllaLia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.DependencyException;
import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void arrayUtilsFindRemoveAndResize() {
        // Holds a null and a duplicate "a" so both cases are tested.
        String[] array = {"a", null, "b", "a"};
        // indexOf matches null as well, here at index 1.
        assertEquals(1, ArrayUtils.indexOf(array, null));
        assertEquals(2, ArrayUtils.indexOf(array, "b"));
        // A null array gives -1.
        assertEquals(-1, ArrayUtils.indexOf(null, "a"));
        assertFalse(ArrayUtils.contains(array, "c"));
        // removeAll drops every occurrence of each value given and keeps the rest in order.
        assertArrayEquals(new String[]{null, "b"}, ArrayUtils.removeAll(array, "a"));
        assertArrayEquals(new String[]{"a", "a"}, ArrayUtils.removeAll(array, "b", null));
        // A null array comes back as null.
        assertNull(ArrayUtils.removeAll(null, "a"));
        // resize truncates to the given length, or pads with nulls when the length is greater.
        assertArrayEquals(new String[]{"a", null}, ArrayUtils.resize(array, 2));
        assertArrayEquals(new String[]{"a", null, "b", "a", null}, ArrayUtils.resize(array, 5));
        // At the same length the very same array object is returned.
        assertSame(array, ArrayUtils.resize(array, 4));
    }

    interface Engine {
    }

    interface Car {
    }

    static class Roadster implements Car {
        final Engine engine;

        Roadster(Engine engine) {
            this.engine = engine;
        }
    }

    /**
     * Builds a Component through its constructor that provides one interface, with the given
     * dependencies, factory and the two eagerness flags.
     */
    static <T> Component<T> component(Class<T> provides, java.util.function.Function<com.google.firebase.components.ComponentContainer, T> factory,
                                      boolean eager, boolean eagerInDefaultApp, Dependency... dependencies) {
        return new Component<>(new HashSet<Class<? super T>>(Collections.singleton(provides)), new HashSet<>(Arrays.asList(dependencies)), factory, eager, eagerInDefaultApp);
    }

    @Test
    public void componentRuntimeMakesEachComponentOnceThroughItsFactory() {
        // Count factory calls, to prove each component is built once.
        AtomicInteger engines = new AtomicInteger();
        AtomicInteger cars = new AtomicInteger();
        Engine engine = new Engine() {
        };
        // The registrar supplies a Car that needs an Engine (required, true) and a Runnable
        // (optional, false).
        ComponentRegistrar registrar = () -> Collections.singletonList(
                component(Car.class, c -> {
                    cars.incrementAndGet();
                    return new Roadster(c.get(Engine.class));
                }, false, false, new Dependency(Engine.class, true), new Dependency(Runnable.class, false)));
        // Runnable::run executes each task at once; the Engine component is passed in directly and
        // is eager in the default app only.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.singletonList(registrar),
                component(Engine.class, c -> {
                    engines.incrementAndGet();
                    return engine;
                }, false, true));
        // Constructing the runtime builds nothing yet.
        assertEquals(0, engines.get());
        // Passing true builds the components eager in the default app: the Engine, but not the
        // lazy Car.
        runtime.initializeEagerComponents(true);
        assertEquals(1, engines.get());
        assertEquals(0, cars.get());
        // Getting Car runs its factory, which takes the already built Engine from the container,
        // so the Engine count stays 1.
        Roadster car = (Roadster) runtime.get(Car.class);
        assertSame(engine, car.engine);
        // The provider hands out the same instance, and the factory has run once.
        assertSame(car, runtime.getProvider(Car.class).get());
        assertEquals(1, cars.get());
        assertEquals(1, engines.get());
        // Nothing provides Runnable, so as an optional dependency it comes back null, both
        // directly and as a provider.
        assertNull(runtime.get(Runnable.class));
        assertNull(runtime.getProvider(Runnable.class));

        try {
            // A required dependency that nothing provides fails already at construction, with the
            // missing interface's name in the message.
            new ComponentRuntime(Runnable::run, Collections.<ComponentRegistrar>emptyList(),
                    component(Car.class, c -> new Roadster(null), false, false, new Dependency(Engine.class, true)));
            fail();
        } catch (DependencyException e) {
            assertTrue(e.getMessage().contains(Engine.class.getName()));
        }
        try {
            // A null interface is rejected with its own message.
            runtime.getProvider(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Null interface requested.", e.getMessage());
        }
    }

    @Test
    public void eventBusQueuesEventsUntilStartThenDeliversOnTheHandlersExecutor() {
        // The runtime's default executor only queues its tasks here, so the test decides when bus
        // deliveries run.
        List<Runnable> busQueue = new ArrayList<>();
        List<String> received = new ArrayList<>();
        // Records "own" each time it is handed a delivery, then runs it at once.
        Executor own = command -> {
            received.add("own");
            command.run();
        };
        // Even with no registrars the runtime provides a Subscriber and a Publisher.
        ComponentRuntime runtime = new ComponentRuntime(busQueue::add, Collections.<ComponentRegistrar>emptyList());
        Subscriber subscriber = (Subscriber) runtime.get(Subscriber.class);
        Publisher publisher = (Publisher) runtime.get(Publisher.class);
        subscriber.subscribe(String.class, own, event -> received.add(event.getPayload()));
        // Without an executor of its own, this handler is delivered through the runtime's
        // executor, that is busQueue.
        subscriber.subscribe(String.class, event -> received.add("bus:" + event.getPayload()));

        // Events published before start are held; the Integer event has no subscriber and queues
        // nothing.
        publisher.publish(new Event<>(String.class, "früh"));
        publisher.publish(new Event<>(Integer.class, 1));
        assertTrue(received.isEmpty());
        // Starting releases held events: the own-executor handler gets "früh" at once, while the
        // other handler's delivery waits as the single task in busQueue.
        runtime.initializeEagerComponents(false);
        assertEquals(Arrays.asList("own", "früh"), received);
        assertEquals(1, busQueue.size());
        // Running the queued task delivers "bus:früh".
        busQueue.get(0).run();
        // After start, "spät" reaches the own-executor handler at once; its bus delivery is queued
        // but never run, so the list ends there.
        publisher.publish(new Event<>(String.class, "spät"));
        assertEquals(Arrays.asList("own", "früh", "bus:früh", "own", "spät"), received);
        try {
            // A null event is rejected.
            publisher.publish(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void analyticsConnectorIsOneInstanceForEveryCaller() {
        // Both contexts yield the same connector instance.
        assertSame(AnalyticsConnectorImpl.getInstance(RuntimeEnvironment.getApplication()), AnalyticsConnectorImpl.getInstance(GlobalApp.appContext));
        try {
            // A null context is rejected.
            AnalyticsConnectorImpl.getInstance(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
