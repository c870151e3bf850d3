/*
 * Prunes stale per-entity level records held in the shared static collections Events.levelList and
 * Events.entitySet. On a regular server, run first gathers the UUIDs of valid living entities
 * across all worlds. It then counts how many consecutive runs each levelList key was missing and
 * drops the key after the threshold, and finally drops invalid Entity objects from entitySet
 * together with their levelList records. On Folia it instead schedules a validity check on each
 * entity's own region thread. Both paths of run end by removing levelList entries whose level name
 * is no longer known to the data manager; forceSave repeats the object cleanup (not on Folia) and
 * the level check on demand.
 */
package com.caldato.classlevelentity.task;

import com.caldato.classlevelentity.ClassLevelEntity;
import com.caldato.classlevelentity.listenevent.Events;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

/**
 * 保存任务 - 定期清理无效的实体引用
 */
public class SaveTask implements Runnable {
    private final ClassLevelEntity plugin;

    // 记录每个 UUID 连续未找到的次数
    private final ConcurrentHashMap<String, Integer> entityNotFoundCounter = new ConcurrentHashMap<>();
    /**
     * Measured in runs, not ticks: a UUID is removed only once its miss count exceeds this, so on
     * the 1025th consecutive run it is absent, and being seen once in between resets the count to
     * zero.
     */
    private static final int CLEANUP_THRESHOLD = 1024;
    /**
     * Set only by cleanupInvalidEntityReferences, so on Folia, where that method is never called,
     * it keeps its initial value.
     */
    private int lastCleanupCount = 0;
    private long executionCount = 0;

    public SaveTask(ClassLevelEntity plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        try {
            executionCount++;

            // Folia：检查实体有效性必须在实体所在的 region 线程上执行。
            if (IScheduler.isFolia()) {
                // The Folia branch skips UUID collection and the miss counters entirely; entities
                // are checked one by one on their region threads instead.
                cleanupInvalidEntityObjectsFolia();
                validateLevelConfigurations();
                return;
            }

            // 步骤1: 收集当前世界中所有活跃实体的 UUID
            Set<String> currentEntityUUIDs = collectCurrentEntityUUIDs();

            // 步骤2: 清理 levelList 中失效的引用（字符串UUID方式）；收集失败时跳过（错误已在collectCurrentEntityUUIDs中记录）
            if (currentEntityUUIDs != null) {
                // When collection failed the counters are left untouched rather than treating
                // every entity as missing for this run.
                cleanupInvalidEntityReferences(currentEntityUUIDs);
            }

            // 步骤3: 清理 entitySet 中失效的Entity对象引用（双重保险）
            cleanupInvalidEntityObjects();

            // 步骤4: 验证等级配置完整性
            validateLevelConfigurations();

        } catch (Exception e) {
            // An exception in any step stops the later steps for this run and is reported with its
            // text as the error placeholder; the next run starts again from step one.
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", String.valueOf(e));
            plugin.sendError(plugin.getLanguageManager().getMessage("task.save-task-error", placeholders));
            e.printStackTrace();
        }
    }

    /**
     * 收集当前世界中所有活跃实体的UUID
     *
     * @return 当前有效的实体UUID集合，失败时返回null
     */
    private Set<String> collectCurrentEntityUUIDs() {
        Set<String> currentUUIDs = new HashSet<>();
        try {
            // 如果服务器没有在线玩家，直接返回空集合
            if (Bukkit.getOnlinePlayers().isEmpty()) {
                // With no players online every levelList key counts as missing for this run, so
                // all pending counters grow by one.
                return currentUUIDs;
            }
            // 遍历所有世界中的所有活体实体
            for (World world : Bukkit.getWorlds()) {
                for (Entity entity : world.getEntities()) {
                    // Only valid living entities are counted, so a levelList key belonging to any
                    // other kind of entity is always seen as missing.
                    if (entity instanceof LivingEntity && entity.isValid()) {
                        currentUUIDs.add(entity.getUniqueId().toString());
                    }
                }
            }
            return currentUUIDs;
        } catch (Exception e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", String.valueOf(e));
            plugin.sendError(plugin.getLanguageManager().getMessage("task.collect-uuid-error", placeholders));
            // Returning null rather than an empty set tells run to skip the reference cleanup.
            return null;
        }
    }

