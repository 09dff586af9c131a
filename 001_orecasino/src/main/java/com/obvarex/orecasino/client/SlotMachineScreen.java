/*
 * Draws and animates a three-reel slot machine over SlotMachineMenu, which supplies the balance,
 * wager, reel positions, result code and a spin sequence counter. Buttons only send numeric ids to
 * the server. A change in spinSequence starts a 38-tick countdown in which the reels stop one by
 * one at ticks 19, 10 and 2, and the shown balance stays frozen. At zero, the stored result picks
 * a sound, a confetti length and the status text.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.SlotMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_465;

/**
 * Three-reel slot machine screen.
 */
public final class SlotMachineScreen extends class_465<SlotMachineMenu> {
    private static final int PANEL=0xF0342319, PANEL_LIGHT=0xFF654329;
    private static final int WOOD_DARK=0xFF26170F, BORDER=0xFF9B683A, GOLD=0xFFFFD45A;
    private static final int COPPER=0xFFE8844A, CREAM=0xFFFFE8B0, TEXT=0xFFFFF5DE;
    private static final int MUTED=0xFFD8C6A6, FELT=0xFF285D42;
    private final List<CasinoButton> controls=new ArrayList<>(); private CasinoButton spinButton; private int lastSpinSequence;
    /**
     * visibleBalance is −1 until first read, and it lags the menu's balance while the reels spin;
     * animationTicks counts down from 38, and zero or below means idle.
     */
    private int lastResult=0; private int animationTicks; private int screenTicks; private int visibleBalance=-1; private int celebrationTicks;

    public SlotMachineScreen(SlotMachineMenu menu, class_1661 inventory, class_2561 title) {
        // A width of 342 covers the 204-pixel reel panel, a 6-pixel gap and the 132-pixel paytable
        // panel drawn in method_2389, where 194 also serves as the height of both panels.
        super(menu, inventory, title); field_2792=342; field_2779=194; field_25270=1000;
    }

