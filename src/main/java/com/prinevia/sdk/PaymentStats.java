package com.prinevia.sdk;

public class PaymentStats {

    private int count = 0;
    private double rate = 0;
    private String label = "";

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

}
