/*
 * Stores mob level definitions in the level_data database table and serves them to the rest of the
 * plugin through a short-lived in-memory cache. initialize runs at startup: it copies levels from
 * an old data.yml into the table, resets the cache, then replaces display or drop items whose mod
 * is no longer present. Reads go through getLevelData, which caches each parsed row, and through
 * getSortedLevelProbabilities, which orders levels by spawn chance. The create, update, remove and
 * reset methods write to the table first and then drop the affected cache entries. The whole cache
 * is discarded once it is older than five minutes.
 */
package com.caldato.classlevelentity.config;

import com.caldato.classlevelentity.ClassLevelEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;
import pers.tany.yukinoaapi.interfacepart.serializer.ISerializer;

public class DataManager {
    private final ClassLevelEntity plugin;
    /**
     * Parsed rows keyed by level name; only levels that were found are stored, so a name with no
     * row queries the database on every call.
     */
    private final ConcurrentHashMap<String, LevelData> levelCache;
    /**
     * Built lazily by getSortedLevelProbabilities and set back to null by any invalidation, so the
     * next call rebuilds it from fresh rows.
     */
    private volatile List<Map.Entry<String, Double>> sortedLevelProbabilities;
    private final Gson gson;
    /**
     * Cache lifetime in milliseconds: 300,000 ms is five minutes, measured from the last
     * clearCache call.
     */
    private static final long CACHE_EXPIRE_TIME = 300_000;
    /**
     * Set only by clearCache; invalidating a single level does not move it, so per-level writes
     * never extend the cache's lifetime.
     */
    private volatile long cacheTimestamp;
    
    /**
     * 等级数据类
     */
    public static class LevelData {
        /**
         * Holds one level_data row. The percentage fields are kept as raw text such as "25%", and
         * spawnProbability is only parsed when the sorted list is built.
         */
        public final String levelName;
        public final int type;
        public final String spawnProbability;
        public final int extraHealth;
        public final String extraHealthPercentage;
        public final int extraDamage;
        public final String extraDamagePercentage;
        public final int extraArmor;
        public final String extraSpeedPercentage;
        public final int minMoney;
        public final int maxMoney;
        public final int minExp;
        public final int maxExp;
        public final int minLevel;
        public final int maxLevel;
        public final String bulletin;
        public final String model;
        public final List<String> lore;
        public final List<String> itemStack;
    
        /**
         * Stores every argument as given, including the two list references. Rows read through
         * parseLevelData always get non-null lists, even when the column is empty.
         */
        public LevelData(String levelName, int type, String spawnProbability, 
                        int extraHealth, String extraHealthPercentage,
                        int extraDamage, String extraDamagePercentage,
                        int extraArmor, String extraSpeedPercentage,
                        int minMoney, int maxMoney, int minExp, int maxExp,
                        int minLevel, int maxLevel, String bulletin,
                        String model, List<String> lore, List<String> itemStack) {
            this.levelName = levelName;
            this.type = type;
            this.spawnProbability = spawnProbability;
            this.extraHealth = extraHealth;
            this.extraHealthPercentage = extraHealthPercentage;
            this.extraDamage = extraDamage;
            this.extraDamagePercentage = extraDamagePercentage;
            this.extraArmor = extraArmor;
            this.extraSpeedPercentage = extraSpeedPercentage;
            this.minMoney = minMoney;
            this.maxMoney = maxMoney;
            this.minExp = minExp;
            this.maxExp = maxExp;
            this.minLevel = minLevel;
            this.maxLevel = maxLevel;
            this.bulletin = bulletin;
            this.model = model;
            this.lore = lore;
            this.itemStack = itemStack;
        }
    }
    
    public DataManager(ClassLevelEntity plugin) {
        this.plugin = plugin;
        this.levelCache = new ConcurrentHashMap<>();
        this.gson = new Gson();
        this.cacheTimestamp = 0;
        this.sortedLevelProbabilities = null;
    }
    
