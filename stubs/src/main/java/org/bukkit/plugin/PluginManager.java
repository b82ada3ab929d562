// Stand-in for Bukkit's PluginManager (stubs/): the loaded plugins and the delivery of events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
    /** In priority order, MONITOR last. */
    private final List<Handler> handlers = new ArrayList<Handler>();

    private static class Handler {
        private final JavaPlugin plugin;
        private final Listener listener;
        private final Method method;
        private final EventHandler annotation;

        Handler(JavaPlugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = method.getAnnotation(EventHandler.class);
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // getMethods sees only public methods, inherited ones included. Bukkit also registers the
        // listener class's non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
                // Nothing stops registration for a disabled plugin here, whereas Bukkit refuses it
                // with an exception. callEvent skips such handlers until the plugin is enabled.
                handlers.add(new Handler(plugin, listener, method));
            }
        }
        Collections.sort(handlers, new Comparator<Handler>() {
            @Override
            public int compare(Handler a, Handler b) {
                return a.annotation.priority().compareTo(b.annotation.priority());
            }
        });
    }

    /** Delivers the event to the handlers of enabled plugins, in priority order. */
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.plugin.isEnabled() || !handler.method.getParameterTypes()[0].isInstance(event)
                    || (handler.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                System.out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName());
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    public void enablePlugin(JavaPlugin plugin) {
        // Plugins enter this map only through enablePlugin, so getPlugin, getPlugins and
        // isPluginEnabled know nothing of a plugin before that. Bukkit lists every loaded plugin.
        plugins.put(plugin.getName(), plugin);
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            System.out.println("Error occurred while enabling " + plugin.getName());
            e.printStackTrace(System.out);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        try {
            plugin.setEnabled(false);
        } catch (RuntimeException e) {
            System.out.println("Error occurred while disabling " + plugin.getName());
            e.printStackTrace(System.out);
        }
        for (Iterator<Handler> it = handlers.iterator(); it.hasNext();) {
            if (it.next().plugin == plugin) {
                it.remove();
            }
        }
    }

    public boolean isPluginEnabled(String name) {
        return plugins.containsKey(name) && plugins.get(name).isEnabled();
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return new ArrayList<JavaPlugin>(plugins.values());
    }
}
