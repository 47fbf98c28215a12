// Stand-in for the Bukkit API and server, which no registry here serves.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final ConsoleCommandSender console = new ConsoleCommandSender();
    public final List<Player> players = new ArrayList<>();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final File folder;  // Plug-in data folders go here

    public Server(File folder, String... players) {
        this.folder = folder;
        for (String name : players) {
            this.players.add(new Player(name));
        }
        Bukkit.server = this;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    // Creates the main class that plugin.yml names, enables it and registers its commands
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, (String) yml.get("name")));
        plugins.add(plugin);
        plugin.onEnable();
        for (Object name : ((Map<?, ?>) yml.get("commands")).keySet()) {
            commands.put((String) name, plugin);
        }
    }

    // Runs one console command; false once it was stop, which disables the plug-ins
    public boolean dispatch(String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        String name = words[0].toLowerCase();
        // Here stop only calls onDisable on each plug-in and returns false, and main then exits; a
        // Bukkit server shuts itself down.
        if (name.equals("stop")) {
            plugins.forEach(JavaPlugin::onDisable);
            return false;
        }
        JavaPlugin plugin = commands.get(name);
        if (plugin == null) {
            // An unknown command prints just "Unknown command" here, unlike Bukkit, whose reply
            // also points to /help.
            console.sendMessage("Unknown command");
        } else {
            plugin.onCommand(console, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        return true;
    }

    // java -jar <this jar> [online players...] in the folder of plugins/
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), args);
        server.folder.mkdirs();
        for (File jar : server.folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(input::add);
            input.add("stop");
        }).start();
        // Commands run between ticks, 20 a second, on this thread
        for (long next = System.currentTimeMillis();; next += 50) {
            String line;
            while ((line = input.poll(Math.max(0, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
                if (!server.dispatch(line)) {
                    System.exit(0);
                }
            }
            server.scheduler.tick();
        }
    }
}
