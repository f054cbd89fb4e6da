/* Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Display (not served here): display entities; TextDisplay keeps its text. */
package net.minecraft.world.entity;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public Component getText() {
            return text;
        }

        /**
         * Only the text is saved and read here, whereas Minecraft's text displays also keep line
         * width, opacity, background, shadow and alignment.
         */
        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            if (tag.contains("text", Tag.TAG_STRING)) {
                text = Component.Serializer.fromJson(tag.getString("text"), RegistryAccess.EMPTY);
            }
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            tag.putString("text", Component.Serializer.toJson(text, RegistryAccess.EMPTY));
        }
    }
}
