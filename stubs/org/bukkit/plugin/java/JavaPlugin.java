// Stand-in for the Bukkit API's JavaPlugin: a plug-in with its data folder, its logger and its
// config.yml in that folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private static final Map<Class<?>, JavaPlugin> PLUGINS = new HashMap<>();

    private String name;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    protected JavaPlugin() {
        PLUGINS.put(getClass(), this);
    }

    /** Called by the server that loads the plug-in, before it is enabled. */
    public final void init(String name, File dataFolder) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    /**
     * Gives null when no instance of the class was constructed, where Bukkit throws.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        return clazz.cast(PLUGINS.get(clazz));
    }

    @Override
    public String getName() {
        return name;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Bukkit, sets no defaults from a config.yml bundled in the plug-in's jar.
     */
    public void reloadConfig() {
        config = new FileConfiguration();
        File file = new File(dataFolder, "config.yml");
        if (!file.isFile()) return;
        try {
            config.load(file);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not load " + file, e);
        }
    }

    public void saveConfig() {
        File file = new File(dataFolder, "config.yml");
        try {
            getConfig().save(file);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + file, e);
        }
    }
}
