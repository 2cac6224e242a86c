// Stand-in for Minecraft 1.20.1's PlayerTeam so the mod can run here; not the game.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private ChatFormatting color = ChatFormatting.WHITE;
    private Visibility nameTagVisibility = Visibility.ALWAYS;

    public PlayerTeam(String name) { this.name = name; displayName = Component.m_237113_(name); }

    public String getName() { return name; }

    /**
     * Nothing is told to a scoreboard here; the game notifies it of each change.
     */
    public void m_83353_(Component displayName) { this.displayName = displayName; }
    public void m_83351_(ChatFormatting color) { this.color = color; }
    public void m_83346_(Visibility visibility) { this.nameTagVisibility = visibility; }

    @Override public String toString() { return name; }
}
