package com.mojang.brigadier.tree;

/** Stand-in for brigadier's RootCommandNode. */
public class RootCommandNode<S> extends CommandNode<S> {
	public RootCommandNode() {
		super(null, source -> true);
	}

	@Override
	public String getName() { return ""; }
}
