// Stand-in for the SuperbWarfare mod's CrossHairOverlay so the mod can run here; not that mod: the
// hit, headshot and kill marks it would draw.
package com.atsuishio.superbwarfare.client.overlay;

public class CrossHairOverlay {
    public static int hitIndicator;
    public static int headIndicator;
    public static int killIndicator;
}
