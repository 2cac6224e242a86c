// Stand-in for Forge 47's FMLEnvironment so the mod can run here; not Forge. The host sets dist.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
