/*
 * Copies one key from the parent's from store into its to store, then removes that key from the
 * source. Each reader or editor is released in a finally block, even when its step throws.
 */
package com.apptimize;

// Moves the stored results entry from one store to the other.
class TransferAction extends Task {
    private static final String key = "";

    final TransferTask parent;

    TransferAction(TransferTask parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void run() {
        StoreReader reader = parent.from.reader();
        String value;
        try {
            value = reader.read(key);
        } finally {
            reader.release();
        }
        // When nothing is stored there is nothing to move, so the target is left untouched.
        if (value == null) {
            Logger.debug(ResultsController.TAG, "");
            return;
        }
        StoreEditor writer = parent.to.writer();
        try {
            writer.put(key, value);
            writer.commit();
        } finally {
            writer.release();
        }
        // Removal happens only after the target commit returns, so a write that throws leaves the
        // entry in the source.
        StoreEditor cleaner = parent.from.writer();
        try {
            cleaner.remove(key);
            cleaner.commit();
        } finally {
            cleaner.release();
        }
    }
}
