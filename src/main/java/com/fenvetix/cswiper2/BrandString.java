/*
 * Lookup tables keyed by model in column 0; both are empty arrays, so any search of them finds no
 * entry.
 */
package com.fenvetix.cswiper2;

/**
 * Per-phone-model audio settings of the reader, matched on Build.MODEL.
 * audioConfigs: {model, "recordRate,playbackRate,noiseThreshold,firstDelayMs,secondDelayMs,profile"};
 * variants: {model, "deviceVariant"}. No model-specific settings are known:
 * every model keeps the defaults.
 */
final class BrandString {
	static String[][] audioConfigs = {};
	static String[][] variants = {};
}
