/*
 * Starts and stops the plugin. onEnable loads language strings first so every later step can
 * report through them, and disables the plugin if the yukinoaapi IScheduler class is absent. It
 * then creates the config, database and data managers in that order, registers the event listener,
 * command and tab completer, starts a repeating save timer, probes for a Vault economy and starts
 * metrics. onDisable forces a save, cancels the timer, shuts the database down and logs. Static
 * fields expose the instance and a lazily cached economy, and the console helpers prefix warnings
 * and errors with localized text.
 */
package com.caldato.classlevelentity;

import com.caldato.classlevelentity.bstats.Metrics;
import com.caldato.classlevelentity.command.CommandTabCompleter;
import com.caldato.classlevelentity.command.Commands;
import com.caldato.classlevelentity.config.ConfigManager;
import com.caldato.classlevelentity.config.DataManager;
import com.caldato.classlevelentity.config.LanguageManager;
import com.caldato.classlevelentity.database.DatabaseManager;
import com.caldato.classlevelentity.listenevent.Events;
import com.caldato.classlevelentity.task.SaveTask;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import pers.tany.yukinoaapi.interfacepart.register.IRegister;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;
import pers.tany.yukinoaapi.realizationpart.VaultUtil;

/**
 * ClassLevelEntity 插件主类 / ClassLevelEntity Plugin Main Class
 *
 * 为生物添加等级系统，让生物拥有血条和等级标识
 * Adds level system to entities, giving them health bars and level indicators
 */
public class ClassLevelEntity extends JavaPlugin {

    // 单例实例 / Singleton Instance
    private static ClassLevelEntity instance;

    // 核心管理器 / Core Managers
    private DatabaseManager databaseManager;
    private ConfigManager configManager;
    private LanguageManager languageManager;
    private DataManager dataManager;
    /**
     * Lazily filled cache. It stays null until getEconomy is called while a plugin named Vault is
     * loaded. initializeEconomy resets it to null on failure, so the next getEconomy call tries
     * again.
     */
    private static Economy economy;

    // 任务调度器 / Task Scheduler
    private SaveTask saveTask;
    /**
     * Handle returned by runGlobalTimer; onDisable uses it to stop the repeating save.
     */
    private IScheduler.Task saveTaskHandle;

    // 统计系统 / Metrics System
    private Metrics metrics;
    /**
     * Plugin identifier passed to the Metrics constructor at the end of onEnable.
     */
    private static final int BSTATS_PLUGIN_ID = 29025;

