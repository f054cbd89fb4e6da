package com.nortevan.cobblemoncinematics;

/** C22-C27 on NeoForge: GymHooks, EditorHooks and PreferencesHooks on its game bus, NeoForgeNetworking's handlers, NeoForgeClientBridge. */
class ArenaLifecycleJobsNeoForgeTest extends ArenaLifecycleJobsTest {
    @Override
    String loader() {
        return "neoforge";
    }
}
