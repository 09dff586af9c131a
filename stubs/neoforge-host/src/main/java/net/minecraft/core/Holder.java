package net.minecraft.core;

/** Stand-in for Minecraft's Holder: a reference to a registered value. */
public interface Holder<T> {
	T value();

	/** A holder of a value registered under an id. */
	final class Reference<T> implements Holder<T> {
		private final T value;

		private Reference(T value) {
			this.value = value;
		}

		public static <T> Reference<T> of(T value) { return new Reference<>(value); }

		@Override
		public T value() { return value; }
	}
}
