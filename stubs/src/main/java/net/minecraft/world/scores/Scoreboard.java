// Stand-in for Minecraft 1.20.1's Scoreboard so the mod can run here; not the game.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps teams by name and each player's one team, but unlike the game's Scoreboard, creating or
 * removing a team here calls no change hook, so nothing is broadcast to clients.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public void m_83475_(PlayerTeam team) {
        for (String player : team.players) teamsByPlayer.remove(player);
        teams.remove(team.getName());
    }

    /** A player is in one team at most: joining one leaves the other. */
    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam current = m_83500_(player);
        if (current != null) m_6519_(player, current);
        teamsByPlayer.put(player, team);
        return team.players.add(player);
    }

    public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }

    public void m_6519_(String player, PlayerTeam team) {
        if (m_83500_(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(player);
        team.players.remove(player);
    }
}
