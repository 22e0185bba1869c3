/*
 * Reads a metadata bundle, collects every class whose entry value matches a marker string and that
 * implements StartupComponent, then builds each one through its no-argument constructor.
 * doInitialize walks each component's dependencies depth-first, so they are created before it,
 * caches each create result in the initialized map, and tracks the components on the current path
 * to detect cycles. One shared instance is obtained through getInstance.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import errors.InitializationException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import tracing.TraceSupport;

/**
 * Discovers the startup components listed in a metadata bundle and initializes them,
 * dependencies first.
 */
public final class StartupInitializer {

    public static final Object lock = new Object();
    /**
     * Volatile so a thread that reads a non-null sInstance outside the lock sees a fully
     * constructed object.
     */
    public static volatile StartupInitializer sInstance;

    public final Context context;
    public final HashSet<Class<? extends StartupComponent<?>>> discovered;
    /**
     * Maps each component class to the object its create returned; containsKey rather than a null
     * check is used, so a null result still counts as created.
     */
    public final HashMap<Class<?>, Object> initialized;

    public StartupInitializer(Context context) {
        // The application context is kept, so the shared instance does not hold on to a
        // shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        discovered = new HashSet<>();
        initialized = new HashMap<>();
    }

    /** Registers every component whose metadata value is the startup marker, then initializes them. */
    public final void discoverAndInitialize(Bundle metadata) {
        String startup = context.
                getString(StartupIds.androidx_startup);
        if (metadata != null) {
            try {
                // One set is shared by the whole loop; a component is removed from it once
                // created, so it only holds the dependency path currently being built.
                HashSet<Class<?>> initializing = new HashSet<>();
                for (String key : metadata.keySet()) {
                    // Entries whose value is not a string give null here and never match the
                    // marker.
                    String value = metadata.getString(key, null);
                    if (startup.equals(value)) {
                        Class<?> clazz = Class.forName(key);
                        // Classes named with the marker that do not implement StartupComponent are
                        // skipped without error.
                        if (StartupComponent.class.isAssignableFrom(clazz)) {
                            Class<? extends StartupComponent<?>> component =
                                    (Class<? extends StartupComponent<?>>) clazz;
                            discovered.add(component);
                        }
                    }
                }
                Iterator<Class<? extends StartupComponent<?>>> iterator = discovered.iterator();
                while (iterator.hasNext()) {
                    Class<? extends StartupComponent<?>> component = iterator.next();
                    doInitialize(component, initializing);
                }
            } catch (ClassNotFoundException exception) {
                throw new InitializationException(exception);
            }
        }
    }

    public final Object doInitialize(
            Class<? extends StartupComponent<?>> component, HashSet<Class<?>> initializing
    ) {
        boolean isTracingEnabled = TraceSupport.isEnabled();
        try {
            if (isTracingEnabled) {
                Trace.beginSection(TraceSupport
                        .sectionName(component.getSimpleName()));
            }
            // For example, if A lists B as a dependency and B lists A, building A adds A, building
            // B adds B, and the nested call for A finds it here; the exception is then wrapped in
            // InitializationException by each enclosing call.
            if (initializing.contains(component)) {
                String message = String.format(
                        "Cannot initialize %s. Cycle detected.", component.getName()
                );
                throw new IllegalStateException(message);
            }
            Object result;
            if (!initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    Class<?>[] parameterTypes = new Class[0];
                    Constructor<? extends StartupComponent<?>> defaultConstructor =
                            component.getDeclaredConstructor(parameterTypes);
                    Object[] args = new Object[0];
                    // Needs a declared no-argument constructor that is accessible; otherwise the
                    // reflective call throws and the error is wrapped below.
                    StartupComponent<?> initializer = defaultConstructor.newInstance(args);
                    List<Class<? extends StartupComponent<?>>> dependencies =
                            initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends StartupComponent<?>> clazz : dependencies) {
                            if (!initialized.containsKey(clazz)) {
                                doInitialize(clazz, initializing);
                            }
                        }
                    }
                    // Runs after the dependency loop, so every dependency's result is already in
                    // initialized when this component is created.
                    result = initializer.create(context);
                    initializing.remove(component);
                    initialized.put(component, result);
                } catch (Throwable cause) {
                    throw new InitializationException(cause);
                }
            } else {
                result = initialized.get(component);
            }
            return result;
        } finally {
            // ended on every path, whether or not tracing was enabled
            Trace.endSection();
        }
    }

    /** Retrieves the single instance of {@link StartupInitializer}. */
    public static StartupInitializer getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance and
        // ignore the argument.
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new StartupInitializer(context);
                }
            }
        }
        return sInstance;
    }
}
