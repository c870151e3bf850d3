/*
 * Jobs 10, 11, 12, 15 and 16: what levels do to mobs. Spawned mobs get levels by filters,
 * FixedLevel and probability; levelled mobs hit harder and take less; kills pay rewards; the save
 * task forgets deleted levels; a legacy data.yml is imported once.
 */
package com.caldato.classlevelentity;

import static com.caldato.classlevelentity.Console.inOrder;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * Each test plays spawns, ticks, hits and kills on a fresh server and checks the mobs and messages
 * that result.
 */
class MobTest {
    /**
     * Boss has type 1 and a 100% spawn chance, so every mob that may be levelled gets Boss.
     */
    private static final String BOSS = "join Steve op\nSteve /ClassLevelEntity quickcreate Boss 1 100%\n";

    @Test
    void spawnedMobsGetLevelsByFiltersFixedLevelAndType() throws Exception {
        // SKELETON is excluded by the entity filter and the nether zombie by the world filter. COW
        // is forced to Fixed through FixedLevel, and PIG does not fit type 1. At tick 19 zombie #5
        // is still plain, and one tick later it is Boss.
        Path dir = Console.configured("EntityFilterList: []", "EntityFilterList: [SKELETON]",
                "WorldFilterList: []", "WorldFilterList: [world_nether]", "FixedLevel: {}", "FixedLevel:\n  COW: Fixed");
        inOrder(Console.run(dir, BOSS + "Steve /ClassLevelEntity create Fixed\nspawn SKELETON\n"
                        + "spawn ZOMBIE world_nether\nspawn COW\nspawn PIG\nspawn ZOMBIE\ntick 19\ninfo 5\ntick 1\n"
                        + "info 1\ninfo 2\ninfo 3\ninfo 4\ninfo 5"),
                "#5 ZOMBIE name=null health=20.0/20.0", "#1 SKELETON name=null", "#2 ZOMBIE name=null",
                "#3 COW name=Fixed §fCow health=40.0/40.0 speed=0.3125", "#4 PIG name=null",
                "#5 ZOMBIE name=Boss §fZombie health=60.0/60.0 speed=0.2875");
    }

    @Test
    void whiteListsLevelOnlyListedTypesAndWorlds() throws Exception {
        // In white-list mode, the lists name what may be levelled, so only a skeleton in
        // world_nether gets Boss.
        Path dir = Console.configured("EnableEntityWhiteListMode: false", "EnableEntityWhiteListMode: true",
                "EnableWorldWhiteListMode: false", "EnableWorldWhiteListMode: true",
                "EntityFilterList: []", "EntityFilterList: [SKELETON]", "WorldFilterList: []", "WorldFilterList: [world_nether]");
        inOrder(Console.run(dir, BOSS + "spawn SKELETON world_nether\nspawn SKELETON\nspawn ZOMBIE world_nether\n"
                        + "tick 20\ninfo 1\ninfo 2\ninfo 3"),
                "#1 SKELETON name=Boss", "#2 SKELETON name=null", "#3 ZOMBIE name=null");
    }

    @Test
    void levelledMobsHitHarderAndTakeLess() throws Exception {
        // The levelled skeleton turns 2 damage into 8, both by melee and by arrow, and Steve's 9
        // damage reaches it as 5.
        inOrder(Console.run(BOSS + "join Alex\nspawn SKELETON\ntick 20\ndamage 1 Steve 2\nshoot 1 Alex 2\ndamage Steve 1 9"),
                "Steve took 8.00", "Alex took 8.00", "Skeleton took 5.00");
    }

