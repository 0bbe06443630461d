// Stand-in for the Bukkit API's BukkitScheduler: delayed tasks that the server runs once enabling is over.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<Runnable> tasks = new ArrayList<>();
    private int scheduled;

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        tasks.add(task);
        return ++scheduled;
    }

    public void runTasks() {
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
    }
}
