package com.cyrotia.audioguide.ui.activities.chat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A media file to bring into the chat directory: Writer copies inputPath to outputPath.
 */
public class ContactInfo {
    public String inputPath;
    public String outputPath;

    public static final class Writer {
        public static void write(ContactInfo info) throws IOException {
            Files.copy(new File(info.inputPath).toPath(), new File(info.outputPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
