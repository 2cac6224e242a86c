// Stand-in for Minecraft 1.20.1's ServerScoreboard so the mod can run here; not the game.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard { }
