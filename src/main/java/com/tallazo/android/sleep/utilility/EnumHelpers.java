/*
 * Packs an EnumSet into an int bitmask and unpacks it again, so decode(encode(s)) gives back the
 * same values.
 */
package com.tallazo.android.sleep.utilility;

import java.util.EnumSet;

/**
 * Stores a set of enum values as an int, one bit per value: bit (1 << ordinal).
 */
public class EnumHelpers {

	public static <E extends Enum<E>> int encode(EnumSet<E> set) {
		int bits = 0;
		if (set != null) {
			for (E value : set) {
				// A set with ordinals 0 and 2 gives 1 | 4 = 5, and a null set gives 0. Java shifts
				// an int by the ordinal modulo 32, so an enum with more than 32 values would reuse
				// the low bits.
				bits |= 1 << value.ordinal();
			}
		}
		return bits;
	}

	public static <E extends Enum<E>> EnumSet<E> decode(int bits, Class<E> type) {
		EnumSet<E> set = EnumSet.noneOf(type);
		for (E value : type.getEnumConstants()) {
			// Bits that match no constant are ignored, so 5 decoded for a two-value enum gives
			// only the ordinal-0 value.
			if ((bits & (1 << value.ordinal())) != 0) {
				set.add(value);
			}
		}
		return set;
	}
}
