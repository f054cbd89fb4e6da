/* Stand-in for Cobblemon's com.cobblemon.mod.common.battles.BattleFormat (not served here): the battle format, Kotlin Companion included. */
package com.cobblemon.mod.common.battles;

public class BattleFormat {
    public static final Companion Companion = new Companion();

    private final String name;

    private BattleFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Companion {
        private final BattleFormat gen9Singles = new BattleFormat("gen9singles");

        private Companion() {
        }

        public BattleFormat getGEN_9_SINGLES() {
            return gen9Singles;
        }
    }
}