    /**
     * 初始化数据管理器
     */
    public void initialize() {
        // Import runs first, so that clearCache then drops anything cached before the new rows
        // existed, and the missing-item scan also covers the levels just imported.
        importLegacyData();
        clearCache();
        cleanMissingItems();
        plugin.sendMessage(plugin.getLanguageManager().getMessage("console.data-loaded"));
    }

    /**
     * Bracket-style placeholder names from the old file format. Each is rewritten from [name] to
     * {name} in imported lore and bulletin text.
     */
    private static final String[] LEGACY_PLACEHOLDERS = {
            "spawn", "healthPercentage", "health", "damagePercentage", "damage",
            "armor", "speedPercentage", "minMoney", "maxMoney", "minExp", "maxExp",
            "minLevel", "maxLevel", "player", "class"
    };
    
    /**
     * 将旧版 data.yml 中的等级导入数据库，导入后将该文件重命名为 data.yml.imported。
     * 文件不存在或不包含等级数据时不会导入。
     */
    private void importLegacyData() {
        // Only a data.yml directly in the plugin folder is considered. After a successful run it
        // is renamed, so this check stops the import on later starts.
        File file = new File(plugin.getDataFolder(), "data.yml");
        if (!file.exists()) return;
        YamlConfiguration old = IConfig.loadConfig(plugin, "", "data");
        ConfigurationSection levels = old == null ? null : old.getConfigurationSection("LevelInfo");
        // A file with no LevelInfo section or no level keys is left untouched and not renamed, so
        // it is checked again on every start.
        if (levels == null || levels.getKeys(false).isEmpty()) return;
        // INSERT OR IGNORE skips rows that hit a constraint conflict instead of failing. Such rows
        // make executeUpdate return 0 and are not counted as imported.
        String sql = "INSERT OR IGNORE INTO level_data (level_name, type, spawn_probability, extra_health, extra_health_percentage, extra_damage, extra_damage_percentage, extra_armor, extra_speed_percentage, min_money, max_money, min_exp, max_exp, min_level, max_level, bulletin, model, lore, item_stack) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        ConfigManager cfg = plugin.getConfigManager();
        int imported = 0;
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            for (String levelName : levels.getKeys(false)) {
                ConfigurationSection lv = levels.getConfigurationSection(levelName);
                if (lv == null) continue;
                String model = lv.getString("Model");
                // Levels without a stored model get a book icon named after the level, matching
                // what removeMissingItems writes when a model's item is gone.
                if (model == null || model.isEmpty()) {
                    ItemStack icon = new ItemStack(Material.BOOK);
                    ItemMeta iconMeta = icon.getItemMeta();
                    iconMeta.setDisplayName(levelName);
                    icon.setItemMeta(iconMeta);
                    model = ISerializer.serializerItemStack(icon, true);
                }
                List<String> lore = new ArrayList<>();
                for (String line : lv.getStringList("Lore")) lore.add(convertLegacyPlaceholders(line));
                pstmt.setString(1, levelName);
                // Stat fields fall back to the current config defaults, the same values
                // createLevel uses. Money, exp and level ranges fall back to 0.
                pstmt.setInt(2, lv.getInt("Type", cfg.getDefaultType()));
                pstmt.setString(3, lv.getString("SpawnProbability", cfg.getSpawnProbability()));
                pstmt.setInt(4, lv.getInt("ExtraHealth", cfg.getExtraHealth()));
                pstmt.setString(5, lv.getString("ExtraHealthPercentage", cfg.getExtraHealthPercentage()));
                pstmt.setInt(6, lv.getInt("ExtraDamage", cfg.getExtraDamage()));
                pstmt.setString(7, lv.getString("ExtraDamagePercentage", cfg.getExtraDamagePercentage()));
                pstmt.setInt(8, lv.getInt("ExtraArmor", cfg.getExtraArmor()));
                pstmt.setString(9, lv.getString("ExtraSpeedPercentage", cfg.getExtraSpeedPercentage()));
                pstmt.setInt(10, lv.getInt("MinMoney", 0));
                pstmt.setInt(11, lv.getInt("MaxMoney", 0));
                pstmt.setInt(12, lv.getInt("MinExp", 0));
                pstmt.setInt(13, lv.getInt("MaxExp", 0));
                pstmt.setInt(14, lv.getInt("MinLevel", 0));
                pstmt.setInt(15, lv.getInt("MaxLevel", 0));
                // The default bulletin is the same string resetLevel writes. Placeholder
                // conversion also runs on the bulletin, not just on lore lines.
                pstmt.setString(16, convertLegacyPlaceholders(lv.getString("Bulletin", "空")));
                pstmt.setString(17, model);
                pstmt.setString(18, gson.toJson(lore));
                // Drop entries are copied unchanged. Only lore and bulletin have their
                // placeholders converted.
                pstmt.setString(19, gson.toJson(lv.getStringList("ItemStack")));
                imported += pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            plugin.sendError("Failed to import levels from data.yml: " + e.getMessage());
            e.printStackTrace();
            // Returning here skips the rename, so data.yml stays in place and the import is tried
            // again on the next start.
            return;
        }
        File done = new File(plugin.getDataFolder(), "data.yml.imported");
        // A failed rename only logs an error. The file would then be read again next start, and
        // rows already present would be skipped as conflicts.
        if (!file.renameTo(done)) plugin.sendError("Levels imported, but data.yml could not be renamed; please rename or delete it manually");
        plugin.sendMessage("§7[§bClassLevelEntity§7] §aImported " + imported + " level(s) from data.yml");
    }
    