    /**
     * 清理levelList中失效的实体引用
     * 使用计数器机制，避免频繁清理
     *
     * @param currentEntityUUIDs 当前有效的实体UUID集合
     */
    private void cleanupInvalidEntityReferences(Set<String> currentEntityUUIDs) {
        Set<String> toRemove = new HashSet<>();
        // Counters of keys that other cleanups already removed from levelList are dropped too.
        entityNotFoundCounter.keySet().retainAll(Events.levelList.keySet());

        // 检查 levelList 中的每个UUID是否还在有效集合中
        for (String uuid : Events.levelList.keySet()) {
            if (!currentEntityUUIDs.contains(uuid)) {
                // 增加计数器
                int notFoundCount = entityNotFoundCounter.getOrDefault(uuid, 0) + 1;
                // Example: a UUID missed in three straight runs holds 3 here.
                entityNotFoundCounter.put(uuid, notFoundCount);

                // 只有连续多次未找到才删除，避免误删（保守策略）
                if (notFoundCount > CLEANUP_THRESHOLD) {
                    toRemove.add(uuid);
                    // Dropping the counter together with the key keeps the counter map limited to
                    // UUIDs still pending removal.
                    entityNotFoundCounter.remove(uuid);
                }
            } else {
                // 实体仍然存在，重置计数器
                entityNotFoundCounter.remove(uuid);
            }
        }

        // 记录清理数量用于统计
        lastCleanupCount = toRemove.size();

        // 批量删除
        for (String uuid : toRemove) {
            // Removal waits until iteration over the levelList keys has finished.
            Events.levelList.remove(uuid);
        }
    }

    /**
     * 清理entitySet中失效的Entity对象引用
     * 双重保险机制，确保不会遗漏
     */
    private void cleanupInvalidEntityObjects() {
        Set<Entity> toRemove = new HashSet<>();

        // 检查entitySet中的每个Entity对象
        for (Entity entity : Events.entitySet) {
            // 检查实体是否仍然有效
            if (!entity.isValid()) {
                // Collected here and removed after the loop so entitySet is not changed while it
                // is being iterated.
                toRemove.add(entity);
                // 同时清理对应的levelList记录
                Events.levelList.remove(entity.getUniqueId().toString());
            }
        }

        // 批量删除
        Events.entitySet.removeAll(toRemove);
    }

    /**
     * 清理entitySet中失效的Entity对象引用 — Folia 版本。
     * 有效性检查在实体的 region 线程上执行；任务被取消或实体已失效时移除该实体。
     */
    private void cleanupInvalidEntityObjectsFolia() {
        for (Entity entity : Events.entitySet) {
            // Removes the entity from both shared collections; used by every outcome that discards
            // it.
            final Runnable dropEntity = () -> {
                Events.entitySet.remove(entity);
                Events.levelList.remove(entity.getUniqueId().toString());
            };
            // The validity check runs one tick later on the entity's region thread; dropEntity is
            // also handed to the scheduler as the second callback.
            IScheduler.Task task = IScheduler.runAtEntityLater(plugin, entity, () -> {
                if (entity.isValid()) return;
                dropEntity.run();
            }, dropEntity, 1L);
            if (task.isCancelled()) {
                // A task that comes back already cancelled will not run its check, so the entity
                // is dropped right away.
                dropEntity.run();
            }
        }
    }

    /**
     * 验证等级配置的完整性
     * 检查配置文件中的等级名称是否有效
     */
    private void validateLevelConfigurations() {
        // 检查是否有无效的等级配置
        Set<String> validLevels = plugin.getDataManager().getAllLevelNames();

        // 清理可能存在的无效等级引用
        Set<String> toRemove = new HashSet<>();
        for (Map.Entry<String, String> entry : Events.levelList.entrySet()) {
            String levelName = entry.getValue();
            // Example: after a level is deleted from the configuration, every entity still mapped
            // to that name loses its entry.
            if (!validLevels.contains(levelName)) {
                // 如果等级不存在，可能是配置被删除
                toRemove.add(entry.getKey());
            }
        }

        for (String uuid : toRemove) {
            Events.levelList.remove(uuid);
        }
    }

    /**
     * 立即执行一次实体清理与等级配置校验
     */
    public void forceSave() {
        try {
            plugin.sendMessage(plugin.getLanguageManager().getMessage("task.force-save-start"));

            // On Folia entity validity must be checked on region threads, so only the level check
            // runs here.
            if (!IScheduler.isFolia()) {
                cleanupInvalidEntityObjects();
            }

            validateLevelConfigurations();

            plugin.sendMessage(plugin.getLanguageManager().getMessage("task.force-save-complete"));

        } catch (Exception e) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("error", e.getMessage());
            plugin.sendError(plugin.getLanguageManager().getMessage("task.force-save-failed", placeholders));
            e.printStackTrace();
        }
    }

    /**
     * 获取保存任务的统计信息
     *
     * @return 统计信息字符串
     */
    public String getSaveStatistics() {
        // Pending counts UUIDs missed at least once that have not yet passed the threshold.
        return String.format("Last cleanup: %d invalid references, pending: %d",
                lastCleanupCount, entityNotFoundCounter.size());
    }
}
