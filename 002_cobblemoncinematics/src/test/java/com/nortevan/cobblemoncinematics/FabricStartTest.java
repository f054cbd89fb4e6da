package com.nortevan.cobblemoncinematics;

import org.junit.jupiter.api.Test;

/** C01: the host calls both Fabric entrypoints and fires Fabric's events. */
class FabricStartTest extends StartTest {
    @Test
    void c01StartOnFabric() throws Exception {
        start("fabric");
    }
}
