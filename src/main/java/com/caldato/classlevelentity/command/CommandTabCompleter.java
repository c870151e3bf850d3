/*
 * Builds tab-completion suggestions for the ClassLevelEntity command, based only on how many
 * arguments have been typed and on the first one. The first argument is matched by prefix against
 * one of two fixed lists, chosen by operator status. The second offers existing level names from
 * the data manager for level-editing subcommands, or a placeholder for creation. Later positions
 * return fixed example values or hints that ignore the typed text. Any unmatched case returns an
 * empty list.
 */
package com.caldato.classlevelentity.command;

import com.caldato.classlevelentity.ClassLevelEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * 命令 Tab 补全器 / Command Tab Completer
 * 为 ClassLevelEntity 命令提供 Tab 补全功能 / Provides tab completion for the ClassLevelEntity command
 *
 * 功能 / Features:
 * - 主命令补全（根据 OP 身份） / Primary command completion (based on OP status)
 * - 等级名称补全 / Level name completion
 * - 参数提示（spawn 概率、type 类型等） / Argument hints (spawn rates, type options, etc.)
 * - 颜色代码转换 / Color code conversion (§ → &)
 */
public class CommandTabCompleter implements TabCompleter {
    /**
     * 插件实例 / Plugin Instance
     */
    private final ClassLevelEntity plugin;

    /**
     * 管理员命令列表 / Admin Commands List
     */
    private static final List<String> ADMIN_COMMANDS = Arrays.asList(
            "reload", "set", "show", "reset", "dellore", "change",
            "create", "mode", "setspawn", "settype", "setarmor",
            "setspeed", "addlore", "setbc", "sethealth", "setdamage",
            "setmoney", "setexp", "setlevel", "additem", "quickcreate"
    );

    /**
     * 玩家命令列表 / Player Commands List
     */
    private static final List<String> PLAYER_COMMANDS = Arrays.asList(
            "list"
    );

    /**
     * 主命令列表（完整） / Primary Commands List (complete)
     */
    private static final List<String> PRIMARY_COMMANDS = Arrays.asList(
            "reload", "set", "list", "show", "reset", "dellore", "change",
            "create", "mode", "setspawn", "settype", "setarmor",
            "setspeed", "addlore", "setbc", "sethealth", "setdamage",
            "setmoney", "setexp", "setlevel", "additem", "quickcreate"
    );

    /**
     * 构造函数 / Constructor
     * @param plugin 插件实例 / Plugin instance
     */
    public CommandTabCompleter(ClassLevelEntity plugin) {
        this.plugin = plugin;
    }

