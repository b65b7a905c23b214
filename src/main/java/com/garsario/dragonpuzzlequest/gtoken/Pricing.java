/*
 * Product identifiers and their prices as parallel arrays: productPrices[i] is the price of
 * productNames[i], so both need matching order and length.
 */
package com.garsario.dragonpuzzlequest.gtoken;

public class Pricing {
    public static final String[] productNames = {
        "dragongemgt_99",
        "dragongemgt_499",
        "dragongemgt_999",
        "dragongemgt_2299",
        "dragongemgt_4999",
        "dragongemgt_9999",
        "dragongemgt_starter_99"
    };
    public static final double[] productPrices = {
        0.99f,
        4.99f,
        9.99f,
        22.99f,
        49.99f,
        99.99f,
        0.99f
    };

}
