/*
 * Stand-in for the report server that com.weltara.sdk.SDKReportClient sends to (the server is
 * not rebuilt): a plain listener on the loopback address that keeps every line it receives and
 * prints it. A test starts one on a free port and reads the lines; a run starts it with
 * `java report.ReportServer PORT` and points the client's settings at 127.0.0.1 and that port.
 */
package report;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ReportServer implements Closeable {
    private final ServerSocket mServerSocket;
    private final List<String> mLines = new ArrayList<>();

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    public ReportServer(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "ReportServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /** Waits up to timeoutMillis for a line that contains text; returns it, or null. */
    public String awaitLine(String text, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (mLines) {
            while (true) {
                for (String line : mLines) {
                    if (line.contains(text)) {
                        return line;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                mLines.wait(left);
            }
        }
    }

    @Override
    public void close() throws IOException {
        mServerSocket.close();
    }

    private void acceptLoop() {
        while (!mServerSocket.isClosed()) {
            try {
                // One connection at a time, so lines keep the order they were sent in.
                read(mServerSocket.accept());
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("ReportServer " + line);
                synchronized (mLines) {
                    mLines.add(line);
                    mLines.notifyAll();
                }
            }
        } catch (IOException e) {
            System.out.println("ReportServer connection closed: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        ReportServer server = new ReportServer(Integer.parseInt(args[0]));
        System.out.println("ReportServer listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
