/*
 * A plain holder of per-kind gift counts; no field is checked or derived.
 */
package com.pridevio.data;

/**
 * The gifts the current user holds, counted per kind as the server keeps them.
 */
public class GiftInfo {
	public int milkCount;
	public int juiceCount;
	public int biscuitCount;
	public int chocolateCount;
	public int mysticalGiftCount;
}
