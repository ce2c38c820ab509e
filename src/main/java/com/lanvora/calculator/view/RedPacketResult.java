/*
 * A plain value handed from the packet rain to its click listener; the constructor sets both
 * public fields.
 */
package com.lanvora.calculator.view;

/**
 * What one red packet holds: won tells whether it holds money, amount how much (0 when empty).
 */
public class RedPacketResult {
    public boolean won;
    public float amount;

    public RedPacketResult(boolean won, float amount) {
        this.won = won;
        this.amount = amount;
    }
}
