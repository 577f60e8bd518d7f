// Part of the stand-in for the app's backend (see StubServer): reads a multipart/form-data upload
// (net.MultipartRequestManager's) into its parts.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Multipart {

    /** One part: its form name, its file name (null for a text field) and its bytes. */
    public static class Part {
        public String name;
        public String filename;
        public byte[] content;
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The parts of body, split on the boundary that contentType names. */
    public static List<Part> parse(String contentType, byte[] body) {
        byte[] delimiter = ("--" + contentType.replaceFirst(".*boundary=", "")).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, from);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            String head = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher m = NAME.matcher(head.replace("filename=", "file-name="));
            p.name = m.find() ? m.group(1) : null;
            Matcher f = FILENAME.matcher(head);
            p.filename = f.find() ? f.group(1) : null;
            p.content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // the CRLF before the delimiter
            parts.add(p);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
