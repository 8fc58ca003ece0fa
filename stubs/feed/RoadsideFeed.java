// Stand-in for the roadside devices the app reads (DSRC roadside unit, positioning server, obstruction server), for local testing only.
// Usage: java stubs/feed/RoadsideFeed.java PORT FILE   (listens on 127.0.0.1:PORT only)
// FILE lines (whitespace separated, decimal numbers; blank lines and lines starting with # are skipped):
//   car id lat lon alt speed bearing accuracy flag   -> 50 bytes (DsrcClient)
//   lane id left right                               -> 18 bytes (DsrcClient)
//   pos lat lon flag                                 -> 24 bytes (ServiceConnection)
//   obs id lat lon length width height speed         -> 60 bytes (ObsControl)
// All values little-endian. Each client sends an 8-byte greeting, then gets one record a second, then the socket is closed.

import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;

public class RoadsideFeed {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java RoadsideFeed.java PORT FILE");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        List<String> lines = new ArrayList<>();
        List<byte[]> records = new ArrayList<>();
        for (String raw : Files.readAllLines(Path.of(args[1]))) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            encode(line.split("\\s+")); // check every line before listening
            lines.add(line);
        }
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("listening on " + server.getLocalSocketAddress() + ", " + lines.size() + " records");
            while (true) {
                try (Socket s = server.accept()) {
                    System.out.println("client " + s.getRemoteSocketAddress());
                    new DataInputStream(s.getInputStream()).readFully(new byte[8]); // greeting: ints 23130, 1
                    OutputStream out = s.getOutputStream();
                    for (String line : lines) {
                        byte[] rec = encode(line.split("\\s+")); // fresh timestamp for car records
                        out.write(rec);
                        out.flush();
                        System.out.println("sent " + rec.length + " bytes: " + line);
                        Thread.sleep(1000);
                    }
                } catch (IOException e) {
                    System.out.println("client dropped: " + e);
                }
            }
        }
    }

    static byte[] encode(String[] f) {
        ByteBuffer b;
        switch (f[0]) {
            case "car": {
                need(f, 9);
                b = buf(50);
                b.putShort((short) (0x1000 | id(f[1])));
                b.putShort((short) 50);
                b.putShort(Short.parseShort(f[8]));
                b.putDouble(d(f[2])).putDouble(d(f[3])).putDouble(d(f[4]));
                b.putFloat(Float.parseFloat(f[5])).putFloat(Float.parseFloat(f[6])).putFloat(Float.parseFloat(f[7]));
                b.putLong(System.currentTimeMillis());
                break;
            }
            case "lane": {
                need(f, 4);
                b = buf(18);
                b.putShort((short) (0x3000 | id(f[1])));
                b.putDouble(d(f[2])).putDouble(d(f[3]));
                break;
            }
            case "pos": {
                need(f, 4);
                b = buf(24);
                b.putDouble(d(f[1])).putDouble(d(f[2])).putInt(Integer.parseInt(f[3])).putInt(0);
                break;
            }
            case "obs": {
                need(f, 8);
                b = buf(60);
                b.putInt(1).putInt(Integer.parseInt(f[1])).putInt(60);
                for (int i = 2; i <= 7; i++) b.putDouble(d(f[i]));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown record kind: " + String.join(" ", f));
        }
        if (b.hasRemaining()) throw new IllegalStateException("record not filled: " + f[0]);
        return b.array();
    }

    static ByteBuffer buf(int n) { return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN); }

    static double d(String s) { return Double.parseDouble(s); }

    static int id(String s) {
        int id = Integer.parseInt(s);
        if (id < 0 || id > 0xfff) throw new IllegalArgumentException("id must be 0..4095: " + s);
        return id;
    }

    static void need(String[] f, int n) {
        if (f.length != n) throw new IllegalArgumentException(f[0] + " needs " + (n - 1) + " fields: " + String.join(" ", f));
    }
}
