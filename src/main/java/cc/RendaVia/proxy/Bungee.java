/*
 * Serves as the plug-in's entry point on the BungeeCord proxy: onEnable records the running
 * instance, loads config.yml into the static configuration, then builds the chat, MOTD and
 * maintenance handlers and registers the commands. The static configuration is state shared across
 * the plug-in; reloadConfig replaces it from disk and saveConfig writes it back, both against the
 * same file in the data folder.
 */
package cc.RendaVia.proxy;

import cc.RendaVia.proxy.commands.GListCommand;
import cc.RendaVia.proxy.commands.HighStaffChatCommand;
import cc.RendaVia.proxy.commands.HubCommand;
import cc.RendaVia.proxy.commands.JoinCommand;
import cc.RendaVia.proxy.commands.MaintenanceCommand;
import cc.RendaVia.proxy.commands.MotdCommand;
import cc.RendaVia.proxy.commands.ReloadCommand;
import cc.RendaVia.proxy.commands.ReportCommand;
import cc.RendaVia.proxy.commands.RequestCommand;
import cc.RendaVia.proxy.commands.SilentCommand;
import cc.RendaVia.proxy.commands.StaffChatCommand;
import cc.RendaVia.proxy.handler.HighStaffChatHandler;
import cc.RendaVia.proxy.handler.MaintenanceLoginHandler;
import cc.RendaVia.proxy.handler.MaintenancePingHandler;
import cc.RendaVia.proxy.handler.MotdHandler;
import cc.RendaVia.proxy.handler.StaffChatHandler;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Bungee extends Plugin {

    /**
     * Stays null until the first successful reloadConfig, and keeps its old value when a later
     * load throws, since the IOException is only printed.
     */
    public static Configuration configuration;

    private static Bungee instance;

    /**
     * Returns null before onEnable has run.
     */
    public static Bungee getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        // Runs before any handler or command is built, so code they run at construction already
        // sees a loaded configuration and a set instance.
        reloadConfig();

        // Only the plugin is passed here; ChatModeDisconnectTest relies on construction alone
        // making the staff chat handlers react to disconnect events.
        new MotdHandler(this);
        new StaffChatHandler(this);
        new HighStaffChatHandler(this);
        PluginManager pluginManager = getProxy().getPluginManager();
        pluginManager.registerListener(this, new MaintenancePingHandler(this));
        pluginManager.registerListener(this, new MaintenanceLoginHandler(this));

        pluginManager.registerCommand(this, new GListCommand());
        pluginManager.registerCommand(this, new HighStaffChatCommand());
        pluginManager.registerCommand(this, new HubCommand());
        // Built with the plugin rather than handed to registerCommand like the others.
        new JoinCommand(this);
        pluginManager.registerCommand(this, new MaintenanceCommand(this));
        pluginManager.registerCommand(this, new MotdCommand());
        pluginManager.registerCommand(this, new ReloadCommand());
        pluginManager.registerCommand(this, new ReportCommand());
        pluginManager.registerCommand(this, new RequestCommand());
        pluginManager.registerCommand(this, new SilentCommand());
        pluginManager.registerCommand(this, new StaffChatCommand());
    }

    /**
     * On first run the data folder and an empty config.yml are created, so loading yields an empty
     * configuration instead of failing on a missing file.
     */
    public void reloadConfig() {
        try {
            File file = getConfigFile();
            if (!file.exists()) {
                // The folder must exist first, because createNewFile throws when its parent
                // directory is absent.
                getDataFolder().mkdirs();
                file.createNewFile();
            }
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites config.yml with whatever the static configuration holds now, including in-memory
     * changes never read back from disk.
     */
    public void saveConfig() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, getConfigFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by reloadConfig and saveConfig so both read and write the same path.
     */
    private File getConfigFile() {
        return new File(getDataFolder(), "config.yml");
    }
}
