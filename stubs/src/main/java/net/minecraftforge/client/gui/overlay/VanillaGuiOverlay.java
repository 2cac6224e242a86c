// Stand-in for Forge 47's VanillaGuiOverlay so the mod can run here; not Forge.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair"), HOTBAR("hotbar"), PLAYER_HEALTH("player_health"), ARMOR_LEVEL("armor_level"),
    FOOD_LEVEL("food_level"), AIR_LEVEL("air_level"), EXPERIENCE_BAR("experience_bar"), POTION_ICONS("potion_icons");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id) { type = new NamedGuiOverlay(new ResourceLocation("minecraft", id)); }

    public NamedGuiOverlay type() { return type; }
}
