package com.nortevan.cobblemoncinematics;

/** C13-C15, C29 on NeoForge: its key mapping and client tick open the screen, its payload registrar carries the settings. */
class PreferencesJobsNeoForgeTest extends PreferencesJobsTest {
    @Override
    String loader() {
        return "neoforge";
    }
}
