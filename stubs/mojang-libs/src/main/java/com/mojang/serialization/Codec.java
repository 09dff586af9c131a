package com.mojang.serialization;

/**
 * Stand-in for DataFixerUpper's Codec: the type that the game's classes expose as CODEC. Nothing
 * in the mod or the hosts encodes or decodes through it.
 */
public interface Codec<A> {
}
