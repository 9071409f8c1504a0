/*
 * Checks that reloadConfig creates config.yml in an empty data folder and that a saved value
 * survives a reload.
 */
package cc.RendaVia.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BungeeConfigTest {

    @Test
    void savedConfigComesBackOnReload(@TempDir Path plugins) {
        File dataFolder = plugins.resolve("RendaViaProxy").toFile();
        // CALLS_REAL_METHODS runs Bungee's own code; only getDataFolder is redirected to the
        // temporary folder.
        Bungee plugin = mock(Bungee.class, CALLS_REAL_METHODS);
        doReturn(dataFolder).when(plugin).getDataFolder();

        plugin.reloadConfig();
        assertTrue(new File(dataFolder, "config.yml").isFile());

        Bungee.configuration.set("maintenance", true);
        plugin.saveConfig();
        // Changing the value in memory before reloading proves the result comes from the file, not
        // from the old object.
        Bungee.configuration.set("maintenance", false);
        plugin.reloadConfig();

        assertTrue(Bungee.configuration.getBoolean("maintenance"));
        // One key confirms the file started empty and held only what was saved.
        assertEquals(1, Bungee.configuration.getKeys().size());
    }
}
