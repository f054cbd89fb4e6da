/* Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry (not served here): the codec of each payload type, per direction. */
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Unlike Fabric, this stub has no configuration-phase registries, and register returns nothing.
 */
public interface PayloadTypeRegistry<B extends FriendlyByteBuf> {
    <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> id, StreamCodec<? super B, T> codec);

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() {
        return PayloadTypeRegistryImpl.PLAY_C2S;
    }

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() {
        return PayloadTypeRegistryImpl.PLAY_S2C;
    }
}
