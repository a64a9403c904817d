// Stand-in for the server API, not the real one.
package org.bukkit.command;

/** A command that plugin.yml declares; the server passes it what is typed under its name. */
public class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
