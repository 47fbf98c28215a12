// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
    public final List<String> received = new ArrayList<>();  // What was printed, for tests

    public void sendMessage(String message) {
        print(message);
    }

    protected void print(String line) {
        received.add(line);
        System.out.println(line);
    }
}
