/*
 * Client-only entry point: its constructor plugs NeoForge's generic configuration screen into the
 * mod list, and a client setup listener logs one line.
 */
package com.albevo;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = AlbeVo.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = AlbeVo.MODID, value = Dist.CLIENT)
public class AlbeVoClient {
    public AlbeVoClient(ModContainer container) {
        // ConfigurationScreen builds its widgets from the config specs registered for this
        // container, such as Config.SPEC.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        AlbeVo.LOGGER.info("AlbeVo client setup");
    }
}
