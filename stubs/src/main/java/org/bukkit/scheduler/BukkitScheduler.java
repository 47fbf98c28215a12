// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, Runnable> tasks = new LinkedHashMap<>();
    private long now;  // Ticks passed
    private int lastId;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        int id = ++lastId;
        long[] next = {now + delay};  // The tick it runs at next
        tasks.put(id, () -> {
            if (next[0] <= now) {
                next[0] += period;
                task.run();
            }
        });
        return () -> id;
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    // One tick: runs each task that is due
    public void tick() {
        new ArrayList<>(tasks.values()).forEach(Runnable::run);
        now++;
    }
}
