// Stand-in for Minecraft 1.20.1's client so the mod can run here; not the game client: one
// instance with a local player slot, a fixed GUI size and a font, and no renderer of its own.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft implements Executor {
    private static Minecraft instance;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public LocalPlayer f_91074_;
    public final Font f_91062_ = new Font();
    private final Window window = new Window(427, 240);

    public Minecraft() { instance = this; }

    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }

    /** Work handed to the client thread waits for its next turn, as in the game. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** The client thread's turn: runs the work handed to it so far. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
