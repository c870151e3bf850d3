/* Stand-in for YukiNoaAPI (see README): a small working replacement of the members this plugin calls. */
package pers.tany.yukinoaapi.interfacepart.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public interface IScheduler {
    interface Task {
        void cancel();

        boolean isCancelled();
    }

    static Task runGlobalTimer(Plugin plugin, Consumer<Task> task, long delay, long period) {
        Task[] handle = new Task[1];
        handle[0] = wrap(Bukkit.getScheduler().runTaskTimer(plugin, () -> task.accept(handle[0]), delay, period));
        return handle[0];
    }

    static Task runAtEntityLater(Plugin plugin, Entity entity, Runnable task, long delay) {
        return runAtEntityLater(plugin, entity, task, null, delay);
    }

    /** Runs the task after the delay while the entity is still there; else runs retired, if any. */
    static Task runAtEntityLater(Plugin plugin, Entity entity, Runnable task, Runnable retired, long delay) {
        return wrap(Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (entity.isValid()) {
                task.run();
            } else if (retired != null) {
                retired.run();
            }
        }, delay));
    }

    static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static Task wrap(BukkitTask bukkitTask) {
        return new Task() {
            @Override
            public void cancel() {
                bukkitTask.cancel();
            }

            @Override
            public boolean isCancelled() {
                return bukkitTask.isCancelled();
            }
        };
    }
}
