/*
 * Runs the ClassLevelEntity command. The first argument picks the subcommand; everyone may use
 * list, the rest are for operators. Every argument is checked before anything is stored, so a
 * refused command changes nothing. The static maps hold the per-player state, keyed by player
 * name, that Events reads on right-click and in chat.
 */
package com.caldato.classlevelentity.command;

import com.caldato.classlevelentity.ClassLevelEntity;
import com.caldato.classlevelentity.config.DataManager;
import com.caldato.classlevelentity.gui.ListInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.interfacepart.serializer.ISerializer;

/**
 * 命令执行器 / Command Executor
 * 处理 /ClassLevelEntity 的所有子命令 / Handles every subcommand of /ClassLevelEntity
 */
public class Commands implements CommandExecutor {
    /**
     * 查看实体信息的玩家 / Players who see entity info on right-click
     */
    public static final Set<String> checkList = ConcurrentHashMap.newKeySet();

    /**
     * 玩家 -> 右键指定的等级 / Player -> level given on right-click
     */
    public static final Map<String, String> changeLevel = new ConcurrentHashMap<>();

    /**
     * 玩家 -> 聊天编辑中的等级 / Player -> level edited in chat
     */
    public static final Map<String, String> mode = new ConcurrentHashMap<>();

    /**
     * 玩家 -> 聊天编辑步骤 / Player -> chat edit stage
     */
    public static final Map<String, Integer> modeStage = new ConcurrentHashMap<>();

    /**
     * 子命令 -> 最少参数个数（含子命令） / Subcommand -> fewest arguments, the subcommand included
     */
    private static final Map<String, Integer> MIN_ARGS = Map.ofEntries(
            Map.entry("reload", 1), Map.entry("list", 1), Map.entry("show", 1), Map.entry("change", 1),
            Map.entry("create", 2), Map.entry("set", 2), Map.entry("reset", 2), Map.entry("dellore", 2),
            Map.entry("mode", 2), Map.entry("settype", 3), Map.entry("setspawn", 3),
            Map.entry("setarmor", 3), Map.entry("setspeed", 3), Map.entry("setbc", 3),
            Map.entry("addlore", 3), Map.entry("quickcreate", 4), Map.entry("sethealth", 4),
            Map.entry("setdamage", 4), Map.entry("setmoney", 4), Map.entry("setexp", 4),
            Map.entry("setlevel", 4), Map.entry("additem", 5)
    );

    /**
     * 需要玩家执行的子命令 / Subcommands that need a player
     */
    private static final List<String> PLAYER_ONLY = Arrays.asList(
            "list", "show", "change", "create", "quickcreate", "set", "mode", "additem"
    );

    private final ClassLevelEntity plugin;

