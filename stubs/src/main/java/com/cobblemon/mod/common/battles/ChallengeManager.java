/* Stand-in for Cobblemon's com.cobblemon.mod.common.battles.ChallengeManager (not served here): an accepted challenge starts the battle. */
package com.cobblemon.mod.common.battles;

import net.minecraft.server.level.ServerPlayer;

public final class ChallengeManager {
    public static final ChallengeManager INSTANCE = new ChallengeManager();

    private ChallengeManager() {
    }

    /** The receiver accepted {@code request}: a singles challenge becomes a 1v1 battle. */
    public void onAccept(BattleChallenge request) {
        if (request instanceof SinglesBattleChallenge singles) {
            BattleBuilder.INSTANCE.pvp1v1(singles.getSender(), singles.getReceiver(), null, null, singles.getBattleFormat());
        }
    }

    public abstract static class BattleChallenge {
        private final ServerPlayer sender;
        private final BattleFormat battleFormat;

        protected BattleChallenge(ServerPlayer sender, BattleFormat battleFormat) {
            this.sender = sender;
            this.battleFormat = battleFormat;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public BattleFormat getBattleFormat() {
            return battleFormat;
        }
    }

    public static class SinglesBattleChallenge extends BattleChallenge {
        private final ServerPlayer receiver;

        public SinglesBattleChallenge(ServerPlayer sender, ServerPlayer receiver, BattleFormat battleFormat) {
            super(sender, battleFormat);
            this.receiver = receiver;
        }

        public ServerPlayer getReceiver() {
            return receiver;
        }
    }
}
