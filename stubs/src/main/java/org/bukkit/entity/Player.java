// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final String name;

    public Player(String name) {
        this.name = name;
    }

    public Location getLocation() {
        return new Location();
    }

    // Prints each sound played to this player
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print(name + " " + sound + " " + pitch);
    }
}
