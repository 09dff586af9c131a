/*
 * Registers the blockjackpot command against the NeoForge CommandSourceStack types, with claim,
 * transfer and unclaim branches that each take a block position and act on the
 * CasinoMachineBlockEntity_neoforge there. Each executor gets the calling player and resolves the
 * machine through machine(). When the machine's method returns false it throws the shared DENIED
 * error. On success it sends a translated message with broadcast set to true and returns 1 as
 * Brigadier's success count.
 */
package com.obvarex.orecasino;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class CasinoCommands_neoforge {
    private static final SimpleCommandExceptionType DENIED = new SimpleCommandExceptionType(
            Component.translatable("business.ore_casino.command_denied"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("blockjackpot")
                .then(Commands.literal("claim")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> {
                                    // getPlayerOrException throws when the source is not a player,
                                    // such as the server console, so none of these branches can
                                    // run without a player actor.
                                    ServerPlayer actor = context.getSource().getPlayerOrException();
                                    CasinoMachineBlockEntity_neoforge machine = machine(context.getSource(),
                                            BlockPosArgument.getLoadedBlockPos(context, "pos"));
                                    if (!machine.claimLegacy(actor)) throw DENIED.create();
                                    context.getSource().sendSuccess(() -> Component.translatable("business.ore_casino.claimed"), true);
                                    return 1;
                                })))
                .then(Commands.literal("transfer")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> {
                                            ServerPlayer actor = context.getSource().getPlayerOrException();
                                            // EntityArgument.player() accepts exactly one player,
                                            // and the recipient's display name is reused in the
                                            // success message.
                                            ServerPlayer recipient = EntityArgument.getPlayer(context, "player");
                                            CasinoMachineBlockEntity_neoforge machine = machine(context.getSource(),
                                                    BlockPosArgument.getLoadedBlockPos(context, "pos"));
                                            if (!machine.transfer(actor, recipient)) throw DENIED.create();
                                            // The message is built lazily by the supplier, and
                                            // passing true also broadcasts it to other operators.
                                            context.getSource().sendSuccess(() -> Component.translatable(
                                                    "business.ore_casino.transferred", recipient.getDisplayName()), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("unclaim")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> {
                                    ServerPlayer actor = context.getSource().getPlayerOrException();
                                    CasinoMachineBlockEntity_neoforge machine = machine(context.getSource(),
                                            BlockPosArgument.getLoadedBlockPos(context, "pos"));
                                    if (!machine.unclaim(actor)) throw DENIED.create();
                                    context.getSource().sendSuccess(() -> Component.translatable("business.ore_casino.unclaimed"), true);
                                    return 1;
                                }))));
    }

    /**
     * A missing block entity yields null and any other block entity type fails instanceof. Both
     * throw DENIED, so callers cannot tell a wrong position from a refused action.
     */
    private static CasinoMachineBlockEntity_neoforge machine(CommandSourceStack source, BlockPos pos) throws CommandSyntaxException {
        if (source.getLevel().getBlockEntity(pos) instanceof CasinoMachineBlockEntity_neoforge machine) return machine;
        throw DENIED.create();
    }
}
