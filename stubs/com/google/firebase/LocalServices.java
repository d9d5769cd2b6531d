// Stand-in plumbing shared by the Firebase stand-ins: per-Application instances, main-thread
// posting, new ids, listeners that re-check after writes and map-to-model filling.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public final class LocalServices {

    private static final AtomicLong lastId = new AtomicLong();
    private static final Map<Class<?>, Object> instances = new HashMap<>();
    private static Application application;

    private LocalServices() {
    }

    /** The one instance of a service for the running Application: a new Application starts empty. */
    public static synchronized <T> T instance(Class<T> type, Supplier<T> create) {
        if (application != app()) {
            application = app();
            instances.clear();
        }
        return type.cast(instances.computeIfAbsent(type, key -> create.get()));
    }

    public static Application app() {
        return ActivityThread.currentApplication();
    }

    public static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** A new unique id; ids sort in the order they were made. */
    public static String newId() {
        return String.format("-%011x%07x", System.currentTimeMillis(), lastId.incrementAndGet());
    }

    /** Builds a model through its no-arg constructor and the setters named by the keys ("Title" sets setTitle). */
    public static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            T object = type.getConstructor().newInstance();
            for (Method setter : type.getMethods()) {
                String name = setter.getName();
                if (setter.getParameterCount() == 1 && name.startsWith("set") && data.containsKey(name.substring(3))) {
                    setter.invoke(object, convert(data.get(name.substring(3)), setter.getParameterTypes()[0]));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not fill " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        return value;
    }

    /** Listeners that look again, on the main thread, after each write and hear only of changes. */
    public static final class Watchers {

        private final List<Watch<?>> watches = new ArrayList<>();

        /**
         * Hands deliver (what it saw last, or null, and what it sees now) the current view at once,
         * then again each time the view changes. Running the returned action stops it.
         */
        public <V> Runnable add(Supplier<V> view, BiConsumer<V, V> deliver) {
            Watch<V> watch = new Watch<>(view, deliver);
            watches.add(watch);
            post(watch);
            return () -> watches.remove(watch);
        }

        public void changed() {
            for (Watch<?> watch : watches) {
                post(watch);
            }
        }

        private final class Watch<V> implements Runnable {

            private final Supplier<V> view;
            private final BiConsumer<V, V> deliver;
            private boolean delivered;
            private V last;

            Watch(Supplier<V> view, BiConsumer<V, V> deliver) {
                this.view = view;
                this.deliver = deliver;
            }

            @Override
            public void run() {
                if (!watches.contains(this)) {
                    return;
                }
                V now = view.get();
                if (delivered && Objects.equals(last, now)) {
                    return;
                }
                V before = last;
                delivered = true;
                last = now;
                deliver.accept(before, now);
            }
        }
    }
}
