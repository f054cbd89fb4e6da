/*
 * Registers the operator-only /weatherfx <weather> command, which hands a weather word and the
 * command source's position to ClientWeatherManager and echoes the word back.
 */
package com.nortevan.cobblemoncinematics.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.nortevan.cobblemoncinematics.client.weather.ClientWeatherManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public final class WeatherCommands {

    private WeatherCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("weatherfx")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("weather", StringArgumentType.word())
                                .executes(ctx -> {
                                    // Any single word is accepted here; this code does not check
                                    // it against known weather names.
                                    String weather = StringArgumentType.getString(ctx, "weather");
                                    Vec3 pos = ctx.getSource().getPosition();
                                    ClientWeatherManager.handleLocalWeatherChange(weather, pos);
                                    // Passing false keeps this feedback from being broadcast to
                                    // other operators.
                                    ctx.getSource().sendSuccess(() -> Component.literal("Weather FX: " + weather), false);
                                    return 1;
                                })
                        )
        );
    }
}
