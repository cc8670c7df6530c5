/*
 * Plain mutable holder of three counts; when passed to CkEventTool.record they fill the coin,
 * diamond and vit columns, each 0 unless set.
 */
package com.ck.sdk.bean;

/**
 * What the game reports about the player: coins, diamonds and VIT (stamina).
 */
public class GameMsg {
    private int coinNum;
    private int diamondNum;
    private int vit;

    public int getCoinNum() { return coinNum; }
    public void setCoinNum(int coinNum) { this.coinNum = coinNum; }

    public int getDiamondNum() { return diamondNum; }
    public void setDiamondNum(int diamondNum) { this.diamondNum = diamondNum; }

    public int getVIT() { return vit; }
    public void setVIT(int vit) { this.vit = vit; }
}
