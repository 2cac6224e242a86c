/*
 * Runs the mod from outside and reports what it did. The constructor registers the item ids,
 * builds the mod, posts the setup and command-registration events, then connects the voice plugin
 * to an in-memory voice server, in that order. Each action method finds a player by name and posts
 * the Forge event the mod listens to. It applies the default outcome only when no handler cancels
 * that event. tick runs the server, then each player, then (when a local player exists) copies
 * server state onto it before the client tick. status and render read the resulting state back as
 * text lines.
 */
package com.drarofen.example;

import com.drarofen.ArmaTactical;
import com.drarofen.ArmaTacticalVoicePlugin;
import com.drarofen.MatchManager;
import com.mojang.authlib.GameProfile;

import de.maxhenkel.voicechat.api.InMemoryVoicechatServer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.events.NameTagIconRenderEvent;
import de.maxhenkel.voicechat.api.events.ServerEvent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Does the host's part on the stand-ins: what Forge, the game and Simple Voice Chat would do to
 * load the mod and drive it. One per JVM, since the mod keeps its state in statics as in the game.
 */
public class Host {
    /** Every item id the mod names, as the game and the SuperbWarfare mod would register them. */
    private static final String[] ITEMS = {
        "superbwarfare:ak_47", "superbwarfare:m_4", "superbwarfare:rifle_ammo", "superbwarfare:ru_helmet_6b47",
        "superbwarfare:ru_chest_6b43", "superbwarfare:us_helmet_pasgt", "superbwarfare:us_chest_iotv",
        "superbwarfare:armor_plate", "superbwarfare:rgo_grenade", "superbwarfare:hand_grenade",
        "superbwarfare:m18_smoke_grenade", "superbwarfare:rpg", "superbwarfare:rpg_rocket_standard",
        "superbwarfare:drone", "superbwarfare:monitor", "superbwarfare:mortar_deployer", "superbwarfare:mortar_shell",
        "minecraft:iron_shovel", "minecraft:iron_axe"};
    /**
     * These are registered with the true flag, unlike ITEMS. use() only finishes items whose
     * isEdible is true.
     */
    private static final String[] FOODS = {"minecraft:cooked_beef", "minecraft:enchanted_golden_apple"};
    /**
     * render offers this after every vanilla overlay, so a superbwarfare-namespaced overlay also
     * reaches the Pre and Post handlers.
     */
    private static final NamedGuiOverlay SBW_OVERLAY = new NamedGuiOverlay(new ResourceLocation("superbwarfare", "cross_hair"));

    public final MinecraftServer server;
    /**
     * The voice plugin registers against this server. join and leave connect and disconnect each
     * player's UUID on it.
     */
    public final InMemoryVoicechatServer voice = new InMemoryVoicechatServer();
    /**
     * This is null for a dedicated server. localPlayer, tick's client half and render all depend
     * on it.
     */
    public final Minecraft client;
    /**
     * Only the player with this name also gets a LocalPlayer. It is null on a dedicated server.
     */
    private final String clientName;
    /** Players holding the sprint key: they start sprinting again each tick, as the game's client does. */
    private final Set<String> sprintKeyHeld = new HashSet<>();
    /** Players who left, kept as the game keeps their saved data for when they come back. */
    final Map<String, ServerPlayer> offline = new HashMap<>();

