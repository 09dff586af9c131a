package com.mojang.serialization;

import java.util.function.Supplier;

/**
 * Stand-in for DataFixerUpper's MapCodec: a codec whose value is stored as the fields of a map.
 * It keeps what it was built from; nothing in the mod or the hosts encodes or decodes through it.
 */
public abstract class MapCodec<A> {
	private final Object source;

	protected MapCodec(Object source) {
		this.source = source;
	}

	/** The value is taken to be a map already, so its own codec reads and writes the fields. */
	public static <A> MapCodec<A> assumeMapUnsafe(Codec<A> codec) {
		return new MapCodec<>(codec) {};
	}

	/** A codec with no fields, that decodes to the supplied value. */
	public static <A> MapCodec<A> unit(Supplier<A> value) {
		return new MapCodec<>(value) {};
	}

	@Override
	public String toString() {
		return "MapCodec[" + source + "]";
	}
}
