/*
 * Stand-in for the BungeeCord proxy, which no package registry serves. It is not the proxy:
 * it holds players and servers in memory, keeps the API's real PluginManager, and its main
 * loads and enables the plug-in jars of a folder, then dispatches console lines read from
 * standard input as console commands. It opens no network port and connects no player.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final CommandSender console = new ConsoleSender();
    private final File pluginsFolder;

    public final List<ProxiedPlayer> players = new ArrayList<>();
    public final Map<String, ServerInfo> servers = new LinkedHashMap<>();

    public BungeeCord(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws IOException {
        BungeeCord proxy = new BungeeCord(new File(args[0]));
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            proxy.logger.info("Console issued command: " + line);
            if (!proxy.pluginManager.dispatchCommand(proxy.console, line)) {
                proxy.console.sendMessage("Command not found: " + line);
            }
        }
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players;
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        for (ProxiedPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Always null in this stub, unlike BungeeCord, which returns the connected player with that
     * UUID.
     */
    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return null;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return "BungeeCord stand-in";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    /**
     * Returns the key unchanged, while BungeeCord formats the named message from its bundle with
     * the arguments.
     */
    @Override
    public String getTranslation(String name, Object... args) {
        return name;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        return null;
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        return null;
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
    }

    /**
     * Does nothing here, unlike BungeeCord, which shuts the proxy down.
     */
    @Override
    public void stop() {
    }

    @Override
    public void stop(String reason) {
    }

    @Override
    public void registerChannel(String channel) {
    }

    @Override
    public void unregisterChannel(String channel) {
    }

    @Override
    public Collection<String> getChannels() {
        return Collections.emptyList();
    }

    @Override
    public String getGameVersion() {
        return null;
    }

    @Override
    public int getProtocolVersion() {
        return 0;
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return null;
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return null;
    }

    /**
     * Null in this stub, whereas BungeeCord returns a working task scheduler, so plug-in code that
     * schedules tasks fails here.
     */
    @Override
    public TaskScheduler getScheduler() {
        return null;
    }

    /**
     * Delivers nothing, unlike BungeeCord, which sends the message to every online player.
     */
    @Override
    public void broadcast(String message) {
    }

    @Override
    public void broadcast(BaseComponent... message) {
    }

    @Override
    public void broadcast(BaseComponent message) {
    }

    @Override
    public ProxyConfig getConfig() {
        return null;
    }

    /**
     * Always empty here, while BungeeCord returns players whose names match the given partial
     * name.
     */
    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        return Collections.emptyList();
    }

    @Override
    public Title createTitle() {
        return null;
    }

    // The console: prints what it is sent and holds every permission
    private static class ConsoleSender implements CommandSender {

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public void sendMessages(String... messages) {
            for (String message : messages) {
                sendMessage(message);
            }
        }

        @Override
        public void sendMessage(BaseComponent... message) {
            sendMessage(BaseComponent.toLegacyText(message));
        }

        @Override
        public void sendMessage(BaseComponent message) {
            sendMessage(message.toLegacyText());
        }

        @Override
        public Collection<String> getGroups() {
            return Collections.emptyList();
        }

        @Override
        public void addGroups(String... groups) {
        }

        @Override
        public void removeGroups(String... groups) {
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void setPermission(String permission, boolean value) {
        }

        @Override
        public Collection<String> getPermissions() {
            return Collections.emptyList();
        }
    }
}