    /**
     * 将旧版的方括号占位符转换为花括号占位符
     */
    private static String convertLegacyPlaceholders(String text) {
        // Replaces only exact bracketed names, so order does not matter: "[player] hit [health]"
        // becomes "{player} hit {health}", while "[foo]" is left as it is.
        if (text == null) return null;
        for (String key : LEGACY_PLACEHOLDERS) {
            text = text.replace("[" + key + "]", "{" + key + "}");
        }
        return text;
    }
    
    /**
     * 清理等级数据中已丢失模组物品的残留记录
     */
    public void cleanMissingItems() {
        // The ISerializer calls used below may not exist in older versions of the library. In that
        // case the JVM throws NoSuchMethodError at the call, and the scan is skipped with a
        // warning instead of failing startup.
        try {
            removeMissingItems();
        } catch (NoSuchMethodError ignored) {
            plugin.sendError("YukiNoaAPI is older than 3.5.0, "
                    + "items of removed mods will not be cleaned up automatically");
        }
    }

    private void removeMissingItems() {
        // Each level is loaded through getLevelData, so rows come from the cache when it is fresh.
        // Names deleted in the meantime come back null and are skipped.
        for (String levelName : getAllLevelNames()) {
            LevelData levelData = getLevelData(levelName);
            if (levelData == null) continue;
            if (levelData.model != null && !levelData.model.isEmpty() && ISerializer.isMissingItem(levelData.model)) {
                ISerializer.logRemovedItem(plugin, "等级 " + levelName + " 的展示物品", levelData.model);
                ItemStack icon = new ItemStack(Material.BOOK);
                ItemMeta iconMeta = icon.getItemMeta();
                iconMeta.setDisplayName(levelName);
                icon.setItemMeta(iconMeta);
                // The broken model is replaced with a book icon named after the level. updateLevel
                // also evicts the cached row.
                updateLevel(levelName, "model", ISerializer.serializerItemStack(icon, true));
            }
            // Works on a copy because levelData.itemStack is the list held by the cached row. The
            // cleaned list is written back through updateLevel, which stores it as JSON.
            List<String> drops = new ArrayList<>(levelData.itemStack);
            boolean changed = false;
            Iterator<String> it = drops.iterator();
            while (it.hasNext()) {
                String entry = it.next();
                String[] parts = entry.split(":");
                // An entry is expected as colon-separated parts, with the chance first and the
                // serialized item second. Entries with fewer than four parts are kept as they are,
                // without being checked.
                if (parts.length < 4) continue;
                if (ISerializer.isMissingItem(parts[1])) {
                    ISerializer.logRemovedItem(plugin, "等级 " + levelName + " 的额外掉落（概率 " + parts[0] + "）", parts[1]);
                    it.remove();
                    changed = true;
                }
            }
            // The row is written only when at least one entry was removed, so unchanged levels
            // cause no update.
            if (changed) updateLevel(levelName, "item_stack", drops);
        }
    }
    
