// Stand-in for the Paper server API.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    /**
     * Bukkit's constructor is protected and takes a name and an owning plugin.
     */
    public PluginCommand(String name, List<String> aliases, String usage, String permission) {
        super(name, aliases, usage, permission);
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
}
