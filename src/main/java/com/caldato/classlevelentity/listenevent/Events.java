/*
 * Gives living entities a named level and applies that level's stats, combat modifiers and kill
 * rewards, and drives a chat-based wizard for editing a level's values. A level is attached to an
 * entity when it spawns (fixed per entity type or rolled from the level probabilities) or when a
 * player in change-level mode right-clicks it. The attachment is recorded in the shared static
 * entitySet and levelList before the stats are applied, because the custom name reads the level
 * back out of levelList. The damage handlers and the death handler look the level up in levelList
 * on each event and re-read its LevelData. The entry is dropped once a player kill is rewarded or
 * the level no longer resolves.
 */
package com.caldato.classlevelentity.listenevent;

import com.caldato.classlevelentity.ClassLevelEntity;
import com.caldato.classlevelentity.command.Commands;
import com.caldato.classlevelentity.config.DataManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

import pers.tany.yukinoaapi.interfacepart.entity.IEntity;
import pers.tany.yukinoaapi.interfacepart.entity.ILivingEntityAttributes;
import pers.tany.yukinoaapi.interfacepart.item.IItem;
import pers.tany.yukinoaapi.interfacepart.other.IDouble;
import pers.tany.yukinoaapi.interfacepart.other.IRandom;
import pers.tany.yukinoaapi.interfacepart.other.IString;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;
import pers.tany.yukinoaapi.interfacepart.serializer.ISerializer;

public class Events implements Listener {

    private final ClassLevelEntity plugin;

    /**
     * Entity references that currently carry a level, kept in step with levelList on every add and
     * remove in this class.
     */
    public static final Set<Entity> entitySet = ConcurrentHashMap.newKeySet();

    /**
     * Maps an entity's UUID string to the level name it carries; the damage, death and
     * name-formatting code all resolve the level through this map.
     */
    public static final ConcurrentHashMap<String, String> levelList = new ConcurrentHashMap<>();

    public Events(ClassLevelEntity plugin) {
        this.plugin = plugin;
    }

