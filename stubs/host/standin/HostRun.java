// A stand-in for the device host's launcher: runs one JUnit (Robolectric) class with nothing but the
// program's own output on stdout (failures go to stderr), then exits with 0 when it passed.
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class HostRun {
    public static void main(String[] args) throws ClassNotFoundException {
        Result result = new JUnitCore().run(Class.forName(args[0]));
        for (Failure f : result.getFailures()) System.err.println(f.getTestHeader() + ": " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
