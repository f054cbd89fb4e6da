/*
 * Tracks each session's two players in a concurrent map keyed by session id and sends each of them
 * the Part 3 payload when the last of three signals arrives. create must run before any ready
 * report, because reports for unknown session ids are dropped.
 */
package com.nortevan.cobblemoncinematics.gym;

import com.nortevan.cobblemoncinematics.network.ModNetworking;
import com.nortevan.cobblemoncinematics.network.payload.loading.S2CBeginLoadingScreenPart3Payload;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Barrier for gym challenge intros.
 *
 * Part 3 of the loading screen is sent to both players only once:
 * - Both clients have reported Part 2 ready
 * - The gym has been marked ready
 *
 * The session state is dropped once both clients report Part 3 finished.
 */
public final class IntroBarrier {
    private IntroBarrier() {}

    /**
     * The flags are volatile so a write made by one thread is visible to others; part3Sent guards
     * against sending Part 3 twice.
     */
    private static final class State {
        final UUID sessionId;
        final ServerPlayer a;
        final ServerPlayer b;
        final String arenaName;

        volatile boolean aPart2Ready = false;
        volatile boolean bPart2Ready = false;
        volatile boolean gymReady = false;

        volatile boolean aPart3Finished = false;
        volatile boolean bPart3Finished = false;

        volatile boolean part3Sent = false;

        State(UUID sessionId, ServerPlayer a, ServerPlayer b, String arenaName) {
            this.sessionId = sessionId;
            this.a = a;
            this.b = b;
            this.arenaName = arenaName;
        }
    }

    private static final ConcurrentHashMap<UUID, State> STATES = new ConcurrentHashMap<>();

    public static void create(UUID sessionId, ServerPlayer a, ServerPlayer b, String arenaName) {
        // A second create with the same id replaces the earlier state and resets all its flags.
        STATES.put(sessionId, new State(sessionId, a, b, arenaName));
    }

    public static void markGymReady(UUID sessionId) {
        State s = STATES.get(sessionId);
        if (s == null) return;
        s.gymReady = true;
        tryReleasePart3(s);
    }

    /** Client reported: Part 2 is ready. */
    public static void onClientPart2Ready(ServerPlayer sender, UUID sessionId) {
        State s = STATES.get(sessionId);
        if (s == null) return;
        // Both checks run, so if a and b are the same player one report sets both flags; a sender
        // who is neither player changes nothing.
        if (sender.getUUID().equals(s.a.getUUID())) s.aPart2Ready = true;
        if (sender.getUUID().equals(s.b.getUUID())) s.bPart2Ready = true;
        tryReleasePart3(s);
    }

    /** Client reported: Part 3 finished. */
    public static void onClientPart3Finished(ServerPlayer sender, UUID sessionId) {
        State s = STATES.get(sessionId);
        if (s == null) return;
        if (sender.getUUID().equals(s.a.getUUID())) s.aPart3Finished = true;
        if (sender.getUUID().equals(s.b.getUUID())) s.bPart3Finished = true;

        if (s.aPart3Finished && s.bPart3Finished) {
            // Cleanup
            STATES.remove(sessionId);
        }
    }

    private static void tryReleasePart3(State s) {
        // The three signals can arrive in any order, and whichever completes the set triggers the
        // send; duplicate reports after that return here because part3Sent is already set.
        if (!(s.aPart2Ready && s.bPart2Ready && s.gymReady) || s.part3Sent) return;
        s.part3Sent = true;

        // Send Part 3 individually.
        ModNetworking.sendToPlayer(s.a, new S2CBeginLoadingScreenPart3Payload(s.sessionId, s.arenaName));
        ModNetworking.sendToPlayer(s.b, new S2CBeginLoadingScreenPart3Payload(s.sessionId, s.arenaName));
    }
}
