// Stand-in server console: starts the stand-in server with CrousChat, then reads lines from the
// input until "stop": "join NAME [op]" joins a player, "quit NAME" makes them leave, "NAME: TEXT"
// is that player typing TEXT, and any other line is a console command.
// Arguments: [SERVER_FOLDER (default target/server)] [--without-placeholderapi]
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.Player;

public final class Main {

    private static final Pattern JOIN = Pattern.compile("join (\\S+)( op)?");
    private static final Pattern QUIT = Pattern.compile("quit (\\S+)");
    private static final Pattern PLAYER_LINE = Pattern.compile("(\\S+): (.*)");

    public static void main(String[] args) throws Exception {
        // The lines keep their § codes whatever the terminal's locale.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        List<String> options = Arrays.asList(args);
        String folder = options.stream().filter(option -> !option.startsWith("--")).findFirst().orElse("target/server");
        CraftServer server = new CraftServer(new File(folder), !options.contains("--without-placeholderapi"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.equals("stop"); line = input.readLine()) {
            Matcher join = JOIN.matcher(line);
            Matcher quit = QUIT.matcher(line);
            Matcher playerLine = PLAYER_LINE.matcher(line);
            Player player = playerLine.matches() ? server.getPlayer(playerLine.group(1)) : null;
            if (join.matches()) {
                server.join(join.group(1), join.group(2) != null);
            } else if (quit.matches() && server.getPlayer(quit.group(1)) != null) {
                server.quit(server.getPlayer(quit.group(1)));
            } else if (player != null) {
                server.chat(player, playerLine.group(2));
            } else if (!line.isBlank()) {
                server.dispatchCommand(server.getConsoleSender(), line);
            }
        }
    }
}
