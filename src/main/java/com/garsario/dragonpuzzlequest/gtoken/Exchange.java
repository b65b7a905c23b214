/*
 * Plain holder of exchange option fields, including a float value, a free flag and a quantity.
 */
package com.garsario.dragonpuzzlequest.gtoken;

public class Exchange {
	public String exchange_option_identifier;
	public String exchange_option_type;
	public float gtoken_value;
	public boolean is_free;
	public int quantity;
	public String transaction_id;
}
