package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for NeoForge's DeferredHolder: a registered value, bound once its registry event ran. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
	private final ResourceKey<R> key;
	private T value;

	protected DeferredHolder(ResourceKey<R> key) {
		this.key = key;
	}

	/**
	 * Bound only by this stub's DeferredRegister; NeoForge's holder looks its key up in the
	 * registry instead.
	 */
	void bind(T value) { this.value = value; }

	@Override
	public T get() {
		if (value == null) throw new NullPointerException(key.location() + " is read before its registry event ran");
		return value;
	}

	public ResourceLocation getId() { return key.location(); }

	static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
		return new DeferredHolder<>(ResourceKey.create(registry, id));
	}
}
