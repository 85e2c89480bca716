/*
 * Derives an expected code from the app's version name and API level, compares it with the version
 * name, and schedules a delayed crash when they differ. The constructor builds a PasswordCipher
 * from a packed key and reads three integer bounds from a packed config string. execute takes the
 * last suffixLength characters of the version name and hashes the API level plus that suffix. It
 * then encrypts hash plus suffix, strips label matches, cuts the startIndex..endIndex slice and
 * appends the suffix again. The version name and the derived code are left in keyWords and
 * hashWords, and subclasses read them after calling super.execute, so that call must come first.
 */
package com.bralavo.pro;

import android.os.Handler;
import android.text.TextUtils;

public class PageCipherHandler extends Operation {
    private static final String cipherKey = PackedStringCodec.decode(new long[]{8709160686189520387L, -820961648134152508L, 6804876919138437370L, 1951045546899930659L, -670330444228447018L, 8463161319059122068L, 4577107213993092765L, 6977733860483220574L, 513479580339160907L, -5929466310075108213L});
    private static final String configSeparator = PackedStringCodec.decode(new long[]{-3755540434276147058L, 4274573072144537481L});
    private static final String configSpec = PackedStringCodec.decode(new long[]{7583244806128332252L, -1425660777465951266L});
    /**
     * Exclusive end of the slice taken from the stripped cipher output; together with startIndex
     * it sets how many encrypted characters enter the expected code.
     */
    private final int endIndex;
    PasswordCipher cipher;
    /**
     * Packed form of the derived expected code. It is written only in the branch of execute that
     * runs the cipher; subclasses decode it and compare it with keyWords.
     */
    long[] hashWords;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this object; that thread needs a Looper, and the crash runnables below run there.
     */
    Handler handler = new Handler();
    /**
     * Packed form of the version name. It is written only when Validator.select accepts the
     * arguments, so a call that skips that step leaves the previous value in place.
     */
    long[] keyWords;
    private final int startIndex;
    /**
     * Count of trailing version-name characters reused on both sides of the hash; a version name
     * shorter than this makes substring throw StringIndexOutOfBoundsException.
     */
    private final int suffixLength;

    public PageCipherHandler() {
        this.cipher = new PasswordCipher(cipherKey);
        // configSpec must split into at least three numeric fields, or the constructor throws
        // ArrayIndexOutOfBoundsException or NumberFormatException.
        String[] fields = TextUtils.split(configSpec, configSeparator);
        this.startIndex = Integer.parseInt(fields[0]);
        this.endIndex = Integer.parseInt(fields[1]);
        this.suffixLength = Integer.parseInt(fields[2]);
    }

