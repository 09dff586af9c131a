package net.minecraft.nbt;

/** Stand-in for Minecraft's numeric NBT tags: byte, int, long and double, each one class. */
public abstract class NumericTag implements Tag {
	public abstract Number getAsNumber();
	/**
	 * Doubles truncate here (-1.5 gives -1), while Minecraft floors them (-2).
	 */
	public int getAsInt() { return getAsNumber().intValue(); }
	public long getAsLong() { return getAsNumber().longValue(); }
	public byte getAsByte() { return getAsNumber().byteValue(); }
	public double getAsDouble() { return getAsNumber().doubleValue(); }

	@Override
	public boolean equals(Object other) {
		return other instanceof NumericTag tag && tag.getId() == getId() && tag.getAsNumber().equals(getAsNumber());
	}

	@Override
	public int hashCode() { return getAsNumber().hashCode(); }
}
