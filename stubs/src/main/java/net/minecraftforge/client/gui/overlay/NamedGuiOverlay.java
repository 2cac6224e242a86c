// Stand-in for Forge 47's NamedGuiOverlay so the mod can run here; not Forge.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) { }
