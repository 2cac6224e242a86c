/*
 * Reads one action per line from standard input, hands it to run, which turns it into calls on a
 * Host, and after each action prints and clears every message queued for the players and the
 * console. Blank lines and lines starting with # are skipped. Other lines are echoed with "> "
 * before they run. A RuntimeException from an action is printed as "error: …" and the loop goes on
 * to the next line.
 */
package com.drarofen.example;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The start: loads the mod on the stand-in host, then runs one action per line of standard input
 * and prints what every player and the console are told. `--client NAME` makes an integrated client.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        // A client name is taken only when "--client" comes first and a second argument follows;
        // any other argument list gives null.
        String clientName = args.length >= 2 && args[0].equals("--client") ? args[1] : null;
        Host host = new Host(clientName);
        // Flushing before the loop prints what building the Host produced, ahead of the first
        // echoed action.
        flush(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // Words are split on runs of whitespace. The raw line is passed as well so that
                // commands and chat keep their original spacing.
                run(host, line.split("\\s+"), line);
            } catch (RuntimeException e) {
                // Bad numbers and missing words end up here as NumberFormatException or
                // ArrayIndexOutOfBoundsException. Checked exceptions are not caught and leave
                // main.
                System.out.println("error: " + e.getMessage());
            }
            flush(host);
        }
    }

    /**
     * Dispatches on the first word and reads the rest by position. For example, "hurt bob 30" uses
     * damage type "generic" and a null fourth argument.
     */
    private static void run(Host host, String[] w, String line) throws Exception {
        switch (w[0]) {
            case "join" -> host.join(w[1]);
            case "op" -> host.server.m_6846_().operators.add(host.player(w[1]).m_20148_());
            case "leave" -> host.leave(w[1]);
            case "tick" -> host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "hurt" -> host.hurt(w[1], Float.parseFloat(w[2]), w.length > 3 ? w[3] : "generic", w.length > 4 ? w[4] : null);
            case "give" -> {
                Map<String, Integer> attachments = new LinkedHashMap<>();
                // Every word from the fifth on is read as key=value, in order. For example, "give
                // bob superbwarfare:m_4 1 Scope=1 Barrel=2" gives {Scope=1, Barrel=2}. A word
                // without "=" throws and is reported as an error.
                for (int i = 4; i < w.length; i++) attachments.put(w[i].split("=")[0], Integer.parseInt(w[i].split("=")[1]));
                // The count defaults to 1, but attachments are read only from the fifth word on,
                // so giving attachments needs an explicit count.
                host.give(w[1], w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1, attachments);
            }
            case "select" -> host.select(w[1], Integer.parseInt(w[2]));
            case "use" -> host.use(w[1]);
            case "interact" -> host.interact(w[1], w[2]);
            case "shoot" -> host.shoot(w[1]);
            case "move" -> {
                ServerPlayer p = host.player(w[1]);
                p.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                // Both angles are set only when two more words follow the coordinates. A lone
                // sixth word is ignored, and an eighth word names the level.
                if (w.length > 6) p.setRot(Float.parseFloat(w[5]), Float.parseFloat(w[6]));
                if (w.length > 7) p.setLevel(host.level(w[7]));
            }
            // Any word other than "on" sets the velocity to zero. "on" sets a fixed 0.1 along x.
            case "walk" -> host.player(w[1]).setDeltaMovement(w[2].equals("on") ? new Vec3(0.1, 0, 0) : new Vec3(0, 0, 0));
            case "sprint" -> host.sprint(w[1], w[2].equals("on"));
            case "crouch" -> host.player(w[1]).setShiftKeyDown(w[2].equals("on"));
            case "jump" -> host.jump(w[1]);
            case "status" -> host.status().forEach(System.out::println);
            case "render" -> host.render(new File(w[1])).forEach(System.out::println);
            default -> {
                // A line starting with "/" runs as a console command. "name /cmd …" runs from the
                // first slash as that player. "name say text" sends everything after the first "
                // say ".
                if (w[0].startsWith("/")) host.command(null, line);
                else if (w.length > 1 && w[1].startsWith("/")) host.command(w[0], line.substring(line.indexOf('/')));
                else if (w.length > 2 && w[1].equals("say")) host.say(w[0], line.substring(line.indexOf(" say ") + 5));
                else System.out.println("error: unknown action " + w[0]);
            }
        }
    }

    /** Prints and forgets what each player and the console have been told. */
    private static void flush(Host host) {
        // Each online player's messages are printed under the name m_6302_ returns, then the
        // console's under "console".
        for (ServerPlayer p : host.server.m_6846_().m_11314_()) print(p.m_6302_(), p.messages);
        print("console", host.server.consoleMessages);
    }

    private static void print(String who, List<Component> messages) {
        // Clearing after printing makes each message appear exactly once across flushes.
        for (Component c : messages) System.out.println("[" + who + "] " + c.getString());
        messages.clear();
    }
}