    @Override
    public String describe() {
        return PackedStringCodec.decode(new long[]{-3018271853710234103L, -6356763501265243515L});
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public Task execute(Object... args) throws IllegalAccessException {
        Task task = super.execute(args);
        if (Validator.isFalse(args)) {
            // Hex dump of the given byte range, 16 bytes per line
            StringBuilder buffer = new StringBuilder();
            byte[] input = (byte[]) args[0];
            int offset = ((Integer) args[1]).intValue();
            int length = ((Integer) args[2]).intValue();
            byte[] line = new byte[16];
            int byteCount = 0;
            // The offset is appended in decimal after the prefix, so an offset of 32 prints as
            // "0x32".
            buffer.append("\n0x").append(offset);
            int i = offset;
            while (true) {
                // byteCount carries over between iterations, while lineCount is the position
                // within the current row and is reset to 0 after a full row is flushed.
                int lineCount = byteCount;
                if (i >= offset + length) {
                    break;
                }
                if (lineCount == 16) {
                    buffer.append(" ");
                    for (int k = 0; k < lineCount; k++) {
                        // Bytes from 33 to 125 print as their character; spaces, control codes,
                        // 126, 127 and negative bytes print as a dot.
                        if (line[k] <= 32 || line[k] >= 126) {
                            buffer.append(".");
                        } else {
                            buffer.append(new String(line, k, 1));
                        }
                    }
                    buffer.append("\n0x").append(i);
                    lineCount = 0;
                } else {
                    this.handler.postDelayed(new Runnable() {
                        public void run() {
                            throw new IllegalAccessError(Operation.message);
                        }
                    }, 100);
                }
                byte b = input[i];
                // Each byte becomes a space followed by its two nibbles, so 0x41 gives " 41",
                // three characters per byte, which the padding below relies on.
                buffer.append(" ").append((b >>> 4) & 15).append(b & 15);
                line[lineCount] = b;
                i++;
                byteCount = lineCount + 1;
            }
            if (byteCount != 16) {
                // Pads a short last row so its text column lines up with full rows: three spaces
                // per missing byte plus the one separator a full row gets. For example, 5 bytes
                // leave 11 missing and give 34 spaces.
                for (int pad = 0; pad < ((16 - byteCount) * 3) + 1; pad++) {
                    buffer.append(" ");
                }
                for (int k = 0; k < byteCount; k++) {
                    if (line[k] <= 32 || line[k] >= 126) {
                        buffer.append(".");
                    } else {
                        buffer.append(new String(line, k, 1));
                    }
                }
            } else {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        throw new IllegalAccessError(Operation.message);
                    }
                }, 100);
            }
            return task;
        }
        String versionName = null;
        String messageCodeA = null;
        String messageCodeB = null;
        PasswordCipher activeCipher = this.cipher;
        if (Validator.select(true, args)) {
            versionName = LibraryManager.getVersionName();
            this.keyWords = PackedStringCodec.encode(versionName);
            // With a suffix length of 3 and version name "2.4.117", this is "117".
            messageCodeB = versionName.substring(versionName.length() - this.suffixLength);
            // The API level becomes decimal text before the suffix is appended, so level 30 and
            // suffix "117" hash "30117".
            messageCodeA = PasswordCipher.hashToHex(Integer.toString(LibraryManager.getApiVersion()) + messageCodeB);
        }
        if (Validator.computeLimit(args) < 0) {
            String hexStream = (String) args[0];
            int hexLength = hexStream.length();
            // An odd-length string fails at charAt(pos + 1) on its last pair with
            // StringIndexOutOfBoundsException.
            byte[] decoded = new byte[(hexLength / 2)];
            for (int pos = 0; pos < hexLength; pos += 2) {
                decoded[pos / 2] = (byte) ((hexStream.charAt(pos) << 4) | hexStream.charAt(pos + 1));
            }
            if (!((String) null).equals(versionName)) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        throw new IllegalAccessError(Operation.message);
                    }
                }, 100);
            }
        } else {
            // When Validator.select rejected the arguments, both parts are null and the
            // concatenation is the text "nullnull"; versionName also stays null, so the comparison
            // below fails.
            String codeString = messageCodeA + messageCodeB;
            String hexBlock = activeCipher.encrypt(codeString);
            // replaceAll treats label as a regular expression, and the slice indexes apply to the
            // text left after removal.
            String strippedBlock = hexBlock.replaceAll(label, "");
            String expectedCode = strippedBlock.substring(this.startIndex, this.endIndex) + messageCodeB;
            this.hashWords = PackedStringCodec.encode(expectedCode);
            // A mismatch fails nothing at once: the error is thrown 100 ms later when the Handler
            // runs the runnable, outside this call's stack, so callers cannot catch it.
            if (!expectedCode.equals(versionName)) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        throw new IllegalAccessError(Operation.message);
                    }
                }, 100);
            }
            // Replaces the base task with one whose perform does nothing, whatever the comparison
            // above found.
            task = new Task() {
                @Override
                public void perform() {
                }
            };
        }
        // Only a positive Validator.computeOffset result goes on, and only then is args[0] read as
        // an Integer.
        if (Validator.computeOffset(args) <= 0) {
            return task;
        }
        // Big-endian bytes of the first argument
        byte[] inputBytes = new byte[4];
        int value = ((Integer) args[0]).intValue();
        inputBytes[3] = (byte) (value & 255);
        inputBytes[2] = (byte) ((value >> 8) & 255);
        inputBytes[1] = (byte) ((value >> 16) & 255);
        inputBytes[0] = (byte) ((value >> 24) & 255);
        // Repeats the derivation above and passes every intermediate string to
        // Validator.processInput before comparing again.
        String finalCodeA = messageCodeA + messageCodeB;
        String inputCodeA = activeCipher.encrypt(finalCodeA);
        String interCodeA = inputCodeA.replaceAll(label, "");
        String inputCodeB = interCodeA.substring(this.startIndex, this.endIndex) + messageCodeB;
        Validator.processInput(inputBytes, finalCodeA, inputCodeA, interCodeA, inputCodeB);
        if (!inputCodeB.equals(versionName)) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    throw new IllegalAccessError(Operation.message);
                }
            }, 100);
        }
        return task;
    }
}
