/*
 * Reads R.java first, collecting each type/name's id and, per type, one past its highest id. It
 * then reads the resources aapt defined from the dump, in dump order. For each one it writes a
 * public entry with R.java's id or a newly allocated one.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: writes res/values/public.xml pinning every resource that aapt found defined
 * (its "dump resources" listing) to the id the given R.java holds for it; a resource that
 * R.java lacks gets the next id above R.java's highest of its type.
 * Usage: java tools/PublicXml.java R.java dump.txt public.xml
 */
public class PublicXml {
	public static void main(String[] args) throws IOException {
		Map<String, Integer> ids = new TreeMap<>();
		Map<String, Integer> next = new TreeMap<>();
		String type = null;
		Pattern cls = Pattern.compile("public static final class (\\w+)");
		Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);");
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			Matcher m = cls.matcher(line);
			if (m.find()) {
				type = m.group(1);
				continue;
			}
			m = field.matcher(line);
			// Fields before any class line are ignored. Styleable ints are indexes into attribute
			// arrays, not resource ids.
			if (type != null && !type.equals("styleable") && m.find()) {
				int id = Integer.decode(m.group(2));
				ids.put(type + "/" + m.group(1), id);
				// Keeps one past the highest id seen per type: ids 0x7f020003 and 0x7f020001 leave
				// 0x7f020004.
				next.merge(type, id + 1, Math::max);
			}
		}
		int nextType = 0;
		// The type byte is bits 16–23, so 0x7f0b0012 gives 0x0b.
		for (int id : next.values()) nextType = Math.max(nextType, (id >> 16) & 0xff);
		Map<String, Boolean> defined = new LinkedHashMap<>();
		Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ [\\w.]+:(\\w+)/([\\w.]+):");
		for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			Matcher m = spec.matcher(line);
			if (m.find()) defined.put(m.group(1) + "/" + m.group(2), true);
		}
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get(args[2]), StandardCharsets.UTF_8))) {
			out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			out.println("<resources>");
			for (String key : defined.keySet()) {
				String[] tn = key.split("/");
				// R.java field names use underscores where resource names have dots, so the lookup
				// swaps them.
				Integer id = ids.get(key.replace('.', '_'));
				if (id == null) {
					// A type R.java never had takes the next type byte: after 0x0b it starts at
					// 0x7f0c0000.
					if (!next.containsKey(tn[0])) next.put(tn[0], 0x7f000000 | (++nextType << 16));
					id = next.get(tn[0]);
					next.put(tn[0], id + 1);
				}
				// Resources of type id also need an item declaring them.
				if (tn[0].equals("id")) out.printf("  <item type=\"id\" name=\"%s\"/>%n", tn[1]);
				out.printf("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", tn[0], tn[1], id);
			}
			out.println("</resources>");
		}
	}
}
