// Stand-in for the Paper server: a plug-in's plugin.yml (name, main, commands, permission defaults) and its folders.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public record PluginInfo(String name, String version, String main, Map<String, PluginCommand> commands,
                         Map<String, String> permissionDefaults, File dataFolder, ClassLoader loader, Logger logger) {

    private static PluginInfo loading;

    /** The plug-in whose main class is being created. */
    public static PluginInfo loading() { return loading; }

    @SuppressWarnings("unchecked")
    static PluginInfo read(StandinServer server, ClassLoader loader, File pluginsFolder) {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("The plug-in has no plugin.yml");
            yml = new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String name = String.valueOf(yml.get("name"));
        Map<String, PluginCommand> commands = new HashMap<>();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        for (Map.Entry<String, Map<String, Object>> e : declared.entrySet()) {
            Map<String, Object> c = e.getValue() == null ? Map.of() : e.getValue();
            Object aliases = c.getOrDefault("aliases", List.of());
            commands.put(e.getKey().toLowerCase(Locale.ROOT), new PluginCommand(e.getKey(),
                    aliases instanceof List<?> l ? (List<String>) l : List.of(String.valueOf(aliases)),
                    String.valueOf(c.getOrDefault("usage", "")), (String) c.get("permission")));
        }
        Map<String, String> defaults = new HashMap<>();
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
        for (Map.Entry<String, Map<String, Object>> e : permissions.entrySet()) {
            Object value = e.getValue() == null ? null : e.getValue().get("default");
            // Only each permission's default is read; its description and children, which Bukkit
            // also loads, are ignored.
            if (value != null) defaults.put(e.getKey(), String.valueOf(value).toLowerCase(Locale.ROOT));
        }
        Logger logger = new Logger(name, null) {};
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (!isLoggable(r)) return;
                // Records print as [LEVEL] message without the plug-in's name, whereas Bukkit's
                // plug-in logger puts [name] before each message; a thrown exception shows only
                // its toString line, not the stack trace.
                server.print("[" + r.getLevel().getName() + "] " + r.getMessage());
                if (r.getThrown() != null) server.print(r.getThrown().toString());
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return new PluginInfo(name, String.valueOf(yml.get("version")), String.valueOf(yml.get("main")), commands,
                defaults, new File(pluginsFolder, name), loader, logger);
    }

    /** Creates the main class, which reads this description while it is built. */
    Object create() throws ReflectiveOperationException {
        loading = this;
        try {
            return Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
        } finally {
            loading = null;
        }
    }
}
