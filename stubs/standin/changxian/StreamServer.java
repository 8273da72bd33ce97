// Stand-in for the cloud-play remote device's stream server (an outside service): plain TCP on a
// loopback port that the device-allocation stand-in hands out. Framing as stubs/cx/cx.c (the libcx
// stand-in) gives it: 1 byte kind, 8 bytes pts, 4 bytes length, payload; 'V' video, 'A' audio,
// 'P' protocol JSON, 'T' touch text. After a ConnectReq (id 1) it sends the touch settings (id 100)
// and the video info (id 101), then streams the H.264 and AAC data files in a loop; it answers a
// ChangeQualityReq (id 2) with a new id 101, logs touch lines, and closes on DisconnectReq (id 3).
package standin.changxian;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StreamServer {
    /** Remote touch area (id 100) and the default video size (id 101). */
    static final int WIDTH = 640;
    static final int HEIGHT = 1136;
    private static final long FRAME_US = 100000;

    /** What clients sent: "P <json>" or "T <touch lines>", in order. */
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    private static ServerSocket server;

    private StreamServer() {
    }

    /** Starts the server once, at the given host's address on a free port. */
    public static synchronized ServerSocket start(String host) throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 8, InetAddress.getByName(host));
            Thread accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            final Socket socket = server.accept();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            }, "stream-client").start();
                        }
                    } catch (IOException e) {
                        // server closed
                    }
                }
            }, "stream-accept");
            accept.setDaemon(true);
            accept.start();
        }
        return server;
    }

    private static void serve(Socket socket) {
        Thread media = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int kind = in.read();
                if (kind < 0) {
                    break;
                }
                in.readLong();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                String text = new String(payload, StandardCharsets.UTF_8);
                received.add((char) kind + " " + text);
                if (kind == 'T') {
                    System.out.print("stream: touch " + text.replace('\n', ';') + "\n");
                    continue;
                }
                System.out.println("stream: request " + text);
                JsonObject request = JsonParser.parseString(text).getAsJsonObject();
                int id = request.get("id").getAsInt();
                if (id == 1) {
                    send(out, 'P', 0, "{\"id\":100,\"data\":{\"width\":" + WIDTH + ",\"height\":" + HEIGHT + "}}");
                    send(out, 'P', 0, videoInfo(2));
                    if (media == null) {
                        media = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                stream(out);
                            }
                        }, "stream-media");
                        media.start();
                    }
                } else if (id == 2) {
                    send(out, 'P', 0, videoInfo(request.getAsJsonObject("data").get("quality").getAsInt()));
                } else if (id == 3) {
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("stream: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (media != null) {
                media.interrupt();
            }
        }
    }

    private static String videoInfo(int quality) {
        return "{\"id\":101,\"data\":{\"width\":" + WIDTH + ",\"height\":" + HEIGHT + ",\"quality\":" + quality + "}}";
    }

    /** Sends the video access units and the audio frames of the data files, in a loop, paced at 10 frames a second. */
    private static void stream(DataOutputStream out) {
        try {
            List<byte[]> video = accessUnits(Files.readAllBytes(new File(ChangxianServers.dataDir(), "stream.h264").toPath()));
            List<byte[]> audio = adtsFrames(Files.readAllBytes(new File(ChangxianServers.dataDir(), "stream.aac").toPath()));
            long audioPts = 0;
            int a = 0;
            for (long frame = 0; !Thread.currentThread().isInterrupted(); frame++) {
                long pts = frame * FRAME_US;
                send(out, 'V', pts, video.get((int) (frame % video.size())));
                for (; audioPts <= pts; audioPts += 1024 * 1000000L / 44100) {
                    send(out, 'A', audioPts, audio.get(a++ % audio.size()));
                }
                Thread.sleep(FRAME_US / 1000);
            }
        } catch (IOException | InterruptedException e) {
            // connection closed
        }
    }

    private static void send(DataOutputStream out, char kind, long pts, String json) throws IOException {
        System.out.println("stream: send " + json);
        send(out, kind, pts, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(DataOutputStream out, char kind, long pts, byte[] data) throws IOException {
        synchronized (out) {
            out.write(kind);
            out.writeLong(pts);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    /** Splits an Annex-B stream into access units: each slice NAL (types 1, 5) ends one, with the NALs before it. */
    static List<byte[]> accessUnits(byte[] stream) {
        List<byte[]> units = new ArrayList<>();
        int start = 0;
        for (int i = 0; i + 3 < stream.length; i++) {
            if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 1) {
                int type = stream[i + 3] & 0x1f;
                int next = nextStartCode(stream, i + 3);
                if (type == 1 || type == 5) {
                    units.add(java.util.Arrays.copyOfRange(stream, start, next));
                    start = next;
                }
                i = next - 1;
            }
        }
        return units;
    }

    private static int nextStartCode(byte[] stream, int from) {
        for (int i = from; i + 3 < stream.length; i++) {
            if (stream[i] == 0 && stream[i + 1] == 0 && (stream[i + 2] == 1 || stream[i + 2] == 0 && stream[i + 3] == 1)) {
                return i;
            }
        }
        return stream.length;
    }

    /** Splits ADTS AAC into frames by the length in each header. */
    static List<byte[]> adtsFrames(byte[] stream) {
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i + 7 <= stream.length; ) {
            int length = ((stream[i + 3] & 3) << 11) | ((stream[i + 4] & 0xff) << 3) | ((stream[i + 5] & 0xff) >> 5);
            frames.add(java.util.Arrays.copyOfRange(stream, i, i + length));
            i += length;
        }
        return frames;
    }
}
