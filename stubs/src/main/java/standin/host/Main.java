// The console start: boots the loader chosen by the agent with the mods found, in the working
// folder as the game folder, connects the players named on the command line, and runs each line
// typed on standard input as a command from the server console. "stop" or end of input saves and quits.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Host host = Host.boot(Path.of("").toAbsolutePath());
        for (String name : args) {
            host.connect(name);
            System.out.println(name + " joined the game");
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                host.console(line.strip()).forEach(System.out::println);
            }
        }
        host.stop();
        System.out.println("Stopped; the world is saved.");
    }
}
