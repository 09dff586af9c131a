package com.mojang.datafixers.types;

/** Stand-in for DataFixerUpper's Type: the data-fixer type a block entity type may be built with. */
public interface Type<A> {
}
