/*
 * Parallel tables of product ids and prices: productPrices[i] prices productNames[i], so index 2,
 * geniegem_999, costs 9.99.
 */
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
    	  0.99,
    	  4.99,
    	  9.99,
    	  22.99,
    	  49.99,
    	  99.99,
    	  0.99,
    }; 
};
