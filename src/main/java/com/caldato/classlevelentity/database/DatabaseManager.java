/*
 * Owns the SQLite file that holds every level, one row of level_data per level. Each caller gets
 * its own connection from getConnection and closes it, so nothing stays open between calls.
 */
package com.caldato.classlevelentity.database;

import com.caldato.classlevelentity.ClassLevelEntity;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {

    private static final String DATABASE_FILE = "data.db";

    private final ClassLevelEntity plugin;
    private String url;

    public DatabaseManager(ClassLevelEntity plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates the database file in the data folder and the level_data table. The columns are the
     * ones DataManager reads and writes; level_name is the key that INSERT OR IGNORE relies on.
     */
    public void initialize() {
        plugin.getDataFolder().mkdirs();
        url = "jdbc:sqlite:" + new File(plugin.getDataFolder(), DATABASE_FILE).getAbsolutePath();
        String sql = "CREATE TABLE IF NOT EXISTS level_data (" +
                "level_name TEXT PRIMARY KEY, type INTEGER, spawn_probability TEXT, " +
                "extra_health INTEGER, extra_health_percentage TEXT, extra_damage INTEGER, " +
                "extra_damage_percentage TEXT, extra_armor INTEGER, extra_speed_percentage TEXT, " +
                "min_money INTEGER DEFAULT 0, max_money INTEGER DEFAULT 0, min_exp INTEGER DEFAULT 0, " +
                "max_exp INTEGER DEFAULT 0, min_level INTEGER DEFAULT 0, max_level INTEGER DEFAULT 0, " +
                "bulletin TEXT DEFAULT '空', model TEXT, lore TEXT, item_stack TEXT)";
        try (Connection conn = getConnection();
             Statement statement = conn.createStatement()) {
            statement.executeUpdate(sql);
            plugin.sendMessage(plugin.getLanguageManager().getMessage("console.database-initialized"));
        } catch (SQLException e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.sendError(plugin.getLanguageManager().getMessage("console.database-init-failed", placeholders));
            e.printStackTrace();
        }
    }

    /**
     * A new connection on each call; the caller closes it.
     */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url);
    }

    /**
     * No connection is kept open, so only the end is reported.
     */
    public void shutdown() {
        plugin.sendMessage(plugin.getLanguageManager().getMessage("console.database-closed"));
    }
}
