// Stand-in for Minecraft 1.20.1's GuiGraphics so the mod can run here; not the game: it draws onto
// a BufferedImage, so the GUI can be saved as a PNG.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private static final Map<ResourceLocation, BufferedImage> TEXTURES = new HashMap<>();

    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public BufferedImage image() { return image; }

    public PoseStack m_280168_() { return pose; }

    private void color(int argb) {
        float alpha = ((argb >>> 24) / 255F) * RenderSystem.getShaderAlpha();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0F, Math.min(1F, alpha))));
        g.setColor(new Color(argb & 0xFFFFFF));
    }

    private void rect(double x1, double y1, double x2, double y2) {
        int ax = (int) Math.round(pose.x(Math.min(x1, x2))), ay = (int) Math.round(pose.y(Math.min(y1, y2)));
        int bx = (int) Math.round(pose.x(Math.max(x1, x2))), by = (int) Math.round(pose.y(Math.max(y1, y2)));
        g.fillRect(ax, ay, bx - ax, by - ay);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        color(argb);
        rect(x1, y1, x2, y2);
    }

    /** Draws region (u, v, w, h) of a texture read from the classpath; a missing texture draws nothing. */
    public void m_280398_(ResourceLocation texture, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) {
        // The z argument is ignored, and an unreadable texture is skipped where the game would
        // draw its missing-texture pattern.
        BufferedImage tex = TEXTURES.computeIfAbsent(texture, GuiGraphics::load);
        if (tex == null) return;
        double sx = tex.getWidth() / (double) texW, sy = tex.getHeight() / (double) texH;
        int dx1 = (int) Math.round(pose.x(x)), dy1 = (int) Math.round(pose.y(y));
        int dx2 = (int) Math.round(pose.x(x + w)), dy2 = (int) Math.round(pose.y(y + h));
        color(0xFFFFFFFF);
        g.drawImage(tex, dx1, dy1, dx2, dy2, (int) (u * sx), (int) (v * sy), (int) ((u + w) * sx), (int) ((v + h) * sy), null);
    }

    private static BufferedImage load(ResourceLocation texture) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            return in == null ? null : ImageIO.read(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** An item draws as a plain grey square. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        m_280509_(x, y, x + 16, y + 16, 0xFF8B8B8B);
    }

    /** The stack's count, when above one. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn; the game also draws the durability bar and cooldown overlay
        // here.
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            m_280056_(font, count, x + 17 - font.m_92895_(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (shadow) {
            // The shadow is always this grey; the game's shadow is the text colour at quarter
            // brightness, which matches this only for white text.
            color((argb & 0xFF000000) | 0x3F3F3F);
            g.drawString(text, (float) pose.x(x + 1), (float) pose.y(y + 1 + 7));
        }
        color(argb);
        g.drawString(text, (float) pose.x(x), (float) pose.y(y + 7));
        return x + font.m_92895_(text);
    }
}