    /**
     * 插件启用方法 / Plugin Enable Method
     */
    @Override
    public void onEnable() {
        // 设置单例实例 / Set Singleton Instance
        instance = this;

        // 1. 初始化语言管理器（必须首先初始化） / Initialize Language Manager (must be first)
        languageManager = new LanguageManager(this);
        // Loaded before anything else because the scheduler check below, ConfigManager.loadConfig
        // and every later status message fetch their text through getMessage.
        languageManager.loadLanguage();

        // 检查所需环境 / Check required environment
        if (!hasScheduler()) {
            // Without the scheduler class the plugin disables itself and returns, so no managers
            // or timers exist. onDisable then skips saving and database shutdown through its null
            // checks and only logs the disabled message.
            sendError(languageManager.getMessage("console.yukinoaapi-outdated"));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 2. 初始化配置管理器 / Initialize Config Manager
        configManager = new ConfigManager(this);
        configManager.loadConfig();

        // 3. 初始化数据库管理器 / Initialize Database Manager
        databaseManager = new DatabaseManager(this);
        databaseManager.initialize();

        // 4. 初始化数据管理器 / Initialize Data Manager
        dataManager = new DataManager(this);
        dataManager.initialize();

        // 5. 注册核心组件 / Register Core Components
        registerComponents();

        // 6. 开始定时任务 / Start Scheduled Tasks
        startScheduledTasks();

        // 7. 初始化经济支持 / Initialize Economy Support
        initializeEconomy();

        // 8. 初始化统计系统 / Initialize Metrics
        metrics = new Metrics(this, BSTATS_PLUGIN_ID);

        // 发送启动成功消息 / Send Startup Success Message
        sendMessage(languageManager.getMessage("plugin.enabled"));
    }

    /**
     * 插件禁用方法 / Plugin Disable Method
     */
    @Override
    public void onDisable() {
        // 取消定时任务并强制保存数据 / Cancel scheduled tasks and force save data
        if (saveTask != null) {
            // saveTask is set only once startScheduledTasks has run, so a plugin disabled by the
            // scheduler check skips this block. The forced save runs before the timer is
            // cancelled.
            saveTask.forceSave();
            saveTaskHandle.cancel();
        }

        // 关闭数据库连接 / Close database connection
        if (databaseManager != null) {
            // Null when onEnable returned early. When set, shutdown runs after the final forced
            // save above.
            databaseManager.shutdown();
        }

        // 发送停用消息 / Send disable message
        if (languageManager != null) {
            sendMessage(languageManager.getMessage("plugin.disabled"));
        }
    }

    /**
     * 注册核心组件，包括事件监听器和命令执行器
     * Register core components, including event listeners and command executors
     */
    private void registerComponents() {
        // Any exception here is logged, with its message in the error placeholder and its stack
        // trace, and enabling continues. Anything registered before the failure stays registered.
        try {
            // 注册事件监听器 / Register event listeners
            IRegister.registerEvents(this, new Events(this));

            // 注册命令执行器 / Register command executors
            Commands commandExecutor = new Commands(this);
            // The tab completer line below looks up the same "ClassLevelEntity" name. If that
            // command is not declared for the plugin, getCommand returns null and the resulting
            // exception lands in the catch block.
            IRegister.registerCommands(this, "ClassLevelEntity", commandExecutor);

            // 为命令设置 Tab 补全器 / Set tab completer for commands
            getCommand("ClassLevelEntity").setTabCompleter(new CommandTabCompleter(this));

            sendMessage(languageManager.getMessage("console.components-registered"));

        } catch (Exception e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            sendError(languageManager.getMessage("console.components-register-failed", placeholders));
            e.printStackTrace();
        }
    }

    /**
     * 检查调度器是否可用
     * Check if scheduler is available
     *
     * @return 调度器可用返回 true，否则返回 false / true if scheduler is available, false otherwise
     */
    private static boolean hasScheduler() {
        try {
            // Loading by name turns a missing class into a false result instead of an error, which
            // lets onEnable log the outdated-library message.
            Class.forName("pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动定时任务，包括自动保存数据任务
     * Start scheduled tasks, including auto-save data task
     */
    private void startScheduledTasks() {
        try {
            // 创建并启动自动保存任务（每 1200 tick | 1 分钟）/ Create and start auto-save task (every 1200 ticks | 1 minute)
            saveTask = new SaveTask(this);
            // Initial delay and period are both 1200 ticks, so at 20 ticks per second the first
            // save runs one minute after enabling, not at once. The task argument t is ignored.
            saveTaskHandle = IScheduler.runGlobalTimer(this, t -> saveTask.run(), 1200L, 1200L);

            sendMessage(languageManager.getMessage("console.scheduled-tasks-started"));
        } catch (Exception e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            sendError(languageManager.getMessage("console.scheduled-tasks-failed", placeholders));
            e.printStackTrace();
        }
    }

    /**
     * 初始化经济系统支持
     * Initialize economy system support
     */
    private void initializeEconomy() {
        try {
            // getEconomy also resolves and caches the Vault provider on this call, so this line
            // both connects and reports. A null result means Vault is not loaded or the lookup
            // returned null.
            if (getEconomy() != null) {
                sendMessage(languageManager.getMessage("console.economy-connected"));
            } else {
                sendWarning(languageManager.getMessage("console.economy-unavailable"));
            }
        } catch (Exception e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            sendError(languageManager.getMessage("console.economy-init-failed", placeholders));
            // Clearing the cache means getEconomy will attempt the lookup again on its next call.
            economy = null;
        }
    }

    /**
     * 向控制台发送普通信息消息 / Send normal info message to console
     *
     * @param message 要发送的消息 / Message to send
     */
    public void sendMessage(String message) {
        // Sends the text unchanged with no prefix, so it works even before the language manager
        // exists.
        Bukkit.getConsoleSender().sendMessage(message);
    }

    /**
     * 向控制台发送警告消息 / Send warning message to console
     *
     * @param message 要发送的消息 / Message to send
     */
    public void sendWarning(String message) {
        if (languageManager != null) {
            // The prefix is looked up on each call and joined directly before the message, with no
            // separator added.
            String prefix = languageManager.getMessage("console.warning-prefix");
            Bukkit.getConsoleSender().sendMessage(prefix + message);
        } else {
            // 如果语言管理器未初始化，使用默认格式 / Use default format if language manager not initialized
            Bukkit.getConsoleSender().sendMessage("§e[WARNING] " + message);
        }
    }

    /**
     * 向控制台发送错误消息 / Send error message to console
     *
     * @param message 要发送的消息 / Message to send
     */
    public void sendError(String message) {
        if (languageManager != null) {
            // Same structure as sendWarning, using the error prefix key and a red fallback tag.
            String prefix = languageManager.getMessage("console.error-prefix");
            Bukkit.getConsoleSender().sendMessage(prefix + message);
        } else {
            // 如果语言管理器未初始化，使用默认格式 / Use default format if language manager not initialized
            Bukkit.getConsoleSender().sendMessage("§c[ERROR] " + message);
        }
    }

    /**
     * 获取插件单例实例 / Get plugin singleton instance
     *
     * @return 插件实例 / Plugin instance
     */
    public static ClassLevelEntity getInstance() {
        // Null until onEnable has run.
        return instance;
    }

    /**
     * 获取数据库管理器实例 / Get database manager instance
     *
     * @return 数据库管理器 / Database manager
     */
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    /**
     * 获取配置管理器实例 / Get config manager instance
     *
     * @return 配置管理器 / Config manager
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * 获取语言管理器实例 / Get language manager instance
     *
     * @return 语言管理器 / Language manager
     */
    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /**
     * 获取数据管理器实例 / Get data manager instance
     *
     * @return 数据管理器 / Data manager
     */
    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * 获取经济系统实例 / Get economy system instance
     *
     * @return 经济系统实例，如果不可用则返回 null / Economy instance or null if unavailable
     */
    public static Economy getEconomy() {
        // The lookup is attempted only while the cache is null and a plugin named Vault is loaded.
        // Once a provider is cached it is returned without checking Vault again. Without Vault,
        // every call returns null and repeats the check.
        if (economy == null && Bukkit.getPluginManager().getPlugin("Vault") != null) {
            economy = VaultUtil.getEconomy();
        }
        return economy;
    }

    /**
     * 检查经济系统是否可用
     * Check if economy system is available
     *
     * @return 可用返回 true，否则返回 false / true if available, false otherwise
     */
    public static boolean isEconomyAvailable() {
        // May trigger the lazy Vault lookup in getEconomy.
        return getEconomy() != null;
    }

    /**
     * 获取当前活跃的等级实体数量
     * Get current active level entity count
     *
     * @return 活跃实体数量 / Active entity count
     */
    public int getActiveLevelEntityCount() {
        // Counts entries in the static levelList held by Events, which is shared rather than kept
        // per listener instance.
        return Events.levelList.size();
    }

    /**
     * 获取配置的等级数量
     * Get configured level count
     *
     * @return 配置的等级数量 / Configured level count
     */
    public int getConfiguredLevelCount() {
        // Delegates to the data manager's count.
        return dataManager.getLevelCount();
    }
}
