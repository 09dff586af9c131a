package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

/** Stand-in for Minecraft's PreparableReloadListener: prepares off-thread, then applies. */
public interface PreparableReloadListener {
	CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
			ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

	/** Where every listener waits until all have prepared. */
	interface PreparationBarrier {
		<T> CompletableFuture<T> wait(T value);
	}
}
