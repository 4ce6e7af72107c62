package es.valtavia.nlel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: runs a program's main in a child JVM, in a given working folder, the way a user starts it,
 * and returns what it printed (stdout and stderr together).
 */
public class ChildJvm {

    public static String run(File workDir, String stdin, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true);
        Process p = pb.start();
        OutputStream in = p.getOutputStream();
        if (stdin != null)
            in.write(stdin.getBytes("UTF-8"));
        in.close();
        InputStream out = p.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = out.read(b)) > 0)
            buf.write(b, 0, n);
        p.waitFor();
        return buf.toString("UTF-8");
    }
}
