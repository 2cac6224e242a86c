// Stand-in for Minecraft 1.20.1's RenderSystem so the mod can run here; not the game: it keeps the
// shader colour's alpha for the stand-in GuiGraphics.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static float shaderAlpha = 1F;
    private static boolean blend;

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() { }
    public static void setShaderColor(float r, float g, float b, float a) { shaderAlpha = a; }

    public static float getShaderAlpha() { return shaderAlpha; }
    public static boolean isBlendEnabled() { return blend; }
}
