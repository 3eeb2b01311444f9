/*
 * Static helpers that return the last lines of a text file, append one file to another through
 * file channels, zip one file into a single-entry archive, and close streams quietly. Each method
 * opens its own streams and releases them in a finally block through close, which skips nulls and
 * swallows exceptions, so cleanup never replaces the result. Failures are logged as warnings and
 * reported as null or false instead of being thrown.
 */
package com.telmezo.data.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File utility methods.
 */
public class FileUtil {

    /**
     * Logging
     */
    private final static Logger LOG = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Tail a file and return its last N lines.
     */
    public static String tailFile(File file, final int numLines) {
        BufferedReader tailReader = null;
        FileReader fileReader = null;

        try {
            fileReader = new FileReader(file);
            tailReader = new BufferedReader(fileReader);

            if (numLines > 0) {
                // The buffer is a ring that keeps only the newest numLines lines, and count is the
                // next slot to write. For example, with numLines 3 and lines L1 to L5, the writes
                // go to slots 0,1,2,0,1, which leaves [L4,L5,L3] with count 2.
                String tailBuffer[] = new String[numLines];
                String line = null;
                int count = 0;


                line = tailReader.readLine();
                while (line != null) {
                    if (count == tailBuffer.length) {
                        count = 0;
                    }
                    tailBuffer[count] = line;
                    line = tailReader.readLine();
                    count += 1;
                }

                StringBuilder tailBuilder = new StringBuilder();

                // Reading starts at count, the oldest kept line, and wraps around the ring, so the
                // example above outputs L3, L4, L5 in file order.
                for (int i = 0; i < numLines; i++) {
                    if (count == tailBuffer.length) {
                        count = 0;
                    }
                    // When the file has fewer lines than numLines, some slots are still null and
                    // are skipped. With 2 lines and numLines 3, slot 2 is skipped and then slots 0
                    // and 1 are output.
                    if (tailBuffer[count] != null) {
                        tailBuilder.append(tailBuffer[count]);
                        tailBuilder.append('\n');
                    }
                    count += 1;
                }

                return tailBuilder.toString();
            }

            // For numLines of zero or less the file is still opened, so a missing file yields
            // null, not an empty string.
            return "";
        } catch(Exception e) {
            LOG.warn("Unable to tail file " + file.getAbsolutePath() + ": " + e.getMessage());

            // null signals a read error, while an empty string means there were no lines to
            // return.
            return null;
        } finally {
            close(fileReader);
            close(tailReader);
        }
    }

    /**
     * Append a source file to a target file.
     */
    public static boolean appendFile(File targetFile, File sourceFile) {
        FileChannel source = null;
        FileChannel target = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            // Get input and output channels
            long fileSize = sourceFile.length();
            fis = new FileInputStream(sourceFile);
            // The true flag opens the target in append mode, so the source bytes go after the
            // target's existing content.
            fos = new FileOutputStream(targetFile, true);
            source = fis.getChannel();
            target = fos.getChannel();

            // Copy source file into target file
            return source.transferTo(0, fileSize, target) == fileSize;
        } catch (Exception e) {
            LOG.warn("Unable to append file " + sourceFile.getAbsolutePath() + " to file " + targetFile.getAbsolutePath() + ": " + e.getMessage());

            return false;
        } finally {
            close(source);
            close(target);
            close(fis);
            close(fos);
        }
    }

    /**
     * Compress input file into output file.
     */
    public static boolean compressFile(File outputFile, File inputFile, String entryName) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        byte buffer[] = null;

        try {
            fis = new FileInputStream(inputFile);
            // The output file is overwritten, not appended to.
            fos = new FileOutputStream(outputFile);
            zos = new ZipOutputStream(new BufferedOutputStream(fos));
            buffer = new byte[8 * 1024];
            // The byte count comes from the file length taken before reading and is cast to int,
            // and the loop stops after that many bytes.
            int size = (int)inputFile.length();

            // Setup zipped entry
            ZipEntry zipEntry = new ZipEntry(entryName);

            // Max compression
            zos.setLevel(java.util.zip.Deflater.BEST_COMPRESSION);

            // Compress
            zos.putNextEntry(zipEntry);

            int readed = 0;

            while (readed < size) {
                int r = fis.read(buffer, 0, Math.min(size - readed, buffer.length));
                readed += r;

                // A read can return zero or fewer bytes, so only positive counts are written.
                if (r > 0) {
                    zos.write(buffer, 0, r);
                }
            }

            zos.closeEntry();

            return true;
        } catch (Exception e) {
            LOG.warn("Unable to compress input file " + inputFile.getAbsolutePath() + " to output file " + outputFile.getAbsolutePath() + ": " + e.getMessage(), e);

            return false;
        } finally {
            // The zip stream is closed first so its buffered data and the archive ending are
            // written through to fos before fos itself is closed.
            close(zos);
            close(fos);
            close(fis);
        }
    }

    /**
     * Close method that ignore null object and exceptions.
     */
    public static void close(Closeable resource) {
        try {
            if (resource != null) {
                resource.close();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

}
