package com.nortevan.cobblemoncinematics;

import org.junit.jupiter.api.Test;

/** C02: the host constructs the @Mod class on its mod bus, registers the @EventBusSubscriber classes and posts NeoForge's events. */
class NeoForgeStartTest extends StartTest {
    @Test
    void c02StartOnNeoForge() throws Exception {
        start("neoforge");
    }
}
