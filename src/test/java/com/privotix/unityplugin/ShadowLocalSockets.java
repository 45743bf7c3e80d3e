/*
 * Replaces Android local sockets with real Unix domain sockets on the JVM, so client and server
 * code can talk inside one test. Both shadows find the socket file through the same address rule.
 * A server binds to that file, and a client connects to it or is handed the channel the server
 * accepted. Streams are wrapped around that channel.
 */
package com.privotix.unityplugin;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/** The device's local (Unix domain) sockets for tests: each name is a socket file in the temp folder. */
public final class ShadowLocalSockets {
    static UnixDomainSocketAddress address(String name) {
        // The file is the temp folder plus "ls-" and the name, so one name always gives the same
        // path on both sides.
        return UnixDomainSocketAddress.of(new File(System.getProperty("java.io.tmpdir"), "ls-" + name).getPath());
    }

    @Implements(LocalSocket.class)
    public static class ShadowLocalSocket {
        /**
         * Set by connect on a client, or by the server's accept.
         */
        SocketChannel channel;
        /**
         * Tracks close separately, so isClosed is true even if no channel was ever opened.
         */
        boolean closed;

        @Implementation
        protected void connect(LocalSocketAddress endpoint) throws IOException {
            // Opening a SocketChannel to the address also connects it.
            channel = SocketChannel.open(address(endpoint.getName()));
        }

        @Implementation
        protected boolean isConnected() {
            return channel != null && channel.isConnected();
        }

        @Implementation
        protected boolean isClosed() {
            return closed;
        }

        @Implementation
        protected void close() throws IOException {
            closed = true;
            if (channel != null) {
                channel.close();
            }
        }

        @Implementation
        protected OutputStream getOutputStream() {
            // Both streams wrap the channel, so they need a connected or accepted socket first.
            return Channels.newOutputStream(channel);
        }

        @Implementation
        protected InputStream getInputStream() {
            return Channels.newInputStream(channel);
        }

        @Implementation
        protected void setReceiveBufferSize(int size) {
        }

        @Implementation
        protected void setSendBufferSize(int size) {
        }
    }

    @Implements(LocalServerSocket.class)
    public static class ShadowLocalServerSocket {
        ServerSocketChannel server;

        @Implementation
        protected void __constructor__(String name) throws IOException {
            // Deletes any socket file left behind, since binding to a path that already exists
            // fails.
            new File(address(name).getPath().toString()).delete();
            server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(address(name));
        }

        @Implementation
        protected LocalSocket accept() throws IOException {
            // Returns a new LocalSocket whose shadow holds the accepted channel, ready for reading
            // and writing.
            LocalSocket socket = new LocalSocket();
            ((ShadowLocalSocket) Shadow.extract(socket)).channel = server.accept();
            return socket;
        }
    }
}
