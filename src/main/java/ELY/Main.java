package ELY;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plays text-file songs as sounds to every online player via the /musica command.
 */
public final class Main extends JavaPlugin {
 
    // Caché para las canciones
    private final Map<String, List<String>> songCache = new HashMap<>();
    private boolean isPlaying = false;  // Controls playback state
    private int taskID = -1;            // Store the task ID for control
    private Runnable task;              // Kept for play to resume after a pause
    private String taskSong;            // Its song; stop clears it

    @Override
    public void onEnable() {
        ConsoleCommandSender console = getServer().getConsoleSender();
        console.sendMessage("§a[ELY_Music_Plugin] Plugin Activo!");

        // Preload the songs into the cache when the plugin enables
        preloadSongs();
    }
    
    @Override
    public void onDisable() {
        ConsoleCommandSender console = getServer().getConsoleSender();
        console.sendMessage("§c[ELY_Music_Plugin] Plugin Desactivado!");
    }

    // Preload song files into the cache when the plugin starts
    private void preloadSongs() {
        File songsFolder = new File(getDataFolder(), "canciones");
        // Songs are read only when the plugin is enabled, so a newly created folder leaves the
        // cache empty until the next enable.
        if (!songsFolder.exists() || !songsFolder.isDirectory()) {
            songsFolder.mkdirs();  // Create the songs folder if it doesn't exist
            return;
        }

        // Load all .txt files in the "canciones" folder into the cache
        for (File file : songsFolder.listFiles()) {
            if (file.getName().endsWith(".txt")) {
                try {
                    List<String> lines = Files.readAllLines(file.toPath());
                    // The key is the file name with ".txt" removed, and lookups are
                    // case-sensitive. A later file with the same key replaces the earlier one.
                    songCache.put(file.getName().replace(".txt", ""), lines);
                } catch (Exception e) {
                    getLogger().warning("No se pudo cargar la canción: " + file.getName());
                }
            }
        }
    }

    // Handle commands
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("musica")) {
            if (args.length < 1) {
                sender.sendMessage("§cUso correcto: /musica <play|pause|stop> [nombre_de_la_cancion]");
                return true;
            }

            // The action is case-insensitive, but the song name is not.
            String action = args[0].toLowerCase();
            switch (action) {
                case "play":
                    if (args.length < 2) {
                        sender.sendMessage("§cDebes especificar el nombre de la canción. Canciones disponibles: " + String.join(", ", songCache.keySet()));
                        return true;
                    }
                    playSong(sender, args[1]);
                    break;

                case "pause":
                    pauseSong(sender);
                    break;

                case "stop":
                    stopSong(sender);
                    break;

                default:
                    sender.sendMessage("§cAcción no válida. Usa play, pause o stop.");
                    break;
            }
            return true;
        }
        return false;
    }

    // Plays a song line by line, waiting the delay given on each line
    private void playSong(CommandSender sender, String songName) {
        // Only one song plays at a time, because there is one task ID and one flag.
        if (isPlaying) {
            sender.sendMessage("§cYa se está reproduciendo una canción. Usa /musica stop para detenerla primero.");
            return;
        }

        List<String> song = songCache.get(songName);
        if (song == null) {
            sender.sendMessage("§cLa canción " + songName + " no existe.");
            return;
        }

        isPlaying = true;
        sender.sendMessage("§aReproduciendo: " + songName);

        // Track the current position in the song (line being processed)
        Runnable task = songName.equals(taskSong) ? this.task : new Runnable() {
            private int lineIndex = 0; // Line index in the sheet
            // Both counters belong to this task instance, which play resumes after a pause.
            private long nextDelayTicks = 0; // Remaining ticks to wait before the next line

            @Override
            public void run() {
                // Reaching the end cancels this same task through stopSong and clears the playing
                // state.
                if (lineIndex >= song.size()) {
                    stopSong(sender);
                    return;
                }

                // Wait out the delay set by the previous line
                if (nextDelayTicks > 0) {
                    nextDelayTicks--;
                    return; // Wait until the delay ends
                }

                // Process the current line of the song
                String line = song.get(lineIndex);
                if (line.trim().isEmpty()) {
                    lineIndex++;
                    return; // Skip empty lines
                }

                // A line must hold exactly one colon, as "sound,pitch;sound,pitch:seconds". Java
                // drops trailing empty fields, so "x,1:" splits to one part and is skipped.
                String[] parts = line.split(":");
                if (parts.length != 2) {
                    lineIndex++;
                    return; // Skip improperly formatted lines
                }

                // Play sounds simultaneously if specified
                String[] sounds = parts[0].split(";");
                for (String soundEntry : sounds) {
                    String[] soundParts = soundEntry.split(",");
                    // Entries without exactly one comma are ignored without a message.
                    if (soundParts.length == 2) {
                        String soundName = soundParts[0].toLowerCase();

                        // Replace the first and the last underscore with a dot
                        soundName = soundName.replaceFirst("_", ".");
                        soundName = soundName.replaceAll("_(?=[^_]+$)", ".");

                        float pitch;

                        Sound sound;
                        try {
                            pitch = Float.parseFloat(soundParts[1]);
                            // The enum lookup uses the raw name in upper case, so the file must
                            // spell the constant with underscores, e.g. block_note_block_harp.
                            sound = Sound.valueOf(soundParts[0].toUpperCase());
                        } catch (IllegalArgumentException e) {
                            sender.sendMessage("§cSonido inválido: " + soundParts[0]);
                            continue;
                        }

                        // Play the sound to all players online
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            player.playSound(player.getLocation(), sound, 1.0f, pitch);
                        }
                    }
                }

                // Handle the delay after playing sounds
                try {
                    nextDelayTicks = (long) (Float.parseFloat(parts[1]) * 20);
                } catch (NumberFormatException e) {
                    // A delay that is not a number waits nothing
                }
                lineIndex++;
            }
        };

        // Schedule the task to run every tick (1 tick = 50ms)
        taskID = Bukkit.getScheduler().runTaskTimer(this, this.task = task, 0, 1).getTaskId();
        taskSong = songName;
    }

    private void pauseSong(CommandSender sender) {
        if (!isPlaying) {
            sender.sendMessage("§cNo hay ninguna canción en reproducción.");
            return;
        }
        
        Bukkit.getScheduler().cancelTask(taskID);  // Pause the playback
        isPlaying = false;
        sender.sendMessage("§eReproducción pausada. Usa /musica play para continuar.");
    }

    private void stopSong(CommandSender sender) {
        taskSong = null;
        if (!isPlaying) {
            return;
        }
        
        Bukkit.getScheduler().cancelTask(taskID);  // Stop the playback
        isPlaying = false;
        // -1 marks that no task is scheduled.
        taskID = -1;
        sender.sendMessage("§cReproducción detenida.");
    }
}
