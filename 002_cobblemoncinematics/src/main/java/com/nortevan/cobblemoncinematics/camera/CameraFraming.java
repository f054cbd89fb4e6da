/*
 * Works out where a cinematic camera should sit around one or more entities, and scores candidate
 * viewpoints. resolveHeadLookTarget gives a head-height aim point that is shared by the
 * close-shot, scene and visibility code. resolveCloseShot and resolveSceneProfile turn entities
 * into framing parameters, returned as records. clampToObstructions pulls a camera position back
 * in front of the first solid block between it and its look target. assessView fires block and
 * entity rays at sample points on the target and projects entity boxes onto a 16:9 screen to
 * measure how much other entities cover it. Every method is static and keeps no state between
 * calls.
 */
package com.nortevan.cobblemoncinematics.camera;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class CameraFraming {
    public static final double CAMERA_VERTICAL_FOV_DEGREES = 80.0;
    /**
     * The 60 degree angle drives only the distance maths in resolveCloseShot and
     * resolveSceneProfile, while the 80 degree angle above is used only for screen projection in
     * assessView.
     */
    private static final double DEFAULT_VERTICAL_FOV_DEGREES = 60.0;
    /**
     * Sets the head framing angle to 60 × 0.42 = 25.2 degrees, so a head 1.62 above the feet needs
     * 1.62 / tan(25.2°) ≈ 3.44 blocks of distance.
     */
    private static final double CLOSE_VERTICAL_FRAME_FRACTION = 0.42;
    private static final double MAX_CLOSE_PITCH_DEGREES = 18.0;
    private static final double CAMERA_BLOCK_PADDING = 0.35;
    private static final double MIN_SCENE_RADIUS = 5.0;
    private static final double MIN_SCENE_HEIGHT = 3.0;
    private static final double CAMERA_ASPECT_RATIO = 16.0 / 9.0;
    /**
     * These four limits must all hold for assessView to call a view viable; coverage values are
     * fractions of the whole frame.
     */
    private static final double MIN_TARGET_VISIBLE_RATIO = 0.60;
    private static final double MAX_OCCLUDER_FRAME_COVERAGE = 0.32;
    private static final double MAX_OCCLUDER_CENTRAL_COVERAGE = 0.16;
    private static final double MAX_TARGET_OVERLAP = 0.12;
    /**
     * Half-width of the central screen square in normalized coordinates, where ±1 is the frame
     * edge.
     */
    private static final double CENTRAL_VIEW_BAND = 0.70;
    private static final double ENTITY_RAY_PADDING = 0.1;

    private CameraFraming() {
    }

    /**
     * Keeps the feet X/Z and raises Y by the eye offset, clamped to 55–92% of the box height with
     * the height floored at 0.9. For height 1.8 and eye offset 1.62, the range is [0.99, 1.656],
     * so 1.62 is kept. A null entity gives Vec3.ZERO.
     */
    public static Vec3 resolveHeadLookTarget(Entity target) {
        if (target == null) {
            return Vec3.ZERO;
        }
        double subjectHeight = Math.max(target.getBbHeight(), 0.9);
        double eyeOffset = target.getEyePosition().y - target.getY();
        double clampedHeadOffset = Mth.clamp(eyeOffset, subjectHeight * 0.55, subjectHeight * 0.92);
        return new Vec3(target.getX(), target.getY() + clampedHeadOffset, target.getZ());
    }

    public static CloseShotProfile resolveCloseShot(Entity target, Vec3 sceneCenter, int baseRadius, int heightBias) {
        if (target == null) {
            // With no target there is nothing to measure, so fixed axes and the radius floored at
            // 3 are returned, with the camera at the centre's own height.
            Vec3 fallback = sceneCenter == null ? new Vec3(0, 64, 0) : sceneCenter;
            Vec3 forward = new Vec3(1, 0, 0);
            return new CloseShotProfile(
                    fallback,
                    forward,
                    new Vec3(0, 0, 1),
                    Math.max(baseRadius, 3),
                    2.0,
                    fallback.y
            );
        }

        double subjectHeight = Math.max(target.getBbHeight(), 0.9);
        double subjectWidth = Math.max(target.getBbWidth(), 0.6);
        Vec3 lookTarget = resolveHeadLookTarget(target);
        // The forward axis points horizontally from the scene centre out through the target. If
        // the two coincide, the reverse of the target's look direction is used instead.
        Vec3 forward = resolveHorizontalDirection(sceneCenter, target.position(), target.getLookAngle().scale(-1.0));
        // Rotates forward 90 degrees about Y; since forward is a horizontal unit vector, right is
        // one too.
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);

        double headAboveFeet = Math.max(lookTarget.y - target.getY(), subjectHeight * 0.55);
        double pitchLift = Mth.clamp(subjectHeight * 0.28, 0.6, 2.6);
        double heightFrameAngle = Math.toRadians(DEFAULT_VERTICAL_FOV_DEGREES * CLOSE_VERTICAL_FRAME_FRACTION);
        double distanceForHeight = headAboveFeet / Math.tan(heightFrameAngle);
        double distanceForPitch = pitchLift / Math.tan(Math.toRadians(MAX_CLOSE_PITCH_DEGREES));
        double baseDistance = Math.max(baseRadius, 2) + (subjectWidth * 0.85) + (subjectHeight * 0.20);
        // The distance is the largest of three candidates plus 0.75. For height 1.8, width 0.6 and
        // baseRadius 3: the head fit is 3.44, the pitch fit is 0.6 / tan 18° ≈ 1.85 and the base
        // is 3 + 0.51 + 0.36 = 3.87, giving 4.62; the lateral offset is then max(1.75, 0.36 +
        // 0.83) = 1.75.
        double backingDistance = Math.max(baseDistance, Math.max(distanceForHeight, distanceForPitch)) + 0.75;
        double lateralOffset = Math.max(1.75, (subjectWidth * 0.60) + (backingDistance * 0.18));
        // The camera sits pitchLift below the head, nudged by a quarter of heightBias, then
        // clamped to stay above the feet and at least 0.15 below the head. With feet at 64, head
        // at 65.62 and bias 0, this gives 65.02 inside [64.5, 65.47].
        double desiredCameraY = lookTarget.y - pitchLift + (heightBias * 0.25);
        double minCameraY = target.getY() + Mth.clamp(subjectHeight * 0.18, 0.5, 1.5);
        double maxCameraY = lookTarget.y - 0.15;
        desiredCameraY = Mth.clamp(desiredCameraY, minCameraY, maxCameraY);

        return new CloseShotProfile(lookTarget, forward, right, backingDistance, lateralOffset, desiredCameraY);
    }

    /**
     * Builds the union of all bounding boxes, the mean X/Z and the mean head height, skipping null
     * entries.
     */
    public static SceneProfile resolveSceneProfile(List<? extends Entity> entities, Vec3 fallbackCenter) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        double sumX = 0.0;
        double sumZ = 0.0;
        double sumHeadY = 0.0;
        int count = 0;

        for (Entity entity : entities) {
            if (entity == null) {
                continue;
            }
            AABB bounds = entity.getBoundingBox();
            minX = Math.min(minX, bounds.minX);
            minY = Math.min(minY, bounds.minY);
            minZ = Math.min(minZ, bounds.minZ);
            maxX = Math.max(maxX, bounds.maxX);
            maxY = Math.max(maxY, bounds.maxY);
            maxZ = Math.max(maxZ, bounds.maxZ);
            sumX += entity.getX();
            sumZ += entity.getZ();
            sumHeadY += resolveHeadLookTarget(entity).y;
            count++;
        }

        // With no usable entity, fixed minimum radius and height values are returned around the
        // fallback centre, or around (0, 64, 0) if that is null.
        if (count == 0) {
            Vec3 center = fallbackCenter == null ? new Vec3(0, 64, 0) : fallbackCenter;
            Vec3 lookTarget = center.add(0.0, 1.5, 0.0);
            return new SceneProfile(center, lookTarget, MIN_SCENE_RADIUS, MIN_SCENE_HEIGHT, 8.0);
        }

        // A non-null fallbackCenter overrides both the averaged X/Z and the base Y; only the look
        // height still comes from the entities.
        double centerX = fallbackCenter == null ? sumX / count : fallbackCenter.x;
        double centerZ = fallbackCenter == null ? sumZ / count : fallbackCenter.z;
        double orbitBaseY = fallbackCenter == null ? minY : fallbackCenter.y;
        double sceneHeight = Math.max(1.0, maxY - minY);
        double planarSpanX = Math.max(1.0, maxX - minX);
        double planarSpanZ = Math.max(1.0, maxZ - minZ);
        double averageHeadY = sumHeadY / count;
        double minLookY = minY + (sceneHeight * 0.45);
        double maxLookY = maxY - (sceneHeight * 0.15);
        // Aims at the mean head height, kept between 45% up the union and 15% below its top. The
        // outer max keeps the bounds ordered when a span under one block is floored to 1.
        double lookY = Mth.clamp(averageHeadY, minLookY, Math.max(minLookY, maxLookY));

        Vec3 orbitCenter = new Vec3(centerX, orbitBaseY, centerZ);
        Vec3 lookTarget = new Vec3(centerX, lookY, centerZ);
        double halfPlanarDiagonal = Math.hypot(planarSpanX, planarSpanZ) * 0.5;
        // For a 4 × 2 footprint with height 2: hypot(4, 2) / 2 ≈ 2.24, plus 0.7 and 1.5 gives
        // 4.44, which is raised to the minimum of 5.
        double orbitRadius = Math.max(MIN_SCENE_RADIUS, halfPlanarDiagonal + (sceneHeight * 0.35) + 1.5);
        double orbitHeight = (lookY - orbitBaseY) + Math.max(2.5, sceneHeight * 0.35);

        double requiredTopDownSpan = Math.max(planarSpanX, planarSpanZ) + 2.0;
        double fovHalfAngle = Math.toRadians(DEFAULT_VERTICAL_FOV_DEGREES) / 2.0;
        // Half the wider span over tan 30° is the height at which a 60 degree view covers that
        // span. For a span of 4 this is 3 / 0.577 ≈ 5.2, plus half the scene height, and never
        // less than orbitHeight + 1.5.
        double topDownHeight = Math.max(orbitHeight + 1.5, (requiredTopDownSpan / 2.0) / Math.tan(fovHalfAngle) + (sceneHeight * 0.5));

        return new SceneProfile(orbitCenter, lookTarget, orbitRadius, orbitHeight, topDownHeight);
    }

    public static Vec3 clampToObstructions(Level level, Vec3 lookTarget, Vec3 desiredPosition) {
        if (level == null || lookTarget == null || desiredPosition == null) {
            // Any null argument returns desiredPosition unchanged, which may itself be null.
            return desiredPosition;
        }

        Vec3 ray = desiredPosition.subtract(lookTarget);
        // A near-zero ray has no direction to normalize, so the position is returned as is.
        if (ray.lengthSqr() < 0.0001) {
            return desiredPosition;
        }

        HitResult hitResult = level.clip(new ClipContext(
                lookTarget,
                desiredPosition,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()
        ));
        if (hitResult.getType() != HitResult.Type.BLOCK) {
            return desiredPosition;
        }

        // Backs off 0.35 from the hit point, floored at zero, and never goes further than the
        // desired point. A hit at 4.0 on a 6-block ray puts the camera 3.65 from the target.
        double safeDistance = Math.max(0.0, hitResult.getLocation().distanceTo(lookTarget) - CAMERA_BLOCK_PADDING);
        return lookTarget.add(ray.normalize().scale(Math.min(ray.length(), safeDistance)));
    }

    public static ViewAssessment assessView(Level level, Vec3 cameraPos, Vec3 focusTarget, Entity target, List<Entity> occluders) {
        if (level == null || cameraPos == null || focusTarget == null || target == null || target.isRemoved()) {
            // A score of -1 marks inputs that cannot be assessed; the same value is returned when
            // no part of the target lies in front of the camera.
            return new ViewAssessment(false, -1.0);
        }

        List<Vec3> targetSamples = sampleTargetPoints(target);
        int visibleSamples = 0;
        for (Vec3 point : targetSamples) {
            if (isViewRayClear(level, cameraPos, point, occluders, target)) {
                visibleSamples++;
            }
        }

        // There are five sample points, so at least three clear rays are needed to reach the 0.60
        // visibility minimum.
        double visibleRatio = targetSamples.isEmpty() ? 0.0 : (double) visibleSamples / (double) targetSamples.size();
        ProjectionBounds targetProjection = projectBounds(cameraPos, focusTarget, sampleEntityBoundsPoints(target.getBoundingBox()));
        if (!targetProjection.hasDepth() || targetProjection.coverage() <= 0.0) {
            return new ViewAssessment(false, -1.0);
        }

        double maxOccluderCoverage = 0.0;
        double maxCentralCoverage = 0.0;
        double maxTargetOverlap = 0.0;
        List<Entity> safeOccluders = occluders == null ? List.of() : occluders;
        for (Entity occluder : safeOccluders) {
            if (occluder == null || occluder == target || occluder.isRemoved()) {
                continue;
            }

            ProjectionBounds occluderProjection = projectBounds(cameraPos, focusTarget, sampleEntityBoundsPoints(occluder.getBoundingBox()));
            if (!occluderProjection.hasDepth() || occluderProjection.coverage() <= 0.0) {
                continue;
            }
            // Only entities whose nearest projected point lies more than 0.1 nearer than the
            // target's nearest point count as occluders.
            if (occluderProjection.nearestDepth() >= (targetProjection.nearestDepth() - ENTITY_RAY_PADDING)) {
                continue;
            }

            maxOccluderCoverage = Math.max(maxOccluderCoverage, occluderProjection.coverage());
            maxCentralCoverage = Math.max(maxCentralCoverage, occluderProjection.centralCoverage());
            maxTargetOverlap = Math.max(maxTargetOverlap, occluderProjection.overlap(targetProjection));
        }

        boolean viable = visibleRatio >= MIN_TARGET_VISIBLE_RATIO
                && maxOccluderCoverage <= MAX_OCCLUDER_FRAME_COVERAGE
                && maxCentralCoverage <= MAX_OCCLUDER_CENTRAL_COVERAGE
                && maxTargetOverlap <= MAX_TARGET_OVERLAP;
        // Central coverage and target overlap are weighted more heavily. For example, 0.8 −
        // 0.2×0.75 − 0.1×1.25 − 0.05×1.5 = 0.45.
        double score = visibleRatio
                - (maxOccluderCoverage * 0.75)
                - (maxCentralCoverage * 1.25)
                - (maxTargetOverlap * 1.5);
        return new ViewAssessment(viable, score);
    }

    /**
     * Tries the centre-to-target offset first, then the fallback direction, then +X, each
     * flattened to Y = 0, so a unit vector is always returned.
     */
    private static Vec3 resolveHorizontalDirection(Vec3 sceneCenter, Vec3 targetPosition, Vec3 fallbackDirection) {
        Vec3 direction = sceneCenter == null ? Vec3.ZERO : targetPosition.subtract(sceneCenter);
        direction = new Vec3(direction.x, 0.0, direction.z);
        if (direction.lengthSqr() < 0.0001 && fallbackDirection != null) {
            direction = new Vec3(fallbackDirection.x, 0.0, fallbackDirection.z);
        }
        if (direction.lengthSqr() < 0.0001) {
            direction = new Vec3(1.0, 0.0, 0.0);
        }
        return direction.normalize();
    }

    private static boolean isViewRayClear(Level level, Vec3 start, Vec3 end, List<Entity> occluders, Entity target) {
        HitResult blockHit = level.clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()
        ));
        // A block counts only if it is hit strictly before the end point; a hit at the sample
        // point itself does not block the ray.
        if (blockHit.getType() == HitResult.Type.BLOCK && blockHit.getLocation().distanceToSqr(start) < (start.distanceToSqr(end) - 0.0001)) {
            return false;
        }

        if (occluders == null || occluders.isEmpty()) {
            return true;
        }

        double targetDistanceSqr = start.distanceToSqr(end);
        for (Entity occluder : occluders) {
            if (occluder == null || occluder == target || occluder.isRemoved()) {
                continue;
            }
            // Boxes are inflated by 0.1 so that rays grazing an occluder still count as blocked;
            // the target itself is skipped.
            Optional<Vec3> hit = occluder.getBoundingBox().inflate(ENTITY_RAY_PADDING).clip(start, end);
            if (hit.isPresent() && start.distanceToSqr(hit.get()) < targetDistanceSqr - 0.0001) {
                return false;
            }
        }
        return true;
    }

    /**
     * Five sample points: the head, the box centre, the two X faces at mid height, and a point
     * just above the bottom.
     */
    private static List<Vec3> sampleTargetPoints(Entity entity) {
        AABB bounds = entity.getBoundingBox();
        double centerX = (bounds.minX + bounds.maxX) * 0.5;
        double centerY = (bounds.minY + bounds.maxY) * 0.5;
        double centerZ = (bounds.minZ + bounds.maxZ) * 0.5;
        return List.of(
                resolveHeadLookTarget(entity),
                new Vec3(centerX, centerY, centerZ),
                new Vec3(bounds.minX, centerY, centerZ),
                new Vec3(bounds.maxX, centerY, centerZ),
                new Vec3(centerX, bounds.minY + 0.15, centerZ)
        );
    }

    /**
     * Takes the box centre and the centre of each of its six faces.
     */
    private static List<Vec3> sampleEntityBoundsPoints(AABB bounds) {
        double centerX = (bounds.minX + bounds.maxX) * 0.5;
        double centerY = (bounds.minY + bounds.maxY) * 0.5;
        double centerZ = (bounds.minZ + bounds.maxZ) * 0.5;
        List<Vec3> points = new ArrayList<>(7);
        points.add(new Vec3(centerX, centerY, centerZ));
        points.add(new Vec3(centerX, bounds.maxY, centerZ));
        points.add(new Vec3(centerX, bounds.minY, centerZ));
        points.add(new Vec3(bounds.minX, centerY, centerZ));
        points.add(new Vec3(bounds.maxX, centerY, centerZ));
        points.add(new Vec3(centerX, centerY, bounds.minZ));
        points.add(new Vec3(centerX, centerY, bounds.maxZ));
        return points;
    }

    /**
     * Builds a camera basis toward focusTarget. When looking straight up or down, the X axis
     * replaces world up to form the side axis. Screen coordinates are scaled so that ±1 is the
     * frame edge: tan 40° ≈ 0.839 vertically and ≈ 1.49 horizontally, so a point 1 up at depth 5
     * maps to y ≈ 0.24.
     */
    private static ProjectionBounds projectBounds(Vec3 cameraPos, Vec3 focusTarget, List<Vec3> points) {
        Vec3 forward = focusTarget.subtract(cameraPos);
        if (forward.lengthSqr() < 0.0001) {
            return new ProjectionBounds(false, 0.0, 0.0, 0.0, 0.0, Double.POSITIVE_INFINITY);
        }
        forward = forward.normalize();
        Vec3 worldUp = new Vec3(0.0, 1.0, 0.0);
        Vec3 right = forward.cross(worldUp);
        if (right.lengthSqr() < 0.0001) {
            right = forward.cross(new Vec3(1.0, 0.0, 0.0));
        }
        right = right.normalize();
        Vec3 up = right.cross(forward).normalize();

        double tanHalfVertical = Math.tan(Math.toRadians(CAMERA_VERTICAL_FOV_DEGREES) * 0.5);
        double tanHalfHorizontal = tanHalfVertical * CAMERA_ASPECT_RATIO;

        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double nearestDepth = Double.POSITIVE_INFINITY;
        boolean hasDepth = false;

        for (Vec3 point : points) {
            Vec3 delta = point.subtract(cameraPos);
            double depth = delta.dot(forward);
            // Points at or behind the camera plane are dropped; if all of them are, hasDepth stays
            // false.
            if (depth <= 0.05) {
                continue;
            }
            hasDepth = true;
            nearestDepth = Math.min(nearestDepth, depth);
            double x = delta.dot(right) / (depth * tanHalfHorizontal);
            double y = delta.dot(up) / (depth * tanHalfVertical);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }

        return new ProjectionBounds(hasDepth, minX, maxX, minY, maxY, nearestDepth);
    }

    /**
     * Clips the rectangle and returns a quarter of its area. The full [-1, 1] frame has area 4, so
     * the result is a fraction of the whole frame; for example, x [-0.5, 0.5] and y [0, 1] gives
     * 0.25.
     */
    private static double normalizedArea(
            double minX,
            double maxX,
            double minY,
            double maxY,
            double clipMinX,
            double clipMaxX,
            double clipMinY,
            double clipMaxY
    ) {
        double clampedMinX = Math.max(minX, clipMinX);
        double clampedMaxX = Math.min(maxX, clipMaxX);
        double clampedMinY = Math.max(minY, clipMinY);
        double clampedMaxY = Math.min(maxY, clipMaxY);
        if (clampedMaxX <= clampedMinX || clampedMaxY <= clampedMinY) {
            return 0.0;
        }
        double width = (clampedMaxX - clampedMinX) * 0.5;
        double height = (clampedMaxY - clampedMinY) * 0.5;
        return width * height;
    }

    /**
     * cameraHeight is an absolute world Y, not an offset from the target.
     */
    public record CloseShotProfile(
            Vec3 lookTarget,
            Vec3 forward,
            Vec3 right,
            double backingDistance,
            double lateralOffset,
            double cameraHeight
    ) {
    }

    public record SceneProfile(
            Vec3 orbitCenter,
            Vec3 lookTarget,
            double orbitRadius,
            double orbitHeight,
            double topDownHeight
    ) {
    }

    /**
     * A score of -1 means the view was rejected before any scoring took place.
     */
    public record ViewAssessment(boolean viable, double score) {
    }

    private record ProjectionBounds(
            boolean hasDepth,
            double minX,
            double maxX,
            double minY,
            double maxY,
            double nearestDepth
    ) {
        private double coverage() {
            return normalizedArea(minX, maxX, minY, maxY, -1.0, 1.0, -1.0, 1.0);
        }

        private double centralCoverage() {
            return normalizedArea(minX, maxX, minY, maxY, -CENTRAL_VIEW_BAND, CENTRAL_VIEW_BAND, -CENTRAL_VIEW_BAND, CENTRAL_VIEW_BAND);
        }

        /**
         * Intersects the two rectangles before clipping to the frame; if they are disjoint, the
         * reversed bounds make normalizedArea return 0.
         */
        private double overlap(ProjectionBounds other) {
            return normalizedArea(
                    Math.max(minX, other.minX),
                    Math.min(maxX, other.maxX),
                    Math.max(minY, other.minY),
                    Math.min(maxY, other.maxY),
                    -1.0,
                    1.0,
                    -1.0,
                    1.0
            );
        }
    }
}
