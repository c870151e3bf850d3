/*
 * Jobs 3-9, 13, 14 and 17: the /ClassLevelEntity command, its chat wizard and its two GUIs, typed
 * by players on the stand-in server's console.
 */
package com.caldato.classlevelentity;

import static com.caldato.classlevelentity.Console.inOrder;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Each test starts a fresh server folder through Console.run, types its script and checks that the
 * expected pieces of output appear in the given order.
 */
class CommandsTest {
    /**
     * OP joins Steve as an operator, and C starts each line Steve types as the plugin command.
     */
    private static final String OP = "join Steve op\n";
    private static final String C = "Steve /ClassLevelEntity ";

    @Test
    void createTakesTheHeldItemAndRefusesAnExistingName() throws Exception {
        // Plain is created with an empty hand and so gets a BOOK named Plain. &6Elite takes the
        // held sword and is stored as §6Elite, so the second create is refused. Quickcreate sets
        // type 2 and a 5% spawn chance, which shows in Quick's lore.
        inOrder(Console.run(OP + C + "create Plain\nhand Steve DIAMOND_SWORD\n" + C + "create &6Elite\n"
                        + C + "create &6Elite\n" + C + "quickcreate Quick 2 5%\n" + C + "list\nview Steve"),
                "Level Plain §acreated", "Level §6Elite §acreated", "Level §6Elite §calready exists",
                "Level Quick §acreated", "DIAMOND_SWORD x1 name=§6Elite", "BOOK x1 name=Plain",
                "DIAMOND_SWORD x1 name=Quick lore=[§7Spawn chance: §f5%");
    }

    @Test
    void editCommandsChangeTheLevel() throws Exception {
        // Each edit shows up in the list lore; dellore removes "Gone" and keeps "One more". After
        // type 2 and a 100% spawn chance, the cow gets Boss and the zombie does not, and the cow's
        // health of 11.1 equals (10 + 1) x 1.01. Reset restores the defaults.
        inOrder(Console.run(OP + C + "create Boss\nhand Steve EMERALD\n" + C + "set Boss\n" + C + "setspawn Boss 3%\n"
                        + C + "setarmor Boss 7\n" + C + "setspeed Boss 110%\n" + C + "sethealth Boss 1 101%\n"
                        + C + "setdamage Boss 2 102%\n" + C + "setmoney Boss 3 4\n" + C + "setexp Boss 5 6\n"
                        + C + "setlevel Boss 7 8\n" + C + "addlore Boss &7One more\n" + C + "addlore Boss Gone\n"
                        + C + "dellore Boss\n" + C + "list\nview Steve\n" + C + "settype Boss 2\n" + C + "setspawn Boss 100%\n"
                        + C + "setbc Boss {player} got {class}\nspawn ZOMBIE\nspawn COW\ntick 20\ninfo 1\ninfo 2\n"
                        + C + "reset Boss\n" + C + "list\nview Steve"),
                "0: EMERALD x1 name=Boss lore=[§7Spawn chance: §f3%, §7Health: §f+1 §7x §f101%, "
                        + "§7Damage: §f+2 §7x §f102%, §7Armor: §f7, §7Speed: §f110%, §7Money: §f3-4, §7Exp: §f5-6, "
                        + "§7Levels: §f7-8, §7One more, ,", "#1 ZOMBIE name=null", "#2 COW name=Boss §fCow health=11.1/11.1 speed=0.275",
                "Level Boss §areset", "0: EMERALD x1 name=Boss lore=[§7Spawn chance: §f0.0001%, §7Health: §f+20");
    }