    @Test
    void killsPayMoneyExpLevelsBulletinAndDrops() throws Exception {
        // The kill pays each configured reward. The & code stored by setbc becomes § only when the
        // bulletin is broadcast, and the 100% drop of 2 gold always falls.
        inOrder(Console.run(BOSS + "Steve /ClassLevelEntity setmoney Boss 5 5\nSteve /ClassLevelEntity setexp Boss 3 3\n"
                        + "Steve /ClassLevelEntity setlevel Boss 1 1\nSteve /ClassLevelEntity setbc Boss &c{player} beat {class}\n"
                        + "hand Steve GOLD_INGOT\nSteve /ClassLevelEntity additem Boss 100% 2 2\n"
                        + "spawn ZOMBIE\ntick 20\ndamage Steve 1 500\nbalance Steve"),
                "[to Steve] §aYou killed a Boss§a!", "[broadcast] §cSteve beat Boss", "[to Steve] §6+5 money",
                "[to Steve] §b+3 exp", "[to Steve] §d+1 levels", "[death] Zombie dropped [GOLD_INGOT x2]",
                "[balance] Steve: 5.0");
    }

    @Test
    void withoutVaultNoMoneyAndCompatibleModeDropsInTheWorld() throws Exception {
        // Started without Vault, the server pays no money. CompatibleMode puts the 70 gold into
        // the world as stacks of 64 and 6, and leaves the death drops empty.
        Path dir = Console.configured("CompatibleMode: false", "CompatibleMode: true");
        String output = Console.run(dir, BOSS + "Steve /ClassLevelEntity setmoney Boss 5 5\nhand Steve GOLD_INGOT\n"
                + "Steve /ClassLevelEntity additem Boss 100% 70 70\nspawn ZOMBIE\ntick 20\ndamage Steve 1 500", "--no-vault");
        inOrder(output, "No economy found", "You killed a Boss", "[world] dropped GOLD_INGOT x64",
                "[world] dropped GOLD_INGOT x6", "[death] Zombie dropped []");
        assertFalse(output.contains("+5 money"), output);
    }

    @Test
    void saveTaskForgetsMobsOfDeletedLevels() throws Exception {
        // After Boss is deleted, the zombie still counts as levelled until the save task runs at
        // tick 1200. After that, Next can be given to it.
        inOrder(Console.run(BOSS + "Steve /ClassLevelEntity create Next\nspawn ZOMBIE\ntick 20\n"
                        + "Steve /ClassLevelEntity list\nclick Steve 1 shift\nSteve /ClassLevelEntity change Next\n"
                        + "rightclick Steve 1\ntick 1200\nrightclick Steve 1"),
                "Level Boss §adeleted", "This entity already has a level", "> tick 1200", "Entity given level Next");
    }

    @Test
    void legacyDataIsImportedOnceAndUnknownItemsRemoved() throws Exception {
        // The legacy data.yml holds Base64 JSON items. The unknown MOD_THING is reported once as
        // the model and once as a drop, while the gold drop stays. Bulletin placeholders written
        // as [player] and [class] still work after import.
        Path dir = Console.folder();
        Files.createDirectories(dir.resolve("plugins/ClassLevelEntity"));
        String modItem = Base64.getEncoder().encodeToString("{\"type\":\"MOD_THING\",\"amount\":1}".getBytes());
        String gold = Base64.getEncoder().encodeToString("{\"type\":\"GOLD_INGOT\",\"amount\":1}".getBytes());
        Files.writeString(dir.resolve("plugins/ClassLevelEntity/data.yml"), "LevelInfo:\n  Legend:\n    Type: 0\n"
                + "    SpawnProbability: 100%\n    Model: " + modItem + "\n    Bulletin: '[player] slew [class]'\n"
                + "    ItemStack:\n    - 100%:" + modItem + ":1:1\n    - 100%:" + gold + ":1:1\n");
        inOrder(Console.run(dir, "join Steve\nspawn PIG\ntick 20\ndamage Steve 1 500"),
                "Imported 1 level(s) from data.yml", "unknown item MOD_THING", "unknown item MOD_THING",
                "Plugin enabled", "[broadcast] Steve slew Legend", "dropped [GOLD_INGOT x1]");
        assertTrue(Files.exists(dir.resolve("plugins/ClassLevelEntity/data.yml.imported")));
        // The file was renamed to data.yml.imported, so a second start imports nothing.
        assertFalse(Console.run(dir, "").contains("Imported"));
    }
}
