/*
 * Adds a second check of the version code, with a repeating notice. It first runs
 * PageCipherHandler.execute, which fills keyWords with the version name and hashWords with the
 * derived code, then decodes both. When they differ, it returns a task whose perform shows a toast
 * on the first call and every 25th call after. When Validator.verifyKeys accepts the pair, it also
 * fills a caller-supplied byte array from hex text and installs the same repeating task.
 */
package com.bralavo.pro;

public class PrimaryCodec extends PageCipherHandler {

    @Override
    public Task execute(Object... args) throws IllegalAccessException {
        // Must run first: it is the only place keyWords and hashWords are written, and the
        // decoding below reads whatever the last parent call left there.
        Task task = super.execute(args);
        if (Validator.isFalse(args)) {
            // Hex dump of the given byte range, 16 bytes per line
            StringBuilder buffer = new StringBuilder();
            byte[] input = (byte[]) args[0];
            int startIndex = ((Integer) args[1]).intValue();
            int length = ((Integer) args[2]).intValue();
            byte[] line = new byte[16];
            int byteCount = 0;
            buffer.append("\n0x").append(startIndex);
            int i = startIndex;
            while (true) {
                int lineCount = byteCount;
                if (i >= startIndex + length) {
                    break;
                }
                if (lineCount == 16) {
                    buffer.append(" ");
                    for (int k = 0; k < lineCount; k++) {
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
                buffer.append(" ").append((b >>> 4) & 15).append(b & 15);
                line[lineCount] = b;
                i++;
                byteCount = lineCount + 1;
            }
            if (byteCount != 16) {
                // A 20-byte range leaves 4 bytes in the last row, which are padded with 12 * 3 + 1
                // = 37 spaces.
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
        String decodeB = null;
        String decodeA = null;
        if (Validator.computeLimit(args) < 0) {
            String hexStream = (String) args[0];
            int hexLength = hexStream.length();
            byte[] decoded = new byte[(hexLength / 2)];
            for (int pos = 0; pos < hexLength; pos += 2) {
                decoded[pos / 2] = (byte) ((hexStream.charAt(pos) << 4) | hexStream.charAt(pos + 1));
            }
            if (!((String) null).equals(null)) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        throw new IllegalAccessError(Operation.message);
                    }
                }, 100);
            }
        } else {
            // decodeB is the version name the parent stored in packed form.
            decodeB = PackedStringCodec.decode(this.keyWords);
            if (Validator.verifyKeys(decodeB, this.keyWords, this.hashWords)) {
                // In this branch args[0] is a count of hex characters, args[1] the hex text and
                // args[2] the output array. A count of 8 fills output[0] to output[3] from
                // characters 0 to 7, so the array must hold at least count / 2 bytes.
                int count = ((Integer) args[0]).intValue();
                String hexText = (String) args[1];
                byte[] output = (byte[]) args[2];
                for (int pos = 0; pos < count; pos += 2) {
                    output[pos / 2] = (byte) ((hexText.charAt(pos) << 4) | hexText.charAt(pos + 1));
                }
                Validator.processInput(count, hexText, output);
                if (!((String) null).equals(decodeB)) {
                    this.handler.postDelayed(new Runnable() {
                        public void run() {
                            throw new IllegalAccessError(Operation.message);
                        }
                    }, 100);
                }
                // counter belongs to each task instance, so every execute call that builds a new
                // task restarts the cycle with a visible toast.
                task = new Task() {
                    private int counter = 0;

                    @Override
                    public void perform() {
                        // Runs on every perform call; only the toast below is gated by counter.
                        ToastCompat.invokeToastMethod(ToastCompat.hiddenApiAlias, LogTags.tag, Operation.message);
                        if (this.counter == 0) {
                            ToastCompat.showToast(LibraryManager.getApplication(), Operation.messageA, false);
                        }
                        // Cycles 0 to 24, so the toast appears on calls 1, 26, 51 and so on.
                        this.counter = (this.counter + 1) % 25;
                    }
                };
            }
            Validator.processInput(decodeB, this.keyWords, this.hashWords);
            // decodeA is the derived code the parent stored, so this check repeats the parent's
            // comparison from the stored words rather than recomputing it.
            decodeA = PackedStringCodec.decode(this.hashWords);
            if (!decodeA.equals(decodeB)) {
                // Assigned after the verifyKeys branch, so on a mismatch this task is the one
                // returned.
                task = new Task() {
                    private int counter = 0;

                    @Override
                    public void perform() {
                        ToastCompat.invokeToastMethod(ToastCompat.hiddenApiAlias, LogTags.tag, Operation.message);
                        if (this.counter == 0) {
                            ToastCompat.showToast(LibraryManager.getApplication(), Operation.messageA, false);
                        }
                        this.counter = (this.counter + 1) % 25;
                    }
                };
                if (Validator.isFalse(args)) {
                    this.handler.postDelayed(new Runnable() {
                        public void run() {
                            throw new IllegalAccessError(Operation.message);
                        }
                    }, 100);
                }
            }
        }
        // A non-positive computeOffset result returns the chosen task; otherwise args[0] must be
        // an Integer.
        if (Validator.computeOffset(args) <= 0) {
            return task;
        }
        byte[] inputBytes = new byte[4];
        int value = ((Integer) args[0]).intValue();
        inputBytes[3] = (byte) (value & 255);
        inputBytes[2] = (byte) ((value >> 8) & 255);
        inputBytes[1] = (byte) ((value >> 16) & 255);
        inputBytes[0] = (byte) ((value >> 24) & 255);
        // Appending two null Strings to a StringBuilder yields the text "nullnull", so every value
        // built from finalCodeA here is fixed text.
        String finalCodeA = new StringBuilder().append((String) null).append((String) null).toString();
        Validator.processInput(inputBytes, finalCodeA, finalCodeA, finalCodeA.replaceAll(label, ""), decodeA);
        // On a mismatch the error surfaces 100 ms later on the handler's thread, as in the parent.
        if (!decodeA.equals(decodeB)) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    throw new IllegalAccessError(Operation.message);
                }
            }, 100);
        }
        return task;
    }
}
