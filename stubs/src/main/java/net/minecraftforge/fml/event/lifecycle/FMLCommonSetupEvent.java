// Stand-in for Forge 47's FMLCommonSetupEvent so the mod can run here; not Forge.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event { }
