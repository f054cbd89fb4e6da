/* Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent (not served here): a text component. */
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;

    public MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
