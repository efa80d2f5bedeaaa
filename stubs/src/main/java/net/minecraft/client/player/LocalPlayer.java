// Stand-in for Minecraft's LocalPlayer: the client's own player, moved by its keyboard input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public Input input;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.input = new KeyboardInput(Minecraft.getInstance().options);
    }

    @Override
    public void tick() {
        super.tick();
        // Never slowed here; Minecraft slows the input while sneaking.
        input.tick(false, 0.3F);
    }
}
