/*
 * Stand-in for the restaurant's network printers (ESC/POS over TCP), devices that this machine has
 * not. It listens on 127.0.0.1 at the ports given, keeps the bytes of each connection as one job,
 * appends them to a file per port (port-<n>.bin in the system property printer.dir, by default
 * target/printers) and shows their text.
 *
 *   NetworkPrinter 9101 9102      listen on those ports
 *   NetworkPrinter --show FILE    print the text of a file it wrote
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each port's job list is created in listen before its accept thread starts, so jobs(port) or
 * text(port) for a port never listened on throws a NullPointerException.
 */
public class NetworkPrinter {

    private final Map<Integer, List<byte[]>> jobs = Collections.synchronizedMap(new HashMap<Integer, List<byte[]>>());
    private final List<ServerSocket> sockets = new ArrayList<>();
    private final File dir = new File(System.getProperty("printer.dir", "target/printers"));

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("--show")) {
            System.out.print(text(Files.readAllBytes(Paths.get(args[1]))));
            return;
        }
        NetworkPrinter printer = new NetworkPrinter();
        for (String port : args) {
            System.out.println("Printer on 127.0.0.1:" + printer.listen(Integer.parseInt(port)));
        }
        Thread.currentThread().join();
    }

    /** Listens on the port (0: any free one) and returns the port it listens on. */
    public int listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        sockets.add(server);
        final int bound = server.getLocalPort();
        jobs.put(bound, Collections.synchronizedList(new ArrayList<byte[]>()));
        dir.mkdirs();
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket client = server.accept()) {
                        byte[] job = readAll(client.getInputStream());
                        try (OutputStream out = new FileOutputStream(new File(dir, "port-" + bound + ".bin"), true)) {
                            out.write(job);
                        }
                        jobs.get(bound).add(job);
                    } catch (IOException e) {
                        // closed while waiting, or a client gone
                    }
                }
            }
        }, "printer-" + bound);
        accept.setDaemon(true);
        accept.start();
        return bound;
    }

    public void close() throws IOException {
        for (ServerSocket server : sockets) {
            server.close();
        }
    }

    /** The jobs received on the port, one per connection. */
    public List<byte[]> jobs(int port) {
        synchronized (jobs.get(port)) {
            return new ArrayList<>(jobs.get(port));
        }
    }

    /** The text of all jobs received on the port. */
    public String text(int port) {
        StringBuilder all = new StringBuilder();
        for (byte[] job : jobs(port)) {
            all.append(text(job));
        }
        return all.toString();
    }

    /** The printable text of ESC/POS bytes: commands are dropped, text is code page 437. */
    public static String text(byte[] escpos) {
        ByteArrayOutputStream printable = new ByteArrayOutputStream();
        for (int i = 0; i < escpos.length; i++) {
            int b = escpos[i] & 0xff;
            if (b == 0x1b) {
                int command = i + 1 < escpos.length ? escpos[i + 1] : 0;
                // Only ESC @ and ESC 2 are counted as two bytes; any other ESC command is taken to
                // have one parameter byte, so three bytes are skipped.
                i += (command == '@' || command == '2') ? 1 : 2;
            } else if (b == 0x1d) {
                int command = i + 1 < escpos.length ? escpos[i + 1] : 0;
                int mode = i + 2 < escpos.length ? escpos[i + 2] : 0;
                // GS V with mode 65 or 66 has a feed byte after the mode, so four bytes are
                // skipped; any other GS command is taken as three bytes.
                i += (command == 'V' && (mode == 65 || mode == 66)) ? 3 : 2;
            } else if (b == '\n' || b >= 0x20) {
                printable.write(b);
            }
        }
        return new String(printable.toByteArray(), Charset.forName("IBM437"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
