/*
 * Draws a read-only view of another player's casino round, taking all of its state from the synced
 * menu in `field_2797`. Init builds the tab, volume and leave buttons and records the menu's
 * sequence and phase counters. Each tick compares those counters to play a sound when one changes,
 * then refreshes the button state. The background pass draws either the rules text or the watched
 * player's name, one board chosen by the menu's game kind, a progress bar while an animation runs,
 * and a result line.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.CasinoSpectatorMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;

public final class CasinoSpectatorScreen extends CasinoPanelScreen<CasinoSpectatorMenu> {
	/**
	 * Built once and shared by every instance, from the same segment table that `roulette` later
	 * reads.
	 */
	private static final RouletteWheelRaster WHEEL=RouletteWheelRaster.spectator(RouletteMachineMenu.SEGMENTS);
	private CasinoButton watchTab;
	private CasinoButton rulesTab;
	private CasinoButton sound;
	/**
	 * Switches between the watch view and the rules view; `update` keeps the two tab highlights in
	 * step with it.
	 */
	private boolean showingRules;
	/**
	 * Last seen counter values, compared each tick to detect that the menu has moved on.
	 */
	private int lastSequence;
	private int lastPhase;

	public CasinoSpectatorScreen(final CasinoSpectatorMenu menu,final class_1661 inventory,
			final class_2561 title) {
		super(menu,inventory,title);
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		watchTab=button(12,28,52,text("ui.watch"),()->{showingRules=false;update();}).navigation();
		rulesTab=button(68,28,52,text("rules"),()->{showingRules=true;update();}).navigation();
		sound=button(124,28,78,text("volume",CasinoSoundSettings.volume()),()->{
			CasinoSoundSettings.cycle();
			update();
		}).navigation();
		button(206,28,86,text("ui.leave_view"),this::method_25419);
		// Recording the counters at init stops the first tick from playing both sounds when the
		// screen opens mid-round.
		lastSequence=field_2797.sequence();
		lastPhase=field_2797.phase();
		update();
	}

	private void update() {
		watchTab.selected(!showingRules);
		rulesTab.selected(showingRules);
		sound.method_25355(text("volume",CasinoSoundSettings.volume()));
	}

	@Override
	public void method_37432() {
		super.method_37432();
		// The sequence check and the phase check are independent, so both sounds can play in the
		// same tick.
		if(lastSequence!=field_2797.sequence()) {
			lastSequence=field_2797.sequence();
			CasinoSoundSettings.play(class_3417.field_14962,0.8F);
		}
		if(lastPhase!=field_2797.phase()) {
			lastPhase=field_2797.phase();
			CasinoSoundSettings.play(class_3417.field_17481,1.0F);
		}
		update();
	}

	@Override
	protected void method_2389(final class_332 graphics,final float partialTick,
			final int mouseX,final int mouseY) {
		panel(graphics);
		if(showingRules) {
			rules(graphics,List.of(text("ui.watch_rules"),text("ui.watch_rules."+field_2797.gameKind()),
					text("ui.watch_privacy")));
			return;
		}
		// With no world loaded, or no entity for that id, the name falls back to the generic
		// table-player label.
		final class_1297 entity=field_22787.field_1687==null?null:
				field_22787.field_1687.method_8469(field_2797.playerEntityId());
		final class_2561 player=entity==null?text("ui.table_player"):entity.method_5476();
		final boolean ended=field_2797.sessionEnded();
		line(graphics,text(ended?"ui.watch_finished":"ui.watching",player),12,57,280,TEXT);
		line(graphics,text("ui.read_only"),12,70,280,MUTED);
		board(graphics,10,83,284,114);
		// The partial tick is added only while the session is open, so a finished round stays
		// frozen on its last tick.
		final float elapsed=field_2797.elapsedTicks()+(ended?0.0F:partialTick);
		// A zero duration means nothing animates, and every drawer then shows its final state.
		final boolean moving=field_2797.durationTicks()>0&&field_2797.elapsedTicks()<field_2797.durationTicks();
		switch(field_2797.gameKind()) {
			case 1 -> slots(graphics,elapsed);
			case 2 -> blackjack(graphics);
			case 3 -> roulette(graphics,elapsed,moving);
			case 4 -> derby(graphics,elapsed,moving);
			case 5 -> ore(graphics);
			case 6 -> dice(graphics,elapsed,moving);
			case 7 -> baccarat(graphics,elapsed,moving);
			case 8 -> poker(graphics,elapsed,moving);
			case 9 -> treasure(graphics,elapsed,moving);
			default -> line(graphics,text("ui.waiting_round"),24,134,GOLD);
		}
		if(moving&&!ended) {
			// For example, 30 of 60 ticks clamps to 0.5, which gives a gold fill of 140 of the 280
			// pixels.
			final int fill=Math.round(280.0F*CasinoVisuals.clamp(elapsed/
					Math.max(1,field_2797.durationTicks())));
			graphics.method_25294(field_2776+12,field_2800+201,field_2776+292,field_2800+203,0xFF151C16);
			graphics.method_25294(field_2776+12,field_2800+201,field_2776+12+fill,field_2800+203,GOLD);
		}
		// After the session ends, the result line stays only once motion has stopped and a nonzero
		// result exists.
		if(!ended||!moving&&field_2797.result()!=0) {
			line(graphics,moving?text("playing"):
					field_2797.result()==0?text("ui.waiting_round"):text("ui.public_result",
							field_2797.wagerAmount(),field_2797.payout()),12,212,280,GOLD);
		}
	}

	private void slots(final class_332 graphics,final float elapsed) {
		for(int i=0;i<3;i++) {
			CasinoVisuals.reel(graphics,field_2797.value(i),i,elapsed,field_2797.durationTicks(),
					field_2776+23+i*88,field_2800+96,82,87);
		}
	}

	private void blackjack(final class_332 graphics) {
		line(graphics,text("dealer",field_2797.value(3)),18,90,MUTED);
		line(graphics,text("ui.baccarat.player_total",field_2797.value(2)),18,143,TEXT);
		// Card counts are clamped to 0..11. Player cards come from value 4 onward and dealer cards
		// from value 15 onward. The spacing is min(27, 246/count), so 11 cards step 22 pixels
		// apart.
		final int pc=Math.max(0,Math.min(11,field_2797.value(0)));
		final int dc=Math.max(0,Math.min(11,field_2797.value(1)));
		for(int i=0;i<dc;i++) {
			CasinoVisuals.card(graphics,field_22793,field_2797.value(15+i),
					field_2776+18+i*Math.min(27,246/Math.max(1,dc)),field_2800+103,25,33,1.0F);
		}
		// dealer's hole card stays face down while the hand is in play
		if(field_2797.phase()==1) {
			CasinoVisuals.card(graphics,field_22793,-1,field_2776+47,field_2800+103,25,33,1.0F);
		}
		for(int i=0;i<pc;i++) {
			CasinoVisuals.card(graphics,field_22793,field_2797.value(4+i),field_2776+18+i*
					Math.min(27,246/Math.max(1,pc)),field_2800+155,25,33,1.0F);
		}
	}

	private void roulette(final class_332 graphics,final float elapsed,
			final boolean moving) {
		final int cx=field_2776+73;
		final int cy=field_2800+140;
		final int r=44;
		// There are 19 segments. The rotation subtracts π/2 to bring the segment to the top and
		// π/19 to centre it. At t=0.5 the extra turn term is 10π·0.125, about 3.93 radians.
		final int segment=Math.floorMod(field_2797.value(0),19);
		final double t=moving?CasinoVisuals.clamp(elapsed/Math.max(1,field_2797.durationTicks())):1.0D;
		// centre the landed segment under the pointer, easing out of five extra turns
		final double rotation=-segment*Math.PI*2.0D/19.0D-Math.PI/2.0D-Math.PI/19.0D-
				10.0D*Math.PI*Math.pow(1.0D-t,3.0D);
		WHEEL.draw(cx,cy,rotation,graphics::method_25294);
		// A small gold marker just above the wheel's top edge acts as the pointer.
		graphics.method_25294(cx-2,cy-r-3,cx+3,cy-r+3,GOLD);
		line(graphics,text("selected",RouletteMachineMenu.OPTIONS[Math.floorMod(field_2797.selection(),3)]
				.name()),135,113,150,TEXT);
		// Results 1 and 2 both count as landed, so the landed option is named only for them, and
		// only after the spin stops.
		final boolean landed=field_2797.result()==2||field_2797.result()==1;
		if(!moving&&landed) {
			line(graphics,text("landed",RouletteMachineMenu.OPTIONS[
					RouletteMachineMenu.SEGMENTS[segment]].name()),135,139,150,GOLD);
		}
	}

	private void derby(final class_332 graphics,final float elapsed,
			final boolean moving) {
		// Sequence 0 means no race has started, so every racer stays at the start line.
		final float t=field_2797.sequence()==0?0.0F:moving?CasinoVisuals.clamp(elapsed/
				Math.max(1,field_2797.durationTicks())):1.0F;
		for(int i=0;i<4;i++) {
			final int y=field_2800+95+i*23;
			// The lane equal to value 0 gets place 0 and reaches the full finish of 1.0. Every
			// other lane stops at 0.96 minus 0.035 per place. For example, with value 0 set to 2,
			// lane 3 gets place 1 and stops at 0.925.
			final int place=Math.floorMod(i-field_2797.value(0),4);
			final float finish=place==0?1.0F:0.96F-place*0.035F;
			// The wobble is scaled by sin(tπ), so it is zero at the start and end. Lane index and
			// sequence vary it between racers and races.
			final float wave=(float)Math.sin(t*Math.PI*3.0D+i*1.7D+field_2797.sequence())*0.14F*
					(float)Math.sin(t*Math.PI);
			// Position is clamped to [0, finish] and then spread over 235 pixels of track.
			final int x=field_2776+31+Math.round(Math.max(0.0F,Math.min(finish,t*finish+wave))*235.0F);
			graphics.method_25294(field_2776+18,y+16,field_2776+284,y+17,0xFF54735A);
			graphics.method_51433(field_22793,""+(i+1),field_2776+17,y+4,i==field_2797.selection()?GOLD:
					MUTED,false);
			graphics.method_51427(new class_1799(DerbyMachineMenu.RACERS[i].item()),x,y);
		}
	}

	private void ore(final class_332 graphics) {
		// Both values are 16-bit masks holding one bit per tile of the row-major 4×4 grid. Once
		// phase reaches 2, every tile shows its contents.
		final int revealed=field_2797.value(0);
		final int board=field_2797.value(1);
		final boolean ended=field_2797.phase()>=2;
		for(int i=0;i<16;i++) {
			final int x=field_2776+22+i%4*24;
			final int y=field_2800+92+i/4*24;
			graphics.method_25294(x,y,x+21,y+21,0xFF9B7950);
			graphics.method_25294(x+1,y+1,x+20,y+20,0xFF3B3328);
			if((revealed&1<<i)==0&&!ended) {
				graphics.method_25300(field_22793,"?",x+11,y+6,MUTED);
			} else {
				graphics.method_51427(new class_1799((board&1<<i)!=0?class_1802.field_8626:class_1802.field_8687),
						x+3,y+3);
			}
		}
		line(graphics,text("tnt_count",field_2797.value(3)),139,106,147,GOLD);
		line(graphics,text("ore_return",field_2797.value(2)),139,131,147,GREEN);
		line(graphics,text("ui.ore.revealed",Integer.bitCount(revealed)),139,156,147,
				MUTED);
	}

	private void dice(final class_332 graphics,final float elapsed,
			final boolean moving) {
		line(graphics,text("ui.dice.table"),20,92,GOLD);
		for(int i=0;i<2;i++) {
			// While moving, each die cycles faces 1..6 from elapsed·1.7, with the second die
			// offset by 3 faces. Once stopped, it shows the stored value.
			CasinoVisuals.die(graphics,moving?Math.floorMod((int)(elapsed*1.7D)+i*3,6)+1:
					field_2797.value(i),field_2776+80+i*76,field_2800+120,40,moving);
		}
		line(graphics,text("ui.dice.total",moving?"—":field_2797.value(2)),104,176,130,TEXT);
	}

	private void baccarat(final class_332 graphics,final float elapsed,
			final boolean moving) {
		line(graphics,text("ui.baccarat.player_total",field_2797.value(2)),21,94,126,GOLD);
		line(graphics,text("ui.baccarat.banker_total",field_2797.value(3)),165,94,126,GOLD);
		// Values 0 and 1 hold each side's card count, capped at 3. The cards themselves sit at
		// value 4 + side·3 + i.
		for(int side=0;side<2;side++) for(int i=0;i<Math.min(3,field_2797.value(side));i++) {
			// Player cards land at ticks 8, 24 and 40, and banker cards at 16 and 32. The banker's
			// third card lands at 48 when the player drew three cards, otherwise at 40. Each card
			// fades in over 6 ticks.
			final int dealtAt=side==0?(i*2+1)*8:i<2?(i*2+2)*8:
					field_2797.value(0)==3?48:40;
			CasinoVisuals.card(graphics,field_22793,field_2797.value(4+side*3+i),
					field_2776+21+side*144+i*36,field_2800+116,29,50,
					moving?CasinoVisuals.clamp((elapsed-dealtAt)/6.0F):1.0F);
		}
	}

	private void treasure(final class_332 graphics,final float elapsed,
			final boolean moving) {
		line(graphics,text("ui.treasure.table"),20,94,GOLD);
		CasinoVisuals.treasureChests(graphics,field_22793,field_2776+54,field_2800+125,82,
				field_2797.selection(),field_2797.value(0),elapsed,field_2797.durationTicks(),moving);
	}

	private void poker(final class_332 graphics,final float elapsed,
			final boolean moving) {
		// Value 5 is a bitmask of held cards. Held cards always draw fully, while the others
		// reveal in turn, 4 ticks apart, each over 5 ticks.
		final int held=field_2797.value(5);
		for(int i=0;i<5;i++) {
			CasinoVisuals.card(graphics,field_22793,field_2797.value(i),field_2776+18+i*56,field_2800+102,40,65,
					moving&&(held&1<<i)==0?CasinoVisuals.clamp((elapsed-(i+1)*4)/5.0F):1.0F);
			if((held&1<<i)!=0) {
				line(graphics,text("ui.held"),20+i*56,176,50,GOLD);
			}
		}
	}
}
