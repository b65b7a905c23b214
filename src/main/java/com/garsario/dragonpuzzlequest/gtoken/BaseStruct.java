/*
 * Plain data holder with a single public game_id string and no behavior.
 */
package com.garsario.dragonpuzzlequest.gtoken;

public class BaseStruct {
	public String game_id;
}
