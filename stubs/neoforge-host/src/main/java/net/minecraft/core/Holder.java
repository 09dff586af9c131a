package net.minecraft.core;

/** Stand-in for Minecraft's Holder: a reference to a registered value. */
public interface Holder<T> {
	/** A holder of a value registered under an id. */
	final class Reference<T> implements Holder<T> {
		private final T value;

		private Reference(T value) {
			this.value = value;
		}

		public static <T> Reference<T> of(T value) { return new Reference<>(value); }

		public T value() { return value; }
	}
}
