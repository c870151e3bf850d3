/*
 * Sets up the plugin's config and language files at startup, then serves localized message
 * strings. loadLanguage runs the steps in a fixed order. First handleConfigVersion compares the
 * major version of the saved config.yml with the plugin's, and rewrites the config and bundled
 * language files when they differ. Then ensureAllLanguageFiles restores any missing language file.
 * Last, the configured or detected language is loaded, with the bundled en_us file attached as
 * defaults for missing keys. The getters read the langConfig field that loadLanguage sets, and
 * return a visible marker string instead of null when it or a key is absent.
 */
package com.caldato.classlevelentity.config;

import com.caldato.classlevelentity.ClassLevelEntity;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

public class LanguageManager {

    private final ClassLevelEntity plugin;
    /**
     * Null until loadLanguage runs; afterwards it holds the lowercased code actually loaded, which
     * becomes en_us when the requested file failed to load.
     */
    private String currentLanguage;
    /**
     * Null before loadLanguage, in which case the getters return "[Language Error]" text;
     * loadLanguage always assigns it, using an empty YamlConfiguration if both loads fail.
     */
    private FileConfiguration langConfig;

    private static final String DEFAULT_LANGUAGE = "en_us";
    /**
     * Codes whose .yml files are copied out of the jar when missing and on a major version change.
     */
    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList(
            "en_us", "zh_cn"
    );

    public LanguageManager(ClassLevelEntity plugin) {
        this.plugin = plugin;
    }

    public void loadLanguage() {
        // Version handling runs first so that a rewritten config and language set are on disk
        // before files are checked and the Language key is read.
        handleConfigVersion();

        ensureAllLanguageFiles();

        String configLang = plugin.getConfig().getString("Language", DEFAULT_LANGUAGE);
        // The value "default", in any case, selects the JVM locale through detectSystemLanguage;
        // any other value is lowercased, so "ZH_CN" asks for zh_cn.
        if ("default".equalsIgnoreCase(configLang)) {
            this.currentLanguage = detectSystemLanguage();
            plugin.getServer().getConsoleSender().sendMessage("§7[§bClassLevelEntity§7] §7Auto-detected system language: §e" + currentLanguage);
        } else {
            this.currentLanguage = configLang.toLowerCase();
        }

        YamlConfiguration targetLangConfig = IConfig.loadConfig(plugin, "lang", this.currentLanguage);

        // A file that fails to load falls back to en_us, and currentLanguage is changed to match.
        if (targetLangConfig == null) {
            plugin.getServer().getConsoleSender().sendMessage("§e[ClassLevelEntity] Failed to load language file '" + currentLanguage + "', using default language");
            this.currentLanguage = DEFAULT_LANGUAGE;
            targetLangConfig = IConfig.loadConfig(plugin, "lang", DEFAULT_LANGUAGE);
        }

        // The return skips attaching defaults, so with the empty config every lookup yields the
        // Missing marker.
        if (targetLangConfig == null) {
            plugin.getServer().getConsoleSender().sendMessage("§c[ClassLevelEntity] Language file loading failed, using empty configuration");
            this.langConfig = new YamlConfiguration();
            return;
        }

        this.langConfig = targetLangConfig;

        // The bundled en_us file is read as UTF-8 and set as defaults, so a key absent from the
        // loaded file, such as one missing from zh_cn.yml, resolves to the English text. A failure
        // here is only logged; the loaded file stays in use without defaults.
        try {
            InputStream defStream = plugin.getResource("lang/en_us.yml");
            if (defStream != null) {
                // 使用 InputStreamReader 指定 UTF-8 编码读取
                Reader reader = new InputStreamReader(defStream, StandardCharsets.UTF_8);
                FileConfiguration defConfig = YamlConfiguration.loadConfiguration(reader);
                langConfig.setDefaults(defConfig);
                defStream.close();
            }
        } catch (Exception e) {
            plugin.getServer().getConsoleSender().sendMessage("§e[ClassLevelEntity] Failed to load default language backup: " + e.getMessage());
        }
    }

    /**
     * Existing files on disk are left untouched; only absent ones are copied, and a false result
     * from createResource is reported as not being in the jar.
     */
    private void ensureAllLanguageFiles() {
        IConfig.createDir(plugin, "lang");

        List<String> createdFiles = new ArrayList<>();

        for (String langCode : SUPPORTED_LANGUAGES) {
            String fileName = langCode + ".yml";
            File langFile = new File(plugin.getDataFolder(), "lang/" + fileName);

            if (!langFile.exists()) {
                boolean created = IConfig.createResource(plugin, "lang", fileName, false);
                if (created) {
                    createdFiles.add(fileName);
                } else {
                    plugin.getServer().getConsoleSender().sendMessage("§e[ClassLevelEntity] Language file " + fileName + " not in jar, skipping");
                }
            }
        }

        if (!createdFiles.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage("§a[ClassLevelEntity] Auto-generated language files: §e" + String.join(", ", createdFiles));
        }
    }

    /**
     * Example: locale zh_TW tries zh_tw first, then zh_zh, zh_cn, zh_us and zh_gb in order; the
     * first file that exists in the lang folder wins, and en_us is used when none exist. A locale
     * with no country, such as "en", first tries "en_".
     */
    private String detectSystemLanguage() {
        Locale systemLocale = Locale.getDefault();
        String language = systemLocale.getLanguage().toLowerCase();
        String country = systemLocale.getCountry().toLowerCase();

        String langCode = language + "_" + country;

        File langFile = new File(plugin.getDataFolder(), "lang/" + langCode + ".yml");
        if (langFile.exists()) {
            return langCode;
        }

        String[] commonVariants = {
                language + "_" + language,
                language + "_cn",
                language + "_us",
                language + "_gb"
        };

        for (String variant : commonVariants) {
            File variantFile = new File(plugin.getDataFolder(), "lang/" + variant + ".yml");
            if (variantFile.exists()) {
                return variant;
            }
        }

        return DEFAULT_LANGUAGE;
    }