    /**
     * Tab 补全处理方法 / Tab Complete Handler
     *
     * @param sender 命令发送者 / Command sender
     * @param command 执行的命令 / Executed command
     * @param alias 命令别名 / Command alias
     * @param args 命令参数 / Command arguments
     * @return 补全建议列表 / List of completion suggestions
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Returned empty rather than null, since a null result makes Bukkit fall back to
        // suggesting online player names.
        List<String> completions = new ArrayList<>();

        // 第一个参数：子命令补全 / First argument: subcommand completion
        if (args.length == 1) {
            // Operators are offered PRIMARY_COMMANDS and everyone else PLAYER_COMMANDS, filtered by
            // case-insensitive prefix. Typing "SetS" yields setspawn and setspeed, and an empty
            // first argument yields the whole list.
            List<String> availableCommands = sender.isOp() ? PRIMARY_COMMANDS : PLAYER_COMMANDS;
            return availableCommands.stream()
                    .filter(cmd -> cmd.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // 第二个参数：根据主命令提供补全 / Second argument: completion based on primary command
        if (args.length == 2) {
            // Lowercasing lets "ReSet" match. For the level-editing subcommands, stored names have
            // § swapped for & before prefix filtering, so "§6Elite" is offered as "&6Elite" and is
            // matched by typing "&6", not "§6".
            String subCommand = args[0].toLowerCase();

            // 需要等级名称作为第二个参数的命令 / Commands that need level name as second argument
            if (Arrays.asList("reset", "dellore", "change", "mode", "setspawn",
                    "settype", "setarmor", "setspeed", "addlore", "setbc",
                    "sethealth", "setdamage", "setmoney", "setexp", "setlevel", "additem").contains(subCommand)) {
                // 获取所有等级名称 / Get all level names
                return plugin.getDataManager().getAllLevelNames().stream()
                        .map(name -> name.replace("§", "&")) // 转换为 & 便于输入 / Convert to & for easier input
                        .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }

            // create 命令提示输入等级名称 / create command prompts for level name
            if (subCommand.equals("create") || subCommand.equals("quickcreate")) {
                // A new level's name cannot come from existing ones, so only a literal placeholder
                // hint is returned, and it is not filtered against what has been typed.
                return Arrays.asList("<等级名称>");
            }
        }

        // 第三个参数：根据子命令提供参数提示 / Third argument: provide parameter hints based on subcommand
        if (args.length == 3) {
            String subCommand = args[0].toLowerCase();

            // From the third argument on, suggestions are fixed example values that are neither
            // filtered by the typed prefix nor validated. Subcommands without a case here fall
            // through to the empty list at the end.
            switch (subCommand) {
                case "setspawn":
                    // spawn 概率补全 / Spawn probability completion
                    return Arrays.asList("0.0001%", "0.001%", "0.01%", "0.1%", "1%");

                case "settype":
                    // type 类型补全 / Type completion
                    return Arrays.asList("0", "1", "2");

                case "setarmor":
                    // armor 数值补全 / Armor value completion
                    return Arrays.asList("50", "80", "100", "150", "200");

                case "setspeed":
                    // speed 百分比补全 / Speed percentage completion
                    return Arrays.asList("100%", "125%", "150%", "200%");

                case "addlore":
                    // lore 描述提示 / Lore description hint
                    return Arrays.asList("<描述内容>");

                case "setbc":
                    // bc 公告内容提示 / Broadcast content hint
                    return Arrays.asList("<公告内容>");

                // quickcreate takes the type here, offering the same 0 to 2 values as settype.
                case "quickcreate":
                    // quickcreate 第三个参数是 type / quickcreate third argument is type
                    return Arrays.asList("0", "1", "2");
            }
        }

        // 第四个参数：根据子命令提供参数提示 / Fourth argument: provide parameter hints based on subcommand
        if (args.length == 4) {
            String subCommand = args[0].toLowerCase();

            // For sethealth and setdamage, the fourth and fifth arguments pair a flat amount with
            // a percentage. For setmoney, setexp and setlevel they form a minimum and maximum, and
            // additem takes a drop chance here.
            switch (subCommand) {
                case "sethealth":
                case "setdamage":
                    // 数值补全 / Value completion
                    return Arrays.asList("0", "5", "10", "20", "50");

                case "setmoney":
                case "setexp":
                case "setlevel":
                    // 最小数值补全 / Min value completion
                    return Arrays.asList("0", "10", "50", "100", "500");

                case "additem":
                    // 概率补全 / Probability completion
                    return Arrays.asList("1%", "5%", "10%", "25%", "50%", "100%");

                // quickcreate's spawn list stops at 0.1%, unlike setspawn's, which includes 1%.
                case "quickcreate":
                    // quickcreate 第四个参数是 spawn / quickcreate fourth argument is spawn
                    return Arrays.asList("0.0001%", "0.001%", "0.01%", "0.1%");
            }
        }

        // 第五个参数：根据子命令提供参数提示 / Fifth argument: provide parameter hints based on subcommand
        if (args.length == 5) {
            String subCommand = args[0].toLowerCase();

            switch (subCommand) {
                case "sethealth":
                case "setdamage":
                    // 百分比补全 / Percentage completion
                    return Arrays.asList("100%", "150%", "200%", "300%");

                case "setmoney":
                case "setexp":
                case "setlevel":
                case "additem":
                    // 最大数值补全 / Max value completion
                    return Arrays.asList("0", "10", "50", "100", "500", "1000");
            }
        }

        // 第六个参数：根据子命令提供参数提示 / Sixth argument: provide parameter hints based on subcommand
        if (args.length == 6) {
            String subCommand = args[0].toLowerCase();

            // Only additem has a sixth argument; 64 is a full item stack.
            if (subCommand.equals("additem")) {
                // 物品数量补全 / Item amount completion
                return Arrays.asList("1", "5", "10", "32", "64");
            }
        }

        // Reached for any argument count or subcommand not handled above, including a sixth
        // argument for anything but additem.
        return completions;
    }
}
