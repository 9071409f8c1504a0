/*
 * Holds a shared, synchronized list of player UUIDs named donor.
 */
package cc.RendaVia.proxy.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DonorChatHandler {

    public static List<UUID> donor = Collections.synchronizedList(new ArrayList<>());

}