    @Override protected void method_25426() {
        super.method_25426(); controls.clear(); int x=field_2776,y=field_2800;
        control(new CasinoButton(x+16,y+122,20,18,class_2561.method_43470("<"),()->sendButton(0,false)));
        control(new CasinoButton(x+177,y+122,20,18,class_2561.method_43470(">"),()->sendButton(1,false)));
        control(new CasinoButton(x+16,y+146,20,18,class_2561.method_43470("-"),()->sendButton(2,false)));
        control(new CasinoButton(x+177,y+146,20,18,class_2561.method_43470("+"),()->sendButton(3,false)));
        spinButton=control(new CasinoButton(x+64,y+168,86,18,class_2561.method_43471("gui.ore_casino.spin"),()->sendButton(4,true)));
        visibleBalance=field_2797.balance(); playSound(class_3417.field_48793,0.45F,1.35F);
    }
    private CasinoButton control(CasinoButton button){ controls.add(button); return method_37063(button); }
    private void sendButton(int id,boolean spin){
        // For a spin the balance is checked locally first. If it covers the wager, the animation
        // starts at once and visibleBalance is frozen at the pre-spin amount, so the deducted
        // balance is not shown before the reels stop.
        if (field_22787==null || field_22787.field_1761==null) return; if (spin && field_2797.balance()>=field_2797.wagerAmount()) { visibleBalance=field_2797.balance(); animationTicks=38; playSound(class_3417.field_14962,0.75F,0.72F); }
        // Ids 0–3 are the arrow and minus/plus buttons and 4 is spin. Only the id and the menu's
        // field_7763 are sent; the screen itself changes no wager or balance.
        field_22787.field_1761.method_2900(field_2797.field_7763,id);
    }
    @Override protected void method_37432() {
        super.method_37432(); screenTicks++; if (celebrationTicks>0) celebrationTicks--; if (visibleBalance<0) visibleBalance=field_2797.balance();
        // A changed spinSequence restarts the countdown at 38 even if sendButton already started
        // it, so the reels time from the menu's update; the countdown step is skipped on this
        // tick.
        int sequence=field_2797.spinSequence(); if(sequence!=lastSpinSequence){ lastSpinSequence=sequence; animationTicks=38; }
        else if(animationTicks>0){
            // A tick sound plays every third tick above 3, rising 0.012 in pitch per elapsed tick:
            // at tick 36 the pitch is 0.86 + 2·0.012 = 0.884.
            if(animationTicks>3 && animationTicks%3==0) playSound(class_3417.field_15204.comp_349(),0.23F,0.86F+(38-animationTicks)*0.012F);
            // These three ticks match reelStopThreshold, so each stop sound plays as its reel
            // locks.
            if(animationTicks==19) playSound(class_3417.field_14622.comp_349(),0.55F,0.82F);
            else if(animationTicks==10) playSound(class_3417.field_14622.comp_349(),0.62F,1.02F);
            else if(animationTicks==2) playSound(class_3417.field_14622.comp_349(),0.72F,1.24F);
            // Only when the countdown ends is the real balance shown and the result acted on:
            // result 3 gets 55 ticks of confetti, result 2 gets 24, and others get none.
            animationTicks--; if(animationTicks==0){visibleBalance=field_2797.balance(); playResultSound(field_2797.result()); celebrationTicks=field_2797.result()==3?55:field_2797.result()==2?24:0; lastResult=field_2797.result();}
        } else if(field_2797.result()!=lastResult){ if(field_2797.result()==4) playSound(class_3417.field_48792,0.65F,1.0F); visibleBalance=field_2797.balance(); lastResult=field_2797.result(); }
        else visibleBalance=field_2797.balance();
        // field_22763 on every control, the spin button included, follows the idle flag on each
        // tick, so it switches back as soon as the countdown reaches zero.
        boolean idle=animationTicks<=0; for(CasinoButton control:controls) control.field_22763=idle; if(spinButton!=null) spinButton.field_22763=idle;
    }
    private void playResultSound(int result){ switch(result){case 1 -> playSound(class_3417.field_14701,0.55F,1.0F); case 2 -> playSound(class_3417.field_14627,0.75F,1.22F); case 3 -> playSound(class_3417.field_14709,0.90F,1.08F); default -> {}} }
    private void playSound(class_3414 sound,float volume,float pitch){ if(field_22787!=null && field_22787.field_1724!=null) field_22787.field_1724.method_5783(sound,volume,pitch); }