    @Test
    void badArgumentsGetTheirMessageAndChangeNothing() throws Exception {
        // Each refused command gets its own message in script order, and the later list view still
        // shows the default values. Nine dellores run past the end of the default lore, so the
        // empty-lore message appears.
        String output = Console.run(OP + C + "create Boss\n" + C + "setarmor Boss x\n" + C + "setarmor Boss -1\n"
                + C + "setspawn Boss 5\n" + C + "setspeed Boss 0%\n" + C + "settype Boss 3\n" + C + "setarmor Nope 5\n"
                + C + "sethealth Boss 5\n" + C + "setmoney Boss 1 x\n" + C + "quickcreate New 9 5%\n" + C + "set Boss\n"
                + C + "additem Boss 5% 1 1\n" + C + "list 0\n" + C + "list\nview Steve\n" + (C + "dellore Boss\n").repeat(9));
        inOrder(output, "Invalid number", "Invalid number", "A percentage must end with %", "Invalid number",
                "Type must be 0, 1 or 2", "Level Nope §cdoes not exist", "Too few arguments", "Invalid number",
                "Type must be 0, 1 or 2", "Hold an item in your hand", "Hold an item in your hand",
                "Invalid number", "0: BOOK x1 name=Boss lore=[§7Spawn chance: §f0.0001%, "
                        + "§7Health: §f+20 §7x §f200%, §7Damage: §f+5 §7x §f150%, §7Armor: §f80, §7Speed: §f125%, "
                        + "§7Money: §f0-0, ", "Last lore line removed", "This level has no lore");
        // The quickcreate with type 9 failed validation, so no level New was ever created.
        assertFalse(output.contains("Level New"), output);
    }

    @Test
    void chatWizardWalksTheSixStages() throws Exception {
        // The six stages ask for health, health percentage, damage, damage percentage, armor and
        // speed. A bad reply ("50" lacking %, "x") repeats the stage. After the last stage, chat
        // ("hello") is broadcast normally again.
        inOrder(Console.run(OP + "join Alex\n" + C + "create Boss\n" + C + "mode Boss\nchat Steve 10\nchat Steve 50\n"
                        + "chat Steve 300%\nchat Steve x\nchat Steve 2\nchat Steve 120%\nchat Steve 3\nchat Steve 150%\n"
                        + "chat Steve hello\n" + C + "list\nview Steve"),
                "Type the extra health", "Type the health percentage", "A percentage must end with %",
                "Type the extra damage", "Invalid number", "Type the damage percentage", "Type the extra armor",
                "Type the speed percentage", "Level edited", "[broadcast] <Steve> hello",
                "Health: §f+10 §7x §f300%, §7Damage: §f+2 §7x §f120%, §7Armor: §f3, §7Speed: §f150%");
    }

    @Test
    void wizardNeedsEditMode() throws Exception {
        // With EditMode off, mode is refused, so "10" goes out as ordinary chat.
        Path dir = Console.configured("EditMode: true", "EditMode: false");
        inOrder(Console.run(dir, OP + C + "create Boss\n" + C + "mode Boss\nchat Steve 10"),
                "EditMode is off", "[broadcast] <Steve> 10");
    }

    @Test
    void showTogglesEntityInfo() throws Exception {
        // While show is on, a right-click lists the entity's type and UUID. After the second show,
        // later clicks print no Type line.
        String output = Console.run(OP + C + "show\nspawn PIG\nrightclick Steve 1\n" + C + "show\nrightclick Steve 1");
        inOrder(output, "Right-click an entity to see its info", "[to Steve] §7Type: §fPIG", "UUID: ", "Entity info off");
        assertFalse(output.substring(output.indexOf("Entity info off")).contains("Type:"), output);
    }

    @Test
    void changeGivesClickedEntitiesALevel() throws Exception {
        // The pig is refused because the default type is for monsters only. The zombie gets Boss
        // and cannot be given a level twice. A bare change turns assignment off, so the skeleton
        // stays unlevelled.
        inOrder(Console.run(OP + C + "create Boss\n" + C + "change Boss\nspawn PIG\nspawn ZOMBIE\nrightclick Steve 1\n"
                        + "rightclick Steve 2\nrightclick Steve 2\n" + C + "change\nspawn SKELETON\nrightclick Steve 3\ninfo 2\ninfo 3"),
                "Right-click an entity to give it level Boss", "This level is for monsters only", "Entity given level Boss",
                "This entity already has a level", "Level assignment off", "#2 ZOMBIE name=Boss §fZombie health=60.0/60.0",
                "#3 SKELETON name=null");
    }

    @Test
    void listOpensForAnyoneAndOpsDeleteByShiftClick() throws Exception {
        // Alex, a non-op, can open the list, but a shift-click deletes nothing and the delete hint
        // is not shown. The op Steve sees the hint and deletes Boss.
        String output = Console.run(OP + "join Alex\n" + C + "create Boss\nAlex /ClassLevelEntity list\nview Alex\n"
                + "click Alex 0 shift\n" + C + "list\nview Steve\nclick Steve 0 shift\nview Steve");
        inOrder(output, "[Alex opened] Levels - page 1", "0: BOOK x1 name=Boss", "> click Alex 0 shift", "> Steve /",
                "0: BOOK x1 name=Boss", "Shift + left click: delete this level", "Level Boss §adeleted", "[view] Levels - page 1");
        assertFalse(output.substring(output.indexOf("deleted")).contains("name=Boss"), output);
        // The delete hint must not appear in the output before Steve, the op, opens the list.
        assertFalse(output.substring(0, output.indexOf("> Steve /ClassLevelEntity list")).contains("Shift + left"), output);
    }

