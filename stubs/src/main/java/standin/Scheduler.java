// Stand-in for the Paper server: the scheduler; main-thread tasks run by tick, async ones on other threads.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class Scheduler implements BukkitScheduler {
    private final StandinServer server;
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private int nextId = 1;
    private long tick;

    final class Task implements BukkitTask {
        final int id;
        final Plugin plugin;
        final Consumer<? super BukkitTask> body;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(Plugin plugin, Consumer<? super BukkitTask> body, long delay, long period) {
            this.id = nextId++;
            this.plugin = plugin;
            this.body = body;
            this.period = period;
            this.next = tick + Math.max(1, delay);
        }

        @Override public void cancel() { cancelled = true; }
    }

    Scheduler(StandinServer server) { this.server = server; }

    private synchronized Task schedule(Plugin plugin, Consumer<? super BukkitTask> body, long delay, long period) {
        Task task = new Task(plugin, body, delay, period);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, t -> task.run(), 0, 0); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of zero or less repeats every tick here; Bukkit also turns zero into one tick
        // but runs a negative period only once.
        return schedule(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = new Task(plugin, x -> task.run(), 0, 0);
        async.execute(() -> run(t));
        return t;
    }

    private void run(Task t) {
        try {
            t.body.accept(t);
        } catch (Throwable e) {
            // Only the exception's toString is printed, without the stack trace a Bukkit server
            // logs for a failing task.
            server.print("[WARNING] Task #" + t.id + " for " + t.plugin.getName() + " generated an exception");
            server.print(e.toString());
        }
    }

    /** One tick: the due tasks in order of due tick, then of scheduling. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Task t : tasks) if (t.next <= tick) due.add(t);
        }
        due.sort(Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (!t.cancelled) run(t);
            synchronized (this) {
                if (t.period > 0 && !t.cancelled) t.next += t.period;
                else tasks.remove(t);
            }
        }
    }

    /** Cancels every task and waits for the async ones to finish. */
    void shutdown() throws InterruptedException {
        synchronized (this) {
            tasks.clear();
        }
        async.shutdown();
        async.awaitTermination(30, TimeUnit.SECONDS);
    }
}
