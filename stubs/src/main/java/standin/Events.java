// Stand-in for the Paper server: the plugin manager; events go to the handlers of their handler list by priority.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public final class Events implements PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info, Plugin plugin) {}

    private final StandinServer server;
    private final Map<HandlerList, List<Handler>> handlers = new HashMap<>();

    Events(StandinServer server) { this.server = server; }

    /** Each @EventHandler method goes to the handler list of its event class or, when that class has
     *  none of its own, of the nearest parent that has one. */
    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            List<Handler> list = handlers.computeIfAbsent(handlerList(m.getParameterTypes()[0]), k -> new ArrayList<>());
            list.add(new Handler(listener, m, info, plugin));
            list.sort(Comparator.comparingInt(h -> h.info().priority().ordinal()));
        }
    }

    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> c = type; c != Event.class; c = c.getSuperclass()) {
            try {
                return (HandlerList) c.getDeclaredMethod("getHandlerList").invoke(null);
            } catch (NoSuchMethodException e) {
                // no list of its own: try the parent
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Unable to find handler list for event " + type.getName());
    }

    /** Skips handlers for another subclass and, with ignoreCancelled, cancelled events. */
    void fire(Event event) {
        List<Handler> list;
        synchronized (this) {
            list = new ArrayList<>(handlers.getOrDefault(event.getHandlers(), List.of()));
        }
        for (Handler h : list) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                server.print("[SEVERE] Could not pass event " + event.getEventName() + " to " + h.plugin().getName());
                server.print(e.getCause().toString());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