    @Test
    void dropsShowTheirChanceAndOpsRemoveThem() throws Exception {
        // Clicking a level opens its drops page, where the chance is shown as 50.0% and the amount
        // as 1-3. Clicking the drop removes it, and closing the drops page reopens the level list
        // one tick later.
        inOrder(Console.run(OP + C + "create Boss\nhand Steve GOLD_INGOT 3\n" + C + "additem Boss 50% 1 3\n" + C + "list\n"
                        + "click Steve 0\nview Steve\nclick Steve 0\nview Steve\nclose Steve\ntick 1"),
                "[Steve opened] Boss drops - page 1", "0: GOLD_INGOT x3 lore=[§7Chance: §f50.0%, §7Amount: §f1-3, , §cClick: remove",
                "Drop removed", "[view] Boss drops - page 1\n[view] 45:", "> tick 1", "[Steve opened] Levels - page 1");
    }

    @Test
    void dropPagesTurnWithoutTheListReopening() throws Exception {
        // Forty-six drops fill more than one page, and slot 53 turns to page 2. A tick later, page
        // 2 is still open, so turning the page does not reopen the level list; only closing it
        // does.
        inOrder(Console.run(OP + C + "create Boss\nhand Steve GOLD_INGOT\n" + (C + "additem Boss 1% 1 1\n").repeat(46) + C + "list\n"
                        + "click Steve 0\nclick Steve 53\ntick 1\nview Steve\nclose Steve\ntick 1"),
                "[Steve opened] Boss drops - page 2", "> tick 1", "[view] Boss drops - page 2\n[view] 0: GOLD_INGOT",
                "> close Steve", "[Steve opened] Levels - page 1");
    }

    @Test
    void reloadRereadsLanguageAndConfig() throws Exception {
        // The config is edited while the server runs, so only the reload can make the later
        // messages use zh_cn.
        Path dir = Console.folder();
        Console console = new Console(dir);
        console.type(OP);
        console.until("Steve joined");
        Console.edit(dir, "config.yml", "Language: en_us", "Language: zh_cn");
        console.type(C + "reload\nstop");
        inOrder(console.until("[Server] Stopped"), "等级缓存已清空", "配置与语言已重载", "插件已禁用");
    }

    @Test
    void tabOffersSubcommandsLevelsAndHints() throws Exception {
        // Completion matches the typed start of a subcommand. A non-op is offered only list.
        // Levels are offered in & form, and setspeed offers sample percentages.
        inOrder(Console.run(OP + "join Alex\n" + C + "create &6Elite\ntab Steve /ClassLevelEntity setl\n"
                        + "tab Alex /ClassLevelEntity \ntab Steve /ClassLevelEntity reset &\ntab Steve /ClassLevelEntity setspeed x ",
                "[tab] [setlevel]", "[tab] [list]", "[tab] [&6Elite]", "[tab] [100%, 125%, 150%, 200%]"));
    }

    @Test
    void adminAndPlayerOnlyCommandsAreRefused() throws Exception {
        // Alex, a non-op, is refused reset. The console is refused list and change as player-only
        // but may use setarmor. A bare command shows Alex the help, and list still opens for him.
        String output = Console.run(OP + "join Alex\n" + C + "create Boss\nAlex /ClassLevelEntity reset Boss\n"
                + "ClassLevelEntity list\nClassLevelEntity change Boss\nClassLevelEntity setarmor Boss 5\n"
                + "Alex /ClassLevelEntity\nAlex /ClassLevelEntity list");
        inOrder(output, "[to Alex] §cYou do not have permission", "Only a player can use this command",
                "Only a player can use this command", "> ClassLevelEntity setarmor Boss 5\n§aLevel Boss §aupdated",
                "[to Alex] §6/ClassLevelEntity list", "[Alex opened] Levels - page 1");
        // The refused reset must not have changed Boss.
        assertFalse(output.contains("Boss §areset"), output);
    }
}
