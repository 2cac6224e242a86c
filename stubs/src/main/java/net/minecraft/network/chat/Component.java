// Stand-in for Minecraft 1.20.1's chat Component so the mod can run here; not the game.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, with translation keys resolved through the en_us lang files on the classpath. */
    String getString();

    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, true, args); }

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false, new Object[0]); }
}
