/*
 * Routes a request builder either to the PostManager or to the owner's store. When the store
 * owner's listener is enabled, the entry is added to the PostManager after its thread check;
 * otherwise it is appended to the store under storeKey together with the flushing store.
 */
package com.apptimize;

class EntryStoreTask extends Task {

    final PostManager postManager;
    final RequestBuilder builder;
    final EntryStore flushing;
    private static final String storeKey;

    // Decodes the XOR-obfuscated string at class load.
    static {
        char[] c = "".toCharArray();
        for (int i=0; c.length > i; i++) {
          switch (i % 5) {
            case 0 : c[i] = (char) (c[i] ^ 115); break;
            case 1 : c[i] = (char) (c[i] ^ 120); break;
            case 2 : c[i] = (char) (c[i] ^ 18); break;
            case 3 : c[i] = (char) (c[i] ^ 98); break;
            default: c[i] = (char) (c[i] ^ 44); break;
          }
        }
        storeKey = new String(c).intern();
    }

    EntryStoreTask(PostManager postManager, RequestBuilder builder, EntryStore flushing) {
        super();
        this.postManager = postManager;
        this.builder = builder;
        this.flushing = flushing;
    }

    @Override
    public void run() {
        if(postManager.owner.storeOwner.getListener().isEnabled())
        {
            PostManager.checkThread(postManager);
            postManager.addEntry(builder);
            // With DebugFlags.enabled set, the entry is also appended to the store after being
            // added to the PostManager.
            if(!DebugFlags.enabled)
                return;
        }
        postManager.owner.store.append(storeKey, builder, flushing);
    }
}
