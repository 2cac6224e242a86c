// Stand-in for Minecraft 1.20.1's RenderSystem so the mod can run here; not the game: it keeps the
// shader colour's alpha for the stand-in GuiGraphics.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static float shaderAlpha = 1F;

    /** The stand-in always blends by alpha. */
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void setShaderColor(float r, float g, float b, float a) { shaderAlpha = a; }

    public static float getShaderAlpha() { return shaderAlpha; }
}
