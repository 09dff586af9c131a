package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

/** Stand-in for Minecraft's SimplePreparableReloadListener. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
	@Override
	public final CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
			ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
		return CompletableFuture.supplyAsync(() -> prepare(manager, preparationsProfiler), backgroundExecutor)
				.thenCompose(barrier::wait)
				.thenAcceptAsync(prepared -> apply(prepared, manager, reloadProfiler), gameExecutor);
	}

	protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

	protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
