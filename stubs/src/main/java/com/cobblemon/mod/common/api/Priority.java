/* Stand-in for Cobblemon's com.cobblemon.mod.common.api.Priority (not served here): event handler order. */
package com.cobblemon.mod.common.api;

public enum Priority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
