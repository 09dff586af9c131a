import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Builds the Fabric host's Minecraft from the NeoForge host's: copies the compiled stand-in (all
 * but the NeoForge loader parts) with its Mojang names replaced by Fabric's intermediary names, as
 * the Fabric loader remaps the game at run time.
 *
 * Usage: java -cp ASM Remap.java INPUT(folder or jar) OUTPUT-FOLDER MAPPINGS
 *
 * A member entry may name any class in its owner's hierarchy (a supertype or a subtype of the
 * class that declares the member); an entry with parameter types matches only that overload.
 */
public final class Remap {
	private record MemberEntry(String owner, String name, List<String> params, String target) {}

	private final Map<String, String> classes = new HashMap<>();
	private final Map<String, List<MemberEntry>> methods = new HashMap<>();
	private final Map<String, List<MemberEntry>> fields = new HashMap<>();
	private final Map<String, byte[]> input = new HashMap<>();
	private final Map<String, List<String>> supers = new HashMap<>();
	private final Map<String, Set<String>> subs = new HashMap<>();
	private final Map<String, Set<String>> declared = new HashMap<>();

	public static void main(String[] args) throws IOException {
		new Remap().run(Path.of(args[0]), Path.of(args[1]), Path.of(args[2]));
	}

	private static boolean excluded(String path) {
		return path.startsWith("net/neoforged/") || path.startsWith("stub/neoforge/") || path.startsWith("META-INF/");
	}

