package t3.utils.export.targets;

import java.util.Map;

import t3.utils.export.SourceDescriptor;

/**
 * Where an export unit writes: a file or the clipboard, as its {@link SourceDescriptor}. Empty
 * until the user picks one.
 */
public class PathSource {

	private final SourceDescriptor descriptor;

	public PathSource(SourceDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public SourceDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean isEmpty() {
		return descriptor == null;
	}

	/** The descriptor's map; null when empty. */
	public Map toMap() {
		return descriptor == null ? null : descriptor.toMap();
	}

	/** Reads back what {@link #toMap()} wrote; a null map gives an empty target. */
	public static PathSource fromMap(Map map) {
		return new PathSource(map == null ? null : SourceDescriptor.fromMap(map));
	}

	@Override
	public String toString() {
		return descriptor == null ? "" : descriptor.toDisplayString();
	}
}
