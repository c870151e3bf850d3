/*
 * Reads the plugin's config file through IConfig into typed fields and serves them through
 * getters, so settings change only when loadConfig runs again. On a failed load it logs a
 * localized error, swaps in an empty YAML object and applies hard-coded defaults. Otherwise each
 * key falls back to those same defaults when absent, and validateConfig resets out-of-range
 * numbers with a localized warning. The plugin's language manager must exist before loadConfig,
 * since errors and warnings are worded through it. getFixedLevel reads the YAML object on each
 * call rather than a cached field.
 */
package com.caldato.classlevelentity.config;

import com.caldato.classlevelentity.ClassLevelEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

/**
 * 配置管理器 / Config Manager
 * 负责加载和管理 config 配置文件
 * Responsible for loading and managing the config configuration file
 *
 * 配置内容 / Configuration Content:
 * - 基础设置 / Basic settings (CustomName, EditMode, CompatibleMode, etc.)
 * - 默认属性 / Default attributes (DefaultType, ExtraHealth, ExtraDamage, etc.)
 * - 固定等级 / Fixed levels (FixedLevel section)
 * - 过滤列表 / Filter lists (EntityFilterList, WorldFilterList)
 */
public class ConfigManager {
    /**
     * 插件实例 / Plugin Instance
     */
    private final ClassLevelEntity plugin;

    /**
     * 配置文件对象 / Configuration File Object
     */
    private YamlConfiguration config;

    // 基础设置 / Basic Settings
    private boolean customName;                      // 是否启用自定义名称 / Enable custom name
    private boolean editMode;                        // 是否启用编辑模式 / Enable edit mode
    private boolean compatibleMode;                  // 是否启用兼容模式 / Enable compatible mode
    private boolean listSequence;                    // 等级列表顺序 / Level list sequence
    private boolean itemSequence;                    // 物品顺序 / Item sequence
    private boolean enableEntityWhiteListMode;       // 是否启用实体白名单模式 / Enable entity whitelist mode
    private boolean enableWorldWhiteListMode;        // 是否启用世界白名单模式 / Enable world whitelist mode

    // 默认属性 / Default Attributes
    private int defaultType;                         // 默认类型（0-2） / Default type (0-2)
    private int extraHealth;                         // 默认额外血量 / Default extra health
    /**
     * Percentages are kept as raw text such as "200%"; nothing here parses or range-checks them.
     */
    private String extraHealthPercentage;            // 默认血量百分比 / Default health percentage
    private int extraDamage;                         // 默认额外伤害 / Default extra damage
    private String extraDamagePercentage;            // 默认伤害百分比 / Default damage percentage
    private int extraArmor;                          // 默认额外护甲值 / Default extra armor value
    private String extraSpeedPercentage;             // 默认速度百分比 / Default speed percentage
    /**
     * Kept in the same raw-text form, for example "0.0001%".
     */
    private String spawnProbability;                 // 默认生成概率 / Default spawn probability

    // 过滤列表 / Filter Lists
    private List<String> entityFilterList;           // 实体过滤列表 / Entity filter list
    private List<String> worldFilterList;            // 世界过滤列表 / World filter list

    /**
     * 构造函数 / Constructor
     * @param plugin 插件实例 / Plugin instance
     */
    public ConfigManager(ClassLevelEntity plugin) {
        this.plugin = plugin;
    }

    /**
     * 加载配置文件 / Load Config File
     */
    public void loadConfig() {
        // 加载配置文件 / Load config file
        config = IConfig.loadConfig(plugin, "", "config");

        // A null result from IConfig.loadConfig is treated as a failed load. An empty
        // configuration replaces it, so getConfig and getFixedLevel never see null after this
        // method. Validation is skipped because the defaults are already in range.
        if (config == null) {
            plugin.sendError(plugin.getLanguageManager().getMessage("error.config-load-failed"));
            // 使用默认值 / Use default values
            config = new YamlConfiguration();
            setDefaults();
            return;
        }

        // 读取基础设置 / Read basic settings
        customName = config.getBoolean("CustomName", true);
        // Each call's second argument is used when the key is missing or holds the wrong type.
        // These fallbacks match setDefaults, so a missing key behaves like a failed load for that
        // setting.
        editMode = config.getBoolean("EditMode", true);
        compatibleMode = config.getBoolean("CompatibleMode", false);
        listSequence = config.getBoolean("ListSequence", true);
        itemSequence = config.getBoolean("ItemSequence", true);
        enableEntityWhiteListMode = config.getBoolean("EnableEntityWhiteListMode", false);
        enableWorldWhiteListMode = config.getBoolean("EnableWorldWhiteListMode", false);

        // 读取默认属性 / Read default attributes
        defaultType = config.getInt("DefaultType", 1);
        // getInt falls back the same way, so ExtraHealth set to abc yields 20.
        extraHealth = config.getInt("ExtraHealth", 20);
        extraHealthPercentage = config.getString("ExtraHealthPercentage", "200%");
        extraDamage = config.getInt("ExtraDamage", 5);
        extraDamagePercentage = config.getString("ExtraDamagePercentage", "150%");
        extraArmor = config.getInt("ExtraArmor", 80);
        extraSpeedPercentage = config.getString("ExtraSpeedPercentage", "125%");
        spawnProbability = config.getString("SpawnProbability", "0.0001%");

        // 读取过滤列表 / Read filter lists
        entityFilterList = config.getStringList("EntityFilterList");
        // getStringList gives an empty list, not null, when the key is absent.
        worldFilterList = config.getStringList("WorldFilterList");

        // 验证配置 / Validate config
        validateConfig();
    }