    public Commands(ClassLevelEntity plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-casing lets "Reload" or "LIST" match, and no arguments at all gives "", which is
        // not a key of MIN_ARGS, so the player gets the help text.
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        // Any unknown subcommand prints every line of command.help and returns true, so Bukkit
        // never adds its own usage message.
        if (!MIN_ARGS.containsKey(sub)) {
            for (String line : plugin.getLanguageManager().getMessageList("command.help")) {
                sender.sendMessage(IString.color(line));
            }
            return true;
        }
        // The checks run in a fixed order: permission, then player-only, then argument count. A
        // non-op console typing "reset" therefore gets no-permission, not player-only, and list is
        // the one subcommand a non-op may reach.
        if (!sub.equals("list") && !sender.isOp()) {
            return send(sender, "command.no-permission");
        }
        if (PLAYER_ONLY.contains(sub) && !(sender instanceof Player)) {
            return send(sender, "command.player-only");
        }
        // The count includes the subcommand, so "sethealth Boss 5" has 3 arguments against the 4
        // it needs and is refused before any value is parsed.
        if (args.length < MIN_ARGS.get(sub)) {
            return send(sender, "command.too-few-args");
        }

        DataManager data = plugin.getDataManager();
        // Names are typed with & colour codes, the form the tab completer offers.
        String level = args.length > 1 ? args[1].replace("&", "§") : null;
        boolean creating = sub.equals("create") || sub.equals("quickcreate");
        // The second argument of list is a page number, not a level, so it skips this check.
        // Creating needs the name to be free and every other subcommand needs it to exist. The
        // check runs before the switch, so no case below ever sees an unknown level.
        if (level != null && !sub.equals("list")) {
            if (creating && data.hasLevel(level)) {
                return send(sender, "command.level-exists", level);
            }
            if (!creating && !data.hasLevel(level)) {
                return send(sender, "command.level-not-found", level);
            }
        }
        // This is null for the console, but every case that uses it is in PLAYER_ONLY, so it is
        // set wherever it is dereferenced.
        Player player = sender instanceof Player ? (Player) sender : null;

        switch (sub) {
            case "reload":
                // Reload rereads config.yml, the language files and ConfigManager's values in
                // turn, then clears the level cache. The reply is sent only after all four steps.
                plugin.reloadConfig();
                plugin.getLanguageManager().loadLanguage();
                plugin.getConfigManager().loadConfig();
                data.clearCache();
                return send(sender, "command.reload-complete");
            case "list":
                // With no page given, page 1 opens. number rejects anything below 1, so "list 0"
                // replies invalid-number and opens nothing.
                Integer page = args.length > 1 ? number(sender, args[1], 1) : Integer.valueOf(1);
                if (page != null) {
                    player.openInventory(new ListInterface(plugin, player, page).getInventory());
                }
                return true;
            case "show":
                // Set.remove returns true only if the name was there, so the same command turns
                // entity info on and off.
                if (checkList.remove(player.getName())) {
                    return send(sender, "command.show-off");
                }
                checkList.add(player.getName());
                return send(sender, "command.show-on");
            case "change":
                // A second "change" turns assignment off whether or not it names a level. A level
                // is needed only to turn it on, so a bare "change" while off is too-few-args.
                if (changeLevel.remove(player.getName()) != null) {
                    return send(sender, "command.change-off");
                }
                if (level == null) {
                    return send(sender, "command.too-few-args");
                }
                changeLevel.put(player.getName(), level);
                return send(sender, "command.change-on", level);
            case "mode":
                if (!plugin.getConfigManager().isEditMode()) {
                    return send(sender, "command.mode-disabled");
                }
                // Each call starts the chat edit at stage 1 and replaces any edit in progress.
                // Events reads both maps when this player chats.
                mode.put(player.getName(), level);
                modeStage.put(player.getName(), 1);
                return send(sender, "command.mode-stage-1");
            case "create":
            case "quickcreate":
                boolean quick = sub.equals("quickcreate");
                // For quickcreate, args[2] is the type and args[3] the spawn chance. validType
                // fails first on a bad type, so percentage is never called and only one error is
                // sent. For example, "quickcreate New 9 5%" replies invalid-type and creates
                // nothing.
                Integer type = quick ? number(sender, args[2], 0) : null;
                String spawn = null;
                if (quick) {
                    spawn = validType(sender, type) ? percentage(sender, args[3]) : null;
                    if (spawn == null) {
                        return true;
                    }
                }
                // The held item becomes the level's model. With an empty hand, a BOOK named after
                // the level is used instead, so the list always has an item to show.
                ItemStack hand = player.getItemInHand();
                if (IItem.isEmpty(hand)) {
                    hand = new ItemStack(Material.BOOK);
                    ItemMeta meta = hand.getItemMeta();
                    meta.setDisplayName(level);
                    hand.setItemMeta(meta);
                }
                // The row is created first, and only after that does quickcreate update type and
                // spawn_probability on it, since updateLevel works on a level that already exists.
                data.createLevel(level, ISerializer.serializerItemStack(hand, true));
                if (quick) {
                    data.updateLevel(level, "type", type);
                    data.updateLevel(level, "spawn_probability", spawn);
                }
                return send(sender, "command.level-created", level);
            case "reset":
                data.resetLevel(level);
                return send(sender, "command.level-reset", level);
            case "set":
                if (IItem.isEmpty(player.getItemInHand())) {
                    return send(sender, "command.hand-empty");
                }
                data.updateLevel(level, "model", ISerializer.serializerItemStack(player.getItemInHand(), true));
                break;
            case "settype":
                // number takes 0 as its floor and validType takes 2 as its ceiling, so only 0, 1
                // and 2 are stored.
                Integer newType = number(sender, args[2], 0);
                if (!validType(sender, newType)) {
                    return true;
                }
                data.updateLevel(level, "type", newType);
                break;
            case "setspawn":
            case "setspeed":
                String percent = percentage(sender, args[2]);
                if (percent == null) {
                    return true;
                }
                // Both subcommands share the parsing and differ only in the column. The percentage
                // is stored as the typed text, for example "110%".
                data.updateLevel(level, sub.equals("setspawn") ? "spawn_probability" : "extra_speed_percentage", percent);
                break;
            case "setarmor":
                Integer armor = number(sender, args[2], 0);
                if (armor == null) {
                    return true;
                }
                data.updateLevel(level, "extra_armor", armor);
                break;
            case "sethealth":
            case "setdamage":
                Integer extra = number(sender, args[2], 0);
                // Each step runs only if the one before it succeeded, so a bad first number stops
                // before the percentage is checked and only one error is sent.
                String extraPercent = extra == null ? null : percentage(sender, args[3]);
                if (extraPercent == null) {
                    return true;
                }
                // substring(3) drops "set", so "sethealth" writes extra_health and
                // extra_health_percentage, and "setdamage" writes the damage pair.
                String stat = sub.substring(3);
                data.updateLevel(level, "extra_" + stat, extra);
                data.updateLevel(level, "extra_" + stat + "_percentage", extraPercent);
                break;
            case "setmoney":
            case "setexp":
            case "setlevel":
                // The max is parsed only once the min is valid. "setmoney" gives the columns
                // min_money and max_money, and each value must be at least 0.
                Integer min = number(sender, args[2], 0);
                Integer max = min == null ? null : number(sender, args[3], 0);
                if (max == null) {
                    return true;
                }
                data.updateLevel(level, "min_" + sub.substring(3), min);
                data.updateLevel(level, "max_" + sub.substring(3), max);
                break;
            case "setbc":
                // Everything from args[2] on is rejoined with single spaces, so "setbc Boss
                // {player} got {class}" stores "{player} got {class}". The & codes are kept as
                // typed.
                data.updateLevel(level, "bulletin", String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                break;
            case "addlore":
            case "dellore":
                // A new list is built from the stored lore, changed, and written back whole.
                // addlore appends the joined words. dellore drops the last line, and on empty lore
                // it replies without writing anything.
                List<String> lore = new ArrayList<>(data.getLevelData(level).lore);
                if (sub.equals("addlore")) {
                    lore.add(String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                } else if (lore.isEmpty()) {
                    return send(sender, "command.lore-empty");
                } else {
                    lore.remove(lore.size() - 1);
                }
                data.updateLevel(level, "lore", lore);
                // The lore and drop cases return their own messages instead of falling through to
                // the generic level-updated reply.
                return send(sender, sub.equals("addlore") ? "command.lore-added" : "command.lore-removed");
            case "additem":
                // The chance, min and max are checked in turn, each only if the one before passed.
                // The held item is checked after that. Each drop is one "chance:item:min:max"
                // string, such as "50%:<item>:1:3", added to the end of item_stack.
                String chance = percentage(sender, args[2]);
                Integer minAmount = chance == null ? null : number(sender, args[3], 0);
                Integer maxAmount = minAmount == null ? null : number(sender, args[4], 0);
                if (maxAmount == null) {
                    return true;
                }
                if (IItem.isEmpty(player.getItemInHand())) {
                    return send(sender, "command.hand-empty");
                }
                List<String> items = new ArrayList<>(data.getLevelData(level).itemStack);
                items.add(chance + ":" + ISerializer.serializerItemStack(player.getItemInHand(), true)
                        + ":" + minAmount + ":" + maxAmount);
                data.updateLevel(level, "item_stack", items);
                return send(sender, "command.item-added", level);
        }
        // Every case that ends in break arrives here, after its updateLevel calls, for the shared
        // level-updated reply.
        return send(sender, "command.level-updated", level);
    }

    /**
     * 解析不小于 least 的整数，否则提示 / Parses a whole number of at least least, else says so
     */
    private Integer number(CommandSender sender, String input, int least) {
        try {
            // A non-number and a value below least get the same invalid-number message. The caller
            // sees null and returns true without storing anything; for example, "-1" fails when
            // least is 0.
            int value = Integer.parseInt(input);
            if (value >= least) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        send(sender, "command.invalid-number");
        return null;
    }

    /**
     * 百分比须以 % 结尾且大于 0，原样保存 / A percentage must end in % and be above 0; kept as typed
     */
    private String percentage(CommandSender sender, String input) {
        // "5" fails for lacking the % sign. "0%" and "x%" both reach the parse and get
        // invalid-number, since the value must be above 0. A value that passes is returned as the
        // original text, not as a number.
        if (!input.endsWith("%")) {
            send(sender, "command.percentage-format-error");
            return null;
        }
        try {
            if (Double.parseDouble(input.substring(0, input.length() - 1)) > 0) {
                return input;
            }
        } catch (NumberFormatException ignored) {
        }
        send(sender, "command.invalid-number");
        return null;
    }

    private boolean validType(CommandSender sender, Integer type) {
        // A null type was already reported by number, so it returns false without a second
        // message. Only values above 2 get invalid-type.
        if (type != null && type > 2) {
            send(sender, "command.invalid-type");
            return false;
        }
        return type != null;
    }

    /**
     * It always returns true, so "return send(...)" ends the command as handled and Bukkit shows
     * no usage.
     */
    private boolean send(CommandSender sender, String key) {
        sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage(key)));
        return true;
    }

    private boolean send(CommandSender sender, String key, String level) {
        // The placeholder "level" in the message is filled with the level name, in its § form.
        sender.sendMessage(IString.color(plugin.getLanguageManager().getMessage(key, "level", level)));
        return true;
    }
}
