// Stand-in for Mojang authlib's GameProfile so the mod can run here; not the game.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID getId, String getName) { }