    @Override public void method_25394(class_332 g,int mx,int my,float d){super.method_25394(g,mx,my,d); method_2380(g,mx,my);}
    /**
     * The empty body means the superclass version of this method does not run.
     */
    @Override protected void method_2388(class_332 g,int mx,int my){}
    @Override protected void method_2389(class_332 g,float d,int mx,int my){
        int x=field_2776,y=field_2800; panel(g,x,y,204,field_2779); panel(g,x+210,y,132,field_2779);
        // Marquee
        g.method_25294(x+8,y+8,x+196,y+30,PANEL_LIGHT); g.method_25294(x+10,y+10,x+194,y+11,0xFFB77A43);
        g.method_25294(x+8,y+28,x+196,y+31,COPPER); g.method_51439(field_22793,field_22785,x+15,y+15,TEXT,false); drawMarqueeBulbs(g,x+14,y+34,176);
        // Reel window
        g.method_25294(x+15,y+39,x+189,y+110,WOOD_DARK); g.method_25294(x+18,y+42,x+186,y+107,FELT);
        for(int reel=0; reel<3; reel++) drawReel(g,reel,x+23+reel*55,y,d);
        drawLever(g,x,y);
        // Bet panel
        g.method_25294(x+38,y+119,x+176,y+164,0xB01F1711); g.method_25294(x+39,y+120,x+175,y+121,BORDER);
        class_1799 wager=new class_1799(field_2797.wagerItem()); g.method_51427(wager,x+45,y+123); g.method_51431(field_22793,wager,x+45,y+123);
        // Math.max shows the −1 placeholder as 0 until the first balance read.
        g.method_27534(field_22793,field_2797.wagerItem().method_7848(),x+107,y+126,TEXT); g.method_27534(field_22793,class_2561.method_43469("gui.ore_casino.balance",Math.max(0,visibleBalance)),x+107,y+137,MUTED);
        g.method_27534(field_22793,class_2561.method_43469("gui.ore_casino.bet",field_2797.wagerAmount()),x+107,y+151,GOLD); drawResult(g,x+107,y+112);
        drawPaytable(g,x+210,y); drawConfetti(g,x,y);
    }
    private void drawReel(class_332 g,int reel,int reelX,int y,float d){
        g.method_25294(reelX,y+48,reelX+47,y+101,CREAM); g.method_25294(reelX+2,y+50,reelX+45,y+99,BORDER); g.method_25294(reelX+4,y+52,reelX+43,y+97,0xFF17221D);
        g.method_25294(reelX+5,y+53,reelX+42,y+55,0xFF406A52); g.method_25294(reelX+5,y+94,reelX+42,y+96,0xFF0D1511);
        int stopAt=reelStopThreshold(reel); int finalIndex=Math.floorMod(field_2797.reel(reel),SlotMachineMenu.SYMBOLS.length); double index=finalIndex; int yOffset=0;
        // While the reel still spins, index runs ahead of the final symbol by remaining^1.34 ·
        // 0.53, which shrinks to zero at the stop tick; subtracting the partial tick d smooths
        // motion between ticks. For reel 0 at tick 38, remaining is 19 and the offset is about
        // 27.4 symbols.
        if(animationTicks>stopAt){ double remaining=Math.max(0.0D,animationTicks-stopAt-d); index+=Math.pow(remaining,1.34D)*0.53D; }
        else if(animationTicks>0){ int settle=stopAt-animationTicks; yOffset=switch(settle){case 0->3;case 1->-2;case 2->1;default->0;}; }
        int whole=(int)Math.floor(index); double frac=index-Math.floor(index); g.method_44379(reelX+4,y+52,reelX+43,y+97);
        for(int row=-2; row<=2; row++){
            // Symbols sit 24 pixels apart with row 0 at y+69. Subtracting frac scrolls them
            // smoothly, and floorMod wraps indices around the symbol list, so five rows fill the
            // window at any fraction.
            int item=Math.floorMod(whole+row,SlotMachineMenu.SYMBOLS.length); int slotY=y+69+yOffset+(int)Math.round((row-frac)*24.0D);
            class_1799 stack=new class_1799(SlotMachineMenu.SYMBOLS[item].item()); g.method_51448().method_22903(); g.method_51448().method_46416(reelX+13,slotY,0); g.method_51448().method_22905(1.3F,1.3F,1.0F); g.method_51427(stack,0,0); g.method_51448().method_22909();
        }
        g.method_44380(); g.method_25294(reelX+5,y+73,reelX+42,y+74,0x50FFE8B0);
    }
    private void drawLever(class_332 g,int x,int y){
        // The lever drops 2 pixels per elapsed tick at the start of a spin, capped at 9 (at tick
        // 33, 10 becomes 9), and snaps back once the count is 31 or less.
        int pull=animationTicks>31 ? Math.min(9,(38-animationTicks)*2) : 0; g.method_25294(x+191,y+52,x+195,y+92,0xFF5C321F); g.method_25294(x+192,y+54+pull,x+194,y+75+pull,COPPER); g.method_25294(x+188,y+48+pull,x+198,y+58+pull,0xFF8E2D2D); g.method_25294(x+190,y+49+pull,x+196,y+52+pull,0xFFFF6B55);
    }
    /**
     * 22 pieces drift right with screenTicks and fall 3 pixels per elapsed celebration tick, each
     * wrapping inside a 186-by-130 area; odd pieces are 3 pixels wide and even ones 2.
     */
    private void drawConfetti(class_332 g,int x,int y){ if(celebrationTicks<=0) return; int[] colors={GOLD,COPPER,0xFF65E081,0xFF5FD7FF,0xFFFF6FAE}; for(int i=0;i<22;i++){int px=x+9+Math.floorMod(i*43+screenTicks,186);int py=y+31+Math.floorMod((55-celebrationTicks)*3+i*17,130);int color=colors[i%colors.length];g.method_25294(px,py,px+2+(i&1),py+3,color);} }
    private void drawMarqueeBulbs(class_332 g,int startX,int y,int width){
        // width/11 + 1 bulbs (17 for 176) are drawn in two matching rows 72 pixels apart. Every
        // third bulb is dimmed, and the pattern shifts one bulb every 3 screen ticks.
        for(int i=0;i<=width/11;i++){int color=Math.floorMod(i+screenTicks/3,3)!=0?GOLD:0xFF7A5730;g.method_25294(startX+i*11,y,startX+i*11+4,y+4,color);g.method_25294(startX+i*11,y+72,startX+i*11+4,y+76,color);}
    }
    private void drawPaytable(class_332 g,int x,int y){
        g.method_25294(x+7,y+8,x+125,y+30,PANEL_LIGHT); g.method_25294(x+7,y+28,x+125,y+31,GOLD);
        g.method_27534(field_22793,class_2561.method_43471("gui.ore_casino.info"),x+66,y+15,TEXT); g.method_27534(field_22793,class_2561.method_43471("gui.ore_casino.three_rule"),x+66,y+35,MUTED);
        // Even rows get a shaded band, and each multiplier is right-aligned to x+119 by
        // subtracting its text width.
        int rowY=y+48;int row=0; for(SlotMachineMenu.Symbol symbol:SlotMachineMenu.SYMBOLS){if((row++&1)==0)g.method_25294(x+8,rowY-6,x+124,rowY+12,0x404F8A55);class_1799 stack=new class_1799(symbol.item());g.method_51427(stack,x+12,rowY-4);g.method_51433(field_22793,symbol.label(),x+32,rowY,symbol.color(),false);String odds="x"+symbol.multiplier();g.method_51433(field_22793,odds,x+119-field_22793.method_1727(odds),rowY,GOLD,false);rowY+=19;}
        g.method_25294(x+9,y+175,x+123,y+176,BORDER); g.method_27534(field_22793,class_2561.method_43471("gui.ore_casino.pair_rule"),x+66,y+180,COPPER);
    }
    private void drawResult(class_332 g,int centerX,int y){
        if(animationTicks>0){g.method_27534(field_22793,class_2561.method_43471("gui.ore_casino.spinning"),centerX,y,GOLD);return;}
        // Result codes: 1 is a loss, 2 a pair and 3 a win (both with the payout), and 4 shows
        // need_items; any other value shows the server_random text.
        class_2561 text=switch(field_2797.result()){case 1->class_2561.method_43471("gui.ore_casino.loss"); case 2->class_2561.method_43469("gui.ore_casino.pair",field_2797.payout()); case 3->class_2561.method_43469("gui.ore_casino.win",field_2797.payout()); case 4->class_2561.method_43471("gui.ore_casino.need_items"); default->class_2561.method_43471("gui.ore_casino.server_random");};
        int color=switch(field_2797.result()){case 2->0xFF7FE6A2;case 3->GOLD;case 4->0xFFFF7777;default->MUTED;}; g.method_27534(field_22793,text,centerX,y,color);
    }
    /**
     * Tick values at which each reel stops: the left reel first and the right reel last, near the
     * end of the 38-tick countdown.
     */
    private static int reelStopThreshold(int reel){return switch(reel){case 0 -> 19;case 1 -> 10;default -> 2;};}
    private static void panel(class_332 g,int x,int y,int width,int height){g.method_25294(x,y,x+width,y+height,0xE0000000);g.method_25294(x+1,y+1,x+width-1,y+height-1,BORDER);g.method_25294(x+3,y+3,x+width-3,y+height-3,PANEL);g.method_25294(x+4,y+4,x+width-4,y+5,0xFF7F5634);g.method_25294(x+4,y+height-5,x+width-4,y+height-4,0xFF1B100B);}
}