    /**
     * Handles two independent command modes kept in Commands, both keyed by player name, so a
     * single click can both print entity info and assign a level.
     */
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent evt) {
        // The event fires once for each hand; only the main hand's click is handled.
        if (evt.getHand() != EquipmentSlot.HAND) return;
        Player player = evt.getPlayer();

        if (Commands.checkList.contains(player.getName())) {
            if (evt.getRightClicked() instanceof LivingEntity) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("type", evt.getRightClicked().getType().toString());
                placeholders.put("uuid", evt.getRightClicked().getUniqueId().toString());

                player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.entity-info-type", placeholders)));
                player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.entity-info-uuid", placeholders)));
            }
        }

        // Assignment is refused for an entity that already has a level, so applyLevelToEntity
        // never multiplies its health and speed a second time.
        if (Commands.changeLevel.containsKey(player.getName())) {
            if (evt.getRightClicked() instanceof LivingEntity) {
                LivingEntity livingEntity = (LivingEntity) evt.getRightClicked();

                if (levelList.containsKey(livingEntity.getUniqueId().toString())) {
                    player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.entity-has-level")));
                    return;
                }

                String level = Commands.changeLevel.get(player.getName());
                DataManager.LevelData levelData = plugin.getDataManager().getLevelData(level);

                // An unknown level name ends the click silently, with no message to the player.
                if (levelData == null) {
                    return;
                }

                // Type 1 limits the level to Monster entities and type 2 to Animals; any other
                // type value accepts every living entity.
                if (levelData.type == 1) {
                    if (!(livingEntity instanceof Monster)) {
                        player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.entity-not-monster")));
                        return;
                    }
                } else if (levelData.type == 2) {
                    if (!(livingEntity instanceof Animals)) {
                        player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.entity-not-animal")));
                        return;
                    }
                }

                // The level is stored in levelList before applyLevelToEntity runs, because the
                // custom name built there reads the level from that map.
                entitySet.add(livingEntity);
                levelList.put(livingEntity.getUniqueId().toString(), level);
                applyLevelToEntity(livingEntity, levelData);

                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("level", level);
                player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.entity-level-set", placeholders)));
            }
        }
    }

    /**
     * Treats a kill bulletin as switched off when it is null, blank after trimming, the literal
     * marker shown below, or "none" in any letter case.
     */
    private static boolean isBulletinDisabled(String bulletin) {
        if (bulletin == null) {
            return true;
        }
        String text = bulletin.trim();
        return text.isEmpty() || text.equals("空") || text.equalsIgnoreCase("none");
    }

    /**
     * Scales max health by the percentage multiplier and then adds the flat extra, then scales
     * movement speed. If the multiplier were 1.5 and extraHealth 10, a base of 20 would become 40.
     * Both changes build on the entity's current values, so running this twice on one entity
     * stacks them.
     */
    private void applyLevelToEntity(LivingEntity livingEntity, DataManager.LevelData levelData) {
        if (levelData == null) {
            return;
        }

        double maxHealth = ILivingEntityAttributes.getMaxHealth(livingEntity);
        maxHealth = maxHealth * IDouble.percentageNumber(levelData.extraHealthPercentage);
        maxHealth = maxHealth + levelData.extraHealth;

        ILivingEntityAttributes.setMaxHealth(livingEntity, maxHealth, true);

        double speed = ILivingEntityAttributes.getMovementSpeed(livingEntity);
        speed = speed * IDouble.percentageNumber(levelData.extraSpeedPercentage);
        ILivingEntityAttributes.setMovementSpeed(livingEntity, speed);

        // The name placeholder "class" comes from levelList, so callers must store the entity's
        // level there first or the name is formatted with a null class.
        if (plugin.getConfigManager().isCustomName()) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("class", levelList.get(livingEntity.getUniqueId().toString()));
            placeholders.put("name", IEntity.getName(livingEntity));

            String customName = plugin.getLanguageManager().getMessage("message.custom-name-format", placeholders);
            livingEntity.setCustomName(IString.color(customName));
        }
    }

    /**
     * Raises outgoing damage from levelled non-player attackers, including the shooter of a
     * projectile. Player damagers are skipped, so a player never gets a level bonus.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent evt) {
        if (!(evt.getDamager() instanceof Player)) {
            LivingEntity attacker = null;

            if (evt.getDamager() instanceof Projectile) {
                Projectile projectile = (Projectile) evt.getDamager();
                if (projectile.getShooter() instanceof LivingEntity) {
                    attacker = (LivingEntity) projectile.getShooter();
                }
            } else if (evt.getDamager() instanceof LivingEntity) {
                attacker = (LivingEntity) evt.getDamager();
            }

            // Attackers with no level, and projectiles whose shooter is not a living entity, leave
            // the damage unchanged.
            if (attacker != null && levelList.containsKey(attacker.getUniqueId().toString())) {
                String level = levelList.get(attacker.getUniqueId().toString());
                DataManager.LevelData levelData = plugin.getDataManager().getLevelData(level);

                if (levelData != null) {
                    double damage = evt.getDamage();
                    // The multiplier comes first and the flat bonus after it: with a multiplier of
                    // 1.5 and extraDamage 2, a hit of 6 becomes 11.
                    damage = damage * IDouble.percentageNumber(levelData.extraDamagePercentage);
                    damage = damage + levelData.extraDamage;
                    evt.setDamage(damage);
                }
            }
        }
    }

    /**
     * Cuts damage taken by levelled non-player entities. Damage from another entity reaches this
     * handler too, so one hit between two levelled entities can get both the attacker bonus and
     * this reduction.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent evt) {
        if (evt.getEntity() instanceof LivingEntity && !(evt.getEntity() instanceof Player)) {
            LivingEntity livingEntity = (LivingEntity) evt.getEntity();

            if (levelList.containsKey(livingEntity.getUniqueId().toString())) {
                String level = levelList.get(livingEntity.getUniqueId().toString());
                DataManager.LevelData levelData = plugin.getDataManager().getLevelData(level);

                if (levelData != null) {
                    // Armor gives diminishing returns through armor / (armor + 100). With
                    // extraArmor 50 the factor is 1 - 50/150 ≈ 0.667, so 9 damage becomes 6; with
                    // extraArmor 0 the factor is 1 and damage is unchanged.
                    double damageReduction = 1.0 - ((double) levelData.extraArmor / (levelData.extraArmor + 100));
                    evt.setDamage(evt.getDamage() * damageReduction);
                }
            }
        }
    }

    /**
     * Compares the entity type name against the configured filter list, which acts as a whitelist
     * or a blacklist depending on the config flag.
     */
    private boolean canEntityGetLevel(LivingEntity livingEntity) {
        String entityType = livingEntity.getType().toString();
        List<String> filterList = plugin.getConfigManager().getEntityFilterList();

        // With no list, whitelist mode lets no entity type qualify and blacklist mode lets every
        // type qualify.
        if (filterList == null || filterList.isEmpty()) {
            return !plugin.getConfigManager().isEnableEntityWhiteListMode();
        }

        boolean isInList = filterList.contains(entityType);
        boolean isWhiteListMode = plugin.getConfigManager().isEnableEntityWhiteListMode();

        if (isWhiteListMode) {
            return isInList; // 白名单模式：只有列表中的实体可以获得等级
        } else {
            return !isInList; // 黑名单模式：列表中的实体不能获得等级
        }
    }

    /**
     * Applies the same whitelist or blacklist rule as canEntityGetLevel, this time to world names
     * and with a separate config flag.
     */
    private boolean canSpawnInWorld(World world) {
        String worldName = world.getName();
        List<String> filterList = plugin.getConfigManager().getWorldFilterList();

        // An empty or missing world list allows no world in whitelist mode and every world in
        // blacklist mode.
        if (filterList == null || filterList.isEmpty()) {
            return !plugin.getConfigManager().isEnableWorldWhiteListMode();
        }

        boolean isInList = filterList.contains(worldName);
        boolean isWhiteListMode = plugin.getConfigManager().isEnableWorldWhiteListMode();

        if (isWhiteListMode) {
            return isInList; // 白名单模式：只有列表中的世界允许生成
        } else {
            return !isInList; // 黑名单模式：列表中的世界不允许生成
        }
    }

    /**
     * Both filters must pass. A fixed level configured for the entity type takes precedence over
     * the random roll, and on that path no monster or animal check is made.
     */
    @EventHandler(ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent evt) {
        LivingEntity livingEntity = evt.getEntity();

        if (!canEntityGetLevel(livingEntity)) {
            return;
        }

        if (!canSpawnInWorld(livingEntity.getWorld())) {
            return;
        }

        String fixedLevel = plugin.getConfigManager().getFixedLevel(livingEntity.getType().toString());
        if (fixedLevel != null) {
            entitySet.add(livingEntity);
            levelList.put(livingEntity.getUniqueId().toString(), fixedLevel);

            // Stats are applied 20 ticks later, while the map entry is written at once. Over that
            // delay the entity already counts as levelled for damage and death. The isValid check
            // skips entities that died or were removed first, and the LevelData is fetched again
            // when the task runs.
            IScheduler.runAtEntityLater(plugin, livingEntity, () -> {
                if (livingEntity.isValid()) {
                    DataManager.LevelData levelData = plugin.getDataManager().getLevelData(fixedLevel);
                    applyLevelToEntity(livingEntity, levelData);
                }
            }, 20L);
        } else {
            assignRandomLevel(livingEntity);
        }
    }

    /**
     * Walks the levels in the order the data manager sorts them and gives the first one whose roll
     * succeeds and whose type fits the entity. When every entry fails, the entity stays
     * unlevelled.
     */
    private void assignRandomLevel(LivingEntity livingEntity) {
        List<Map.Entry<String, Double>> sortedLevels = plugin.getDataManager().getSortedLevelProbabilities();

        if (sortedLevels.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Double> entry : sortedLevels) {
            // The probability is scaled by 10000 and truncated, so a value of 5.0 gives a
            // threshold of 50000. If the draw is uniform over 0–999999, that is about a 5% chance.
            // A value small enough to truncate to 0 can never be chosen.
            int probabilityThreshold = (int) (entry.getValue() * 10000);

            // Each entry gets its own independent roll, so entries earlier in the sorted list are
            // tried first and can take the entity before later ones get a chance.
            if (IRandom.randomNumber(0, 999999) < probabilityThreshold) {
                String level = entry.getKey();
                DataManager.LevelData levelData = plugin.getDataManager().getLevelData(level);

                if (levelData == null) {
                    continue;
                }

                // If a level wins its roll but its type does not fit the entity, the loop moves on
                // to the next entry and does not roll that level again.
                if (levelData.type == 1 && !(livingEntity instanceof Monster)) {
                    continue;
                }
                if (levelData.type == 2 && !(livingEntity instanceof Animals)) {
                    continue;
                }

                entitySet.add(livingEntity);
                levelList.put(livingEntity.getUniqueId().toString(), level);

                // Apply happens after a 20-tick delay, just as on the fixed-level path; the return
                // below stops the loop after the first level is assigned.
                IScheduler.runAtEntityLater(plugin, livingEntity, () -> {
                    if (livingEntity.isValid()) {
                        applyLevelToEntity(livingEntity, plugin.getDataManager().getLevelData(level));
                    }
                }, 20L);
                return;
            }
        }
    }

    /**
     * Runs at LOWEST priority so that it handles the death before other handlers; drops it adds to
     * the event can still be changed by later ones. Only deaths of non-player levelled entities
     * killed by a player are handled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityDeath(EntityDeathEvent evt) {
        if (evt.getEntity() instanceof Player) {
            return;
        }

        if (!(evt.getEntity().getKiller() instanceof Player)) {
            return;
        }

        LivingEntity deadEntity = evt.getEntity();
        Player killer = evt.getEntity().getKiller();

        if (!levelList.containsKey(deadEntity.getUniqueId().toString())) {
            return;
        }

        String level = levelList.get(deadEntity.getUniqueId().toString());
        DataManager.LevelData levelData = plugin.getDataManager().getLevelData(level);

        // If the stored level name no longer resolves to LevelData, the tracking entries are
        // cleared without any message or reward.
        if (levelData == null) {
            levelList.remove(deadEntity.getUniqueId().toString());
            entitySet.remove(deadEntity);
            return;
        }

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("class", level);
        String killMsg = plugin.getLanguageManager().getMessage("message.kill-message", placeholders);
        killer.sendMessage(IString.color(killMsg));

        // The bulletin text is the level's own template, filled with the killer's name and the
        // level name, and sent to every online player.
        if (!isBulletinDisabled(levelData.bulletin)) {
            Map<String, String> bulletinPlaceholders = new HashMap<>();
            bulletinPlaceholders.put("player", killer.getName());
            bulletinPlaceholders.put("class", level);
            String formattedBulletin = plugin.getLanguageManager().formatMessage(levelData.bulletin, bulletinPlaceholders);
            Bukkit.broadcastMessage(IString.color(formattedBulletin));
        }

        // Rewards and drops both take the same LevelData; the tracking entries are removed only
        // after both have run.
        giveRewards(killer, levelData);
        handleExtraDrops(evt, levelData);

        levelList.remove(deadEntity.getUniqueId().toString());
        entitySet.remove(deadEntity);
    }

    /**
     * Rolls money, experience points and experience levels, each from its own min–max range. Each
     * reward is paid and announced only when its roll is above zero.
     */
    private void giveRewards(Player player, DataManager.LevelData levelData) {
        if (levelData == null) {
            return;
        }

        int money = IRandom.randomNumber(levelData.minMoney, levelData.maxMoney);
        int exp = IRandom.randomNumber(levelData.minExp, levelData.maxExp);
        int levels = IRandom.randomNumber(levelData.minLevel, levelData.maxLevel);

        Economy economy = ClassLevelEntity.getEconomy();

        // Money needs an economy provider; when getEconomy returns null, the money roll is thrown
        // away without a message.
        if (money > 0 && economy != null) {
            economy.depositPlayer(player, money);
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("money", String.valueOf(money));
            String moneyMsg = plugin.getLanguageManager().getMessage("message.kill-money", placeholders);
            player.sendMessage(IString.color(moneyMsg));
        }

        if (exp > 0) {
            player.giveExp(exp);
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("exp", String.valueOf(exp));
            String expMsg = plugin.getLanguageManager().getMessage("message.kill-exp", placeholders);
            player.sendMessage(IString.color(expMsg));
        }

        if (levels > 0) {
            player.giveExpLevels(levels);
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("level", String.valueOf(levels));
            String levelMsg = plugin.getLanguageManager().getMessage("message.kill-level", placeholders);
            player.sendMessage(IString.color(levelMsg));
        }
    }

    /**
     * Each drop entry has the form probability:item:min:max. Entries with fewer than four parts
     * are skipped, and parts after the fourth are ignored. Because the entry is split on every
     * colon, the serialized item text must contain no colon.
     */
    private void handleExtraDrops(EntityDeathEvent evt, DataManager.LevelData levelData) {
        if (levelData == null || levelData.itemStack.isEmpty()) {
            return;
        }

        for (String itemConfig : levelData.itemStack) {
            String[] parts = itemConfig.split(":");
            if (parts.length < 4) {
                continue;
            }

            try {
                // A trailing percent sign is removed, so "25%" and "25" both parse to 25.0 before
                // being passed to percentageChance.
                double probability = Double.parseDouble(parts[0].replace("%", ""));
                ItemStack itemStack = ISerializer.deserializeItemStack(parts[1]);

                if (IItem.isEmpty(itemStack)) {
                    continue;
                }

                int minAmount = Integer.parseInt(parts[2]);
                int maxAmount = Integer.parseInt(parts[3]);

                if (IRandom.percentageChance(probability)) {
                    int dropAmount = IRandom.randomNumber(minAmount, maxAmount);
                    if (dropAmount > 0) {
                        // Compatible mode spawns item entities at the death location, while the
                        // default adds stacks to the event's drop list, which later death handlers
                        // can still change.
                        if (plugin.getConfigManager().isCompatibleMode()) {
                            dropItemsToWorld(evt.getEntity().getLocation(), itemStack, dropAmount);
                        } else {
                            addItemsToDrops(evt, itemStack, dropAmount);
                        }
                    }
                }
            } catch (Exception e) {
                // A bad entry, such as a non-numeric amount, logs a warning naming the entry and
                // the exception message; the remaining entries are still processed.
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("config", itemConfig);
                placeholders.put("error", e.getMessage());
                plugin.sendWarning(plugin.getLanguageManager().getMessage("event.drop-parse-error", placeholders));
            }
        }
    }

    /**
     * Splits the amount into stacks of the item's max stack size and drops each stack as a clone,
     * leaving the template item unchanged.
     */
    private void dropItemsToWorld(Location location, ItemStack itemStack, int amount) {
        int maxStackSize = itemStack.getMaxStackSize();
        // With a max stack size of 64 and an amount of 100, this gives one full stack and a
        // remainder of 36, so two items are dropped.
        int fullStacks = amount / maxStackSize;
        int remainder = amount % maxStackSize;

        for (int i = 0; i < fullStacks; i++) {
            ItemStack dropItem = itemStack.clone();
            dropItem.setAmount(maxStackSize);
            location.getWorld().dropItem(location, dropItem);
        }

        if (remainder > 0) {
            ItemStack dropItem = itemStack.clone();
            dropItem.setAmount(remainder);
            location.getWorld().dropItem(location, dropItem);
        }
    }

    /**
     * Uses the same full-stack and remainder split as dropItemsToWorld, but adds the clones to the
     * event's drops instead of spawning them.
     */
    private void addItemsToDrops(EntityDeathEvent evt, ItemStack itemStack, int amount) {
        int maxStackSize = itemStack.getMaxStackSize();
        int fullStacks = amount / maxStackSize;
        int remainder = amount % maxStackSize;

        for (int i = 0; i < fullStacks; i++) {
            ItemStack dropItem = itemStack.clone();
            dropItem.setAmount(maxStackSize);
            evt.getDrops().add(dropItem);
        }

        if (remainder > 0) {
            ItemStack dropItem = itemStack.clone();
            dropItem.setAmount(remainder);
            evt.getDrops().add(dropItem);
        }
    }

    /**
     * While a player is in edit mode, each chat line is taken as wizard input and the message is
     * cancelled so other players do not see it.
     */
    @EventHandler
    public void onAsyncPlayerChat(AsyncPlayerChatEvent evt) {
        Player player = evt.getPlayer();

        if (Commands.mode.containsKey(player.getName())) {
            evt.setCancelled(true);

            // The current stage is read from Commands.modeStage, which must hold an entry whenever
            // Commands.mode has one for the same player name.
            int stage = Commands.modeStage.get(player.getName());
            String level = Commands.mode.get(player.getName());
            String message = evt.getMessage();

            handleModeInput(player, level, message, stage);
        }
    }

    /**
     * Moves through six steps: extra health, health percentage, extra damage, damage percentage,
     * extra armor, and speed percentage as the default case. Valid input is saved to the level and
     * the next prompt is sent. Invalid input sends an error and leaves the stage unchanged, so the
     * player can answer again.
     */
    private void handleModeInput(Player player, String level, String input, int stage) {
        try {
            switch (stage) {
                case 1:
                    int extraHealth = Integer.parseInt(input);
                    if (extraHealth < 0) {
                        throw new NumberFormatException();
                    }
                    plugin.getDataManager().updateLevel(level, "extra_health", extraHealth);
                    player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.mode-stage-2")));
                    break;
                case 2:
                    // Percentage steps need a trailing "%". Missing it returns early with a format
                    // error, and the stage does not advance.
                    if (!input.endsWith("%")) {
                        player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.percentage-format-error")));
                        return;
                    }
                    int healthPercentage = Integer.parseInt(input.replace("%", ""));
                    if (healthPercentage <= 0) {
                        throw new NumberFormatException();
                    }
                    // The raw input, "%" included, is stored rather than the parsed integer.
                    // Parsing is used only for validation: "20%" passes, while "0%" and "abc%" are
                    // rejected.
                    plugin.getDataManager().updateLevel(level, "extra_health_percentage", input);
                    player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.mode-stage-3")));
                    break;
                case 3:
                    int extraDamage = Integer.parseInt(input);
                    if (extraDamage < 0) {
                        throw new NumberFormatException();
                    }
                    plugin.getDataManager().updateLevel(level, "extra_damage", extraDamage);
                    player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.mode-stage-4")));
                    break;
                case 4:
                    if (!input.endsWith("%")) {
                        player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.percentage-format-error")));
                        return;
                    }
                    int damagePercentage = Integer.parseInt(input.replace("%", ""));
                    if (damagePercentage <= 0) {
                        throw new NumberFormatException();
                    }
                    plugin.getDataManager().updateLevel(level, "extra_damage_percentage", input);
                    player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.mode-stage-5")));
                    break;
                case 5:
                    int extraArmor = Integer.parseInt(input);
                    if (extraArmor < 0) {
                        throw new NumberFormatException();
                    }
                    plugin.getDataManager().updateLevel(level, "extra_armor", extraArmor);
                    player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.mode-stage-6")));
                    break;
                // Any stage outside 1–5 is treated as the last step. On valid input it finishes
                // the wizard and clears both mode entries, so no stage increment follows.
                default:
                    if (!input.endsWith("%")) {
                        player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.percentage-format-error")));
                        return;
                    }
                    int speedPercentage = Integer.parseInt(input.replace("%", ""));
                    if (speedPercentage <= 0) {
                        throw new NumberFormatException();
                    }
                    plugin.getDataManager().updateLevel(level, "extra_speed_percentage", input);
                    player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.mode-complete")));
                    Commands.mode.remove(player.getName());
                    Commands.modeStage.remove(player.getName());
                    return;
            }
            // The stage only advances after a case broke out normally; the early returns and
            // caught exceptions leave it unchanged.
            Commands.modeStage.put(player.getName(), stage + 1);
        } catch (NumberFormatException e) {
            // Values that do not parse and those outside the allowed range both land here, since
            // the range checks throw NumberFormatException themselves.
            player.sendMessage(IString.color(plugin.getLanguageManager().getMessage("command.invalid-number")));
        }
    }
}
