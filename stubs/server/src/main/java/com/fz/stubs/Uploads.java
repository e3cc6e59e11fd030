/*
 * Replacement server, chunked uploads over a websocket: the client announces a file
 * (percentUpload), the server asks for byte ranges (uploadCommand), the client sends each range
 * as one binary frame; when all bytes are in, the file is stored, served on 37809 at its webUrl,
 * and described to the client (respAttachment).
 */
package com.fz.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static com.fz.stubs.StubServer.GSON;

public final class Uploads {
    /** The app's limit on one file; the socket takes frames up to it. */
    static final int MAX_FILE = 10 * 1024 * 1024;
    /** The state of a command that ends a failed upload (the app's FzConstants.NORMAL_TCP_CODE). */
    static final int FAILED = 1000;
    /** Stored files by webUrl: the FileInfo the client was given. */
    public static final Map<String, Map<String, Object>> FILES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    final String userId;
    final String fileId;
    final String fileName;
    final long size;
    final Map<String, Object> announce;
    final ByteArrayOutputStream data = new ByteArrayOutputStream();

    private Uploads(String userId, Map<String, Object> announce) {
        this.userId = userId;
        this.announce = announce;
        this.fileId = String.valueOf(announce.get("fileId"));
        this.fileName = String.valueOf(announce.get("fileName"));
        this.size = ((Number) announce.get("fileSize")).longValue();
    }

    static Path dir() {
        String dir = System.getProperty("stubs.upload.dir");
        return Paths.get(dir == null || dir.isEmpty() ? "target/stub-uploads" : dir);
    }

    /** A percentUpload frame: its text describes the file. */
    @SuppressWarnings("unchecked")
    static Uploads announced(String userId, Map<String, Object> frame) {
        return new Uploads(userId, GSON.fromJson(String.valueOf(frame.get("text")), Map.class));
    }

    /** The command for the next range: the rest of the file, from what has come in. */
    Map<String, Object> command() {
        long received = data.size();
        Map<String, Object> command = new LinkedHashMap<>();
        command.put("msgType", "uploadCommand");
        command.put("fileId", fileId);
        command.put("state", 0);
        command.put("completePercent", size == 0 ? 1.0 : (double) received / size);
        command.put("indexStart", received);
        command.put("indexEnd", size);
        command.put("blobSize", size);
        return command;
    }

    boolean complete() {
        return data.size() >= size;
    }

    /** One range in; it must start where the last one ended. */
    void received(ByteBuffer bytes) {
        byte[] chunk = new byte[(int) Math.min(bytes.remaining(), size - data.size())];
        bytes.get(chunk);
        data.write(chunk, 0, chunk.length);
    }

    /** Stores the whole file and describes it as a FileInfo. */
    Map<String, Object> store() throws java.io.IOException {
        String webUrl = "upload/" + NEXT.getAndIncrement() + "/" + fileName;
        Path path = dir().resolve(webUrl);
        Files.createDirectories(path.getParent());
        Files.write(path, data.toByteArray());
        Map<String, Object> fileInfo = new LinkedHashMap<>();
        Object key = announce.get("tagId") != null ? announce.get("tagId") : announce.get("fileInfo");
        fileInfo.put("chattingId", key == null ? fileName : String.valueOf(key));
        fileInfo.put("webUrl", webUrl);
        fileInfo.put("originalFileName", fileName);
        fileInfo.put("bizTypeId", announce.get("msgType") == null ? "chat" : String.valueOf(announce.get("msgType")));
        FILES.put(webUrl, fileInfo);
        return fileInfo;
    }

    /** The FileInfos of stored files, by their webUrls joined with "|". */
    static List<Map<String, Object>> infos(String webUrls) {
        List<Map<String, Object>> infos = new ArrayList<>();
        for (String url : webUrls == null ? new String[0] : webUrls.split("\\|")) {
            if (FILES.containsKey(url)) {
                infos.add(FILES.get(url));
            }
        }
        return infos;
    }
}
