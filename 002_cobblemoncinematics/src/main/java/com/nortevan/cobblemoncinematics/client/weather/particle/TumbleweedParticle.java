/*
 * Simulates a client-side tumbleweed that drifts with a slowly turning wind, hops along the
 * terrain surface and rolls to match how far it actually moved, then draws itself as a cluster of
 * rotated textured cards. Each tick first copies every angle and direction into its previous
 * field, then steers and accelerates the velocity in applyWindForces, applies gravity, snaps to
 * the heightmap and handles bounces. It then derives the roll heading and spin from the
 * displacement and updates the fade. pickNextBehaviorWindow re-rolls the target speed and turn
 * rate at random intervals. render interpolates each previous/current pair with the partial tick
 * and emits one quad per entry of the plane tables.
 */
package com.nortevan.cobblemoncinematics.client.weather.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class TumbleweedParticle extends TextureSheetParticle {
    private static final float TWO_PI = (float) (Math.PI * 2.0);
    private static final float HALF_PI = (float) (Math.PI / 2.0);
    /**
     * Yaw in radians of each card; index i of the yaw, pitch and scale tables describes one card,
     * and render loops over this array's length, so the other two must be at least as long (all
     * three hold twelve).
     */
    private static final float[] PLANE_YAWS = {
            0.0f, 1.0471976f, 2.0943952f, (float) Math.PI, 4.1887903f, 5.2359877f,
            0.5235988f, HALF_PI, 2.6179938f, 4.712389f, 0.7853982f, 3.9269907f
    };
    private static final float[] PLANE_PITCHES = {-0.65f, -0.35f, -0.1f, 0.15f, 0.45f, 0.75f, 1.3823009f, 1.303761f, -1.303761f, -1.3823009f, 0.75398225f, -0.75398225f};
    private static final float[] PLANE_SCALES = {1.0f, 0.96f, 0.92f, 0.95f, 0.9f, 0.88f, 0.72f, 0.76f, 0.76f, 0.72f, 0.84f, 0.84f};

    /**
     * Heading in radians, eased toward the roll direction while the particle moves; every
     * previous* field is copied at the start of tick so render can interpolate between ticks.
     */
    private float yaw;
    private float previousYaw;
    private float axialSpin;
    private float previousAxialSpin;
    private float tumbleSpin;
    private float previousTumbleSpin;
    private float precession;
    private float previousPrecession;
    private float bank;
    private float previousBank;
    /**
     * Angular step per tick added to axialSpin; unlike the angles it is never wrapped.
     */
    private float spinMomentum;

    /**
     * Unit vector of the wind heading, rotated a little every tick by applyWindForces.
     */
    private double windX;
    private double windZ;
    /**
     * Unit heading the velocity is pushed along; it turns toward the wind at a capped rate and is
     * also blended toward the actual movement.
     */
    private double travelDirX;
    private double travelDirZ;
    /**
     * Unit heading the visual roll follows, taken from real displacement rather than velocity.
     */
    private double rollDirX;
    private double rollDirZ;
    private double previousRollDirX;
    private double previousRollDirZ;

    /**
     * Horizontal speed in blocks per tick that applyWindForces accelerates toward; reset by each
     * behaviour window.
     */
    private float targetTravelSpeed;
    private float windTurnRate;
    private int nextBehaviorTick;
    /**
     * Random offsets for the sine terms, so particles spawned together do not sway in step.
     */
    private final float motionPhase;
    private final float spinPhase;

    private boolean isGrounded;
    private boolean wasGrounded;
    /**
     * Counts every landing, including ones too slow to produce a bounce.
     */
    private int bounceCount;
    /**
     * Once set it is never cleared; alpha then drains by 0.032 per tick, about 29 ticks from 0.92.
     */
    private boolean dying;

    protected TumbleweedParticle(ClientLevel level, double x, double y, double z,
                                 double xSpeed, double ySpeed, double zSpeed,
                                 SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);

        // Adds up to ±0.004 of jitter to the spawn speed; the vertical spawn speed is discarded.
        this.xd = xSpeed + (this.random.nextDouble() - 0.5) * 0.008;
        this.yd = 0.0;
        this.zd = zSpeed + (this.random.nextDouble() - 0.5) * 0.008;

        // Lifetime is 150 to 269 ticks.
        this.lifetime = 150 + this.random.nextInt(120);
        this.quadSize = 0.34f + this.random.nextFloat() * 0.18f;

        this.rCol = 0.56f + this.random.nextFloat() * 0.1f;
        this.gCol = 0.44f + this.random.nextFloat() * 0.08f;
        this.bCol = 0.26f + this.random.nextFloat() * 0.06f;
        this.alpha = 0.0f;

        // Vanilla collision is off; ground contact comes only from the heightmap check in tick.
        this.hasPhysics = false;

        double initialSpeed = Math.sqrt(xd * xd + zd * zd);
        // With no usable spawn velocity the wind heading is random and the speed is taken as
        // 0.035, which the clamp below lifts to 0.06.
        if (initialSpeed < 0.0001) {
            float angle = this.random.nextFloat() * TWO_PI;
            this.windX = Mth.cos(angle);
            this.windZ = Mth.sin(angle);
            initialSpeed = 0.035;
        } else {
            this.windX = xd / initialSpeed;
            this.windZ = zd / initialSpeed;
        }

        // For example, a spawn speed of 0.25 starts with a target of 0.18.
        this.targetTravelSpeed = Mth.clamp((float) initialSpeed, 0.06f, 0.18f);
        this.windTurnRate = (this.random.nextFloat() - 0.5f) * 0.025f;
        this.nextBehaviorTick = 12 + this.random.nextInt(32);
        this.motionPhase = this.random.nextFloat() * TWO_PI;
        this.spinPhase = this.random.nextFloat() * TWO_PI;

        this.travelDirX = windX;
        this.travelDirZ = windZ;
        this.rollDirX = travelDirX;
        this.rollDirZ = travelDirZ;
        this.previousRollDirX = rollDirX;
        this.previousRollDirZ = rollDirZ;

        this.yaw = (float) Math.atan2(zd, xd);
        this.previousYaw = yaw;

        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        // Must run before anything changes, because render interpolates from these saved values to
        // the new ones.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.previousYaw = yaw;
        this.previousAxialSpin = axialSpin;
        this.previousTumbleSpin = tumbleSpin;
        this.previousPrecession = precession;
        this.previousBank = bank;
        this.previousRollDirX = rollDirX;
        this.previousRollDirZ = rollDirZ;

        // The comparison uses the old age, so the particle is removed on the tick its age reaches
        // lifetime.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // The first window opens at age 12 to 43.
        if (this.age >= this.nextBehaviorTick) {
            pickNextBehaviorWindow();
        }

        applyWindForces();

        // Gravity is added before moving, so a grounded particle dips below the surface each tick
        // and is snapped back up.
        this.yd -= 0.032;
        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;

        wasGrounded = isGrounded;
        double groundY = getTerrainHeight();
        if (this.y <= groundY) {
            this.y = groundY;
            isGrounded = true;
            // Bounces happen only on the first grounded tick and only while fewer than six
            // landings have occurred. For example, hSpeed 0.1 with target 0.1 gives a strength of
            // 0.075 and an upward speed of 0.045 to 0.075.
            if (!wasGrounded) {
                double hSpeed = Math.sqrt(xd * xd + zd * zd);
                if (hSpeed > 0.01 && bounceCount < 6) {
                    double bounceStrength = hSpeed * 0.45 + targetTravelSpeed * 0.30;
                    if (this.random.nextFloat() < 0.25f) {
                        bounceStrength *= 1.15 + this.random.nextDouble() * 0.3;
                    }

                    this.yd = bounceStrength * (0.6 + this.random.nextDouble() * 0.4);

                    // Axis perpendicular to the wind; the random side kick grows with horizontal
                    // speed.
                    double perpX = -windZ;
                    double perpZ = windX;
                    double sideKick = (this.random.nextDouble() - 0.5) * (0.01 + hSpeed * 0.12);
                    this.xd += perpX * sideKick;
                    this.zd += perpZ * sideKick;
                }
                bounceCount++;
            } else {
                // While the particle stays grounded, downward speed is cancelled, and a small
                // random hop may start; a target of 0.1 gives about a 2.7% chance per tick.
                if (this.yd < 0.0) {
                    this.yd = 0.0;
                }
                double hSpeed = Math.sqrt(xd * xd + zd * zd);
                if (hSpeed > 0.015 && this.random.nextFloat() < 0.015f + targetTravelSpeed * 0.12f) {
                    this.yd = 0.03 + this.random.nextDouble() * 0.05;
                }
            }
        } else {
            isGrounded = false;
        }

        // Ground friction removes 0.6% of horizontal speed per tick and air drag 0.3%; only
        // airborne particles lose vertical speed.
        if (isGrounded) {
            this.xd *= 0.994;
            this.zd *= 0.994;
        } else {
            this.xd *= 0.997;
            this.zd *= 0.997;
            this.yd *= 0.99;
        }

        // Movements of 0.002 or less are skipped, so a near-still particle keeps its headings
        // instead of taking atan2 of tiny noise.
        double movedX = this.x - this.xo;
        double movedZ = this.z - this.zo;
        double movedHorizontal = Math.sqrt(movedX * movedX + movedZ * movedZ);
        if (movedHorizontal > 0.002) {
            double invMoved = 1.0 / movedHorizontal;
            double moveDirX = movedX * invMoved;
            double moveDirZ = movedZ * invMoved;

            float currentRollYaw = (float) Math.atan2(rollDirZ, rollDirX);
            float targetRollYaw = (float) Math.atan2(moveDirZ, moveDirX);
            // The wrapped turn is capped at 0.12 rad per tick on the ground and 0.20 in the air.
            float rollDelta = wrapDelta(targetRollYaw - currentRollYaw);
            float maxRollTurn = isGrounded ? 0.12f : 0.20f;
            rollDelta = Mth.clamp(rollDelta, -maxRollTurn, maxRollTurn);
            float newRollYaw = currentRollYaw + rollDelta;
            rollDirX = Mth.cos(newRollYaw);
            rollDirZ = Mth.sin(newRollYaw);

            double dirBlend = isGrounded ? 0.15 : 0.20;
            // Lerping two unit vectors shortens the result, so it is renormalised; the guard
            // covers directions that nearly cancel.
            travelDirX = Mth.lerp(dirBlend, travelDirX, moveDirX);
            travelDirZ = Mth.lerp(dirBlend, travelDirZ, moveDirZ);
            double dirLen = Math.sqrt(travelDirX * travelDirX + travelDirZ * travelDirZ);
            if (dirLen > 1.0e-5) {
                travelDirX /= dirLen;
                travelDirZ /= dirLen;
            }
        }

        // Recomputed after friction; this is the speed the yaw easing and the settle check use.
        double hSpeed = Math.sqrt(xd * xd + zd * zd);
        if (hSpeed > 0.005) {
            float yawBlend = isGrounded ? 0.25f : 0.18f;
            yaw = lerpRadians(yaw, (float) Math.atan2(rollDirZ, rollDirX), yawBlend);
        }

        // Spin equals distance over radius, as for a wheel rolling without slipping. For example,
        // quadSize 0.4 gives radius 0.34, and a forward step of 0.1 gives about 0.29 rad per tick.
        float tumbleRadius = Math.max(0.09f, this.quadSize * 0.85f);
        // Only movement along the roll heading counts, and backward movement counts as zero.
        float forwardStep = (float) Math.max(0.0, movedX * rollDirX + movedZ * rollDirZ);
        float verticalSpeed = (float) Math.abs(yd);
        float targetSpinRate = forwardStep / tumbleRadius;
        if (!isGrounded) {
            targetSpinRate += verticalSpeed * 0.20f / tumbleRadius;
        }

        // Momentum eases toward the rolling rate while moving and decays 5% per tick when nearly
        // still.
        if (forwardStep > 0.001f || verticalSpeed > 0.005f) {
            spinMomentum = Mth.lerp(isGrounded ? 0.60f : 0.30f, spinMomentum, targetSpinRate);
        } else {
            spinMomentum *= 0.95f;
        }

        // Keeps a slow idle spin of 12% of the target speed, approached gradually.
        float minSpin = targetTravelSpeed * 0.12f;
        if (spinMomentum < minSpin) {
            spinMomentum = Mth.lerp(0.08f, spinMomentum, minSpin);
        }

        float totalSpeed = (float) Math.sqrt(forwardStep * forwardStep + verticalSpeed * verticalSpeed);
        // Ramps from 0 at a total speed of 0.001 to 1 at 0.081.
        float movementFactor = Mth.clamp((totalSpeed - 0.001f) / 0.08f, 0.0f, 1.0f);
        float airJitter = isGrounded ? 0.0f : Mth.sin(this.age * 0.16f + spinPhase) * 0.01f * movementFactor;
        axialSpin += spinMomentum + airJitter;

        // On the ground the tumble, precession and bank wobble settle back to zero; in the air
        // they build from the spin.
        if (isGrounded) {
            tumbleSpin = Mth.lerp(0.45f, tumbleSpin, 0.0f);
            precession = Mth.lerp(0.45f, precession, 0.0f);
            bank = Mth.lerp(0.35f, bank, 0.0f);
        } else {
            tumbleSpin = Mth.lerp(0.25f, tumbleSpin, spinMomentum * 0.24f);
            precession += spinMomentum * 0.08f;
            float bankTarget = Mth.sin(precession + spinPhase) * 0.08f * movementFactor;
            bank = Mth.lerp(0.20f, bank, bankTarget);
        }

        // Keeps the accumulating angles bounded; interpolation copes with the wrap because
        // lerpRadians takes the short way.
        axialSpin = wrapRadians(axialSpin);
        tumbleSpin = wrapRadians(tumbleSpin);
        precession = wrapRadians(precession);

        // A particle starts dying once it has settled (grounded, at least five landings, older
        // than 80 ticks and nearly stopped) or in its last 30 ticks.
        if (!dying) {
            if (isGrounded && bounceCount >= 5 && this.age > 80 && hSpeed < 0.004) {
                dying = true;
            } else if (this.age > this.lifetime - 30) {
                dying = true;
            }
        }
        // The fade may finish and remove the particle before its lifetime ends.
        if (dying) {
            this.alpha -= 0.032f;
            if (this.alpha <= 0.0f) {
                this.alpha = 0.0f;
                this.remove();
                return;
            }
        } else if (this.age < 20) {
            // Fades in over 20 ticks, for example age 10 gives alpha 0.5, capped at 0.92.
            this.alpha = Mth.clamp((float) this.age / 20.0f, 0.0f, 0.92f);
        } else {
            this.alpha = 0.92f;
        }
    }

    private double getTerrainHeight() {
        // Without a level the current y is returned, which the caller then treats as ground
        // contact.
        if (level == null) return y;
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        // Uses the column's top motion-blocking surface, so the particle rides over anything solid
        // rather than using its own collision.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
    }

    private void applyWindForces() {
        // The wind heading rotates by 0.45 of the turn rate each tick plus a sway of up to ±0.01
        // rad.
        float windAngle = (float) Math.atan2(windZ, windX);
        float sway = Mth.sin(this.age * 0.07f + motionPhase) * 0.01f;
        windAngle += windTurnRate * 0.45f + sway;
        windX = Mth.cos(windAngle);
        windZ = Mth.sin(windAngle);

        float desiredAngle = windAngle;
        float travelLength = (float) Math.sqrt(travelDirX * travelDirX + travelDirZ * travelDirZ);
        float currentAngle = travelLength < 1.0e-5f ? desiredAngle : (float) Math.atan2(travelDirZ, travelDirX);
        float angleDelta = wrapDelta(desiredAngle - currentAngle);
        // The turn cap grows with speed; a target of 0.1 allows 0.024 rad per tick.
        float maxTurnPerTick = 0.012f + targetTravelSpeed * 0.12f;
        angleDelta = Mth.clamp(angleDelta, -maxTurnPerTick, maxTurnPerTick);
        float newTravelAngle = currentAngle + angleDelta;
        travelDirX = Mth.cos(newTravelAngle);
        travelDirZ = Mth.sin(newTravelAngle);

        double horizontalSpeed = Math.sqrt(xd * xd + zd * zd);
        double speedDelta = targetTravelSpeed - horizontalSpeed;
        // Speeding up is capped at 0.012 and slowing down at 0.004 per tick. For example, target
        // 0.1 at speed 0.05 wants 0.0225 and gets 0.012.
        double accel = Mth.clamp(speedDelta * 0.45, -0.004, 0.012);
        this.xd += travelDirX * accel;
        this.zd += travelDirZ * accel;

        // Activity is 0 below a speed of 0.01 and 1 above 0.08, so the forward and side pulses
        // vanish when the particle is slow.
        double activity = Mth.clamp((horizontalSpeed - 0.01) / 0.07, 0.0, 1.0);
        double forwardPulse = Mth.sin(this.age * 0.11f + motionPhase) * (0.0007 + targetTravelSpeed * 0.004) * activity;
        this.xd += travelDirX * forwardPulse;
        this.zd += travelDirZ * forwardPulse;

        double sideX = -travelDirZ;
        double sideZ = travelDirX;
        double sidePulse = Mth.cos(this.age * 0.09f + motionPhase * 1.37f) * (0.0003 + targetTravelSpeed * 0.0015) * activity;
        this.xd += sideX * sidePulse;
        this.zd += sideZ * sidePulse;
    }

    private void pickNextBehaviorWindow() {
        // The buckets are slow (12%, 0.04 to 0.07), medium (43%, 0.07 to 0.13) and fast (45%, 0.12
        // to 0.20); a fast window can exceed the constructor's 0.18 clamp.
        float bucket = this.random.nextFloat();
        if (bucket < 0.12f) {
            targetTravelSpeed = 0.04f + this.random.nextFloat() * 0.03f;
            nextBehaviorTick = this.age + 8 + this.random.nextInt(15);
        } else if (bucket < 0.55f) {
            targetTravelSpeed = 0.07f + this.random.nextFloat() * 0.06f;
            nextBehaviorTick = this.age + 12 + this.random.nextInt(30);
        } else {
            targetTravelSpeed = 0.12f + this.random.nextFloat() * 0.08f;
            nextBehaviorTick = this.age + 15 + this.random.nextInt(35);
        }
        // Faster windows get a wider random turn rate.
        windTurnRate = (this.random.nextFloat() - 0.5f) * (0.015f + targetTravelSpeed * 0.30f);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        // Position is interpolated and made relative to the camera, as the vertex buffer expects.
        float x = (float) (Mth.lerp(partialTicks, this.xo, this.x) - camera.getPosition().x());
        float y = (float) (Mth.lerp(partialTicks, this.yo, this.y) - camera.getPosition().y());
        float z = (float) (Mth.lerp(partialTicks, this.zo, this.z) - camera.getPosition().z());

        float yawNow = lerpRadians(previousYaw, yaw, partialTicks);
        float axialNow = lerpRadians(previousAxialSpin, axialSpin, partialTicks);
        float tumbleNow = lerpRadians(previousTumbleSpin, tumbleSpin, partialTicks);
        float precessionNow = lerpRadians(previousPrecession, precession, partialTicks);
        float bankNow = Mth.lerp(partialTicks, previousBank, bank);

        float cardSize = this.getQuadSize(partialTicks);
        // The cluster centre is raised by 0.75 of the card size above the tracked ground point.
        float centerY = y + cardSize * 0.75f;
        int light = this.getLightColor(partialTicks);

        double prevRollDirLength = Math.sqrt(previousRollDirX * previousRollDirX + previousRollDirZ * previousRollDirZ);
        double currRollDirLength = Math.sqrt(rollDirX * rollDirX + rollDirZ * rollDirZ);
        // A zero-length roll direction falls back to the interpolated yaw.
        float prevRollYaw = prevRollDirLength > 1.0e-5 ? (float) Math.atan2(previousRollDirZ, previousRollDirX) : yawNow;
        float currRollYaw = currRollDirLength > 1.0e-5 ? (float) Math.atan2(rollDirZ, rollDirX) : yawNow;
        float renderYaw = lerpRadians(prevRollYaw, currRollYaw, partialTicks);

        float headingWobble = isGrounded ? 0.0f : Mth.sin(precessionNow * 0.35f + spinPhase) * 0.006f;
        // The airborne tumble adds 12% of its angle to the roll.
        float rollNow = axialNow + tumbleNow * (isGrounded ? 0.0f : 0.12f);

        Quaternionf baseRotation = new Quaternionf()
                .rotateY(renderYaw + headingWobble)
                .rotateX(bankNow * 0.25f)
                .rotateZ(-rollNow);

        // Each card copies the shared base rotation, then adds its own table yaw and pitch, a roll
        // offset of 0.42 rad per index and, in the air, a small jitter.
        for (int i = 0; i < PLANE_YAWS.length; i++) {
            float jitterAmplitude = isGrounded ? 0.0f : 0.02f;
            float planeJitter = Mth.sin(precessionNow * 0.4f + spinPhase + i * 0.9f) * jitterAmplitude;
            Quaternionf planeRotation = new Quaternionf(baseRotation)
                    .rotateY(PLANE_YAWS[i] + planeJitter)
                    .rotateX(PLANE_PITCHES[i])
                    .rotateZ(i * 0.42f + tumbleNow * (isGrounded ? 0.0f : 0.02f));
            renderCard(buffer, planeRotation, x, centerY, z, cardSize * PLANE_SCALES[i], light);
        }
    }

    @Override
    public AABB getRenderBoundingBox(float partialTicks) {
        // Horizontal reach is 2.2 times the quad size; the box extends 0.02 below the position and
        // 2.4 radii above it, using the current position rather than the interpolated one.
        float radius = this.getQuadSize(partialTicks) * 2.2f;
        return new AABB(
                x - radius, y - 0.02, z - radius,
                x + radius, y + radius * 2.4f, z + radius
        );
    }

    private void renderCard(VertexConsumer buffer, Quaternionf rotation, float centerX, float centerY, float centerZ, float size, int packedLight) {
        float u0 = this.getU0();
        float u1 = this.getU1();
        float v0 = this.getV0();
        float v1 = this.getV1();

        // Corners at ±1 in the card's own plane map to the four sprite UV corners.
        renderCardVertex(buffer, rotation, centerX, centerY, centerZ, size, 1.0f, -1.0f, u1, v1, packedLight);
        renderCardVertex(buffer, rotation, centerX, centerY, centerZ, size, 1.0f, 1.0f, u1, v0, packedLight);
        renderCardVertex(buffer, rotation, centerX, centerY, centerZ, size, -1.0f, 1.0f, u0, v0, packedLight);
        renderCardVertex(buffer, rotation, centerX, centerY, centerZ, size, -1.0f, -1.0f, u0, v1, packedLight);
    }

    private void renderCardVertex(VertexConsumer buffer, Quaternionf rotation, float centerX, float centerY, float centerZ, float size, float localX, float localY, float u, float v, int packedLight) {
        // Each unit corner is rotated, scaled by size and moved to the centre, so a card is 2 ×
        // size across.
        Vector3f transformed = new Vector3f(localX, localY, 0.0f)
                .rotate(rotation)
                .mul(size)
                .add(centerX, centerY, centerZ);
        buffer.addVertex(transformed.x(), transformed.y(), transformed.z())
                .setUv(u, v)
                .setColor(this.rCol, this.gCol, this.bCol, this.alpha)
                .setLight(packedLight);
    }

    /**
     * Returns the equivalent angle in [-π, π]. For example, 5 rad becomes about -1.28.
     */
    private static float wrapDelta(float delta) {
        delta %= TWO_PI;
        if (delta > Math.PI) {
            delta -= TWO_PI;
        } else if (delta < -Math.PI) {
            delta += TWO_PI;
        }
        return delta;
    }

    private static float wrapRadians(float value) {
        // The remainder is applied only beyond a full turn and keeps the sign, so results stay in
        // [-2π, 2π].
        if (value > TWO_PI || value < -TWO_PI) {
            value %= TWO_PI;
        }
        return value;
    }

    private static float lerpRadians(float from, float to, float amount) {
        // Interpolates the short way round. For example, from 3.0 to -3.0 the delta wraps to about
        // 0.28, so the halfway point is about 3.14, not 0.
        float delta = wrapDelta(to - from);
        return from + delta * amount;
    }

    /**
     * Factory that hands every created tumbleweed the same sprite set; the particle type argument
     * is not consulted.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new TumbleweedParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
