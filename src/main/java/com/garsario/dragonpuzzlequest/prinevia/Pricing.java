package com.garsario.dragonpuzzlequest.prinevia;

public class Pricing {
    public static final String[] productNames = {
    	"geniegem_99",
    	"geniegem_499",
    	"geniegem_999",
    	"geniegem_2299", 
    	"geniegem_4999", 
    	"geniegem_9999",
    	"geniegem_starter_99"
    };
    public static final double[] productPrices = {
    	  0.99f,
    	  4.99f,
    	  9.99f,
    	  22.99f,
    	  49.99f,
    	  99.99f,
    	  0.99f,
    }; 
};
