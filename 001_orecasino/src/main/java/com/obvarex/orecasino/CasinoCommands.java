/*
 * Registers a blockjackpot command tree with claim, transfer and unclaim branches, each taking a
 * block position and acting on the CasinoMachineBlockEntity found there. Every branch resolves the
 * calling player and looks the machine up through machine(). A false result from the machine's own
 * method becomes the shared DENIED error. Only on success does a branch send a feedback message
 * and return 1.
 */
package com.obvarex.orecasino;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class CasinoCommands {
    /**
     * One error shared by every failure in this class, so a missing machine and a refused action
     * give the same message.
     */
    private static final SimpleCommandExceptionType DENIED = new SimpleCommandExceptionType(
            class_2561.method_43471("business.ore_casino.command_denied"));

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Only claim carries a requires check. Transfer and unclaim have none, so whether they
        // proceed rests solely on what the machine's transfer or unclaim returns.
        dispatcher.register(class_2170.method_9247("blockjackpot")
                .then(class_2170.method_9247("claim")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(context -> {
                                    // The actor is resolved before the machine lookup and is the
                                    // player that claimLegacy is asked about.
                                    class_3222 actor = context.getSource().method_9207();
                                    CasinoMachineBlockEntity machine = machine(context.getSource(),
                                            class_2262.method_9696(context, "pos"));
                                    if (!machine.claimLegacy(actor)) throw DENIED.create();
                                    context.getSource().method_9226(() -> class_2561.method_43471("business.ore_casino.claimed"), true);
                                    return 1;
                                })))
                .then(class_2170.method_9247("transfer")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> {
                                            class_3222 actor = context.getSource().method_9207();
                                            // The recipient comes from the player argument. The
                                            // transfer call gets both the caller and the
                                            // recipient, and the recipient's display name is put
                                            // into the success message.
                                            class_3222 recipient = class_2186.method_9315(context, "player");
                                            CasinoMachineBlockEntity machine = machine(context.getSource(),
                                                    class_2262.method_9696(context, "pos"));
                                            if (!machine.transfer(actor, recipient)) throw DENIED.create();
                                            context.getSource().method_9226(() -> class_2561.method_43469(
                                                    "business.ore_casino.transferred", recipient.method_5476()), true);
                                            return 1;
                                        }))))
                .then(class_2170.method_9247("unclaim")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(context -> {
                                    class_3222 actor = context.getSource().method_9207();
                                    CasinoMachineBlockEntity machine = machine(context.getSource(),
                                            class_2262.method_9696(context, "pos"));
                                    if (!machine.unclaim(actor)) throw DENIED.create();
                                    context.getSource().method_9226(() -> class_2561.method_43471("business.ore_casino.unclaimed"), true);
                                    return 1;
                                }))));
    }

    /**
     * Returns the block entity at pos only when it is a CasinoMachineBlockEntity. A null entry or
     * any other block entity fails the instanceof check and throws DENIED, the same error as a
     * refused action.
     */
    private static CasinoMachineBlockEntity machine(class_2168 source, class_2338 pos) throws CommandSyntaxException {
        if (source.method_9225().method_8321(pos) instanceof CasinoMachineBlockEntity machine) return machine;
        throw DENIED.create();
    }
}
