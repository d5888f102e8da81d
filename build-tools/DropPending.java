// DropPending.java - run by exec-maven-plugin in generate-sources as
//   java build-tools/DropPending.java <pending-sources.txt> <copy of src/main/java>
// Deletes from the copy every source that the list names (one path a line, relative to src/main/java;
// blank lines and lines starting with # are skipped), so that neither kotlinc nor javac reads it.
import java.nio.file.*;

public class DropPending {
    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[1]);
        int dropped = 0;
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (!Files.deleteIfExists(root.resolve(line))) throw new IllegalStateException("no such source: " + line);
            dropped++;
        }
        System.out.println("[drop-pending] " + dropped + " sources left out of the build");
    }
}
