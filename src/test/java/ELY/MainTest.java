/*
 * Tests the plug-in's main class end to end on the stub server. Each test writes a song into a
 * temporary data folder and builds a server with the named players. It then loads the plug-in
 * through plugin.yml, dispatches console commands and advances the scheduler one tick at a time.
 * Assertions compare the last console message and the sound lines each player's sender records.
 */
package ELY;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Loads ELY.Main through plugin.yml in the stand-in server
class MainTest {
    /**
     * The line Alex's sender records for the harp note at pitch 1.0, since the stub Player prints
     * name, sound and pitch.
     */
    static final String HARP = "Alex BLOCK_NOTE_BLOCK_HARP 1.0";
    @TempDir
    File dir;
    Server server;
    List<String> alex;

    // Starts with Alex and Steve online and the song s
    void start(String song) throws Exception {
        File songs = new File(dir, "ELY_Music_Plugin/canciones");
        songs.mkdirs();
        Files.writeString(new File(songs, "s.txt").toPath(), song);
        // The expected song list in enableLoadsSongsAndDisable names only s, so this .md copy must
        // not count as a song.
        Files.writeString(new File(songs, "t.md").toPath(), song);
        server = new Server(dir, "Alex", "Steve");
        server.load(getClass().getClassLoader());
        // Alex is the first name passed, so index 0; the same list object keeps growing, so later
        // assertions see sounds added after this.
        alex = server.players.get(0).received;
    }

    // Runs a command and the ticks after it; answers the last console message
    String run(String command, int ticks) {
        if (command != null) {
            server.dispatch(command);
        }
        for (int i = 0; i < ticks; i++) {
            server.scheduler.tick();
        }
        List<String> messages = server.console.received;
        // Throws if the console is empty; it never is here, because loading prints the activation
        // message first.
        return messages.get(messages.size() - 1);
    }

    @Test
    void enableLoadsSongsAndDisable() throws Exception {
        // A player-less server that only shows enabling creates the song folder; start then builds
        // a second server in the same folder, and its console is the one checked below.
        new Server(dir).load(getClass().getClassLoader());
        assertTrue(new File(dir, "ELY_Music_Plugin/canciones").isDirectory());
        start("");
        run("musica play", 0);
        run("stop", 0);
        // None of the first server's messages appear, since each server has its own console.
        assertEquals(List.of("§a[ELY_Music_Plugin] Plugin Activo!",
                "§cDebes especificar el nombre de la canción. Canciones disponibles: s",
                "§c[ELY_Music_Plugin] Plugin Desactivado!"), server.console.received);
    }

    @Test
    void playPlaysEachStepAfterItsDelay() throws Exception {
        // The expected sounds show each step's notes play in the same tick: harp and bass first,
        // then flute and bit from the third line, while the second line plays nothing.
        start("block_note_block_harp,1.0;block_note_block_bass,0.5:0.25\na:b:c\n"
                + "block_note_block_flute,2.0;nada,1.0;block_note_block_hat,x;block_note_block_bit,1.5:y");
        assertEquals("§cLa canción x no existe.", run("musica play x", 0));
        // The leading slash and upper-case action are accepted; one tick plays the first step.
        run("/musica PLAY s", 1);
        assertEquals("§cYa se está reproduciendo una canción. Usa /musica stop para detenerla primero.",
                run("musica play s", 0));
        List<String> first = List.of(HARP, "Alex BLOCK_NOTE_BLOCK_BASS 0.5");
        assertEquals(first, alex);
        assertEquals("Steve BLOCK_NOTE_BLOCK_BASS 0.5", server.players.get(1).received.get(1));
        run(null, 6);  // 5 ticks of delay, then the bad line is skipped
        assertEquals(first, alex);
        assertEquals("§cSonido inválido: block_note_block_hat", run(null, 1));
        assertEquals(List.of(HARP, "Alex BLOCK_NOTE_BLOCK_BASS 0.5", "Alex BLOCK_NOTE_BLOCK_FLUTE 2.0",
                "Alex BLOCK_NOTE_BLOCK_BIT 1.5"), alex);
        // One tick after the last step the song ends by itself with this message, and a new play
        // starts over from harp.
        assertEquals("§cReproducción detenida.", run(null, 1));
        run("musica play s", 1);
        assertEquals(HARP, alex.get(4));
    }

    // With nothing playing the action answers idle; no more sounds until play plays next
    void ends(String action, String idle, String done, String next) throws Exception {
        // Zero delays put the second step one tick after the first, so an action that ends the
        // sounds must land on the tick in between.
        start("block_note_block_harp,1.0:0\nblock_note_block_bit,1.5:0");
        assertEquals(idle, run("musica " + action, 0));
        run("musica play s", 1);
        // The five extra ticks show nothing plays after the action; pause then resumes at bit,
        // while stop restarts at harp.
        assertEquals(done, run("musica " + action, 5));
        assertEquals(List.of(HARP), alex);
        run("musica play s", 1);
        assertEquals(next, alex.get(1));
    }

    @Test
    void pauseEndsTheSounds() throws Exception {
        ends("pause", "§cNo hay ninguna canción en reproducción.",
                "§eReproducción pausada. Usa /musica play para continuar.", "Alex BLOCK_NOTE_BLOCK_BIT 1.5");
    }

    @Test
    void stopEndsTheSounds() throws Exception {
        // With nothing playing, stop prints nothing, so the last console message is still the
        // activation one.
        ends("stop", "§a[ELY_Music_Plugin] Plugin Activo!", "§cReproducción detenida.", HARP);
    }

    @Test
    void usageAndUnknownAction() throws Exception {
        start("");
        assertEquals("§cUso correcto: /musica <play|pause|stop> [nombre_de_la_cancion]", run("musica", 0));
        assertEquals("§cAcción no válida. Usa play, pause o stop.", run("musica bailar", 0));
    }
}
