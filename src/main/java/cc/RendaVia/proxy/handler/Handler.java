/*
 * Base class that keeps the plugin for handler subclasses.
 */
package cc.RendaVia.proxy.handler;

import cc.RendaVia.proxy.Bungee;

public class Handler {

    protected final Bungee plugin;

    public Handler(Bungee plugin) {
        this.plugin = plugin;
    }

}
