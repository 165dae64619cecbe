// Stand-in for the Paper server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

import standin.PluginInfo;

/** The stand-in host describes the plug-in (PluginInfo.loading) before it creates the main class. */
public abstract class JavaPlugin implements Plugin {
    private final PluginInfo info = PluginInfo.loading();
    private final Logger logger = info.logger();

    public void onEnable() {}
    public void onDisable() {}

    @Override public final String getName() { return info.name(); }
    public final File getDataFolder() { return info.dataFolder(); }
    public final Logger getLogger() { return logger; }

    /** A resource of the plug-in jar, or null. */
    public final InputStream getResource(String name) { return info.loader().getResourceAsStream(name); }

    /** Copies config.yml from the jar into the data folder unless it is already there. */
    public final void saveDefaultConfig() {
        File target = new File(getDataFolder(), "config.yml");
        if (target.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            Files.createDirectories(getDataFolder().toPath());
            Files.copy(in, target.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The command declared in plugin.yml under that name, or null. */
    public final PluginCommand getCommand(String name) { return info.commands().get(name); }
}