    /**
     * Example: plugin 2.1.0 against config 1.4 gives majors 2 and 1, so the config is backed up
     * and overwritten; 2.3 against 2.0 keeps the file. A missing ConfigVersion yields -1, which
     * differs from a parsed plugin major such as 2 and so forces an overwrite. A missing
     * config.yml also counts as a forced write.
     */
    private void handleConfigVersion() {
        String pluginVersion = plugin.getDescription().getVersion();
        File configFile = new File(plugin.getDataFolder(), "config.yml");

        boolean forceOverwrite = false;

        if (configFile.exists()) {
            YamlConfiguration existingConfig = YamlConfiguration.loadConfiguration(configFile);
            String configVersion = existingConfig.getString("ConfigVersion", "");

            int pluginMajor = extractMajorVersion(pluginVersion);
            int configMajor = extractMajorVersion(configVersion);

            if (pluginMajor != configMajor) {
                forceOverwrite = true;

                // Backup old config before overwriting
                backupOldConfig(configFile, configVersion);

                plugin.getServer().getConsoleSender().sendMessage("§e[ClassLevelEntity] Major version changed (" + (configVersion.isEmpty() ? "old" : configVersion) + " → " + pluginVersion + "), overwriting config files");
            }
        } else {
            forceOverwrite = true;
        }

        IConfig.createResource(plugin, "", "config.yml", forceOverwrite);

        // On a forced write every supported language file is overwritten too, replacing edited
        // translations. The message prints whenever config.yml exists afterwards, including on a
        // first install.
        if (forceOverwrite) {
            IConfig.createDir(plugin, "lang");
            for (String langCode : SUPPORTED_LANGUAGES) {
                IConfig.createResource(plugin, "lang", langCode + ".yml", true);
            }
            if (configFile.exists()) {
                plugin.getServer().getConsoleSender().sendMessage("§a[ClassLevelEntity] Config files updated to new version");
            }
        }
    }

    /**
     * Version 1.4 gives config-1.4.yml.bak, and an empty version gives config-old.yml.bak; an
     * earlier backup with the same tag is replaced. A copy failure is only logged, and the
     * overwrite still goes ahead.
     */
    private void backupOldConfig(File configFile, String configVersion) {
        String tag = configVersion.isEmpty() ? "old" : configVersion;
        File backup = new File(plugin.getDataFolder(), "config-" + tag + ".yml.bak");
        try {
            Files.copy(configFile.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            plugin.getServer().getConsoleSender().sendMessage("§e[ClassLevelEntity] Old config.yml saved as " + backup.getName());
        } catch (Exception e) {
            plugin.getServer().getConsoleSender().sendMessage("§c[ClassLevelEntity] Failed to back up old config.yml: " + e.getMessage());
        }
    }

    /**
     * Takes the integer before the first dot: "2.5.1" gives 2 and " 3 .1" gives 3 after trimming.
     * Null or empty gives -1 silently; a non-numeric head such as "v2.0" is logged and also gives
     * -1.
     */
    private int extractMajorVersion(String version) {
        if (version == null || version.isEmpty()) {
            return -1;
        }

        try {
            String[] parts = version.split("\\.");
            if (parts.length > 0) {
                return Integer.parseInt(parts[0].trim());
            }
        } catch (NumberFormatException e) {
            plugin.getServer().getConsoleSender().sendMessage("§e[ClassLevelEntity] Unable to parse version number: " + version);
        }

        return -1;
    }

    /**
     * A key missing from both the loaded file and the defaults is logged on every call and
     * returned as "§c[Missing: path]" rather than null.
     */
    public String getMessage(String path) {
        if (langConfig == null) {
            return "§c[Language Error] " + path;
        }

        String message = langConfig.getString(path);
        if (message == null) {
            plugin.getServer().getConsoleSender().sendMessage("§e[ClassLevelEntity] Missing message: §7" + path);
            return "§c[Missing: " + path + "]";
        }

        return message;
    }

    /**
     * An empty list counts as missing, so a key holding an explicit empty list also produces the
     * marker. On success the list from the config is returned as it is; otherwise a new
     * one-element list is returned.
     */
    public List<String> getMessageList(String path) {
        List<String> list = new ArrayList<>();

        if (langConfig == null) {
            list.add("§c[Language Error] " + path);
            return list;
        }

        List<String> messages = langConfig.getStringList(path);
        if (messages.isEmpty()) {
            plugin.getServer().getConsoleSender().sendMessage("§e[ClassLevelEntity] Missing message list: §7" + path);
            list.add("§c[Missing: " + path + "]");
            return list;
        }

        return messages;
    }

    public String getMessage(String path, Map<String, String> placeholders) {
        String message = getMessage(path);
        return formatMessage(message, placeholders);
    }

    /**
     * Convenience form for a single placeholder; it builds a one-entry map.
     */
    public String getMessage(String path, String key, String value) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put(key, value);
        return getMessage(path, placeholders);
    }

    /**
     * Example: "Page {page}" with page=2 becomes "Page 2"; a null value becomes an empty string. A
     * null message, null map or empty map returns the message unchanged. Keys are applied in
     * HashMap order, so a value that itself contains another {key} may or may not be replaced.
     */
    public String formatMessage(String message, Map<String, String> placeholders) {
        if (message == null || placeholders == null || placeholders.isEmpty()) {
            return message;
        }

        String result = message;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            result = result.replace("{" + entry.getKey() + "}", value);
        }

        return result;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public FileConfiguration getConfig() {
        return langConfig;
    }
}
