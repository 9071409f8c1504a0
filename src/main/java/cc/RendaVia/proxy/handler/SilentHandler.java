/*
 * Keeps a proxy-wide, synchronized list of player UUIDs that staff-chat broadcasts skip;
 * StaffChatHandler reads it before delivering each message.
 */
package cc.RendaVia.proxy.handler;

import cc.RendaVia.proxy.Bungee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.plugin.Listener;

public class SilentHandler extends Handler implements Listener {


    public SilentHandler(Bungee plugin) {
        super(plugin);
    }

    public static List<UUID> silent = Collections.synchronizedList(new ArrayList<>());

}
