/*
 * Job 2: config.yml and the language files. Language zh_cn switches every message; a value that
 * fails ConfigManager's checks is reset, with a warning, and new levels take the reset value.
 */
package com.caldato.classlevelentity;

import static com.caldato.classlevelentity.Console.inOrder;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigTest {
    @Test
    void chineseLanguageSwitchesTheMessages() throws Exception {
        Path dir = Console.configured("Language: en_us", "Language: zh_cn");
        inOrder(Console.run(dir, "join Steve op\nSteve /ClassLevelEntity create Boss\nSteve /ClassLevelEntity list"),
                "数据库已初始化", "插件已启用", "[to Steve] §a等级 Boss §a已创建", "[Steve opened] 等级列表 - 第 1 页",
                "插件已禁用");
    }

    @Test
    void invalidValuesAreResetWithAWarning() throws Exception {
        Path dir = Console.configured("ExtraArmor: 80", "ExtraArmor: -3", "DefaultType: 1", "DefaultType: 7",
                "ExtraHealth: 20", "ExtraHealth: -1");
        inOrder(Console.run(dir, "join Steve op\nSteve /ClassLevelEntity create Boss\n"
                        + "Steve /ClassLevelEntity change Boss\nspawn COW\nrightclick Steve 1\n"
                        + "Steve /ClassLevelEntity list\nview Steve"),
                "[WARNING] Invalid config value DefaultType, reset to 1",
                "[WARNING] Invalid config value ExtraHealth, reset to 20",
                "[WARNING] Invalid config value ExtraArmor, reset to 80",
                "This level is for monsters only", "Health: §f+20", "Armor: §f80");
    }
}
