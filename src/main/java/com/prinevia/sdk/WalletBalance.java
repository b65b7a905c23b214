package com.prinevia.sdk;

/**
 * The genies in a user's wallet and their value in the asked currency (the answer to a TokenRequest).
 */
public class WalletBalance {

    private int genies = 0;
    private double cents = 0;
    private String label = "";

    public int getGenies() {
        return genies;
    }

    public void setGenies(int genies) {
        this.genies = genies;
    }

    public double getCents() {
        return cents;
    }

    public void setCents(double cents) {
        this.cents = cents;
    }

}