    /** A dedicated server, or with clientName an integrated client whose local player joins at once. */
    public Host(String clientName) {
        this.clientName = clientName;
        // The side is chosen before anything else, so code that reads FMLEnvironment.dist while
        // the mod is built sees it.
        FMLEnvironment.dist = clientName == null ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        client = clientName == null ? null : new Minecraft();
        // Items are registered before the mod exists, so any lookup by id during construction or
        // setup resolves.
        for (String id : ITEMS) ForgeRegistries.ITEMS.register(new ResourceLocation(id), new Item(false));
        for (String id : FOODS) ForgeRegistries.ITEMS.register(new ResourceLocation(id), new Item(true));

        new ArmaTactical();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        // The server is made current before commands are registered, and commands are registered
        // against this server's own dispatcher.
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));

        // The plugin is initialised and its events registered before ServerEvent is posted, so its
        // server-start listener receives it.
        ArmaTacticalVoicePlugin plugin = new ArmaTacticalVoicePlugin();
        plugin.initialize(voice);
        plugin.registerEvents(voice);
        voice.post(new ServerEvent(voice));

        // The local player joins last, after every listener is in place, so its login event is
        // handled.
        if (clientName != null) join(clientName);
    }

    public ServerPlayer player(String name) {
        // A missing name is an error here rather than a null, so every action method fails fast on
        // a typo.
        ServerPlayer p = server.m_6846_().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player " + name);
        return p;
    }

    public ServerLevel level(String dimension) {
        ServerLevel level = server.m_129880_(new ResourceKey<>(new ResourceLocation(dimension)));
        if (level == null) throw new IllegalArgumentException("No dimension " + dimension);
        return level;
    }

    /**
     * This returns null on a dedicated server, and also while the local player has left.
     */
    public LocalPlayer localPlayer() { return client == null ? null : client.f_91074_; }

    public ServerPlayer join(String name) {
        // The id depends only on the name, so a player who rejoins gets the same UUID for voice
        // and for matching the local player.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // A known player is reused as left. Only a new one is placed at the block centre 0.5, 64,
        // 0.5.
        ServerPlayer p = offline.remove(name);
        if (p == null) {
            p = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
            p.setPos(0.5, 64, 0.5);
        }
        // The player is listed and connected to voice before the login event, so handlers can find
        // both.
        server.m_6846_().m_11314_().add(p);
        voice.connect(id);
        if (name.equals(clientName)) client.f_91074_ = new LocalPlayer(new Level(Level.f_46428_, true), p.m_36316_());
        // The login event is posted after the local player exists, so client-side handlers can see
        // it too.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    public void leave(String name) {
        ServerPlayer p = player(name);
        // Logout is posted while the player is still listed. Removal, voice disconnect and
        // clearing the held sprint key follow.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.m_6846_().m_11314_().remove(p);
        offline.put(name, p);
        if (name.equals(clientName)) client.f_91074_ = null;
        voice.disconnect(p.m_20148_());
        sprintKeyHeld.remove(name);
    }

    /** A command line typed by the player, or by the console when name is null. */
    public int command(String name, String line) {
        // A null name runs the line with the server's own source. Otherwise it runs as that
        // player, who must be online.
        CommandSourceStack source = name == null ? server.m_129893_() : new CommandSourceStack(server, player(name));
        return server.m_129892_().m_230957_(source, line);
    }

    public void say(String name, String text) {
        ServerPlayer p = player(name);
        // post returns true when a handler cancels the chat. Only uncancelled messages are
        // broadcast in the usual "<name> text" form.
        if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(p, Component.m_237113_(text)))) {
            server.m_6846_().broadcastSystemMessage(Component.m_237113_("<" + name + "> " + text));
        }
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Each tick follows the same order: server START, levels, then each player's tick and
            // its PlayerTick END, server END, then the client.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            for (ServerLevel level : server.getAllLevels()) level.tick();
            // The list is copied so handlers that add or remove players during a tick do not
            // disturb the loop.
            for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
                // Sprint is re-applied before the player ticks, so a mod that cleared it sees it
                // back while the key stays held.
                if (sprintKeyHeld.contains(p.m_6302_())) p.m_6858_(true);
                p.tick();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            LocalPlayer local = localPlayer();
            if (local != null) {
                // The sync runs before the client tick, so the client handler reads this tick's
                // health, slot, effects and ground state.
                syncLocalPlayer(local, player(clientName));
                client.runAllTasks();
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                // The local player lands only after the client tick, so a jump made before tick()
                // is seen airborne for exactly one client tick.
                local.setOnGround(true);
            }
            // A jump keeps the player off the ground for one tick.
            for (ServerPlayer p : server.m_6846_().m_11314_()) p.setOnGround(true);
        }
    }

    /** Brings the local player in line with its server player, as the game's sync would. */
    private void syncLocalPlayer(LocalPlayer local, ServerPlayer p) {
        local.m_21153_(p.m_21223_());
        local.m_36324_().setFoodLevel(p.m_36324_().m_38702_());
        local.m_36324_().setSaturation(p.m_36324_().m_38722_());
        local.setAirSupply(p.m_20146_());
        // Effects are rebuilt from scratch each sync, so anything expired or removed on the server
        // also disappears locally. Copies are created with ambient and visible set false.
        local.getActiveEffects().clear();
        for (MobEffectInstance e : p.getActiveEffects().values()) {
            local.m_7292_(new MobEffectInstance(e.getEffect(), e.m_19557_(), e.m_19564_(), false, false));
        }
        // Each stack is copied, so client-side changes cannot alter the server's inventory.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) local.m_150109_().m_6836_(i, p.m_150109_().m_8020_(i).m_41777_());
        // The handler's slot-change detection compares this selected index from tick to tick.
        local.m_150109_().f_35977_ = p.m_150109_().f_35977_;
        // The client's own input keeps it sprinting while the key is held.
        local.m_6858_(p.m_20142_() || sprintKeyHeld.contains(p.m_6302_()));
        local.setShiftKeyDown(p.m_6144_());
        local.setOnGround(p.m_20096_());
        local.setDeltaMovement(p.m_20184_());
        local.setPos(p.m_20182_().f_82479_, p.m_20182_().f_82480_, p.m_20182_().f_82481_);
        local.setRot(p.m_146908_(), p.m_146909_());
        local.setGameMode(p.getGameMode());
        // The client handler's REC blink and timestamp are derived from this tick count.
        local.f_19797_ = p.f_19797_;
    }

    /** Damage from a source id, maybe by an attacker; a vanilla death when the mod lets it happen. */
    public void hurt(String name, float amount, String sourceId, String attacker) {
        ServerPlayer p = player(name);
        DamageSource source = new DamageSource(sourceId, attacker == null ? null : player(attacker));
        LivingHurtEvent event = new LivingHurtEvent(p, source, amount);
        // A cancelled hurt event deals no damage. Otherwise the amount applied is the event's,
        // which handlers may have changed.
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        p.m_21153_(p.m_21223_() - event.getAmount());
        // The death event is posted only once health is at or below zero. Cancelling it leaves the
        // player alive at that health.
        if (p.m_21223_() > 0 || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(p, source))) return;
        // On death every slot is dropped and then emptied. The player is then reset in place to
        // full health with no effects.
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            p.m_36176_(inv.m_8020_(i), false);
            inv.m_6836_(i, ItemStack.f_41583_);
        }
        server.m_6846_().broadcastSystemMessage(Component.m_237113_(name + " died"));
        p.m_21153_(p.m_21233_());
        p.getActiveEffects().clear();
    }

    public ItemStack give(String name, String itemId, int count, Map<String, Integer> attachments) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        if (item == null) throw new IllegalArgumentException("Unknown item " + itemId);
        ItemStack stack = new ItemStack(item, count);
        // Attachments go into an "Attachments" compound as int entries. An empty map leaves the
        // stack without a tag.
        if (!attachments.isEmpty()) {
            CompoundTag tag = new CompoundTag();
            CompoundTag att = new CompoundTag();
            attachments.forEach(att::m_128405_);
            tag.put("Attachments", att);
            stack.setTag(tag);
        }
        // The copy is taken before the add, which can reduce the stack's count, so the return
        // value shows what was handed over.
        ItemStack given = stack.m_41777_();
        player(name).m_150109_().m_36054_(stack);
        return given;
    }

    /**
     * This sets the server's selected slot. The client sees the change at the next tick's sync.
     */
    public void select(String name, int slot) { player(name).m_150109_().f_35977_ = slot; }

    public void use(String name) {
        ServerPlayer p = player(name);
        ItemStack held = p.m_150109_().m_36056_();
        // The right-click event comes first, and cancelling it stops the use entirely.
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p))) return;
        // Only a non-empty edible item posts the finish event and then loses one from its count.
        if (held.m_41619_() || !held.m_41720_().isEdible()) return;
        MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(p, held));
        held.m_41774_(1);
    }

    /** A right click on a player: tried with the main hand, then the off hand, as the game does. */
    public void interact(String name, String target) {
        // Both hands are always tried. A cancellation on the main hand does not stop the off-hand
        // event.
        for (InteractionHand hand : InteractionHand.values()) {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player(name), player(target), hand));
        }
    }

    public void shoot(String name) {
        ServerPlayer p = player(name);
        // The projectile is spawned in the shooter's own level with the shooter as its owner.
        p.m_9236_().addFreshEntity(new Projectile(p.m_9236_(), p));
    }

    public void sprint(String name, boolean held) {
        // Releasing the key clears sprint at once. Holding it also makes tick() re-apply sprint
        // every tick.
        player(name).m_6858_(held);
        if (held) sprintKeyHeld.add(name);
        else sprintKeyHeld.remove(name);
    }

    public void jump(String name) {
        ServerPlayer p = player(name);
        // The flag is cleared before the jump event is posted, so jump handlers see the player in
        // the air.
        p.setOnGround(false);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(p));
        // The local player posts its own jump event, so client listeners that compare the entity
        // with the local player also fire.
        if (name.equals(clientName) && localPlayer() != null) {
            localPlayer().setOnGround(false);
            MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(localPlayer()));
        }
    }

    public List<String> status() {
        List<String> out = new ArrayList<>();
        out.add("phase " + MatchManager.get().getPhase() + " (client " + MatchManager.getClientPhase() + ")");
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // The team is looked up by player name on the scoreboard. A player with no team shows
            // "-", as does one without a voice group.
            PlayerTeam team = server.m_129896_().m_83500_(p.m_6302_());
            VoicechatConnection voiceConnection = voice.getConnectionOf(p.m_20148_());
            out.add(String.format("%s: health %.2f/%.0f, %s, at %s in %s, team %s, voice %s, speed %.4f%s",
                p.m_6302_(), p.m_21223_(), p.m_21233_(), p.getGameMode(), p.m_20182_(), p.m_9236_().m_46472_(),
                team == null ? "-" : team.getName(),
                voiceConnection == null || voiceConnection.getGroup() == null ? "-" : voiceConnection.getGroup().getName(),
                p.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_).getValue(),
                p.isInvulnerable() ? ", invulnerable" : ""));
            out.add("  effects " + p.getActiveEffects().values());
            List<String> items = new ArrayList<>();
            for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
                ItemStack s = p.m_150109_().m_8020_(i);
                if (!s.m_41619_()) items.add(i + ":" + describe(s));
            }
            out.add("  inventory " + items + " selected " + p.m_150109_().f_35977_);
            // Every boss bar the player is shown gets its own line.
            for (ServerBossEvent bar : p.bossBars) out.add("  boss bar " + bar);
        }
        out.add("game rules " + server.getGameRules());
        for (ServerLevel level : server.getAllLevels()) {
            out.add(String.format("%s: day time %d, rain %s, thunder %s", level.m_46472_(), level.m_46468_(), level.m_46471_(), level.m_46470_()));
            for (Entity e : level.entities) {
                if (e instanceof ItemEntity item) out.add("  on the ground " + describe(item.getItem()) + " at " + e.m_20182_());
            }
            for (Map.Entry<BlockPos, BlockState> b : level.blocks.entrySet()) out.add("  block " + b.getValue() + " at " + b.getKey());
        }
        return out;
    }

    private static String describe(ItemStack s) {
        // This gives the registry id and count, plus the tag when the stack has one.
        return ForgeRegistries.ITEMS.getKey(s.m_41720_()) + " x" + s.getCount() + (s.m_41782_() ? " " + s.m_41783_() : "");
    }

    /** One client frame: the GUI overlays, the camera and the voice name-tag icons; the GUI saved as a PNG. */
    public List<String> render(File file) throws IOException {
        if (client == null) throw new IllegalStateException("render needs --client");
        client.runAllTasks();
        BufferedImage image = new BufferedImage(client.m_91268_().m_85445_(), client.m_91268_().m_85446_(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics gui = new GuiGraphics(image);
        // The frame is filled opaque first, so translucent HUD drawing is visible in the PNG.
        gui.m_280509_(0, 0, image.getWidth(), image.getHeight(), 0xFF5A6E50);
        List<NamedGuiOverlay> overlays = new ArrayList<>();
        for (VanillaGuiOverlay o : VanillaGuiOverlay.values()) overlays.add(o.type());
        overlays.add(SBW_OVERLAY);
        List<String> drawn = new ArrayList<>();
        for (NamedGuiOverlay overlay : overlays) {
            // A cancelled Pre skips that overlay and posts no Post for it. The client handler
            // draws its hotbar inside Pre and then cancels it.
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(gui, overlay))) continue;
            // Only overlays that no handler cancelled are listed as drawn.
            drawn.add(overlay.id().toString());
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(gui, overlay));
        }
        ImageIO.write(image, "png", file);
        List<String> out = new ArrayList<>();
        out.add("overlays drawn " + drawn);
        Player local = localPlayer();
        // The event starts from the local player's yaw and pitch. Any shake a handler adds shows
        // as the difference in the printed angles.
        ViewportEvent.ComputeCameraAngles camera = new ViewportEvent.ComputeCameraAngles(local.m_146908_(), local.m_146909_());
        MinecraftForge.EVENT_BUS.post(camera);
        out.add(String.format("camera yaw %.3f pitch %.3f", camera.getYaw(), camera.getPitch()));
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_20148_().equals(local.m_20148_())) continue;
            // Voice post returns true when a handler cancels the icon, which is reported as
            // hidden.
            out.add("name-tag icon of " + p.m_6302_() + (voice.post(new NameTagIconRenderEvent(p.m_20148_())) ? " hidden" : " shown"));
        }
        out.add("saved " + file);
        return out;
    }

}
