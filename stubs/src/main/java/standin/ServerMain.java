// Stand-in for the Paper server: the entry point. Usage: java -jar <server jar> [server folder] [plug-in jar]
package standin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

public final class ServerMain {
    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args.length > 0 ? args[0] : "run");
        File jar = new File(args.length > 1 ? args[1] : "target/skyblock.jar");
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ServerMain.class.getClassLoader());
        StandinServer.start(folder, loader, true).console(System.in);
        System.exit(0);
    }
}
