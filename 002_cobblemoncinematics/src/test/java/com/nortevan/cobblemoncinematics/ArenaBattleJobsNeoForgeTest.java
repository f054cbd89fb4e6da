package com.nortevan.cobblemoncinematics;

/** C16-C21 on the NeoForge start: its payload handlers (NeoForgeNetworking), GymHooks ticks, RenderGuiEvent overlays and NeoForgeClientBridge camera, fog and FOV events. */
class ArenaBattleJobsNeoForgeTest extends ArenaBattleJobsTest {
    @Override
    String loader() {
        return "neoforge";
    }
}
