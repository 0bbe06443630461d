// Stand-in for the Bukkit API's FileConfiguration: a YAML file read and written through SnakeYAML,
// with the header written as # lines on top when copyHeader is set.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    private final Options options = new Options();

    public FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public Options options() {
        return options;
    }

    @SuppressWarnings("unchecked")
    public void load(File file) throws IOException {
        values.clear();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Object document = new Yaml().load(reader);
            if (document instanceof Map) values.putAll((Map<String, Object>) document);
        }
    }

    /**
     * Bukkit creates any missing parent folders before writing, but this stub writes only into a
     * folder that already exists.
     */
    public void save(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        if (options.copyHeader && options.header != null) {
            for (String line : options.header.split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        text.append(new Yaml(dumperOptions).dump(values));
        Files.writeString(file.toPath(), text);
    }

    public static class Options {

        private String header;
        /**
         * Starts false, so no header is written until copyHeader(true) is called, whereas Bukkit's
         * options start with it set to true.
         */
        private boolean copyHeader;

        public Options header(String header) {
            this.header = header;
            return this;
        }

        public Options copyHeader(boolean copyHeader) {
            this.copyHeader = copyHeader;
            return this;
        }
    }
}