    /**
     * 设置默认值 / Set Default Values
     */
    private void setDefaults() {
        // Must be kept equal to the fallbacks in loadConfig, so that both paths produce the same
        // settings.
        customName = true;
        editMode = true;
        compatibleMode = false;
        listSequence = true;
        itemSequence = true;
        enableEntityWhiteListMode = false;
        enableWorldWhiteListMode = false;

        defaultType = 1;
        extraHealth = 20;
        extraHealthPercentage = "200%";
        extraDamage = 5;
        extraDamagePercentage = "150%";
        extraArmor = 80;
        extraSpeedPercentage = "125%";
        spawnProbability = "0.0001%";
        entityFilterList = new ArrayList<>();
        worldFilterList = new ArrayList<>();
    }

    /**
     * 验证配置 / Validate Config
     */
    private void validateConfig() {
        // 验证默认类型 / Validate default type
        if (defaultType < 0 || defaultType > 2) {
            // DefaultType must lie in 0 to 2. A value such as 5 logs a warning naming the field
            // and the restored value, then becomes 1.
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("field", "DefaultType");
            placeholders.put("value", "1");
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-value-reset", placeholders));
            defaultType = 1;
        }

        // 验证额外血量 / Validate extra health
        if (extraHealth < 0) {
            // Only negatives are rejected, so 0 is accepted. Percentage and spawn strings are not
            // checked at all.
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("field", "ExtraHealth");
            placeholders.put("value", "20");
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-value-reset", placeholders));
            extraHealth = 20;
        }

        // 验证额外伤害 / Validate extra damage
        if (extraDamage < 0) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("field", "ExtraDamage");
            placeholders.put("value", "5");
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-value-reset", placeholders));
            extraDamage = 5;
        }

        // 验证额外护甲 / Validate extra armor
        if (extraArmor < 0) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("field", "ExtraArmor");
            placeholders.put("value", "80");
            plugin.sendWarning(plugin.getLanguageManager().getMessage("config.invalid-value-reset", placeholders));
            extraArmor = 80;
        }
    }

    /**
     * 获取固定等级 / Get Fixed Level
     * @param entityType 实体类型 / Entity type
     * @return 固定等级名称，如果不存在则返回 null / Fixed level name or null if not exists
     */
    public String getFixedLevel(String entityType) {
        // Keys under FixedLevel are looked up with the entity type string exactly as given, since
        // YAML keys are case-sensitive. FixedLevel.ZOMBIE set to "&cBoss" returns "§cBoss" for
        // "ZOMBIE" but null for "zombie".
        if (config.getConfigurationSection("FixedLevel") == null) {
            return null;
        }

        String level = config.getString("FixedLevel." + entityType);
        // Converting & to § is the reverse of the § to & swap CommandTabCompleter applies when
        // suggesting level names.
        return level == null ? null : level.replace("&", "§");
    }

    // ===== Getter 方法 / Getter Methods =====

    public boolean isCustomName() {
        return customName;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isCompatibleMode() {
        return compatibleMode;
    }

    public boolean isListSequence() {
        return listSequence;
    }

    public boolean isItemSequence() {
        return itemSequence;
    }

    public boolean isEnableEntityWhiteListMode() {
        return enableEntityWhiteListMode;
    }

    public boolean isEnableWorldWhiteListMode() {
        return enableWorldWhiteListMode;
    }

    public int getDefaultType() {
        return defaultType;
    }

    public int getExtraHealth() {
        return extraHealth;
    }

    public String getExtraHealthPercentage() {
        return extraHealthPercentage;
    }

    public int getExtraDamage() {
        return extraDamage;
    }

    public String getExtraDamagePercentage() {
        return extraDamagePercentage;
    }

    public int getExtraArmor() {
        return extraArmor;
    }

    public String getExtraSpeedPercentage() {
        return extraSpeedPercentage;
    }

    public String getSpawnProbability() {
        return spawnProbability;
    }

    public List<String> getEntityFilterList() {
        return entityFilterList;
    }

    public List<String> getWorldFilterList() {
        return worldFilterList;
    }

    /**
     * Returns the YAML as loaded, or an empty configuration after a failed load; getFixedLevel
     * reads from this same object.
     */
    public YamlConfiguration getConfig() {
        return config;
    }
}
