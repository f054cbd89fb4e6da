/* Stand-in for Cobblemon's com.cobblemon.mod.common.client.gui.pc.PCGUI (not served here): the PC screen, its box view and its search box. */
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.client.storage.ClientPC;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PCGUI extends Screen {
    private final ClientPC pc;
    private StorageWidget storage;
    private EditBox filterWidget;

    public PCGUI(ClientPC pc) {
        super(Component.literal("PC"));
        this.pc = pc;
    }

    public ClientPC getPc() {
        return pc;
    }

    public StorageWidget getStorage() {
        return storage;
    }

    @Override
    protected void init() {
        storage = new StorageWidget(pc);
        filterWidget = new EditBox(font, (width - 349) / 2, (height - 205) / 2 - 14, 100, 12, Component.literal("Search"));
    }

    /** Typing goes to the search box, which has the focus. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return filterWidget.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return filterWidget.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
