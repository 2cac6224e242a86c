// Stand-in for Minecraft 1.20.1's FoodData so the mod can run here; not the game.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F;

    public int m_38702_() { return foodLevel; }
    public float m_38722_() { return saturation; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
}
