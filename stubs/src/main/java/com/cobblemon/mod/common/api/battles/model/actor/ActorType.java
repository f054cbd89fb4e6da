/* Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.actor.ActorType (not served here). */
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType {
    PLAYER,
    WILD,
    NPC
}
