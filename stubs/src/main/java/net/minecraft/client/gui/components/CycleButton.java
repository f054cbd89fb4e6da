/* Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.CycleButton (not served here): a "name: value" button that steps through its values when pressed. */
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index, Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.index = index;
        this.value = values.get(index);
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    /**
     * The labels are literal ON and OFF here, where Minecraft uses translated option texts that
     * read the same in English.
     */
    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(on -> Component.literal(on ? "ON" : "OFF")).withValues(List.of(true, false)).withInitialValue(initialValue);
    }

    public T getValue() {
        return value;
    }

    /**
     * Always steps forward, wrapping from the last value to the first (index 1 of 2 goes to 0);
     * Minecraft steps backward while Shift is held, which this stub ignores.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        index = (index + 1) % values.size();
        value = values.get(index);
        updateMessage();
        onValueChange.onValueChange(this, value);
    }

    private void updateMessage() {
        setMessage(Component.literal(name.getString() + ": " + valueStringifier.apply(value).getString()));
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> cycleButton, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        public Builder<T> withValues(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            if (values.isEmpty()) {
                throw new IllegalStateException("No values for cycle button");
            }
            int index = Math.max(0, values.indexOf(initialValue));
            return new CycleButton<>(x, y, width, height, name, values, index, valueStringifier, onValueChange);
        }
    }
}
