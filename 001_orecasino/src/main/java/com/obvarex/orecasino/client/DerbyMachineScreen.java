/*
 * Client screen for a derby betting machine. It turns button clicks and clicks on racer rows into
 * numeric ids sent through field_22787.field_1761.method_2900 with the menu's field_7763. It then
 * animates a race from values it reads from the menu: balance, wager, raceSequence, result, winner
 * and selectedRacer. method_37432 runs once per tick and counts raceTicks down from RACE_DURATION,
 * playing cue sounds and disabling the controls while it is positive. The drawing methods read the
 * same raceTicks, screenTicks and celebrationTicks to place racers, start lights and confetti. The
 * screen never picks the winner; it only animates toward the winner and result the menu reports.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.DerbyMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_465;

public final class DerbyMachineScreen extends class_465<DerbyMachineMenu> {
    /**
     * Total animation length in ticks, including the COUNTDOWN_TICKS countdown, which leaves 104
     * ticks of actual racing.
     */
    private static final int RACE_DURATION = 132;
    private static final int COUNTDOWN_TICKS = 28;

    private static final int PANEL = 0xF0342319;
    private static final int PANEL_LIGHT = 0xFF654329;
    private static final int BORDER = 0xFF9B683A;
    private static final int GOLD = 0xFFFFD45A;
    private static final int COPPER = 0xFFE8844A;
    private static final int TEXT = 0xFFFFF5DE;
    private static final int MUTED = 0xFFD8C6A6;
    private static final int GRASS = 0xFF4C8B45;
    private static final int GRASS_DARK = 0xFF326538;

    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton raceButton;
    /**
     * Compared with the menu's raceSequence on every tick, and any change restarts the animation.
     * It starts at 0, so a nonzero sequence already in the menu when the screen opens starts an
     * animation on the first tick.
     */
    private int lastRaceSequence;
    /**
     * Last result code already reacted to, so a result change that arrives while no race is
     * animating is handled only once.
     */
    private int lastResult = 0;
    private int raceTicks;
    private int screenTicks;
    /**
     * -1 means the balance has not been read yet. The shown balance stays frozen while a race
     * animates, so the payout is not revealed before the racers finish.
     */
    private int visibleBalance = -1;
    /**
     * Counts down from 60 after a win and drives drawConfetti; it stays 0 for every other result.
     */
    private int celebrationTicks;

    public DerbyMachineScreen(DerbyMachineMenu menu, class_1661 inventory, class_2561 title) {
        // 372 is the two panels drawn in drawCasinoBoard (228 + 6 gap + 138), and field_2779 (238)
        // is used as their height.
        super(menu, inventory, title); field_2792 = 372; field_2779 = 238;
        this.field_25270 = 1_000;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Cleared so a repeated call does not keep the previous buttons in controls while new ones
        // are added.
        controls.clear();

        int originX = field_2776;
        int originY = field_2800;
        // Ids 0–5 form three left/right pairs, with even ids on the left and odd ids on the right.
        // By their rows they sit beside the wager item (y 149), the bet amount (y 176) and the
        // chosen racer (y 197).
        control(new CasinoButton(originX + 12, originY + 149, 20, 18,
                class_2561.method_43470("<"), () -> sendButton(0, false)));
        control(new CasinoButton(originX + 196, originY + 149, 20, 18,
                class_2561.method_43470(">"), () -> sendButton(1, false)));
        control(new CasinoButton(originX + 12, originY + 176, 20, 18,
                class_2561.method_43470("-"), () -> sendButton(2, false)));
        control(new CasinoButton(originX + 196, originY + 176, 20, 18,
                class_2561.method_43470("+"), () -> sendButton(3, false)));
        control(new CasinoButton(originX + 12, originY + 197, 20, 18,
                class_2561.method_43470("<"), () -> sendButton(4, false)));
        control(new CasinoButton(originX + 196, originY + 197, 20, 18,
                class_2561.method_43470(">"), () -> sendButton(5, false)));

        // Id 6 is the only button that passes startsRace, so only it can start the local
        // animation.
        raceButton = control(new CasinoButton(originX + 69, originY + 218, 90, 18,
                class_2561.method_43471("gui.ore_casino.race"),
                () -> sendButton(6, true)));

        visibleBalance = field_2797.balance();
        playSound(class_3417.field_48793, 0.45f, 1.2f);
    }

    private CasinoButton control(CasinoButton button) {
        controls.add(button);
        // Registers the button with the screen through method_37063 and keeps it in controls, so
        // method_37432 can enable or disable it.
        return method_37063(button);
    }

    private void sendButton(int id, boolean startsRace) {
        // Every click is dropped while an animation runs, which also blocks changing the bet or
        // racer mid-race.
        if (field_22787 == null || field_22787.field_1761 == null || raceTicks > 0) {
            return;
        }
        // The local animation starts only when the balance covers the wager. If raceSequence then
        // changes, method_37432 sets raceTicks back to RACE_DURATION, so the countdown starts
        // over.
        if (startsRace && field_2797.balance() >= field_2797.wagerAmount()) {
            visibleBalance = field_2797.balance();
            raceTicks = RACE_DURATION;
            playSound(class_3417.field_14962, 0.8f, 0.78f);
        }
        // The id is sent even when the balance is too low. The result the menu reports decides
        // what happens next; for example, result 3 shows need_items.
        field_22787.field_1761.method_2900(field_2797.field_7763, id);
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        // The hit area (x 240–366, rows 49 + 38·racer, 33 tall) matches the rows drawPayouts draws
        // at x + 234. Racer picks are also blocked during a race.
        if (raceTicks <= 0 && x >= field_2776 + 240 && x < field_2776 + 366) {
            for (int racer = 0; racer < DerbyMachineMenu.RACERS.length; racer++) {
                int rowY = field_2800 + 49 + racer * 38;
                if (y >= rowY && y < rowY + 33) {
                    if (field_22787 != null && field_22787.field_1761 != null) {
                        // Racer choice buttons start at id 10
                        field_22787.field_1761.method_2900(field_2797.field_7763, 10 + racer);
                        playSound(class_3417.field_15015.comp_349(), 0.5f, 1.1f);
                    }
                    // The click is consumed even when there is no connection to send it through.
                    return true;
                }
            }
        }
        return super.method_25402(x, y, button);
    }

    @Override
    protected void method_37432() {
        super.method_37432();
        screenTicks++;
        if (celebrationTicks > 0) {
            celebrationTicks--;
        }
        if (visibleBalance < 0) {
            visibleBalance = field_2797.balance();
        }

        // A changed sequence takes priority over the countdown branch, so a new race always
        // restarts the animation.
        int sequence = field_2797.raceSequence();
        if (sequence != lastRaceSequence) {
            lastRaceSequence = sequence;
            raceTicks = RACE_DURATION;
        } else if (raceTicks > 0) {
            // Countdown beeps at elapsed ticks 8, 16 and 24, with pitch rising 0.72 → 0.92 → 1.12.
            // At raceTicks 104 (countdown over) a start sound plays.
            if (raceTicks == 124
                    || raceTicks == 116
                    || raceTicks == 108) {
                playSound(class_3417.field_14622.comp_349(), 0.55f, 0.72f + (124 - raceTicks) * 0.025f);
            } else if (raceTicks == RACE_DURATION - COUNTDOWN_TICKS) {
                playSound(class_3417.field_14962, 0.85f, 1.35f);
            }

            // Hoof-like ticks every 7 ticks, including during the countdown. Pitch climbs from
            // 0.781 at raceTicks 126 to about 1.20 at raceTicks 7.
            if (raceTicks % 7 == 0) {
                playSound(class_3417.field_15204.comp_349(), 0.20f, 0.76f + (RACE_DURATION - raceTicks) * 0.0035f);
            }
            // Three mid-race cues whose pitch rises with elapsed time: 78 → 1.124, 48 → 1.304, 22
            // → 1.46.
            if (raceTicks == 78
                    || raceTicks == 48
                    || raceTicks == 22) {
                playSound(class_3417.field_14622.comp_349(), 0.42f, 0.8f + (RACE_DURATION - raceTicks) * 0.006f);
            }

            // The decrement comes after the sound checks, so each cue fires on the exact tick
            // value tested above. Reaching 0 reveals the balance and plays the result sound.
            raceTicks--;
            if (raceTicks == 0) {
                visibleBalance = field_2797.balance();
                playResultSound(field_2797.result());
                celebrationTicks = field_2797.result() == 2 ? 60 : 0;
                lastResult = field_2797.result();
            }
        } else if (field_2797.result() != lastResult) {
            if (field_2797.result() == 3) {
                playSound(class_3417.field_48792, 0.65f, 1.0f);
            }
            visibleBalance = field_2797.balance();
            lastResult = field_2797.result();
        } else {
            visibleBalance = field_2797.balance();
        }

        // Buttons are usable exactly when no race animates.
        boolean active = raceTicks <= 0;
        for (CasinoButton control : controls) {
            control.field_22763 = active;
        }
        if (raceButton != null) {
            raceButton.field_22763 = active;
        }
    }

    /**
     * Only results 2 and 1 make a sound here. Result 3 is voiced in method_37432, and other codes
     * stay silent.
     */
    private void playResultSound(int result) {
        if (result == 2) {
            playSound(class_3417.field_14709, 0.95f, 1.12f);
        } else if (result == 1) {
            playSound(class_3417.field_14701, 0.55f, 0.95f);
        }
    }

    private void playSound(class_3414 sound, float volume, float pitch) {
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.method_5783(sound, volume, pitch);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Only delegates; the board is drawn through method_2389.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    private void drawCasinoBoard(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = field_2776;
        int y = field_2800;
        // Left panel for track and betting, right panel for payouts; 228 + 6 + 138 = 372.
        panel(graphics, x, y, 228, field_2779);
        panel(graphics, x + 234, y, 138, field_2779);

        graphics.method_25294(x + 8, y + 8, x + 220, y + 30, PANEL_LIGHT);
        graphics.method_25294(x + 10, y + 10, x + 218, y + 11, 0xFFB77A43);
        graphics.method_25294(x + 8, y + 28, x + 220, y + 31, COPPER);
        graphics.method_51439(field_22793, field_22785, x + 15, y + 15, TEXT, false);
        drawBulbs(graphics, x + 13, y + 34, 202);
        drawTrack(graphics, x + 15, y + 40, 198, partialTick);
        drawResult(graphics, x + 114, y + 136);

        graphics.method_25294(x + 35, y + 147, x + 193, y + 216, 0xB01F1711);
        graphics.method_25294(x + 36, y + 148, x + 192, y + 149, BORDER);
        class_1799 wager = new class_1799(field_2797.wagerItem());
        graphics.method_51427(wager, x + 42, y + 150);
        graphics.method_51431(field_22793, wager, x + 42, y + 150);
        graphics.method_27534(field_22793, class_2561.method_43471(field_2797.wagerItem().method_7876()),
                x + 114, y + 153, TEXT);
        // Math.max hides the -1 "not read yet" value as 0.
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.balance", Math.max(0, visibleBalance)),
                x + 114, y + 165, MUTED);
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.bet", field_2797.wagerAmount()),
                x + 114, y + 181, GOLD);
        // selectedRacer must be a valid index into RACERS, or this lookup throws.
        DerbyMachineMenu.Racer selected = DerbyMachineMenu.RACERS[field_2797.selectedRacer()];
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.bet_on", selected.name()),
                x + 114, y + 202, selected.color());

        drawPayouts(graphics, x + 234, y, mouseX, mouseY);
        drawConfetti(graphics, x, y);
    }

    private void drawTrack(class_332 graphics, int x, int y, int width, float partialTick) {
        graphics.method_25294(x - 3, y - 3, x + width + 3, y + 94, 0xFF251810);
        graphics.method_25294(x, y - 1, x + width, y + 2, 0xFF76BDF0);
        for (int racer = 0; racer < DerbyMachineMenu.RACERS.length; racer++) {
            // Lanes are 23 pixels apart and 21 tall, so there is a 2-pixel gap between lanes.
            int laneY = y + racer * 23;
            graphics.method_25294(x, laneY, x + width, laneY + 21, (racer & 1) == 0 ? GRASS : GRASS_DARK);
            graphics.method_25294(x, laneY + 7, x + width, laneY + 9, 0xFFB8B8B8);
            graphics.method_25294(x, laneY + 14, x + width, laneY + 16, 0xFF8A8A8A);
            for (int tieX = x + 4; tieX < x + width; tieX += 12) {
                graphics.method_25294(tieX, laneY + 5, tieX + 3, laneY + 18, 0xFF6B3E22);
            }

            // A 2×2 checkered finish square; adding racer to check flips the pattern in each lane.
            for (int check = 0; check < 4; check++) {
                int color = ((check + racer) & 1) == 0 ? 0xFFFFFFFF : 0xFF202020;
                graphics.method_25294(x + width - 14 + (check & 1) * 6, laneY + (check / 2) * 10,
                        x + width - 8 + (check & 1) * 6, laneY + 10 + (check / 2) * 10, color);
            }

            double progress = displayedProgress(racer, partialTick);
            // Progress 0..1 maps to width − 32 pixels. With width 198 the finish sits 166 pixels
            // from the start, at x + 167.
            int cartX = x + 1 + (int) Math.round(progress * (width - 32));
            // Racers stay still and only bob after the 28-tick countdown.
            boolean moving = raceTicks > 0 && raceTicks <= RACE_DURATION - COUNTDOWN_TICKS;
            int bob = moving ? (int) Math.round(Math.sin((screenTicks + partialTick) * 0.72 + racer * 1.9)) : 0;

            if (moving && progress > 0.04) {
                for (int dust = 0; dust < 3; dust++) {
                    int dustX = cartX - 3 - Math.floorMod(screenTicks * 2 + dust * 7 + racer * 3, 15);
                    int dustY = laneY + 15 + Math.floorMod(screenTicks + dust * 5 + racer, 5);
                    graphics.method_25294(dustX, dustY, dustX + 2, dustY + 2, dust == 1 ? 0xFFC7AA78 : 0xFF8C704C);
                }
            }

            graphics.method_51427(new class_1799(DerbyMachineMenu.RACERS[racer].item()), cartX, laneY + 2 + bob);
            int color = DerbyMachineMenu.RACERS[racer].color();
            graphics.method_25294(cartX + 3, laneY + 18 + bob, cartX + 14, laneY + 20 + bob, color);

            // Racer 2 puffs smoke on even ticks and racer 3 sparkles every fourth tick, purely for
            // looks.
            if (moving && racer == 2 && (screenTicks & 1) == 0) {
                graphics.method_25294(cartX - 3, laneY + 5 + bob, cartX, laneY + 8 + bob, 0xFF555555);
            }
            if (moving && racer == 3 && screenTicks % 4 == 0) {
                graphics.method_25294(cartX - 2, laneY + 15 + bob, cartX, laneY + 17 + bob, GOLD);
            }
            if (racer == field_2797.selectedRacer()) {
                graphics.method_25294(x + 1, laneY + 1, x + 4, laneY + 20, GOLD);
            }
        }
        drawStartLights(graphics, x + 77, y + 34);
    }

    /**
     * When idle, results 0 and 3 keep all racers at the start, and otherwise racers rest at their
     * final spots. During a race each racer follows its own easing curve plus a small sine surge,
     * scaled to about 0.81 of the track, and is then blended toward its final spot. This makes the
     * last frame match the idle pose.
     */
    private double displayedProgress(int racer, float partialTick) {
        if (raceTicks <= 0) {
            if (field_2797.result() == 0 || field_2797.result() == 3) {
                return 0.0;
            }
            return racer == field_2797.winner() ? 1.0 : loserFinish(racer);
        }

        double elapsed = (RACE_DURATION - raceTicks) + partialTick;
        if (elapsed < COUNTDOWN_TICKS) {
            return 0.0;
        }
        // t is 0 when the countdown ends and 1 at raceTicks 0. For example, raceTicks 50 gives
        // elapsed 82 and t = 54 / 104 ≈ 0.52.
        double t = Math.max(0.0, Math.min(1.0, (elapsed - COUNTDOWN_TICKS) / (RACE_DURATION - COUNTDOWN_TICKS)));
        double acceleration = switch (racer) {
            case 1 -> Math.pow(t, 1.18);
            case 2 -> 1.0 - Math.pow(1.0 - t, 2.15);
            case 3 -> t * t * (3.0 - 2.0 * t) + 0.025 * Math.sin(t * 35.0);
            default -> t;
        };
        double surge = 0.022 * Math.sin(t * (15.0 + racer * 2.0) + racer * 1.75)
                + (racer == 3 ? 0.018 : 0.009) * Math.sin(t * 31.0 + racer * 2.4);
        double pack = acceleration * (0.81 + surge);

        // The blend begins at t = 0.66 and is smoothstepped. At t = 0.83 the raw value is 0.5, and
        // smoothstep leaves 0.5, so the racer sits halfway between pack and finish.
        double blend = Math.max(0.0, Math.min(1.0, (t - 0.66) / 0.34));
        blend = blend * blend * (3.0 - 2.0 * blend);
        double finish = racer == field_2797.winner() ? 1.0 : loserFinish(racer);
        return Math.max(0.0, Math.min(1.0, pack + (finish - pack) * blend));
    }

    private double loserFinish(int racer) {
        // Losers finish at 0.81, 0.745 or 0.68, well short of the winner's 1.0. With winner 0,
        // racer 1 gives floorMod(7, 3) = 1 → 0.745, racer 2 gives 2 → 0.68, and racer 3 gives 0 →
        // 0.81. Two losers can share a spot.
        return 0.81 - Math.floorMod(racer * 7 + field_2797.winner() * 3, 3) * 0.065;
    }

    private void drawStartLights(class_332 graphics, int x, int y) {
        // Lights show only during the countdown, while raceTicks is between 105 and 132.
        if (raceTicks <= 0 || raceTicks <= RACE_DURATION - COUNTDOWN_TICKS) {
            return;
        }
        int elapsed = RACE_DURATION - raceTicks;
        graphics.method_25294(x - 4, y - 3, x + 49, y + 10, 0xE0181410);
        for (int light = 0; light < 4; light++) {
            // Lights turn on at elapsed 0, 7, 14 and 21. The first three are red and the fourth is
            // green.
            boolean lit = elapsed >= light * 7;
            int color = light == 3
                    ? (lit ? 0xFF55FF70 : 0xFF24482A)
                    : (lit ? 0xFFFF5D4A : 0xFF5A2924);
            int lightX = x + light * 12;
            graphics.method_25294(lightX, y, lightX + 7, y + 7, color);
            if (lit) {
                graphics.method_25294(lightX + 2, y + 1, lightX + 5, y + 3, 0x90FFFFFF);
            }
        }
    }

    private void drawPayouts(class_332 graphics, int x, int y, int mouseX, int mouseY) {
        graphics.method_25294(x + 7, y + 8, x + 131, y + 30, PANEL_LIGHT);
        graphics.method_25294(x + 7, y + 28, x + 131, y + 31, GOLD);
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.derby_payouts"), x + 69, y + 15, TEXT);
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.choose_racer"), x + 69, y + 35, MUTED);

        for (int racer = 0; racer < DerbyMachineMenu.RACERS.length; racer++) {
            DerbyMachineMenu.Racer entry = DerbyMachineMenu.RACERS[racer];
            int rowY = y + 49 + racer * 38;
            boolean selected = racer == field_2797.selectedRacer();
            boolean hovered = mouseX >= x + 6 && mouseX < x + 132 && mouseY >= rowY && mouseY < rowY + 33;
            graphics.method_25294(x + 6, rowY, x + 132, rowY + 33,
                    selected ? 0xFF5A5630 : (hovered ? 0xFF4C3825 : 0xFF2B2018));
            graphics.method_25294(x + 6, rowY, x + 10, rowY + 33, entry.color());
            graphics.method_51427(new class_1799(entry.item()), x + 15, rowY + 8);
            graphics.method_25294(x + 18, rowY + 25, x + 29, rowY + 27, entry.color());
            graphics.method_51439(field_22793, entry.name(), x + 37, rowY + 7, entry.color(), false);
            String multiplier = "x" + entry.multiplier();
            // Right-aligned so its last character ends at x + 125, whatever the multiplier's
            // width.
            graphics.method_51433(field_22793, multiplier, x + 125 - field_22793.method_1727(multiplier), rowY + 19, GOLD, false);
            if (selected) {
                graphics.method_51439(field_22793, class_2561.method_43470("\u2713"), x + 114, rowY + 6, GOLD, false);
            }
        }

        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.server_race"), x + 69, y + 207, MUTED);
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.equal_value"), x + 69, y + 219, COPPER);
    }

    private void drawResult(class_332 graphics, int centerX, int y) {
        class_2561 result;
        int color;
        if (raceTicks > 0) {
            int elapsed = RACE_DURATION - raceTicks;
            if (elapsed < COUNTDOWN_TICKS) {
                // elapsed / 7 gives stage 0, 1 or 2, shown as 3, 2, 1. From elapsed 21 to 27 the
                // text shows go.
                int stage = Math.min(3, elapsed / 7);
                result = stage < 3
                        ? class_2561.method_43470(Integer.toString(3 - stage))
                        : class_2561.method_43471("gui.ore_casino.go");
            } else {
                result = class_2561.method_43471("gui.ore_casino.racing");
            }
            color = GOLD;
        } else {
            // Result 2 shows the payout, 1 names the winning racer, 3 asks for items, and anything
            // else shows the ready text.
            result = switch (field_2797.result()) {
                case 2 -> class_2561.method_43469("gui.ore_casino.derby_win", field_2797.payout());
                case 1 -> class_2561.method_43469("gui.ore_casino.derby_loss",
                        DerbyMachineMenu.RACERS[field_2797.winner()].name());
                case 3 -> class_2561.method_43471("gui.ore_casino.need_items");
                default -> class_2561.method_43471("gui.ore_casino.derby_ready");
            };
            color = switch (field_2797.result()) {
                case 2 -> GOLD;
                case 3 -> 0xFFFF7777;
                default -> MUTED;
            };
        }
        graphics.method_27534(field_22793, result, centerX, y, color);
    }

    private void drawBulbs(class_332 graphics, int x, int y, int width) {
        // One bulb every 11 pixels. Width 202 gives indices 0..18, so 19 bulbs. Every third bulb
        // is dim, and the dim ones move along by one bulb every 3 ticks.
        for (int index = 0; index <= width / 11; index++) {
            int color = Math.floorMod(index + screenTicks / 3, 3) == 0 ? 0xFF7A5730 : GOLD;
            int bulbX = x + index * 11;
            graphics.method_25294(bulbX, y, bulbX + 4, y + 4, color);
        }
    }

    private void drawConfetti(class_332 graphics, int x, int y) {
        if (celebrationTicks <= 0) {
            return;
        }
        int[] colors = new int[] {GOLD, COPPER, 0xFF65E081, 0xFF5FD7FF, 0xFFFF6FAE};
        for (int index = 0; index < 26; index++) {
            // Positions wrap inside a 212 × 195 area. Each piece falls 3 pixels per tick as
            // celebrationTicks counts down from 60.
            int px = x + 8 + Math.floorMod(index * 47 + screenTicks * 2, 212);
            int py = y + 30 + Math.floorMod((60 - celebrationTicks) * 3 + index * 19, 195);
            graphics.method_25294(px, py, px + 2 + (index & 1), py + 3, colors[index % colors.length]);
        }
    }

    /**
     * Layered frame drawn from the outside in: a dark outline, a border, the fill, then a light
     * top line and a dark bottom line for depth.
     */
    private static void panel(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x, y, x + width, y + height, 0xE0000000);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.method_25294(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.method_25294(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
        graphics.method_25294(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
    }

    /**
     * Left empty; all text on this screen is drawn by drawCasinoBoard.
     */
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        // The whole board is drawn from this hook, using the mouse position to highlight payout
        // rows.
        drawCasinoBoard(graphics, mouseX, mouseY, partialTick);
    }
}