	private void run(Path from, Path to, Path mappings) throws IOException {
		readMappings(mappings);
		Map<String, byte[]> resources = new HashMap<>();
		if (Files.isDirectory(from)) read(from, resources);
		else try (FileSystem jar = FileSystems.newFileSystem(from, Map.of())) {
			read(jar.getPath("/"), resources);
		}
		for (Map.Entry<String, byte[]> entry : input.entrySet()) {
			ClassReader reader = new ClassReader(entry.getValue());
			List<String> parents = new ArrayList<>();
			if (reader.getSuperName() != null) parents.add(reader.getSuperName());
			parents.addAll(List.of(reader.getInterfaces()));
			supers.put(entry.getKey(), parents);
			Set<String> own = new LinkedHashSet<>();
			reader.accept(new ClassVisitor(Opcodes.ASM9) {
				@Override
				public org.objectweb.asm.MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
					own.add(name + arguments(descriptor));
					return null;
				}
			}, ClassReader.SKIP_CODE);
			declared.put(entry.getKey(), own);
			for (String parent : parents) subs.computeIfAbsent(parent, key -> new LinkedHashSet<>()).add(entry.getKey());
		}
		Remapper remapper = new MappingRemapper();
		for (Map.Entry<String, byte[]> entry : input.entrySet()) {
			ClassWriter writer = new ClassWriter(0);
			ClassVisitor visitor = new ClassRemapper(writer, remapper);
			new ClassReader(entry.getValue()).accept(visitor, 0);
			write(to.resolve(remapper.map(entry.getKey()) + ".class"), writer.toByteArray());
		}
		for (Map.Entry<String, byte[]> entry : resources.entrySet()) write(to.resolve(entry.getKey()), entry.getValue());
	}

	private void read(Path root, Map<String, byte[]> resources) throws IOException {
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				String path = root.relativize(file).toString().replace('\\', '/');
				if (excluded(path)) continue;
				byte[] bytes = Files.readAllBytes(file);
				if (path.endsWith(".class")) input.put(path.substring(0, path.length() - 6), bytes);
				else resources.put(path, bytes);
			}
		}
	}

	private static void write(Path file, byte[] bytes) throws IOException {
		Files.createDirectories(file.getParent());
		Files.write(file, bytes);
	}

	private void readMappings(Path file) throws IOException {
		for (String raw : Files.readAllLines(file)) {
			String line = raw.contains("#") ? raw.substring(0, raw.indexOf('#')).strip() : raw.strip();
			if (line.isEmpty()) continue;
			String[] parts = line.split("\\s+");
			switch (parts[0]) {
				case "c" -> classes.put(parts[1], parts[2]);
				case "m", "f" -> {
					String name = parts[2];
					List<String> params = null;
					if (name.contains("(")) {
						String inside = name.substring(name.indexOf('(') + 1, name.indexOf(')'));
						params = inside.isEmpty() ? List.of() : List.of(inside.split(","));
						name = name.substring(0, name.indexOf('('));
					}
					MemberEntry entry = new MemberEntry(parts[1], name, params, parts[3]);
					(parts[0].equals("m") ? methods : fields).computeIfAbsent(parts[1] + "." + name, key -> new ArrayList<>()).add(entry);
				}
				default -> throw new IllegalArgumentException("Bad mapping line: " + raw);
			}
		}
	}

	private static String arguments(String descriptor) {
		return descriptor.substring(0, descriptor.indexOf(')') + 1);
	}

	private List<String> relatives(String owner, Map<String, ? extends java.util.Collection<String>> links) {
		List<String> result = new ArrayList<>();
		ArrayDeque<String> queue = new ArrayDeque<>(links.containsKey(owner) ? links.get(owner) : List.of());
		while (!queue.isEmpty()) {
			String next = queue.poll();
			if (!result.contains(next)) {
				result.add(next);
				if (links.containsKey(next)) queue.addAll(links.get(next));
			}
		}
		return result;
	}

	private boolean declares(String type, String name, String arguments) {
		for (String method : declared.getOrDefault(type, Set.of())) {
			if (arguments == null ? method.startsWith(name + "(") : method.equals(name + arguments)) return true;
		}
		return false;
	}

	/**
	 * Where an entry for this member may stand: the owner, every class that declares the same
	 * method and is linked to it by overriding (through supertypes and subtypes), and the supertypes
	 * and subtypes of those.
	 */
	private List<String> family(String owner, String name, String arguments) {
		Set<String> members = new LinkedHashSet<>(List.of(owner));
		ArrayDeque<String> queue = new ArrayDeque<>(List.of(owner));
		while (!queue.isEmpty()) {
			String next = queue.poll();
			for (List<String> linked : List.of(relatives(next, supers), relatives(next, subs))) {
				for (String type : linked) if (declares(type, name, arguments) && members.add(type)) queue.add(type);
			}
		}
		Set<String> result = new LinkedHashSet<>(members);
		for (String member : members) {
			result.addAll(relatives(member, supers));
			result.addAll(relatives(member, subs));
		}
		return new ArrayList<>(result);
	}

	private static String simpleName(Type type) {
		String name = type.getClassName();
		return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
	}

	private static boolean paramsMatch(List<String> params, String descriptor) {
		if (params == null) return true;
		if (descriptor == null) return false;
		Type[] arguments = Type.getArgumentTypes(descriptor);
		if (arguments.length != params.size()) return false;
		for (int i = 0; i < arguments.length; i++) {
			String expected = params.get(i).replace("...", "[]");
			if (!simpleName(arguments[i]).equals(expected)) return false;
		}
		return true;
	}

	private String lookup(Map<String, List<MemberEntry>> table, String owner, String name, String descriptor) {
		if (!input.containsKey(owner)) return name;
		for (String type : family(owner, name, descriptor == null ? null : arguments(descriptor))) {
			for (MemberEntry entry : table.getOrDefault(type + "." + name, List.of())) {
				if (paramsMatch(entry.params(), descriptor)) return entry.target();
			}
		}
		return name;
	}

	private final class MappingRemapper extends Remapper {
		MappingRemapper() {
			super(Opcodes.ASM9);
		}

		@Override
		public String map(String internalName) {
			String mapped = classes.get(internalName);
			if (mapped != null) return mapped;
			int inner = internalName.lastIndexOf('$');
			if (inner > 0) {
				String outer = map(internalName.substring(0, inner));
				if (!outer.equals(internalName.substring(0, inner))) return outer + internalName.substring(inner);
			}
			return internalName;
		}

		@Override
		public String mapMethodName(String owner, String name, String descriptor) {
			if (name.startsWith("<")) return name;
			return lookup(methods, owner, name, descriptor);
		}

		@Override
		public String mapFieldName(String owner, String name, String descriptor) {
			return lookup(fields, owner, name, null);
		}

		/** A lambda's method name is its functional interface's single abstract method. */
		@Override
		public String mapInvokeDynamicMethodName(String name, String descriptor, Handle bootstrap, Object... arguments) {
			String target = Type.getReturnType(descriptor).getInternalName();
			String method = arguments.length > 0 && arguments[0] instanceof Type type ? type.getDescriptor() : null;
			return lookup(methods, target, name, method);
		}
	}
}