    /**
     * 获取等级数据
     */
    public LevelData getLevelData(String levelName) {
        // An expired cache is emptied and re-stamped before the lookup. For example, after
        // clearCache at t=0, a call at t=299,999 ms can hit the cache, while a call at t=300,000
        // clears it first.
        if (!isCacheValid()) {
            clearCache();
        }
        if (levelCache.containsKey(levelName)) {
            return levelCache.get(levelName);
        }
        String sql = "SELECT * FROM level_data WHERE level_name = ?";
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, levelName);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                LevelData levelData = parseLevelData(rs);
                levelCache.put(levelName, levelData);
                return levelData;
            }
        } catch (SQLException e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.sendError(plugin.getLanguageManager().getMessage("data.load-failed", placeholders));
            e.printStackTrace();
        }
        // Returns null both when no row matches and when the query fails. Callers cannot tell the
        // two apart.
        return null;
    }
    
    /**
     * 解析ResultSet为LevelData对象
     */
    private LevelData parseLevelData(ResultSet rs) throws SQLException {
        String loreJson = rs.getString("lore");
        String itemStackJson = rs.getString("item_stack");
        // A NULL column yields an empty list. This happens to item_stack after resetLevel, or when
        // createLevel leaves that column unset.
        List<String> lore = loreJson != null ? gson.fromJson(loreJson, new TypeToken<List<String>>(){}.getType()) : new ArrayList<>();
        List<String> itemStack = itemStackJson != null ? gson.fromJson(itemStackJson, new TypeToken<List<String>>(){}.getType()) : new ArrayList<>();
        return new LevelData(
            rs.getString("level_name"),
            rs.getInt("type"),
            rs.getString("spawn_probability"),
            rs.getInt("extra_health"),
            rs.getString("extra_health_percentage"),
            rs.getInt("extra_damage"),
            rs.getString("extra_damage_percentage"),
            rs.getInt("extra_armor"),
            rs.getString("extra_speed_percentage"),
            rs.getInt("min_money"),
            rs.getInt("max_money"),
            rs.getInt("min_exp"),
            rs.getInt("max_exp"),
            rs.getInt("min_level"),
            rs.getInt("max_level"),
            rs.getString("bulletin"),
            rs.getString("model"),
            lore,
            itemStack
        );
    }
    
    /**
     * 获取所有等级名称
     */
    public Set<String> getAllLevelNames() {
        // On a query error the names read so far are returned and the error is logged, so callers
        // may receive an empty or partial set.
        Set<String> names = new HashSet<>();
        String sql = "SELECT level_name FROM level_data";
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql);
             ResultSet rs = pstmt.executeQuery()) {
            while (rs.next()) {
                names.add(rs.getString("level_name"));
            }
        } catch (SQLException e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.sendError(plugin.getLanguageManager().getMessage("data.load-failed", placeholders));
            e.printStackTrace();
        }
        return names;
    }
    
    /**
     * 获取按生成概率排序的等级列表
     */
    public List<Map.Entry<String, Double>> getSortedLevelProbabilities() {
        // The cached list is reused only while the cache is fresh. Otherwise it is rebuilt, and
        // the getLevelData calls below reset an expired cache on the way.
        if (sortedLevelProbabilities != null && isCacheValid()) {
            return sortedLevelProbabilities;
        }
        Map<String, Double> probabilityMap = new HashMap<>();
        Set<String> allLevelNames = getAllLevelNames();
        for (String levelName : allLevelNames) {
            LevelData levelData = getLevelData(levelName);
            if (levelData != null) {
                try {
                    // A trailing percent sign is stripped before parsing, so "25%" and "25" both
                    // give 25.0. The value is not scaled.
                    double probability = Double.parseDouble(levelData.spawnProbability.replace("%", ""));
                    probabilityMap.put(levelName, probability);
                } catch (NumberFormatException e) {
                    plugin.sendWarning("等级 " + levelName + " 的生成概率格式错误: " + e.getMessage());
                }
            }
        }
        List<Map.Entry<String, Double>> sortedList = new ArrayList<>(probabilityMap.entrySet());
        // Sorted ascending, so the rarest level comes first. Levels with equal chances keep
        // HashMap iteration order, which is unspecified.
        sortedList.sort(Comparator.comparingDouble(Map.Entry::getValue));
        // The list is wrapped as unmodifiable because the same instance is handed to every caller
        // until the next invalidation.
        sortedLevelProbabilities = Collections.unmodifiableList(sortedList);
        return sortedLevelProbabilities;
    }
    
    /**
     * 检查等级是否存在
     */
    public boolean hasLevel(String levelName) {
        String sql = "SELECT COUNT(*) FROM level_data WHERE level_name = ?";
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, levelName);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                // COUNT(*) always returns one row, so a level exists when the count is above zero.
                // A query error also yields false.
                return rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.sendError(plugin.getLanguageManager().getMessage("data.check-failed", placeholders));
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 创建新等级
     */
    public void createLevel(String levelName, String model) {
        // Only the name, model, lore and the stat columns are set. Every other column takes
        // whatever default the table defines.
        String sql = "INSERT INTO level_data (level_name, model, lore, type, spawn_probability, " +
                    "extra_health, extra_health_percentage, extra_damage, extra_damage_percentage, " +
                    "extra_armor, extra_speed_percentage) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        ConfigManager cfg = plugin.getConfigManager();
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, levelName);
            pstmt.setString(2, model);
            // The lore stored is the language file's default lore list, serialized as JSON so that
            // parseLevelData can read it back.
            pstmt.setString(3, gson.toJson(plugin.getLanguageManager().getMessageList("config.default-lore")));
            pstmt.setInt(4, cfg.getDefaultType());
            pstmt.setString(5, cfg.getSpawnProbability());
            pstmt.setInt(6, cfg.getExtraHealth());
            pstmt.setString(7, cfg.getExtraHealthPercentage());
            pstmt.setInt(8, cfg.getExtraDamage());
            pstmt.setString(9, cfg.getExtraDamagePercentage());
            pstmt.setInt(10, cfg.getExtraArmor());
            pstmt.setString(11, cfg.getExtraSpeedPercentage());
            pstmt.executeUpdate();
            // Runs only after the insert succeeds. A failed insert, such as one hitting a
            // constraint, is reported through data.create-failed and leaves the cache as it was.
            invalidateCache(levelName);
        } catch (SQLException e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.sendError(plugin.getLanguageManager().getMessage("data.create-failed", placeholders));
            e.printStackTrace();
        }
    }
    
    /**
     * 更新等级数据
     */
    public void updateLevel(String levelName, String field, Object value) {
        // The field is placed into the SQL text as a column name and cannot be a bound parameter,
        // so it must name an existing level_data column such as "model" or "item_stack".
        String sql = "UPDATE level_data SET " + field + " = ? WHERE level_name = ?";
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            // Lists are stored as JSON to match how parseLevelData reads lore and item_stack. Any
            // other value is bound as it is.
            if (value instanceof List) {
                pstmt.setString(1, gson.toJson(value));
            } else {
                pstmt.setObject(1, value);
            }
            pstmt.setString(2, levelName);
            pstmt.executeUpdate();
            invalidateCache(levelName);
        } catch (SQLException e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.sendError(plugin.getLanguageManager().getMessage("data.update-failed", placeholders));
            e.printStackTrace();
        }
    }
    
    /**
     * 删除等级
     */
    public void removeLevel(String levelName) {
        String sql = "DELETE FROM level_data WHERE level_name = ?";
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, levelName);
            pstmt.executeUpdate();
            // Evicts the deleted row, so a later getLevelData queries the table and gets null.
            invalidateCache(levelName);
        } catch (SQLException e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.sendError(plugin.getLanguageManager().getMessage("data.delete-failed", placeholders));
            e.printStackTrace();
        }
    }
    
    /**
     * 重置等级配置
     */
    public void resetLevel(String levelName) {
        // Keeps level_name and model, restores the stat columns to the config defaults, zeroes the
        // money, exp and level ranges, and clears item_stack to NULL, which reads back as an empty
        // list.
        String sql = "UPDATE level_data SET type = ?, spawn_probability = ?, extra_health = ?, " +
                    "extra_health_percentage = ?, extra_damage = ?, extra_damage_percentage = ?, " +
                    "extra_armor = ?, extra_speed_percentage = ?, min_money = 0, max_money = 0, " +
                    "min_exp = 0, max_exp = 0, min_level = 0, max_level = 0, " +
                    "bulletin = '空', lore = ?, item_stack = NULL WHERE level_name = ?";
        try (Connection conn = plugin.getDatabaseManager().getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setInt(1, plugin.getConfigManager().getDefaultType());
            pstmt.setString(2, plugin.getConfigManager().getSpawnProbability());
            pstmt.setInt(3, plugin.getConfigManager().getExtraHealth());
            pstmt.setString(4, plugin.getConfigManager().getExtraHealthPercentage());
            pstmt.setInt(5, plugin.getConfigManager().getExtraDamage());
            pstmt.setString(6, plugin.getConfigManager().getExtraDamagePercentage());
            pstmt.setInt(7, plugin.getConfigManager().getExtraArmor());
            pstmt.setString(8, plugin.getConfigManager().getExtraSpeedPercentage());
            pstmt.setString(9, gson.toJson(plugin.getLanguageManager().getMessageList("config.default-lore")));
            pstmt.setString(10, levelName);
            pstmt.executeUpdate();
            invalidateCache(levelName);
        } catch (SQLException e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.sendError(plugin.getLanguageManager().getMessage("data.reset-failed", placeholders));
            e.printStackTrace();
        }
    }
    
    /**
     * 缓存管理
     */
    private boolean isCacheValid() {
        // Measures the age of the cache against the time of the last clearCache call.
        return System.currentTimeMillis() - cacheTimestamp < CACHE_EXPIRE_TIME;
    }
    
    /**
     * Drops one level's row and the sorted list, since any level change can alter the spawn
     * ordering.
     */
    private void invalidateCache(String levelName) {
        levelCache.remove(levelName);
        sortedLevelProbabilities = null;
    }
    
    public void clearCache() {
        levelCache.clear();
        sortedLevelProbabilities = null;
        // Restamping here starts a new five-minute window. This runs both at startup and whenever
        // getLevelData finds the cache expired, and each run also sends the cache-cleared message.
        cacheTimestamp = System.currentTimeMillis();
        plugin.sendMessage(plugin.getLanguageManager().getMessage("data.cache-cleared"));
    }
    
    /**
     * 获取等级数量
     */
    public int getLevelCount() {
        // Counts names with a full query each time. On a query error it reports only the names
        // read before the failure, which may be 0.
        return getAllLevelNames().size();
    }
}
