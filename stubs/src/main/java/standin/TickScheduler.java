/* Stand-in server (see README): part of the plain console host that runs the plugin; not Minecraft. */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs tasks on the main thread when the console advances time with tick lines. */
final class TickScheduler implements BukkitScheduler {
    private final List<Job> jobs = new ArrayList<>();
    private long currentTick;

    private final class Job implements BukkitTask {
        final Plugin plugin;
        final Runnable task;
        final long period;
        long nextRun;
        boolean cancelled;

        Job(Plugin plugin, Runnable task, long delay, long period) {
            this.plugin = plugin;
            this.task = task;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    /** A period below 1 runs the task once. */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Job job = new Job(plugin, task, delay, period);
        jobs.add(job);
        return job;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        jobs.forEach(job -> job.cancelled |= job.plugin == plugin);
    }

    /**
     * Time moves only when the console calls this; Bukkit runs its scheduler on its own, about
     * twenty ticks a second.
     */
    void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Job job : new ArrayList<>(jobs)) {
                if (!job.cancelled && job.nextRun <= currentTick && job.plugin.isEnabled()) {
                    if (job.period > 0) {
                        job.nextRun += job.period;
                    } else {
                        job.cancelled = true;
                    }
                    try {
                        job.task.run();
                    } catch (RuntimeException e) {
                        System.out.println("Task of " + job.plugin.getName() + " failed: " + e);
                    }
                }
            }
            jobs.removeIf(job -> job.cancelled);
        }
    }
}
