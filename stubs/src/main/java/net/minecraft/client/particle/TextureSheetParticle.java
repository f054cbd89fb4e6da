/* Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.TextureSheetParticle (with SingleQuadParticle's quad, not served here): a camera-facing quad textured with one sprite. */
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void pickSprite(SpriteSet sprites) {
        setSprite(sprites.get(random));
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) {
            setSprite(sprites.get(age, lifetime));
        }
    }

    @Override
    public Particle scale(float scale) {
        quadSize *= scale;
        return super.scale(scale);
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    protected float getU0() {
        return sprite.getU0();
    }

    protected float getU1() {
        return sprite.getU1();
    }

    protected float getV0() {
        return sprite.getV0();
    }

    protected float getV1() {
        return sprite.getV1();
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cam = camera.getPosition();
        float px = (float) (Mth.lerp(partialTicks, xo, x) - cam.x);
        float py = (float) (Mth.lerp(partialTicks, yo, y) - cam.y);
        float pz = (float) (Mth.lerp(partialTicks, zo, z) - cam.z);
        // This stub always copies the camera's rotation, unlike Minecraft, whose quad takes its
        // facing from a camera mode that subclasses can override.
        Quaternionf rotation = new Quaternionf(camera.rotation());
        if (roll != 0.0F) {
            rotation.rotateZ(Mth.lerp(partialTicks, oRoll, roll));
        }
        float size = getQuadSize(partialTicks);
        int light = getLightColor(partialTicks);
        vertex(buffer, rotation, px, py, pz, 1.0F, -1.0F, size, getU1(), getV1(), light);
        vertex(buffer, rotation, px, py, pz, 1.0F, 1.0F, size, getU1(), getV0(), light);
        vertex(buffer, rotation, px, py, pz, -1.0F, 1.0F, size, getU0(), getV0(), light);
        vertex(buffer, rotation, px, py, pz, -1.0F, -1.0F, size, getU0(), getV1(), light);
    }

    private void vertex(VertexConsumer buffer, Quaternionf rotation, float x, float y, float z, float cornerX, float cornerY, float size, float u, float v, int light) {
        Vector3f corner = new Vector3f(cornerX, cornerY, 0.0F).rotate(rotation).mul(size).add(x, y, z);
        buffer.addVertex(corner.x(), corner.y(), corner.z()).setUv(u, v).setColor(rCol, gCol, bCol, alpha).setLight(light);
    }
}
