/*
 * Chooses and queues cinematic camera shots for one Cobblemon battle. handleBattleUpdateTick reads
 * only the Showdown messages added since its last call. It queues short static close-ups on move
 * targets and stat changes, forwards weather and turn events to BattleWeatherManager, and cuts the
 * running shot short. generateNextCamera drains that queue in order, then falls back to a random
 * wide orbit or a scored close shot. Close shots are built as several candidates, line of sight is
 * checked at sampled points, and the least obstructed candidate is kept, with a wide shot as
 * fallback. Allowed angles and zoom come from the first player's preferences in singleplayer and
 * from server config otherwise.
 */
package com.nortevan.cobblemoncinematics.camera.cameraSequence;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.mojang.logging.LogUtils;
import com.nortevan.cobblemoncinematics.ServerPreferencesConfig;
import com.nortevan.cobblemoncinematics.camera.BattleCameraAngle;
import com.nortevan.cobblemoncinematics.camera.CameraFraming;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.CameraMovementBase;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.RotationalMovement;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.SlideMovement;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.StaticCloseFront;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.StaticSplitCloseFront;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.TopDownRotationalMovement;
import com.nortevan.cobblemoncinematics.preferences.ServerPreferenceStore;
import com.nortevan.cobblemoncinematics.weather.BattleWeatherManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class BattleCameraSequence extends CameraSequence {
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Number of points along a planned movement that scoreCandidate checks for a clear view.
     */
    private static final int VIEW_VALIDATION_SAMPLES = 5;
    /**
     * A candidate whose worst sampled score is below this loses to the wide-shot fallback in
     * selectBestCamera.
     */
    private static final double MIN_ACCEPTABLE_CANDIDATE_SCORE = 0.2;

    /**
     * Shared by the shot-type coin flip, the target pick, the angle pick and candidate shuffling.
     */
    private final Random random = new Random();

    /**
     * Count of Showdown messages already handled, so each tick only processes the tail past this
     * index.
     */
    private int battleLogLength = 0;

    public final PokemonBattle battle;

    /**
     * FIFO of shots triggered by battle events; generateNextCamera takes from the front before
     * choosing anything at random.
     */
    public final List<CameraMovementBase> queuedCameras = new ArrayList<>();

    /**
     * No initial camera is passed up, so nothing plays until generateNextCamera is first asked for
     * a shot.
     */
    public BattleCameraSequence(UUID id, PokemonBattle battle){
        super(id, null);

        this.battle = battle;
    }

    @Override
    public void end(){
        if (!this.active) return;

        // Weather state is released under the sequence id before the base class restores watchers'
        // views; the active check above keeps this to a single call.
        BattleWeatherManager.onBattleEnd(this.id);
        super.end();
    }

    /**
     * Returns null when there are no valid active Pokémon, or when both shot types come back null
     * because no angle is allowed.
     */
    @Override
    public CameraMovementBase generateNextCamera(){
        // QUEUED
        if(!queuedCameras.isEmpty()){
            // Event-driven shots take priority and play in the order they were queued.
            return queuedCameras.remove(0);
        }

        List<ActiveBattlePokemon> activePokemon = this.getValidActivePokemon();
        if (activePokemon.isEmpty()) {
            return null;
        }

        CameraMovementBase firstChoice;
        CameraMovementBase secondChoice;
        // Even odds of starting with a wide or a close shot; the other type is only built if the
        // first returns null.
        if (random.nextBoolean()) {
            firstChoice = getRandomWideShot(getBattleSceneProfile(activePokemon));
            secondChoice = (firstChoice == null) ? getRandomCloseShot(activePokemon) : null;
        } else {
            firstChoice = getRandomCloseShot(activePokemon);
            secondChoice = (firstChoice == null) ? getRandomWideShot(getBattleSceneProfile(activePokemon)) : null;
        }

        return (firstChoice != null) ? firstChoice : secondChoice;
    }

    /**
     * Builds one 200-tick wide shot of a randomly chosen allowed angle around the whole scene, or
     * null if SLIDE, ROTATIONAL and TOP_DOWN are all disallowed.
     */
    private CameraMovementBase getRandomWideShot(CameraFraming.SceneProfile sceneProfile) {
        Vec3 orbitCenter = sceneProfile.orbitCenter();
        Vec3 focusTarget = sceneProfile.lookTarget();
        // Profile values are rounded up and then floored, e.g. an orbit radius of 3.2 becomes 4
        // and then 5, while 7.1 becomes 8.
        int orbitRadius = Math.max(5, (int) Math.ceil(sceneProfile.orbitRadius()));
        int orbitHeight = Math.max(3, (int) Math.ceil(sceneProfile.orbitHeight()));
        int topDownHeight = Math.max(5, (int) Math.ceil(sceneProfile.topDownHeight()));

        List<BattleCameraAngle> available = new ArrayList<>();
        if (this.isAllowed(BattleCameraAngle.SLIDE)) available.add(BattleCameraAngle.SLIDE);
        if (this.isAllowed(BattleCameraAngle.ROTATIONAL)) available.add(BattleCameraAngle.ROTATIONAL);
        if (this.isAllowed(BattleCameraAngle.TOP_DOWN)) available.add(BattleCameraAngle.TOP_DOWN);
        if (available.isEmpty()) return null;

        BattleCameraAngle selected = available.get(random.nextInt(available.size()));
        CameraMovementBase base;
        switch (selected) {
            case SLIDE -> base = new SlideMovement(this.getBattleLevel(), orbitCenter, focusTarget, orbitRadius, orbitHeight, 200);
            case ROTATIONAL -> base = new RotationalMovement(this.getBattleLevel(), orbitCenter, focusTarget, orbitRadius, orbitHeight, 200);
            case TOP_DOWN -> base = new TopDownRotationalMovement(this.getBattleLevel(), orbitCenter, focusTarget, topDownHeight, 200);
            default -> base = null;
        }
        return this.configureCamera(base);
    }

    private CameraMovementBase getRandomCloseShot(List<ActiveBattlePokemon> activePokemon) {
        // The list must be non-empty, since nextInt(0) throws; generateNextCamera checks this
        // before calling.
        ActiveBattlePokemon randomTarget = activePokemon.get(random.nextInt(activePokemon.size()));
        return this.createBestCloseShot(randomTarget, activePokemon, 200, true);
    }

    /**
     * Runs once per tick. It only acts on messages whose text starts with "update" or "end", and
     * within those only on the lines getImportantLines keeps.
     */
    public void handleBattleUpdateTick(){
        List<String> showdownMessages = battle.getShowdownMessages();
        //NO NEW MESSAGES THIS TICK
        if(showdownMessages.size() <= battleLogLength) return;

        // The new tail is copied before the counter advances, so later additions to the battle's
        // list don't affect this loop.
        List<String> newMessages = List.copyOf(showdownMessages.subList(battleLogLength, showdownMessages.size()));
        battleLogLength = showdownMessages.size();
        for (String message : newMessages) {
            LOGGER.info("[BattleCameraSequence] New battle message: {}", message);

            if(!(message.startsWith("update") || message.startsWith("end"))) continue;

            List<String> importantLines = getImportantLines(message);

            if(importantLines.isEmpty()) continue;

            List<ActiveBattlePokemon> activePokemon = getValidActivePokemon();

            boolean turnConcluded = false;
            for(String action: importantLines){
                if(action.contains("|move|")){
                    List<String> moveParticipants = parseUUIDsFromMove(action);
                    if (!moveParticipants.isEmpty()) {
                        // The last parsed id is the target when one was found, otherwise the
                        // attacker; for a self-targeting move the set holds one id.
                        String focusUuid = moveParticipants.get(moveParticipants.size() - 1);
                        ActiveBattlePokemon abp = getBattlePokemonByUUID(focusUuid);
                        if (abp != null) {
                            queueCamera(createBestStaticCloseShot(abp, activePokemon, 30));
                        }
                    }
                }
                else if (action.contains("|-boost|") || action.contains("|-unboost|")){
                    ActiveBattlePokemon abp = getBattlePokemonByUUID(parseUUIDFromBoost(action));
                    if(abp != null){
                        queueCamera(createBestStaticCloseShot(abp, activePokemon, 20));
                    }
                }
                else if (action.startsWith("|-weather|")) {
                    String[] parts = action.split("\\|");
                    // Splitting "|-weather|X|[upkeep]" gives ["", "-weather", "X", "[upkeep]"], so
                    // index 2 is the weather id and "none" is used when it is absent.
                    String weatherId = parts.length > 2 ? parts[2] : "none";
                    boolean upkeep = action.contains("[upkeep]"); // Showdown writes "|-weather|RainDance|[upkeep]"
                    BattleWeatherManager.onWeatherDetected(battle.getBattleId(), weatherId, upkeep);
                }
                else if (action.startsWith("|turn|")) {
                    turnConcluded = true;
                }
                else if (action.equals("end")) {
                    turnConcluded = true;
                    queueCamera(getRandomWideShot(getBattleSceneProfile(activePokemon)));
                }
            }
            // Runs once per message that had important lines, even if nothing was queued, so the
            // running movement stops early.
            if(currentCamera != null) currentCamera.endMovement();

            // Reported at most once per message, however many turn or end lines it held.
            if (turnConcluded) {
                BattleWeatherManager.onTurnConcluded(battle.getBattleId());
            }
        }
    }

    /**
     * Extracts the attacker and target UUIDs from a showdown move line
     */
    private List<String> parseUUIDsFromMove(String message){
        // The -1 limit keeps empty trailing fields, so the indices below line up with Showdown's
        // pipe positions.
        String[] parts = message.split("\\|", -1);
        // Keeps attacker-then-receiver order and collapses the pair to one entry when both name
        // the same Pokémon.
        LinkedHashSet<String> uuids = new LinkedHashSet<>();
        if (parts.length > 2) {
            String attacker = this.extractBattlePokemonUuid(parts[2]);
            if (attacker != null) {
                uuids.add(attacker);
            }
        }
        if (parts.length > 4) {
            String receiver = this.extractBattlePokemonUuid(parts[4]);
            if (receiver != null) {
                uuids.add(receiver);
            }
        }

        if (uuids.isEmpty()) {
            LOGGER.warn("[BattleCameraSequence] Unable to parse move participants from message: {}", message);
        }
        return List.copyOf(uuids);
    }

    /**
     * Returns the id from the third pipe field, or null with a warning when the field is missing
     * or holds no UUID.
     */
    private String parseUUIDFromBoost(String message) {
        String[] parts = message.split("\\|", -1);
        if (parts.length <= 2) {
            LOGGER.warn("[BattleCameraSequence] Unable to parse boost source from message: {}", message);
            return null;
        }
        String uuid = this.extractBattlePokemonUuid(parts[2]);
        if (uuid == null) {
            LOGGER.warn("[BattleCameraSequence] Unable to parse boost source from message: {}", message);
        }
        return uuid;
    }

    /**
     * A token such as "p1a: X" yields the text after the first ": "; the result is returned only
     * if UUID.fromString accepts it, otherwise null.
     */
    private String extractBattlePokemonUuid(String showdownToken) {
        if (showdownToken == null || showdownToken.isBlank()) {
            return null;
        }

        int separator = showdownToken.indexOf(": ");
        String candidate = separator >= 0
                ? showdownToken.substring(separator + 2).trim()
                : showdownToken.trim();

        if (candidate.isEmpty()) {
            return null;
        }

        try {
            UUID.fromString(candidate);
            return candidate;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * A null uuid never matches because equals(null) is false, so the lookup returns null.
     */
    private ActiveBattlePokemon getBattlePokemonByUUID(String uuid){
        for(ActiveBattlePokemon abp: battle.getActivePokemon()){
            if(abp == null) continue;
            if(abp.getBattlePokemon() == null) continue;
            if(abp.getBattlePokemon().getUuid().toString().equals(uuid))
                return abp;
        }

        return null;
    }

    /**
     * Mean of all known positions, e.g. (0,64,0) and (10,64,4) give (5,64,2); returns null when no
     * position is known.
     */
    private Vec3 getBattleCenter(){
        Vec3 sum = new Vec3(0,0,0);
        int count = 0;
        for(ActiveBattlePokemon abp : this.battle.getActivePokemon()){
            if(abp == null) continue;
            if(abp.getPosition() == null) continue;
            if(abp.getPosition().getSecond() == null) continue;
            sum = sum.add(abp.getPosition().getSecond());
            count++;
        }

        if(count == 0) return null;

        return new Vec3(sum.x/count, sum.y/count, sum.z/count);
    }

    /**
     * Expects Pokémon with non-null battle data, as getValidActivePokemon supplies; the center
     * passed on may be null.
     */
    private CameraFraming.SceneProfile getBattleSceneProfile(List<ActiveBattlePokemon> activePokemon) {
        List<Entity> entities = new ArrayList<>();
        for (ActiveBattlePokemon abp : activePokemon) {
            Entity entity = abp.getBattlePokemon().getEntity();
            if (entity != null) {
                entities.add(entity);
            }
        }

        return CameraFraming.resolveSceneProfile(entities, getBattleCenter());
    }

    /**
     * Generates multiple candidate close shots and picks whichever keeps the clearest view.
     * {@code maxTicks} is applied to the sequence length.
     * {@code allowSplit} allows split screen option.
     */
    private CameraMovementBase createBestCloseShot(ActiveBattlePokemon focusPokemon,
                                                   List<ActiveBattlePokemon> activePokemon,
                                                   int maxTicks,
                                                   boolean allowSplit) {
        if (focusPokemon == null || focusPokemon.getBattlePokemon() == null) {
            return getRandomWideShot(getBattleSceneProfile(activePokemon));
        }

        Entity focusEntity = focusPokemon.getBattlePokemon().getEntity();
        if (focusEntity == null) return getRandomWideShot(getBattleSceneProfile(activePokemon));

        List<Entity> activeEntities = this.getActiveEntities(activePokemon);
        List<Entity> occluders = this.getOccluders(activeEntities, focusEntity);

        Vec3 battleCenter = this.getBattleCenter();
        Vec3 focusCenter = focusPokemon.getPosition().getSecond();
        // Height in the resulting profile is absolute, so orbitHeight below subtracts the focus's
        // y, e.g. 66.4 minus 64 is 2.4, which rounds up to 3.
        CameraFraming.CloseShotProfile profile = CameraFraming.resolveCloseShot(focusEntity, battleCenter, 3, 1);
        int orbitRadius = Math.max(3, (int) Math.ceil(profile.backingDistance()));
        int orbitHeight = Math.max(1, (int) Math.ceil(profile.cameraHeight() - focusCenter.y));

        List<CameraMovementBase> candidates = new ArrayList<>();

        Level battleLevel = this.getBattleLevel();
        // Each enabled shot type contributes two candidates; the static pair differs only in its
        // last argument, -1 or 1.
        if (this.isAllowed(BattleCameraAngle.STATIC_CLOSE_FRONT)) {
            candidates.add(this.configureCamera(new StaticCloseFront(
                    battleLevel, focusEntity, battleCenter, 3, -1, maxTicks, -1
            ).withViewValidation(focusEntity, occluders)));
            candidates.add(this.configureCamera(new StaticCloseFront(
                    battleLevel, focusEntity, battleCenter, 3, -1, maxTicks, 1
            ).withViewValidation(focusEntity, occluders)));
        }
        if (this.isAllowed(BattleCameraAngle.ROTATIONAL)) {
            candidates.add(this.configureCamera(new RotationalMovement(
                    battleLevel, focusCenter, profile.lookTarget(), orbitRadius, orbitHeight, maxTicks
            ).withViewValidation(focusEntity, occluders)));
            candidates.add(this.configureCamera(new RotationalMovement(
                    battleLevel, focusCenter, profile.lookTarget(), orbitRadius, orbitHeight, maxTicks
            ).withViewValidation(focusEntity, occluders)));
        }
        if (this.isAllowed(BattleCameraAngle.SLIDE)) {
            candidates.add(this.configureCamera(new SlideMovement(
                    battleLevel, focusCenter, profile.lookTarget(), orbitRadius, orbitHeight, maxTicks
            ).withViewValidation(focusEntity, occluders)));
            candidates.add(this.configureCamera(new SlideMovement(
                    battleLevel, focusCenter, profile.lookTarget(), orbitRadius, orbitHeight, maxTicks
            ).withViewValidation(focusEntity, occluders)));
        }
        // A split shot needs at least one other entity on the field and is validated against all
        // active entities rather than a focus plus occluders.
        if (allowSplit && this.isAllowed(BattleCameraAngle.STATIC_SPLIT_CLOSE_FRONT) && activeEntities.size() > 1) {
            List<Entity> splitSubjects = new ArrayList<>(activeEntities);
            splitSubjects.remove(focusEntity);
            if (!splitSubjects.isEmpty()) {
                // Shuffling picks a random partner for the split shot.
                Collections.shuffle(splitSubjects, this.random);
                candidates.add(this.configureCamera(new StaticSplitCloseFront(
                        battleLevel, focusEntity, splitSubjects.get(0), battleCenter, 3, -1, maxTicks
                ).withViewValidation(activeEntities)));
            }
        }

        // The wide fallback is built before any candidate is scored, so it is created and consumes
        // random draws even when a candidate wins.
        return selectBestCamera(candidates, getRandomWideShot(getBattleSceneProfile(activePokemon)));
    }

    /**
     * Generates static-only candidate close shots so camera won't move mid action
     * {@code maxTicks} is applied to the sequence length.
     */
    private CameraMovementBase createBestStaticCloseShot(ActiveBattlePokemon focusPokemon,
                                                         List<ActiveBattlePokemon> activePokemon,
                                                         int maxTicks) {
        if (focusPokemon == null || focusPokemon.getBattlePokemon() == null) {
            return getRandomWideShot(getBattleSceneProfile(activePokemon));
        }

        Entity focusEntity = focusPokemon.getBattlePokemon().getEntity();
        if (focusEntity == null) return getRandomWideShot(getBattleSceneProfile(activePokemon));

        List<Entity> activeEntities = this.getActiveEntities(activePokemon);
        List<Entity> occluders = this.getOccluders(activeEntities, focusEntity);

        Vec3 battleCenter = getBattleCenter();
        Level battleLevel = this.getBattleLevel();

        List<CameraMovementBase> candidates = new ArrayList<>();

        // Only fixed-position shots are offered here, so event shots don't move mid-action; if the
        // angle is disallowed the list is empty and the wide fallback is used.
        if (this.isAllowed(BattleCameraAngle.STATIC_CLOSE_FRONT)) {
            candidates.add(this.configureCamera(new StaticCloseFront(
                    battleLevel, focusEntity, battleCenter, 3, -1, maxTicks, -1
            ).withViewValidation(focusEntity, occluders)));
            candidates.add(this.configureCamera(new StaticCloseFront(
                    battleLevel, focusEntity, battleCenter, 3, -1, maxTicks, 1
            ).withViewValidation(focusEntity, occluders)));
        }

        return selectBestCamera(candidates, getRandomWideShot(getBattleSceneProfile(activePokemon)));
    }

    /**
     * Singleplayer uses the first player's stored choices; any other server, or a battle with no
     * players, uses server config.
     */
    private boolean isAllowed(BattleCameraAngle angle) {
        ServerPlayer preferenceOwner = this.getPreferenceOwner();
        if (preferenceOwner != null && preferenceOwner.server.isSingleplayer()) {
            return ServerPreferenceStore.allowsCameraAngle(preferenceOwner.getUUID(), angle);
        }
        return ServerPreferencesConfig.isCameraAngleAllowed(angle);
    }

    /**
     * True if at least one BattleCameraAngle value passes isAllowed, including angles only close
     * shots use.
     */
    public boolean hasAllowedCameraAngles() {
        for (BattleCameraAngle angle : BattleCameraAngle.values()) {
            if (this.isAllowed(angle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes null through unchanged; zoom comes from the same source that isAllowed uses.
     */
    private CameraMovementBase configureCamera(CameraMovementBase camera) {
        if (camera == null) return null;

        ServerPlayer preferenceOwner = this.getPreferenceOwner();
        double zoomDistanceMultiplier = preferenceOwner != null && preferenceOwner.server.isSingleplayer()
                ? ServerPreferenceStore.cameraZoomDistanceMultiplier(preferenceOwner.getUUID())
                : ServerPreferencesConfig.cameraZoomDistanceMultiplier();
        return camera.withDistanceMultiplier(zoomDistanceMultiplier);
    }

    /**
     * First non-null player of the battle, or null if there is none.
     */
    private ServerPlayer getPreferenceOwner() {
        for (ServerPlayer player : this.battle.getPlayers()) {
            if (player != null) {
                return player;
            }
        }
        return null;
    }

    /**
     * Null shots are dropped, so the queue only ever holds playable cameras.
     */
    private void queueCamera(CameraMovementBase camera) {
        if (camera != null) {
            this.queuedCameras.add(camera);
        }
    }

    private CameraMovementBase selectBestCamera(List<CameraMovementBase> candidates, CameraMovementBase fallback) {
        // Shuffling first means ties go to a random candidate, because only a strictly higher
        // score replaces the current best.
        Collections.shuffle(candidates, this.random);

        CameraMovementBase bestCamera = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (CameraMovementBase candidate : candidates) {
            double score = scoreCandidate(candidate);
            if (score > bestScore) {
                bestScore = score;
                bestCamera = candidate;
            }
        }

        // With scores 0.15 and 0.1 nothing qualifies, so the fallback is returned.
        if (bestCamera != null && bestScore >= MIN_ACCEPTABLE_CANDIDATE_SCORE) {
            return bestCamera;
        }

        // With no fallback, the poor best candidate is used anyway; null results only when both
        // are missing.
        return (fallback != null) ? fallback : bestCamera;
    }

    /**
     * True as soon as any current view sample is not viable; cameras that opt out of obstruction
     * checks always report false.
     */
    public boolean isCurrentCameraObstructed() {
        if (this.currentCamera == null || !this.currentCamera.shouldCheckForObstruction()) {
            return false;
        }

        for (CameraMovementBase.ViewSample sample : this.currentCamera.getCurrentViewSamples()) {
            CameraFraming.ViewAssessment assessment = CameraFraming.assessView(
                    this.getBattleLevel(),
                    sample.cameraPos(),
                    sample.focusTarget(),
                    sample.subject(),
                    sample.occluders()
            );
            if (!assessment.viable()) {
                return true;
            }
        }

        return false;
    }

    /**
     * A candidate is rated by its worst sample, e.g. scores 0.8, 0.5 and 0.9 give 0.5. Null rates
     * as negative infinity, and no samples rates as 1.0.
     */
    private double scoreCandidate(CameraMovementBase candidate) {
        if (candidate == null) return Double.NEGATIVE_INFINITY;

        List<CameraMovementBase.ViewSample> samples = candidate.getPlannedViewSamples(VIEW_VALIDATION_SAMPLES);
        if (samples.isEmpty()) return 1.0;

        double worstScore = Double.POSITIVE_INFINITY;
        for (CameraMovementBase.ViewSample sample : samples) {
            CameraFraming.ViewAssessment assessment = CameraFraming.assessView(
                    getBattleLevel(),
                    sample.cameraPos(),
                    sample.focusTarget(),
                    sample.subject(),
                    sample.occluders()
            );
            if (!assessment.viable()) {
                // The first unviable sample ends scoring at 10 below its raw score, leaving it
                // under the 0.2 threshold unless that raw score is at least 10.2.
                return assessment.score() - 10.0;
            }
            worstScore = Math.min(worstScore, assessment.score());
        }

        return worstScore;
    }

    private List<Entity> getActiveEntities(List<ActiveBattlePokemon> activePokemon) {
        List<Entity> entities = new ArrayList<>();
        for (ActiveBattlePokemon abp : activePokemon) {
            Entity entity = abp.getBattlePokemon().getEntity();
            if (entity != null) {
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * Everything in view except the focus itself counts as something that may block it.
     */
    private List<Entity> getOccluders(List<Entity> activeEntities, Entity focusEntity) {
        List<Entity> occluders = new ArrayList<>();
        for (Entity entity : activeEntities) {
            if (entity == null || entity == focusEntity) continue;
            occluders.add(entity);
        }
        return occluders;
    }

    /**
     * Keeps only Pokémon with a position and a spawned entity, so callers may dereference both
     * without further checks.
     */
    private List<ActiveBattlePokemon> getValidActivePokemon() {
        List<ActiveBattlePokemon> active = new ArrayList<>();
        for (ActiveBattlePokemon abp : this.battle.getActivePokemon()) {
            if (abp == null || abp.getPosition() == null || abp.getPosition().getSecond() == null) continue;
            if (abp.getBattlePokemon() == null || abp.getBattlePokemon().getEntity() == null) continue;
            active.add(abp);
        }
        return active;
    }

    private List<String> getImportantLines(String showdownMessage){
        List<String> importantLines = new ArrayList<>();

        // Accepts both LF and CRLF line endings within one Showdown message.
        String[] lines = showdownMessage.split("\\r?\\n");

        for(String line : lines){
            if(line.contains("|move|") || line.contains("|-boost|") || line.contains("|-unboost|") || line.startsWith("end") || line.startsWith("|-weather|") || line.startsWith("|turn|")){
                importantLines.add(line);
            }
        }

        return importantLines;
    }

    /**
     * Requires at least one player, since get(0) throws on an empty list.
     */
    private Level getBattleLevel(){
        return this.battle.getPlayers().get(0).level();
    }


}
