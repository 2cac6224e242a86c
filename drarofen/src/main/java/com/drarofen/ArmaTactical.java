/*
 * Mod entry point that Forge constructs at load time. It sets up networking, common-setup logging
 * and command registration, and adds the gameplay and client effect handlers to the event buses.
 */
package com.drarofen;

import com.drarofen.network.NetworkHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(ArmaTactical.MODID)
public class ArmaTactical {
    public static final String MODID = "drarofen";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public ArmaTactical() {
        NetworkHandler.register();
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new GameEventHandler());
        // ClientEffectsHandler is registered only on the client distribution, so a dedicated
        // server never creates it.
        if (FMLEnvironment.dist.isClient()) {
            MinecraftForge.EVENT_BUS.register(new ClientEffectsHandler());
        }
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("ARMA Tactical loaded");
    }

    /**
     * Runs on the game event bus because the constructor registers this instance there. Each time
     * commands are registered, it passes the dispatcher to ArmaCommands.
     */
    @SubscribeEvent
    public void onCommandsRegister(RegisterCommandsEvent event) {
        ArmaCommands.register(event.getDispatcher());
    }
}
