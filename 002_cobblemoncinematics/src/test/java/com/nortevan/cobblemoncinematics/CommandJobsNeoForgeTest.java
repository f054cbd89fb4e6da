package com.nortevan.cobblemoncinematics;

/** The jobs of CommandJobsTest whose glue differs on NeoForge: NeoForgeNetworking's handlers, GymHooks, EditorHooks, EditorParticleTick, EditorKeybinds, the RenderGuiEvent overlay, NeoForgeClientBridge. */
class CommandJobsNeoForgeTest extends CommandJobsTest {
    @Override
    String loader() {
        return "neoforge";
    }
}
