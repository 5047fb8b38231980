package com.fenvetix.cswiper2;

/**
 * Per-phone-model audio settings of the reader, matched on Build.MODEL.
 * audioConfigs: {model, "recordRate,playbackRate,noiseThreshold,firstDelayMs,secondDelayMs,profile"};
 * variants: {model, "deviceVariant"}. No model needs other than the defaults yet.
 */
final class BrandString {
	static String[][] audioConfigs = {};
	static String[][] variants = {};
}
