/*
 * Job 1: the stand-in server loads the plugin jar, enables it, and disables it on stop; without
 * the YukiNoaAPI scheduler class the plugin turns itself off; a major config version change backs
 * the old config up.
 */
package com.caldato.classlevelentity;

import static com.caldato.classlevelentity.Console.inOrder;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartStopTest {
    @Test
    void startsWritesItsFilesAndStops() throws Exception {
        Path dir = Console.folder();
        String output = Console.run(dir, "");
        // The list puts every enable step before "> stop" and every save and close step after it,
        // ending with "Plugin disabled".
        inOrder(output, "Enabling ClassLevelEntity", "Config files updated", "Database initialized",
                "Level data loaded", "Listener and command registered", "Scheduled tasks started",
                "Economy connected", "Plugin enabled", "> stop", "Saving data", "Data saved",
                "Database closed", "Plugin disabled");
        // Each name is resolved under plugins/ClassLevelEntity in the server folder and doubles as
        // the failure message, so the missing file is named.
        for (String file : new String[]{"config.yml", "lang/en_us.yml", "lang/zh_cn.yml", "data.db"}) {
            assertTrue(Files.exists(dir.resolve("plugins/ClassLevelEntity/" + file)), file);
        }
    }

    @Test
    void outdatedYukiNoaApiDisablesThePlugin() throws Exception {
        // The reload command is sent after startup, so the "Unknown command" reply shows that the
        // command of a disabled plugin no longer runs.
        String output = Console.run("ClassLevelEntity reload", "--no-scheduler");
        inOrder(output, "YukiNoaAPI is outdated", "Plugin disabled", "> ClassLevelEntity reload", "Unknown command");
        // Both must hold: the plugin never reached "Plugin enabled" and no exception text was
        // printed; the whole output is the failure message.
        assertTrue(!output.contains("Plugin enabled") && !output.contains("Exception"), output);
    }

    @Test
    void majorVersionChangeBacksUpAndRewritesTheConfig() throws Exception {
        // The arguments read as replacement pairs, setting version 0.9 and language zh_cn, so the
        // backup can be told apart from the newly written file.
        Path dir = Console.configured("ConfigVersion: '1.0'", "ConfigVersion: '0.9'", "Language: en_us", "Language: zh_cn");
        inOrder(Console.run(dir, ""), "Old config.yml saved as config-0.9.yml.bak", "Plugin enabled");
        assertTrue(Files.readString(dir.resolve("plugins/ClassLevelEntity/config-0.9.yml.bak")).contains("zh_cn"));
        // The rewritten file has the default language again, so the old zh_cn setting is not
        // carried over on a major version change.
        assertTrue(Files.readString(dir.resolve("plugins/ClassLevelEntity/config.yml")).contains("Language: en_us"));
    }
}
